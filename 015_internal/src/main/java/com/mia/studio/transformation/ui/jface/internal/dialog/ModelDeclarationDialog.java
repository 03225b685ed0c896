/*
 * Shows a JFace dialog around a ModelDeclarationPropertyPage for creating or editing a model
 * declaration. The dialog owns the page and forwards every getter and setter to it. When OK is
 * pressed, the ICommitOperation given at construction decides where the page's values go:
 * NewOperation adds a declaration to a ModelDeclarationUnit, and SaveOperation has the page save
 * into an existing IModelDeclaration. The static openEdit and openNew methods build, configure and
 * block on the dialog.
 */
package com.mia.studio.transformation.ui.jface.internal.dialog;

import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.propertypage.ModelDeclarationPropertyPage;

import java.util.Collections;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import scriptor.trans.common.DirectionKind;
import scriptor.trans.rules.IModelDeclaration;
import scriptor.trans.rules.ModelDeclarationInfo;
import scriptor.trans.rules.ModelDeclarationUnit;
import scriptor.trans.rules.ModelID;

/**
 * The Class ModelDeclarationDialog.
 * 
 */
public class ModelDeclarationDialog extends Dialog implements IModelDeclarationDialog {

    /**
     * Interface ICommitOperation.
     */
    public interface ICommitOperation {

        /**
         * Commit.
         * 
         * @param page
         *            the page
         */
        void commit(ModelDeclarationPropertyPage page);
    }

    /**
     * The Class NewOperation.
     */
    public static class NewOperation implements ICommitOperation {
        /**
         * Unit that receives the declaration built from the page's values on commit.
         */
        private final ModelDeclarationUnit fUnit;

        /**
         * Instantiates a new new operation.
         * 
         * @param unit
         *            the unit
         */
        public NewOperation(ModelDeclarationUnit unit) {
            this.fUnit = unit;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.mia.studio.transformation.ui.jface.internal.dialog.ModelDeclarationDialog
         * .ICommitOperation#commit(com.mia.studio.transformation.ui.jface.
         * internal.propertypage.ModelDeclarationPropertyPage)
         */
        @Override
        public void commit(ModelDeclarationPropertyPage page) {
            String metamodelID = page.getMetamodelID();
            String modelID = page.getModelID();
            DirectionKind direction = page.getDirection();

            // The model ID text is turned into a ModelID through ModelID.parse before it is added,
            // and the declaration starts with an empty list as its last argument.
            fUnit.addModelDeclaration(metamodelID, ModelID.parse(modelID), direction, Collections.emptyList());
        }
    }

    /**
     * The Class SaveOperation.
     */
    public static class SaveOperation implements ICommitOperation {
        /**
         * Declaration the page writes its current values into when the dialog is committed.
         */
        private final IModelDeclaration fDeclaration;

        /**
         * Instantiates a new save operation.
         * 
         * @param declaration
         *            the declaration
         */
        public SaveOperation(IModelDeclaration declaration) {
            this.fDeclaration = declaration;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.mia.studio.transformation.ui.jface.internal.dialog.ModelDeclarationDialog
         * .ICommitOperation#commit(com.mia.studio.transformation.ui.jface.
         * internal.propertypage.ModelDeclarationPropertyPage)
         */
        @Override
        public void commit(ModelDeclarationPropertyPage page) {
            // Copying the values is left entirely to the page, so this operation adds nothing of
            // its own.
            page.save(fDeclaration);
        }
    }

    /**
     * Created in the constructor, before any widgets exist, and shared by every accessor and by
     * the commit operation.
     */
    private final ModelDeclarationPropertyPage fPage;
    /**
     * Stays null until setDialogTitle is called or getDialogTitle fills in the default.
     */
    private String fDialogTitle;
    private final ICommitOperation fOperation;

