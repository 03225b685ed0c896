package scriptor.generic.trace;

/**
 * The root step of a unit generation (file templates or scenarios run on chosen objects).
 */
public class GenerationUnitStep extends TraceRootStep {

	public GenerationUnitStep(final String name) {
		// The name is what toString shows.
		super(name);
	}
}
