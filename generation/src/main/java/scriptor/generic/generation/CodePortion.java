package scriptor.generic.generation;

/**
 * A portion of a generated file: generated code, or user code kept between tags. Portions are
 * chained in file order.
 */
public abstract class CodePortion {

	private final BuildResult buildResult;

	private final int startIndex;

	/**
	 * Exclusive end: a generated portion at 10 with text "abc" ends at 13.
	 */
	private final int endIndex;

	private CodePortion previousPortion;

	private CodePortion nextPortion;

	protected CodePortion(final BuildResult buildResult, final int startIndex, final int endIndex) {
		this.buildResult = buildResult;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	public BuildResult getBuildResult() {
		return buildResult;
	}

	/**
	 * @return the offset of the portion in the file written.
	 */
	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * @return the offset after the portion in the file written.
	 */
	public int getEndIndex() {
		return endIndex;
	}

	/**
	 * @return the tag opening the portion, <code>null</code> when it is no user code.
	 */
	public String getStartTag() {
		return null;
	}

	/**
	 * @return the tag closing the portion, <code>null</code> when it is no user code.
	 */
	public String getEndTag() {
		return null;
	}

	public CodePortion getPreviousPortion() {
		return previousPortion;
	}

	public CodePortion getNextPortion() {
		return nextPortion;
	}

	/**
	 * Links this portion after another.
	 */
	void follow(final CodePortion previous) {
		// Links both ways but never clears the previous portion's former successor, so portions
		// must be linked once each, in file order.
		previousPortion = previous;
		if (previous != null) {
			previous.nextPortion = this;
		}
	}

	/**
	 * @return whether the portion is user code.
	 */
	public abstract boolean isManualCode();

	/**
	 * @return whether the portion differs from what was in the file before.
	 */
	public abstract boolean isModified();

	/**
	 * True for kept user code too only when it was not kept; see the subclasses' isModified.
	 */
	public boolean isUnmodified() {
		return !isModified();
	}

	/**
	 * @return whether the portion deserves the user's attention.
	 */
	public boolean hasWarning() {
		return false;
	}

	/**
	 * @return the kind of the portion, its start tag for user code, and its offsets in the file written.
	 */
	@Override
	public String toString() {
		String range = " [" + startIndex + '-' + endIndex + ']'; //$NON-NLS-1$
		// The tag is trimmed so its line breaks stay out of the text, e.g. "Generated code
		// [0-42]".
		return getStartTag() == null ? "Generated code" + range //$NON-NLS-1$
				: "User code " + getStartTag().trim() + range; //$NON-NLS-1$
	}
}
