package com.mia.resource;

import com.mia.core.console.Console;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MiaResourceFactory;
import com.mia.resource.internal.MiaResourceImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * The models the engine works on. A model is either read here through one of its metamodel's
 * formats ({@link MiaResourceFactory}), or an EMF resource loaded elsewhere (by the model manager,
 * by a caller) and wrapped.
 * <p>
 * Reads and writes are reported on the set's console; an abort requested on that console stops
 * them with a {@link ConnectorAbortedException}.
 */
public class MiaResourceSet {

	/** Holds the resources read or created here */
	private final ResourceSet resourceSet = new ResourceSetImpl();

	private final List<MiaResource> models = new ArrayList<MiaResource>();

	private Console console = Console.NULL_CONSOLE;

	/**
	 * @param console the console on which reads and writes are reported
	 */
	public void setConsole(final Console console) {
		this.console = console;
	}

	/**
	 * Reads a model file; the model is PUBLIC.
	 * 
	 * @param factory the format of the file
	 * @param file the file
	 * @return the model
	 * @throws ConnectorException if the file cannot be read
	 */
	public MiaResource loadModel(final MiaResourceFactory factory, final File file) throws ConnectorException {
		return loadModel(factory, URI.createFileURI(file.getAbsolutePath()), VisibilityKind.PUBLIC, null);
	}

