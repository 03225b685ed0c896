package com.mia.studio.generation.ui.jface.internal.viewers.tracestep.scriptsection;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.view.tracestep.ITraceStepView;
import com.mia.studio.generation.ui.jface.internal.view.tracestep.ITraceStepViewFactory;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;

import scriptor.generic.io.template.ParseException;
import scriptor.generic.io.template.TemplateParser;
import scriptor.generic.kernel.Template;
import scriptor.generic.trace.TraceStep;

/**
 * A support class for presentation of detected hyperlinks like region.
 */
public final class ScriptRegionPresentationSupport {

  // ==============================================================================================
  // FIELDS
  // ==============================================================================================

  /**
   * The key events ids we listen.
   */
  private static final int[] KEY_EVENTS = { SWT.KeyUp, SWT.KeyDown };

  /**
   * The mouse events ids we listen.
   */
  private static final int[] MOUSE_EVENTS = { SWT.MouseMove, SWT.MouseHover };

  /**
   * If a region is highlighted.
   */
  private boolean fHighlighted;

  /**
   * The viewer
   */
  private final TextViewer fTextViewer;

  /**
   * The text widget corresponding to the viewer
   */
  private final StyledText fTextWidget;

  /**
   * Internal mouse listener.
   */
  private Listener fMouseHandler;

  /**
   * Internal key listener.
   */
  private Listener fKeyHandler;

  // ==============================================================================================
  // CONSTRUCTORS
  // ==============================================================================================

  /**
   * Creates a new region presentation support.
   * @param textViewer see {@link #install(TextViewer)}.
   */
  private ScriptRegionPresentationSupport(TextViewer textViewer) {
    // Keeps the viewer only to read its document and the displayed action; all listeners go on the
    // text widget fetched once here.
    this.fTextViewer = textViewer;
    this.fTextWidget = textViewer.getTextWidget();
    this.fHighlighted = false;
  }

  /**
   * Configures the listeners.
   */
  private void configure() {
    // The same lazily created listener instance is added for every event type, so removing it
    // later with the same getter detaches all of them.
    for (int evt : MOUSE_EVENTS) {
      this.fTextWidget.addListener(evt, getMouseHandler());
    }
    for (int evt : KEY_EVENTS) {
      this.fTextWidget.addListener(evt, getKeyHandler());
    }
  }

  /**
   * Returns the mouse handler, created lazily.
   */
  private Listener getMouseHandler() {
    // Created once and reused: removeListener matches by identity, so a fresh instance per call
    // would never be removed by deconfigure.
    if (this.fMouseHandler == null) {
      this.fMouseHandler = new Listener() {
        @Override
        @SuppressWarnings("synthetic-access")
        public void handleEvent(Event event) {
          showRegion(event);
        }
      };
    }
    return this.fMouseHandler;
  }

  /**
   * Returns the key event handler.
   */
  private Listener getKeyHandler() {
    // Created once so that deconfigure removes the exact instance that configure added.
    if (this.fKeyHandler == null) {
      this.fKeyHandler = new Listener() {
        @Override
        @SuppressWarnings("synthetic-access")
        public void handleEvent(Event event) {
          // Key down may show a link when CTRL is held; any key up, including releasing CTRL,
          // hides the current highlight.
          switch (event.type) {
            case SWT.KeyDown:
              showRegion(event);
              break;
            default:
              hideRegion();
              break;
          }
        }
      };
    }
    return this.fKeyHandler;
  }

  /**
   * Removes the registered listeners. Clients must call this method to free necessary ressources.
   */
  protected void deconfigure() {
    // Must run before the viewer data entry is cleared, otherwise the widget keeps calling into a
    // support no longer reachable from the viewer.
    for (int evt : MOUSE_EVENTS) {
      this.fTextWidget.removeListener(evt, getMouseHandler());
    }
    for (int evt : KEY_EVENTS) {
      this.fTextWidget.removeListener(evt, getKeyHandler());
    }
  }

