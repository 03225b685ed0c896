package com.mia.studio.generation.ui.jface.internal.editor.pkg;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Saves a {@link PackageEditorInput} as the workspace path of its package file, and restores it
 * from that path; the selected meta object, category and element go through the file's
 * persistent properties.
 */
public class PackageEditorInputFactory implements IElementFactory {

	/** Shared instance. */
	public static final PackageEditorInputFactory INSTANCE = new PackageEditorInputFactory();

	/** Key of the workspace path of the package file. */
	private static final String TAG_PATH = "path"; //$NON-NLS-1$

	/**
	 * @return a {@link PackageEditorInput} on the saved package file, <code>null</code> if the
	 *         memento has no path or the file no longer exists
	 */
	@Override
	public IAdaptable createElement(IMemento memento) {
		PackageEditorInput result = null;
		String path = memento.getString(TAG_PATH);
		if (path != null) {
			// The saved path is a full workspace path, project first, as saveElement writes it
			// with getFullPath.
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path));
			// A package file deleted or moved since the save gives null, so that editor is not
			// restored.
			if (file.exists()) {
				result = new PackageEditorInput(new FileEditorInput(file));
				try {
					// The input exists before the properties are read, so a failure here still
					// returns a usable input.
					result.updateFromProperties();
				} catch (CoreException | RuntimeException e) {
					// The package still opens, without the last selection.
					DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), e.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * Saves the input: nothing is saved for an input without a package file.
	 * @param input {@link PackageEditorInput} to save
	 * @param memento {@link IMemento} to save it into
	 */
	public void saveElement(PackageEditorInput input, IMemento memento) {
		IFile file = input.getPackageFile();
		if (file != null) {
			// The path is written before the properties are saved, so a failed property save still
			// lets the editor reopen on the file.
			memento.putString(TAG_PATH, file.getFullPath().toString());
			try {
				input.saveProperties();
			} catch (CoreException e) {
				// Only logged: the memento keeps the path, and the editor reopens without the
				// saved selection.
				DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), e.getMessage());
			}
		}
	}
}
