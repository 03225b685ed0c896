/*
 * Links the model explorer and the package editor in both directions. findSelection maps a package
 * editor input to its package file so the explorer can select it; the input can be direct or the
 * first part of a multi-part input. activateEditor works the other way: a selected file or node
 * brings the matching editor to the front. For a node it can also reveal the package element,
 * category or meta object the node refers to. When a lookup returns null, nothing is activated.
 */
package com.mia.studio.generation.ui.jface.internal.navigator;

import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactFileNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditor;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditorInput;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.PackageEditor;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.PackageEditorInput;
import com.mia.studio.generation.ui.jface.internal.navigator.model.util.GenerationNodeUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.navigator.ILinkHelper;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiEditorInput;

import scriptor.generic.kernel.Category;

/**
 * Create link between "Model explorer" element and "Package editor".
 * 
 */
public class PkgLinkHelper implements ILinkHelper {
	/**
	 * @see org.eclipse.ui.navigator.ILinkHelper#findSelection(org.eclipse.ui.IEditorInput)
	 */
	public IStructuredSelection findSelection(IEditorInput anInput) {
		// Only the first part of a multi-part input is checked; if that part is not a package
		// input, the result is the empty selection.
		Object input = null;
		IFile file = null;
		if ( anInput instanceof MultiEditorInput ) {
			IEditorInput pkgInput = ((MultiEditorInput)anInput).getInput()[0];
			if ( pkgInput instanceof PackageEditorInput ) {
				input = pkgInput;
			} 
		} else if ( anInput instanceof PackageEditorInput ) {
			input = (PackageEditorInput)anInput;
		}
		if ( input instanceof PackageEditorInput ) {
			file = ((PackageEditorInput)input).getPackageFile(); 
		}
		// When no package file is found, the empty selection is returned rather than null.
		return file == null ? StructuredSelection.EMPTY : new StructuredSelection(file);
	}

	/**
	 * @see org.eclipse.ui.navigator.ILinkHelper#activateEditor(org.eclipse.ui.IWorkbenchPage, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void activateEditor(IWorkbenchPage aPage, IStructuredSelection aSelection) {
		// Only the first selected element is used; elements that are neither files nor nodes are
		// ignored.
		if (aSelection.getFirstElement() instanceof IFile)
			activateEditorFromFile(aPage, (IFile)aSelection.getFirstElement());
		else if (aSelection.getFirstElement() instanceof Node)
			activateEditorFromElement(aPage, (Node)aSelection.getFirstElement());
	}

	/**
	 * Activate of editor correspond to element
	 * 
	 * @param aPage Workbench page
	 * @param element Element from model explore
	 */
	private static void activateEditorFromElement(IWorkbenchPage aPage, Node element) {
		IPackageEditorInput input = null;
		// File nodes take the file path and leave input null, so the reveal block below is skipped
		// for them.
		if ( element instanceof ArtefactFileNode ) {
			IFile file = ((ArtefactFileNode)element).getFile();
			if ( file != null ) {
				activateEditorFromFile(aPage, file);
			}
		} else {
			// Any other node gets a package editor input that describes the element, or null, in
			// which case nothing follows.
			input = GenerationNodeUtils.getEditorInputFor(element, null);
		}
		if ( input != null ) {
			IPackageEditor editor = IEditorUtils.INSTANCE.findPackageEditor(input);
			if ( editor != null ) {
				aPage.activate((IWorkbenchPart)editor);
				// At most one reveal runs, checked in this order: a different package element,
				// then a different non-empty category list, then a different meta object. For
				// example, if the elements are equal but the category lists differ, only the first
				// category in the input is revealed.
				if (input.getPackageElement() != null 
						&& !input.getPackageElement().equals(editor.getPackageEditorInput().getPackageElement()) ) {
					editor.revealPackageElement(input.getPackageElement(), false);
				} else if (!input.getCategories().isEmpty() 
						&& !editor.getPackageEditorInput().getCategories().equals(input.getCategories())) {
					editor.revealCategory( input.getCategories().get(0) );
				} else if (input.getMetaObject() != null 
						&& !input.getMetaObject().equals(editor.getPackageEditorInput().getMetaObject())) {
					editor.revealMetaObject(input.getMetaObject());
				}
			}
		}
	}

	/**
	 * Activate of editor correspond to file
	 * 
	 * @param aPage Workbench page
	 * @param file File of some editor
	 */
	private static void activateEditorFromFile(IWorkbenchPage aPage, IFile file) {
		// Files ending in .pkg are wrapped in a package editor input to look up the package
		// editor. Other files use the workbench search for an editor on that resource.
		if ( "pkg".equals(file.getFileExtension()) ) {
			IPackageEditor editor = IEditorUtils.INSTANCE.findPackageEditor(new PackageEditorInput(new FileEditorInput(file)));
			if (editor != null) {
				aPage.activate((PackageEditor)editor);
			}
		} else {
			IEditorPart part = ResourceUtil.findEditor(aPage, file);
			if (part != null) {
				aPage.activate(part);
			}
		}
	}
}