    /**
     * Instantiates a new model declaration dialog.
     * 
     * @param parentShell
     *            the parent shell
     * @param operation
     *            the operation
     */
    protected ModelDeclarationDialog(Shell parentShell, ICommitOperation operation) {
        super(parentShell);
        this.fPage = new ModelDeclarationPropertyPage();
        this.fOperation = operation;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
     */
    @Override
    protected void cancelPressed() {
        // Routes the button through the public cancel method, so code can also close the dialog
        // without a button press.
        cancel();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed() {
        commit();
    }

    /**
     * Commit.
     */
    public void commit() {
        // The operation runs before super.okPressed sets the return code and closes the dialog, so
        // it reads the page while the dialog is still open.
        this.fOperation.commit(fPage);
        super.okPressed();
    }

    /**
     * Cancel.
     */
    public void cancel() {
        super.cancelPressed();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.
     * widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // The page builds its controls inside the default dialog area, so its layout comes from
        // that composite.
        this.fPage.createContents(area);
        // The title is read here, during widget creation, so a title set before open() is the one
        // shown.
        getShell().setText(getDialogTitle());
        return area;
    }

    /**
     * Gets the dialog title.
     * 
     * @return the dialog title
     */
    protected String getDialogTitle() {
        if (this.fDialogTitle == null) {
            // Falls back to the new-declaration title when no title was set, which is what openNew
            // shows.
            this.fDialogTitle = Messages.ModelDeclarationDialog_NewModelDeclaration;
        }
        return this.fDialogTitle;
    }

    /**
     * Sets the dialog title.
     * 
     * @param dialogTitle
     *            the new dialog title
     */
    protected void setDialogTitle(String dialogTitle) {
        // Only stores the value; the shell text is set once in createDialogArea, so a change after
        // creation does not show.
        this.fDialogTitle = dialogTitle;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mia.studio.transformation.ui.jface.internal.dialog.
     * IModelDeclarationDialog#setMetamodelID(java.lang.String)
     */
    @Override
    public void setMetamodelID(String metamodelID) {
        this.fPage.setMetamodelID(metamodelID);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mia.studio.transformation.ui.jface.internal.dialog.
     * IModelDeclarationDialog#getMetamodelID()
     */
    @Override
    public String getMetamodelID() {
        return this.fPage.getMetamodelID();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mia.studio.transformation.ui.jface.internal.dialog.
     * IModelDeclarationDialog#setModelID(java.lang.String)
     */
    @Override
    public void setModelID(String modelID) {
        this.fPage.setModelID(modelID);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mia.studio.transformation.ui.jface.internal.dialog.
     * IModelDeclarationDialog#getModelID()
     */
    @Override
    public String getModelID() {
        return this.fPage.getModelID();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mia.studio.transformation.ui.jface.internal.dialog.
     * IModelDeclarationDialog#setDirection(scriptor.trans.common.DirectionKind)
     */
    @Override
    public void setDirection(DirectionKind direction) {
        this.fPage.setDirection(direction);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mia.studio.transformation.ui.jface.internal.dialog.
     * IModelDeclarationDialog#getDirection()
     */
    @Override
    public DirectionKind getDirection() {
        return this.fPage.getDirection();
    }

    /**
     * Inits the.
     * 
     * @param modelDeclaration
     *            the model declaration
     */
    public void init(IModelDeclaration modelDeclaration) {
        // Fills the page from an existing declaration; openEdit calls this once the page contents
        // exist.
        this.fPage.init(modelDeclaration);
    }

    /**
     * Open edit.
     * 
     * @param shell
     *            the shell
     * @param modelDeclaration
     *            the model declaration
     * @return the int
     */
    public static int openEdit(Shell shell, IModelDeclaration modelDeclaration) {
        // An anonymous subclass adds one step after widget creation, filling the page from the
        // declaration being edited.
        ModelDeclarationDialog dialog = new ModelDeclarationDialog(shell, new SaveOperation(modelDeclaration)) {
            /*
             * (non-Javadoc)
             * 
             * @see
             * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.
             * swt.widgets.Composite)
             */
            @Override
            protected Control createDialogArea(Composite parent) {
                Control control = super.createDialogArea(parent);

                // Comes after super.createDialogArea, so the page's contents have already been
                // created when init fills them.
                init(modelDeclaration);

                return control;
            }
        };

        dialog.setDialogTitle(Messages.ModelDeclarationDialog_ModelDeclarationProperties);
        // Blocking makes open() return only after the dialog closes, so its result shows which
        // button ended it.
        dialog.setBlockOnOpen(true);

        // The caller gets Window.OK or Window.CANCEL; on OK the SaveOperation has already written
        // into modelDeclaration.
        return dialog.open();
    }

    /**
     * Open new.
     * 
     * @param shell
     *            the shell
     * @return the model declaration info
     */
    public static ModelDeclarationInfo openNew(Shell shell) {
        ModelDeclarationInfo declaration = new ModelDeclarationInfo();

        // A SaveOperation writes into the fresh ModelDeclarationInfo, so on OK that object holds
        // the page's values.
        ModelDeclarationDialog dialog = new ModelDeclarationDialog(shell, new SaveOperation(declaration));
        dialog.setBlockOnOpen(true);

        if (dialog.open() != Window.OK) {
            // On cancel or close the partly filled info object is dropped and the caller receives
            // null.
            declaration = null;
        }

        return declaration;
    }
}
