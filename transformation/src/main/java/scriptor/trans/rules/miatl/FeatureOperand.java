/*
 * Reads a named structural feature of a model element: the target expression is evaluated and must
 * be an EObject, its EClass is searched for the feature by name, and eGet returns the value.
 */
package scriptor.trans.rules.miatl;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * object.feature: the value of a feature of a model element.
 */
public class FeatureOperand extends Operand {
	private final Operand fTarget;
	private final String fFeature;

	public FeatureOperand(Operand target, String feature) {
		fTarget = target;
		fFeature = feature;
	}

	@Override
	public Object evaluate(MIAEnvironment environment) throws Exception {
		return get(fTarget.evaluate(environment), fFeature);
	}

	static EStructuralFeature feature(EObject object, String name) {
		EStructuralFeature feature = object.eClass().getEStructuralFeature(name);
		// A name not found in the element's EClass raises IllegalArgumentException naming that
		// class.
		if (feature == null)
			throw new IllegalArgumentException("No feature " + name + " in " + object.eClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
		return feature;
	}

	static Object get(Object target, String name) {
		if (!(target instanceof EObject))
			throw new IllegalArgumentException("Not a model element: " + target); //$NON-NLS-1$
		return ((EObject) target).eGet(feature((EObject) target, name));
	}
}
