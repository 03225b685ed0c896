/*
 * Holds one static ScriptorFrame as the model browser and shows it from a background job. The
 * first show builds the frame with the system look and feel and calls showView; later calls reuse
 * it and call restoreView. A callback passed to show runs once, on the first window activation
 * after the job adds its listener, and that listener then removes itself.
 */
package com.mia.studio.transformation.ui.jface.internal.modelbrowser;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.UIManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import scriptor.trans.view.ScriptorFrame;

public final class MiaStudioModelBrowser {

	/**
	 * Model Browser
	 */
	protected static ScriptorFrame frame;

	private MiaStudioModelBrowser() {
		// nothing
	}

	/**
	 * Get the Model Browser instance
	 * 
	 * @return the Model Browser instance
	 */
	public static ScriptorFrame getScriptorFrame() {
		return frame;
	}

	/**
	 * Show Model Browser
	 * 
	 * @throws CoreException
	 */
	public static void show(final FrameCallback callback) throws CoreException {
		// Captured before the frame is created, so restore is true only when a frame already
		// existed before this call.
		final boolean restore = frame != null;
		if (frame == null) {
			try {
				UIManager.setLookAndFeel(UIManager
						.getSystemLookAndFeelClassName());
			} catch (Exception ex) {
				// A look-and-feel failure is only logged at debug level; the frame is still built.
				DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), ex
						.getMessage());
			}
			frame = new ScriptorFrame(IScriptorFactory.INSTANCE.getScriptor(),
					null);
			
			frame.setTitle("Mia-Studio Model Browser");
		}

		if (frame != null) {
			Job job = new Job("MiaStudio-Browser_LauncherJob") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// The listener is added before the frame is shown, so the activation caused by
					// showing or restoring it is caught.
					frame.addWindowListener(new WindowAdapter() {
						@Override
						public void windowActivated(WindowEvent e) {
							// Removing the listener first makes the callback fire at most once per
							// show call; each call adds its own new listener.
							frame.removeWindowListener(this);
							if (callback != null) {
								try {
									callback.frameOpened(frame);
								} catch (CoreException e1) {
									// A failing callback is logged and does not affect the frame.
									MiaStudioLogger.logError(e1,
											TransformationUiJfacePlugin
													.getDefault());
								}
							}
						}
					});
					if (restore) {
						frame.restoreView();
					} else {
						frame.showView();
					}
					return Status.OK_STATUS;
				}
			};
			// A system job is hidden from the user's progress views.
			job.setSystem(true);
			job.schedule();
		}

	}

	/**
	 * used to execute an action after frame opening
	 * 
	 */
	public interface FrameCallback {
		public void frameOpened(ScriptorFrame frame) throws CoreException;
	}

}
