package com.mia.studio.generation.ui.jface.internal.launch;

import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.perspectives.RunPerspectiveFactory;
import com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsViewFactory;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeViewFactory;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import scriptor.generic.kernel.internal.IGenerationLaunchConstants;

public class RunPerspectiveManager {
	
	/**
	 * If this variable is set to true, then we don't switch to another PerspectivePart.
	 */
	private static boolean disableSwitch = false;

	/**
	 * Install a listener to scheduling of jobs in order to fire switching to the run perspective.
	 */
	public static void install() {
		// Each call registers a further listener, and none is removed here.
		IJobManager jobManager = Job.getJobManager();
		jobManager.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void scheduled(IJobChangeEvent event) {
				if (event.getJob().belongsTo(IGenerationLaunchConstants.FAMILY_SCENARIO_GENERATION)) {
					// Job listeners can be notified off the UI thread, so dialog and view work
					// runs through syncExec. This blocks the scheduling thread until the user
					// answers. With no active window, nothing is switched or opened.
					PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
						@Override
						public void run() {
							IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
							if (window != null) {
								switchToPerspective(window);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Decides from the preference, or by asking the user, whether to switch to the run perspective.
	 */
	private static boolean shouldSwitchPerspective(IWorkbenchWindow window) {
		boolean shouldSwitch = false;
		String switchPerspective = getSwitchEvaluationPerspectivePreference();

		// No need to ask the user whether he should switch if he is already using the
		// evaluation perspective.
		if (isCurrentPerspective(window)) {
			shouldSwitch = false;
		} else if (MessageDialogWithToggle.ALWAYS.equals(switchPerspective)) {
			shouldSwitch = true;
		} else if (MessageDialogWithToggle.NEVER.equals(switchPerspective)) {
			shouldSwitch = false;
		} else {
			StringBuilder message = new StringBuilder();
			message.append("This kind of launch is associated with the Mia Studio Generation Run perspective.\n\n");
			message.append("This perspective is designed to display generation results and trace . It incorporates views for displaying generation results, traces tree, and trace step.\n\n");
			message.append("Do you want to open this perspective now?");
			// With the toggle checked, the dialog stores the answer under
			// "SwitchEvaluationPerspective". That is the key
			// getSwitchEvaluationPerspectivePreference reads, so later launches stop asking.
			MessageDialogWithToggle dialog = MessageDialogWithToggle
					.openYesNoQuestion(window.getShell(), "Confirm Perspective Switch",
							message.toString(), null, false, GenerationUiJfacePlugin.getDefault()
									.getPreferenceStore(),
							"SwitchEvaluationPerspective");
			shouldSwitch = dialog.getReturnCode() == IDialogConstants.YES_ID;
		}
		return shouldSwitch;
	}

	private static boolean isCurrentPerspective(IWorkbenchWindow window) {
		String perspectiveId = RunPerspectiveFactory.getPerspectiveId();
		// False when the window has no active page or no perspective.
		boolean isCurrent = false;
		IWorkbenchPage page = window.getActivePage();
		if (page != null) {
			IPerspectiveDescriptor perspectiveDescriptor = page.getPerspective();
			if (perspectiveDescriptor != null) {
				isCurrent = perspectiveId.equals(perspectiveDescriptor.getId());
			}
		}
		return isCurrent;
	}

	/**
	 * Switches to the run perspective if wanted, then opens the results and traces tree views.
	 */
	public static void switchToPerspective(IWorkbenchWindow window) {
		if(! disableSwitch) {
			boolean shouldSwitch = shouldSwitchPerspective(window);
			if (shouldSwitch) {
				IWorkbench workbench = window.getWorkbench();
				IPerspectiveRegistry reg = workbench.getPerspectiveRegistry();
				IWorkbenchPage page = window.getActivePage();
				page.setPerspective(reg.findPerspectiveWithId(RunPerspectiveFactory.getPerspectiveId()));
			}
		}
		// The views open even when switching is disabled or declined.
		IGenerationResultsViewFactory.INSTANCE.openView(true);
		ITracesTreeViewFactory.INSTANCE.openView(false);
	}

	
	private static String getSwitchEvaluationPerspectivePreference() {
		return GenerationUiJfacePlugin.getDefault().getPreferenceStore().getString("SwitchEvaluationPerspective");
	}

	/**
	 * Allow to disable the switch into RunPerspectiveManager perspective.
	 * @param disable
	 */
	public static void doDisableSwitch(boolean disable) {
		// Only suppresses the prompt and the perspective change. The views still open.
		RunPerspectiveManager.disableSwitch = disable;
	}
}
