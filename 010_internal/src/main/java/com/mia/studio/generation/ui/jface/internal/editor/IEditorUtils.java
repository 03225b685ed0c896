package com.mia.studio.generation.ui.jface.internal.editor;

import com.mia.studio.common.ui.jface.internal.utils.WorkbenchUtil;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditor;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditorInput;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.IEditorPart;

import scriptor.generic.kernel.PackageElement;

/**
 * This interface provides an utility suite for editors.
 */
public interface IEditorUtils {

	/**
	 * Shared unsynchronized implementation; the field is implicitly public static final, like
	 * every interface field.
	 */
	final IEditorUtils INSTANCE = new EditorUtils();
	/**
	 * Same instance passed through WorkbenchUtil.synchronize, typed as IEditorUtils so callers can
	 * swap it for INSTANCE without other changes.
	 */
	final IEditorUtils SYNCHRONIZED =
		WorkbenchUtil.synchronize(IEditorUtils.class, INSTANCE);

	/**
	 * Gets a reference to the active editor and ignore others.
	 * @return <code>IPackageEditor</code> instance if any, <code>null</code> in doubt
	 */
	IPackageEditor getActivePackageEditor();

	/**
	 * Opens the editor for the package containing the given element given.
	 * @param element {@link PackageElement}
	 * @return the {@link IPackageEditor} instance if the editor already exists, opens it otherwise
	 */
	IPackageEditor openPackageEditorFor(PackageElement element);

	/**
	 * Opens a package editor for the given input.
	 * @param editorInput {@link IPackageEditorInput}
	 * @return the new editor or an active instance
	 */
	IPackageEditor openPackageEditor(IPackageEditorInput editorInput);

	/**
	 * <p>Looks up the file corresponding to the package path specified and initialize an editor for it.</p>
	 * @param packagePath {@link IPath} from the root of the current project
	 * @return <code>PackageEditor</code> instance if available (an exception may have occurred)
	 * @see {@link IPath} for syntax of <i>packagePath</i>
	 */
	IPackageEditor openPackageEditorFromPath(IPath packagePath);

	/**
	 * Finds and returns a <i>PackageEditor</i> for the given input if any.
	 * @param editorInput {@link IPackageEditorInput} instance
	 * @return <code>PackageEditor</code> instance if found, <code>null</code> otherwise
	 */
	IPackageEditor findPackageEditor(IPackageEditorInput editorInput);

	/**
	 * Finds a {@link PackageEditor} instance corresponding to the given <code>Package</code> instance.
	 * @param uiPackage {@link MSPackage} instance coming from the Artifact UI
	 * @return <code>PackageEditor</code> instance if found, <code>null</code> otherwise
	 */
	IPackageEditor findPackageEditor(MSPackage uiPackage);

	/**
	 * Finds the editor for the file specified.
	 * @param file {@link IFile} relative to Scriptor files
	 * @return the {@link IPackageEditor} instance if exists, <code>null</code> otherwise or for unexpected parameter
	 */
	IPackageEditor findPackageEditor(IFile file);

	/**
	 * Finds the editor opened for the given package element.
	 * @param element {@link PackageElement}
	 * @return {@link IPackageEditor} instance if exists, <code>null</code> otherwise
	 */
	IPackageEditor findPackageEditor(PackageElement element);

	/**
	 * Closes all opened package editors.
	 * @param saveChanges flag to save contents before
	 */
	void closeAllEditors(boolean saveChanges);

	/**
	 * Retrieves the package editor tracker.
	 * @return {@link EditorTracker} instance
	 */
	EditorTracker getTracker();

	/**
	 * Direct opening of a Package Editor for an <code>IFile</code> instance.
	 * This method does not expect the <code>IFile</code> to exist.
	 * @param file {@link IFile} instance
	 * @return {@link IStatus} instance
	 */
	IStatus openPackageEditor(IFile file);
	
	/**
	 * Opens the <i>PackageEditor</i> associated to the given package and jumps to the specified action.
	 * @param owner {@link scriptor.generic.kernel.Package} instance owner of the action
	 * @param actionName the name of the action to find to go to. If <code>null</code> nothing happen.
	 * @param preferredLineNumber to set if any found. Not relevant for <code>null</code> value
	 */
	void gotoAction(scriptor.generic.kernel.Package owner, String actionName, Integer preferredLineNumber);
	
	/**
	 * Finds and opens a {@link PackageEditor} instance corresponding to the specified package,
	 * associates it to the action in the given file, activates the corresponding source
	 * page and put it at the insertion point specified.
	 * @param owner {@link scriptor.generic.kernel.Package} instance
	 * @param actionName name of the action containing the insertion point
	 * @param insertionPointName to activate
	 * @param position the position to move caret offset
	 * @param preferredLineNumber the line number to go to if any
	 */
	void gotoAction(scriptor.generic.kernel.Package owner, String actionName, String insertionPointName, int position,
			Integer preferredLineNumber);
	
	/**
	 * Retrieves the active editor in the platform.
	 * @return <code>IEditorPart</code> instance if any, <code>null</code> otherwise
	 */
	IEditorPart getActiveWorkbenchEditor();
	
}
