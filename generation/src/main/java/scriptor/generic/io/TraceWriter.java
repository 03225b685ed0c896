/*
 * Writes a tree of trace steps as XML. fileOut creates the root, tags it with the launch name and
 * start time when a manager is known, then calls write on each top-level step. write adds the
 * attributes and children that fit the step's runtime type and recurses into sub-steps, so the XML
 * nesting mirrors the step tree. Xml.write flushes the stream, and it is left open for the caller.
 */
package scriptor.generic.io;

import static scriptor.generic.io.internal.Xml.add;
import static scriptor.generic.io.internal.Xml.set;

import com.mia.resource.MiaEcoreUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.w3c.dom.Element;

import scriptor.generic.generation.BuildResult;
import scriptor.generic.generation.GenerationManager;
import scriptor.generic.io.internal.Xml;
import scriptor.generic.trace.ScenarioStep;
import scriptor.generic.trace.ServiceStep;
import scriptor.generic.trace.TraceActionStep;
import scriptor.generic.trace.TraceActionStepContainer;
import scriptor.generic.trace.TraceRootStep;
import scriptor.generic.trace.TraceStep;

/**
 * Writes trace steps, an XML document:
 * <pre>
 * &lt;trace generation="" start="milliseconds"&gt;
 *   &lt;step kind="LauncherStep|GenerationUnitStep|ScenarioStep|ScriptStep|MacroStep|ServiceStep|PathStep"
 *         name="" action="" package="" object="" offset="" time="" file=""&gt;
 *     &lt;object&gt;object the scenario ran on&lt;/object&gt;* &lt;parameter&gt;value&lt;/parameter&gt;*
 *     &lt;returned&gt;object a service returned&lt;/returned&gt;*
 *     &lt;result&gt;text&lt;/result&gt; &lt;error&gt;message&lt;/error&gt; &lt;step/&gt;*
 *   &lt;/step&gt;*
 * &lt;/trace&gt;
 * </pre>
 */
public class TraceWriter {

	/**
	 * Only the root's generation and start attributes depend on this field.
	 */
	private final GenerationManager manager;

	/**
	 * @param manager the generation the steps come from, <code>null</code> when unknown.
	 */
	public TraceWriter(final GenerationManager manager) {
		this.manager = manager;
	}

	/**
	 * Writes the steps, with their sub-steps, to the stream (not closed).
	 */
	public void fileOut(final List<TraceStep> steps, final OutputStream output) throws IOException {
		Element root = Xml.newRoot("trace"); //$NON-NLS-1$
		// Without a manager, the root has neither attribute.
		if (manager != null) {
			set(root, "generation", manager.getLaunch().getName()); //$NON-NLS-1$
			set(root, "start", String.valueOf(manager.getGenerationStartTime())); //$NON-NLS-1$
		}
		for (TraceStep step : steps) {
			write(root, step);
		}
		Xml.write(root, output);
	}

	private static void write(final Element parent, final TraceStep step) {
		Element element = add(parent, "step", null); //$NON-NLS-1$
		set(element, "kind", step.getClass().getSimpleName()); //$NON-NLS-1$
		// Root steps are named by their name and action steps by their action's signature and
		// package; any other step by its toString.
		if (step instanceof TraceRootStep) {
			set(element, "name", ((TraceRootStep) step).getName()); //$NON-NLS-1$
		} else if (step instanceof TraceActionStep) {
			set(element, "action", ((TraceActionStep) step).getAction().getTextualSignature()); //$NON-NLS-1$
			set(element, "package", ((TraceActionStep) step).getAction().getPackage().getName()); //$NON-NLS-1$
		} else {
			set(element, "name", step.toString()); //$NON-NLS-1$
		}
		if (step instanceof TraceActionStepContainer) {
			set(element, "object", text(((TraceActionStepContainer) step).getObject())); //$NON-NLS-1$
		}
		set(element, "offset", String.valueOf(step.getOffset())); //$NON-NLS-1$
		set(element, "time", String.valueOf(step.getExecutionTime())); //$NON-NLS-1$
		BuildResult result = step.getBuildResultStep();
		// The comparison is by reference. A file name is written only where a step's build result
		// first differs from its parent's. For example, a script step writing the same BuildResult
		// as its enclosing unit step gets no file attribute.
		if (result != null && (step.getParent() == null || step.getParent().getBuildResultStep() != result)) {
			set(element, "file", result.getName()); //$NON-NLS-1$
		}
		if (step instanceof ScenarioStep) {
			for (EObject object : ((ScenarioStep) step).getEObjects()) {
				add(element, "object", text(object)); //$NON-NLS-1$
			}
		}
		if (step instanceof TraceActionStep) {
			for (Object value : ((TraceActionStep) step).getParameters()) {
				// Non-EObject values go through String.valueOf, so a null parameter is written as
				// the text "null".
				add(element, "parameter", value instanceof EObject ? text((EObject) value) : String.valueOf(value)); //$NON-NLS-1$
			}
		}
		if (step instanceof ServiceStep) {
			for (EObject object : ((ServiceStep) step).getReturnedObjects()) {
				add(element, "returned", text(object)); //$NON-NLS-1$
			}
		}
		// The result child is omitted when there is no result text.
		if (step.getResultAsString() != null) {
			add(element, "result", step.getResultAsString()); //$NON-NLS-1$
		}
		if (step.hasError()) {
			// String.valueOf writes a null message as the text "null" rather than omitting it.
			add(element, "error", String.valueOf(step.getError().getMessage())); //$NON-NLS-1$
		}
		for (TraceStep substep : step.getSubsteps()) {
			// The recursion depth equals the depth of the step tree.
			write(element, substep);
		}
	}

	private static String text(final EObject object) {
		// A null object yields null. set then skips the attribute, and add writes an empty
		// element.
		return object == null ? null : MiaEcoreUtil.toString(object);
	}
}
