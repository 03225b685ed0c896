package scriptor.trans.rules;

import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.ecore.EClassifier;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MetamodelRepository;
import com.mia.resource.MiaResource;
import com.mia.studio.kernel.compiler.internal.classloading.IClassReference;

/**
 * The type of a parameter, a variable or a service result. It is stored in unit files as a kind
 * ("primitive", "metamodel", "model", "object", "java", "void") and a name ("String",
 * "UML#Class", "UML#Class[]", a model ID, a Java class name).
 */
public abstract class TypeKind {

	/**
	 * Together with the type name, this is what equals and hashCode compare.
	 */
	private final String fKind;

	private final String fTypeName;

	protected TypeKind(final String kind, final String typeName) {
		fKind = kind;
		fTypeName = typeName;
	}

	/**
	 * @param kind
	 *            the kind; null or empty gives the object type
	 * @param name
	 *            the type name
	 * @return the type
	 */
	public static TypeKind parse(final String kind, final String name) {
		// Kinds compare case-sensitively, so "Primitive" falls through to the object type.
		if (PrimitiveType.KIND.equals(kind)) {
			for (PrimitiveType type : PrimitiveType.getValues()) {
				// Names match ignoring case, so "string" gives STRING. An unknown primitive name
				// throws instead of falling back to object.
				if (type.getTypeName().equalsIgnoreCase(name)) {
					return type;
				}
			}
			throw new IllegalArgumentException("No primitive type " + name); //$NON-NLS-1$
		}
		if (MetaModelType.KIND.equals(kind)) {
			return MetaModelType.parse(name);
		}
		if (ModelType.KIND.equals(kind)) {
			return ModelType.parse(name);
		}
		if (JavaType.KIND.equals(kind)) {
			return new JavaType(name);
		}
		if (VoidType.KIND.equals(kind)) {
			return VoidType.VOID;
		}
		// Unknown, null and empty kinds all end here.
		return ObjectType.OBJECT;
	}

	public String getKind() {
		return fKind;
	}

	public String getTypeName() {
		return fTypeName;
	}

	public boolean isPrimitive() {
		return this instanceof PrimitiveType;
	}

	public boolean isModelType() {
		return this instanceof ModelType;
	}

	/**
	 * @param repository
	 *            the metamodels that give the classes of metamodel types; may be null
	 * @return the Java class of the values of the type
	 */
	public abstract String getJavaClassName(MetamodelRepository repository);

	/**
	 * @param ruleSet
	 *            the rule set whose project gives the metamodels
	 * @return the Java class of the values of the type
	 * @throws ClassNotFoundException
	 *             when the class is not loaded by the engine or by a metamodel's bundle
	 */
	public IClassReference findJavaClass(final RuleSet ruleSet) throws ClassNotFoundException {
		MetamodelRepository repository = ruleSet.getProject().getManager().getScriptor().getEnvironmentManager().getMetaModelRepository();
		String name = getJavaClassName(repository);
		// "void" is no loadable class name, so it is mapped before Class.forName.
		if ("void".equals(name)) { //$NON-NLS-1$
			return IClassReference.of(void.class);
		}
		try {
			// Loads without initializing the class, trying the engine's class loader first.
			return IClassReference.of(Class.forName(name, false, TypeKind.class.getClassLoader()));
		} catch (ClassNotFoundException ex) {
			// Then each metamodel's bundle, in repository order; the first that loads the name
			// wins.
			for (MetamodelDefinition metamodel : repository == null ? Arrays.<MetamodelDefinition> asList() : repository.getMetamodels()) {
				org.osgi.framework.wiring.BundleWiring wiring = metamodel.getDeclaringBundle() == null ? null
						: metamodel.getDeclaringBundle().adapt(org.osgi.framework.wiring.BundleWiring.class);
				if (wiring != null && wiring.getClassLoader() != null) {
					try {
						return IClassReference.of(Class.forName(name, false, wiring.getClassLoader()));
					} catch (ClassNotFoundException notThere) {
						// try the next metamodel
					}
				}
			}
			// When no bundle knows the name, the first failure is rethrown.
			throw ex;
		}
	}

	/**
	 * @param value
	 *            a value
	 * @return whether the value is of this type (null always is)
	 */
	public abstract boolean isInstance(Object value);

