package scriptor.generic.trace;

/**
 * A step that may be the root of a trace: a launch, a generation unit or a scenario.
 */
public abstract class TraceRootStep extends TraceStep {

	private final String name;

	protected TraceRootStep(final String name) {
		// The name is what toString shows.
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
