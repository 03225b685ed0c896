package scriptor.generic.packages;

import java.util.List;

/**
 * An element carrying named properties (pre-condition, pre-action, post-action, file name, tags),
 * each held as an action of its own.
 */
public interface BasicPropertyAware {

	/**
	 * @return the names of the properties that are set.
	 */
	List<String> getBasicProperties();

	/**
	 * @param name a property name (see {@link scriptor.generic.kernel.ScriptProperty}).
	 * @return the property, or <code>null</code> when it is not set.
	 */
	BasicAction getBasicProperty(String name);
}
