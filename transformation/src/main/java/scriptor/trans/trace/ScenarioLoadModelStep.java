package scriptor.trans.trace;

import com.mia.common.Resolvable;

import scriptor.trans.rules.ScenarioLoadModel;

/**
 * The loading of a model by a scenario step, from or to its location.
 */
public class ScenarioLoadModelStep extends TraceStep {

	private final ScenarioLoadModel fElement;

	private final String fLocation;

	ScenarioLoadModelStep(final TraceStep parent, final ScenarioLoadModel element, final String location) {
		// A known location goes into the name. For example, element "in" with location "a.xmi" is
		// named "in (a.xmi)".
		super(parent, location == null ? element.getName() : element.getName() + " (" + location + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		fElement = element;
		fLocation = location;
	}

	public ScenarioLoadModel getElement() {
		return fElement;
	}

	/** The file or URI of the model, null when the element has none. */
	public String getLocation() {
		return fLocation;
	}

	@Override
	public Resolvable getEvaluatedObject() {
		return fElement;
	}
}
