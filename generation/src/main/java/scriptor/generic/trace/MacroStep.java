package scriptor.generic.trace;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.MOFAction;

/**
 * The evaluation of a macro on an object.
 */
public class MacroStep extends ScriptStep {

	public MacroStep(final MOFAction action, final EObject object, final List<Object> parameters) {
		// This adds nothing to a template step, so macro calls can be told apart by type.
		super(action, object, parameters);
	}
}
