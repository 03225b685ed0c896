/*
 * Builds a parameter editor: a labelled name field above a "Type" group that hosts a
 * TypeSelectionGroup limited to the allowed metamodels. The getters and setters read and write
 * those widgets directly, so createContent must run before any of them.
 */
package com.mia.studio.transformation.ui.jface.internal.widgets;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import scriptor.trans.rules.TypeKind;

public class ParameterInfoGroup {

	private Text fNameText;
	private TypeSelectionGroup fTypeGroup;
	private final List<MetamodelDefinition> fAllowedMetamodels;

	/**
	 * The list is kept as given and passed to the type selector when content is created.
	 */
	public ParameterInfoGroup(List<MetamodelDefinition> allowedMetamodels) {
		fAllowedMetamodels = allowedMetamodels;
	}
	
	/**
	 * style applies to the outer composite; zero margins let the form sit flush inside its parent.
	 */
	public Control createContent(Composite parent, int style) {
		Composite control = new Composite(parent, style);
		GridLayout gLayout = new GridLayout(2, false);
		gLayout.marginWidth = 0;
		gLayout.marginHeight = 0;
		gLayout.verticalSpacing = 3;
		control.setLayout(gLayout);
		Label label = new Label(control, SWT.NONE);
		label.setText(MessageFormat.format("{0} :", Messages.ParameterInfoGroup_Name)); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		fNameText = TransformationViewHelper.createText(control, SWT.BORDER);
		fNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Group group = new Group(control, SWT.SHADOW_ETCHED_OUT);
		group.setText("Type"); //$NON-NLS-1$
		// Spans both grid columns and takes extra space, so the type selector gets the remaining
		// area.
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		group.setLayout(new FillLayout());
		fTypeGroup = new TypeSelectionGroup(null, Collections.emptyList(), fAllowedMetamodels);
		fTypeGroup.createContent(group, null);
		// Sections are added only after createContent on the selector; these five kinds are the
		// types offered for a parameter.
		fTypeGroup.addObjectSection();
		fTypeGroup.addPrimitiveSection();
		fTypeGroup.addMetaModelSection();
    fTypeGroup.addEObjectSection();
		fTypeGroup.addJavaSection();
		return control;
	}

	/**
	 * Reads the text widget, so createContent must have run first.
	 */
	public String getParameterName() {
		return fNameText.getText();
	}

	public void setParameterName(String name) {
		fNameText.setText(name);
	}

	/**
	 * Returns whatever the selector currently holds as the parameter type.
	 */
	public TypeKind getParameterType() {
		return fTypeGroup.getSelection();
	}
	
	public void setParameterType(TypeKind parameterType) {
		fTypeGroup.setSelection(parameterType);
	}
}
