package com.mia.studio.common.ui.jface.internal.dialog;

/**
 * This generic interface defines common methods that can be found in all dialogs in MIA.
 * 
 */
public interface IDialog {
    /**
     * Indicates the user pressed the finish button, i.e. is committing changes.
     */
    void commit();

    /**
     * Indicates the user cancelled the dialog
     */
    void cancel();

    /**
     * Opens the dialog as modal dialog.
     * 
     * @return the dialog result
     * 
     * @see Window#OK
     * @see Window#CANCEL
     */
    int open();
}
