package com.mia.studio.transformation.ui.jface.internal.dnd;

import scriptor.trans.rules.Service;
import scriptor.trans.rules.TypeKind;

/**
 * Serializable data containing a parameter
 */
public class ParameterData extends BasicTransferable{
	
	private static final long serialVersionUID = -8499369646562432832L;
	
	private final TypeData fType;
	

	
	/**
	 * Constructor
	 * 
	 * @param parameter parameter to build transfer data from
	 */
	public ParameterData(Service.Parameter parameter) {
		// Parameter is reduced to type and name; documentation is null and the data is enabled.
		this(parameter.getType(), parameter.getName());
	}
	
	/**
	 * Constructor
	 * 
	 * @param type type of this data value
	 * @param name name of the parameter
	 */
	public ParameterData(TypeKind type, String name) {
		this(new TypeData(type), name);
	}
	
	/**
	 * Constructor
	 * 
	 * @param type type of this data value
	 * @param name name of the parameter
	 */
	public ParameterData(TypeData type, String name) {
		// Parameters carry no documentation and are always created enabled.
		super(name, null, true);
		fType = type;
	}
	
	/**
	 * Returns the data type 
	 * 
	 * @return data type
	 */
	public TypeData getType() {
		return fType;
	}

}
