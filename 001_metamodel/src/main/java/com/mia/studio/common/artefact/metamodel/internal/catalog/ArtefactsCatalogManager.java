package com.mia.studio.common.artefact.metamodel.internal.catalog;

import com.mia.studio.common.artefact.metamodel.MiaCommonArtefactPlugin;
import com.mia.studio.common.artefact.metamodel.artefact.ArtefactFactory;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefactCatalog;
import com.mia.studio.common.artefact.metamodel.catalog.IArtefactsCatalogManager;
import com.mia.studio.common.artefact.metamodel.catalog.ICatalogContribution;
import com.mia.studio.common.artefact.metamodel.internal.catalog.registries.CatalogContributionRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This class is the Artefacts Catalog.
 * It is responsible for aggregating the available artefacts that can be used by the Studio
 *
 */
public class ArtefactsCatalogManager
		implements IArtefactsCatalogManager, IResourceChangeListener {

	/**
	 * File extensions that, when such a file is removed or changed anywhere below a project, clear
	 * the workspace artefact cache. The match is exact and case-sensitive, and a resource with no
	 * extension never matches.
	 */
	private static final List<String> KNOWN_ARTEFACTS =
			Arrays.asList(
					"prf", //$NON-NLS-1$
					"pkg", //$NON-NLS-1$
					"rst", //$NON-NLS-1$
					"scn", //$NON-NLS-1$
					"sst"); //$NON-NLS-1$
							

	
	/**
	 * Built once and never replaced; target artefacts are only ever added to it, so callers
	 * holding it see the same object for the manager's lifetime.
	 */
	private final MSArtefactCatalog catalog = ArtefactFactory.eINSTANCE.createMSArtefactCatalog();
	
	public ArtefactsCatalogManager() {
		initCatalog();
		
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
	}

	/**
	 * (non-Javadoc)
	 * @see com.mia.studio.common.artefact.metamodel.catalog.IArtefactsCatalogManager#getArtefactsCatalog()
	 */
	@Override
	public MSArtefactCatalog getArtefactsCatalog() {
		return catalog;
	}

	/**
	 * Initializes the catalog. Computes the artefacts contributed by extensions
	 */
	
	private void initCatalog() {
		
		// Target artefacts are read only here, at construction, so contributions installed later
		// are not reflected. getTargetArtefacts is called twice per contribution, and a null
		// result is skipped.
		for (ICatalogContribution catalogContribution : CatalogContributionRegistry.INSTANCE.getContributions()) {
			if ( catalogContribution.getTargetArtefacts() != null )
				catalog.getTargetArtefacts().addAll(catalogContribution.getTargetArtefacts());
		}
	}
	
	/**
	 * Null means "not computed". Reads and writes go through synchronized methods so an
	 * invalidation from the resource listener cannot interleave with a rebuild.
	 */
	private List<MSArtefact> workspaceArtefactsCache = null;
	
	/**
	 * (non-Javadoc)
	 * @see com.mia.studio.common.artefact.metamodel.catalog.IArtefactsCatalogManager#invalidateWorkspaceArtefactsCache()
	 */
	@Override
	public synchronized void invalidateWorkspaceArtefactsCache() {
		workspaceArtefactsCache = null;
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.mia.studio.common.artefact.metamodel.catalog.IArtefactsCatalogManager#computeWorkspaceArtefacts()
	 */
	@Override
	public synchronized List<MSArtefact> computeWorkspaceArtefacts() {
		// use cached content if existing
		if ( workspaceArtefactsCache == null) {
			// The list is assigned before the contributions fill it, so the same caller that
			// rebuilds it gets the complete result. Callers receive this live list, not a copy.
			workspaceArtefactsCache = new ArrayList<MSArtefact>();

			// Iterate on all the contribution to get the workspace artefacts
			for (ICatalogContribution catalogContribution : CatalogContributionRegistry.INSTANCE.getContributions()) {
				// A contribution returning null adds nothing; any exception it throws propagates
				// out and leaves a partial list cached.
				List<MSArtefact> artefacts = catalogContribution.computeWorkspaceArtefacts();
				if ( artefacts != null)
					workspaceArtefactsCache.addAll(artefacts);
			}
		}
		return workspaceArtefactsCache;
	}


	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
	 */
	@Override
	public void resourceChanged(IResourceChangeEvent event) {

		// Invalidation only drops the cache; the costly recomputation waits for the next
		// computeWorkspaceArtefacts call rather than running inside the change notification.
		try {
			if ( event.getDelta() != null ) {
				event.getDelta().accept(new IResourceDeltaVisitor() {

					@Override
					public boolean visit(IResourceDelta delta) throws CoreException {
					
						IResource resource = delta.getResource();
						
						// Folders are always descended into, so files inside folders,
						// including artefacts there, reach the checks below.
						if ( resource instanceof IFolder ) {
							// folders themselves need no check, but their content does
							return true;
						} else if ( resource instanceof IProject ) {
							// always continue to visit projects
							return true;
						} else if (isPluginXML(resource)) { // check if it is the plugin.xml at the root of the project
							
							// modification of the plugin.xml may identify new artefacts that may be used by studio.
							// when modified, we have to recompute the workspace artefacts
							invalidateWorkspaceArtefactsCache();
							

							// One invalidation is enough; no need to examine this file's children.
							return false;
						} else if ( delta.getKind() == IResourceDelta.REMOVED || delta.getKind() == IResourceDelta.CHANGED ){
							// check if artefact that was deleted or changed
							//  was inside our workspace artefacts cache
							if (KNOWN_ARTEFACTS.contains(resource.getFileExtension()) ) {
								// invalidate cache
								invalidateWorkspaceArtefactsCache();
							
								// Added files with a known extension do not invalidate; only
								// REMOVED or CHANGED kinds do.
								return false;
							}
						} 
						// default action is to continue scanning
						return true;
						
					}
					
				});
			}
		} catch (CoreException e) {
			// A visitor failure is logged, not rethrown, so the cache may stay stale until another
			// change or an explicit invalidation.
			String message = "Mia-Studio Catalog has encountered a problem when updating the workspace artefacts";
			IStatus status = new Status(
					IStatus.ERROR,
					"com.mia.studio.common.artefact.metamodel", //$NON-NLS-1$
					message, e);
			MiaCommonArtefactPlugin.getDefault().getLog().log(status);
		}
		
	}

	/**
	 * Checks if the resource corresponds to a plugin.xml at the root of a project
	 * this ensures that the plugin always is the manifest of the project
	 * @param file
	 */
	private static boolean isPluginXML(IResource file) {
		// Only a file named exactly "plugin.xml" whose parent is its own project matches; one
		// nested in a folder, or the project root itself, does not.
		if ((file instanceof IFile)
				&& file.getName().equals("plugin.xml") //$NON-NLS-1$		
				&& file.getProject() != null
				&& file.getProject().equals(file.getParent()) )
			return true;
		else
			return false;
	}

	
	
}
