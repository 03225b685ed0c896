package com.mia.studio.generation.ui.jface.internal.editor.pkg;

import com.mia.studio.common.ui.jface.internal.editor.IExtendedEditor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IEditorPart;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;

/**
 * This interface provides responsibilities of a package editor outside specific types
 * but totally package specific.
 */
public interface IPackageEditor extends IExtendedEditor, IAdaptable {
	
	/** Identifier for the context of editing */
	final static String CONTEXT = IPackageEditor.class.getName() + ".editionContext";

	/**
	 * Retrieves the internal {@link IPackageEditorInput} instance.
	 * @return <code>IPackageEditorInput</code> instance
	 */
	IPackageEditorInput getPackageEditorInput();

	/**
	 * Opens an <code>IPackageElementEditor</code> for the given <code>PackageElement</code> instance with marker to note
	 * that it's opened using the refresh pattern.
	 * @param packageElement <code>PackageElement</code> instance
	 * @param refreshActive flag to indicate if the category must be refreshed on invalidation
	 */
	void openPackageElementEditor(PackageElement packageElement, boolean refreshActive);

	/**
	 * Closes the opened editor onto a meta-object.
	 */
	void closeElementEditor();

	/**
	 * Selects and reveals the given <code>PackageElement</code> in the actual focused <code>IPackageElementsView</code>
	 * implying an open attempt of an editor.
	 * @param packageElement {@link PackageElement}
	 * @param activate the editor on close if any
	 */
	void revealPackageElement(PackageElement packageElement, boolean activate);

	/**
	 * Updates the category configuration for only metatypes associated to the given category.
	 * @param category <code>Category</code> instance
	 */
	void revealCategory(Category category);

	/**
	 * Reveals the given <code>MetaObjectFacade</code> instance.
	 * @param facade {@link MetaObjectFacade}
	 */
	void revealMetaObject(MetaObjectFacade facade);

	/**
	 * Alphabetical mode.
	 */
	void viewAlphabeticMetaTypes();

	/**
	 * Packages inheritanceMode.
	 */
	void viewInheritanceMetaTypes();

	/**
	 * Category mode.
	 */
	void viewPackagesMetaTypes();

	/**
	 * Argument conversion from actions package element to actions macros.
	 */
	void actionBecomeMacro();

	/**
	 * Argument conversion from actions package element to actions services.
	 */
	void actionBecomeService();

	/**
	 * Argument conversion from file template to actions file template.
	 */
	void actionBecomeFileTemplate();

	/**
	 * Argument conversion from actions text template to text template.
	 */
	void actionBecomeTextTemplate();

	/**
	 * Shows the package in the <i>Project Explorer</i>.
	 */
	void actionShowInProjectExplorer();
	
	/**
	 * Creates a new macro.
	 */
	void actionNewMacro();

	/**
	 * Creates a new service.
	 */
	void actionNewService();

	/**
	 * Creates a new file template.
	 */
	void actionNewFileTemplate();

	/**
	 * Creates a new text template.
	 */
	void actionNewTextTemplate();

	/**
	 * Deletes the current selection.
	 */
	void actionDelete();

	/**
	 * Copies the current selection.
	 */
	void actionCopy();

	/**
	 * Pastes the actual cut/copied selection.
	 */
	void actionPaste();

	/**
	 * Cuts the current selection.
	 */
	void actionCut();

	/**
	 * Undoes last actions.
	 */
	void actionUndo();

	/**
	 * Redoes last actions.
	 */
	void actionRedo();

	/**
	 * Undoes all modifications.
	 */
	void actionUndoAll();

	/**
	 * Redoes all discarded modifications.
	 */
	void actionRedoAll();

	/**
	 * Does refactor copy.
	 */
	void actionRefactorCopy();

	/**
	 * Moves the current selection.
	 */
	void actionRefactoryMove();

	/**
	 * Activates the explorer associated to the active element editor.
	 */
	void activateExplorer();

	/**
	 * Activates the open element editor.
	 */
	void activateElementEditorContainer();

	/**
	 * Focus on the available actions.
	 */
	void focusActionsView();

	/**
	 * Focus on available types.
	 */
	void focusTypesView();

	/**
	 * Focus on available categories.
	 */
	void focusCategoriesView();

	/**
	 * Masks or unmasks empty type rows in any tree presenting metatypes.
	 * @param mask flag to mask, <code>false</code> unmasks
	 */
	void viewMaskEmptyTypes(boolean mask);
	
	/**
	 * Opens the Add New Scenario Wizard dialog.
	 */
	void actionNewScenario();
	

	/**
	 * Marks the editor as dirty.
	 * @param dirty flag to mark dirty, <code>false</code> clean
	 */
	void markDirty(boolean dirty);
	
	/**
	 * Gets the dirty flag.
	 * @return flag to mark dirty, <code>false</code> clean
	 */
	boolean isMarkedAsDirty();

	/**
	 * Goes to line number.
	 * @param line number to go to
	 */
	void gotoLine(int line);
	
	/**
	 * Sets up the message in the master editor for the currently active inner editor.
	 * @param message {@link String}, <code>null</code> resets
	 * @param messageType type of message to indicate level as per {@link IMessageProvider}
	 * @param element {@link PackageElement} for which the message is raised
	 */
	void setMessage(String message, int messageType, PackageElement element);

	/**
	 * Retrieves the currently active editor in this package editor.
	 * @return <code>IPackageInnerEditor</code> instance, may be <code>null</code>
	 */
	IEditorPart getActiveEditor();
	
}
