package com.mia.studio.transformation.ui.jface.internal.editor.util;

import com.mia.common.Resolvable;
import com.mia.studio.common.ui.jface.internal.editor.text.SafeElementStateListener;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Context shared by an editor embedded inside another editor; it owns the element being edited and
 * the listeners tied to it.
 */
public interface IEmbeddedEditorContext {

	void convertStateListeners();

	/**
	 * @return the editor
	 */
	IEditorPart getEditor();

	/**
	 * @return the element
	 */
	Resolvable getElement();

	void safeRun(IRunnableWithProgress runnable, IProgressMonitor monitor);

	SafeElementStateListener getElementStateListener();

	/**
	 * The flag tells implementations whether the whole editor is closing or only the embedded part
	 * is being released.
	 */
	void dispose(boolean isClosing);

	/**
	 * If required, Refresh the java editor so that its content is up to date
	 * and mark it as Unmodified
	 */
	void ensureJavaEditorNotDirty(IWorkbenchPage currentPage);

	IAction createContextAction(IAction originalAction, IResolvableEditor part2);

	IRunnableWithProgress asRunnableWithProgress();

	/**
	 * Closes editors on the given page that still refer to this context's element.
	 */
	void closeEditorReferences(IWorkbenchPage activePage);

	void setElement(Resolvable element);

}
