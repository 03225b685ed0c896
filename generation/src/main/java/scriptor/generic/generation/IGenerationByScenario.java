package scriptor.generic.generation;

import scriptor.generic.common.ILaunchable;
import scriptor.generic.kernel.Scenario;

/**
 * A generation running a scenario on a model.
 */
public interface IGenerationByScenario extends ILaunchable {

	/**
	 * GenerationManager reaches the project through this scenario's package.
	 */
	Scenario getScenario();
}
