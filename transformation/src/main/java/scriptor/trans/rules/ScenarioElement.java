package scriptor.trans.rules;

import java.util.Map;

import com.mia.common.ResolveException;
import com.mia.resource.MiaResource;

import scriptor.trans.io.model.BasicScenarioElement;
import scriptor.trans.rules.internal.AbstractResolvable;
import scriptor.trans.rules.internal.Evaluation;

/**
 * A step of a scenario: load a model, call a rule set, write a model.
 */
public abstract class ScenarioElement extends AbstractResolvable {

	private final Scenario fScenario;

	protected ScenarioElement(final Scenario scenario, final String name) {
		super(name);
		fScenario = scenario;
	}

	public Scenario getScenario() {
		return fScenario;
	}

	@Override
	public String getQualifiedName() {
		// The plain name is the qualified name, so names must differ within a scenario for lookup
		// by qualified name.
		return getName();
	}

	@Override
	public boolean isReadOnly() {
		// A step is read-only exactly when its scenario is.
		return fScenario.isReadOnly();
	}

	/** Checks the element against the project; a problem is kept as its last error. */
	public abstract void resolve();

	/** Reports an error of {@link #resolve()}. */
	protected void fail(final String message) {
		setLastError(new ResolveException(this, message));
	}

	/**
	 * Runs the step.
	 * 
	 * @param models
	 *            the models of the scenario by ID
	 * @param entries
	 *            where the load and write elements read and write
	 */
	abstract void evaluate(Evaluation evaluation, Map<String, MiaResource> models, ContextEntryAware entries) throws Exception;

	abstract BasicScenarioElement toBasicElement();

	@Override
	public void remove() {
		// The step leaves the scenario's list before the inherited removal runs.
		fScenario.removeElement(this);
		super.remove();
	}
}
