package com.mia.studio.generation.ui.jface.internal.viewers.tracestep.scriptsection;

import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.jdt.ui.text.JavaSourceViewerConfiguration;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.hyperlink.MultipleHyperlinkPresenter;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Viewer configuration for showing the Java body of a macro in the script section: the Java
 * highlighting plus the links to the actions the body calls.
 */
public class ScriptViewerMacroSourceViewerConfiguration extends JavaSourceViewerConfiguration {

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
   * Creates a new Java viewer configuration.
   *
   * @param colorManager the color manager
   * @param preferenceStore the preference store, can be read-only
   * @param editor the editor in which the configured viewer(s) will reside, or <code>null</code>
   * @param partitioning the document partitioning for this configuration, or <code>null</code>
   */
  public ScriptViewerMacroSourceViewerConfiguration(IColorManager colorManager, IPreferenceStore preferenceStore,
      ITextEditor editor, String partitioning) {
    // The Java configuration provides the highlighting and other Java services; only the hyperlink
    // parts are changed here.
    super(colorManager, preferenceStore, editor, partitioning);
  }

  // ============================================================================================
  // OVERRIDDEN METHODS
  // ============================================================================================

  @Override
  public IHyperlinkPresenter getHyperlinkPresenter(ISourceViewer sourceViewer) {
    // The presenter allows several links at one place to be listed for choosing.
    return new MultipleHyperlinkPresenter(COLOR_HYPERLINK);
  }

  @Override
  public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
    // The action detector comes first, before the detectors of the Java configuration.
    IHyperlinkDetector[] detectors = super.getHyperlinkDetectors(sourceViewer);
    // The Java configuration may give no detectors; the array then holds the action detector
    // alone.
    if (detectors == null) {
      detectors = new IHyperlinkDetector[1];
    } else {
      IHyperlinkDetector[] newDetectors = new IHyperlinkDetector[detectors.length + 1];
      // The Java detectors are copied from index 1, leaving slot 0 free: two Java detectors end at
      // 1 and 2 of a three-slot array.
      System.arraycopy(detectors, 0, newDetectors, 1, detectors.length);
      detectors = newDetectors;
    }
    // A new detector is made on each call, so none is shared between viewers.
    detectors[0] = new ScriptViewerActionHyperLinkDetector();
    return detectors;
  }

}