	@Override
	public boolean equals(final Object object) {
		// String.valueOf lets a null type name compare without a NullPointerException.
		return object instanceof TypeKind && ((TypeKind) object).fKind.equals(fKind)
				&& String.valueOf(((TypeKind) object).fTypeName).equals(String.valueOf(fTypeName));
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal types hash alike.
		return fKind.hashCode() * 31 + String.valueOf(fTypeName).hashCode();
	}

	@Override
	public String toString() {
		return fTypeName;
	}

	/**
	 * String, Integer, Float and Boolean.
	 */
	public static final class PrimitiveType extends TypeKind {
		static final String KIND = "primitive"; //$NON-NLS-1$

		public static final PrimitiveType STRING = new PrimitiveType("String", String.class); //$NON-NLS-1$

		public static final PrimitiveType INTEGER = new PrimitiveType("Integer", Integer.class); //$NON-NLS-1$

		public static final PrimitiveType FLOAT = new PrimitiveType("Float", Float.class); //$NON-NLS-1$

		public static final PrimitiveType BOOLEAN = new PrimitiveType("Boolean", Boolean.class); //$NON-NLS-1$

		private final Class<?> fClass;

		private PrimitiveType(final String name, final Class<?> javaClass) {
			super(KIND, name);
			fClass = javaClass;
		}

		public static List<PrimitiveType> getValues() {
			return Arrays.asList(STRING, INTEGER, FLOAT, BOOLEAN);
		}

		@Override
		public String getJavaClassName(final MetamodelRepository repository) {
			return fClass.getName();
		}

		@Override
		public boolean isInstance(final Object value) {
			// Exact classes only: an Integer value is not a FLOAT.
			return value == null || fClass.isInstance(value);
		}

		/**
		 * @return true if a value of the given type can be used where this type is expected
		 */
		public boolean isAssignableFrom(final TypeKind type) {
			// Only the same primitive type is accepted; INTEGER and FLOAT do not accept each
			// other.
			return equals(type);
		}
	}

	/**
	 * The type of the elements of a metaclass: "Metamodel#Class", with "[]" for a list of them.
	 */
	public static final class MetaModelType extends TypeKind {
		static final String KIND = "metamodel"; //$NON-NLS-1$

		/** Any model element. */
		public static final MetaModelType META_EOBJECT = new MetaModelType("Ecore#EObject"); //$NON-NLS-1$

		private final String fMetaModelID;

		private final String fName;

		private final boolean fArray;

		private MetaModelType(final String typeName) {
			super(KIND, typeName);
			String name = typeName;
			// For example, "UML#Class[]" gives a list, metamodel ID "UML" and name "Class".
			fArray = name.endsWith("[]"); //$NON-NLS-1$
			if (fArray) {
				name = name.substring(0, name.length() - 2);
			}
			int separator = name.indexOf('#');
			if (separator < 0) {
				// Without '#', the last dot splits: "a.b.Class" gives ID "a.b" and name "Class".
				// With neither, the ID is null.
				separator = name.lastIndexOf('.');
			}
			fMetaModelID = separator < 0 ? null : name.substring(0, separator);
			fName = separator < 0 ? name : name.substring(separator + 1);
		}

		public static MetaModelType parse(final String typeName) {
			return new MetaModelType(typeName.trim());
		}

		public String getMetaModelID() {
			return fMetaModelID;
		}

		/** The name of the metaclass. */
		public String getName() {
			return fName;
		}

		public boolean isArray() {
			return fArray;
		}

		@Override
		public String getJavaClassName(final MetamodelRepository repository) {
			String result = "org.eclipse.emf.ecore.EObject"; //$NON-NLS-1$
			// With no repository, no ID or an unknown metamodel, the class stays EObject.
			MetamodelDefinition metamodel = repository == null || fMetaModelID == null ? null : repository.getMetamodel(fMetaModelID);
			if (metamodel != null) {
				try {
					EClassifier eClass = metamodel.getMetaObject(fName);
					if (eClass.getInstanceClassName() != null) {
						result = eClass.getInstanceClassName();
					}
				} catch (Exception ex) {
					// a dynamic or unknown metaclass: its elements are EObjects
				}
			}
			// A list type is always java.util.List, whatever the metaclass.
			return fArray ? "java.util.List" : result; //$NON-NLS-1$
		}

