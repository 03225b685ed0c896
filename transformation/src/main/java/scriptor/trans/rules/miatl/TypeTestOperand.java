/*
 * Tests whether an expression's value is a model element whose metaclass has a given name,
 * matching only that exact class or any supertype too.
 */
package scriptor.trans.rules.miatl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * object ofClass "Name" (exactly that metaclass) and object ofType "Name" (it or a subclass).
 */
public class TypeTestOperand extends Operand {
	private final Operand fTarget;
	private final String fType;
	private final boolean fExact;

	public TypeTestOperand(Operand target, String type, boolean exact) {
		fTarget = target;
		fType = type;
		fExact = exact;
	}

	@Override
	public Object evaluate(MIAEnvironment environment) throws Exception {
		Object value = fTarget.evaluate(environment);
		// A value that is not an EObject, null included, gives false; classes match by simple name
		// only, whatever their package.
		return value instanceof EObject && isOf(((EObject) value).eClass(), fType, fExact);
	}

	public static boolean isOf(EClass eClass, String type, boolean exact) {
		if (type.equals(eClass.getName()))
			return true;
		if (!exact)
			for (EClass superType : eClass.getEAllSuperTypes())
				if (type.equals(superType.getName()))
					return true;
		return false;
	}
}