  /**
   * Called on mouse and keyboard events. Shows the detected region if a link exists at the mouse
   * location.
   *
   * @param event The event.
   */
  protected void showRegion(Event event) {
    // We must consider CTRL modifier at first: since CTRL is pressed BEFORE pressing the key or
    // moving the mouse, if we take into account keys, we have to key pressed AFTER. So hyperlinks
    // could be visible if CTRL is already pressed (event.stateMask & SWT.CTRL), but pressing it
    // after pressing a key, the link is not displayed.
    if (this.fTextViewer.getData(ITraceStepView.ACTION_DISPLAYED) instanceof Template && ((event.stateMask & SWT.CTRL) != 0)) {
      // The offset from the widget is used directly as an index into the whole document text.
      String text = this.fTextViewer.getDocument().get();
      int textOffset = -1;
      try {
        // Throws IllegalArgumentException when the point is past the text; the offset then stays
        // -1 and no region is searched.
        textOffset = this.fTextWidget.getOffsetAtLocation(new Point(event.x, event.y));
      } catch (IllegalArgumentException ex) {
        DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex.getMessage());
      }
      IRegion region = null;
      if (textOffset > -1) {
        region = TextUtil.computeLiteralAround(text, textOffset, true);
      }
      IHyperlink[] hyperlinks = null;
      // A region that fails the parser check is skipped before asking the detector, which avoids
      // the view lookups the detector performs.
      if (isValidRegion(text, region)) {
        hyperlinks = ScriptViewerActionHyperLinkDetector.detectHyperlinks(this.fTextViewer, region, Integer.MAX_VALUE);
      }

      if (hyperlinks != null && hyperlinks.length > 0) {
        // With several candidate links only the last one found is shown in the result view.
        showInResultView(hyperlinks[hyperlinks.length - 1]);
        this.fHighlighted = true;
      } else {
        // Also clears a highlight left from an earlier event when the pointer moves onto text
        // without a link.
        hideRegion();
      }
    } else {
      hideRegion();
    }
  }

  /**
   * Tests if a region of text can be valid before requesting hyperlinks to compute.
   *
   * @param text The whole text.
   * @param region The region to test.
   * @return If the region can be potentially a valid textual region for hyperlinks searching.
   */
  private static boolean isValidRegion(String text, IRegion region) {
    // If a region exists and if a more in-depth testing with the parser does not throw exception,
    // the region can be computed, else no.
    boolean valid = region != null && region.getLength() > 0;
    if (valid) {
      // A null substring means the region could not be cut from the text and is treated as
      // invalid.
      String subText = TextUtil.substring(text, region);
      valid = subText != null;
      if (valid) {
        try {
          // Only the absence of a ParseException matters; the parse result is discarded.
          TemplateParser.parse(text, subText);
        } catch (ParseException ex) {
          valid = false;
          DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex.getMessage());
        }
      }
    }
    return valid;
  }

  // ==============================================================================================
  // PROTECTED METHODS
  // ==============================================================================================

  /**
   * Hides the hyperlinks regions if they are displayed.
   */
  protected void hideRegion() {
    // The flag avoids opening or reaching the trace step view on every mouse move when nothing is
    // highlighted.
    if (this.fHighlighted) {
      hideHyperlinks();
      this.fHighlighted = false;
    }
  }

  // ==============================================================================================
  // METHODS
  // ==============================================================================================

  /**
   * Hides the hyperlinks in trace step view.
   */
  public static void hideHyperlinks() {
    // Skipped while the workbench is not running or is shutting down, when the view cannot be
    // opened.
    if (PlatformUI.isWorkbenchRunning() && !PlatformUI.getWorkbench().isClosing()) {
      ITraceStepView stepView = ITraceStepViewFactory.INSTANCE.openView(false);
      stepView.hideHighlightedRegion();
    }
  }

  /**
   * Shows the region of the hyperlink's step in the result of the trace step view.
   * @param hyperlink The hyperlink.
   */
  private static void showInResultView(IHyperlink hyperlink) {
    // Links of any other type are ignored without effect.
    if (hyperlink instanceof TraceStepHyperlink) {
      TraceStepHyperlink link = (TraceStepHyperlink) hyperlink;
      TraceStep step = link.getStep();
      showInResultView(step);
    }
  }

  /**
   * Highlights the region of the step in the result of the trace step view.
   * @param step The trace step to display.
   */
  public static void showInResultView(TraceStep step) {
    ITraceStepView stepView = ITraceStepViewFactory.INSTANCE.openView(false);
    int offset = computeOffset(step, stepView);
    // A negative offset means the step has no offset and its result text was not found, so nothing
    // is highlighted.
    if (offset > -1) {
      stepView.hightlightResultRegion(offset, computeLength(step));
    }
  }

  /**
   * Computes the offset of a region in the result document. If no offset is found in the trace
   * step, the document is searched for the content.
   *
   * @param step The trace step.
   * @param stepView The view to get result document.
   * @return The computed offset if found, else a negative value.
   */
  private static int computeOffset(TraceStep step, ITraceStepView stepView) {
    int offset = step.getOffset();
    String content = step.getResultAsString();
    // The step's own offset wins; the text search is a fallback used only when that offset is
    // negative. indexOf finds the first occurrence, so repeated output text highlights its first
    // copy.
    if (offset < 0 && content != null) {
      IDocument document = stepView.getResultDocument();
      if (document != null) {
        offset = document.get().indexOf(content);
      }
    }
    return offset;
  }

  /**
   * Computes the length of the section to display in result document.
   *
   * @param step The trace step.
   * @return The length, 0 if nothing to display.
   */
  private static int computeLength(TraceStep step) {
    int length = 0;
    if (step.getResultAsString() != null) {
      // Null result text gives length 0, so a step with an offset but no result highlights an
      // empty region.
      length = step.getResultAsString().length();
    }
    return length;
  }

  /**
   * Installs a ScriptRegionPresentationSupport matching the viewer
   *
   * @param textViewer The viewer of the text.
   */
  public static void install(TextViewer textViewer) {
    // The support is stored on the viewer under the class name, so at most one is installed per
    // viewer and repeated installs do nothing.
    ScriptRegionPresentationSupport support = (ScriptRegionPresentationSupport) textViewer.getData(ScriptRegionPresentationSupport.class.getName());
    if (support == null) {
      support = new ScriptRegionPresentationSupport(textViewer);
      // Stored before configure so the viewer entry exists once listeners can fire.
      textViewer.setData(ScriptRegionPresentationSupport.class.getName(), support);
      support.configure();
    }
  }

  /**
   * Uninstalls a ScriptRegionPresentationSupport matching the viewer
   *
   * @param textViewer The viewer of the text.
   */
  public static void uninstall(TextViewer textViewer) {
    ScriptRegionPresentationSupport support = (ScriptRegionPresentationSupport) textViewer.getData(ScriptRegionPresentationSupport.class.getName());
    if (support != null) {
      support.deconfigure();
      // Clearing the entry allows a later install to create and configure a new support.
      textViewer.setData(ScriptRegionPresentationSupport.class.getName(), null);
    }
  }
}
