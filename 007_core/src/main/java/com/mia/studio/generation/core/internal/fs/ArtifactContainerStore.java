package com.mia.studio.generation.core.internal.fs;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.FilterFactory;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.VirtualStoreURI;

import java.net.URI;
import java.util.List;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The root of the virtual store of a bundle ("miaStudioArtifactStore:/&lt;bundle symbolic name&gt;"):
 * one child per generation artefact (package or profile) the bundle declares.
 * 
 */
public class ArtifactContainerStore extends AbstractImageStoreElement {

    /** The bundle symbolic name */
    private final String fBundleSymbolicName;

    /**
     * Constructor.
     * @param bundleSymbolicName
     */
    public ArtifactContainerStore(String bundleSymbolicName) {
        super(null);
        fBundleSymbolicName = bundleSymbolicName;
    }

    /**
     * @return The generation artefacts of the bundle
     */
    public List<MSArtefact> getArtefacts() {
        // every artefact of the bundle, generation and transformation alike
        return IArtefactUtils.INSTANCE.findAllArtefacts(false, FilterFactory.symbolicName(fBundleSymbolicName));
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.filesystem.provider.FileStore#childNames(int, org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public String[] childNames(int options, IProgressMonitor monitor) {
        clearCache();
        List<MSArtefact> artefacts = getArtefacts();
        String[] names = new String[artefacts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = IFileUtils.getVirtualResourceName(artefacts.get(i));
        }
        return names;
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.AbstractImageStoreElement#createChild(java.lang.String)
     */
    @Override
    protected IFileStore createChild(String name) {
        return new ArtifactStore(this, name);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.filesystem.provider.FileStore#getName()
     */
    @Override
    public String getName() {
        return fBundleSymbolicName;
    }

    /*
     * (non-Javadoc)
     * @see com.mia.studio.generation.core.internal.fs.AbstractImageStoreElement#toURI()
     */
    @Override
    public URI toURI() {
        return VirtualStoreURI.create(fBundleSymbolicName).toURI();
    }
}
