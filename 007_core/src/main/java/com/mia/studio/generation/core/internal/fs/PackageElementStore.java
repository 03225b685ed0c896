/*
 * Models one package element, such as a macro or scenario, under a KindStore, with its property
 * names as children. The node name is the encoded form made by KindStore.childNames, "name$count"
 * for actions or a bare name for scenarios, and getSimpleName and getParameterCount decode it.
 * Those parts, with the meta-object, category and kind read from the ancestors, locate the
 * BasicElement in the package image. They also build a PackageElementReference, which is created
 * lazily and kept once built.
 */
package com.mia.studio.generation.core.internal.fs;

import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.generation.core.util.CategoryReference;
import com.mia.studio.generation.core.util.PackageElementReference;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import scriptor.generic.kernel.PackageElement;
import scriptor.generic.packages.BasicElement;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.packages.BasicPropertyAware;

/**
 * Represents a Package Elt in the virtual file system.
 * 
 */
public class PackageElementStore extends AbstractImageStoreElement {

    /** The associated virtual name */
    private final String fName;

    /** Associated element reference */
    private PackageElementReference fElementRef;

    /**
     * Construtor.
     * 
     * @param parent
     * @param aName
     */
    public PackageElementStore(KindStore parent, String aName) {
        super(parent);
        fName = aName;
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.AbstractImageStoreElement#childNames(int, org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public String[] childNames(int options, IProgressMonitor monitor) throws CoreException {
        BasicElement elt = getBasicElement();
        List<String> properties;
        // Only property-aware elements have children; any other element, or a null one when there
        // is no image, gives an empty array.
        if (elt instanceof BasicPropertyAware) {
            properties = ((BasicPropertyAware) elt).getBasicProperties();
        } else {
            properties = Collections.emptyList();
        }
        String[] names = new String[properties.size()];
        properties.toArray(names);
        return names;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.filesystem.provider.FileStore#createChild(java.lang.String)
     */
    @Override
    public IFileStore createChild(String aName) {
        // Child names are property names, each opened as a PropertyStore leaf.
        return new PropertyStore(this, aName);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.filesystem.provider.FileStore#getName()
     */
    @Override
    public String getName() {
        return fName;
    }

    public PackageElementReference getPackageElementRef() {
        // Built on first success only; if no CategoryReference is available the field stays null
        // and later calls try again.
        if (fElementRef == null) {
            CategoryReference catRef = (CategoryReference) getAdapter(CategoryReference.class);
            if (catRef != null) {
                // The first argument is the name of the ArtifactStore four levels up (KindStore,
                // CategoryStore, MetaObjectStore, ArtifactStore).
                fElementRef = new PackageElementReference(getParent().getParent().getParent().getParent().getName(),
                        catRef, getParent().getKind(), getSimpleName(), getParameterCount());
            }
        }
        return fElementRef;
    }

    public String getSimpleName() {
        // Strips a trailing $count and maps '+' to space: "generate$2" gives "generate", and
        // "Main+Flow" with no suffix gives "Main Flow".
        return getName().replaceAll("(.+)\\$\\d+", "$1").replace('+', ' '); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public int getParameterCount() {
        int count = 0;
        // Keeps just the digits after the $, so "generate$2" gives 2; without a suffix the name
        // comes back unchanged, normally fails the digit check, and the count stays 0.
        String baseName = getName().replaceAll(".+\\$(\\d+)", "$1"); //$NON-NLS-1$ //$NON-NLS-2$
        if (baseName.matches("\\d+")) {
            count = Integer.valueOf(baseName);
        }
        return count;
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.AbstractImageStoreElement#getParent()
     */
    @Override
    public KindStore getParent() {
        return (KindStore) super.getParent();
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.AbstractImageStoreElement#getAdapter(java.lang.Class)
     */
    @Override
    public Object getAdapter(Class adapter) {
        // The parent is asked first, so any type it can adapt to wins; this node only handles
        // requests the parent answers with null.
        Object result = getParent().getAdapter(adapter);
        if (result == null) {
            // Any PackageElement subtype is answered with the referenced element, or null when the
            // reference cannot be built.
            if (PackageElement.class.isAssignableFrom(adapter)) {
                PackageElementReference ref = getPackageElementRef();
                if (ref != null) {
                    result = ref.getPackageElement();
                }
            } else if (PackageElementReference.class.equals(adapter)) {
                result = getPackageElementRef();
            } else {
                result = super.getAdapter(adapter);
            }
        }
        return result;
    }

    /**
     * @return The associated elt kind
     */
    public String getElementKind() {
        return getParent().getKind();
    }

    /**
     * Returns the Basic Element
     * 
     * @return The basic element, or <code>null</code> if there is no package image
     * @throws CoreException
     *             If the associated low level package cannot be created.
     */
    public BasicElement getBasicElement() throws CoreException {
        BasicElement elt = null;
        BasicPackage image = getImage();
        if (image != null) {
            // The meta-object name comes from the MetaObjectStore's virtual name, the category
            // from the CategoryStore name, and the kind from the KindStore's basic kind.
            String moName = IFileUtils.virtualToElementName(getParent().getParent().getParent().getName());
            String catName = getParent().getParent().getName();
            elt = image.getBasicElement(moName, catName, getParent().getBasicKind(), getSimpleName(),
                    getParameterCount());
        }
        return elt;
    }
}
