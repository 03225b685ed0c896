/*
 * Runs a rule set, named by the step, on models of the scenario. The mapping lists scenario model
 * IDs in the order of the called rule set's top declarations; resolve checks that the rule set
 * exists and that the counts match. evaluate maps the scenario's models to the called
 * declarations, runs the rule set with no context values, then gives each mapped ID the scenario
 * still lacks the model the rule set left under the matching declaration's name.
 */
package scriptor.trans.rules;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.mia.resource.MiaResource;

import scriptor.trans.io.model.BasicScenarioElement;
import scriptor.trans.io.model.BasicScenarioRuleSetCall;
import scriptor.trans.io.model.BasicUnitModelFactory;
import scriptor.trans.rules.internal.Evaluation;

/**
 * Calls the rule set of its name on models of the scenario: the mapping gives, in the order of the
 * rule set's declarations, the scenario's model IDs. The output models the rule set creates become
 * models of the scenario.
 */
public class ScenarioRuleSetCall extends ScenarioElement implements RuleSetCaller {

	private final ModelMapping fModelMapping;

	public ScenarioRuleSetCall(final Scenario scenario, final BasicScenarioRuleSetCall basic) {
		// The step's name is the called rule set's name, and no other field records which rule set
		// is called.
		super(scenario, basic.getName());
		setDocumentation(basic.getDocumentation());
		fModelMapping = new ModelMapping(this, basic.getModelMapping());
	}

	public static String kind() {
		return "rule set call"; //$NON-NLS-1$
	}

	public String getKind() {
		return kind();
	}

	public RuleSet getCalledRuleSet() {
		// The lookup runs on each call, so the step always sees the project's current rule set of
		// that name, or null.
		return getScenario().getProject().getRuleSet(getName());
	}

	public ModelMapping getModelMapping() {
		return fModelMapping;
	}

	@Override
	public void resolve() {
		clearError(false);
		RuleSet called = getCalledRuleSet();
		if (called == null) {
			fail(MessageFormat.format("No rule set \"{0}\" in {1}", getName(), getScenario().getProject().getName())); //$NON-NLS-1$
		} else if (called.getTopModelDeclarations().size() != fModelMapping.getMappingCount()) {
			fail(MessageFormat.format("\"{0}\" declares {1} models; {2} are mapped", getName(), //$NON-NLS-1$
					called.getTopModelDeclarations().size(), fModelMapping.getMappingCount()));
		}
	}

	@Override
	void evaluate(final Evaluation evaluation, final Map<String, MiaResource> models, final ContextEntryAware entries) throws Exception {
		RuleSet called = getCalledRuleSet();
		if (called == null) {
			// An EvaluationException here is framed by Scenario.evaluate with this step's kind and
			// name.
			throw new EvaluationException(MessageFormat.format("No rule set \"{0}\" in {1}", getName(), getScenario().getProject().getName())); //$NON-NLS-1$
		}
		for (EvaluationListener listener : evaluation.getListeners()) {
			listener.ruleSetAboutToCall(this);
		}
		Map<String, MiaResource> calledModels = called.mapModels(models, fModelMapping.getEntries());
		// An empty map: unlike a call from a rule, a scenario step passes no context values.
		called.evaluate(evaluation, calledModels, Collections.<String, Object> emptyMap());
		List<ModelDeclaration> declarations = called.getTopModelDeclarations();
		// Both bounds keep the loop in range when the counts differ. E.g. declarations [in, out]
		// with mapping [A, B], A loaded and B not: B receives the model stored under "out", and A
		// is left as it was; null entries are skipped.
		for (int i = 0; i < declarations.size() && i < fModelMapping.getMappingCount(); i++) {
			if (fModelMapping.getVariableName(i) != null && !models.containsKey(fModelMapping.getVariableName(i))) {
				// If the rule set left nothing under that name, B is stored with a null model;
				// containsKey is then true, so later calls do not fill it, and a write of B fails
				// as neither loaded nor created.
				models.put(fModelMapping.getVariableName(i), calledModels.get(declarations.get(i).getName()));
			}
		}
		for (EvaluationListener listener : evaluation.getListeners()) {
			listener.ruleSetCalled(this);
		}
	}

	@Override
	BasicScenarioElement toBasicElement() {
		BasicScenarioRuleSetCall result = BasicUnitModelFactory.eINSTANCE.createScenarioRuleSetCall();
		result.setName(getName());
		result.setDocumentation(getDocumentation());
		result.getModelMapping().addAll(fModelMapping.getEntries());
		return result;
	}
}
