package scriptor.trans.rules;

import java.util.List;

/**
 * A unit that declares models: a rule set or a scenario.
 */
public interface ModelDeclarationUnit {

	/** The declarations of the unit itself. */
	List<ModelDeclaration> getTopModelDeclarations();

	/** Every declaration the unit sees: its own ones, then those of the rule sets it calls. */
	List<ModelDeclaration> getAllModelDeclarations();
}
