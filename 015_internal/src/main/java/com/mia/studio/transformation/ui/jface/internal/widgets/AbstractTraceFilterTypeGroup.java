/*
 * Base for the panel that edits one trace filter. It shows a read-only variable name and type, a
 * separator and an "enable filter" check box on a three-column grid. Callers can set name, type
 * and enablement before or after `createContents`. Before the widgets exist the values sit in
 * fields, and afterwards they go straight to the widgets. Subclasses supply `init` and
 * `getConditionalValue`. `commit` copies the value and the enabled flag into a FilterTracePoint,
 * or returns an error status if the value is null.
 */
package com.mia.studio.transformation.ui.jface.internal.widgets;

import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;
import com.mia.trans.trace.FilterTracePoint;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import scriptor.trans.rules.TypeKind;

public abstract class AbstractTraceFilterTypeGroup implements ITraceFilterTypeGroup {
	private Text fNameText;
	private Text fTypeText;
	private String fInitialName;
	private TypeKind fInitialType;
	private Button fEnableCheck;
	/**
	 * Starts true, so a filter is on unless told otherwise before the check box exists.
	 */
	private boolean fInitalEnableFilter = true;
	private Composite fControl;

	public Control getControl() {
		return fControl;
	}

	public Control createContents(Composite parent) {
		fControl = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		fControl.setLayout(layout);

		// Property rows come first, then a separator, then the attributes, which fixes the
		// top-to-bottom order of the panel.
		createPropertySection(fControl);
		// The separator spans all three columns and two rows, so it fills its own band between the
		// sections.
		new Label(fControl, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, layout.numColumns, 2));

		createAttributeSection(fControl);

		return fControl;
	}

	protected void createPropertySection(Composite container) {
		GridLayout layout = (GridLayout) container.getLayout();
		Label label = new Label(container, SWT.NONE);
		label.setText(Messages.TraceFilterModelGroup_Name);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		label = new Label(container, SWT.NONE);
		label.setText(":"); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		// Each row is label, colon label and text; the text spans numColumns - 2, which is 3 - 2 =
		// 1 column, so the three cells fill one grid row.
		fNameText = TransformationViewHelper.createText(container, SWT.BORDER | SWT.READ_ONLY);
		fNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, layout.numColumns - 2, 1));
		if (getInitialName() != null) {
			fNameText.setText(getInitialName());
		}

		label = new Label(container, SWT.NONE);
		label.setText(Messages.TraceFilterModelGroup_Type);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		label = new Label(container, SWT.NONE);
		label.setText(":"); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		fTypeText = TransformationViewHelper.createText(container, SWT.BORDER | SWT.READ_ONLY);
		fTypeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, layout.numColumns - 2, 1));
		if (getType() != null) {
			fTypeText.setText(getType().getTypeName());
		}
	}

	protected void createAttributeSection(Composite container) {
		GridLayout layout = (GridLayout) container.getLayout();
		// These margins are set on the composite's shared layout, so they also pad the property
		// rows above, not just this section.
		layout.marginWidth = 20;
		layout.marginHeight = 20;

		Label label = new Label(container, SWT.NONE);
		label.setText(MessageFormat.format("{0} :", Messages.TraceFilterModelGroup_Attributes)); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, layout.numColumns, 1));

		fEnableCheck = new Button(container, SWT.CHECK);
		fEnableCheck.setText(Messages.TraceFilterModelGroup_EnableFilter);
		fEnableCheck.setSelection(fInitalEnableFilter);
		fEnableCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, layout.numColumns, 1));

	}

	public void setVariableName(String aName) {
		// Once the text widget exists the name goes only to the widget, so getInitialName keeps
		// returning the value stored before creation.
		if (fNameText != null && !fNameText.isDisposed()) {
			fNameText.setText(aName);
		} else {
			fInitialName = aName;
		}
	}

	public void setType(TypeKind type) {
		// Unlike the name, the type is always stored, so getType reflects the latest call. When
		// the widget exists, type must not be null because its type name is read.
		fInitialType = type;
		if (fTypeText != null && !fTypeText.isDisposed()) {
			fTypeText.setText(type.getTypeName());
		}
	}

	public TypeKind getType() {
		return fInitialType;
	}

	public String getInitialName() {
		return fInitialName;
	}

	public boolean isFilterEnabled() {
		// Before the check box exists, or after it is disposed, the stored field answers. It holds
		// only what was set while no check box existed.
		boolean result = fInitalEnableFilter;
		if (fEnableCheck != null && !fEnableCheck.isDisposed()) {
			result = fEnableCheck.getSelection();
		}
		return result;
	}

	public void setFilterEnabled(boolean value) {
		if (fEnableCheck != null && !fEnableCheck.isDisposed()) {
			fEnableCheck.setSelection(value);
		} else {
			fInitalEnableFilter = value;
		}
	}

	/**
	 * Always throws, wrapping the formatted unsupported-type message in an ERROR status under the
	 * plug-in id.
	 */
	protected static void reportInvalidType(TypeKind type) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.transformation.ui.jface", MessageFormat.format( //$NON-NLS-1$
				Messages.AbstractTraceFilterTypeGroup_UnsupportedType, type)));
	}

	@Override
	public IStatus commit(FilterTracePoint filterTracePoint) {
		IStatus result = Status.OK_STATUS;

		// On a null value nothing is written to the trace point; otherwise value and enabled flag
		// are both set and OK is returned.
		if (getConditionalValue() == null) {
			result = new Status(IStatus.ERROR, "com.mia.studio.transformation.ui.jface", //$NON-NLS-1$
					Messages.TraceFilterPropertyPage_MissingConditionalValue);
		} else {
			filterTracePoint.setConditionalValue(getConditionalValue());
			filterTracePoint.setEnabled(isFilterEnabled());
		}

		return result;
	}
}
