/*
 * Answers adapter requests for one package editor by mapping a requested class to an object
 * reachable from that editor. getAdapter tries three lookups in order: the shell and the package
 * explorer views, then editor-level services, then the edited element or artefact. It returns the
 * first non-null answer, so a class matched by an earlier group never reaches a later one. Every
 * lookup reads through the single editor field. After dispose clears that field, getAdapter
 * answers null for any class.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.widgets.ActionsView;
import com.mia.studio.generation.ui.jface.internal.widgets.CategoriesView;
import com.mia.studio.generation.ui.jface.internal.widgets.MetaObjectsView;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Shell;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.ActionManager;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.GenerationStep;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.MacroPropertyAware;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Template;

class PackageEditionInfo implements IAdaptable {

	private PackageEditor editor;

	/**
	 * Rejecting a null editor here lets every lookup dereference the field without its own check
	 * until dispose runs.
	 */
	public PackageEditionInfo(PackageEditor editor) {
		Assert.isNotNull(editor);
		this.editor = editor;
	}

	@Override
	public Object getAdapter(Class adapter) {

		Object obj = null;

		// This check only matters after dispose, which sets the editor to null; the result then
		// stays null.
		if (this.editor != null) {
			obj = getViewAdapter(adapter);
			if (obj == null) {
				obj = getEditionAdapter(adapter);
			}
			if (obj == null) {
				obj = getArtefactAdapter(adapter);
			}
		}

		return obj;
	}

	private Object getViewAdapter(Class<?> adapterClass) {
		Object obj = null;

		// Classes are compared by equality, not assignability, so a request for a subclass or
		// supertype of a view class gets nothing from this group.
		if (Shell.class.equals(adapterClass)) {
			obj =this.editor.getSite().getShell();
		} else if (ActionsView.class.equals(adapterClass)) {
			obj = this.editor.getPackageExplorer().getActionsView();
		} else if (CategoriesView.class.equals(adapterClass)) {
			obj = this.editor.getPackageExplorer().getCategoriesView();
		} else if (MetaObjectsView.class.equals(adapterClass)) {
			// MetaObjectsView requests are served by the explorer's types view.
			obj = this.editor.getPackageExplorer().getTypesView();
		}

		return obj;
	}

	private Object getEditionAdapter(Class<?> adapterClass) {

		Object obj = null;

		// The interface and the concrete class both resolve to the same editor instance.
		if (IPackageEditor.class.equals(adapterClass)
				|| PackageEditor.class.equals(adapterClass)) {
			obj = this.editor;
		} else if (IUndoContext.class.equals(adapterClass)) {
			obj = this.editor.getUndoContext();
		} else if (Scriptor.class.equals(adapterClass)) {
			// If the scriptor cannot be obtained, the error is logged and the result stays null;
			// getArtefactAdapter has no Scriptor case, so getAdapter returns null.
			try {
				obj = this.editor.getPackageEditorInput().getScriptor();
			} catch (CoreException e) {
				MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
			}
		} else if (ActionManager.class.equals(adapterClass)) {
			// Walks from the package through its project and scripts container to the action
			// manager; a null at any step throws NullPointerException.
			obj = this.editor.getPackageEditorInput().getPackage()
					.getProject().getMMScriptsContainer().getActionManager();
		} else if (IPackageEditorInput.class.equals(adapterClass)) {
			obj = this.editor.getPackageEditorInput();
		}

		return obj;
	}

	private Object getArtefactAdapter(Class<?> adapterClass) {

		Object obj = null;

		// The raw element is returned for PackageElement. Narrower element types go through
		// getPackageElementAs, which gives null when the element is of another kind.
		if (PackageElement.class.equals(adapterClass)) {
			obj = this.editor.getPackageEditorInput().getPackageElement();
		} else if (MOFAction.class.equals(adapterClass)) {
			obj = getPackageElementAs(MOFAction.class);
		} else if (Macro.class.equals(adapterClass)) {
			obj = getPackageElementAs(Macro.class);
		} else if (MacroService.class.equals(adapterClass)) {
			obj = getPackageElementAs(MacroService.class);
		} else if (Template.class.equals(adapterClass)) {
			obj = getPackageElementAs(Template.class);
		} else if (FileTemplate.class.equals(adapterClass)) {
			obj = getPackageElementAs(FileTemplate.class);
		} else if (GenerationStep.class.equals(adapterClass)) {
			obj = getPackageElementAs(GenerationStep.class);
		} else if (GenerationStep.class.equals(adapterClass)) {
			obj = getPackageElementAs(GenerationStep.class);
		} else if (MacroPropertyAware.class.equals(adapterClass)) {
			obj = getPackageElementAs(MacroPropertyAware.class);
		} else if (MSPackage.class.equals(adapterClass)
				|| MSArtefact.class.equals(adapterClass)) {
			obj = this.editor.getPackageEditorInput().getArtefact();
		}

		return obj;
	}

	/**
	 * renvoie le PackageElement adapte en fonction de la classe demandee.
	 * 
	 * @param clazz
	 *            Classe souhaitee
	 * @return Le comportement pointe par cet editeur adapte, ou null si impossible
	 */
	public <T> T getPackageElementAs(Class<T> clazz) {

		// The element is read from the editor input on each call, so a later setPackageElement is
		// seen. The cast is guarded by isInstance: asking for Macro.class while the element is a
		// Template yields null.
		PackageElement packageElement = this.editor.getPackageEditorInput()
				.getPackageElement();

		T obj = null;
		if (clazz.isInstance(packageElement)) {
			obj = (T) packageElement;
		}
		return obj;
	}

	/**
	 * After this, getAdapter returns null for every class.
	 */
	public void dispose() {
		this.editor = null;
	}

}
