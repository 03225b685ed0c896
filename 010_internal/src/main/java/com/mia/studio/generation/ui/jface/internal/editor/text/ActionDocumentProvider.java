package com.mia.studio.generation.ui.jface.internal.editor.text;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditorInput;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.template.TemplateSourcePartitioner;
import com.mia.studio.kernel.compiler.Action;
import com.mia.studio.kernel.compiler.CompileException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;
import org.eclipse.ui.texteditor.ResourceMarkerAnnotationModel;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Template;

/**
 * Document provider for a MÉTHODE or TEMPLATE; the action comes from the constructor first, then
 * the ActionProvider, then the editor input, in that order.
 */
public class ActionDocumentProvider extends AbstractDocumentProvider {

	//// FIELDS ////
	
	private final MOFAction fAction;
	private ActionProvider fActionProvider;
	
	
	//// CONSTRUCTION ////
	
	public ActionDocumentProvider(MOFAction anAction) {
		this.fAction = anAction;
	}
	
	/**
	 * Without a fixed action, each call resolves it lazily through the provider or the editor
	 * input.
	 */
	public ActionDocumentProvider() {
		this(null);
	}
	
	
	//// ACCESSING ////
	
	/**
	 * Permet d'indiquer quelle MÉTHODE ou TEMPLATE est renseignée par cette
	 * implémentation. Si une MÉTHODE ou un TEMPLATE est donné à cet objet lors de
	 * sa construction, cette indication est ignorée. La méthode permet d'indiquer
	 * par référence indirecte quelle MÉTHODE ou TEMPLATE doit être analysée par
	 * cette implémentation. En effet puisque les MÉTHODES et TEMPLATES sont mutables,
	 * il doit être possible d'interroger celle-ci pour connaître le corps ou le code
	 * de la MÉTHODE ou du TEMPLATE à un instant quelconque.
	 * 
	 * @param actionProvider un objet implémentant l'interface {@link ActionProvider}
	 */
	public void setActionProvider(ActionProvider actionProvider) {
		this.fActionProvider = actionProvider;
	}

	
	//// DOCUMENT & ANNOTATION MODEL CREATION ////
	

	/*
	 * Crée un document copie du code ou du corps du TEMPLATE ou de la MÉTHODE
	 * renseigné par l'ÉLÉMENT DE PAQUETAGE en cours d'édition.
	 */
	@Override
	protected IDocument createDocument(Object element) throws CoreException {
		// Création du document
		Document result = new Document();
		// Remplissage du document :
		// 		Récupération référence sur la MÉTHODE ou le TEMPLATE :
		MOFAction action = this.getMOFAction(element);
		//		Recopie du code ou du corps dans le document :
		if (action != null) {
			// The document holds a copy of the source; edits reach the action only when
			// doSaveDocument runs.
			result.set(action.getSource());
		}
		// Si la MÉTHODE n'est pas null et est en fait un TEMPLATE, on
		// installe l'objet FASTPARTITIONER sur le document :
		if (action instanceof Template) {
			// Only TEMPLATE sources get the partitioner; a null action or a plain MÉTHODE keeps
			// the default single partition.
			TemplateSourcePartitioner.install(result);
		}
		// Retour.
		return result;
	}
	
	/**
	 * Returns null when the action is null or its source file is absent or missing on disk, so the
	 * editor runs without marker annotations.
	 */
	private static IAnnotationModel createActionAnnotationModel(MOFAction action) throws CompileException {
		IAnnotationModel result = null;
		IFile resource;
		if (action != null) {
			// Récupère le fichier et crée un modèle d'annotation si non null
			resource = action.getSourceFile(false);
			if (resource != null && resource.exists()) {
				result = new ResourceMarkerAnnotationModel(resource);
			}			
		}
		return result;
	}
	
	/**
	 * Unlike getMOFAction, this ignores fAction and the ActionProvider and looks only at the
	 * element passed in.
	 */
	@Override
	protected IAnnotationModel createAnnotationModel(Object element)
			throws CoreException {
		MOFAction action = null;
		if (element instanceof IPackageEditorInput) {
			PackageElement pkgElt = ((IPackageEditorInput) element).getPackageElement();
			if (pkgElt instanceof MOFAction) {
				action = (MOFAction) pkgElt;
			}
		} else if (element instanceof MOFAction) {
			action = (MOFAction) element;
		}
		IAnnotationModel result = null;
		try {
			result = createActionAnnotationModel(action);
		} catch (CompileException exc) {
			// A compile failure is only logged as a warning; the editor opens with a null
			// annotation model instead of failing.
			MiaStudioLogger.logWarning(exc, GenerationUiJfacePlugin.getDefault());
		}
		return result;
	}

	
	//// OPERATIONS ON DOCUMENTS ////
	
	
	@Override
	protected void doSaveDocument(IProgressMonitor monitor, Object element,
			IDocument document, boolean overwrite) throws CoreException {
		// Saving writes the text into the action's code body and modified text; it does not write
		// to the source file, and does nothing if the action or its code is null.
		MOFAction action = this.getMOFAction(element);
		// Si l'action n'est pas null, on procède à la mise à jour du code
		if (action != null) {
			Action code = action.getCode();
			// Si le code est non null, on met à jour son corps
			if (code != null) {
				String newSource = document.get();
				code.setBody(newSource);
				action.setModifiedText(newSource);
			}
		}
	}


	@Override
	protected IRunnableContext getOperationRunner(IProgressMonitor monitor) {
		// No runnable context is supplied, so the base class runs its operations without one.
		return null;
	}

	@Override
	public boolean isModifiable(Object element) {
		boolean result = false;
		MOFAction action = this.getMOFAction(element);
		// System actions and unresolved elements are read-only.
		if (action != null && !action.isSystem()) {
			result = true;
		}
		return result;
	}

	@Override
	public boolean isReadOnly(Object element) {
		return !this.isModifiable(element);
	}
	
	
	//// PRIVATE METHODS ////
	
	/*
	 * Retourne une référence sur la méthode associée au TEMPLATE ou à la MÉTHODE
	 * par cet objet.
	 */
	private MOFAction getMOFAction(Object element) {
		// The constructor action always takes priority, so setActionProvider has no effect once
		// one was given.
		MOFAction result = this.fAction;
		// Si le champ est égal à null, on tente de récupérer un
		// TEMPLATE ou une MÉTHODE via le fournisseur d'actions :
		if (result == null && this.fActionProvider != null) {
			result = this.fActionProvider.getAction();
		}
		// Si le champ est encore égal à null, on tente de le récupérer depuis
		// l'entrée d'éditeur :
		if (result == null && element instanceof IPackageEditorInput) {
			IPackageEditorInput editorInput = (IPackageEditorInput) element;
			if (editorInput.getPackageElement() instanceof MOFAction) {
				result = (MOFAction) editorInput.getPackageElement();
			}
		}
		return result;
	}

	
	//// INTERNAL OBJECTS ////
	
	public interface ActionProvider {
		
		/**
		 * Retourne une référence sur le TEMPLATE ou la MÉTHODE à partir duquel ce
		 * FOURNISSEUR fournit des informations.
		 * 
		 * @return une référence sur le TEMPLATE ou la MÉTHODE à partir duquel ce
		 * FOURNISSEUR fournit des informations.
		 */
		public MOFAction getAction();
	}
}
