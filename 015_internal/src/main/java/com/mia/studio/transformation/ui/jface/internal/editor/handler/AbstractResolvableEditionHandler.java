package com.mia.studio.transformation.ui.jface.internal.editor.handler;

import com.mia.common.Resolvable;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditorInput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Provide base methods to execute handler on resolvable model(s).
 *
 */
public abstract class AbstractResolvableEditionHandler extends AbstractHandler {

  /**
   * Starts disabled, so the command stays off until setEnabled has seen an evaluation context with
   * a usable editor.
   */
  private boolean enabled = false;

  /**
   * Call to {@link #doExecute(ExecutionEvent, IAdaptable)} and then call
   * {@link IResolvableEditor#dirtyStateChanged()} to ensure that the
   * {@link IResolvableEditor} is notified of changes.
   */
  @Override
  public final Object execute(ExecutionEvent event) throws ExecutionException {
    IResolvableEditor editor = getEditor(event);
    try {
      // The editor is passed as the IAdaptable, so subclasses adapt it to find the model,
      // selection or display they act on.
      return doExecute(event, editor);
    } finally {
      // Runs in finally so the editor refreshes its dirty state even when doExecute throws.
      editor.dirtyStateChanged();
    }
  }

  /**
   * Return the current {@link IResolvableEditor} if it exists, {@code null} otherwise.
   * 
   * @param event the {@link ExecutionEvent}
   * @return the {@link IResolvableEditor} or {@code null}
   */
  protected static IResolvableEditor getEditor(ExecutionEvent event) throws ExecutionException {
    // The checked call throws an ExecutionException when there is no active editor, so the null
    // result below only covers an editor that is not an IResolvableEditor.
    IEditorPart part = HandlerUtil.getActiveEditorChecked(event);
    IResolvableEditor editor = null;
    if (part instanceof IResolvableEditor) {
      editor = (IResolvableEditor) part;
    }
    return editor;
  }

  /**
   * Return selected elements adaptable to the specified type in the active menu
   * {@link IStructuredSelection} if it exists and is not empty, or in the
   * current selection otherwise.
   *
   * @param <T> elements type
   * @param event the {@link ExecutionEvent}
   * @param adapter the element {@link Class}
   * @return the selected elements
   */
  protected static <T> List<T> getFromSelection(ExecutionEvent event, Class<T> adapter) {
    List<T> candidates = new ArrayList<>();
    // A context-menu selection takes priority over the workbench selection; an empty menu
    // selection counts as absent.
    IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getActiveMenuSelection(event);
    if (selection == null || selection.isEmpty()) {
      selection = (IStructuredSelection) HandlerUtil.getCurrentSelection(event);
    }
    ViewUtils.collectFromSelection(selection, adapter, candidates);
    // Callers get a read-only view and must copy it before adding elements.
    return Collections.unmodifiableList(candidates);
  }

  @Override
  public final boolean isEnabled() {
    return enabled;
  }

  @Override
  public final void setEnabled(Object evaluationContext) {
    if (evaluationContext instanceof IEvaluationContext) {
      final IEvaluationContext context = (IEvaluationContext) evaluationContext;
      // Only an IResolvableEditor active editor can enable the handler; any other part or a
      // missing variable leaves it disabled.
      Object editor = context.getVariable("activeEditor");
      IAdaptable info = null;
      if (editor instanceof IResolvableEditor) {
        info = (IResolvableEditor) editor;
      } 
      if (info == null) {
        enabled = false;
      } else {
        IResolvableEditorInput input = IAdapterUtils.adapt(info,
            IResolvableEditorInput.class);
        // Read-only inputs disable every subclass before checkEnablement is consulted, so
        // overrides only add further restrictions.
        enabled = (input != null && !input.isReadOnly() && checkEnablement(info)); // Check read only
      }
    } else {
      enabled = false;
    }
  }

  /**
   * Return {@code true} if the Handler is enabled, {@code false} otherwise. By
   * default the handler is enabled if the {@link IAdaptable} can be adapted to a
   * {@link Resolvable}
   * 
   * @param info the {@link IAdaptable}
   * @return {@code true} if the Handler is enabled, {@code false} otherwise
   */
  protected boolean checkEnablement(IAdaptable info) {
    // Synchronized on the handler, so enablement checks on the same instance do not run at the
    // same time.
    synchronized (this) {
      return info.getAdapter(Resolvable.class) != null;
    }
  }

  /**
   * Return the adapted instance of the object if exists, {@code null} otherwise.
   * 
   * @param info the {@link IAdaptable} to adapt
   * @param type the adapter {@link Class}
   * @return the adapted instance or {@code null}
   */
  protected static <T> T getAdapter(Object info, Class<T> type) {
    // Unchecked cast; the result is assumed to already be an instance of the requested type.
    return IAdapterUtils.adapt(info, type);
  }

  /**
   * Properly implement handler behavior on rule set element.
   */
  protected abstract Object doExecute(ExecutionEvent event, IAdaptable info) throws ExecutionException;

}
