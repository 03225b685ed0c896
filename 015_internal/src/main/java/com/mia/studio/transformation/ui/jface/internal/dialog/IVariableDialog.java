package com.mia.studio.transformation.ui.jface.internal.dialog;

import com.mia.resource.VisibilityKind;
import com.mia.studio.common.ui.jface.internal.dialog.IDialog;

import scriptor.trans.rules.TypeKind;

/**
 * Interface IVariableDialog. This interface is implemented by the dialog the
 * user to post-create or edit a variable that is already created.
 *
 * 
 */
public interface IVariableDialog extends IDialog {

    /**
     * Sets the name.
     * 
     * @param id
     *            the new name
     */
    void setName(String id);

    /**
     * Gets the name.
     * 
     * @return the name
     */
    String getName();

    /**
     * Gets the visibility.
     * 
     * @return the visibility
     */
    VisibilityKind getVisibility();

    /**
     * Sets the visibility.
     * 
     * @param visibility
     *            the new visibility
     */
    void setVisibility(VisibilityKind visibility);

    /**
     * Gets the type.
     * 
     * @return the type
     */
    TypeKind getType();

    /**
     * Sets the type.
     * 
     * @param type
     *            the new type
     */
    void setType(TypeKind type);
}
