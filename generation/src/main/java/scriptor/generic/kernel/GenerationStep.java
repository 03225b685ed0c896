package scriptor.generic.kernel;

/**
 * What a scenario step calls: a file template or another scenario.
 */
public interface GenerationStep extends MacroPropertyAware {

	MetaObjectFacade getMetaObjectFacade();

	scriptor.generic.common.VisibilityKind getVisibility();

	/**
	 * Clears the last resolution problem before the step is removed.
	 */
	void unsetLastErrorBeforeElementRemoval();
}
