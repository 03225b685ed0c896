package scriptor.generic.trace;

/**
 * A script call of a template ("[[name...]]"): the name of its first call in the script, and the
 * text the call produced.
 */
public class ScriptCalledElement implements IScriptElement {

	/**
	 * Origin indexes count in the template source and generated indexes in the step's result. Both
	 * ends are exclusive and neither is checked.
	 */
	private final int originStart;
	private final int originEnd;
	private final int generatedStart;
	private final int generatedEnd;
	/**
	 * This is the step the call produced, whose offset in the parent's text is generatedStart.
	 */
	private final TraceStep step;

	public ScriptCalledElement(final int originStart, final int originEnd, final int generatedStart,
			final int generatedEnd, final TraceStep step) {
		this.originStart = originStart;
		this.originEnd = originEnd;
		this.generatedStart = generatedStart;
		this.generatedEnd = generatedEnd;
		this.step = step;
	}

	public int getOriginStartIndex() {
		return originStart;
	}

	public int getOriginEndIndex() {
		return originEnd;
	}

	public int getGeneratedStartIndex() {
		return generatedStart;
	}

	public int getGeneratedEndIndex() {
		return generatedEnd;
	}

	public TraceStep getStep() {
		return step;
	}
}
