package com.mia.studio.generation.ui.jface.internal.viewers.tracestep.scriptsection;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationViewUtils;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeView;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeViewFactory;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.viewers.StructuredSelection;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.trace.TraceStep;

/**
 * This class models the hyperlink used in TraceStepView.
 */
public final class TraceStepHyperlink implements IHyperlink {

  // ==============================================================================================
  // FIELDS
  // ==============================================================================================

  /**
   * The hyperlink region in script.
   */
  private final IRegion fRegion;

  /**
   * The called action. Never {@code null}.
   */
  private final MOFAction fCalledAction;

  /**
   * The selected trace step. Never {@code null}.
   */
  private final TraceStep fStep;

  // ==============================================================================================
  // CONSTRUCTORS
  // ==============================================================================================

  /**
   * Creates a new hyperlink.
   *
   * @param region The hyperlink region in script. Never {@code null}.
   * @param calledAction The called action. Never {@code null}.
   * @param step The selected trace step. Never {@code null}.
   */
  private TraceStepHyperlink(IRegion region, MOFAction calledAction, TraceStep step) {
    this.fRegion = region;
    this.fCalledAction = calledAction;
    this.fStep = step;
  }

  @Override
  public IRegion getHyperlinkRegion() {
    return this.fRegion;
  }

  @Override
  public String getTypeLabel() {
  // The action kind is used as the link's type label.
  return this.fCalledAction.getKind();
  }

  @Override
  public String getHyperlinkText() {
    String text = null;
    try {
      // Any failure of the qualified name falls back to the action's textual signature, so the
      // link always has text.
      text = GenerationViewUtils.getQualifiedDisplayName(this.fCalledAction);
    } catch (Exception ex) {
      DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex.getMessage());
      text = this.fCalledAction.getTextualSignature();
    }
    return text;
  }

  @Override
  public void open() {
    ITracesTreeView tracesTreeView = ITracesTreeViewFactory.INSTANCE.openView(true);
    // Opening the link selects the step in the traces tree view, opening that view if needed.
    tracesTreeView.setSelection(new StructuredSelection(this.fStep));
  }

  /**
   * @return fStep; never {@code null}.
   */
  public TraceStep getStep() {
    return this.fStep;
  }

  /**
   * @return fCalledAction; never {@code null}.
   */
  public MOFAction getCalledAction() {
    return this.fCalledAction;
  }

  /**
   * Creates a new TraceStepHyperlink.
   *
   * @param region see {@link #getHyperlinkRegion()}.
   * @param calledAction see {@link #getCalledAction()}.
   * @param step see {@link #getStep()}.
   * @return The created hyperlink.
   */
  public static TraceStepHyperlink valueOf(IRegion region, MOFAction calledAction, TraceStep step) {
    // Arguments are stored as given; the non-null rules of the fields depend on callers, since no
    // check is made here.
    return new TraceStepHyperlink(region, calledAction, step);
  }
}
