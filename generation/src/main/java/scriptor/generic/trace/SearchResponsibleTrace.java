package scriptor.generic.trace;

/**
 * Searches, below a step, the deepest step whose text holds a selected part of the step's text.
 */
public class SearchResponsibleTrace {

	private final SearchableTraceItem item;

	private final String selectedText;

	private final int offset;

	/**
	 * @param item the step searched, a {@link TraceStep}.
	 * @param selectedText the text selected.
	 * @param offset where the selection starts in the text of the step.
	 */
	public SearchResponsibleTrace(final SearchableTraceItem item, final String selectedText, final int offset) {
		this.item = item;
		this.selectedText = selectedText;
		this.offset = offset;
	}

	/**
	 * @return the deepest step whose text holds the whole selection, the step searched when no
	 *         sub-step does, <code>null</code> when the selection is not in the step's text.
	 */
	public TraceStep search() {
		// The whole selection must fit in the step's text. For example, "item pen" (length 8) with
		// "en" at 6 ends at 8 and is accepted, while offset 7 is refused.
		if (!(item instanceof TraceStep) || item.getResultAsString() == null || selectedText == null || offset < 0
				|| offset + selectedText.length() > item.getResultAsString().length()) {
			return null;
		}
		TraceStep found = (TraceStep) item;
		// start and end are moved into each chosen sub-step's own text as the search goes down.
		int start = offset;
		int end = offset + selectedText.length();
		boolean deeper = true;
		while (deeper) {
			// The loop stops at the first level where no sub-step holds the whole selection.
			deeper = false;
			for (TraceStep step : found.getSubsteps()) {
				// A sub-step with no text is treated as zero long, so it can never hold a
				// selection.
				int stepEnd = step.getOffset() + (step.getResultAsString() == null ? 0 : step.getResultAsString().length());
				// Offset -1 marks text outside the parent's, such as an argument. start < stepEnd
				// refuses an empty selection lying just at a sub-step's end. For example, "name"
				// at 5 gives "pen" up to 8, and "en" at 6 to 8 fits.
				if (step.getOffset() >= 0 && step.getOffset() <= start && end <= stepEnd && start < stepEnd) {
					// Continuing the example, the selection becomes 1 to 3 in "pen".
					start -= step.getOffset();
					end -= step.getOffset();
					found = step;
					deeper = true;
					// The first sub-step that holds the selection wins.
					break;
				}
			}
		}
		return found;
	}
}
