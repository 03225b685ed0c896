package scriptor.generic.kernel;

import scriptor.generic.packages.BasicAction;

/**
 * A script evaluated after a file template's file is written.
 */
public class MacroPostWriteAction extends Template {

	/**
	 * Created in its owner's package, with the owner kept as the action it belongs to.
	 */
	MacroPostWriteAction(final MOFAction owner, final BasicAction basic) {
		super(owner.getPackage(), basic, owner);
	}

	/**
	 * @return the property's name in package files.
	 */
	public static String propertyName() {
		return ScriptProperty.POSTWRITEACTION.getValue();
	}
}
