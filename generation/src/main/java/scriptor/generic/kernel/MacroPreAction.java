package scriptor.generic.kernel;

import scriptor.generic.packages.BasicAction;

/**
 * A script evaluated before a template.
 */
public class MacroPreAction extends Template {

	/**
	 * Created in its owner's package, with the owner kept as its owning action.
	 */
	MacroPreAction(final MOFAction owner, final BasicAction basic) {
		super(owner.getPackage(), basic, owner);
	}

	/**
	 * @return the property's name in package files.
	 */
	public static String propertyName() {
		return ScriptProperty.PREACTION.getValue();
	}
}
