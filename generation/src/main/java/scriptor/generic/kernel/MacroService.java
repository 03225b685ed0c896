package scriptor.generic.kernel;

import com.mia.resource.NoSuchMetaObjectException;

import scriptor.generic.packages.BasicAction;

/**
 * A service: a Java action of a meta-object, compiled with the package, returning objects or a
 * value.
 */
public class MacroService extends MOFAction {

	public MacroService(final Package pkg, final BasicAction basic) {
		super(pkg, basic);
	}

	/**
	 * @return the meta-object of the objects returned, or <code>null</code> when the service does
	 *         not return model objects.
	 */
	/**
	 * Makes the service return objects of a meta-object, or any object with <code>null</code>.
	 */
	public void setReturnMeta(final MetaObjectFacade returnMeta) {
		// Stored as the text of the type. A meta-object is written by its unambiguous name; null
		// gives the object type.
		getBasicAction().setReturnType((returnMeta == null ? TypeKind.ObjectType.OBJECT
				: new TypeKind.MetaModelType(returnMeta.getMetaObjectUnambiguousName())).toString());
		changed(null, returnMeta);
	}

	/**
	 * Null when the return type is not a meta-class or its name no longer resolves to a
	 * meta-object. A call chain then stops after this service.
	 */
	public MetaObjectFacade getReturnMeta() {
		TypeKind type = getReturnType();
		try {
			return type instanceof TypeKind.MetaModelType
					? getPackage().getMetamodelScriptsManager().getMetaObjectFacade(type.getTypeName())
					: null;
		} catch (NoSuchMetaObjectException e) {
			return null;
		}
	}
}
