package com.mia.studio.generation.ui.jface.internal.launch.handlers;

import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Handler permettant d'afficher une boite de dialogue de confirmation concernant le repertoire de generation.
 */

public class GenerationMiaEmptyGenerationDirHandler implements IStatusHandler {

	/**
	 * Returns Boolean.TRUE only if the user confirms. The directory is read only when source is an
	 * array of exactly one element, which must be a String, otherwise a ClassCastException is
	 * thrown; any other source shows the dialog with an empty directory.
	 */
	public Object handleStatus(final IStatus status, final Object source) throws CoreException {
		final Boolean[] result = { Boolean.FALSE };
		String directory = ""; //$NON-NLS-1$
		if (source instanceof Object[]) {
			final Object[] objects = (Object[]) source;
			if (objects.length == 1) {
				directory = (String) objects[0];
			}
		}
		doHandleStatus(result, directory);
		return result[0];
	}

	/**
	 * Display.syncExec blocks the calling thread until the dialog closes on the UI thread, so
	 * result[0] is set before handleStatus reads it. Arrays let the anonymous Runnable write back
	 * into final locals.
	 */
	private void doHandleStatus(final Boolean[] result, final String directory) {
		final boolean[] dialogStatus = { true };
		final Object lock = this;
		final Display display = PlatformUI.getWorkbench().getDisplay();
		final Runnable runnable = new Runnable() {
			public void run() {
				dialogStatus[0] = showMessageDialog(directory);
				// Wakes any thread waiting on this handler once the dialog has answered.
				synchronized (lock) {
					lock.notifyAll();
				}
				result[0] = dialogStatus[0];
			}
		};
		display.syncExec(runnable);
	}

	/**
	 * Affiche une boite de dialogue de confirmation concernant le repertoire de generation.
	 * 
	 * @return true si l'utilisateur clique sur OK
	 */
	protected boolean showMessageDialog(final String directory) {
		final Shell shell = getShell();
		return MessageDialog.openConfirm(shell, Messages.EmptyGenerationDir_title, MessageFormat.format(
				Messages.EmptyGenerationDir_message, directory));
	}

	/**
	 * Renvoie le <code>Shell</code> actif.
	 * 
	 * <p>
	 * <b>Note:</b> N'utilisez pas cette methode quand vous pouvez obtenir une instance de Shell
	 * </p>
	 */
	public static Shell getShell() {
		// May return null when no workbench window exists; MessageDialog then opens without a
		// parent shell.
		Shell shell = null;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Pas de window active, recupere la window principale si elle existe
		if (window == null) {
			final IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
			if (windows.length > 0) {
				shell = windows[0].getShell();
			}
		} else {
			shell = window.getShell();
		}
		return shell;
	}

}
