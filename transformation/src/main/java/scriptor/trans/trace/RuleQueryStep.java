package scriptor.trans.trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mia.common.Resolvable;
import com.mia.openapi.trans.LocalContext;

import scriptor.trans.rules.QARule;

/**
 * The query of a rule and the contexts it selected.
 */
public class RuleQueryStep extends ErrorStep {

	private final QARule fRule;

	private final List<LocalContext> fResults = new ArrayList<LocalContext>();

	RuleQueryStep(final TraceStep parent, final QARule rule) {
		super(parent, "query"); //$NON-NLS-1$
		fRule = rule;
	}

	public QARule getRule() {
		return fRule;
	}

	/**
	 * @return the contexts the query selected, as they were then
	 */
	public List<LocalContext> getQueryResults() {
		// This is a read-only view. The list grows only through addQueryResult.
		return Collections.unmodifiableList(fResults);
	}

	/**
	 * Called by TraceRecorder.ruleQueryApplied after the query returns, with traced copies.
	 */
	void addQueryResult(final LocalContext context) {
		fResults.add(context);
	}

	@Override
	public Resolvable getEvaluatedObject() {
		return fRule;
	}

	/** A query that selected nothing and did not fail. */
	@Override
	public boolean isIgnorable() {
		return fResults.isEmpty() && !hasError();
	}
}
