package scriptor.generic.trace;

import org.eclipse.emf.ecore.EObject;

/**
 * The reading of a property of an object in a script call; its sub-steps are the calls made on
 * the value read.
 */
public class PathStep extends TraceActionStepContainer implements SearchableTraceItem {

	private final String name;

	public PathStep(final String name, final EObject object) {
		// A path step has no action, only the object read and the property name.
		super(object);
		this.name = name;
	}

	/**
	 * @return the name of the property.
	 */
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
