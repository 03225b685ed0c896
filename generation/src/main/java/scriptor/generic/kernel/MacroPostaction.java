package scriptor.generic.kernel;

import scriptor.generic.packages.BasicAction;

/**
 * A script evaluated after a template.
 */
public class MacroPostaction extends Template {

	/**
	 * Created in its owner's package, with the owner kept as its owning action.
	 */
	MacroPostaction(final MOFAction owner, final BasicAction basic) {
		super(owner.getPackage(), basic, owner);
	}

	/**
	 * @return the property's name in package files.
	 */
	public static String propertyName() {
		return ScriptProperty.POSTACTION.getValue();
	}
}
