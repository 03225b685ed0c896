package scriptor.generic.kernel;

import scriptor.generic.packages.BasicAction;

/**
 * A template's pre-condition: when it gives "false" the template is skipped.
 */
public class MacroCondition extends Template {

	/**
	 * Created in its owner's package, with the owner kept as the action it belongs to.
	 */
	MacroCondition(final MOFAction owner, final BasicAction basic) {
		super(owner.getPackage(), basic, owner);
	}

	/**
	 * @return the property's name in package files.
	 */
	public static String propertyName() {
		return ScriptProperty.PRECONDITION.getValue();
	}
}
