package scriptor.generic.kernel;

/**
 * An element that can carry a pre-condition, a pre-action and a post-action: a template or a
 * scenario.
 */
public interface MacroPropertyAware {

	String getName();

	/**
	 * @return the folder of the element's virtual resource, or <code>null</code>.
	 */
	org.eclipse.core.resources.IResource getVirtualResource();

	Package getPackage();

	MacroCondition getPreCondition();

	MacroPreAction getPreAction();

	MacroPostaction getPostAction();

	boolean hasPreCondition();

	boolean hasPreAction();

	boolean hasPostAction();

	/**
	 * The new methods create the property from its script source. The remove methods take no
	 * argument, since each getter returns a single property.
	 */
	MacroCondition newPrecondition(String source);

	MacroPreAction newPreAction(String source);

	MacroPostaction newPostaction(String source);

	void removePrecondition();

	void removePreaction();

	void removePostaction();
}
