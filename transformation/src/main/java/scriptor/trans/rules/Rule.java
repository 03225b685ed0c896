package scriptor.trans.rules;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.mia.trans.trace.TraceableByTracePoints;

import scriptor.trans.common.Documentable;
import scriptor.trans.io.model.BasicQARule;
import scriptor.trans.io.model.BasicRule;
import scriptor.trans.io.model.BasicRuleSetCall;
import scriptor.trans.io.model.BasicUnitModelFactory;
import scriptor.trans.rules.internal.AbstractResolvable;
import scriptor.trans.rules.internal.EvaluationFrame;

/**
 * A rule of a rule set: a query-action rule or a call of another rule set. Rules form a tree under
 * the root rule; a rule's sub-rules run in each context of their parent.
 */
public abstract class Rule extends AbstractResolvable implements Documentable, TraceableByTracePoints {

	private final RuleSet fRuleSet;

	private final Rule fParentRule;

	private final List<Rule> fSubRules = new ArrayList<Rule>();

	private boolean fEnabled = true;

	protected Rule(final RuleSet ruleSet, final Rule parentRule, final String name) {
		super(name);
		fRuleSet = ruleSet;
		fParentRule = parentRule;
	}

	/** Creates the rule a unit file holds, with its sub-rules. */
	static Rule create(final RuleSet ruleSet, final Rule parent, final BasicRule basic) {
		// A rule-set call is created as such at any depth. Otherwise a null parent makes the root
		// rule.
		Rule rule = basic instanceof BasicRuleSetCall ? new RuleSetCall(ruleSet, parent, (BasicRuleSetCall) basic)
				: parent == null ? new RootRule(ruleSet, basic) : new QARule(ruleSet, parent, basic);
		rule.setDocumentation(basic.getDocumentation());
		rule.fEnabled = basic.isEnabled();
		for (BasicRule sub : basic.getSubRules()) {
			rule.fSubRules.add(create(ruleSet, rule, sub));
		}
		return rule;
	}

	/** The rule in the unit file format. */
	BasicRule toBasicRule() {
		BasicRule result = createBasicRule();
		result.setName(getName());
		result.setDocumentation(getDocumentation());
		result.setEnabled(fEnabled);
		for (Rule sub : fSubRules) {
			result.getSubRules().add(sub.toBasicRule());
		}
		return result;
	}

	protected BasicRule createBasicRule() {
		return BasicUnitModelFactory.eINSTANCE.createRule();
	}

	public static String kind() {
		return "rule"; //$NON-NLS-1$
	}

	public static List<String> kinds() {
		return Arrays.asList(Rule.kind(), RuleSetCall.kind());
	}

	public String getKind() {
		return kind();
	}

	public RuleSet getRuleSet() {
		return fRuleSet;
	}

	public Project getProject() {
		return fRuleSet.getProject();
	}

	public Rule getParentRule() {
		return fParentRule;
	}

	/** The context the rule sees: that of its nearest query-action rule. */
	public RuleContext getContext() {
		// Query-action rules override this with their own context; here it is null when there is
		// no parent.
		return fParentRule == null ? null : fParentRule.getContext();
	}

	/** "root\sub\subsub" */
	@Override
	public String getQualifiedName() {
		// The backslash is the separator, which is why sub-rule names may not hold one.
		return fParentRule == null ? getName() : fParentRule.getQualifiedName() + '\\' + getName();
	}

	public List<Rule> getSubRules() {
		return Collections.unmodifiableList(fSubRules);
	}

	public Rule getSubRule(final String name) {
		for (Rule rule : fSubRules) {
			if (rule.getName().equals(name)) {
				return rule;
			}
		}
		return null;
	}

	public int indexOf(final Rule rule) {
		return fSubRules.indexOf(rule);
	}

	public int indexOf(final QARule rule) {
		return fSubRules.indexOf(rule);
	}

	public int getSubElementsCount() {
		return fSubRules.size();
	}

