package scriptor.generic.kernel.template;

import java.util.ArrayList;
import java.util.List;

/**
 * One call of a script call "[[a.b(x, "y").c]]": the name of a template, macro, service or
 * property of the current object, its arguments (quoted texts as {@link String}, or calls), and
 * the call applied to its result.
 */
public class TemplateActionCall {

	private final String actionName;

	/**
	 * The list is final but mutable, and arguments are added through getParameters(). In "[[a.b(x,
	 * "y")]]", b holds x as a call and "y" as a String.
	 */
	private final List<Object> parameters = new ArrayList<Object>();

	private final int offset;

	/**
	 * Null ends the chain. For a.b.c, a links to b and b links to c.
	 */
	private TemplateActionCall nextCall;

	/**
	 * @param actionName the called name.
	 * @param offset the offset of the name in the template text.
	 */
	public TemplateActionCall(final String actionName, final int offset) {
		this.actionName = actionName;
		this.offset = offset;
	}

	public String getActionName() {
		return actionName;
	}

	/**
	 * @return the arguments: {@link String} for a quoted text, {@link TemplateActionCall} for a
	 *         call evaluated on the current object (modifiable).
	 */
	public List<Object> getParameters() {
		return parameters;
	}

	/**
	 * @return the offset of the call in the template text.
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * @return the call applied to this call's result, or <code>null</code> at the end of the chain.
	 */
	public TemplateActionCall getNextCall() {
		return nextCall;
	}

	public void setNextCall(final TemplateActionCall nextCall) {
		this.nextCall = nextCall;
	}
}
