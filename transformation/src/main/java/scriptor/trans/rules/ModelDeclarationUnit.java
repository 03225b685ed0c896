package scriptor.trans.rules;

import java.util.List;

import scriptor.trans.common.DirectionKind;

/**
 * A unit that declares models: a rule set or a scenario.
 */
public interface ModelDeclarationUnit {

	/** The declarations of the unit itself. */
	List<ModelDeclaration> getTopModelDeclarations();

	/** Every declaration the unit sees: its own ones, then those of the rule sets it calls. */
	List<ModelDeclaration> getAllModelDeclarations();

	/**
	 * Adds a declaration after the unit's own ones.
	 * 
	 * @param documentation
	 *            the lines of the declaration's documentation, may be empty
	 * @return the new declaration
	 */
	ModelDeclaration addModelDeclaration(String metaModelID, ModelID modelID, DirectionKind direction, List<String> documentation);
}
