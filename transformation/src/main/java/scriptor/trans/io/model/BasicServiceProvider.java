package scriptor.trans.io.model;

import org.eclipse.emf.common.util.EList;

/**
 * An abstract element of the unit model (see BasicUnitModelFactory).
 */
public interface BasicServiceProvider extends BasicImportContainer {
	@SuppressWarnings("unchecked")
	default EList<BasicService> getServices() {
		// Dropped while reading unless Services is asked for.
		return (EList<BasicService>) eGet(eClass().getEStructuralFeature("services")); //$NON-NLS-1$
	}
}
