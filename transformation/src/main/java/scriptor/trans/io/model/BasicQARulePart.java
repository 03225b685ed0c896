package scriptor.trans.io.model;


/**
 * An element of the unit model (see BasicUnitModelFactory).
 */
public interface BasicQARulePart extends BasicServiceProvider {
	default String getKind() {
		return (String) eGet(eClass().getEStructuralFeature("kind")); //$NON-NLS-1$
	}

	default void setKind(String value) {
		eSet(eClass().getEStructuralFeature("kind"), value); //$NON-NLS-1$
	}
}
