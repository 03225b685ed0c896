package com.mia.studio.generation.ui.jface.internal.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A panel to create new or edit generation profiles.
 * 
 */
public class ProfileInfoGroup extends AbstractGenerationArtefactInfoGroup
{
	/**
	 * Adds no widgets of its own; name and metamodel editing come from the base group.
	 */
	public ProfileInfoGroup(Composite parent, int style)
	{
		super(parent, style);
	}

	/**
	 * @see #setArtefactName(String)
	 */
	public String getProfileName()
	{
		return super.getArtefactName();
	}

	/**
	 * @see #setArtefactName(String)
	 */
	public void setProfileName(String packageName)
	{
		super.setArtefactName(packageName);
	}

	protected final void checkSubclass()
	{
		// Allow subclassing
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void artefactNameChanged(Event event)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void metamodelChanged()
	{
	}
}
