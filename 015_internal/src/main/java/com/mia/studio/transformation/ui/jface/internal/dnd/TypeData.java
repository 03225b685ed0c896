package com.mia.studio.transformation.ui.jface.internal.dnd;

import java.io.Serializable;

import scriptor.trans.rules.TypeKind;

/**
 * A type carried by transfer data: its kind and name, from which the type is parsed again.
 *  This object survives being serialized.
 */
public class TypeData implements Serializable {

	/**
	 * Data serialized under another value fails to deserialize, so change it only when the
	 * serialized form changes.
	 */
	private static final long serialVersionUID = -4406011873621358431L;

	/**
	 * Only the two strings are kept, so serialization never needs TypeKind itself. toType rebuilds
	 * the type from them.
	 */
	private final String fKind;

	private final String fTypeName;

	/**
	 * Constructor
	 * 
	 * @param type type to build transfer data from
	 */
	public TypeData(TypeKind type) {
		fKind = type.getKind();
		fTypeName = type.getTypeName();
	}

	private TypeData(String kind, String typeName) {
		fKind = kind;
		fTypeName = typeName;
	}

	/**
	 * Returns a copy of this data
	 * 
	 * @return a new data of the same type
	 */
	public TypeData copy() {
		return new TypeData(fKind, fTypeName);
	}

	/**
	 * Returns the type
	 * 
	 * @return the type parsed from the kind and name
	 */
	public TypeKind toType() {
		return TypeKind.parse(fKind, fTypeName);
	}
}
