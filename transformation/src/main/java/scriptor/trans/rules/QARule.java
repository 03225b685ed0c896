package scriptor.trans.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.mia.trans.trace.EndTracePoint;
import com.mia.trans.trace.FilterTracePoint;
import com.mia.trans.trace.StartTracePoint;
import com.mia.trans.trace.TracePointsManager;

import scriptor.trans.io.model.BasicQARule;
import scriptor.trans.io.model.BasicQARulePart;
import scriptor.trans.io.model.BasicRule;
import scriptor.trans.io.model.BasicUnitModelFactory;
import scriptor.trans.rules.internal.EvaluationFrame;
import scriptor.trans.trace.TraceRecorder;

/**
 * A query-action rule: its query selects contexts, its action runs in each of them, then its
 * sub-rules. An action runs at most once in a context, across the passes of its rule set.
 */
public class QARule extends Rule {

	private RuleQuery fQuery;

	private RuleAction fAction;

	private final RuleContext fContext = new RuleContext(this);

	QARule(final RuleSet ruleSet, final Rule parent, final BasicRule basic) {
		super(ruleSet, parent, basic.getName());
		BasicQARulePart query = basic instanceof BasicQARule ? ((BasicQARule) basic).getQuery() : null;
		BasicQARulePart action = basic instanceof BasicQARule ? ((BasicQARule) basic).getAction() : null;
		// A root rule whose file holds no query or action part keeps them null. Every other rule
		// always gets both, in Java when the kind is missing or has no factory.
		if (query != null || parent != null) {
			// equalsIgnoreCase(null) is false, so a null kind finds no factory and falls through
			// to the Java one.
			RuleQueryFactory factory = RuleQueryFactory.getFactory(query == null ? null : query.getKind());
			fQuery = (factory == null ? scriptor.trans.rules.java.JavaQuery.FACTORY : factory).createQuery(this, query);
		}
		if (action != null || parent != null) {
			RuleActionFactory factory = RuleActionFactory.getFactory(action == null ? null : action.getKind());
			fAction = (factory == null ? scriptor.trans.rules.java.JavaAction.FACTORY : factory).createAction(this, action);
		}
	}

	@Override
	protected BasicRule createBasicRule() {
		BasicQARule result = BasicUnitModelFactory.eINSTANCE.createQARule();
		if (fQuery != null) {
			BasicQARulePart part = BasicUnitModelFactory.eINSTANCE.createQARulePart();
			fQuery.write(part);
			result.setQuery(part);
		}
		if (fAction != null) {
			BasicQARulePart part = BasicUnitModelFactory.eINSTANCE.createQARulePart();
			fAction.write(part);
			result.setAction(part);
		}
		return result;
	}

	/** The query, null for a root rule that has none. */
	public RuleQuery getQuery() {
		return fQuery;
	}

	public void setQuery(final RuleQuery query) {
		RuleQuery old = fQuery;
		fQuery = query;
		firePropertyChange("query", old, query); //$NON-NLS-1$
	}

	/** The action, null for a root rule that has none. */
	public RuleAction getAction() {
		return fAction;
	}

	public void setAction(final RuleAction action) {
		RuleAction old = fAction;
		fAction = action;
		firePropertyChange("action", old, action); //$NON-NLS-1$
	}

	/** Whether the rule goes away with its rule set or its project, which were removed. */
	public boolean isClosing() {
		return getRuleSet().isRemoved() || getProject().isRemoved();
	}

	public RuleContext getContext() {
		return fContext;
	}

	private TracePointsManager getTracePointsManager() {
		return getRuleSet().getProject().getTracePointsManager();
	}

	public boolean hasStartTracePoint() {
		return getStartTracePoint() != null;
	}

	/**
	 * @return the point where a segment of a trace begins at this rule, null when it has none
	 */
	public StartTracePoint getStartTracePoint() {
		return getTracePointsManager().getStartTracePoint(this);
	}

	public boolean hasEndTracePoint() {
		return getEndTracePoint() != null;
	}

	/**
	 * @return the point where a segment of a trace ends after this rule, null when it has none
	 */
	public EndTracePoint getEndTracePoint() {
		return getTracePointsManager().getEndTracePoint(this);
	}

	/** The filters on the variables of this rule. */
	public List<FilterTracePoint> getFilteringTracePoints() {
		return getTracePointsManager().getFilterTracePoints(this);
	}

	public boolean hasFilterTracePoint() {
		return !getFilteringTracePoints().isEmpty();
	}

	public boolean hasEnabledFilterTracePoint() {
		for (FilterTracePoint point : getFilteringTracePoints()) {
			if (point.enabled()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean evaluate(final EvaluationFrame frame) throws Exception {
		scriptor.trans.rules.internal.Evaluation evaluation = frame.getEvaluation();
		for (EvaluationListener listener : evaluation.getListeners()) {
			listener.ruleAboutToEvaluate(this);
		}
		TraceRecorder recorder = evaluation.getTraceRecorder();
		if (recorder != null) {
			recorder.ruleEntered(this, frame);
		}
		for (EvaluationListener listener : evaluation.getListeners()) {
			listener.ruleQueryAboutToApply(this);
		}
		// Without a query the rule runs once, in the caller's context; the empty map adds no
		// variables.
		List<Map<String, Object>> contexts = fQuery == null ? Collections.singletonList(Collections.<String, Object> emptyMap())
				: fQuery.select(frame);
		for (EvaluationListener listener : evaluation.getListeners()) {
			// Listeners get a copy, so they cannot change the list of contexts iterated below.
			listener.ruleQueryApplied(this, new ArrayList<Map<String, Object>>(contexts));
		}
		boolean applied = false;
		for (Map<String, Object> context : contexts) {
			EvaluationFrame child = frame.child(frame.getProvider(), context);
			if (recorder != null) {
				recorder.contextEntered(this, child);
			}
			// Only when markApplied returns true does the action run. The rule counts as applied
			// before the listeners vote, so a vetoed or absent action still counts and keeps a
			// multi-pass rule set going.
			if (evaluation.markApplied(this, child.getVariables())) {
				applied = true;
				boolean apply = true;
				for (EvaluationListener listener : evaluation.getListeners()) {
					// Uses &= rather than a short-circuit, so every listener is asked even after
					// one refused.
					apply &= listener.ruleActionAboutToApply(this);
				}
				if (apply && fAction != null) {
					fAction.apply(child);
					for (EvaluationListener listener : evaluation.getListeners()) {
						listener.ruleActionApplied(this);
					}
				}
			}
			// Sub-rules run in every selected context, including those where this rule's action
			// had already run.
			applied |= evaluateSubRules(child);
		}
		for (EvaluationListener listener : evaluation.getListeners()) {
			listener.ruleEvaluated(this);
		}
		return applied;
	}
}
