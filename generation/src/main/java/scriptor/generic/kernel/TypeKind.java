package scriptor.generic.kernel;

/**
 * The type of a parameter or of the value an action returns: a primitive type, any object, no
 * value, a Java class, or a meta-class of the metamodel. Its text form is
 * <code>kind:typeName</code>, the form package files keep.
 */
public abstract class TypeKind {

	/** Kind of the primitive types. */
	public static final String PRIMITIVE = "primitive"; //$NON-NLS-1$

	/** Kind of a Java class. */
	public static final String JAVA = "java"; //$NON-NLS-1$

	/** Kind of a meta-class. */
	public static final String METAMODEL = "metaModel"; //$NON-NLS-1$

	/** Kind of "any object". */
	public static final String OBJECT = "object"; //$NON-NLS-1$

	/** Kind of "no value". */
	public static final String VOID = "void"; //$NON-NLS-1$

	private final String typeName;

	protected TypeKind(final String typeName) {
		this.typeName = typeName;
	}

	/**
	 * @return one of {@link #PRIMITIVE}, {@link #JAVA}, {@link #METAMODEL}, {@link #OBJECT}, {@link #VOID}.
	 */
	public abstract String getKind();

	/**
	 * @return whether the type is a meta-class of the metamodel.
	 */
	public boolean isMetaModelType() {
		return METAMODEL.equals(getKind());
	}

	public String getTypeName() {
		return typeName;
	}

	@Override
	public boolean equals(final Object object) {
		// Equality needs both the kind and the name to match. A JavaType named "int" is not equal
		// to PrimitiveType.INT, although parse("java", "int") returns INT.
		return object instanceof TypeKind && ((TypeKind) object).getKind().equals(getKind())
				&& ((TypeKind) object).typeName.equals(typeName);
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so equal types hash alike.
		return getKind().hashCode() * 31 + typeName.hashCode();
	}

	/**
	 * @return <code>kind:typeName</code>.
	 */
	@Override
	public String toString() {
		// Gives text that parse(String) reads back, e.g. "primitive:int".
		return getKind() + ':' + typeName;
	}

	/**
	 * @return the type of that kind and name; an unknown primitive type name is a Java class.
	 */
	public static TypeKind parse(final String kind, final String typeName) {
		if (METAMODEL.equals(kind)) {
			return new MetaModelType(typeName);
		} else if (VOID.equals(kind) || "void".equals(typeName) && !JAVA.equals(kind)) { //$NON-NLS-1$
			return VoidType.VOID;
		} else if (OBJECT.equals(kind)) {
			return ObjectType.OBJECT;
		} else if (PRIMITIVE.equals(kind) || JAVA.equals(kind)) {
			// "java:String" and "java:int" resolve to the primitive constants, not to Java types.
			for (PrimitiveType primitive : PrimitiveType.getValues()) {
				if (primitive.getTypeName().equals(typeName)) {
					return primitive;
				}
			}
		}
		// An unknown kind lands here too and is taken as a Java class name.
		return new JavaType(typeName);
	}

	/**
	 * @return the type written <code>kind:typeName</code> (a bare name is a primitive or Java type).
	 */
	public static TypeKind parse(final String text) {
		int colon = text.indexOf(':');
		// The split is at the first colon only. "a:b:c" reads as kind "a" with name "b:c", so it
		// becomes a JavaType.
		return colon < 0 ? parse(JAVA, text) : parse(text.substring(0, colon), text.substring(colon + 1));
	}

	/** A primitive type. */
	public static final class PrimitiveType extends TypeKind {
		public static final PrimitiveType STRING = new PrimitiveType("String"); //$NON-NLS-1$
		public static final PrimitiveType INT = new PrimitiveType("int"); //$NON-NLS-1$
		public static final PrimitiveType BOOLEAN = new PrimitiveType("boolean"); //$NON-NLS-1$
		public static final PrimitiveType DOUBLE = new PrimitiveType("double"); //$NON-NLS-1$

		private PrimitiveType(final String typeName) {
			super(typeName);
		}

		public static PrimitiveType[] getValues() {
			// Each call returns a new array, so callers cannot change the set the parser searches.
			return new PrimitiveType[] { STRING, INT, BOOLEAN, DOUBLE };
		}

		@Override
		public String getKind() {
			return PRIMITIVE;
		}
	}

	/** Any object. */
	public static final class ObjectType extends TypeKind {
		public static final ObjectType OBJECT = new ObjectType();

		private ObjectType() {
			super("Object"); //$NON-NLS-1$
		}

		@Override
		public String getKind() {
			return TypeKind.OBJECT;
		}
	}

	/** No value. */
	public static final class VoidType extends TypeKind {
		public static final VoidType VOID = new VoidType();

		private VoidType() {
			super("void"); //$NON-NLS-1$
		}

		@Override
		public String getKind() {
			return TypeKind.VOID;
		}
	}

	/** A Java class. */
	public static final class JavaType extends TypeKind {
		public JavaType(final String typeName) {
			super(typeName);
		}

		@Override
		public String getKind() {
			return JAVA;
		}
	}

	/** A meta-class of the metamodel, by its unambiguous name. */
	public static final class MetaModelType extends TypeKind {
		public MetaModelType(final String typeName) {
			super(typeName);
		}

		@Override
		public String getKind() {
			return METAMODEL;
		}
	}
}
