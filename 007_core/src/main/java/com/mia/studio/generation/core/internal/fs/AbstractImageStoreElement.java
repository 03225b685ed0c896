package com.mia.studio.generation.core.internal.fs;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileInfo;
import org.eclipse.core.filesystem.provider.FileStore;
import org.eclipse.core.runtime.IProgressMonitor;

import scriptor.generic.packages.BasicPackage;

/**
 * An element of the "miaStudioArtifactStore" file system: a read-only folder of the tree
 * artefact / meta-object / category / kind / element / property, computed from the image of the
 * artefact's package.
 * 
 */
public abstract class AbstractImageStoreElement extends FileStore {

    /** The parent store, <code>null</code> for the root of a bundle */
    private final AbstractImageStoreElement fParent;

    /** The children already created, by name */
    private final Map<String, IFileStore> fChildren = new HashMap<String, IFileStore>();

    /**
     * Constructor.
     * @param parent
     */
    protected AbstractImageStoreElement(AbstractImageStoreElement parent) {
        // A null parent marks the root of a bundle: getImage then gives null, and the root must
        // override toURI.
        fParent = parent;
    }

    /**
     * Creates the store of a child.
     * @param name The child name
     * @return The child store
     */
    protected abstract IFileStore createChild(String name);

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.filesystem.provider.FileStore#getChild(java.lang.String)
     */
    @Override
    public IFileStore getChild(String name) {
        // Without the cache every call gives a new child, so two calls for one name give different
        // stores.
        if (!useCache()) {
            return createChild(name);
        }
        // Lookup and insertion share one lock, so concurrent calls for one name get the same
        // child.
        synchronized (fChildren) {
            // Children keep buffers of their own (meta-object, element reference), so they are
            // reused until clearCache() is called.
            IFileStore child = fChildren.get(name);
            if (child == null) {
                child = createChild(name);
                fChildren.put(name, child);
            }
            return child;
        }
    }

    /**
     * Forgets the children already created, and with them their buffers.
     */
    protected void clearCache() {
        synchronized (fChildren) {
            // Later getChild calls create fresh children; stores already handed out keep their old
            // buffers.
            fChildren.clear();
        }
    }

    /**
     * @return <code>true</code> if children are kept between calls of getChild
     */
    protected boolean useCache() {
        return true;
    }

    /**
     * @return The image of the package of the artefact, or <code>null</code> if there is none
     */
    protected BasicPackage getImage() {
        // The image comes from the nearest ancestor that overrides this method; if none does, the
        // answer is null.
        return fParent == null ? null : fParent.getImage();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.filesystem.provider.FileStore#getParent()
     */
    @Override
    public AbstractImageStoreElement getParent() {
        return fParent;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.filesystem.provider.FileStore#fetchInfo(int, org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public IFileInfo fetchInfo(int options, IProgressMonitor monitor) {
        // Every element reports itself as an existing, read-only directory, whatever its name.
        FileInfo info = new FileInfo(getName());
        info.setExists(true);
        info.setDirectory(true);
        info.setAttribute(EFS.ATTRIBUTE_READ_ONLY, true);
        return info;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.filesystem.provider.FileStore#openInputStream(int, org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public InputStream openInputStream(int options, IProgressMonitor monitor) {
        // The elements have no content of their own: they are shown as folders.
        return new ByteArrayInputStream(new byte[0]);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.filesystem.provider.FileStore#toURI()
     */
    @Override
    public URI toURI() {
        // Needs a parent: on the root fParent is null, so the root overrides this method.
        URI parent = fParent.toURI();
        try {
            // For a parent path "/b/pkg" and name "cat" this gives "<scheme>:/b/pkg/cat"; illegal
            // characters in the name are quoted by this URI constructor.
            return new URI(parent.getScheme(), null, parent.getPath() + '/' + getName(), null);
        } catch (URISyntaxException e) {
            // Rethrown unchecked, as toURI declares no checked exception.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Answers the adapters of the store itself, then asks the parents.
     * @see org.eclipse.core.runtime.PlatformObject#getAdapter(java.lang.Class)
     */
    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public Object getAdapter(Class adapter) {
        Object result = null;
        // The store's own type wins; otherwise the parents are asked in turn. A root with no match
        // gives null, and the platform adapter manager is never asked.
        if (adapter.isInstance(this)) {
            result = this;
        } else if (fParent != null) {
            result = fParent.getAdapter(adapter);
        }
        return result;
    }
}
