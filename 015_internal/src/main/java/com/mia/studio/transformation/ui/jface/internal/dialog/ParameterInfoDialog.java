package com.mia.studio.transformation.ui.jface.internal.dialog;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.ui.jface.internal.dialog.IDialog;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.widgets.ParameterInfoGroup;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import scriptor.trans.rules.Service;
import scriptor.trans.rules.TypeKind;

/**
 * The Class ParameterInfoDialog.
 * 
 */
public final class ParameterInfoDialog extends Dialog implements IDialog {
    /**
     * The Constant DEFAULT_NAME.
     */
    public static final String DEFAULT_NAME = "param";

    /**
     * The Constant DEFAULT_TYPE.
     */
    public static final TypeKind DEFAULT_TYPE = TypeKind.PrimitiveType.STRING;

    /**
     * Pixels added on each side of the packed content size. For content packed to 300x200 the
     * shell gets a minimum and initial size of 320x220.
     */
    private static final int MARGIN_SIZE = 10;

    /**
     * Null until createDialogArea runs; the accessors read and write the plain fields while it is
     * null and the group afterwards.
     */
    private ParameterInfoGroup fInfoGroup;

    private String fParamName = DEFAULT_NAME;

    private TypeKind fParamType = DEFAULT_TYPE;
    private String fDialogTitle;

    private final List<MetamodelDefinition> fAllowedMetamodels;

