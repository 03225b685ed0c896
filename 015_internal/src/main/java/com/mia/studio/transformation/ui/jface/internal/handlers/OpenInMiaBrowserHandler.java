/*
 * Opens selected models in the Mia model browser. The command path shows the browser and, once its
 * frame exists, resolves each selected URI to a MiaResource and shows it in the frame's project
 * view. A URI is resolved by reusing the model already held by the scriptor's resource set, or
 * else by opening it through the model manager and wrapping it with a guessed metamodel. The
 * metamodel is guessed from the root element's class first and from the file extension second. The
 * public openModel(Resource) converts an already loaded resource the same way and then shows the
 * browser.
 */
package com.mia.studio.transformation.ui.jface.internal.handlers;

import com.mia.itmf.modelmanager.core.IModelManager;
import com.mia.itmf.modelmanager.core.IModelManagerFactory;
import com.mia.itmf.modelmanager.core.exception.ModelManagerException;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MetamodelRepository;
import com.mia.metamodel.NoSuchFactoryException;
import com.mia.resource.ConnectorException;
import com.mia.resource.MiaResource;
import com.mia.resource.MiaResourceSet;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.modelbrowser.MiaStudioModelBrowser;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

import scriptor.trans.Scriptor;
import scriptor.trans.view.ScriptorFrame;

public class OpenInMiaBrowserHandler extends AbstractHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		try {
			// openModels needs a ScriptorFrame, which exists only once the browser has opened one,
			// so the work is deferred to this callback.
			MiaStudioModelBrowser.show(new MiaStudioModelBrowser.FrameCallback() {
				@Override
				public void frameOpened(ScriptorFrame aFrame) throws CoreException {
					openModels(aFrame, event);
				}
			});
			return null;
		} catch (CoreException ex) {
			// execute may only declare ExecutionException, so the CoreException is wrapped with
			// its message and cause.
			throw new ExecutionException(ex.getMessage(), ex);
		}
	}
		
	/**
	 * An empty selection opens nothing. The first URI that fails stops the loop, so URIs after it
	 * are not opened.
	 */
	public static void openModels(ScriptorFrame frame, ExecutionEvent event) throws CoreException {
		List<URI> models = ViewUtils.getFromSelection(event, URI.class);
		
		IModelManager modelManager = IModelManagerFactory.DEFAULT.getOrCreateModelManager();
		Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor();
		MiaResourceSet resourceSet = scriptor.getMiaResourceSet();
		MetamodelRepository repository = scriptor.getEnvironmentManager().getMetaModelRepository();

		for (URI uri : models) {
			try {
				openModel(frame, modelManager, uri, resourceSet, repository);
			} catch (Exception ex) {
				// Any exception, including a runtime one, is reported as an ERROR status under the
				// plugin id.
				throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.transformation.ui.jface", ex.getMessage(), ex));
			}
		}
	}

	private static void openModel(final ScriptorFrame frame, IModelManager modelManager, URI uri, MiaResourceSet resourceSet, MetamodelRepository repository) throws ModelManagerException, ConnectorException {
		// Reusing a model the resource set already holds avoids opening the same URI twice.
		MiaResource model = resourceSet.getModelByURI(uri);
		if (model == null) {
			Resource rawModel = modelManager.open(uri);
			model = getMiaResource(rawModel, modelManager, resourceSet, repository);
		}
		// model stays null when neither metamodel guess matched; then nothing is shown and no
		// error is raised.
		if (model != null) {
			frame.getTransformationNavigator().getProjectView().showModel(model);
		}
	}
	
	public static void openModel(final Resource resource) throws CoreException {
		IModelManager modelManager = IModelManagerFactory.DEFAULT.getOrCreateModelManager();
		Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor();
		MiaResourceSet resourceSet = scriptor.getMiaResourceSet();
		MetamodelRepository repository = scriptor.getEnvironmentManager().getMetaModelRepository();

		try {
			// The resource is converted before the browser is shown, so a ConnectorException
			// surfaces before any frame is opened.
			final MiaResource model = getMiaResource(resource, modelManager, resourceSet, repository);
			
			MiaStudioModelBrowser.show(new MiaStudioModelBrowser.FrameCallback() {
				@Override
				public void frameOpened(ScriptorFrame aFrame) throws CoreException {
					aFrame.getTransformationNavigator().getProjectView().showModel(model);
				}
			});
		} catch (ConnectorException ex) {
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.transformation.ui.jface", ex.getMessage(), ex));
		}
	}

	/**
	 * A MiaResource is returned unchanged; otherwise null is returned when both metamodel guesses
	 * fail.
	 */
	private static MiaResource getMiaResource(Resource resource, IModelManager modelManager, MiaResourceSet resourceSet, MetamodelRepository repository) throws ConnectorException {
		MiaResource model = null;
		if (resource instanceof MiaResource) {
			model = (MiaResource) resource;
		} else {
			MetamodelDefinition metamodel = guessMetamodel(resource, repository);
			if (metamodel == null) {
				// The extension guess is the fallback, used for example when the resource is empty
				// or its root class belongs to no known metamodel.
				metamodel = guessMetamodel(resource.getURI(), repository);
			}
			if (metamodel != null) {
				model = resourceSet.getOrAddModelFromResource(resource, metamodel);
			}
		}
		return model;
	}

	private static MetamodelDefinition guessMetamodel(URI uri, MetamodelRepository repository) {
		MetamodelDefinition metamodel = null;
		// A URI without an extension, such as one ending in "models/foo", yields null without
		// scanning the repository.
		String extension = uri.fileExtension();
		if (extension != null) {
			for (MetamodelDefinition md : repository.getMetamodels()) {
				try {
					// The first metamodel in repository order with a factory for the extension
					// wins. A NoSuchFactoryException is only logged at debug level, and the scan
					// moves on to the next metamodel.
					if (md.getFactory(extension) != null) {
						metamodel = md;
						break;
					}
				} catch (NoSuchFactoryException ex) {
					DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), ex.getMessage());
				}
			}
		}
		return metamodel;
	}

	/**
	 * Guess the metamodel to which belongs a model, by looking at the type of its root 
	 * element. 
	 * @param rawModel a non null model (empty models can be used)
	 * @param repository the global metamodel repository
	 * @return the metamodel of the model or null if not found
	 */
	private static MetamodelDefinition guessMetamodel(Resource rawModel, MetamodelRepository repository) {
		MetamodelDefinition metamodel = null;
		EList<EObject> content = rawModel.getContents();
		if (content != null && !content.isEmpty()) {
			// Only the first root element is examined; any other roots do not affect the guess.
			EObject root = content.get(0);
			EClass eClass = root.eClass();
			for (MetamodelDefinition md : repository.getMetamodels()) {
				// The first metamodel in repository order that defines the class wins.
				if (md.defines(eClass)) {
					metamodel = md;
					break;
				}
			}
		}
		return metamodel;
	}

}
