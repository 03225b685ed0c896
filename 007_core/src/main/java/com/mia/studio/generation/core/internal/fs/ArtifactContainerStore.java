package com.mia.studio.generation.core.internal.fs;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.artefact.metamodel.catalog.IArtefactsCatalogManager;
import com.mia.studio.common.artefact.metamodel.catalog.ICatalogContribution;
import com.mia.studio.common.artefact.metamodel.internal.catalog.registries.CatalogContributionRegistry;
import com.mia.studio.common.core.artefact.internal.utils.AuthorityFilterHelper;
import com.mia.studio.common.core.artefact.utils.FilterFactory;
import com.mia.studio.common.core.artefact.utils.IArtefactFilter;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.VirtualStoreURI;
import com.mia.studio.generation.core.MiaStudioGenerationCorePlugin;
import com.mia.studio.generation.core.internal.registries.CatalogContribution;
import com.mia.studio.generation.core.internal.registries.GenerationPackageRegistry;
import com.mia.studio.generation.core.internal.registries.GenerationProfileRegistry;
import com.mia.studio.generation.core.internal.registries.GenerationWSPackageRegistry;
import com.mia.studio.generation.core.internal.registries.GenerationWSProfileRegistry;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.pde.core.plugin.IPluginAttribute;
import org.eclipse.pde.core.plugin.IPluginElement;
import org.eclipse.pde.core.plugin.IPluginExtension;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.IPluginObject;
import org.eclipse.pde.core.plugin.PluginRegistry;

/**
 * The root of the virtual store of a bundle ("miaStudioArtifactStore:/&lt;bundle symbolic name&gt;"):
 * one child per generation artefact (package or profile) the bundle declares.
 * 
 */
public class ArtifactContainerStore extends AbstractImageStoreElement {

    /** The bundle symbolic name */
    private final String fBundleSymbolicName;

    /** The artefacts read for the children, read again when the children are listed again */
    private List<MSArtefact> fArtefacts;

    /**
     * Constructor.
     * @param bundleSymbolicName
     */
    public ArtifactContainerStore(String bundleSymbolicName) {
        // The root has no parent, so it overrides getName and toURI, which would otherwise need
        // one.
        super(null);
        fBundleSymbolicName = bundleSymbolicName;
    }

    /**
     * @return The generation artefacts of the bundle
     */
    public List<MSArtefact> getArtefacts() {
        // The list is reused until childNames resets it; getArtefacts alone never reads again.
        if (fArtefacts != null) {
            return fArtefacts;
        }
        // every artefact of the bundle, generation and transformation alike, read without the
        // catalog: a refresh lists the store holding the workspace lock, which the catalog and the
        // package registry may be waiting for while holding their monitors. So the generation
        // artefacts of a workspace bundle are read from the files it declares, the others from the
        // other catalog contributions.
        List<MSArtefact> artefacts = new ArrayList<MSArtefact>(
                IArtefactsCatalogManager.INSTANCE.getArtefactsCatalog().getTargetArtefacts());
        // Contributions of type CatalogContribution are skipped; their generation artefacts are
        // read below from the files the bundle declares.
        for (ICatalogContribution contribution : CatalogContributionRegistry.INSTANCE.getContributions()) {
            if (!(contribution instanceof CatalogContribution)) {
                artefacts.addAll(contribution.computeWorkspaceArtefacts());
            }
        }
        // An unknown bundle, or one without an underlying resource (not in the workspace), gives
        // no declared files; only the target artefacts and other contributions remain.
        IPluginModelBase model = PluginRegistry.findModel(fBundleSymbolicName);
        IResource manifest = model == null ? null : model.getUnderlyingResource();
        for (IPluginExtension extension : manifest == null ? new IPluginExtension[0] : model.getExtensions().getExtensions()) {
            for (IPluginObject element : extension.getChildren()) {
                // Every child of an extension is cast to IPluginElement; one without the file
                // attribute is skipped.
                IPluginAttribute path = ((IPluginElement) element).getAttribute(GenerationPackageRegistry.FILE_ATT);
                // The file path is resolved within the project that holds the manifest.
                IFile file = path == null ? null : manifest.getProject().getFile(path.getValue());
                try {
                    // Missing files and extensions of other points are skipped without a message.
                    if (file != null && file.exists() && GenerationPackageRegistry.PACKAGE_EXT_POINT.equals(extension.getPoint())) {
                        artefacts.add(GenerationWSPackageRegistry.INSTANCE.createMSPackage(file));
                    } else if (file != null && file.exists() && GenerationProfileRegistry.PROFILE_EXT_POINT.equals(extension.getPoint())) {
                        artefacts.add(GenerationWSProfileRegistry.INSTANCE.createMSProfile(file));
                    }
                } catch (CoreException e) {
                    // logged once per distinct message, as the registry does, and the file skipped
                    GenerationWSPackageRegistry.INSTANCE.logUniqueWarning(e, "Error in initializing Mia-Studio artefacts catalog : "
                            + "io exception to " + path.getValue() + " resource from " + manifest,
                            MiaStudioGenerationCorePlugin.getDefault());
                }
            }
        }
        // Only artefacts that pass the global authority filter and carry this bundle's symbolic
        // name are kept, so artefacts read for other bundles are dropped here.
        IArtefactFilter filter = FilterFactory.allOf(AuthorityFilterHelper.authorityFilter(IArtefactFilter.GLOBAL_AUTHORITY),
                FilterFactory.symbolicName(fBundleSymbolicName));
        List<MSArtefact> result = new ArrayList<MSArtefact>();
        for (MSArtefact artefact : artefacts) {
            if (filter.accept(artefact)) {
                result.add(artefact);
            }
        }
        // Cached only after a full read; if an unchecked exception ends the read, the next call
        // reads again.
        fArtefacts = result;
        return result;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.filesystem.provider.FileStore#childNames(int, org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public String[] childNames(int options, IProgressMonitor monitor) {
        // Listing resets both caches: the artefacts are read again and the child stores are
        // dropped with their buffers, so a refresh sees changed declarations.
        clearCache();
        fArtefacts = null;
        List<MSArtefact> artefacts = getArtefacts();
        String[] names = new String[artefacts.size()];
        for (int i = 0; i < names.length; i++) {
            // Names follow the order of the filtered artefacts: target artefacts, other
            // contributions, then declared files.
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
        // Built from the bundle name alone, as the root has no parent to extend.
        return VirtualStoreURI.create(fBundleSymbolicName).toURI();
    }
}
