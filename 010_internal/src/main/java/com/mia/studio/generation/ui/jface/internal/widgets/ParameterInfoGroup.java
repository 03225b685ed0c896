package com.mia.studio.generation.ui.jface.internal.widgets;

import com.mia.studio.generation.ui.jface.internal.project.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.TypeKind;

/**
 * A group to define a new parameter.
 * 
 */
public class ParameterInfoGroup extends Composite
{
	private Text fNameText;
	private TypeSelectionGroup fTypePanel;

	public ParameterInfoGroup(Composite parent, int style, MetamodelScriptsManager metamodelScriptsManager)
	{
		super(parent, style);

		createContent(metamodelScriptsManager);
	}

	private void createContent(MetamodelScriptsManager mmScriptsManager)
	{
		GridLayout gLayout = new GridLayout(2, false);
		gLayout.marginWidth = 0;
		gLayout.marginHeight = 0;
		gLayout.verticalSpacing = 3;
		
		setLayout(gLayout);
		
		Label label = new Label(this, SWT.NONE);
		label.setText(Messages.ParameterInfoGroup_Name);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		fNameText = new Text(this, SWT.BORDER);
		fNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		// The type panel takes both columns under the name row; its sections are added in the
		// order shown.
		fTypePanel = new TypeSelectionGroup(this, SWT.NONE, mmScriptsManager);
		fTypePanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				2, 1));
		fTypePanel.addObjectSection();
		fTypePanel.addPrimitiveSection();
		fTypePanel.addMetaModelSection();
		fTypePanel.addJavaSection();
	}

	protected void checkSubclass()
	{
		// Allow subclassing
	}

	/**
	 * @return the parameterName
	 */
	public String getParameterName()
	{
		return fNameText.getText();
	}

	/**
	 * @param name
	 *            the parameterName to set
	 */
	public void setParameterName(String name)
	{
		// Text.setText rejects null, so callers need to pass a non-null name.
		fNameText.setText(name);
	}

	/**
	 * Get the TypeKind selected by the user.
	 * 
	 * @return The data type selected by the user.
	 */
	public TypeKind getParameterType()
	{
		return fTypePanel.getSelection();
	}

	/**
	 * Set the data type of the parameter.
	 * 
	 * @param parameterType
	 *            The data type to set.
	 */
	public void setParameterType(TypeKind parameterType)
	{
		fTypePanel.setSelection(parameterType);
	}

}
