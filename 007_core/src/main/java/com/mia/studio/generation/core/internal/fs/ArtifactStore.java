package com.mia.studio.generation.core.internal.fs;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.MiaStudioGenerationCorePlugin;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IProgressMonitor;

import scriptor.generic.kernel.ProjectLoadingHandler;
import scriptor.generic.kernel.ProjectUnit;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.packages.BasicPackageElement;

/**
 * Represents an artefact (package or profile) in the virtual file system; the children of a
 * package are the meta-objects its elements apply to.
 * 
 */
public class ArtifactStore extends AbstractImageStoreElement {

    /** The virtual name of the artefact */
    private final String fName;

    /**
     * Constructor.
     * @param parent
     * @param aName The virtual name of the artefact
     */
    public ArtifactStore(ArtifactContainerStore parent, String aName) {
        super(parent);
        fName = aName;
    }

    /**
     * @return The artefact of that virtual name in the bundle, or <code>null</code>
     */
    public MSArtefact getArtefact() {
        // The first artefact whose virtual name equals this name wins, so a later artefact with
        // the same virtual name is never returned.
        for (MSArtefact artefact : getParent().getArtefacts()) {
            if (fName.equals(IFileUtils.getVirtualResourceName(artefact))) {
                return artefact;
            }
        }
        return null;
    }

    /**
     * @return The loaded package of the artefact, or <code>null</code> for a profile or when it
     *         cannot be loaded
     */
    public ProjectUnit getUnit() {
        ProjectUnit unit = null;
        MSArtefact artefact = getArtefact();
        // Only a package has a unit. A profile, or a name matching no artefact, leaves the result
        // null.
        if (artefact instanceof MSPackage) {
            try {
                unit = IScriptorFactory.INSTANCE.getScriptor().getProjectManager()
                        .loadProject((MSPackage) artefact, ProjectLoadingHandler.NULL_HANDLER).getPackage((MSPackage) artefact);
            } catch (Exception e) {
                // A failed load is logged as a warning and the caller gets null instead of the
                // exception.
                MiaStudioLogger.logWarning(e, MiaStudioGenerationCorePlugin.getDefault());
            }
        }
        return unit;
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.AbstractImageStoreElement#getImage()
     */
    @Override
    protected BasicPackage getImage() {
        MSArtefact artefact = getArtefact();
        // A profile or an unknown name has no image, so childNames lists nothing for it.
        return artefact instanceof MSPackage ? PackageImageCache.requestImage((MSPackage) artefact) : null;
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
            // Meta-object names are encoded the way MetaObjectStore decodes them.
            for (BasicPackageElement element : image.getBasicElements()) {
                // UTF-8 form encoding keeps a meta-object name as a single path segment. A slash
                // becomes "%2F" and a space becomes "+".
                String name = URLEncoder.encode(element.getMetaObject(), StandardCharsets.UTF_8);
                // Several elements usually share a meta-object. Each name is listed once, in the
                // order it first appears.
                if (!names.contains(name)) {
                    names.add(name);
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
        // Any name gives a child store, even one that childNames does not list.
        return new MetaObjectStore(this, name);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.filesystem.provider.FileStore#getName()
     */
    @Override
    public String getName() {
        return fName;
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.AbstractImageStoreElement#getParent()
     */
    @Override
    public ArtifactContainerStore getParent() {
        return (ArtifactContainerStore) super.getParent();
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.AbstractImageStoreElement#getAdapter(java.lang.Class)
     */
    @Override
    @SuppressWarnings("rawtypes")
    public Object getAdapter(Class adapter) {
        // Lets callers adapt the store to its artefact. The answer is null when no artefact has
        // this virtual name.
        return MSArtefact.class.equals(adapter) ? getArtefact() : super.getAdapter(adapter);
    }
}
