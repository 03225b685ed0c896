package scriptor.trans.io.model;

import org.eclipse.emf.common.util.EList;

/**
 * An element of the unit model (see BasicUnitModelFactory).
 */
public interface BasicScenario extends BasicProjectUnit, BasicModelDeclarationUnit, BasicServiceProvider {
	@SuppressWarnings("unchecked")
	default EList<BasicScenarioElement> getElements() {
		// setScenario appends to this list.
		return (EList<BasicScenarioElement>) eGet(eClass().getEStructuralFeature("elements")); //$NON-NLS-1$
	}
}
