package com.mia.studio.transformation.ui.jface.internal.dialog;

import com.mia.studio.common.ui.jface.internal.dialog.IDialog;

import scriptor.trans.common.DirectionKind;

/**
 * Interface IModelDeclarationDialog This interface is implemented by the dialog
 * that allows the user to post-create or edit a model declaration that is
 * already created.
 *
 **/
public interface IModelDeclarationDialog extends IDialog {

    /**
     * Sets the metamodel ID.
     * 
     * @param metamodelID
     *            the new metamodel ID
     */
    void setMetamodelID(String metamodelID);

    /**
     * Gets the metamodel ID.
     * 
     * @return the metamodel ID
     */
    String getMetamodelID();

    /**
     * Sets the model ID.
     * 
     * @param modelID
     *            the new model ID
     */
    void setModelID(String modelID);

    /**
     * Gets the model ID.
     * 
     * @return the model ID
     */
    String getModelID();

    /**
     * Sets the direction.
     * 
     * @param direction
     *            the new direction
     */
    void setDirection(DirectionKind direction);

    /**
     * Gets the direction.
     * 
     * @return the direction
     */
    DirectionKind getDirection();
}
