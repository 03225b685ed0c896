package scriptor.trans.trace;

/**
 * A step that runs code of the project (a query, an action or a service), and may fail there.
 */
public class ErrorStep extends TraceStep {

	protected ErrorStep(final TraceStep parent, final String name) {
		super(parent, name);
	}

	/**
	 * @return the error this step's own code raised, null when it did not fail
	 */
	public Throwable getLocalError() {
		// Only steps that run project code expose their own error. Other steps report failure
		// through hasError alone.
		return basicGetLocalError();
	}
}