		@Override
		public boolean isInstance(final Object value) {
			if (fArray) {
				// The elements of a list are not checked against the metaclass.
				return value == null || value instanceof java.util.Collection || value instanceof Object[];
			}
			if (value == null) {
				return true;
			}
			if (!(value instanceof org.eclipse.emf.ecore.EObject)) {
				return false;
			}
			if (this == META_EOBJECT || "EObject".equals(fName)) { //$NON-NLS-1$
				return true;
			}
			org.eclipse.emf.ecore.EClass eClass = ((org.eclipse.emf.ecore.EObject) value).eClass();
			// Metaclasses match by simple name, whatever their metamodel; a supertype of that name
			// matches too.
			if (fName.equals(eClass.getName())) {
				return true;
			}
			for (org.eclipse.emf.ecore.EClass superType : eClass.getEAllSuperTypes()) {
				if (fName.equals(superType.getName())) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * The type of a model: "modelID" for the whole model, "modelID.Class" for its elements of a
	 * metaclass.
	 */
	public static final class ModelType extends TypeKind {
		static final String KIND = "model"; //$NON-NLS-1$

		private final ModelID fModelID;

		private final String fName;

		private ModelType(final String typeName) {
			super(KIND, typeName);
			// The first dot splits: "m1.Class" gives model "m1" and name "Class", and "a.b.C"
			// gives model "a" and name "b.C". No dot means the whole model.
			int separator = typeName.indexOf('.');
			fModelID = ModelID.valueOf(separator < 0 ? typeName : typeName.substring(0, separator));
			fName = separator < 0 ? null : typeName.substring(separator + 1);
		}

		public static ModelType parse(final String typeName) {
			return new ModelType(typeName.trim());
		}

		public ModelID getModelID() {
			return fModelID;
		}

		/** The name of the metaclass, or null for the whole model. */
		public String getName() {
			return fName;
		}

		@Override
		public String getJavaClassName(final MetamodelRepository repository) {
			return fName == null ? MiaResource.class.getName() : "org.eclipse.emf.ecore.EObject"; //$NON-NLS-1$
		}

		@Override
		public boolean isInstance(final Object value) {
			// The metaclass name is not checked, so any EObject passes.
			return value == null || (fName == null ? value instanceof MiaResource : value instanceof org.eclipse.emf.ecore.EObject);
		}
	}

	/**
	 * Any value.
	 */
	public static final class ObjectType extends TypeKind {
		static final String KIND = "object"; //$NON-NLS-1$

		public static final ObjectType OBJECT = new ObjectType();

		private ObjectType() {
			super(KIND, "Object"); //$NON-NLS-1$
		}

		@Override
		public String getJavaClassName(final MetamodelRepository repository) {
			return Object.class.getName();
		}

		@Override
		public boolean isInstance(final Object value) {
			return true;
		}
	}

	/**
	 * No value: the result of a service that returns nothing.
	 */
	public static final class VoidType extends TypeKind {
		static final String KIND = "void"; //$NON-NLS-1$

		public static final VoidType VOID = new VoidType();

		private VoidType() {
			super(KIND, "void"); //$NON-NLS-1$
		}

		@Override
		public String getJavaClassName(final MetamodelRepository repository) {
			return "void"; //$NON-NLS-1$
		}

		@Override
		public boolean isInstance(final Object value) {
			// Only null is a void value.
			return value == null;
		}
	}

	/**
	 * The values of a Java class, named by its qualified name.
	 */
	public static final class JavaType extends TypeKind {
		static final String KIND = "java"; //$NON-NLS-1$

		public JavaType(final String className) {
			// The name is trimmed but not checked; findJavaClass fails on an unknown one.
			super(KIND, className.trim());
		}

		@Override
		public String getJavaClassName(final MetamodelRepository repository) {
			return getTypeName();
		}

		@Override
		public boolean isInstance(final Object value) {
			if (value == null) {
				return true;
			}
			// Matching by name rather than by Class lets a class of another class loader match.
			for (Class<?> type = value.getClass(); type != null; type = type.getSuperclass()) {
				if (type.getName().equals(getTypeName()) || implementsNamed(type)) {
					return true;
				}
			}
			return false;
		}

		private boolean implementsNamed(final Class<?> type) {
			for (Class<?> itf : type.getInterfaces()) {
				// Interfaces are searched through their own super-interfaces too.
				if (itf.getName().equals(getTypeName()) || implementsNamed(itf)) {
					return true;
				}
			}
			return false;
		}
	}
}
