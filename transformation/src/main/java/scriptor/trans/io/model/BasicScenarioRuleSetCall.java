package scriptor.trans.io.model;

import org.eclipse.emf.common.util.EList;

/**
 * An element of the unit model (see BasicUnitModelFactory).
 */
public interface BasicScenarioRuleSetCall extends BasicScenarioElement {
	@SuppressWarnings("unchecked")
	default EList<String> getModelMapping() {
		return (EList<String>) eGet(eClass().getEStructuralFeature("modelMapping")); //$NON-NLS-1$
	}
}
