package scriptor.trans.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
		private final Object fElement;

		private final String fDescription;

		public StackTraceElement(final Object element, final String description) {
			fElement = element;
			fDescription = description;
		}

		public Object getElement() {
			return fElement;
		}

		@Override
		public String toString() {
			return fDescription;
		}
	}

	private final List<StackTraceElement> fElements = new ArrayList<StackTraceElement>();

	public EvaluationException(final String message) {
		super(message);
	}

	public EvaluationException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/** Adds the element being evaluated, as the error goes out of it. */
	public void addStackTraceElement(final Object element, final String description) {
		fElements.add(new StackTraceElement(element, description));
	}

	public List<StackTraceElement> getStackTraceElements() {
		return Collections.unmodifiableList(fElements);
	}

	@Override
	public String getMessage() {
		StringBuilder result = new StringBuilder(String.valueOf(super.getMessage()));
		for (StackTraceElement element : fElements) {
			result.append("\n\tin ").append(element); //$NON-NLS-1$
		}
		return result.toString();
	}
}
