package scriptor.trans.trace;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;

import com.mia.openapi.trans.LocalContext;
import com.mia.resource.MiaResource;
import com.mia.resource.VisibilityKind;
import com.mia.trans.trace.FilterTracePoint;

import scriptor.trans.rules.EvaluationAdapter;
import scriptor.trans.rules.QARule;
import scriptor.trans.rules.RuleSet;
import scriptor.trans.rules.RuleSetCaller;
import scriptor.trans.rules.Scenario;
import scriptor.trans.rules.ScenarioLoadModel;
import scriptor.trans.rules.ScenarioWriteModel;
import scriptor.trans.rules.Service;

/**
 * Writes the steps of an evaluation into a trace. A complete trace records every step; a trace by
 * segments records only from the evaluation of a rule with an enabled start point until a rule
 * with an enabled end point is evaluated; a trace by filters (alone or within segments) records
 * the actions and sub-rules of a rule only in the contexts its enabled filters accept.
 */
public class TraceRecorder extends EvaluationAdapter {

	/** What a rule being evaluated records into. */
	private static final class RuleFrame {
		final QARule fRule;

		final RuleStep fStep;

		/**
		 * Set by contextEntered for each context. The action step records a copy of it.
		 */
		LocalContext fContext;

		/**
		 * True while an enabled filter rejects the current context. The action and sub-rules then
		 * record nothing.
		 */
		boolean fFiltered;

		RuleFrame(final QARule rule, final RuleStep step) {
			fRule = rule;
			fStep = step;
		}
	}

	/** Stands for a step that is not recorded. */
	private static final Object NONE = new Object();

	private final Trace fTrace;

	private final boolean fBySegments;

	private final boolean fByFilters;

	private boolean fRecording;

	/**
	 * Holds the innermost entry first. Entries are recorded steps, NONE for unrecorded ones, and a
	 * RuleFrame per rule being evaluated, even an unrecorded one.
	 */
	private final Deque<Object> fStack = new ArrayDeque<Object>();

	/**
	 * @param trace
	 *            the trace to write
	 * @param bySegments
	 *            records only the segments between start and end points
	 * @param byFilters
	 *            applies the filters of the rules
	 */
	public TraceRecorder(final Trace trace, final boolean bySegments, final boolean byFilters) {
		fTrace = trace;
		fBySegments = bySegments;
		fByFilters = byFilters;
		// Without segments, recording starts at once. With them, it waits for a start point.
		fRecording = !bySegments;
	}

	public Trace getTrace() {
		return fTrace;
	}

	/** The step new steps go under, null when they are not recorded. */
	private TraceStep parent() {
		if (!fRecording) {
			return null;
		}
		Object top = fStack.peek();
		if (top == null) {
			return fTrace.getRootStep();
		} else if (top instanceof RuleFrame) {
			RuleFrame frame = (RuleFrame) top;
			// Nested steps of a rule go under its sub-rules group. Nothing is recorded under an
			// unrecorded rule or in a filtered context.
			return frame.fStep == null || frame.fFiltered ? null : frame.fStep.getSubRulesStep();
		}
		// NONE, and anything else that is not a step, means not recorded.
		return top instanceof TraceStep ? (TraceStep) top : null;
	}

	/** The innermost recorded step, the root step when none is open. */
	private TraceStep innermost() {
		// ArrayDeque iterates from the top, so the first step found is the innermost. NONE entries
		// and unrecorded frames are skipped.
		for (Object entry : fStack) {
			if (entry instanceof TraceStep) {
				return (TraceStep) entry;
			} else if (entry instanceof RuleFrame && ((RuleFrame) entry).fStep != null) {
				return ((RuleFrame) entry).fStep;
			}
		}
		return fTrace.getRootStep();
	}

	private void push(final Object step) {
		// ArrayDeque refuses null, so NONE stands in for an unrecorded step. Every about-to push
		// has a matching pop.
		fStack.push(step == null ? NONE : step);
	}

	private Object pop() {
		// An empty stack yields null, as after transformationFailed has cleared it.
		return fStack.isEmpty() ? null : fStack.pop();
	}

	@Override
	public void scenarioAboutToEvaluate(final Scenario scenario) {
		TraceStep parent = parent();
		push(parent == null ? null : new ScenarioStep(parent, scenario));
	}

	@Override
	public void scenarioEvaluated(final Scenario scenario) {
		pop();
	}

	/** Marks the innermost open step failed and closes every step. */
	@Override
	public void transformationFailed(final Exception error) {
		// Setting the error also marks every enclosing step failed. The stack is then emptied, so
		// later pops find nothing.
		innermost().setLocalError(error);
		fStack.clear();
	}

	@Override
	public void modelAboutToLoad(final ScenarioLoadModel element, final MiaResource model, final String format, final String location) {
		TraceStep parent = parent();
		push(parent == null ? null : new ScenarioLoadModelStep(parent, element, location));
	}

	@Override
	public void modelLoaded(final ScenarioLoadModel element, final MiaResource model, final String format, final File file) {
		pop();
	}

	@Override
	public void modelLoaded(final ScenarioLoadModel element, final MiaResource model, final String format, final URI uri) {
		pop();
	}

	@Override
	public void modelAboutToWrite(final ScenarioWriteModel element, final MiaResource model, final String format, final String location) {
		TraceStep parent = parent();
		push(parent == null ? null : new ScenarioWriteModelStep(parent, element, location));
	}

