package com.mia.studio.transformation.ui.jface.internal.editor.util;

import com.mia.common.Resolvable;
import com.mia.common.util.Strings;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.util.IRegistration;
import com.mia.studio.common.ui.jface.views.ResolutionErrorView;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditorInput;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.IRuleSetEditor;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Tracks the different currently opened editor.
 * 
 */
public class EditorTracker implements IPartListener {

	/**
	 * The default ID for editors without tracking ID.
	 */
	private static final String UNKNOW_TRACKIND_KEY = "#UnknowTrackingEditor"; //$NON-NLS-1$
	/**
	 * The map between the tracking ID and the editor that is tracked.
	 */
	private final Map<String, IWorkbenchPart> fIDToEditorMap = Collections
			.synchronizedMap(new HashMap<String, IWorkbenchPart>());

	/**
	 * Set only once the part listener has been added; stays null when no part service was found,
	 * so uninstall then skips unregistering.
	 */
	private IRegistration fRegistration;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void partActivated(IWorkbenchPart part) {
		// A stub editor that only hands a file on has no unit input to show.
		if (part instanceof IResolvableEditor && ((IResolvableEditor) part).getResolvableEditorInput() == null)
			return;

		// update the error message view content.
		if (part instanceof IRuleSetEditor) {
			// Rule set editors are checked first because they report their whole unit rather than
			// a single element, so this branch must stay ahead of the generic resolvable case.
			IRuleSetEditor editor = (IRuleSetEditor) part;
			ResolutionErrorView.showResolvable(editor
					.getResolvableEditorInput().getUnit());
		} else if (part instanceof IResolvableEditor) {
			IResolvableEditor editor = (IResolvableEditor) part;
			final Resolvable element = editor.getResolvableEditorInput()
					.getElement();
			// Inputs without an element leave the error view showing whatever it showed before.
			if (element != null) {
				ResolutionErrorView.showResolvable(element);
			}
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
		// Ignore
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void partClosed(IWorkbenchPart part) {
		// Only resolvable editors are ever tracked, so other parts need no removal.
		if (part instanceof IResolvableEditor) {
			untrack((IResolvableEditor) part);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void partDeactivated(IWorkbenchPart part) {
		// Ignore
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void partOpened(IWorkbenchPart part) {
		if (part instanceof IResolvableEditor) {
			track((IResolvableEditor) part);
		}
	}

	/**
	 * Find a transformation editor corresponding to the given input.
	 * 
	 * @param input
	 *            the input of the editor to find.
	 * @return the editor or <code>null</code> if non.
	 */
	@SuppressWarnings("unchecked")
	public <T extends IResolvableEditor> T findEditor(
			IResolvableEditorInput input) {
		// Stays null when computing the key throws; the lookup is then skipped and null is
		// returned instead of propagating the failure.
		String key = null;
		try {
			key = EditorTracker.getKey(input);
		} catch (Exception ex) {
			DebugUtils.debug(TransformationUiJfacePlugin.getDefault(),
					ex.getMessage());
		}
		T editor = null;
		if (key != null) {
			// Unchecked cast: the caller's expected editor type is not verified, so a mismatch
			// surfaces as a ClassCastException at the call site.
			editor = (T) fIDToEditorMap.get(key);
		}
		return editor;
	}


	/**
	 * Compute the key used to track the opened editor.
	 * @param input the input in question.
	 * @return the key to track the editor.
	 */
	private static String getKey(IResolvableEditorInput input) {
		// All inputs with a null or empty tracking ID share one key, so only the last such editor
		// opened is found, and closing any of them removes that shared entry.
		// A part without a unit input (the stub editors that hand a file on) is not tracked.
		if (input == null)
			return null;
		String key = input.getTrackingID();
		if (Strings.isEmpty(key)) {
			key = UNKNOW_TRACKIND_KEY;
		}
		return key;
	}

	/**
	 * Track the given editor.
	 * 
	 * @param editor
	 *            the editor to track.
	 */
	public void track(IResolvableEditor editor) {
		// getKey returns null only for a part without unit input; a second editor with the same key
		// replaces the first in the map.
		String key = EditorTracker.getKey(editor.getResolvableEditorInput());
		if (key != null) {
			fIDToEditorMap.put(key, editor);
		}
	}

	/**
	 * Stop tracking the given editor.
	 * 
	 * @param editor
	 *            the editor to stop to track.
	 */
	public void untrack(IResolvableEditor editor) {
		// Removes by key, not by editor, so closing an editor can drop a different editor
		// registered later under the same key.
		fIDToEditorMap.remove(EditorTracker.getKey(editor
				.getResolvableEditorInput()));
	}

	/**
	 * Install the editor tracker.
	 */
	public void install() {
		// Every step may come back empty when no window is active yet; tracking is then disabled
		// with a warning rather than failing.
		final IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = null;
		if (workbench != null) {
			window = workbench.getActiveWorkbenchWindow();
		}

		final IPartService partService;
		if (window != null) {
			partService = window.getPartService();
		} else {
			partService = null;
		}

		if (partService == null) {
			MiaStudioLogger
					.logWarning(
							"Unable to locate the part service, editor tracking will be disable.", TransformationUiJfacePlugin.getDefault()); //$NON-NLS-1$
		} else {
			partService.addPartListener(this);
			fRegistration = new IRegistration() {

				@Override
				public void unregister() {
					// Removes the listener from the same part service it was added to, even if the
					// active window has changed since.
					partService.removePartListener(EditorTracker.this);
				}
			};
			// Uninstalls before the workbench shuts down, so tracked editors are closed while the
			// UI still exists; returning true never vetoes shutdown.
			PlatformUI.getWorkbench().addWorkbenchListener(
					new IWorkbenchListener() {

						@Override
						public boolean preShutdown(IWorkbench theWorkbench,
								boolean forced) {
							uninstall();
							return true;
						}

						@Override
						public void postShutdown(IWorkbench theWorkbench) {

						}
					});
		}
	}

	/**
	 * Uninstall the editor tracking, close all opened editor.
	 */
	public void uninstall() {
		if (fRegistration != null) {
			// Unregistering first stops partClosed from changing the map while the editors below
			// are closed.
			fRegistration.unregister();
		}
		// Copies the editors out before closing them, so the map is not iterated while it may
		// change.
		List<IResolvableEditor> editors = new LinkedList<IResolvableEditor>();

		for (IWorkbenchPart part : fIDToEditorMap.values()) {
			if (part instanceof IResolvableEditor) {
				editors.add((IResolvableEditor) part);
			}
		}

		for (IResolvableEditor editor : editors) {
			editor.close(false);
		}

	}

	/**
	 * Check the tracked editors.
	 * 
	 * @return <code>true</code> if no editor is tracked.
	 */
	public boolean unitEditorOpened() {
		// Despite the name, this returns true when no editor is tracked.
		return fIDToEditorMap.isEmpty();
	}
}
