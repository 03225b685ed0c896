package com.mia.studio.generation.core.internal.openapi;

import com.mia.core.console.AbstractConsole;
import com.mia.openapi.oem.EvaluationMonitor;
import com.mia.openapi.oem.ProgressMonitor;
import com.mia.openapi.oem.ProjectMonitor;

/**
 * A console implementation that delegates to a {@link ProgressMonitor}.
 */
public class ConsoleAdapter extends AbstractConsole {

  private final ProgressMonitor monitor;

  private final boolean showLog;

  /**
   * Builds a new instance.
   *
   * @param monitor the monitor to delegate to.
   * @param showLog true if the content should be logged.
   */
  public ConsoleAdapter(final ProgressMonitor monitor, final boolean showLog) {
    this.monitor = monitor;
    this.showLog = showLog;
  }

  /**
   * Builds a new instance that does not display its content.
   *
   * @param monitor the monitor to delegate to.
   */
  public ConsoleAdapter(final ProgressMonitor monitor) {
    this(monitor, false);
  }

  @Override
  public Object read() {
    Object result = null;
    // A null monitor never reports cancellation, so read then returns null rather than the abort
    // request.
    if (monitor != null && monitor.isCancelled()) {
      result = ABORT_REQUEST;
    }
    return result;
  }

  @Override
  public void clear() {
    // does nothing here
  }

  @Override
  public void close() {
    // does nothing here
  }

  @Override
  public Object getContent() {
    // Returns the wrapped monitor itself, possibly null, instead of any written text; write
    // ignores its input, so nothing accumulates.
    return monitor;
  }

  @Override
  public boolean isEnabled() {
    // Always reported as disabled and hidden, matching the setters that ignore their arguments.
    return false;
  }

  @Override
  public boolean isVisible() {
    return false;
  }

  @Override
  public void setEnabled(final boolean enable) {
    // does nothing here
  }

  @Override
  public void setVisible(final boolean visible) {
    // does nothing here
  }

  @Override
  public void submitRequest(final String requestName, final Object value) {
    // Only evaluation and project monitors receive the request value, as text; any other monitor
    // type, or showLog false, drops it silently.
    if (this.showLog) {
      if (this.monitor instanceof EvaluationMonitor) {
        final EvaluationMonitor evaluationMonitor = (EvaluationMonitor) this.monitor;
        evaluationMonitor.worked(String.valueOf(value));
      } else if (this.monitor instanceof ProjectMonitor) {
        final ProjectMonitor projectMonitor = (ProjectMonitor) this.monitor;
        projectMonitor.worked(String.valueOf(value));
      }
    }
  }

  @Override
  public void write(final Object value) {
    // does nothing here
  }

}
