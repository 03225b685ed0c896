package com.mia.studio.common.ui.jface.internal.utils;

import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.ui.jface.internal.project.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionValidator;

/**
 * The class providing utility methods for accessing projects.
 * 
 */
public final class IProjectUiUtils {

    private static final String PROJECT_ICON_PATH = "icons/obj16/miaprj_obj.gif"; //$NON-NLS-1$

    private static final String PROJECT_WIZARD_ICON_PATH = "icons/obj16/miaprj_wiz.png"; //$NON-NLS-1$

    /**
     * Constructor. Restricts the instantiation.
     */
    private IProjectUiUtils() {
    }

    /**
     * Gets the Image of the project icon.
     * 
     * @return the project image
     */
    public static Image getProjectIcon() {
        return ImageUtils.getImage(ImageUtils.PI_COMMON_UI, PROJECT_ICON_PATH);
    }

    /**
     * Gets the ImageDescriptor of the project icon.
     * 
     * @return the project image descriptor
     */
    public static ImageDescriptor getProjectIconDescriptor() {
        return ImageUtils.getImageDescriptor(ImageUtils.PI_COMMON_UI, PROJECT_ICON_PATH);
    }

    /**
     * Gets the Image of the project wizard icon.
     * 
     * @return the project wizard image
     */
    public static Image getProjectWizardIcon() {
        return ImageUtils.getImage(ImageUtils.PI_COMMON_UI, PROJECT_WIZARD_ICON_PATH);
    }

    /**
     * Gets the ImageDescriptor of the project wizard icon.
     * 
     * @return the project wizard image descriptor
     */
    public static ImageDescriptor getProjectWizardIconDescriptor() {
        return ImageUtils.getImageDescriptor(ImageUtils.PI_COMMON_UI, PROJECT_WIZARD_ICON_PATH);
    }

    /**
     * Opens an directory selection dialog allowing user to select a mia project then return the corresponding IProject.
     * 
     * @param shell
     *            the shell that parent the dialog
     * @param title
     *            the dialog name
     * @param message
     *            an optional message
     * @return The project selected or null.
     */
    public static IProject openProjectSelectionDialog(Shell shell, String title, String message) {
        // A null message or title falls back to the same default message text.
        ContainerSelectionDialog selectionDialog = new ContainerSelectionDialog(shell, ResourcesPlugin.getWorkspace().getRoot(), false,
            message == null ? Messages.IProjectUiUtils_ProjectSelectionDialogMessage : message);
        selectionDialog.setTitle(title == null ? Messages.IProjectUiUtils_ProjectSelectionDialogMessage : title);
        // The validator rejects only paths that are not Mia Studio projects. Any selection that is
        // not an IPath passes with no error.
        selectionDialog.setValidator(new ISelectionValidator(){

            /**
             * @see org.eclipse.ui.dialogs.ISelectionValidator#isValid(java.lang.Object)
             */
            public String isValid(Object selection) {
                String errorMessage = null;
                if (selection instanceof IPath) {
                    if (IProjectUtils.getMiaStudioProject((IPath) selection) == null)
                        errorMessage = Messages.IProjectUiUtils_NotAMiaStudioProject;
                }

                return errorMessage;
            }
        });
        // Closed projects are hidden, so only open projects can be chosen.
        selectionDialog.showClosedProjects(false);
        selectionDialog.open();

        IProject prj = null;
        // The result is null or empty when the dialog is cancelled, and the method then returns
        // null.
        Object[] results = selectionDialog.getResult();
        if (results != null && results.length > 0) {
            // Only the first selected path is used. It is resolved again here, so it can still be
            // null if it is not a Mia Studio project.
            prj = IProjectUtils.getMiaStudioProject((IPath) results[0]);
        }

        return prj;
    }
}
