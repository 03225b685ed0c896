package scriptor.trans.rules;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mia.common.ResolveException;
import com.mia.resource.MiaResource;

import scriptor.trans.io.model.BasicRule;
import scriptor.trans.io.model.BasicRuleSetCall;
import scriptor.trans.io.model.BasicUnitModelFactory;
import scriptor.trans.rules.internal.EvaluationFrame;

/**
 * A rule that calls the rule set of its name, in each context of its parent. Its model mapping
 * gives the caller's models for the called rule set's declarations, in order; its context mapping
 * names the variables passed ("name", or "callerName=calledName").
 */
public class RuleSetCall extends Rule implements RuleSetCaller {

	private final ModelMapping fModelMapping;

	private final ModelMapping fContextMapping;

	RuleSetCall(final RuleSet ruleSet, final Rule parent, final BasicRuleSetCall basic) {
		super(ruleSet, parent, basic.getName());
		fModelMapping = new ModelMapping(this, basic.getModelMapping());
		fContextMapping = new ModelMapping(this, basic.getContextMapping());
	}

	@Override
	protected BasicRule createBasicRule() {
		BasicRuleSetCall result = BasicUnitModelFactory.eINSTANCE.createRuleSetCall();
		result.getModelMapping().addAll(fModelMapping.getEntries());
		result.getContextMapping().addAll(fContextMapping.getEntries());
		return result;
	}

	public static String kind() {
		return "rule set call"; //$NON-NLS-1$
	}

	@Override
	public String getKind() {
		return kind();
	}

	public RuleSet getCalledRuleSet() {
		return getProject().getRuleSet(getName());
	}

	public ModelMapping getModelMapping() {
		return fModelMapping;
	}

	/** The caller's variables passed, in the order of the called root rule's variables. */
	public ModelMapping getContextMapping() {
		return fContextMapping;
	}

	/**
	 * Checks that the called rule set exists and that the mapping fits its declarations; a
	 * mismatch is kept as the call's last error.
	 */
	public void resolve() {
		// Clears any earlier error, so a call that now fits keeps none.
		clearError(false);
		RuleSet called = getCalledRuleSet();
		String message = null;
		if (called == null) {
			message = MessageFormat.format("No rule set \"{0}\" in {1}", getName(), getProject().getName()); //$NON-NLS-1$
		} else if (called.getTopModelDeclarations().size() != fModelMapping.getMappingCount()) {
			message = MessageFormat.format("\"{0}\" declares {1} models; {2} are mapped", getName(), //$NON-NLS-1$
					called.getTopModelDeclarations().size(), fModelMapping.getMappingCount());
		}
		if (message != null) {
			setLastError(new ResolveException(this, message));
		}
	}

	@Override
	public boolean evaluate(final EvaluationFrame frame) throws Exception {
		// The rule set is looked up by name on every call, so it may be missing here even after
		// resolve.
		RuleSet called = getCalledRuleSet();
		if (called == null) {
			throw new EvaluationException(MessageFormat.format("No rule set \"{0}\" in {1}", getName(), getProject().getName())); //$NON-NLS-1$
		}
		// The listeners hear ruleSetCalled only if the called rule set returns normally.
		for (EvaluationListener listener : frame.getEvaluation().getListeners()) {
			listener.ruleSetAboutToCall(this);
		}
		// Keys are the called rule's variable names. A repeated called name keeps the last value
		// but its first position.
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		List<Variable> calledVariables = called.getRootRule().getContext().getVariables();
		for (int i = 0; i < fContextMapping.getMappingCount(); i++) {
			String mapping = fContextMapping.getVariableName(i);
			// A null entry is skipped but still counts as a position, so later bare names stay
			// aligned with the called variables.
			if (mapping == null) {
				continue;
			}
			// Splits "caller=called" at the first '='. For example, " a = b " passes the caller's
			// a as b. A bare "x" at position 1 takes the name of the called root rule's second
			// variable, or stays "x" if that rule has fewer variables.
			int equal = mapping.indexOf('=');
			String callerName = equal < 0 ? mapping.trim() : mapping.substring(0, equal).trim();
			String calledName = equal >= 0 ? mapping.substring(equal + 1).trim()
					: i < calledVariables.size() ? calledVariables.get(i).getName() : callerName;
			values.put(calledName, frame.getValue(callerName));
		}
		Map<String, MiaResource> models = called.mapModels(frame.getModels(), fModelMapping.getEntries());
		called.evaluate(frame.getEvaluation(), models, values);
		for (EvaluationListener listener : frame.getEvaluation().getListeners()) {
			listener.ruleSetCalled(this);
		}
		return false;
	}
}
