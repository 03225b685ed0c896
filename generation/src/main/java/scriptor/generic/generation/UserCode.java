package scriptor.generic.generation;

/**
 * User code: the text between a begin tag and an end tag, kept from the file already there.
 */
public class UserCode extends CodePortion {

	private final String startTag;

	private final String endTag;

	private final boolean kept;

	/**
	 * @param kept whether the text came from the file already there (else it is the generated one).
	 */
	public UserCode(final BuildResult buildResult, final int startIndex, final int endIndex, final String startTag,
			final String endTag, final boolean kept) {
		// Offsets are given explicitly here, while generated code derives its end from its text.
		super(buildResult, startIndex, endIndex);
		this.startTag = startTag;
		this.endTag = endTag;
		this.kept = kept;
	}

	public String getStartTag() {
		return startTag;
	}

	public String getEndTag() {
		return endTag;
	}

	@Override
	public boolean isManualCode() {
		return true;
	}

	@Override
	public boolean isModified() {
		// Text kept from the file counts as modified; the generated text of a region does not.
		return kept;
	}
}
