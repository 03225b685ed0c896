/*
 * Declares the callbacks an evaluation makes to its listeners, most in before and after pairs:
 * scenario, model load and write, rule set call, rule set, rule set pass, rule, query, action and
 * service. Load and write steps come in a File and a URI variant, one for each kind of location.
 * ruleActionAboutToApply is the only step returning a value, and getScenario restricts which
 * scenario the listener hears.
 */
package scriptor.trans.rules;

import java.io.File;
import java.util.List;

import org.eclipse.emf.common.util.URI;

import com.mia.resource.MiaResource;

/**
 * Hears the steps of an evaluation. A listener may throw an unchecked exception
 * (AbortedException) to stop the evaluation.
 */
public interface EvaluationListener {

	/** The scenario this listener follows, or null for every scenario. */
	Scenario getScenario();

	void scenarioAboutToEvaluate(Scenario scenario);

	void scenarioEvaluated(Scenario scenario);

	/**
	 * Reports an error of the evaluation, which may be an EvaluationException carrying its stack
	 * of running elements.
	 */
	void transformationFailed(Exception error);

	/**
	 * The model, format and location are passed separately so the listener sees them before
	 * anything is read.
	 */
	void modelAboutToLoad(ScenarioLoadModel element, MiaResource model, String format, File file);

	void modelAboutToLoad(ScenarioLoadModel element, MiaResource model, String format, URI uri);

	void modelLoaded(ScenarioLoadModel element, MiaResource model, String format, File file);

	void modelLoaded(ScenarioLoadModel element, MiaResource model, String format, URI uri);

	void modelAboutToWrite(ScenarioWriteModel element, MiaResource model, String format, File file);

	void modelAboutToWrite(ScenarioWriteModel element, MiaResource model, String format, URI uri);

	void modelWritten(ScenarioWriteModel element, MiaResource model, String format, File file);

	void modelWritten(ScenarioWriteModel element, MiaResource model, String format, URI uri);

	void ruleSetAboutToCall(RuleSetCaller element);

	void ruleSetCalled(RuleSetCaller element);

	void ruleSetAboutToEvaluate(RuleSet ruleSet);

	void ruleSetEvaluated(RuleSet ruleSet);

	/**
	 * The pass count is given on both the before and the after step of each pass.
	 */
	void ruleSetPassAboutToEvaluate(RuleSet ruleSet, int passCount);

	void ruleSetPassEvaluated(RuleSet ruleSet, int passCount);

	void ruleAboutToEvaluate(QARule rule);

	void ruleEvaluated(QARule rule);

	void ruleQueryAboutToApply(QARule rule);

	void ruleQueryApplied(QARule rule, List contexts);

	/** @return whether the action applies; every listener must agree */
	boolean ruleActionAboutToApply(QARule rule);

	void ruleActionApplied(QARule rule);

	/**
	 * The parameters are given before the service runs, and again with its result when it has run.
	 */
	void serviceAboutToEvaluate(Service service, List parameters);

	void serviceEvaluated(Service service, List parameters, Object result);
}
