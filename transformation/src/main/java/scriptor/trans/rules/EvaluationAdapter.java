/*
 * Implements EvaluationListener with empty steps so a listener overrides only what it follows. The
 * File and URI variants of modelAboutToLoad and modelAboutToWrite turn the location into text with
 * toString and call the String variant, keeping null as null; overriding the String variant thus
 * catches both kinds. modelLoaded and modelWritten have no String variant and do not forward.
 * ruleActionAboutToApply returns true, so an adapter that leaves it alone never stops an action.
 */
package scriptor.trans.rules;

import java.io.File;
import java.util.List;

import org.eclipse.emf.common.util.URI;

import com.mia.resource.MiaResource;

/**
 * An evaluation listener that does nothing: listeners override the steps they follow. The load and
 * write steps of a file or a URI both come to the variants with the location as text.
 */
public class EvaluationAdapter implements EvaluationListener {

	/**
	 * Null means the listener follows every scenario, as the interface states.
	 */
	public Scenario getScenario() {
		return null;
	}

	public void scenarioAboutToEvaluate(final Scenario scenario) {
	}

	public void scenarioEvaluated(final Scenario scenario) {
	}

	public void transformationFailed(final Exception error) {
	}

	public void modelAboutToLoad(final ScenarioLoadModel element, final MiaResource model, final String format, final File file) {
		// A file location becomes its path text, for example a file named out.xmi gives the text
		// out.xmi.
		modelAboutToLoad(element, model, format, file == null ? null : file.toString());
	}

	public void modelAboutToLoad(final ScenarioLoadModel element, final MiaResource model, final String format, final URI uri) {
		modelAboutToLoad(element, model, format, uri == null ? null : uri.toString());
	}

	public void modelAboutToLoad(final ScenarioLoadModel element, final MiaResource model, final String format, final String location) {
	}

	/**
	 * There is no common variant for these steps, so a listener that follows them overrides both
	 * the File and the URI method.
	 */
	public void modelLoaded(final ScenarioLoadModel element, final MiaResource model, final String format, final File file) {
	}

	public void modelLoaded(final ScenarioLoadModel element, final MiaResource model, final String format, final URI uri) {
	}

	/**
	 * Forwards like the load variants, so overriding the String method sees writes to both files
	 * and URIs.
	 */
	public void modelAboutToWrite(final ScenarioWriteModel element, final MiaResource model, final String format, final File file) {
		modelAboutToWrite(element, model, format, file == null ? null : file.toString());
	}

	public void modelAboutToWrite(final ScenarioWriteModel element, final MiaResource model, final String format, final URI uri) {
		modelAboutToWrite(element, model, format, uri == null ? null : uri.toString());
	}

	public void modelAboutToWrite(final ScenarioWriteModel element, final MiaResource model, final String format, final String location) {
	}

	public void modelWritten(final ScenarioWriteModel element, final MiaResource model, final String format, final File file) {
	}

	public void modelWritten(final ScenarioWriteModel element, final MiaResource model, final String format, final URI uri) {
	}

	public void ruleSetAboutToCall(final RuleSetCaller element) {
	}

	public void ruleSetCalled(final RuleSetCaller element) {
	}

	public void ruleSetAboutToEvaluate(final RuleSet ruleSet) {
	}

	public void ruleSetEvaluated(final RuleSet ruleSet) {
	}

	public void ruleSetPassAboutToEvaluate(final RuleSet ruleSet, final int passCount) {
	}

	public void ruleSetPassEvaluated(final RuleSet ruleSet, final int passCount) {
	}

	public void ruleAboutToEvaluate(final QARule rule) {
	}

	public void ruleEvaluated(final QARule rule) {
	}

	public void ruleQueryAboutToApply(final QARule rule) {
	}

	public void ruleQueryApplied(final QARule rule, final List contexts) {
	}

	/**
	 * Lets the action apply; since every listener must agree, one listener returning false is
	 * enough to skip it.
	 */
	public boolean ruleActionAboutToApply(final QARule rule) {
		return true;
	}

	public void ruleActionApplied(final QARule rule) {
	}

	public void serviceAboutToEvaluate(final Service service, final List parameters) {
	}

	public void serviceEvaluated(final Service service, final List parameters, final Object result) {
	}
}
