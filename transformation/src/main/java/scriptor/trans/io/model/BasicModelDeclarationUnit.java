package scriptor.trans.io.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * An abstract element of the unit model (see BasicUnitModelFactory).
 */
public interface BasicModelDeclarationUnit extends EObject {
	@SuppressWarnings("unchecked")
	default EList<BasicModelDeclaration> getModelDeclarations() {
		// The reader keeps these only when Models or Model is asked for.
		return (EList<BasicModelDeclaration>) eGet(eClass().getEStructuralFeature("modelDeclarations")); //$NON-NLS-1$
	}
}
