package com.mia.studio.generation.core.internal.fs;

import com.mia.studio.generation.core.util.CategoryReference;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IProgressMonitor;

import scriptor.generic.kernel.Category;
import scriptor.generic.packages.BasicPackage;

/**
 * Represents a category of a meta-object in the virtual file system; its children are the kinds
 * of the elements it holds, e.g. "Macros".
 * 
 */
public class CategoryStore extends AbstractImageStoreElement {

    /** The kinds, as child names, in the order they are listed */
    private static final String[] KINDS = { "Scenarios", "Text+Templates", "File+Templates", "Macros", "Services" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

    /** The category name */
    private final String fName;

    /**
     * Constructor.
     * @param parent
     * @param aName
     */
    public CategoryStore(MetaObjectStore parent, String aName) {
        super(parent);
        fName = aName;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.filesystem.provider.FileStore#childNames(int, org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public String[] childNames(int options, IProgressMonitor monitor) {
        clearCache();
        List<String> names = new ArrayList<String>();
        BasicPackage image = getImage();
        if (image != null) {
            // Only the kinds having elements in the category are listed.
            for (String kind : KINDS) {
                // Turns the child name into a kind. The trailing "s" is dropped and "+" becomes a
                // space before getBasicKind is applied, so "Text+Templates" gives "Text Template"
                // and "Macros" gives "Macro".
                String basicKind = KindStore.getBasicKind(kind.replaceAll("(.+)s", "$1").replace('+', ' ')); //$NON-NLS-1$ //$NON-NLS-2$
                // Elements are looked up by the parent's meta-object name and this category's
                // name.
                if (!image.getBasicElementsFor(getParent().getMetaObjectName(), fName, basicKind, false).isEmpty()) {
                    // Names follow the order of KINDS, not the order of the elements in the image.
                    names.add(kind);
                }
            }
        }
        return names.toArray(new String[names.size()]);
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.AbstractImageStoreElement#createChild(java.lang.String)
     */
    @Override
    protected IFileStore createChild(String name) {
        // Any name gives a child store, even a kind that childNames does not list.
        return new KindStore(this, name);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.filesystem.provider.FileStore#getName()
     */
    @Override
    public String getName() {
        return fName;
    }

    /**
     * @return The reference of the category, by its meta-object and name
     */
    public CategoryReference getCategoryRef() {
        return new CategoryReference(getParent().getMetaObject(), fName);
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.AbstractImageStoreElement#getParent()
     */
    @Override
    public MetaObjectStore getParent() {
        return (MetaObjectStore) super.getParent();
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.AbstractImageStoreElement#getAdapter(java.lang.Class)
     */
    @Override
    @SuppressWarnings("rawtypes")
    public Object getAdapter(Class adapter) {
        Object result;
        if (CategoryReference.class.equals(adapter)) {
            // Without a meta-object in the parent, both category adapters answer null instead of
            // building a reference.
            result = getParent().getMetaObject() == null ? null : getCategoryRef();
        } else if (Category.class.equals(adapter)) {
            result = getParent().getMetaObject() == null ? null : getCategoryRef().getCategory();
        } else {
            result = super.getAdapter(adapter);
        }
        return result;
    }
}
