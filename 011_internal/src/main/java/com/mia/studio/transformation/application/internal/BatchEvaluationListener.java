/*
 * Turns scenario evaluation callbacks into console messages. The start and end of each scenario
 * are logged every time, while model loads, model writes and rule-set evaluations are logged only
 * when the details flag was set at construction. Each callback builds its text with MessageFormat
 * and passes it to one of two private helpers, which forward it to the same console.
 */
package com.mia.studio.transformation.application.internal;

import com.mia.core.console.Console;
import com.mia.resource.MiaResource;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.emf.common.util.URI;

import scriptor.trans.rules.EvaluationAdapter;
import scriptor.trans.rules.RuleSet;
import scriptor.trans.rules.Scenario;
import scriptor.trans.rules.ScenarioLoadModel;
import scriptor.trans.rules.ScenarioWriteModel;

/**
 * Logs scenario evaluation steps on a console.
 */
public class BatchEvaluationListener extends EvaluationAdapter {

	private final Console console;
	/**
	 * Fixed at construction, this flag decides whether anything passed to logDetails reaches the
	 * console.
	 */
	private final boolean showDetails;

	/**
	 * Defaults to scenario-level logging only, so model and rule-set messages are dropped.
	 */
	public BatchEvaluationListener(Console console) {
		this(console,false);
	}

	/**
	 * @param aConsole the console to log on
	 * @param aShowDetails whether detailed steps are logged too
	 */
	public BatchEvaluationListener(Console aConsole, boolean aShowDetails){
		this.console = aConsole;
		showDetails = aShowDetails;
	}



	/**
	 * When details are off, the message is built by the caller but discarded here.
	 */
	private void logDetails(Object aMessage){
		if (showDetails){
			console.submitRequest(aMessage);
		}
	}

	private void log(Object aMessage){
		console.submitRequest(aMessage);
	}

	public void modelAboutToLoad(ScenarioLoadModel aLoadModel, MiaResource resource, String aLoadFormat, File aFile) {
		logDetails(MessageFormat.format("Loading {0} model  from {1}", aLoadFormat, aFile));
	}

	public void modelAboutToWrite(ScenarioWriteModel aScenarioWriteModel, MiaResource resource, String aWriteFormat, File aFile) {
		logDetails(MessageFormat.format("Writing {0} model  to {1}", aWriteFormat, aFile));
	}

	public void modelAboutToLoad(ScenarioLoadModel aLoadModel, MiaResource resource, String aLoadFormat, URI aURI) {
		logDetails(MessageFormat.format("Loading {0} model  from {1}", aLoadFormat, aURI));
	}

	public void modelAboutToWrite(ScenarioWriteModel aScenarioWriteModel, MiaResource resource, String aWriteFormat, URI aURI) {
		logDetails(MessageFormat.format("Writing {0} model  to {1}", aWriteFormat, aURI));
	}

	public void ruleSetAboutToEvaluate(RuleSet aRuleSet) {
		logDetails(MessageFormat.format("Evaluation rule set : \"{0}\"", aRuleSet));
	}

	/**
	 * @param anEntry scenario about to evaluate
	 */
	public void scenarioAboutToEvaluate(Scenario anEntry) {
		// Not gated by the details flag, so a batch run always reports which scenario began and
		// ended.
		log(MessageFormat.format("Start the evaluaton of : \"{0}\"", anEntry));
	}

	/**
	 * @param anEntry scenario evaluated
	 */
	public void scenarioEvaluated(Scenario anEntry) {
		log(MessageFormat.format("End of the evaluaton of : \"{0}\"", anEntry));

	}


}
