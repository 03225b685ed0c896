/*
 * Turns scriptor evaluation callbacks into EvaluationMonitor progress. Each scenario opens a task,
 * and each model load, model write and rule-set pass opens a sub-task that the matching completion
 * callback closes, so start and end calls nest as long as the engine pairs its callbacks. The File
 * and URI overloads turn their location into a string and delegate to the string overloads, adding
 * file or URI notifications with MODIFIED status. Rules are reported as single work steps, and a
 * stack of running rules keeps a re-entered rule from being reported twice. Failures go to
 * evaluationFailed.
 */
package com.mia.studio.transformation.core.internal.openapi;

import com.mia.openapi.oem.EvaluationMonitor;
import com.mia.openapi.oem.GenerationFileStatus;
import com.mia.resource.MiaResource;

import java.io.File;
import java.text.MessageFormat;
import java.util.Stack;

import org.eclipse.emf.common.util.URI;

import scriptor.trans.rules.EvaluationAdapter;
import scriptor.trans.rules.QARule;
import scriptor.trans.rules.RuleSet;
import scriptor.trans.rules.Scenario;
import scriptor.trans.rules.ScenarioLoadModel;
import scriptor.trans.rules.ScenarioWriteModel;

class EvaluationMonitorAdapter extends EvaluationAdapter
{

	private final EvaluationMonitor fMonitor;
	private final Scenario fMainScenario;

	/**
	 * Created lazily by getEvaluatedElements. It holds one entry per rule call still running, with
	 * the innermost on top.
	 */
	private Stack<Object> evaluatedElements;

	EvaluationMonitorAdapter(final EvaluationMonitor monitor,
			final Scenario mainScenario)
	{
		fMonitor = monitor;
		fMainScenario = mainScenario;
	}

	/**
	 * Returns the scenario given at construction, not the one passed to the latest
	 * scenarioAboutToEvaluate.
	 */
	@Override
	public Scenario getScenario()
	{
		return fMainScenario;
	}

	@Override
	public void scenarioAboutToEvaluate(final Scenario scenario)
	{
		// Passes -1 as the amount of work, as rule-set passes do, while model sub-tasks pass 0.
		fMonitor.startTask(
				MessageFormat.format("Evaluating {0} \"{1}\"", scenario.getKind(), scenario), //$NON-NLS-1$
				-1);
	}

	@Override
	public void scenarioEvaluated(final Scenario scenario)
	{
		fMonitor.endTask();
	}

	@Override
	public void modelAboutToLoad(final ScenarioLoadModel element,
			final MiaResource model, final String format, final File file)
	{
		// A null file becomes a null location, which the string overload then leaves out of the
		// message.
		modelAboutToLoad(element, model, format, file != null ? file.toString()
				: null);
	}

	@Override
	public void modelAboutToLoad(final ScenarioLoadModel element,
			final MiaResource model, final String format, final URI uri)
	{
		modelAboutToLoad(element, model, format,
				uri != null ? uri.toString() : null);
	}

	@Override
	public void modelAboutToLoad(final ScenarioLoadModel element,
			final MiaResource model, final String format,
			final String modelLocation)
	{
		// Builds the optional suffix. Format "xmi" and location "/m.xmi" give from xmi "/m.xmi",
		// so the message reads Loading model "M" from xmi "/m.xmi". With neither format nor
		// location, the message ends in a trailing space.
		String from = ""; //$NON-NLS-1$
		if (format != null && format.length() > 0)
			from += "from " + format; //$NON-NLS-1$
		if (modelLocation != null)
			from += MessageFormat.format(" \"{0}\"", modelLocation); //$NON-NLS-1$
		fMonitor
				.startSubTask(
						MessageFormat.format(
								"Loading model \"{0}\" {1}", element.getModelID(), from), 0); //$NON-NLS-1$
	}

	@Override
	public void modelLoaded(final ScenarioLoadModel element,
			final MiaResource model, final String format, final File file)
	{
		// Closes the sub-task opened by modelAboutToLoad, whether or not a file was given.
		fMonitor.endSubTask();
	}

