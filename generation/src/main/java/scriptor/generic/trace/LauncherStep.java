package scriptor.generic.trace;

/**
 * The root step of a generation run from a launch configuration, named after it.
 */
public class LauncherStep extends TraceRootStep {

	public LauncherStep(final String name) {
		// The name is what toString shows.
		super(name);
	}
}
