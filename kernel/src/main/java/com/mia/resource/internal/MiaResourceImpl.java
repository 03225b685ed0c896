/*
 * Wraps an EMF resource as one model of a MiaResourceSet, adding the model's metamodel and
 * visibility and passing every Resource call straight to the wrapped resource.
 * getAllInstancesOfType fills a per-class cache by walking the whole content tree once per class.
 * Only clearInstancesCaches and unload empty it, and MiaResourceSet.removeModel also calls
 * clearInstancesCaches before it drops the model.
 */
package com.mia.resource.internal;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.resource.MiaResource;
import com.mia.resource.MiaResourceSet;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.resource.VisibilityKind;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * A {@link MiaResource} that decorates an EMF resource: every {@link Resource} method goes to the
 * decorated resource. The instances of each class, once listed, are kept until
 * {@link #clearInstancesCaches()}; whoever changes the model between two evaluations must clear
 * them.
 */
public class MiaResourceImpl implements MiaResource {

	/**
	 * remove() goes through this set, so the set's model list and its unloading rule stay in step
	 * with the model.
	 */
	private final MiaResourceSet owner;

	/**
	 * MiaResourceSet reaches this through getDecoratedResource, compares it by identity with an
	 * element's eResource() to find the element's model, and unloads it when the set itself read
	 * or created it.
	 */
	private final Resource decorated;

	private final MetamodelDefinition metamodel;

	private final VisibilityKind visibility;

	/** Instances by class, including those of sub-classes */
	private final Map<EClass, List<EObject>> instancesCache = new HashMap<EClass, List<EObject>>();

	/**
	 * @param owner the set the model belongs to
	 * @param decorated the EMF resource holding the model
	 * @param metamodel the metamodel of the model
	 * @param visibility the visibility of the model
	 */
	public MiaResourceImpl(final MiaResourceSet owner, final Resource decorated, final MetamodelDefinition metamodel,
			final VisibilityKind visibility) {
		this.owner = owner;
		this.decorated = decorated;
		this.metamodel = metamodel;
		this.visibility = visibility;
	}

	/**
	 * @return the EMF resource holding the model
	 */
	public Resource getDecoratedResource() {
		return decorated;
	}

	/**
	 * Forgets the instances listed so far, so that the next listing reads the model again.
	 */
	public void clearInstancesCaches() {
		instancesCache.clear();
	}

	@Override
	public MetamodelDefinition getMetamodelDefinition() {
		return metamodel;
	}

	@Override
	public VisibilityKind getVisibility() {
		return visibility;
	}

	@Override
	public List<EObject> getAllInstancesOfType(final String typeName) throws NoSuchMetaObjectException {
		// indexOf gives -1 when there is no '#', so substring(0) keeps the whole name; "UML#Class"
		// becomes "Class" and "sub.Name" stays "sub.Name".
		final EClass eClass = metamodel.getMetaObject(typeName.substring(typeName.indexOf('#') + 1));
		// The cache is keyed by the resolved EClass, not the text, so "Class" and "UML#Class"
		// share one entry.
		List<EObject> instances = instancesCache.get(eClass);
		if (instances == null) {
			instances = new ArrayList<EObject>();
			// getAllContents walks the containment tree depth-first, so the list follows model
			// order; isInstance also accepts instances of sub-classes, so each element is listed
			// under every class it conforms to.
			for (final Iterator<EObject> iterator = decorated.getAllContents(); iterator.hasNext();) {
				final EObject object = iterator.next();
				if (eClass.isInstance(object)) {
					instances.add(object);
				}
			}
			// An empty result is cached as well, so a class with no instances is not searched
			// again until the cache is cleared.
			instancesCache.put(eClass, instances);
		}
		// A fresh copy is returned each time, so a caller that adds to or removes from the list
		// leaves the cached list as it was.
		return new ArrayList<EObject>(instances);
	}

	@Override
	public void remove() {
		owner.removeModel(this);
	}

	@Override
	public String toString() {
		// Shows the model by its location; it prints "null" while the resource has no URI.
		return String.valueOf(getURI());
	}

	// Resource, delegated

	@Override
	public ResourceSet getResourceSet() {
		return decorated.getResourceSet();
	}

	@Override
	public URI getURI() {
		return decorated.getURI();
	}

	@Override
	public void setURI(final URI uri) {
		decorated.setURI(uri);
	}

	@Override
	public long getTimeStamp() {
		return decorated.getTimeStamp();
	}

	@Override
	public void setTimeStamp(final long timeStamp) {
		decorated.setTimeStamp(timeStamp);
	}

	@Override
	public EList<EObject> getContents() {
		return decorated.getContents();
	}

	@Override
	public TreeIterator<EObject> getAllContents() {
		return decorated.getAllContents();
	}

	@Override
	public String getURIFragment(final EObject eObject) {
		return decorated.getURIFragment(eObject);
	}

	@Override
	public EObject getEObject(final String uriFragment) {
		return decorated.getEObject(uriFragment);
	}

	@Override
	public void save(final Map<?, ?> options) throws IOException {
		decorated.save(options);
	}

	@Override
	public void load(final Map<?, ?> options) throws IOException {
		decorated.load(options);
	}

	@Override
	public void save(final OutputStream outputStream, final Map<?, ?> options) throws IOException {
		decorated.save(outputStream, options);
	}

	@Override
	public void load(final InputStream inputStream, final Map<?, ?> options) throws IOException {
		decorated.load(inputStream, options);
	}

	@Override
	public boolean isTrackingModification() {
		return decorated.isTrackingModification();
	}

	@Override
	public void setTrackingModification(final boolean isTrackingModification) {
		decorated.setTrackingModification(isTrackingModification);
	}

	@Override
	public boolean isModified() {
		return decorated.isModified();
	}

	@Override
	public void setModified(final boolean isModified) {
		decorated.setModified(isModified);
	}

	@Override
	public boolean isLoaded() {
		return decorated.isLoaded();
	}

	@Override
	public void unload() {
		// The cache is cleared first, because the elements it lists leave the resource's contents
		// when it is unloaded.
		clearInstancesCaches();
		decorated.unload();
	}

	@Override
	public void delete(final Map<?, ?> options) throws IOException {
		decorated.delete(options);
	}

	@Override
	public EList<Diagnostic> getErrors() {
		return decorated.getErrors();
	}

	@Override
	public EList<Diagnostic> getWarnings() {
		return decorated.getWarnings();
	}

	@Override
	public EList<Adapter> eAdapters() {
		return decorated.eAdapters();
	}

	@Override
	public boolean eDeliver() {
		return decorated.eDeliver();
	}

	@Override
	public void eSetDeliver(final boolean deliver) {
		decorated.eSetDeliver(deliver);
	}

	@Override
	public void eNotify(final Notification notification) {
		decorated.eNotify(notification);
	}
}
