package scriptor.generic.trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.MOFAction;

/**
 * The evaluation of a template (or file template) on an object: its result is the text produced,
 * and its script elements tell which part of that text each script call of the template produced.
 */
public class ScriptStep extends TraceActionStep implements Iterable<IScriptElement>, SearchableTraceItem {

	/**
	 * Kept in the order added; callers add them in the order the text is produced.
	 */
	private final List<IScriptElement> elements = new ArrayList<IScriptElement>();

	private boolean failedPrecondition;

	public ScriptStep(final MOFAction action, final EObject object, final List<Object> parameters) {
		super(action, object, parameters);
	}

	public void addScriptElement(final IScriptElement element) {
		elements.add(element);
	}

	/**
	 * Iterates the script elements in the order of the text produced.
	 */
	public Iterator<IScriptElement> iterator() {
		return elements.iterator();
	}

	/**
	 * @return the element of the script call whose name lies from <code>start</code> to
	 *         <code>end</code> in the template, <code>null</code> when there is none.
	 */
	public IScriptElement getScriptElementWithOriginIndexes(final int start, final int end) {
		// Both ends must match exactly, and the first match wins. For example, a name at 6 to 10
		// is not found by asking 6 to 11. The search is linear in the number of elements.
		for (IScriptElement element : elements) {
			if (element.getOriginStartIndex() == start && element.getOriginEndIndex() == end) {
				return element;
			}
		}
		return null;
	}

	/**
	 * @return whether the pre-condition of the template gave "false", so it produced nothing.
	 */
	public boolean hasFailedPrecondition() {
		// When true the step's result is expected to be empty, yet it is still traced.
		return failedPrecondition;
	}

	public void setFailedPrecondition(final boolean failedPrecondition) {
		this.failedPrecondition = failedPrecondition;
	}
}
