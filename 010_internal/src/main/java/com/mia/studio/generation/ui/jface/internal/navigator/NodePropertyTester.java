package com.mia.studio.generation.ui.jface.internal.navigator;

import com.mia.studio.generation.ui.jface.internal.navigator.model.ElementKindNode;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Test of some property od node in model explorer.
 *
 */
public class NodePropertyTester extends PropertyTester {
	/** Identificator of property to verify kind of element is scenario */
	public static final String IS_SCENARIO_KIND = "isScenarioKind";
	/** Identificator of property to verify kind of element is textTemplate */
	public static final String IS_TEXT_TEMPLATE_KIND = "isTextTemplateKind";
	/** Identificator of property to verify kind of element is fileTemplate */
	public static final String IS_FILE_TEMPLATE_KIND = "isFileTemplateKind";
	/** Identificator of property to verify kind of element is macro */
	public static final String IS_MACRO_KIND = "isMacroKind";
	/** Identificator of property to verify kind of element is service */
	public static final String IS_SERVICE_KIND = "isServiceKind";

	/**
	 * @see org.eclipse.core.expressions.PropertyTester#test(java.lang.Object, java.lang.String, java.lang.Object[], java.lang.Object)
	 */
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {
		// With no expected value, or one that is neither a String nor a Boolean, the raw check
		// result is returned.
		boolean result = check(receiver, property);
		if ( expectedValue instanceof String ) {
			// A String expected value is compared after Boolean.valueOf, so any text other than
			// "true" (in any case) counts as false.
			result = Boolean.valueOf((String)expectedValue).booleanValue() == result;
		} else if ( expectedValue instanceof Boolean) {
			result = ((Boolean)expectedValue).booleanValue() == result;
		}
		return result;
	}

	/**
	 * Check specific value (as String) of property for receiver object.
	 * 
	 * @param receiver Object to check on property
	 * @param property Identificator of property (See {@link #IS_FILE_TEMPLATE_KIND}, {@link #IS_MACRO_KIND}, ...)
	 * @return True if receveiver has property. Otherwise return false.
	 */
	public static boolean check(Object receiver, String property) {
		boolean result = false;
		// An unknown property name gives false.
		if ( IS_SCENARIO_KIND.equals(property) ) {
			result = checkIsKind(receiver, "Scenarios");
		} else if ( IS_TEXT_TEMPLATE_KIND.equals(property) ) {
			result = checkIsKind(receiver, "Text Templates");
		} else if ( IS_FILE_TEMPLATE_KIND.equals(property) ) {
			result = checkIsKind(receiver, "File Templates");
		} else if ( IS_MACRO_KIND.equals(property) ) {
			result = checkIsKind(receiver, "Macros");
		} else if ( IS_SERVICE_KIND.equals(property) ) {
			result = checkIsKind(receiver, "Services");
		}
		return result;
	}
	/**
	 * Check specific value (as String) of property for receiver object.
	 * 
	 * @param receiver Object to check on property
	 * @param kinds Kind name of element (for example "Scenarios", "Macros", ...)
	 * @return True if receveiver has property. Otherwise return false.
	 */
	private static boolean checkIsKind(Object receiver, String kinds) {
		// The kind match is exact and case sensitive, for example "Macros" matches but "macros"
		// does not.
		if ( receiver instanceof ElementKindNode && kinds != null && kinds.equals(((ElementKindNode)receiver).getKind()) ) {
				return true;
		} 
		return false;
	}
}
