/*
 * Models one element-kind folder, such as Macros or Scenarios, under a category node of the
 * virtual package tree, and also serves as the action-view configuration for that kind. Its parent
 * chain is CategoryStore, then MetaObjectStore, then ArtifactStore, and it reads the category,
 * meta-object name, meta-object facade and project unit from those ancestors. childNames lists
 * matching elements of the package image. Non-scenario entries are encoded as name$parameterCount
 * so that PackageElementStore children can decode them. The folder name is shown in plural form
 * while getKind gives the singular key used for lookups.
 */
package com.mia.studio.generation.core.internal.fs;

import com.mia.studio.generation.core.internal.fs.util.IActionViewConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.ProjectUnit;
import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicFileTemplate;
import scriptor.generic.packages.BasicMacro;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.packages.BasicScenario;
import scriptor.generic.packages.BasicScript;
import scriptor.generic.packages.BasicService;

/**
 * Represents a "Kind" list item in the tree,
 * e.g. "Macros".
 * 
 */
public class KindStore extends AbstractImageStoreElement implements IActionViewConfig {


    /**
     * Maps the singular, space-separated kind returned by getKind to the kind string of the
     * matching basic element class; it is filled once in the static block and only read
     * afterwards.
     */
    private static final Map<String, String> ELT_KIND_TO_BASIC_KIND_MAP = new HashMap<String, String>();

    /* Initialize map */
    static {
        ELT_KIND_TO_BASIC_KIND_MAP.put("Macro", BasicMacro.kind()); //$NON-NLS-1$
        ELT_KIND_TO_BASIC_KIND_MAP.put("Scenario", BasicScenario.kind()); //$NON-NLS-1$
        ELT_KIND_TO_BASIC_KIND_MAP.put("Text Template", BasicScript.kind()); //$NON-NLS-1$
        ELT_KIND_TO_BASIC_KIND_MAP.put("File Template", BasicFileTemplate.kind()); //$NON-NLS-1$
        ELT_KIND_TO_BASIC_KIND_MAP.put("Service", BasicService.kind()); //$NON-NLS-1$
    }


    /**
     * Returns the basic kind for the specified element kind,
     * or <code>null</code> if the kind is unknown.
     * @param aKind
     */
    public static String getBasicKind(String aKind) {
        // Plural or '+'-separated forms such as "Macros" are not keys and give null, so callers
        // pass the output of getKind.
        return ELT_KIND_TO_BASIC_KIND_MAP.get(aKind);
    }

    /** The associated Kind */
    private final String fKind;

    /**
     * Construtor.
     * @param parent
     * @param aKind
     */
    public KindStore(CategoryStore parent, String aKind) {
        super(parent);
        // Raw folder kind as given at construction, possibly plural and using '+' for spaces, e.g.
        // "Text+Templates"; getName and getKind derive both display forms from it.
        fKind = aKind;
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
        // With no package image the kind folder is simply empty.
        BasicPackage image = getImage();
        String[] names;
        if (image != null) {
            // Scenarios are listed by name alone, while every other kind gets a $-suffixed
            // parameter count, so PackageElementStore can rebuild the simple name and count from
            // the child name.
            if ("Scenario".equals(getKind())) { //$NON-NLS-1$
                List<BasicScenario> scns = image.getBasicElementsFor(getParent().getParent().getMetaObjectName(),
                        getParent().getName(), getBasicKind(), false);
                names = new String[scns.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = scns.get(i).getName();
                }
            } else {
                List<BasicAction> actions = image.getBasicElementsFor(getParent().getParent().getMetaObjectName(),
                        getParent().getName(), getBasicKind(), false);
                names = new String[actions.size()];
                for (int i = 0; i < names.length; i++) {
                    BasicAction action = actions.get(i);
                    // Example: an action named generate with two parameters becomes "generate$2";
                    // a null name becomes "null$2" through String.valueOf.
                    names[i] = new StringBuilder(String.valueOf(action.getName())).append('$')
                            .append(action.getParameters().length).toString();
                }
            }
        } else {
            names = new String[0];
        }
        return names;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.filesystem.provider.FileStore#createChild(java.lang.String)
     */
    @Override
    public IFileStore createChild(String aName) {
        // The name passed in is an encoded child name from childNames, e.g. "generate$2".
        return new PackageElementStore(this, aName);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.filesystem.provider.FileStore#getName()
     */
    @Override
    public String getName() {
        // Shows the plural form: "Macro" becomes "Macros", a kind already ending in s is kept, and
        // '+' turns into a space, so "Text+Template" becomes "Text Templates".
        String baseName = fKind;
        if (!fKind.endsWith("s")) { //$NON-NLS-1$
            baseName = new StringBuilder(fKind).append('s').toString();
        }
        return baseName.replace('+', ' ');
    }

    public String getKind() {
        // Removes the last 's' that has a character before it, then replaces '+' by a space, e.g.
        // "Text+Templates" gives "Text Template"; a kind with no such 's', like "Scenario", is
        // unchanged.
        return fKind.replaceAll("(.+)s", "$1").replace('+', ' '); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String getBasicKind() {
        // Null when the singular kind is not one of the five mapped kinds.
        return getBasicKind(getKind());
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.util.IActionViewConfig#getPackages()
     */
    @Override
    public List<Package> getPackages() {
        // The project unit comes from the ArtifactStore three levels up; only a Package unit
        // yields a one-entry list, any other unit an empty list.
        ProjectUnit unit = getParent().getParent().getParent().getUnit();
        return unit instanceof Package
                ? Collections.singletonList((Package) unit)
                : Collections.<Package>emptyList();
    }


    /*
     * (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.util.IActionViewConfig#getMetaObject()
     */
    @Override
    public MetaObjectFacade getMetaObject() {
        // Delegates to the MetaObjectStore, which resolves and memoizes the facade.
        return getParent().getParent().getMetaObject();
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.util.IActionViewConfig#getCategories()
     */
    @Override
    public List<Category> getCategories() {
        // Restricts the view to the single category of the parent CategoryStore.
        return Collections.singletonList(getParent().getCategoryRef().getCategory());
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.util.IActionViewConfig#isShowInheritedActions()
     */
    @Override
    public boolean isShowInheritedActions() {
        // This and the following flags fix a narrow, read-only view: no inherited, private or
        // overridable actions, no generation-step filter, and no editing.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.util.IActionViewConfig#isCanSeePrivateScripts()
     */
    @Override
    public boolean isCanSeePrivateScripts() {
        return false;
    }
    
    /*
    * (non-Javadoc)
    * @see com.mia.studio.generation.core.internal.fs.util.IActionViewConfig#isShowOverridableActions()
    */
    @Override
    public boolean isShowOverridableActions() {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.util.IActionViewConfig#isShowOnlyGenerationSteps()
     */
    @Override
    public boolean isShowOnlyGenerationSteps() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.util.IActionViewConfig#isEditable()
     */
    @Override
    public boolean isEditable() {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.AbstractImageStoreElement#getParent()
     */
    @Override
    public CategoryStore getParent() {
        return (CategoryStore) super.getParent();
    }
}
