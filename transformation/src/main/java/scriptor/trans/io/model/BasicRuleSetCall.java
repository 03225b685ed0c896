package scriptor.trans.io.model;

import org.eclipse.emf.common.util.EList;

/**
 * An element of the unit model (see BasicUnitModelFactory).
 */
public interface BasicRuleSetCall extends BasicRule {
	@SuppressWarnings("unchecked")
	default EList<String> getModelMapping() {
		// Plain strings; their meaning is not checked here.
		return (EList<String>) eGet(eClass().getEStructuralFeature("modelMapping")); //$NON-NLS-1$
	}

	@SuppressWarnings("unchecked")
	default EList<String> getContextMapping() {
		return (EList<String>) eGet(eClass().getEStructuralFeature("contextMapping")); //$NON-NLS-1$
	}
}
