/*
 * Moves the active workbench window to the Run perspective when a job in the scenario-evaluation
 * family is scheduled. install registers a single job-change listener whose scheduled callback
 * runs switchToPerspective on the UI thread. switchToPerspective first checks the static disable
 * flag, then asks shouldSwitchPerspective. That method reads the SwitchEvaluationPerspective
 * preference: ALWAYS, NEVER, or ask the user through a toggle dialog. After that the traces view
 * is handed a null trace, whatever the decision was.
 */
package com.mia.studio.transformation.ui.jface.internal.perspectives;

import com.mia.studio.transformation.internal.launch.ITransformationLaunchConstants;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.view.traces.ITracesViewHelper;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Utility class allowing Automatically switches to the Run Perspective when a
 * scriptor launch starts.
 *
 */
public class RunPerspectiveManager {

	/**
	 * Set through disableSwitch. While it is true, the perspective change is skipped but the trace
	 * view is still reset.
	 */
	private static boolean fDisableSwitch = false;

	/**
	 * This stays null until install runs, and install only builds and registers a listener while
	 * it is still null.
	 */
	private static IJobChangeListener fJobListener;

	public static void install() {
		if (fJobListener == null) {
			fJobListener = new JobChangeAdapter() {
				@Override
				public void scheduled(IJobChangeEvent event) {
					if (event.getJob().belongsTo(ITransformationLaunchConstants.FAMILY_SCENARIO_EVALUATION)) {
						// syncExec runs the dialog and the page access on the UI thread and blocks
						// the scheduling thread until the user answers.
						PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
							@Override
							public void run() {
								IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
								// There is no active window when the workbench is not focused, and
								// in that case nothing happens.
								if (window != null) {
									switchToPerspective(window);
								}
							}
						});
					}
				}
			};
			Job.getJobManager().addJobChangeListener(fJobListener);
		}
	}

	public static void uninstall() {
		Job.getJobManager().removeJobChangeListener(fJobListener);
	}

	private static boolean shouldSwitchPerspective(IWorkbenchWindow window) {
		boolean shouldSwitch = false;
		String switchPerspective = getSwitchEvaluationPerspectivePreference();
		// When the Run perspective is already showing, there is neither a switch nor a prompt,
		// whatever the preference says.
		if (isCurrentPerspective( window)) {
			shouldSwitch = false;
		} else if (MessageDialogWithToggle.ALWAYS.equals(switchPerspective)) {
			shouldSwitch = true;
		} else if (MessageDialogWithToggle.NEVER.equals(switchPerspective)) {
			shouldSwitch = false;
		} else {
			StringBuilder message = new StringBuilder();
			message.append(
					"This kind of launch is associated with the Mia Studio Transformation Run perspective.\n\n"); //$NON-NLS-1$
			message.append(
					"This perspective is designed to display transformation traces. It incorporates views for displaying generation traces tree, and trace step.\n\n"); //$NON-NLS-1$
			message.append("Do you want to open this perspective now?"); //$NON-NLS-1$

			// When the user ticks the toggle, the dialog stores ALWAYS or NEVER under the same key
			// that getSwitchEvaluationPerspectivePreference reads, so later launches skip the
			// prompt.
			MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(window.getShell(),
					"Confirm Perspective Switch", message.toString(), null, false,
					TransformationUiJfacePlugin.getDefault().getPreferenceStore(),
					"SwitchEvaluationPerspective");
			// Any answer other than Yes, including closing the dialog, leaves the current
			// perspective in place.
			shouldSwitch = dialog.getReturnCode() == IDialogConstants.YES_ID;
		}
		return shouldSwitch;
	}

	private static boolean isCurrentPerspective(IWorkbenchWindow window) {
		final String PERSPECTIVE_ID = RunPerspectiveFactory.getPerspectiveId();

		boolean isCurrent = false;

		IWorkbenchPage page = window.getActivePage();
		if (null != page) {
			final IPerspectiveDescriptor perspectiveDescriptor = page.getPerspective();

			if (null != perspectiveDescriptor) {
				// A missing page or perspective leaves isCurrent false, so the preference check
				// still runs.
				isCurrent = PERSPECTIVE_ID.equals(perspectiveDescriptor.getId());
			}
		}
		return isCurrent;
	}

	public static void switchToPerspective(IWorkbenchWindow window) {
		if (!fDisableSwitch) {
			if (shouldSwitchPerspective(window)) {
				IPerspectiveRegistry reg = window.getWorkbench().getPerspectiveRegistry();
				IWorkbenchPage page = window.getActivePage();
				// findPerspectiveWithId resolves the id defined by RunPerspectiveFactory in the
				// workbench registry.
				page.setPerspective(reg.findPerspectiveWithId(RunPerspectiveFactory.getPerspectiveId()));
			}
		}
		
		// This call sits outside both checks, so it runs on every call.
		ITracesViewHelper.INSTANCE.showTrace(null);
	}

	private static String getSwitchEvaluationPerspectivePreference() {
		// This key must match the one passed to the toggle dialog so that a remembered choice is
		// picked up.
		return TransformationUiJfacePlugin.getDefault().getPreferenceStore()
				.getString("SwitchEvaluationPerspective");
	}

	public static void disableSwitch(boolean disable) {
		fDisableSwitch = disable;
	}
}
