package scriptor.generic.generation;

/**
 * Generated code of a file, compared with the same portion of the file already there.
 */
public class GeneratedCode extends CodePortion {

	private final String content;

	private final String previousContent;

	/**
	 * @param previousContent the portion's text in the file already there, or <code>null</code>.
	 */
	public GeneratedCode(final BuildResult buildResult, final int startIndex, final String content,
			final String previousContent) {
		// The end offset comes from the content's length, so the content must not be null.
		super(buildResult, startIndex, startIndex + content.length());
		this.content = content;
		this.previousContent = previousContent;
	}

	/**
	 * @return the end tag of the user code before this portion, <code>null</code> when there is none.
	 */
	public String getPreviousEndTag() {
		return getPreviousPortion() == null ? null : getPreviousPortion().getEndTag();
	}

	public String getContent() {
		return content;
	}

	@Override
	public boolean isManualCode() {
		return false;
	}

	@Override
	public boolean isModified() {
		// No previous text means a new portion, which counts as modified.
		return previousContent == null || !previousContent.equals(content);
	}

	/**
	 * @return whether only blanks differ from the previous content.
	 */
	public boolean isFormatModified() {
		// "a b" against "ab" differs in blanks only, so it is a format change and neither plus nor
		// less.
		return isModified() && previousContent != null && strip(previousContent).equals(strip(content));
	}

	/**
	 * @return whether the content is longer than before.
	 */
	public boolean isPlusModified() {
		// Plus and less never hold together; equal lengths with other changes are neither.
		return isModified() && !isFormatModified() && (previousContent == null || content.length() > previousContent.length());
	}

	/**
	 * @return whether the content is shorter than before.
	 */
	public boolean isLessModified() {
		return isModified() && !isFormatModified() && previousContent != null && content.length() < previousContent.length();
	}

	private static String strip(final String text) {
		// Removes every whitespace character, line breaks included.
		return text.replaceAll("\\s+", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
