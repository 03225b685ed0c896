package com.mia.studio.transformation.ui.jface.internal.editor.util;

import com.mia.common.Resolvable;
import com.mia.studio.transformation.ui.jface.internal.editor.action.BackingActionSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.action.IActionSupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.internal.ui.javaeditor.CompilationUnitEditor;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import scriptor.trans.rules.Service;
import scriptor.trans.rules.java.JavaService;

/**
 * Embeds the Java editor of the source file of a Java service in a unit editor. The support is
 * stored on the text widget of the editor under its class name, with the service under the
 * {@link Resolvable} class name, so code holding the widget reaches both; it owns the editor,
 * which it saves and disposes.
 */
public class JavaEditionSupport {

	private final IEditorPart fParent;

	private Service fService;

	private IActionSupport fActionDelegator;

	private CompilationUnitEditor fEditor;

	private BackingActionSupport fActionSupport;

	/**
	 * @param parent the editor that hosts the Java editor
	 * @param service the edited Java service
	 */
	public JavaEditionSupport(IEditorPart parent, Service service) {
		fParent = parent;
		fService = service;
	}

	/**
	 * @param editor an editor, may be null
	 * @return the support of the given editor when it is an embedded Java editor, else null
	 */
	public static JavaEditionSupport get(IEditorPart editor) {
		JavaEditionSupport result = null;
		if (editor != null) {
			final Control control = editor.getAdapter(Control.class);
			if (control != null && !control.isDisposed()) {
				// A disposed widget yields null, so a support whose widget is gone is no longer
				// found.
				result = (JavaEditionSupport) control.getData(JavaEditionSupport.class.getName());
			}
		}
		return result;
	}

	/**
	 * @return true if the editor is an embedded Java editor
	 */
	public static boolean isJavaEditor(IEditorPart editor) {
		return get(editor) != null;
	}

	/**
	 * @param actionDelegator where the global actions of the Java editor are forwarded
	 */
	public void setActionDelegator(IActionSupport actionDelegator) {
		fActionDelegator = actionDelegator;
	}

	/**
	 * Creates the Java editor on the source file.
	 */
	public void init(IFile sourceFile, IEditorSite site) throws PartInitException {
		fEditor = new CompilationUnitEditor();
		// The site is chosen once, here, so setActionDelegator must be called before init to take
		// effect. With a delegator, the Java editor gets an inner site built on the host; without
		// one, it gets the host's site itself.
		final IEditorSite innerSite = fActionDelegator == null ? site : InnerEditorSiteSupport.create(fParent, site)
				.getInnerSite();
		fEditor.init(innerSite, new FileEditorInput(sourceFile));
	}

	public void createPartControl(Composite parent) {
		fEditor.createPartControl(parent);
		final Control control = fEditor.getAdapter(Control.class);
		if (control != null) {
			// These keys are how get(IEditorPart) and code holding the widget find the support and
			// the service. If the editor does not adapt to Control, nothing is stored, and get
			// returns null for it.
			control.setData(JavaEditionSupport.class.getName(), this);
			control.setData(Resolvable.class.getName(), fService);
		}
	}

	/**
	 * @return the Java editor, null before {@link #init(IFile, IEditorSite)}
	 */
	public ITextEditor getEditor() {
		return fEditor;
	}

	public IEditorPart getParent() {
		return fParent;
	}

	public Service getService() {
		return fService;
	}

	/**
	 * @return the actions of the Java editor, remembering those replaced by the host
	 */
	public BackingActionSupport getActionSuport() {
		// Created once and then reused. Each call reads fEditor at that moment, so the actions
		// need a live editor and must not be used after dispose.
		if (fActionSupport == null) {
			fActionSupport = new BackingActionSupport(new IActionSupport() {
				private final List<String> fIds = new ArrayList<String>();

				@Override
				public void setAction(String commandId, IAction action) {
					// Each id is kept once, in the order it was first set. Setting an id again
					// replaces the action but leaves the list unchanged.
					if (!fIds.contains(commandId)) {
						fIds.add(commandId);
					}
					fEditor.setAction(commandId, action);
				}

				@Override
				public IAction getAction(String commandId) {
					return fEditor.getAction(commandId);
				}

				@Override
				public void removeAction(String actionID) {
					fIds.remove(actionID);
					// Removing means setting a null action on the editor under that id.
					fEditor.setAction(actionID, null);
				}

				@Override
				public List<String> getActionIds() {
					// This is a copy, so a caller may remove actions while it goes through the
					// ids.
					return new ArrayList<String>(fIds);
				}
			});
		}
		return fActionSupport;
	}

	/**
	 * Keeps the open editor for a reloaded service when it edits the same source file.
	 * 
	 * @return true if the editor now edits the given service, false if it must be rebuilt
	 */
	public boolean updateWith(JavaService service) {
		boolean result = false;
		try {
			final IFile file = service.getSourceFile();
			// The editor is kept only when it edits a file and that file equals the new service's
			// source file. A null file, another kind of input, another file or any exception gives
			// false, and then nothing is changed.
			if (fEditor != null && file != null && fEditor.getEditorInput() instanceof FileEditorInput
					&& file.equals(((FileEditorInput) fEditor.getEditorInput()).getFile())) {
				fService = service;
				final Control control = fEditor.getAdapter(Control.class);
				// The service is replaced even when the widget is already gone; only the widget's
				// entry is skipped.
				if (control != null && !control.isDisposed()) {
					control.setData(Resolvable.class.getName(), service);
				}
				result = true;
			}
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	public void doSave(IProgressMonitor monitor) {
		if (fEditor != null) {
			fEditor.doSave(monitor);
		}
	}

	public void dispose() {
		if (fEditor != null) {
			final Control control = fEditor.getAdapter(Control.class);
			if (control != null && !control.isDisposed()) {
				// Only the support entry is cleared; the service entry stays on the widget until
				// the widget is disposed.
				control.setData(JavaEditionSupport.class.getName(), null);
			}
			fEditor.dispose();
			// Nulled so that a second dispose, and a later doSave, do nothing.
			fEditor = null;
		}
	}
}