    /**
     * Instantiates a new parameter info dialog.
     * 
     * @param parentShell
     *            the parent shell
     * @param allowedMetamodels
     *            the allowed metamodels
     */
    private ParameterInfoDialog(Shell parentShell, List<MetamodelDefinition> allowedMetamodels) {
        super(parentShell);
        this.fAllowedMetamodels = allowedMetamodels;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#isResizable()
     */
    @Override
    protected boolean isResizable() {
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.window.Window#createContents(org.eclipse.swt.widgets
     * .Composite)
     */
    @Override
    protected Control createContents(Composite parent) {
        Control control = super.createContents(parent);

        // Packing computes the content's preferred size, which then becomes both the minimum and
        // the actual shell size.
        control.pack();
        Point size = control.getSize();
        getShell().setMinimumSize(size.x + MARGIN_SIZE * 2, size.y + MARGIN_SIZE * 2);

        Point minimumSize = new Point(size.x + MARGIN_SIZE * 2, size.y + MARGIN_SIZE * 2);
        getShell().setMinimumSize(minimumSize);
        getShell().setSize(minimumSize);

        // center the new dialog on its parent
        Rectangle parentDim = getShell().getParent().getBounds();
        // Centres the shell on its parent. Math.abs keeps the offset positive when the dialog is
        // larger than the parent: parent width 200 and dialog width 320 give an x offset of 60
        // from the parent's left edge.
        getShell().setLocation(parentDim.x + Math.abs(parentDim.width - minimumSize.x) / 2,
                parentDim.y + Math.abs(parentDim.height - minimumSize.y) / 2);

        return control;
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
        GridLayout areaLayout = new GridLayout();
        areaLayout.marginWidth = MARGIN_SIZE;
        areaLayout.marginHeight = MARGIN_SIZE;
        area.setLayout(areaLayout);

        this.fInfoGroup = new ParameterInfoGroup(this.fAllowedMetamodels);
        this.fInfoGroup.createContent(area, 0);
        // Values set before open were stored in the fields and are pushed into the new widgets
        // here.
        this.fInfoGroup.setParameterName(this.fParamName);
        this.fInfoGroup.setParameterType(this.fParamType);
        getShell().setText(getDialogTitle());

        return area;
    }

    /**
     * Sets the parameter name.
     * 
     * @param name
     *            The name to set
     */
    public void setParameterName(String name) {
        // A null name leaves the current name unchanged.
        if (name == null) {
            return;
        }
        if (this.fInfoGroup == null) {
            this.fParamName = name;
        } else {
            this.fInfoGroup.setParameterName(name);
        }
    }

    /**
     * Gets the parameter name.
     * 
     * @return Returns the parameter name.
     */
    public String getParameterName() {
        String result;
        if (this.fInfoGroup == null) {
            result = this.fParamName;
        } else {
            result = this.fInfoGroup.getParameterName();
        }
        return result;
    }

    /**
     * Sets the parameter type.
     * 
     * @param type
     *            The type to set
     */
    public void setParameterType(TypeKind type) {
        // A null type leaves the current type unchanged.
        if (type == null) {
            return;
        }
        if (this.fInfoGroup == null) {
            this.fParamType = type;
        } else {
            this.fInfoGroup.setParameterType(type);
        }
    }

    /**
     * Gets the parameter type.
     * 
     * @return Returns the parameter type.
     */
    public TypeKind getParameterType() {
        TypeKind result;
        if (this.fInfoGroup == null) {
            result = this.fParamType;
        } else {
            result = this.fInfoGroup.getParameterType();
        }
        return result;
    }

    /**
     * Sets the dialog title.
     * 
     * @param title
     *            the new dialog title
     */
    public void setDialogTitle(String title) {
        this.fDialogTitle = title;

        // The shell exists only once the dialog is created; before that the title is stored and
        // applied in createDialogArea.
        if (getShell() != null) {
            getShell().setText(title);
        }
    }

    /**
     * Gets the dialog title.
     * 
     * @return the dialog title
     */
    public String getDialogTitle() {
        if (this.fDialogTitle == null) {
            this.fDialogTitle = Messages.ParameterInfoDialog_ParameterProperties;
        }
        return this.fDialogTitle;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#getInitialSize()
     */
    @Override
    protected Point getInitialSize() {
        return new Point(420, 270);
    }

    /**
     * Creates the parameter.
     * 
     * @return the parameter
     */
    private Service.Parameter createParameter() {
        return new Service.Parameter(this.fParamName, this.fParamType);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
     */
    @Override
    protected void cancelPressed() {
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
        // The widget values are copied into the fields before super.okPressed disposes them,
        // because createParameter reads the fields after open returns.
        if (this.fInfoGroup != null) {
            this.fParamName = this.fInfoGroup.getParameterName();
            this.fParamType = this.fInfoGroup.getParameterType();
        }
        super.okPressed();
    }

    /**
     * Cancel.
     */
    public void cancel() {
        super.cancelPressed();
    }

    /**
     * Open.
     * 
     * @param shell
     *            The parent shell
     * @param initialName
     *            The initial parameter's name
     * @param initialType
     *            The initial parameter's type
     * @param dialogTitle
     *            The dialog's title
     * @param allowedMetamodels
     *            the allowed metamodels
     * @return The new Parameter, or null if the user hit "Cancel".
     */
    public static Service.Parameter open(Shell shell, String initialName, TypeKind initialType, String dialogTitle,
            List<MetamodelDefinition> allowedMetamodels) {
        // The setters below run before open, while no group exists, so they only store into
        // fields.
        ParameterInfoDialog dialog = new ParameterInfoDialog(shell, allowedMetamodels);
        dialog.setBlockOnOpen(true);
        dialog.setDialogTitle(dialogTitle);
        dialog.setParameterName(initialName);
        dialog.setParameterType(initialType);

        Service.Parameter result = null;
        if (dialog.open() == Window.OK) {
            result = dialog.createParameter();
        }

        return result;
    }

    /**
     * Open.
     * 
     * @param shell
     *            The parent shell
     * @param dialogTitle
     *            The dialog's title
     * @param allowedMetamodels
     *            the allowed metamodels
     * @return The new Parameter, or null if the user hit "Cancel".
     */
    public static Service.Parameter open(Shell shell, String dialogTitle, List<MetamodelDefinition> allowedMetamodels) {
        // Starts from DEFAULT_NAME and DEFAULT_TYPE.
        return open(shell, ParameterInfoDialog.DEFAULT_NAME, ParameterInfoDialog.DEFAULT_TYPE, dialogTitle,
                allowedMetamodels);
    }
}
