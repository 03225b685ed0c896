package scriptor.generic.kernel;

/**
 * What a scenario step calls: a file template or another scenario.
 */
public interface GenerationStep extends MacroPropertyAware {

	MetaObjectFacade getMetaObjectFacade();
}
