/*
 * Builds the conditional-value row for a primitive-typed variable: a checkbox for boolean,
 * otherwise a text field. Typed text is parsed into a Float or Integer according to the type, or
 * kept as a String. A parse failure records an error message and leaves the previous value in
 * place. commit then reports that message as an error instead of committing. init loads the type,
 * name, enablement and any stored value into whichever widget was built.
 */
package com.mia.studio.transformation.ui.jface.internal.widgets;

import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;
import com.mia.trans.trace.FilterPrimitiveType;
import com.mia.trans.trace.FilterTracePoint;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import scriptor.trans.rules.TypeKind;
import scriptor.trans.rules.Variable;

/**
 * Panel allowing to configure each primitive-typed trace point regarding its conditional
 * value. 
 * 
 */
public class TraceFilterPrimitiveGroup extends AbstractTraceFilterTypeGroup {
	/**
	 * Holds a Boolean, Float, Integer or String, matching the variable's type.
	 */
	private Object fConditionalValue;
	private Text valueText;
	private Button booleanValueCheck;
	/**
	 * Empty after a successful parse; otherwise the message that commit turns into an error
	 * status.
	 */
	private String errorMsg = "";

	@Override
	protected void createAttributeSection(Composite container) {
		GridLayout layout = (GridLayout) container.getLayout();

		super.createAttributeSection(container);

		Label label = new Label(container, SWT.NONE);
		label.setText(Messages.TraceFilterModelGroup_ConditionalValue);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		label = new Label(container, SWT.NONE);
		label.setText(":"); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		// getType must already be set when the section is built, because it decides which widget
		// is created; the other widget field stays null.
		if (TypeKind.PrimitiveType.BOOLEAN.equals(getType())) {
			booleanValueCheck = new Button(container, SWT.CHECK);
			booleanValueCheck.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					conditionalValueChanged(booleanValueCheck.getSelection());
				}
			});
			booleanValueCheck.setSelection(true);
			// Called explicitly because setSelection does not fire the selection listener, so the
			// value starts as true to match the checked box.
			conditionalValueChanged(true);
			booleanValueCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, layout.numColumns - 2, 1));
		} else {
			valueText = TransformationViewHelper.createText(container, SWT.BORDER);
			valueText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, layout.numColumns - 2, 1));
			valueText.addModifyListener(new ModifyListener() {
				public void modifyText(final ModifyEvent event) {
					conditionalValueChanged(getValueText().getText());
				}
			});
		}
	}

	public Text getValueText() {
		return valueText;
	}

	protected void conditionalValueChanged(String text) {
		try {
			// For FLOAT, "3.5" gives 3.5f; for INTEGER, "3.5" or empty text throws, so the error
			// is recorded and the previous value is kept.
			if (TypeKind.PrimitiveType.FLOAT.equals(getType())) {
				fConditionalValue = Float.valueOf(text);
			} else if (TypeKind.PrimitiveType.INTEGER.equals(getType())) {
				fConditionalValue = Integer.valueOf(text);
			} else {
				// Other non-boolean types keep the raw text.
				fConditionalValue = text;
			}
			errorMsg = "";
		} catch (NumberFormatException e) {
			errorMsg = Messages.TraceFilterPrimitiveGroup_UnexpectedTypeValueForTraceFilter;
		}
	}

	protected void conditionalValueChanged(boolean selection) {
		fConditionalValue = selection;
	}

	@Override
	public TypeKind.PrimitiveType getType() {
		return (TypeKind.PrimitiveType) super.getType();
	}

	public Object getConditionalValue() {
		return fConditionalValue;
	}

	public void init(Variable variable) throws CoreException {
		if (variable.getType().isPrimitive()) {
			setType(variable.getType());
		} else {
			reportInvalidType(variable.getType());
		}
		setVariableName(variable.getName());

		setFilterEnabled(!variable.hasFilterTracePoint() || variable.hasEnabledFilterTracePoint());

		if (variable.getTraceFilter() != null) {
			FilterPrimitiveType f = (FilterPrimitiveType) variable.getTraceFilter();
			fConditionalValue = f.getConditionalValue();
			// A null valueText means the checkbox was built. setText fires the modify listener,
			// which parses the text again and updates errorMsg; the checkbox is checked only when
			// the stored value's text parses as true.
			if (valueText != null) {
				valueText.setText(String.valueOf(fConditionalValue));
			} else {
				booleanValueCheck.setSelection(Boolean.parseBoolean(String.valueOf(fConditionalValue)));
			}
		}
	}

	@Override
	public IStatus commit(FilterTracePoint filterTracePoint) {
		IStatus status = Status.OK_STATUS;
		// A pending parse error stops the superclass commit entirely.
		if (errorMsg.length() > 0) {
			status = new Status(IStatus.ERROR, "com.mia.studio.transformation.ui.jface", errorMsg);
		} else {
			status = super.commit(filterTracePoint);
		}
		return status;
	}
}
