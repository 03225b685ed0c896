package com.mia.studio.common.core.artefact.internal.utils;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefactCatalog;
import com.mia.studio.common.artefact.metamodel.catalog.IArtefactsCatalogManager;
import com.mia.studio.common.core.MiaCommonCorePlugin;
import com.mia.studio.common.core.artefact.utils.FilterFactory;
import com.mia.studio.common.core.artefact.utils.IArtefactFilter;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.artefact.utils.IArtefactUtilsExtension;
import com.mia.studio.common.core.artefact.utils.ICachedArtefactFilter;
import com.mia.studio.common.core.internal.messages.Messages;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.internal.utils.PluginUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.PluginRegistry;
import org.osgi.framework.Bundle;

/**
 * Utility class allowing to perform various study about {@link MSArtefact} inside the workspace or
 * in the installation folder if relevant.
 * 
 */
public final class ArtefactUtils implements IArtefactUtils, IArtefactUtilsExtension {

    /** Error message when failing to retrieve the contents of a Mia-Studio artifact. */
    private static final String ERROR_IN_RETRIEVING_MIA_STUDIO_ARTEFACT =
            "Error in retrieving Mia-Studio artefact file content : could not access "; //$NON-NLS-1$

    /** Mapping between installed bundle and all artifacts they contain. */
    private Map<Bundle, List<MSArtefact>> installedBundleToArtefactsMap =
            new HashMap<Bundle, List<MSArtefact>>();

	/** Debug flag */
	private static final boolean DEBUG = Platform.inDebugMode();

    /**
     * {@inheritDoc}
     */
    public List<MSArtefact> computeAccessibleArtefacts(Object authority, MSArtefact from, IProgressMonitor monitor) {
        // The returned list comes from applyFilter and is modifiable, so removing the starting
        // artefact works; only the first equal element is removed.
        List<MSArtefact> artefacts = computeAccessibleArtefacts(authority, from.getBundleSymbolicName(), monitor);
        artefacts.remove(from);
        return artefacts;
    }

    /**
     * {@inheritDoc}
     */
    public List<MSArtefact> computeAccessibleArtefacts(Object authority, String bundleSymbolicName, IProgressMonitor monitor) {
        return computeAccessibleArtefacts(authority, bundleSymbolicName, IArtefactFilter.ALL, monitor);
    }