	public int getAllSubRulesCount() {
		int result = 0;
		for (Rule rule : fSubRules) {
			// Counts each sub-rule plus all rules below it, as RootRule.getAllSubElementsCount
			// does.
			result += 1 + rule.getAllSubRulesCount();
		}
		return result;
	}

	/**
	 * @throws IllegalArgumentException
	 *             if the name is empty, holds a backslash or names another sub-rule
	 */
	public void ensureSubRuleNameIsValid(final String name) {
		// Null, empty and whitespace-only names are rejected, and so is a backslash, since it
		// would break qualified names.
		if (name == null || name.trim().length() == 0 || name.indexOf('\\') >= 0) {
			throw new IllegalArgumentException(MessageFormat.format("\"{0}\" is not a valid rule name", name)); //$NON-NLS-1$
		}
		// Uniqueness holds only among direct sub-rules; the same name may appear under other
		// parents.
		if (getSubRule(name) != null) {
			throw new IllegalArgumentException(MessageFormat.format("{0} already has a sub-rule named \"{1}\"", getName(), name)); //$NON-NLS-1$
		}
	}

	/** Adds a query-action rule with the default Java query and action. */
	public QARule addRule(final int index, final String name) {
		ensureSubRuleNameIsValid(name);
		BasicQARule basic = BasicUnitModelFactory.eINSTANCE.createQARule();
		basic.setName(name);
		// The basic rule has no parts and the parent is not null, so the rule gets the default
		// Java query and action.
		QARule rule = new QARule(fRuleSet, this, basic);
		// An index out of range appends instead of throwing. For example, -1 or 5 with three
		// sub-rules inserts at 3.
		fSubRules.add(index < 0 || index > fSubRules.size() ? fSubRules.size() : index, rule);
		firePropertyChange("subRules", null, rule); //$NON-NLS-1$
		return rule;
	}

	/** Adds a call of a rule set. */
	public RuleSetCall addCall(final int index, final String ruleSetName) {
		// The call is named after the rule set, so one parent cannot call the same rule set twice.
		ensureSubRuleNameIsValid(ruleSetName);
		BasicRuleSetCall basic = BasicUnitModelFactory.eINSTANCE.createRuleSetCall();
		basic.setName(ruleSetName);
		RuleSetCall call = new RuleSetCall(fRuleSet, this, basic);
		fSubRules.add(index < 0 || index > fSubRules.size() ? fSubRules.size() : index, call);
		firePropertyChange("subRules", null, call); //$NON-NLS-1$
		return call;
	}

	/** The rule sets of the project this rule may call. */
	public List<RuleSet> getCallableRuleSets() {
		return getProject().getRuleSetList();
	}

	public boolean isEnabled() {
		return fEnabled;
	}

	public void setEnabled(final boolean enabled) {
		boolean old = fEnabled;
		fEnabled = enabled;
		firePropertyChange("enabled", old, enabled); //$NON-NLS-1$
	}

	@Override
	public boolean isReadOnly() {
		return fRuleSet.isReadOnly();
	}

	@Override
	public void remove() {
		// Fires only when the rule was really in its parent's list. Old value this and new value
		// null mark a removal.
		if (fParentRule != null && fParentRule.fSubRules.remove(this)) {
			fParentRule.firePropertyChange("subRules", this, null); //$NON-NLS-1$
		}
		super.remove();
	}

	/**
	 * Runs the rule in the context of its parent.
	 * 
	 * @return whether an action ran in a context it had not run in yet
	 */
	public abstract boolean evaluate(EvaluationFrame frame) throws Exception;

	/** Runs the enabled sub-rules in a context. */
	protected boolean evaluateSubRules(final EvaluationFrame frame) throws Exception {
		boolean applied = false;
		// Iterates over a copy, so rules added or removed during evaluation do not disturb this
		// loop.
		for (Rule rule : new ArrayList<Rule>(fSubRules)) {
			if (rule.isEnabled()) {
				// Uses |= without a short-circuit, so every enabled sub-rule runs even after one
				// applied.
				applied |= rule.evaluate(frame);
			}
		}
		return applied;
	}
}
