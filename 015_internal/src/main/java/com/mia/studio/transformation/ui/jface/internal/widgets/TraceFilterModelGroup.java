/*
 * Builds the form section for a model-typed variable's trace filter. A read-only combo lists the
 * resources given at construction, and choosing one refills a second combo with that resource's
 * instances of the variable's type, sorted by their display text. The instance picked in the
 * second combo becomes the conditional value. init fills in the type, name, enablement and any
 * stored filter, and selects in both combos, so createAttributeSection must have built them first.
 * commit calls the superclass first and writes the selected resource into the filter element only
 * when that returns an OK status.
 */
package com.mia.studio.transformation.ui.jface.internal.widgets;

import com.mia.resource.MiaEcoreUtil;
import com.mia.resource.MiaResource;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.trans.trace.FilterModelElement;
import com.mia.trans.trace.FilterTracePoint;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import scriptor.trans.rules.TypeKind;
import scriptor.trans.rules.Variable;

/**
 * Panel allowing to configure each trace point regarding the related model type and its conditional value. 
 * 
 */
public class TraceFilterModelGroup extends AbstractTraceFilterTypeGroup {
	private ComboViewer fValueViewer;
	private ComboViewer fModelViewer;
	/**
	 * Last instance picked in the value combo, or loaded by init; null until either happens.
	 */
	private EObject fConditionalValue;
	/**
	 * Used once, as the model combo's input at the end of createAttributeSection.
	 */
	private final List<MiaResource> fModels;

	public TraceFilterModelGroup(List<MiaResource> models) {
		fModels = models;
	}

	@Override
	protected void createAttributeSection(Composite container) {
		// Read before the superclass adds its rows; each combo spans numColumns - 2 so that label,
		// colon and combo fill exactly one row, e.g. 2 columns of a 4-column grid.
		GridLayout layout = (GridLayout) container.getLayout();

		super.createAttributeSection(container);

		Label label = new Label(container, SWT.NONE);
		label.setText(Messages.TraceFilterModelGroup_Model);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		label = new Label(container, SWT.NONE);
		label.setText(":"); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		Combo combo = new Combo(container, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, layout.numColumns - 2, 1));
		combo.setVisibleItemCount(4);
		fModelViewer = new ComboViewer(combo);
		fModelViewer.setContentProvider(new ArrayContentProvider());
		fModelViewer.setLabelProvider(new LabelProvider());
		// Each model choice rebuilds the value combo's contents through modelSelectionChanged.
		fModelViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				modelSelectionChanged((IStructuredSelection) event.getSelection());
			}
		});

		label = new Label(container, SWT.NONE);
		label.setText(Messages.TraceFilterModelGroup_ConditionalValue);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		label = new Label(container, SWT.NONE);
		label.setText(":"); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		combo = new Combo(container, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, layout.numColumns - 2, 1));
		combo.setVisibleItemCount(9);
		fValueViewer = new ComboViewer(combo);
		fValueViewer.setContentProvider(new ArrayContentProvider());
		// Shows EObjects with MiaEcoreUtil.toString, the same text modelSelectionChanged sorts on,
		// so the list appears in alphabetical order; other elements fall back to toString.
		fValueViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				String result = element.toString();
				if (element instanceof EObject) {
					result = MiaEcoreUtil.toString((EObject) element);
				}
				return result;
			}
		});
		fValueViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				conditionalValueChanged((IStructuredSelection) event.getSelection());
			}
		});

		// Set last, after fValueViewer exists, because a model selection reaches fValueViewer
		// through the listener above.
		fModelViewer.setInput(fModels);
	}

	protected void modelSelectionChanged(IStructuredSelection selection) {
		MiaResource model = (MiaResource) selection.getFirstElement();
		// Cleared first so that instances of a previous model do not remain when the selection is
		// empty or the lookup fails.
		fValueViewer.setInput(new Object[] {});
		if (model != null) {
			try {
				// Instances are looked up by the type's name and sorted in place by display text,
				// e.g. "b", "a" becomes "a", "b".
				List<EObject> allInstances = model.getAllInstancesOfType(getType().getName());
				Collections.sort(allInstances, new Comparator<EObject>() {

					public int compare(EObject o1, EObject o2) {
						return MiaEcoreUtil.toString(o1).compareTo(MiaEcoreUtil.toString(o2));
					}
				});
				fValueViewer.setInput(allInstances);
			} catch (NoSuchMetaObjectException ex) {
				// The value combo then stays empty.
				MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
			}
		}
	}

	protected void conditionalValueChanged(IStructuredSelection selection) {
		// Becomes null when the selection is empty.
		fConditionalValue = (EObject) selection.getFirstElement();
	}

	@Override
	public TypeKind.ModelType getType() {
		// The cast holds only when the type was set from a model type, as init does.
		return (TypeKind.ModelType) super.getType();
	}

	public EObject getConditionalValue() {
		return fConditionalValue;
	}

	public void init(Variable variable) throws CoreException {
		if (variable.getType().isModelType()) {
			setType(variable.getType());
		} else {
			reportInvalidType(variable.getType());
		}
		setVariableName(variable.getName());
		// Enabled when the variable has no filter trace point yet, or has one that is enabled.
		setFilterEnabled(!variable.hasFilterTracePoint() || variable.hasEnabledFilterTracePoint());

		if (variable.getTraceFilter() != null) {
			FilterModelElement f = (FilterModelElement) variable.getTraceFilter();
			// The stored filter must be a FilterModelElement. The field is set directly, so it
			// holds the stored value whether or not the value combo offers that instance.
			fConditionalValue = f.getConditionalValue();
			fModelViewer.setSelection(new StructuredSelection(f.getMiaResource()));
			fValueViewer.setSelection(new StructuredSelection(fConditionalValue));
		}
	}

	@Override
	public IStatus commit(FilterTracePoint filterTracePoint) {
		IStatus result = super.commit(filterTracePoint);

		if (result.isOK()) {
			// The model-specific part is written only after the shared part succeeded.
			commit((FilterModelElement) filterTracePoint);
		}

		return result;
	}

	private void commit(FilterModelElement filterTracePoint) {
		// Writes null when no model is selected.
		filterTracePoint.setMiaResource((MiaResource) fModelViewer.getStructuredSelection().getFirstElement());
	}
}