    /**
     * {@inheritDoc}
     */
    public List<MSArtefact> computeAccessibleArtefacts(Object authority,
    		String bundleSymbolicName, IArtefactFilter filter, IProgressMonitor progressMonitor) {
        List<MSArtefact> result;
        // A null bundle name gives an immutable empty list, unlike the modifiable list returned
        // otherwise.
        if (bundleSymbolicName == null) {
            // return an empty list
            result = Collections.emptyList();
        } else {
            SubMonitor monitor = SubMonitor.convert(progressMonitor);

            // 10 units go to reading the workspace catalog and 90 to the recursive walk over
            // dependencies.
            monitor.beginTask(Messages.ArtefactUtils_ComputingAccessibleArtefacts, 100);
            //Resolve the workspace artefacts.
            monitor.subTask(Messages.ArtefactUtils_ResolvingWorkspaceArtefacts);
            MSArtefactCatalog catalog = IArtefactsCatalogManager.INSTANCE.getArtefactsCatalog();
            List<MSArtefact> workspaceArtefacts = catalog.getWorkspaceArtefacts();
            monitor.worked(10);
            
            // Ensure that exclusion filters have been resolved before utilising the authority filter
            ensureAuthorityFilterInitialized();
            IArtefactFilter authorityFilter = AuthorityFilterHelper.authorityFilter(authority);

            IArtefactFilter filt;
            // A null filter means only the authority's exclusions apply.
            if(filter == null) {
            	filt = authorityFilter;
            } else if (filter instanceof IArtefactFilter.IgnoreDuplicates){
            	// The IgnoreDuplicates wrapper is moved to the outside so it covers the authority
            	// filter as well as the caller's inner filter.
            	filt = FilterFactory.ignoreDuplicates(
            			FilterFactory.allOf(authorityFilter,
            					((IArtefactFilter.IgnoreDuplicates) filter).getFilter()));
            } else {
            	filt = FilterFactory.allOf(authorityFilter, filter);
            }

            //Process recursively the workspace dependencies.
            Set<String> processedBundles = new HashSet<String>();
            result = filterAccessibleArtefacts(bundleSymbolicName, workspaceArtefacts, processedBundles,
            		filt, monitor.newChild(90));
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public List<MSArtefact> computeAccessibleArtefacts(MSArtefact from, IProgressMonitor monitor) {
    	return computeAccessibleArtefacts(IArtefactFilter.GLOBAL_AUTHORITY, from, monitor);
    }

    /**
     * {@inheritDoc}
     */
    public List<MSArtefact> computeAccessibleArtefacts(String bundleSymbolicName, IProgressMonitor progressMonitor) {
    	return computeAccessibleArtefacts(IArtefactFilter.GLOBAL_AUTHORITY, bundleSymbolicName, progressMonitor);
    }

	/**
	 * {@inheritDoc}
	 */
	public List<MSArtefact> computeAccessibleArtefacts(String bundleSymbolicName, IArtefactFilter filter,
			IProgressMonitor progressMonitor) {
		return computeAccessibleArtefacts(IArtefactFilter.GLOBAL_AUTHORITY, bundleSymbolicName, filter, progressMonitor);
	}

    /**
     * Filter the input set of artefacts to keep only the accessible ones for the current bundle
     * symbolic name.
     * 
     * @param bundleSymbolicName Bundle name to check dependencies.
     * @param fromArtefacts Artefacts that are candidate to be added in the accessible artefacts
     *        list.
     * @param processedBundles List of bundles that have been already processed.
     * @param filter The filter to apply to the artifacts.
     * @param progressMonitor monitor for progress display.
     * @return a new artefacts list containing only the accessible ones.
     */
    private List<MSArtefact> filterAccessibleArtefacts(String bundleSymbolicName,
    		List<MSArtefact> fromArtefacts, Set<String> processedBundles, 
    		IArtefactFilter filter, IProgressMonitor progressMonitor) {

        // bundle is processed
        processedBundles.add(bundleSymbolicName);
        SubMonitor monitor = SubMonitor.convert(progressMonitor);
        
        //The resulting artefacts.
        List<MSArtefact> artefacts = Collections.emptyList();

        if (IProjectUtils.isWorskpaceProject(bundleSymbolicName)) {
            // Work units: 1000 for the bundle's own artefacts, 1000 for resolving required bundles
            // and 1000 reserved for the recursion; the reserve is reset to 100 per required bundle
            // below.
            monitor.beginTask(Messages.ArtefactUtils_ComputingAccessibleArtefacts, 3000);

            IArtefactFilter finalFilter;
            // An IgnoreDuplicates wrapper is rebuilt around the combined filter rather than nested
            // inside allOf, so the duplicate handling still wraps the outermost filter.
            if(filter instanceof IArtefactFilter.IgnoreDuplicates) {
            	finalFilter = FilterFactory.ignoreDuplicates(FilterFactory.allOf(
            			FilterFactory.symbolicName(bundleSymbolicName),
            			((IArtefactFilter.IgnoreDuplicates) filter).getFilter()));
            } else {
            	finalFilter = FilterFactory.allOf(filter, FilterFactory.symbolicName(bundleSymbolicName));
            }

            // add all declared artefacts
            artefacts = applyFilter(fromArtefacts, finalFilter, monitor.newChild(1000, SubMonitor.SUPPRESS_ALL_LABELS));

            // then for each required plugins
            List<String> requiredBundles = PluginUtils.getWorkspaceRequired(bundleSymbolicName,
                    monitor.newChild(1000, SubMonitor.SUPPRESS_ALL_LABELS));
            // Rescales the remaining work so each required bundle gets 100 units; with no required
            // bundles the remainder becomes 0.
            monitor.setWorkRemaining(requiredBundles.size() * 100);
            for (String aRequired : requiredBundles) {
                // processedBundles is shared across the whole recursion and is marked before
                // descending, so a dependency cycle or a bundle reached by two paths is visited
                // once.
                if (!processedBundles.contains(aRequired)) {
                    // addAll needs a modifiable list; applyFilter always returns a new ArrayList,
                    // so the emptyList initial value is replaced before this point.
                    artefacts.addAll(filterAccessibleArtefacts(aRequired, fromArtefacts, processedBundles, filter,
                    		monitor.newChild(100, SubMonitor.SUPPRESS_ALL_LABELS)));
                }
            }
        } else {
            // get artefacts contained in bundle, including external ones
            Bundle installedBundle = Platform.getBundle(bundleSymbolicName);
            // A name that is neither a workspace project nor an installed bundle yields an empty,
            // unmodifiable list and stops the recursion there.
            if (installedBundle != null) {
                monitor.beginTask(Messages.ArtefactUtils_ComputingAccessibleArtefacts, 2000);

                // then for each required plugins
                artefacts = getContainedArtefacts(installedBundle, filter, monitor.newChild(1000, SubMonitor.SUPPRESS_ALL_LABELS));
                List<Bundle> requiredBundles = PluginUtils.getRequired(installedBundle);

                monitor.setWorkRemaining(requiredBundles.size() * 100);

                for (Bundle required : requiredBundles) {
                    // check bundle has not already been processed
                    if (!processedBundles.contains(required.getSymbolicName())) {
                        artefacts.addAll(filterAccessibleArtefacts(required.getSymbolicName(),
                                fromArtefacts, processedBundles, filter, monitor.newChild(100,
                        		SubMonitor.SUPPRESS_ALL_LABELS)));
                    }
                }
            }
        }

        return artefacts;
    }

    /**
     * @param installedBundle
     *            Bundle for which artifacts are sought
     * @param filter
     * 			  The filter to apply to the set of all artifacts contained in the bundle.
     * @return list of artifacts contained in the bundle
     */
    private List<MSArtefact> getContainedArtefacts(Bundle installedBundle,
    		IArtefactFilter filter, IProgressMonitor progressMonitor) {
        List<MSArtefact> allArtefacts = getAllContainedArtefacts(installedBundle,
        		progressMonitor);
        
        return applyFilter(allArtefacts, filter, progressMonitor);
    }

    /**
     * @param installedBundle
     *            the bundle of interest
     * @param monitor progress monitor
     * @return all artifacts contained in the bundle
     */
    private List<MSArtefact> getAllContainedArtefacts(Bundle installedBundle,
            IProgressMonitor monitor) {
        // The cache is keyed by Bundle instance and is filled on first request; later changes to
        // the target catalog are not seen for a bundle already cached.
        synchronized (installedBundleToArtefactsMap) {
            List<MSArtefact> artefacts = installedBundleToArtefactsMap.get(installedBundle);
            String bundleSymbolicName = installedBundle.getSymbolicName();
            if (artefacts == null) {
                IArtefactFilter finalFilter =
                        FilterFactory.ignoreDuplicates(FilterFactory.symbolicName(bundleSymbolicName));

                MSArtefactCatalog catalog = IArtefactsCatalogManager.INSTANCE.getArtefactsCatalog();
                List<MSArtefact> allArtefacts = catalog.getTargetArtefacts();
                artefacts = applyFilter(allArtefacts, finalFilter, monitor);

                installedBundleToArtefactsMap.put(installedBundle, artefacts);
            }

            return artefacts;
        }
    }

    
    /**
     * Apply the filter and returns a new list containing only the accepted artefacts.
     * @param input A list containing the artefacts to filter. This list is unmodified.
     * @param filter A filter to apply
     * @param progressMonitor A progress monitor to manage operation process. May be {@code null}
     * @return a list (new list) containing only the accepted artefacts. 
     */
    private static List<MSArtefact> applyFilter(List<MSArtefact> input, IArtefactFilter filter, IProgressMonitor progressMonitor) {
        List<MSArtefact> artefacts = new ArrayList<MSArtefact>();
        
        SubMonitor monitor = SubMonitor.convert(progressMonitor);
        // Unknown amount of work, so the monitor only reports activity; a null monitor is
        // accepted.
        monitor.beginTask(Messages.ArtefactUtils_AccessingContainedArtefacts, -1);
        
        for (MSArtefact artefact : input) {
            if (filter.accept(artefact)) {
                artefacts.add(artefact);
            }
        }
        
        return artefacts;
    }

    /**
     * {@inheritDoc}
     */
    public InputStream getInputStream(MSArtefact artefact) throws CoreException, IOException {
        InputStream inputStream = null;

        // The artefact is read from the workspace project when one exists for its bundle name,
        // otherwise from the installed bundle.
        boolean isWorkspaceFile = IProjectUtils.isWorskpaceProject(artefact.getBundleSymbolicName());

        if (isWorkspaceFile) {
            IFile workspaceFile = getWorkspaceFile(artefact);
            if (workspaceFile != null && workspaceFile.exists()) {
                inputStream = workspaceFile.getContents();
            } else {
                String errorMessage =
                        ERROR_IN_RETRIEVING_MIA_STUDIO_ARTEFACT + artefact.getPath()
                                + " resource from " + artefact.getBundleSymbolicName();

                // A missing workspace file is only logged as a warning and null is returned
                // instead of throwing.
                MiaStudioLogger.logWarning(errorMessage, MiaCommonCorePlugin.getDefault());
            }
        } else {

            // Resolve the plugin first.
            Bundle bundle = Platform.getBundle(artefact.getBundleSymbolicName());
            if (bundle == null) {
                StringBuilder errorMessage =
                        new StringBuilder(ERROR_IN_RETRIEVING_MIA_STUDIO_ARTEFACT);
                errorMessage.append(artefact.getBundleSymbolicName());
                errorMessage.append(" bundle "); //$NON-NLS-1$

                MiaStudioLogger.logError(errorMessage.toString(), MiaCommonCorePlugin.getDefault());
            } else {
                // then find the file
                URL artefactURL = bundle.getResource(artefact.getPath());

                if (artefactURL != null) {
                    // The caller owns the opened stream and must close it.
                    inputStream = artefactURL.openStream();
                } else {
                    StringBuilder errorMessage =
                            new StringBuilder(ERROR_IN_RETRIEVING_MIA_STUDIO_ARTEFACT);
                    errorMessage.append(artefact.getPath());
                    errorMessage.append(" resource from "); //$NON-NLS-1$
                    errorMessage.append(artefact.getBundleSymbolicName());
                    MiaStudioLogger.logError(errorMessage.toString(),
                            MiaCommonCorePlugin.getDefault());
                }
            }
        }

        return inputStream;
    }

	 /**
     * {@inheritDoc}
     */
    public MSArtefact getWorkspaceArtefact(String bundleSymbolicName, IFile file) {
    	return getWorkspaceArtefact(IArtefactFilter.GLOBAL_AUTHORITY, bundleSymbolicName, file);
    }

    /**
     * {@inheritDoc}
     */
    public MSArtefact getWorkspaceArtefact(Object authority, String bundleSymbolicName, IFile file) {
        MSArtefact result = null;
        // check bundle name is valid and is in the workspace
        if ((bundleSymbolicName != null) && (file != null)
                && IProjectUtils.isWorskpaceProject(bundleSymbolicName)) {
            IArtefactFilter filter =
                    FilterFactory.allOf(
                            FilterFactory.symbolicName(bundleSymbolicName),
                            FilterFactory.path(file.getProjectRelativePath().toString()));
            // Searches the workspace catalog only, so an installed bundle with the same name and
            // path never matches.
            result = findOneArtefact(authority, true, filter);
        }

        return result;
    }

    
    /**
     * {@inheritDoc}
     */
    public MSArtefact findArtefact(String bundleSymbolicName, String artefactLogicalName) {
    	return findArtefact(IArtefactFilter.GLOBAL_AUTHORITY, bundleSymbolicName, artefactLogicalName);
    }

    /**
     * {@inheritDoc}
     */
    public MSArtefact findArtefact(Object authority, String bundleSymbolicName, String artefactLogicalName) {
        MSArtefact artefact = null;
        // check bundle and logical name are not null
        if (bundleSymbolicName != null && artefactLogicalName != null) {
            IArtefactFilter filter =
                    FilterFactory.allOf(
                            FilterFactory.symbolicName(bundleSymbolicName),
                            FilterFactory.logicalName(artefactLogicalName));
            // Falls back to installed bundles when no workspace artefact matches; the workspace
            // copy wins when both exist.
            artefact = findOneArtefact(authority, false, filter);
        }

        return artefact;
    }

    
    /**
     * {@inheritDoc}
     */
    public <T extends MSArtefact> T findArtefactWithoutAuthoringFilter(
    		String bundleSymbolicName,
    		String artefactLogicalName) {
        T artefact = null;
        // check bundle and logical name are not null
        if (bundleSymbolicName != null && artefactLogicalName != null) {
            IArtefactFilter filter =
                    FilterFactory.allOf(
                            FilterFactory.symbolicName(bundleSymbolicName),
                            FilterFactory.logicalName(artefactLogicalName));
            artefact = findOneArtefactWithoutAuthoringFilter(false, filter);
        }

        return artefact;
    }

    /**
     * Retrieve the workspace file of the given artefact. This method can return
     * {@code null}.
     * 
     * @param artefact
     *            the artefact for which a workspace file should be retrieved
     * @return the associated workspace file or {@code null} if no file is found in the Eclipse
     *         workspace.
     * 
     */
    public IFile getWorkspaceFile(MSArtefact artefact) {
        IFile workspaceFile = null;
        if (artefact != null && artefact.getPath() != null) {
            // A bundle with no plugin model may still be a workspace fragment project, so the
            // project is looked up by symbolic name instead.
            IPluginModelBase pluginModel = PluginRegistry.findModel(artefact.getBundleSymbolicName());
            //Resolve the file.
            if (pluginModel == null) {
                //Not in registry, maybe a fragment
                IProject project = null;
                try {
                    project = IProjectUtils.getProjectBySymbolicName(artefact.getBundleSymbolicName());
                } catch (CoreException e) {
                	// A failed project lookup is ignored and reported only in debug mode; the
                	// method then returns null.
                	if (DEBUG) {
                	    DebugUtils.debug(MiaCommonCorePlugin.getDefault(), MessageFormat.format(
                				"{0} {1} bundle : {2}",ERROR_IN_RETRIEVING_MIA_STUDIO_ARTEFACT,  //$NON-NLS-1$
                						artefact.getBundleSymbolicName(), e.getMessage()));
					}
                }

                if (project != null) {
                    IFile file = project.getFile(new Path((artefact.getPath())));
                    if (file.exists()) {
                        workspaceFile = file;
                    }
                }

            } else {
                IResource resource = pluginModel.getUnderlyingResource();
                if (resource != null) {
                    // Unlike the fragment branch, existence is not checked here, so callers must
                    // test exists() on the result.
                    workspaceFile = resource.getProject().getFile(artefact.getPath());
                }
            }
        }

        return workspaceFile;
    }

    /**
     * {@inheritDoc}
     */
    public List<MSArtefact> getWorkspaceArtefacts(String bundleSymbolicName) {
    	return getWorkspaceArtefacts(IArtefactFilter.GLOBAL_AUTHORITY, bundleSymbolicName);
    }

    /**
     * {@inheritDoc}
     */
    public List<MSArtefact> getWorkspaceArtefacts(Object authority, String bundleSymbolicName) {
    	//Ensure resolution of exclusions
    	ensureAuthorityFilterInitialized();
    	
    	IArtefactFilter filter = FilterFactory.allOf(
    			AuthorityFilterHelper.authorityFilter(authority),
    			FilterFactory.symbolicName(bundleSymbolicName));
    	
    	List<MSArtefact> artefacts = applyFilter(
    			IArtefactsCatalogManager.INSTANCE.getArtefactsCatalog().getWorkspaceArtefacts(),
    			filter, null);
    	
        // Callers cannot change the returned list.
        return Collections.unmodifiableList(artefacts);
    }

    /**
     * Ensure that any {@code contributedFilter}s are resolved.
     */
	private static void ensureAuthorityFilterInitialized() {
		MiaCommonCorePlugin.getDefault().getCachedFilter();
	}

    /**
     * {@inheritDoc}
     */
    public List<MSArtefact> findAllArtefacts(boolean workspaceOnly, IArtefactFilter filter) {
    	return findAllArtefacts(IArtefactFilter.GLOBAL_AUTHORITY, workspaceOnly, filter);
    }

    /**
     * {@inheritDoc}
     */
    public List<MSArtefact> findAllArtefacts(Object authority, boolean workspaceOnly,
			IArtefactFilter filter) {
    	ensureAuthorityFilterInitialized();
    	IArtefactFilter authorityFilter = AuthorityFilterHelper.authorityFilter(authority);
    	IArtefactFilter realFilter;
    	if(filter == null) {
    		realFilter = authorityFilter;
    	} else {
    		realFilter = FilterFactory.allOf(authorityFilter, filter);
    	}

    	return findAllArtefactsWithoutRegisteredAuthoring(workspaceOnly, realFilter);
    }

    /**
     * Shared implementation.
     */
    public List<MSArtefact> findAllArtefactsWithoutRegisteredAuthoring(boolean workspaceOnly, IArtefactFilter filter) {
        List<MSArtefact> results = new ArrayList<MSArtefact>();

        // get all artefacts in workspace
    	results.addAll(applyFilter(
    			IArtefactsCatalogManager.INSTANCE.getArtefactsCatalog().getWorkspaceArtefacts(),
    			filter, null));

        // get all artefacts in installation directory
        if (!workspaceOnly) {
        	results.addAll(applyFilter(
        			IArtefactsCatalogManager.INSTANCE.getArtefactsCatalog().getTargetArtefacts(),
        			filter, null));
        }

        return Collections.unmodifiableList(results);
    }

    /**
     * {@inheritDoc}
     */
    public <T extends MSArtefact> T findOneArtefactWithoutAuthoringFilter(boolean workspaceOnly,
			IArtefactFilter filter) {
    	// A null authority skips the authority filter entirely; a null filter then matches the
    	// first artefact found.
    	return findOneArtefact(null, workspaceOnly, filter);
    }

    /**
     * {@inheritDoc}
     */
    public <T extends MSArtefact> T findOneArtefact(boolean workspaceOnly,
			IArtefactFilter filter) {
    	return findOneArtefact(IArtefactFilter.GLOBAL_AUTHORITY, workspaceOnly, filter);
    }

    /**
     * {@inheritDoc}
     */
	@SuppressWarnings("unchecked")
	public <T extends MSArtefact> T findOneArtefact(Object authority, boolean workspaceOnly,
			IArtefactFilter filter) {
        MSArtefact result = null;

        IArtefactFilter authorityFilter = null;
			
		if(authority != null) {
			ensureAuthorityFilterInitialized();
			authorityFilter = AuthorityFilterHelper.authorityFilter(authority);
		}
    	
    	IArtefactFilter realFilter;
    	// With an authority but no filter, the authority filter is used alone; with neither,
    	// realFilter is null and everything is accepted.
    	if(filter == null && authorityFilter != null) {
    		realFilter = authorityFilter;
    	} else if( authorityFilter != null) {
    		realFilter = FilterFactory.allOf(authorityFilter, filter);
    	} else {
    		realFilter = filter;
    	}

        // Workspace artefacts are searched first, so a workspace match hides a target match for
        // the same filter.
        for (MSArtefact artefact : IArtefactsCatalogManager.INSTANCE.getArtefactsCatalog()
                .getWorkspaceArtefacts()) {
            if ((realFilter == null) || (realFilter.accept(artefact))) {
                result = artefact;
                break;
            }
        }

        if (result == null && !workspaceOnly) {
            for (MSArtefact artefact : IArtefactsCatalogManager.INSTANCE.getArtefactsCatalog()
                    .getTargetArtefacts()) {
                if ((realFilter == null) || (realFilter.accept(artefact))) {
                    result = artefact;
                    break;
                }
            }
        }

        return (T)result;
    }

    /**
     * Return all artefact for a bundle symbolic name. It could be a workspace project or any
     * installed plugin.
     * 
     * @param bundleSymbolicName
     *            The symbolic name of the bundle.
     * @return all contained artefact, or {@code null} if the bundle cannot be found.
     */
    public List<MSArtefact> getArtefacts(String bundleSymbolicName) {
        // Returns null, not an empty list, when the bundle cannot be found; the failure is logged.
        List<MSArtefact> result = null;

        // check if it is a workspace project;
        if (IProjectUtils.isWorskpaceProject(bundleSymbolicName)) {
            result = getWorkspaceArtefacts(bundleSymbolicName);
        } else // maybe an installed plugin
        {
            Bundle installedBundle = Platform.getBundle(bundleSymbolicName);
            if (installedBundle != null) {
                result = getContainedArtefacts(installedBundle, IArtefactFilter.ALL, null);
            } else {
                StringBuilder errorMessage =
                        new StringBuilder(ERROR_IN_RETRIEVING_MIA_STUDIO_ARTEFACT);
                errorMessage.append(bundleSymbolicName);
                errorMessage.append(" bundle "); //$NON-NLS-1$

                MiaStudioLogger.logError(errorMessage.toString(), MiaCommonCorePlugin.getDefault());
            }
        }

        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    public List<MSArtefact> getWorkspaceExcludedArtefacts(String bundleSymbolicName, IArtefactFilter filter) {
    	ICachedArtefactFilter cachedFilter = MiaCommonCorePlugin.getDefault().getCachedFilter();
    	//Ensure that the filters are initialised
    	findAllArtefacts(true, null);

    	IArtefactFilter realFilter;
    	if(filter == null) {
    		realFilter = FilterFactory.symbolicName(bundleSymbolicName);
    	} else {
    		realFilter = FilterFactory.allOf(filter, FilterFactory.symbolicName(bundleSymbolicName));
    	}

    	List<MSArtefact> result = applyFilter(cachedFilter.getExcludedArtefacts(), realFilter, null);
        return Collections.unmodifiableList(result);
    }
    
    /* (non-Javadoc)
     * @see com.mia.studio.common.core.artefact.utils.IArtefactUtilsExtension#getPlatformURI(com.mia.studio.common.artefact.metamodel.artefact.MSArtefact)
     */
    public URI getPlatformURI(MSArtefact msArtefact) {
		// When it comes to building up a plugin or resource GID, the content is slightly different
		// However the URI scheme is the same.
		IFile file = null;
		if(IProjectUtils.isWorskpaceProject(msArtefact.getBundleSymbolicName())) {
			file = getWorkspaceFile(msArtefact);
		}
		String variation, container;
		if(file != null) {
			variation = "resource";
			container = file.getProject().getName();
		} else {
			variation = "plugin";
			container = msArtefact.getBundleSymbolicName();
		}
		
		StringBuilder uriStr = new StringBuilder();
		// Produces, for example, "mia-studio-artifact:/plugin/my.bundle" for an installed bundle,
		// followed by one encoded segment per path element.
		uriStr.append(MessageFormat.format("{2}:/{0}/{1}", variation, urlEncode(container),
				"mia-studio-artifact"));
		
		String path = msArtefact.getPath();
		if(path == null) {
			// The path is checked only after the prefix is built, so a missing path always throws
			// whatever the container is.
			throw new IllegalArgumentException(
					MessageFormat.format("Missing path for artefact {0}:{1}",
							msArtefact.getBundleSymbolicName(), msArtefact.getName()));
		}
		IPath iPath = new Path(path);
		// Each segment is encoded separately so the path's own slashes stay as separators; "a
		// b/c.x" becomes "/a%20b/c.x".
		for(String pathElement: iPath.segments()) {
			uriStr.append('/');
			uriStr.append(urlEncode(pathElement));
		}
		
		return URI.create(uriStr.toString());
    }
    
    /**
     * Percent-encode a string as UTF-8.
     * @param str a string to encode (may be {@code null})
     * @return the percent-encoded string, or {@code null} if {@code str} is {@code null}
     */
    private static String urlEncode(String str) {
    	String result = null;
    	if(str != null) {
    		try {
        		result = URLEncoder.encode(str, "UTF-8");
        	} catch(UnsupportedEncodingException ex) {
        		MiaStudioLogger.logError(ex, MiaCommonCorePlugin.getDefault());
        		// Fallback encoding only replaces spaces; other reserved characters stay as they
        		// are.
        		result = str.replace(" ", "%20");
        	}
    	}

    	// Fall back to the input when nothing was encoded
    	if(result == null) {
    		result = str;
    	} else {
    		// URLEncoder writes a space as '+', which is form encoding; the URI path needs "%20",
    		// e.g. "my file" becomes "my%20file".
    		result = result.replace("+", "%20");
    	}
    	return result;
    }
}
