/*
 * Models one meta-object folder under an ArtifactStore in the virtual package tree; its children
 * are CategoryStore nodes named after the meta-object's categories in the package image. The
 * stored name is the virtual form, converted with IFileUtils.virtualToElementName whenever the
 * real meta-object name is needed. The MetaObjectFacade is looked up lazily through the parent's
 * project unit and is offered both directly and through getAdapter.
 */
package com.mia.studio.generation.core.internal.fs;

import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.core.MiaStudioGenerationCorePlugin;

import java.util.List;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.ProjectUnit;
import scriptor.generic.packages.BasicPackage;

/**
 * Represents a MetaObject in the virtual file system.
 * 
 */
public class MetaObjectStore extends AbstractImageStoreElement {

    /** The associated meta object virtual name */
    private final String fMetaObjectVirtualName;

    /** The associated meta object */
    private MetaObjectFacade fMetaObject;


    /**
     * Construtor.
     * @param parent
     * @param aMetaObjectVirtualName
     */
    public MetaObjectStore(ArtifactStore parent, String aMetaObjectVirtualName) {
        super(parent);
        // Kept in virtual form and returned unchanged as the node name.
        fMetaObjectVirtualName = aMetaObjectVirtualName;
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.AbstractImageStoreElement#childNames(int, org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public String[] childNames(int options, IProgressMonitor monitor) throws CoreException {
        /* Clear the facade store cache,
         * Because it will clear local buffers  of sub elements 
         */
        clearCache();
        String[] names;
        BasicPackage image = getImage();
        // No image means no category children.
        if (image == null) {
            names = new String[0];
        } else {
            // Categories are fetched with the converted element name, not the virtual name.
            List<String> categories = image.getCategories(getMetaObjectName());
            names = new String[categories.size()];
            categories.toArray(names);
        }
        return names;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.filesystem.provider.FileStore#createChild(java.lang.String)
     */
    @Override
    public IFileStore createChild(String aName) {
        return new CategoryStore(this, aName);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.filesystem.provider.FileStore#getName()
     */
    @Override
    public String getName() {
        return fMetaObjectVirtualName;
    }


    protected String getMetaObjectName() {
        return IFileUtils.virtualToElementName(fMetaObjectVirtualName);
    }

    /**
     * @return The associated meta-object, or <code>null</code> if not found
     */
    protected MetaObjectFacade getMetaObject() {
        MetaObjectFacade mo = null;
        // Only a found facade is memoized: when the lookup fails, fMetaObject stays null and the
        // next call tries again.
        if (fMetaObject == null) {
            ProjectUnit unit = getParent().getUnit();
            // Facades can only be resolved from a Package unit; any other unit yields null.
            if (unit instanceof Package) {
                try {
                    Package scriptPkg = (Package) unit;
                    String moName = IFileUtils.virtualToElementName(fMetaObjectVirtualName);
                    mo = scriptPkg.getMetamodelScriptsManager().getMetaObjectFacade(moName);
                } catch (NoSuchMetaObjectException nme) {
                    // A missing meta-object is logged as a warning and reported as null rather
                    // than thrown.
                    MiaStudioLogger.logWarning(nme, MiaStudioGenerationCorePlugin.getDefault());
                }
            }
            fMetaObject = mo;
        } else {
            mo = fMetaObject;
        }
        return mo;
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.AbstractImageStoreElement#getParent()
     */
    @Override
    public ArtifactStore getParent() {
        return (ArtifactStore) super.getParent();
    }


    /*
     * (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.AbstractImageStoreElement#getAdapter(java.lang.Class)
     */
    @Override
    public Object getAdapter(Class adapter) {
        Object result = null;
        // MetaObjectFacade requests are answered here, possibly with null; every other type goes
        // to the superclass.
        if (MetaObjectFacade.class.equals(adapter)) {
            result = getMetaObject();
        } else {
            result = super.getAdapter(adapter);
        }
        return result;
    }
}
