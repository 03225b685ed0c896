package scriptor.trans.rules;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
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

	private final List<String> fModelMapping = new ArrayList<String>();

	private final List<String> fContextMapping = new ArrayList<String>();

	RuleSetCall(final RuleSet ruleSet, final Rule parent, final BasicRuleSetCall basic) {
		super(ruleSet, parent, basic.getName());
		fModelMapping.addAll(basic.getModelMapping());
		fContextMapping.addAll(basic.getContextMapping());
	}

	@Override
	protected BasicRule createBasicRule() {
		BasicRuleSetCall result = BasicUnitModelFactory.eINSTANCE.createRuleSetCall();
		result.getModelMapping().addAll(fModelMapping);
		result.getContextMapping().addAll(fContextMapping);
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

	public List<String> getModelMapping() {
		return Collections.unmodifiableList(fModelMapping);
	}

	public List<String> getContextMapping() {
		return Collections.unmodifiableList(fContextMapping);
	}

	/**
	 * Checks that the called rule set exists and that the mapping fits its declarations.
	 */
	public void resolve() throws ResolveException {
		clearError(false);
		RuleSet called = getCalledRuleSet();
		String message = null;
		if (called == null) {
			message = MessageFormat.format("No rule set \"{0}\" in {1}", getName(), getProject().getName()); //$NON-NLS-1$
		} else if (called.getTopModelDeclarations().size() != fModelMapping.size()) {
			message = MessageFormat.format("\"{0}\" declares {1} models; {2} are mapped", getName(), //$NON-NLS-1$
					called.getTopModelDeclarations().size(), fModelMapping.size());
		}
		if (message != null) {
			ResolveException error = new ResolveException(this, message);
			setLastError(error);
			throw error;
		}
	}

	@Override
	public boolean evaluate(final EvaluationFrame frame) throws Exception {
		RuleSet called = getCalledRuleSet();
		if (called == null) {
			throw new EvaluationException(MessageFormat.format("No rule set \"{0}\" in {1}", getName(), getProject().getName())); //$NON-NLS-1$
		}
		for (EvaluationListener listener : frame.getEvaluation().getListeners()) {
			listener.ruleSetAboutToCall(this);
		}
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (String mapping : fContextMapping) {
			int equal = mapping.indexOf('=');
			values.put(equal < 0 ? mapping.trim() : mapping.substring(equal + 1).trim(),
					frame.getValue(equal < 0 ? mapping.trim() : mapping.substring(0, equal).trim()));
		}
		Map<String, MiaResource> models = called.mapModels(frame.getModels(), fModelMapping);
		called.evaluate(frame.getEvaluation(), models, values);
		for (EvaluationListener listener : frame.getEvaluation().getListeners()) {
			listener.ruleSetCalled(this);
		}
		return false;
	}
}
