package scriptor.generic.kernel;

/**
 * What declares an action before it exists: its category, name, parameters and return type.
 */
public interface IActionDeclaration {

	Category getCategory();

	String getName();

	ManageableAction.Parameter[] getParameters();

	TypeKind getReturnType();

	ManageableAction.Signature getSignature();
}