	@Override
	public void modelWritten(final ScenarioWriteModel element, final MiaResource model, final String format, final File file) {
		pop();
	}

	@Override
	public void modelWritten(final ScenarioWriteModel element, final MiaResource model, final String format, final URI uri) {
		pop();
	}

	@Override
	public void ruleSetAboutToCall(final RuleSetCaller element) {
		TraceStep parent = parent();
		push(parent == null ? null : new RuleSetCallerStep(parent, element));
	}

	@Override
	public void ruleSetCalled(final RuleSetCaller element) {
		pop();
	}

	@Override
	public void ruleSetAboutToEvaluate(final RuleSet ruleSet) {
		TraceStep parent = parent();
		push(parent == null ? null : new RuleSetStep(parent, ruleSet));
	}

	@Override
	public void ruleSetEvaluated(final RuleSet ruleSet) {
		pop();
	}

	/**
	 * A rule is about to be evaluated in the context of its parent; a rule with an enabled start
	 * point opens a segment.
	 */
	public void ruleEntered(final QARule rule, final LocalContext context) {
		TraceStep parent = parent();
		// A start point counts only when not already recording. parent() gave null while not
		// recording, so the rule step goes under the innermost recorded step.
		if (fBySegments && !fRecording && rule.hasStartTracePoint() && rule.getStartTracePoint().enabled()) {
			fRecording = true;
			parent = innermost();
		}
		// A frame is pushed even for an unrecorded rule, so frame() and ruleEvaluated stay paired
		// with this rule. The entry context is copied now.
		fStack.push(new RuleFrame(rule, parent == null ? null : new RuleStep(parent, rule, new TracedLocalContext(rule, context))));
	}

	/** Closes the rule's step; a rule with an enabled end point closes the segment. */
	@Override
	public void ruleEvaluated(final QARule rule) {
		// The end point is checked after the rule's own step is closed, so the ending rule is
		// recorded. Any enabled end point ends recording, not only the one matching the start.
		pop();
		if (fBySegments && rule.hasEndTracePoint() && rule.getEndTracePoint().enabled()) {
			fRecording = false;
		}
	}

	private RuleFrame frame() {
		Object top = fStack.peek();
		// Null when the top is not a rule frame, for example NONE or a step opened inside the
		// rule.
		return top instanceof RuleFrame ? (RuleFrame) top : null;
	}

	@Override
	public void ruleQueryAboutToApply(final QARule rule) {
		RuleFrame frame = frame();
		// The query step goes directly under the rule step, not its sub-rules group, and exists
		// only when the rule step does.
		push(frame == null || frame.fStep == null ? null : new RuleQueryStep(frame.fStep, rule));
	}

	@Override
	@SuppressWarnings("unchecked")
	public void ruleQueryApplied(final QARule rule, final List contexts) {
		// The entry is NONE when the query was not recorded, and its contexts are then dropped.
		// Otherwise each context map is copied now.
		Object step = pop();
		if (step instanceof RuleQueryStep) {
			for (Object context : contexts) {
				((RuleQueryStep) step).addQueryResult(new TracedLocalContext(rule, (Map<String, ?>) context));
			}
		}
	}

	/**
	 * The rule's action and sub-rules are about to run in a context; with filters, a context the
	 * rule's enabled filters do not all accept is not recorded.
	 */
	public void contextEntered(final QARule rule, final LocalContext context) {
		RuleFrame frame = frame();
		if (frame == null) {
			return;
		}
		// Each context replaces the previous one. With filters off, a context is never filtered.
		frame.fContext = context;
		frame.fFiltered = false;
		if (fByFilters) {
			for (FilterTracePoint filter : rule.getFilteringTracePoints()) {
				// Any enabled filter that rejects its variable's value filters the context.
				// Disabled filters are ignored.
				if (filter.enabled() && !filter.accept(context.getValue(filter.getVariable().getName()))) {
					frame.fFiltered = true;
				}
			}
		}
	}

	/** A rule without action is applied with no action step. */
	@Override
	public boolean ruleActionAboutToApply(final QARule rule) {
		if (rule.getAction() == null) {
			return true;
		}
		RuleFrame frame = frame();
		// Recorded only when the rule step exists, the current context passed the filters and a
		// segment is still open.
		boolean recorded = frame != null && frame.fStep != null && !frame.fFiltered && fRecording;
		// The action step goes under the rule's actions group with a copy of the current context.
		push(recorded ? new RuleActionStep(frame.fStep.getActionsStep(), rule, new TracedLocalContext(rule, frame.fContext)) : null);
		return true;
	}

	@Override
	public void ruleActionApplied(final QARule rule) {
		pop();
	}

	/** The query's and action's own code is their step; other services get a step each. */
	@Override
	public void serviceAboutToEvaluate(final Service service, final List parameters) {
		if (service.getVisibility() == VisibilityKind.SYSTEM) {
			// The top entry is pushed again, so the pop in serviceEvaluated stays balanced and
			// services called from here share its parent. On an empty stack, this pushes NONE.
			push(fStack.peek());
			return;
		}
		TraceStep parent = parent();
		push(parent == null ? null : new ServiceStep(parent, service, parameters));
	}

	@Override
	public void serviceEvaluated(final Service service, final List parameters, final Object result) {
		Object step = pop();
		// A system service may have re-pushed an enclosing ServiceStep. The visibility check keeps
		// its result off that step.
		if (step instanceof ServiceStep && service.getVisibility() != VisibilityKind.SYSTEM) {
			((ServiceStep) step).setResult(result);
		}
	}
}
