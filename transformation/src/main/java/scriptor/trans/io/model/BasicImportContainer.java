package scriptor.trans.io.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * An abstract element of the unit model (see BasicUnitModelFactory).
 */
public interface BasicImportContainer extends EObject {
	@SuppressWarnings("unchecked")
	default EList<BasicImport> getImports() {
		// The feature is looked up by name on the object's own class, which must declare
		// "imports".
		return (EList<BasicImport>) eGet(eClass().getEStructuralFeature("imports")); //$NON-NLS-1$
	}
}
