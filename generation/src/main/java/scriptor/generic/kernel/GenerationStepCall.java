package scriptor.generic.kernel;

import com.mia.resource.NoSuchMetaObjectException;

import scriptor.generic.packages.BasicGenerationStep;

/**
 * A step of a scenario: the call of a file template or of a scenario on the objects of a
 * meta-object.
 */
public abstract class GenerationStepCall {

	private final Scenario scenario;

	private final BasicGenerationStep basic;

	protected GenerationStepCall(final Scenario scenario, final BasicGenerationStep basic) {
		this.scenario = scenario;
		this.basic = basic;
	}

	/**
	 * @return the step as read from the package file.
	 */
	public BasicGenerationStep getBasicStep() {
		return basic;
	}

	public Scenario getScenario() {
		return scenario;
	}

	/**
	 * @return the meta-object whose instances the step runs on.
	 */
	public MetaObjectFacade getApplicableType() {
		try {
			// An unknown meta-object name gives null instead of an exception, so callers must
			// check for null.
			return scenario.getPackage().getMetamodelScriptsManager().getMetaObjectFacade(basic.getApplicableType());
		} catch (NoSuchMetaObjectException e) {
			return null;
		}
	}

	/**
	 * @return the called file template or scenario, or <code>null</code> when the project has none
	 *         of that name for the applicable type or its super-types.
	 */
	public abstract GenerationStep getCalledElement();

	/**
	 * @return the step for a step read from a file.
	 */
	public static GenerationStepCall create(final Scenario scenario, final BasicGenerationStep basic) {
		// Only the SCENARIO kind gives a ScenarioCall; every other kind, unknown ones included,
		// becomes a file template call.
		return BasicGenerationStep.SCENARIO.equals(basic.getKind()) ? new ScenarioCall(scenario, basic)
				: new FileTemplateCall(scenario, basic);
	}
}
