package scriptor.generic.kernel;

import scriptor.generic.packages.BasicAction;

/**
 * A macro: a script returning a value for a meta-object.
 */
public class Macro extends Template {

	/**
	 * getAllActionsOfType matches this class's simple name, "Macro".
	 */
	public Macro(final Package pkg, final BasicAction basic) {
		super(pkg, basic);
	}
}