	@Override
	public void modelLoaded(final ScenarioLoadModel element,
			final MiaResource model, final String format, final URI uri)
	{
		fMonitor.endSubTask();
	}

	@Override
	public void modelAboutToWrite(final ScenarioWriteModel element,
			final MiaResource model, final String format, final File file)
	{
		modelAboutToWrite(element, model, format, file != null ? file
				.toString() : null);
		// Called after the sub-task has started, so the file is announced inside the Writing model
		// sub-task.
		if (file != null)
			fMonitor.writingFile(file);
	}

	@Override
	public void modelAboutToWrite(final ScenarioWriteModel element,
			final MiaResource model, final String format, final URI uri)
	{
		modelAboutToWrite(element, model, format, uri != null ? uri.toString()
				: null);
		if (uri != null)
			fMonitor.writingURI(uri);
	}

	@Override
	public void modelAboutToWrite(final ScenarioWriteModel element,
			final MiaResource model, final String format,
			final String modelLocation)
	{
		String destination = ""; //$NON-NLS-1$
		if (format != null && format.length() > 0)
			destination += "to " + format; //$NON-NLS-1$
		if (modelLocation != null)
			destination += MessageFormat.format(" \"{0}\"", modelLocation); //$NON-NLS-1$
		fMonitor
				.startSubTask(
						MessageFormat.format(
								"Writing model \"{0}\" {1}", element.getModelID(), destination), 0); //$NON-NLS-1$
	}

	@Override
	public void modelWritten(final ScenarioWriteModel element,
			final MiaResource model, final String format, final File file)
	{
		// The written file is reported before the sub-task closes, with status MODIFIED in every
		// case.
		if (file != null)
			fMonitor.writtenFile(file, GenerationFileStatus.MODIFIED);
		fMonitor.endSubTask();
	}

	@Override
	public void modelWritten(final ScenarioWriteModel element,
			final MiaResource model, final String format, final URI uri)
	{
		if (uri != null)
			fMonitor.writtenURI(uri, GenerationFileStatus.MODIFIED);
		fMonitor.endSubTask();
	}

	@Override
	public void ruleSetPassAboutToEvaluate(final RuleSet ruleSet,
			final int passCount)
	{
		// Multi-pass rule sets append the pass number, so pass 2 ends the message with [pass 2].
		// MessageFormat formats the number for the locale, so pass 1234 shows as 1,234 in English.
		if (ruleSet.getMultiplePasses())
			fMonitor
					.startSubTask(
							MessageFormat
									.format(
											"Evaluating {0} \"{1}\" [pass {2}]", ruleSet.getKind(), ruleSet, passCount), -1); //$NON-NLS-1$
		else
			fMonitor
					.startSubTask(
							MessageFormat
									.format(
											"Evaluating {0} \"{1}\"", ruleSet.getKind(), ruleSet), -1); //$NON-NLS-1$
	}

	@Override
	public void ruleSetPassEvaluated(final RuleSet ruleSet, final int passCount)
	{
		fMonitor.endSubTask();
	}

	@Override
	public void ruleAboutToEvaluate(final QARule rule)
	{
		// A rule already on the stack is not reported again, but it is pushed again, so each
		// ruleEvaluated pop removes the entry of its own call.
		if (!this.getEvaluatedElements().contains(rule))
		{
			// Stack.contains checks every entry with equals, not only the top, so a rule is
			// reported only at its outermost running call.
			fMonitor
					.worked(MessageFormat
							.format(
									"Evaluating {0} \"{1}\"", rule.getKind(), rule.getName())); //$NON-NLS-1$
		}
		this.getEvaluatedElements().push(rule);
	}

	@Override
	public void ruleEvaluated(final QARule rule)
	{
		// Pops without checking which rule it removes, so it relies on each call pairing with
		// ruleAboutToEvaluate in nested order.
		this.getEvaluatedElements().pop();
	}

	private Stack<Object> getEvaluatedElements()
	{
		if (evaluatedElements == null)
		{
			evaluatedElements = new Stack<Object>();
		}
		return evaluatedElements;
	}

	@Override
	public void transformationFailed(final Exception error)
	{
		fMonitor.evaluationFailed(error);
	}

}
