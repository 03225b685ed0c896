package com.mia.trans.trace;

import org.eclipse.emf.ecore.EObject;

import com.mia.resource.MiaResource;

import scriptor.trans.rules.Rule;
import scriptor.trans.rules.Variable;

/**
 * A filter on a variable of a model type: the value must be the chosen element of the chosen
 * model.
 */
public class FilterModelElement extends FilterTracePoint {

	private MiaResource fMiaResource;

	FilterModelElement(final TracePointsManager manager, final Rule rule, final Variable variable) {
		super(manager, rule, variable);
	}

	@Override
	public EObject getConditionalValue() {
		// The conditional value of this filter must be an EObject, or this cast throws.
		return (EObject) super.getConditionalValue();
	}

	/** The model the conditional element is taken from. */
	public MiaResource getMiaResource() {
		return fMiaResource;
	}

	public void setMiaResource(final MiaResource resource) {
		fMiaResource = resource;
		// The listeners are told even when the model is the same as before.
		getManager().fireEvent();
	}

	@Override
	public boolean accept(final Object value) {
		// Compared by identity, not equals: only the very same element passes. With no conditional
		// value, every context passes.
		return getConditionalValue() == null || getConditionalValue() == value;
	}
}
