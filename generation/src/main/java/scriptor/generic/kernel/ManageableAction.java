/*
 * Signature is the key by which actions are compared, ordered and hashed. Two signatures match
 * when both name and parameter count match, whatever the parameter types. Declaration gathers a
 * category, name, parameters and return type, and derives its signature from the parameter count.
 * Each concrete ManageableAction supplies its own getSignature.
 */
package scriptor.generic.kernel;

import java.util.List;

import scriptor.generic.packages.BasicPackageElement;

/**
 * A package element called by signature (a name and a parameter count).
 */
public abstract class ManageableAction extends PackageElement {

	/** A name and a parameter count: what distinguishes the actions of a meta-object. */
	public static class Signature implements Comparable<Signature> {
		private final String name;
		private final int parametersCount;

		public Signature(final String name, final int parametersCount) {
			this.name = name;
			this.parametersCount = parametersCount;
		}

		/**
		 * Only the list's size is kept; the elements are never read.
		 */
		public Signature(final String name, final List<?> parameters) {
			this(name, parameters.size());
		}

		/**
		 * Only the array length counts, so foo(String) and foo(int) yield the same signature
		 * foo/1.
		 */
		public Signature(final String name, final Parameter[] parameters) {
			this(name, parameters.length);
		}

		public String getName() {
			return name;
		}

		public int getParametersCount() {
			return parametersCount;
		}

		@Override
		public boolean equals(final Object object) {
			// The name and the count must both match; the parameter types play no part.
			return object instanceof Signature && ((Signature) object).name.equals(name)
					&& ((Signature) object).parametersCount == parametersCount;
		}

		@Override
		public int hashCode() {
			// Consistent with equals, since equal name and count give equal sums. For example,
			// run/1 and run/2 hash one apart.
			return name.hashCode() + parametersCount;
		}

		@Override
		public String toString() {
			// For example, "run" with two parameters prints as run/2.
			return name + '/' + parametersCount;
		}

		/**
		 * Orders signatures by name, then by number of parameters.
		 */
		public int compareTo(final Signature other) {
			int result = name.compareTo(other.name);
			// For example, run/1 against run/3 gives -2, so run/1 sorts first. add/5 sorts before
			// run/0 on the name alone.
			return result != 0 ? result : parametersCount - other.parametersCount;
		}
	}

	/** A parameter: a name and a type. */
	public static class Parameter {
		private final String name;
		private final TypeKind type;

		public Parameter(final String name, final TypeKind type) {
			this.name = name;
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public TypeKind getType() {
			return type;
		}

		@Override
		public String toString() {
			// The type name, a space, then the parameter name.
			return type.getTypeName() + ' ' + name;
		}

		/** Parameters of the same name and type are equal. */
		@Override
		public boolean equals(final Object object) {
			return object instanceof Parameter && ((Parameter) object).name.equals(name) && ((Parameter) object).type.equals(type);
		}

		@Override
		public int hashCode() {
			// Combines the name and type hashes with the factor 31, so parameters equal under
			// equals hash alike.
			return name.hashCode() * 31 + type.hashCode();
		}
	}

	/** The declaration of an action to create or to check. */
	public static class Declaration implements IActionDeclaration {
		private final Category category;
		private final String name;
		private final Parameter[] parameters;
		private final TypeKind returnType;

		/**
		 * parameters must not be null, since getSignature reads its length.
		 */
		public Declaration(final Category category, final String name, final Parameter[] parameters, final TypeKind returnType) {
			this.category = category;
			this.name = name;
			this.parameters = parameters;
			this.returnType = returnType;
		}

		public Category getCategory() {
			return category;
		}

		public String getName() {
			return name;
		}

		public Parameter[] getParameters() {
			return parameters;
		}

		public TypeKind getReturnType() {
			return returnType;
		}

		public Signature getSignature() {
			// A new Signature built from the name and parameter count. Two declarations with the
			// same name and arity give equal signatures even when their categories or parameter
			// types differ.
			return new Signature(name, parameters.length);
		}
	}

	protected ManageableAction(final Package pkg, final BasicPackageElement basic) {
		super(pkg, basic);
	}

	public abstract Signature getSignature();
}
