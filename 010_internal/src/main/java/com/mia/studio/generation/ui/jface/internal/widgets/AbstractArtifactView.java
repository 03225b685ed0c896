package com.mia.studio.generation.ui.jface.internal.widgets;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * This class defines a view to select a Generation Artefact.
 * 
 */
public abstract class AbstractArtifactView extends Composite {
  //
	// ATTRIBUTES
	// ----------------------------------------------------------------
	//

	/**
	 * The selected Resource.
	 */
	private IResource fResource;

	/**
	 * The list of non-persistent properties.
	 */
	private final Map<String, String> fNonPersistentProperies = new HashMap<String, String>();

	//
	// CONSTRUCTOR
	// ----------------------------------------------------------------
	//

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param style
	 *            the composite style.
	 */
	protected AbstractArtifactView(final Composite parent, final int style) {
	  super(parent, style);
	  // Properties are saved when the widget is disposed, so subclasses persist their state
	  // without an explicit call.
	  addListener(SWT.Dispose, new Listener()
	  {
	    public void handleEvent(Event evt)
	    {
	      saveViewProperties();
	    }
	  });
	}

	//
	// BUSINESS METHODS
	// ----------------------------------------------------------------
	//

	/**
	 * Sets the Generation Artefact linked to the composite.
	 * 
	 * @param artifact
	 *            the artifact.
	 */
	public void setArtifact(final MSArtefact artifact) {
		if (artifact == null) {
			fResource = null;
		} else {
			// While a resource is set, properties are stored on it; with no artifact, they live
			// only in the in-memory map.
			fResource = IGenerationArtefactUtils.INSTANCE.getWorkspaceFile(artifact);
		}
	}

	/**
	 * Returns the Artifact View Property of this view.
	 * 
	 * @param propertyName
	 *            the name of the property to get.
	 * @param defaultValue
	 *            the default value of the property
	 * @return the value of the Artifact View Property.
	 */
	protected String getViewProperty(final String propertyName, final String defaultValue) {
		String result = null;
		if (fResource == null) {
			result = fNonPersistentProperies.get(propertyName);
		} else {
			try {
				// The property key is qualified by the concrete subclass name, so different view
				// types storing the same property name on the same resource do not collide.
				result = fResource.getPersistentProperty(new QualifiedName(this.getClass().getName(), propertyName));
			} catch (final CoreException e) {
				// A read failure is only logged, and the default value is used.
				DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), e.getMessage());
			}
		}
		// A missing property and a failed read both fall back to the default value.
		if (result == null) {
			result = defaultValue;
		}
		return result;
	}

	/**
	 * Sets the Artifact View Property of this view.
	 * 
	 * @param propertyName
	 *            the name of the property to set.
	 * @param value
	 *            the value of the Artifact View Property to set.
	 */
	public void setViewProperty(final String propertyName, final String value) {
		if (fResource == null) {
			fNonPersistentProperies.put(propertyName, value);
		} else {
			try {
				fResource.setPersistentProperty(new QualifiedName(this.getClass().getName(), propertyName), value);
			} catch (final CoreException e) {
				DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), e.getMessage());
				// If writing the persistent property fails, the value is kept in memory so this
				// view can still read it back, although it is not persisted.
				fNonPersistentProperies.put(propertyName, value);
			}
		}
	}

	/**
	 * Loads the view properties.
	 */
	public abstract void loadViewProperties();


	/**
	 * Saves the view properties.
	 */
	public abstract void saveViewProperties();
}
