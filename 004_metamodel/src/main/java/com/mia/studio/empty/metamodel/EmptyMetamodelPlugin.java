/*
 * Declares an Eclipse runtime plug-in class that adds no behaviour and only exposes its plug-in
 * identifier as a constant.
 */
package com.mia.studio.empty.metamodel;

import org.eclipse.core.runtime.Plugin;

public class EmptyMetamodelPlugin extends Plugin {	

	/**
	 * Same text as this class's package name.
	 */
	public static final String PLUGIN_ID ="com.mia.studio.empty.metamodel";
	
}
