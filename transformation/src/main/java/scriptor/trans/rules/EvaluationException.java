package scriptor.trans.rules;

import java.util.ArrayList;
import java.util.List;

import com.mia.common.Resolvable;

/**
 * An error of an evaluation, with the stack of the elements (scenario elements, rule sets, rules,
 * services) being evaluated when it happened, innermost first.
 */
public class EvaluationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * One element of the evaluation stack.
	 */
	public static class StackTraceElement {
		private final Resolvable fSource;

		private final String fDescription;

		public StackTraceElement(final Resolvable source, final String description) {
			fSource = source;
			fDescription = description;
		}

		/** The element that was running. */
		public Resolvable getSource() {
			return fSource;
		}

		@Override
		public String toString() {
			return fDescription;
		}
	}

	/**
	 * Filled while the error goes out of each element, so the first element added is the
	 * innermost.
	 */
	private final List<StackTraceElement> fElements = new ArrayList<StackTraceElement>();

	public EvaluationException(final String message) {
		super(message);
	}

	public EvaluationException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/** Adds the element being evaluated, as the error goes out of it. */
	public void addStackTraceElement(final Resolvable element, final String description) {
		fElements.add(new StackTraceElement(element, description));
	}

	/** The elements that were running, innermost first. */
	public StackTraceElement[] getStackTraceElements() {
		// A copy: changing the array does not change the exception.
		return fElements.toArray(new StackTraceElement[fElements.size()]);
	}

	@Override
	public String getMessage() {
		// valueOf turns a null message into the text "null" rather than failing.
		StringBuilder result = new StringBuilder(String.valueOf(super.getMessage()));
		for (StackTraceElement element : fElements) {
			// Message "x" with elements A then B gives "x\n\tin A\n\tin B".
			result.append("\n\tin ").append(element); //$NON-NLS-1$
		}
		return result.toString();
	}
}
