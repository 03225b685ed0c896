/*
 * Bridges scriptor generation callbacks to an EvaluationMonitor. As a calls tracer, it turns
 * scenario and action events into task start, progress and end reports. As an error handler, it
 * sends failures, interruptions and cancellation to the monitor and reads the monitor's cancel
 * state back. Only events for the main scenario open and close the task, and the task is sized by
 * the file templates reached through that scenario.
 */
package com.mia.studio.generation.core.internal.openapi;

import com.mia.openapi.oem.EvaluationMonitor;
import com.mia.openapi.oem.GenerationPreferences;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.GenerationErrorHandler;
import scriptor.generic.kernel.CallsTracerAdapter;
import scriptor.generic.kernel.FileTemplateCall;
import scriptor.generic.kernel.GenerationStepCall;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.ScenarioCall;

/**
 * Reports generation calls and errors to an {@link EvaluationMonitor}.
 */
class EvaluationMonitorAdapter extends CallsTracerAdapter implements GenerationErrorHandler {

  private final GenerationPreferences preferences;

  private final EvaluationMonitor monitor;

  private final Scenario mainScenario;

  /**
   * The number of file templates counted for the main scenario when it is called; it stays zero
   * until then.
   */
  private int subTaskCount;

  /**
   * Builds a new instance.
   *
   * @param preferences preferences to use for evaluation.
   * @param monitor the {@link EvaluationMonitor} to delegate.
   * @param mainScenario the main scenario to evaluate.
   */
  EvaluationMonitorAdapter(final GenerationPreferences preferences, final EvaluationMonitor monitor,
      final Scenario mainScenario) {
    this.preferences = preferences;
    this.monitor = monitor;
    this.mainScenario = mainScenario;
  }

  /**
   * Counts file template steps recursively. A scenario call adds the count of the scenario it
   * calls, and other step kinds add nothing. For example, the steps [template, call to a scenario
   * with two templates, other step] give 3.
   */
  private static int getElementCount(final Scenario scenario) {
    int count = 0;
    for (final GenerationStepCall call : scenario.getGenerationSteps()) {
      if (call instanceof FileTemplateCall) {
        ++count;
      } else if (call instanceof ScenarioCall) {
        count += getElementCount((ScenarioCall) call);
      }
    }
    return count;
  }

  private static int getElementCount(final ScenarioCall call) {
    int result = 0;
    // A call with no called scenario contributes zero.
    if (call.getCalledScenario() != null) {
      result = getElementCount(call.getCalledScenario());
    }
    return result;
  }

  @Override
  public void scenarioCalled(final Scenario scenario, final Collection<EObject> eObjects) {
    // Calls to nested scenarios are ignored here, so only one task is started.
    if (scenario.equals(this.mainScenario)) {
      this.subTaskCount = getElementCount(scenario);
      this.monitor.startTask(scenario.getName(), this.subTaskCount);
    }
  }

  @Override
  public void scenarioApplied(final Scenario scenario) {
    if (scenario.equals(this.mainScenario)) {
      // In generate-all-before-writing mode, the monitor's sub-task is ended before the task
      // itself.
      if (this.preferences.getGenerateAllBeforeWriting()) {
        this.monitor.endSubTask();
      }
      this.monitor.endTask();
    }
  }

  @Override
  public void buildResultCalled(final MOFAction action, final EObject object) {
    final String message = "Evaluation of " + action.getName() + " on " + object;
    this.monitor.worked(message);
  }

  @Override
  public void buildResultWriteCalled(final BuildFileScriptResult result) {
    String value = "";
    // The progress text names the file in generate-all-before-writing mode, and otherwise names
    // the action and target being evaluated. writtenFile follows later, in
    // buildResultWriteApplied.
    if (this.preferences.getGenerateAllBeforeWriting()) {
      value = "Writing " + result.getFile().getName();
    } else {
      value = "Evaluation of " + result.getAction().getName() + " on " + result.getTarget() + " (writing)";
    }
    this.monitor.worked(value);
    this.monitor.writingFile(result.getFile());
  }

  @Override
  public void buildResultWriteApplied(final BuildFileScriptResult result) {
    this.monitor.writtenFile(result.getFile(), result.getFileStatus());
  }

  @Override
  public boolean isGenerationAborted() {
    return this.monitor.isCancelled();
  }

  @Override
  public void generationFailed(final MOFAction action, final EObject object, final File file, final Throwable exception) {
    // Only an IOException with a known file is reported as a write failure. Any other exception,
    // or a null file, is reported as an evaluation failure.
    if (exception instanceof IOException && file != null) {
      this.monitor.writingFailed(file, (IOException) exception);
    } else {
      this.monitor.evaluationFailed(exception);
    }
  }

  @Override
  public void generationInterrupted(final MOFAction action, final EObject object, final File file, final Exception exception) {
    this.monitor.evaluationFailed(exception);
  }

  @Override
  public void generationCanceled(final MOFAction action, final EObject object, final File file) {
    // Cancellation is passed on by setting the monitor's cancelled state, and no failure is
    // reported.
    this.monitor.setCancelled(true);
  }
}
