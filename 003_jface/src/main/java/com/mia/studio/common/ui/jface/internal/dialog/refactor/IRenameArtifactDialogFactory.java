/*
 * Holds one shared factory instance that builds RenameArtifactDialog objects and returns them
 * through the dialog interface.
 */
package com.mia.studio.common.ui.jface.internal.dialog.refactor;

import org.eclipse.swt.widgets.Shell;

public interface IRenameArtifactDialogFactory {

	IRenameArtifactDialogFactory INSTANCE = 
		new IRenameArtifactDialogFactory() {
			@Override
			public IRenameArtifactDialog create(Shell shell, String fileExtension, IRenameArtifactDialog.Controller controller) {
				return RenameArtifactDialog.create(shell, fileExtension, controller);
			}
		};
		
	IRenameArtifactDialog create(Shell shell, String fileExtension, IRenameArtifactDialog.Controller controller);
	
}
