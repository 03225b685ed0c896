package com.mia.studio.generation.ui.jface.internal.wizard;

import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.perspectives.EditionPerspectiveFactory;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * This is a static class that decides when to switch to the studio
 * perspective and performs the switch operation.
 * 
 * If you need to perform the switch for some reason you can use this class:
 * 
 * <pre>
 * EditionPerspectiveManager.switchToPerspective(myWorkbenchWindow);
 * </pre>
 * 
 * 
 */
public class EditionPerspectiveManager {

	/**
	 * When true, switchToPerspective does nothing, whatever the preference says. The flag is
	 * static, so it applies to every caller until it is reset.
	 */
	private static boolean disableSwitch = false;

	/**
	 * Decides, from the preference or by asking the user, whether the switch
	 * shall be performed.
	 * 
	 * @param window
	 *            the current workbench window
	 * @return true if the perspective shall be switched
	 */
	private static boolean shouldSwitchPerspective(IWorkbenchWindow window) {
		boolean shouldSwitch = false;
		String switchPerspective = getSwitchEditionPerspectivePreference();
		// This check comes first so that no dialog is shown when the window already shows the
		// perspective.
		if (isCurrentPerspective(window)) {
			// If it is already the current perspective, do not switch
			shouldSwitch = false;
		} else if ("always".equals(switchPerspective)) { //$NON-NLS-1$
			shouldSwitch = true;
		} else if ("never".equals(switchPerspective)) { //$NON-NLS-1$
			shouldSwitch = false;
		} else {
			// If no preference was selected, open a dialog to ask for the user's opinion
			StringBuilder message = new StringBuilder();
			message.append("This kind of Project is associated with the Mia Studio Edition perspective.\n\n"); //$NON-NLS-1$
			message.append("This perspective is designed to support efficient development and integration of Mia-Studio projects.\n\n"); //$NON-NLS-1$
			message.append("Do you want to open this perspective now?"); //$NON-NLS-1$

			// The dialog is given the same store and key that
			// getSwitchEditionPerspectivePreference reads. If the user ticks the toggle, the
			// answer is remembered and later calls skip the dialog.
			MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(window.getShell(),
					"Confirm Perspective Switch", message.toString(), null, false, //$NON-NLS-1$
					GenerationUiJfacePlugin.getDefault().getPreferenceStore(),
					"SwitchEditionPerspective"); //$NON-NLS-1$
			// Only an explicit Yes switches. No, or closing the dialog, keeps the current
			// perspective.
			shouldSwitch = dialog.getReturnCode() == IDialogConstants.YES_ID;
		}
		return shouldSwitch;
	}

	/**
	 * Returns true if the current perspective in the given window is this
	 * perspective
	 * 
	 * @param window
	 *            the current workbench window
	 * @return true if the current perspective in the given window is this
	 *         perspective
	 */
	private static boolean isCurrentPerspective(IWorkbenchWindow window) {
		String perspectiveId = EditionPerspectiveFactory.getPerspectiveId();
		boolean isCurrent = false;
		// A window without an active page, or a page without a perspective, counts as not current.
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
	 * Switch to the Edition perspective for the given window if the current
	 * preferences says so.
	 * 
	 * @param window
	 */
	public static void switchToPerspective(IWorkbenchWindow window) {
		// The flag is tested first so that a disabled switch never opens the question dialog.
		if (!disableSwitch && shouldSwitchPerspective(window)) {
			IPerspectiveRegistry registry = window.getWorkbench().getPerspectiveRegistry();
			IWorkbenchPage page = window.getActivePage();
			page.setPerspective(registry.findPerspectiveWithId(EditionPerspectiveFactory.getPerspectiveId()));
		}
	}

	/**
	 * Returns the stored value of the switch perspective preference.
	 * 
	 * @return the preference value
	 */
	private static String getSwitchEditionPerspectivePreference() {
		return GenerationUiJfacePlugin.getDefault().getPreferenceStore()
				.getString("SwitchEditionPerspective"); //$NON-NLS-1$
	}

	/**
	 * set the Disable switch flag.
	 * 
	 * @param disable
	 */
	public static void doDisableSwitch(boolean disable) {
		disableSwitch = disable;
	}
}
