/*
 * Configures the trace step view's script viewer without an editor connection: hyperlinks are
 * drawn in a fixed blue by a presenter that can offer several links at once, and the action
 * hyperlink detector is placed ahead of any detectors the template configuration supplies.
 */
package com.mia.studio.generation.ui.jface.internal.viewers.tracestep.scriptsection;

import com.mia.studio.generation.ui.jface.internal.editor.pkg.template.TemplateSourceViewerConfiguration;

import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.hyperlink.MultipleHyperlinkPresenter;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.RGB;

/**
 * Viewer configuration for showing the template section.
 */
public class ScriptViewerTemplateSourceViewerConfiguration extends TemplateSourceViewerConfiguration {

  // ============================================================================================
  // FIELDS
  // ============================================================================================

  /**
   * The color for hyperlinks.
   */
  private static final RGB COLOR_HYPERLINK = new RGB(0, 15, 255);

  // ============================================================================================
  // CONSTRUCTORS
  // ============================================================================================

  /**
   * Creates a new viewer configuration without editor connection.
   */
  public ScriptViewerTemplateSourceViewerConfiguration() {
    super(null);
  }

  // ============================================================================================
  // OVERRIDDEN METHODS
  // ============================================================================================

  @Override
  public IHyperlinkPresenter getHyperlinkPresenter(ISourceViewer sourceViewer) {
    // A new presenter is built on each call, so callers do not share one instance.
    return new MultipleHyperlinkPresenter(COLOR_HYPERLINK);
  }

  @Override
  public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
    IHyperlinkDetector[] detectors = super.getHyperlinkDetectors(sourceViewer);
    // With no inherited detectors, a single-slot array holds only the action detector.
    if (detectors == null) {
      detectors = new IHyperlinkDetector[1];
    } else {
      // Inherited detectors are copied one slot to the right to free index 0; for example, two
      // inherited detectors give an array of three, with them at indexes 1 and 2.
      IHyperlinkDetector[] newDetectors = new IHyperlinkDetector[detectors.length + 1];
      System.arraycopy(detectors, 0, newDetectors, 1, detectors.length);
      detectors = newDetectors;
    }
    // The action detector always ends up first in the returned array.
    detectors[0] = new ScriptViewerActionHyperLinkDetector();
    return detectors;
  }

}
