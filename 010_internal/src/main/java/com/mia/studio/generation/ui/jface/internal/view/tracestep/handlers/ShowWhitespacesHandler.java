package com.mia.studio.generation.ui.jface.internal.view.tracestep.handlers;

import com.mia.studio.generation.ui.jface.internal.view.results.IFileResultView;
import com.mia.studio.generation.ui.jface.internal.view.results.IFileResultViewFactory;
import com.mia.studio.generation.ui.jface.internal.view.tracestep.ITraceStepView;
import com.mia.studio.generation.ui.jface.internal.view.tracestep.ITraceStepViewFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.State;
import org.eclipse.jface.text.IPainter;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.WhitespaceCharacterPainter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * A handler to show whites spaces in traces.
 */
public class ShowWhitespacesHandler extends AbstractHandler {

  /** The ID of the command in plugin.xml. */
  public final static String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.ShowWhitespacesCharactersInTraces";

  /** The key to associate the painter with the text viewer. */
  private static final String KEY_PAINTER = ShowWhitespacesHandler.class.getName() + ".WS_PAINTER";

  @Override
  public Object execute(final ExecutionEvent event) throws ExecutionException {

    Command command = event.getCommand();
    // toggleCommandState returns the previous state, so show holds the new state after toggling.
    final boolean show = !HandlerUtil.toggleCommandState(command);
    updateStepResult(show);
    // Only the step result and the file overview follow the toggle. The script section is updated
    // through updateStepScript.
    updateFileOverview(show);

    return null;
  }

  /**
   * Update the results models.
   *
   * @param show true if the whitespace has to be set to visible.
   */
  public static void updateFileOverview(final boolean show) {
    IFileResultView view = IFileResultViewFactory.INSTANCE.openView(false);
    view.actionToggleShowWhitespaceCharacters(show);
  }

  /**
   * Update the results models.
   *
   * @param show true if the whitespace has to be set to visible.
   */
  public static void updateStepResult(final boolean show) {
    ITraceStepView traceStepView = ITraceStepViewFactory.INSTANCE.openView(true);
    traceStepView.actionShowResultWhitespaceCharacters(show);
  }

  /**
   * Update the script model.
   *
   * @param show true if the whitespace has to be set to visible.
   */
  public static void updateStepScript(final boolean show) {
    ITraceStepView traceStepView = ITraceStepViewFactory.INSTANCE.openView(true);
    traceStepView.actionShowScriptWhitespaceCharacters(show);
  }


  /**
   * Disable the whitespaces character painter.
   *
   * @param textViewer the text viewer to disable the painter in.
   */
  public static void disable(final TextViewer textViewer) {
    // The painter is looked up under the same per-viewer key that update(TextViewer, boolean)
    // stores it under. A viewer without a painter is left unchanged.
    WhitespaceCharacterPainter painter = (WhitespaceCharacterPainter) textViewer.getData(KEY_PAINTER);
    disable(textViewer, painter);
  }

  /**
   * Disable the whitespaces character painter.
   *
   * @param textViewer the text viewer to disable the painter in.
   * @param painter    the painter.
   */
  private static void disable(final TextViewer textViewer, final IPainter painter) {
    if (painter != null) {
      // The painter is deactivated before it is detached from the viewer.
      painter.deactivate(true);
      textViewer.removePainter(painter);
      textViewer.setData(KEY_PAINTER, null);
    }
  }

  /**
   * Show or hide the whitespace character painter of a text viewer.
   *
   * @param textViewer the text viewer to show the update painter
   * @param show       true if the whitespace has to be set to visible.
   */
  public static void update(final TextViewer textViewer, final boolean show) {
    // Calling this repeatedly with show set adds at most one painter, because the painter stored
    // under KEY_PAINTER is reused.
    WhitespaceCharacterPainter painter = (WhitespaceCharacterPainter) textViewer.getData(KEY_PAINTER);
    if (show) {
      if (painter == null) {
        painter = new WhitespaceCharacterPainter(textViewer);
        textViewer.setData(KEY_PAINTER, painter);
        textViewer.addPainter(painter);
      }
    } else {
      if (painter != null) {
        disable(textViewer, painter);
      }
    }
  }

  /**
   * Update the traces view.
   *
   * @param viewer the viewer to show the update painter
   */
  public static void update(final TextViewer viewer) {
    Command command = null;
    ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
    if (commandService != null) {
      command = commandService.getCommand(COMMAND_ID);
    }

    if (command != null) {
      // The standard toggle state id of the command is read here. A missing command or state
      // leaves the viewer untouched, and any non-Boolean value hides whitespace.
      State state = command.getState("org.eclipse.ui.commands.toggleState");
      if (state != null) {
        Object value = state.getValue();
        update(viewer, value instanceof Boolean && ((Boolean) value).booleanValue());
      }
    }
  }
}
