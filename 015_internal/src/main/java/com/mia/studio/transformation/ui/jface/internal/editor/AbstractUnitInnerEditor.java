package com.mia.studio.transformation.ui.jface.internal.editor;

import com.mia.common.Resolvable;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IEditorInput;

/**
 * Common class for the inner editors related to a service set resource.
 */
public abstract class AbstractUnitInnerEditor extends
		AbstractResolvableEditor implements IUnitInnerEditor {

	private IUnitEditor fMaster;

	private EditorUndoContext fUndoContext;

	/**
	 * Will be always the class set with
	 * {@link IUnitInnerEditor#setMaster(IUnitEditor)}
	 */
	public AbstractUnitEditor getMaster() {
		// Throws ClassCastException if the master set is not an AbstractUnitEditor; a null master
		// returns null.
		return (AbstractUnitEditor) fMaster;
	}

	public void setMaster(IUnitEditor masterEditor) {
		fMaster = masterEditor;
	}

	/**
	 * @return the viewer that shows the editor's elements, or null when it has none
	 */
	public Viewer getViewer() {
		return null;
	}

	/**
	 * Fills the controls from the editor input once they exist. The master calls it on its
	 * explorer after creating the inner controls; the default has nothing to fill.
	 */
	public void initContents() {
		// Nothing to fill by default.
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor
	 * #getResolvableEditorInput()
	 */
	public IUnitEditorInput getResolvableEditorInput() {
		// The inner editor's own input wins; the master's input is used only when the inner input
		// is not an IUnitEditorInput.
		IUnitEditorInput unitInput = null;

		final IEditorInput input = getEditorInput();

		if (input instanceof IUnitEditorInput) {
			unitInput = (IUnitEditorInput) input;
		}
		if ((unitInput == null) && (getMaster() != null)) {
			unitInput = getMaster().getResolvableEditorInput();
		}
		return unitInput;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.mia.studio.transformation.ui.jface.internal.editor.
	 * IResolvableEditor#getUndoContext()
	 */
	public IUndoContext getUndoContext() {
		if (fUndoContext == null) {
			// This context matches the workbench's global context, and the master context is made
			// to match it, so operations can be undone from either one.
			fUndoContext = new EditorUndoContext(this);
			fUndoContext.addMatch(getSite().getPage().getWorkbenchWindow()
					.getWorkbench().getOperationSupport().getUndoContext());

			EditorUndoContext masterContext = null;
			if (getMaster() != null) {
				masterContext = getMaster().getUndoContext();
			}
			if (masterContext != null) {
				masterContext.addMatch(fUndoContext);
			}
		}
		return fUndoContext;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor
	 * #revealElement(com.mia.common.Resolvable, boolean)
	 */
	public void revealElement(Resolvable element, boolean refreshLabels) {
		// Requires a master to be set; the call is delegated to it without a null check.
		getMaster().revealElement(element, refreshLabels);
	}

	public void showResolvableError(Resolvable resolvable) {
		getMaster().showResolvableError(resolvable);
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		getMaster().doSave(monitor);
	}

	@Override
	public Object getAdapter(Class adapter) {
		/*
		 * Adapters not found on this editor are asked from the master
		 */
		Object result = null;

		// An editor adapter is satisfied by this editor when its class fits, otherwise by the
		// master; any lookup left unresolved falls back to the master.
		if (IResolvableEditor.class.isAssignableFrom(adapter)) {
			if (adapter.isAssignableFrom(getClass())) {
				result = this;
			} else {
				final AbstractUnitEditor editor = getMaster();
				if (editor != null && adapter.isAssignableFrom(editor.getClass())) {
					result = editor;
				}
			}
		} else if (IUndoContext.class.isAssignableFrom(adapter)) {
			result = getUndoContext();
		} else {
			result = super.getAdapter(adapter);
		}

		if ((result == null) && (getMaster() != null)) {
			result = getMaster().getAdapter(adapter);
		}

		return result;
	}
}
