/*
 * Models a leaf in the virtual package tree for one property of a package element, named after
 * that property. It reports no children, creates none, and returns false from useCache for this
 * node.
 */
package com.mia.studio.generation.core.internal.fs;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicPropertyAware;

/**
 * Represents a Property  in the virtual file system.
 * 
 */
public class PropertyStore extends AbstractImageStoreElement {

    /** The associated virtual name */
    private final String fProperty;




    /**
     * @param parent
     * @param aProperty
     */
    public PropertyStore(PackageElementStore parent, String aProperty) {
        super(parent);
        fProperty = aProperty;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.filesystem.provider.FileStore#createChild(java.lang.String)
     */
    @Override
    protected IFileStore createChild(String name) {
        // Leaf node: no child store is created.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.AbstractImageStoreElement#childNames(int, org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public String[] childNames(int options, IProgressMonitor monitor) throws CoreException {
        return new String[0];
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.filesystem.provider.FileStore#getName()
     */
    @Override
    public String getName() {
        // The property name as listed by the parent's childNames.
        return fProperty;
    }

    public BasicAction getProperty() {
        return ((BasicPropertyAware) getParent()).getBasicProperty(getName());
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.AbstractImageStoreElement#useCache()
     */
    @Override
    protected boolean useCache() {
        // Returning false turns off the base class cache for property leaves.
        return false;
    }
}