	/**
	 * Reads a model. A model of the set read earlier from the same URI is replaced.
	 * 
	 * @param factory the format of the model
	 * @param uri its location
	 * @param visibility its visibility
	 * @param options the EMF load options, or null
	 * @return the model
	 * @throws ConnectorException if the model cannot be read
	 */
	public MiaResource loadModel(final MiaResourceFactory factory, final URI uri, final VisibilityKind visibility,
			final Map<?, ?> options) throws ConnectorException {
		// Checked before anything changes, so an abort leaves the set as it was.
		checkAborted("Loading of " + uri); //$NON-NLS-1$
		console.submitRequest("Loading " + uri + " (" + factory.getName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Removing the earlier model first means getModelByURI finds only the new one. It stays
		// removed even when the read below fails.
		final MiaResource previous = getModelByURI(uri);
		if (previous != null) {
			removeModel(previous);
		}
		final Resource resource = factory.createResource(uri);
		// Added before loading so that the resource belongs to this set. removeModel unloads only
		// resources of this set.
		resourceSet.getResources().add(resource);
		try {
			resource.load(options);
		} catch (IOException | RuntimeException e) {
			// Undoes the add, so a half-read resource is not left in the set.
			resource.unload();
			resourceSet.getResources().remove(resource);
			// Checked and unchecked load failures alike become a ConnectorException.
			throw new ConnectorException("Cannot read " + uri + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return addModelFromResource(factory.getMetamodelDefinition(), resource, visibility);
	}

	/**
	 * Writes a model in a format, at a location. At its own location the model is saved as it is;
	 * elsewhere a copy of its content, with the same XMI ids, is written.
	 * 
	 * @param factory the format to write
	 * @param uri where to write
	 * @param model the model
	 * @param options the EMF save options, or null
	 * @throws ConnectorException if the model cannot be written
	 */
	public void saveModel(final MiaResourceFactory factory, final URI uri, final MiaResource model,
			final Map<?, ?> options) throws ConnectorException {
		checkAborted("Saving of " + uri); //$NON-NLS-1$
		console.submitRequest("Saving " + uri + " (" + factory.getName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		try {
			// At the model's own location the resource itself is saved. The model keeps its
			// content and URI.
			if (uri.equals(model.getURI())) {
				model.save(options);
			} else {
				final Resource target = factory.createResource(uri);
				// A separate resource set, so the copy never joins this set or becomes one of its
				// models.
				new ResourceSetImpl().getResources().add(target);
				final EcoreUtil.Copier copier = new EcoreUtil.Copier();
				target.getContents().addAll(copier.copyAll(model.getContents()));
				// References are copied only once every element is copied, so links between copies
				// point to copies and not to the originals.
				copier.copyReferences();
				// The ids are held by the EMF resource, not by the wrapper.
				final Resource source = model instanceof MiaResourceImpl ? ((MiaResourceImpl) model).getDecoratedResource() : model;
				if (source instanceof XMLResource && target instanceof XMLResource) {
					// Gives each copy the id of its original; without this the written file would
					// not carry the source's ids.
					for (final Map.Entry<EObject, EObject> entry : copier.entrySet()) {
						((XMLResource) target).setID(entry.getValue(), ((XMLResource) source).getID(entry.getKey()));
					}
				}
				target.save(options);
				// The copy is only for writing, and is dropped once written.
				target.unload();
			}
		} catch (IOException | RuntimeException e) {
			throw new ConnectorException("Cannot write " + uri + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private void checkAborted(final String operation) throws ConnectorAbortedException {
		// An abort is seen only at the start of a read or write, never while one is running.
		if (Console.ABORT_REQUEST.equals(console.read())) {
			throw new ConnectorAbortedException(operation + " aborted"); //$NON-NLS-1$
		}
	}

	/**
	 * Creates an empty PUBLIC model, to be written later through {@link #saveModel}.
	 * 
	 * @param metamodel its metamodel
	 * @param name its name, which is also its URI until it is written
	 * @return the model
	 */
	public MiaResource addModel(final MetamodelDefinition metamodel, final String name) {
		// saveModel to another location writes a copy, so this model keeps its name as URI after
		// such a save.
		final Resource resource = new XMIResourceImpl(URI.createURI(name));
		resourceSet.getResources().add(resource);
		return addModelFromResource(metamodel, resource, VisibilityKind.PUBLIC);
	}

	/**
	 * Adds to the set a model held by an EMF resource.
	 * 
	 * @param metamodel the metamodel of the model
	 * @param resource the resource, already loaded
	 * @param visibility the visibility of the model
	 * @return the new model
	 */
	public MiaResource addModelFromResource(final MetamodelDefinition metamodel, final Resource resource,
			final VisibilityKind visibility) {
		// There is no check for a duplicate: wrapping the same resource twice gives two models.
		// getOrAddModelFromResource does that check.
		final MiaResource model = new MiaResourceImpl(this, resource, metamodel, visibility);
		models.add(model);
		return model;
	}

	/**
	 * Gives the model of the set that wraps an EMF resource, adding a PUBLIC one if there is none.
	 * 
	 * @param resource the resource, already loaded
	 * @param metamodel the metamodel of the model
	 * @return the model
	 * @throws ConnectorException if the first root element of the resource is not an instance of
	 *             the metamodel
	 */
	public MiaResource getOrAddModelFromResource(final Resource resource, final MetamodelDefinition metamodel)
			throws ConnectorException {
		// A MiaResource given here is returned as it is, even when it is not a model of this set.
		MiaResource result = resource instanceof MiaResource ? (MiaResource) resource : null;
		for (final MiaResource model : models) {
			// Every model is a MiaResourceImpl, since only addModelFromResource fills the list.
			// The first match is kept.
			if (result == null && ((MiaResourceImpl) model).getDecoratedResource() == resource) {
				result = model;
			}
		}
		if (result == null) {
			// Only the first root element is checked. An empty resource is accepted.
			if (!resource.getContents().isEmpty() && !metamodel.defines(resource.getContents().get(0).eClass())) {
				throw new ConnectorException(resource.getURI() + " is not a model of metamodel " + metamodel.getName()); //$NON-NLS-1$
			}
			result = addModelFromResource(metamodel, resource, VisibilityKind.PUBLIC);
		}
		return result;
	}

	/**
	 * @return the models, in the order they were added (read-only)
	 */
	public List<MiaResource> getModels() {
		// A copy, so removing models while iterating over it, as removeAllModels does, is allowed.
		return Collections.unmodifiableList(new ArrayList<MiaResource>(models));
	}

	/**
	 * @param metamodel a metamodel
	 * @return the PUBLIC models of that metamodel
	 */
	public List<MiaResource> getPublicModels(final MetamodelDefinition metamodel) {
		final List<MiaResource> result = new ArrayList<MiaResource>();
		for (final MiaResource model : models) {
			if (model.getVisibility() == VisibilityKind.PUBLIC && metamodel.equals(model.getMetamodelDefinition())) {
				result.add(model);
			}
		}
		return result;
	}

	/**
	 * @param uri a model location
	 * @return the first model of the set at that location, or null
	 */
	public MiaResource getModelByURI(final URI uri) {
		MiaResource result = null;
		for (final MiaResource model : models) {
			// The uri must not be null. A model without a URI never matches.
			if (uri.equals(model.getURI())) {
				result = model;
				break;
			}
		}
		return result;
	}

	/**
	 * @param object a model element
	 * @return the model of the set that holds it, or null
	 */
	public MiaResource getModel(final EObject object) {
		MiaResource result = null;
		// An element in no resource, or in a resource that is not a model here, gives null.
		final Resource resource = object.eResource();
		for (final MiaResource model : models) {
			if (resource != null && ((MiaResourceImpl) model).getDecoratedResource() == resource) {
				result = model;
				break;
			}
		}
		return result;
	}

	/**
	 * Removes a model from the set. A model read or created here is also unloaded; a wrapped
	 * resource is left as it is.
	 * 
	 * @param model the model
	 */
	public void removeModel(final MiaResource model) {
		// A model not in the set is ignored.
		if (models.remove(model)) {
			final Resource resource = ((MiaResourceImpl) model).getDecoratedResource();
			((MiaResourceImpl) model).clearInstancesCaches();
			// A wrapped resource belongs to another resource set, so it is neither unloaded nor
			// removed.
			if (resource.getResourceSet() == resourceSet) {
				resource.unload();
				resourceSet.getResources().remove(resource);
			}
		}
	}

	/**
	 * Removes every model from the set.
	 */
	public void removeAllModels() {
		// Goes over a copy because removeModel changes the list.
		for (final MiaResource model : getModels()) {
			removeModel(model);
		}
	}
}
