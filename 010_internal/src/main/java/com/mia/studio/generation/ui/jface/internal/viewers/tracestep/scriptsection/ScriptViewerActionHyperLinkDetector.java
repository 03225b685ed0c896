package com.mia.studio.generation.ui.jface.internal.viewers.tracestep.scriptsection;

import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;
import com.mia.studio.generation.ui.jface.internal.utils.TraceStepViewScriptSectionUtils;
import com.mia.studio.generation.ui.jface.internal.view.tracestep.ITraceStepView;
import com.mia.studio.generation.ui.jface.internal.view.tracestep.ITraceStepViewFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Template;
import scriptor.generic.trace.TraceActionStep;
import scriptor.generic.trace.TraceStep;

/**
 * This class computes hyperlinks within the model action used in the viewer.
 */
public class ScriptViewerActionHyperLinkDetector extends AbstractHyperlinkDetector {

  // ==============================================================================================
  // METHODS
  // ==============================================================================================

  /**
   * Computes the hyperlinks from a specific region.
   *
   * @param textViewer The text viewer in which the hyperlinks must be detected.
   * @param region The region to analyze.
   * @param limit The maximum number of hyperlinks allows or Integer.MAX_VALUE to allow every
   *          possible hyperlinks.
   * @return An array containing all hyperlinks at these positions or {@code null} if no link found.
   */
  public static IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, int limit) {
    List<IHyperlink> list = new ArrayList<>();
    IRegion linkRegion = null;
    MOFAction action = null;
    IRegion visibleRegion = textViewer.getVisibleRegion();
    // The action is read from the widget's data, while the presentation support checks the
    // viewer's data under the same key.
    action = (MOFAction) textViewer.getTextWidget().getData(ITraceStepView.ACTION_DISPLAYED);
    if (action != null) {
      // The literal is recomputed from the region start; the template flag is passed only when the
      // action is a Template.
      linkRegion = TextUtil.computeLiteralAround(textViewer.getDocument().get(), region.getOffset(), action instanceof Template);
    }
    // A displayed action and a link region are needed, and the link region must not start
    // before the visible region.
    if (action != null && linkRegion != null && visibleRegion.getOffset() <= linkRegion.getOffset()) {
      // Action positions are relative to the visible region, so the link start is shifted by the
      // visible offset; e.g. link at 120 with visible offset 100 queries position 20.
      Collection<MOFAction> calledActions = action.getPotentialCalledActionsAt(linkRegion.getOffset() - visibleRegion.getOffset());
      for (MOFAction calledAction : calledActions) {
        // The limit is checked before each add, so at most limit links are returned;
        // Integer.MAX_VALUE means no cap.
        if (list.size() >= limit) {
          break;
        }
        TraceStep stepToSelect = findStepForCalledAction(region, calledAction);
        // Called actions with no matching sub step produce no link.
        if (stepToSelect != null) {
          list.add(createHyperlink(linkRegion, calledAction, stepToSelect));
        }
      }
    }
    // Returns null rather than an empty array when nothing was found, as the hyperlink framework
    // expects for no links.
    IHyperlink[] result = null;
    if (!list.isEmpty()) {
      result = new IHyperlink[list.size()];
      list.toArray(result);
    }
    return result;
  }

  @Override
  public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean multiple) {
    // The multiple flag is ignored; every matching link is always returned.
    return detectHyperlinks(textViewer, region, Integer.MAX_VALUE);
  }

  /**
   * Creates a hyperlink.
   *
   * @param region The region to activate the link.
   * @param calledAction the called action. {@code Null} not allowed.
   * @param step The step that are targeted by the link. {@code Null} not allowed.
   * @return A hyperlink taking the called action.
   */
  private static IHyperlink createHyperlink(IRegion region, MOFAction calledAction, TraceStep step) {
    return TraceStepHyperlink.valueOf(region, calledAction, step);
  }

  /**
   * Finds the sub step of the displayed step corresponding to the called action, using the
   * position of the last occurrence of the action name before the end of the region in the script.
   *
   * @param region The search region in the script.
   * @param calledAction the called action. {@code Null} not allowed.
   * @return The corresponding step, {@code null} otherwise.
   */
  protected static TraceStep findStepForCalledAction(IRegion region, MOFAction calledAction) {
    ITraceStepView traceStepView = ITraceStepViewFactory.INSTANCE.openView(true);
    String text = traceStepView.getScriptDocument().get();

    //
    // Compute the action name position in the script.
    //
    int start = text.lastIndexOf(calledAction.getName(), region.getOffset() + region.getLength());
    int end = start + calledAction.getName().length();

    // The cast assumes the displayed step is an action step whenever links are detected.
    TraceActionStep displayedStep = (TraceActionStep) traceStepView.getTraceStepDisplayed();
    return TraceStepViewScriptSectionUtils.findSubStepForActionNameAtPositions(calledAction.getName(), start, end, displayedStep, region.getOffset() + region.getLength());
  }
}
