package com.mia.studio.common.core;

import com.mia.studio.common.core.artefact.internal.utils.ArtefactProtocolService;
import com.mia.studio.common.core.artefact.internal.utils.AuthorityFilterHelper;
import com.mia.studio.common.core.artefact.internal.utils.GlobalAuthorityFilter;
import com.mia.studio.common.core.artefact.utils.IArtefactFilter;
import com.mia.studio.common.core.artefact.utils.ICachedArtefactFilter;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.pde.core.project.IBundleProjectService;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plug-in life cycle
 */
public class MiaCommonCorePlugin extends Plugin {

	// The bundle context of this plug-in
	private static BundleContext context;

	public static BundleContext getContext() {
		return context;
	}

	private static final String AUTHORING_FILTER_EXT_ID = "authoring_filters";
	private static final String AUTHORING_FILTER_ELT = "filter";
	private static final String AUTHORING_FILTER_CLASSE_ATT = "class";

	public static final String PLUGIN_ID = "com.mia.studio.common.core";
	/**
	 * Plug in instance for use.
	 */
	private static MiaCommonCorePlugin instance;

	/**
	 * Authoring Services.
	 */
	private ServiceReference[] authoringServiceRefs;

	/**
	 * A cached version of the authority protocol filter.
	 */
	private ICachedArtefactFilter cachedFilter;

	/**
	 * Bundle Service
	 */
	private ServiceReference bundleProjectServiceRef;

	private IBundleProjectService bundleProjectService;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);

		// Static context and instance are set only after super.start, so getContext and getDefault
		// return null before start and after stop clears the instance.
		MiaCommonCorePlugin.context = bundleContext;
		instance = this;

		// Registers the URL handler during start; nothing in stop unregisters it, so it lasts as
		// long as the bundle context.
		ArtefactProtocolService.install(bundleContext);
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	public void stop(BundleContext bundleContext) throws Exception {

		// Cleared first, so getDefault returns null while the services are being released.
		instance = null;

		// Unget authoring services
		if (authoringServiceRefs != null) {
			for (ServiceReference ref : authoringServiceRefs) {
				bundleContext.ungetService(ref);
			}
			// Nulling the array keeps a second stop from ungetting the same references again.
			authoringServiceRefs = null;
		}

		// Dispose BundleProject Service
		if (this.bundleProjectServiceRef != null) {
			// The cached bundleProjectService field is not cleared here, so a later
			// getBundleProjectService call can return a service that was already released.
			bundleContext.ungetService(this.bundleProjectServiceRef);
			this.bundleProjectServiceRef = null;
		}

		super.stop(bundleContext);
	}

	/**
	 * Load current Artefact Authority filters.
	 */
	private static void loadArtefactAuthorityFilters() {

		// Obtain artefact authority filters via the registry
		for (final IConfigurationElement element : RegistryFactory.getRegistry().getConfigurationElementsFor(PLUGIN_ID,AUTHORING_FILTER_EXT_ID)) {
			if (AUTHORING_FILTER_ELT.equals(element.getName())) {
				try {
					final IArtefactFilter filter = (IArtefactFilter) element
							.createExecutableExtension(AUTHORING_FILTER_CLASSE_ATT);
					// Only filters whose class name starts with "com.mia.studio." are registered;
					// any other contributed class is silently dropped.
					if (filter != null && filter.getClass().getName().startsWith("com.mia.studio.")) {
						AuthorityFilterHelper.registerFilter(filter);
					}

				} catch (CoreException e) {
					// A filter that fails to instantiate is logged and skipped, so the remaining
					// filters still load.
					MiaStudioLogger.logWarning(e, getDefault());

				}
			}
		}
	}

	/**
	 * @return the bundle project service, looked up lazily
	 */
	public IBundleProjectService getBundleProjectService() {
		if (this.bundleProjectServiceRef == null) {
			// Returns null when no bundle project service is registered, and the lookup is retried
			// on the next call.
			this.bundleProjectServiceRef = getContext().getServiceReference(IBundleProjectService.class.getName());
		}

		if (this.bundleProjectService == null && this.bundleProjectServiceRef != null) {
			this.bundleProjectService = (IBundleProjectService) getContext().getService(this.bundleProjectServiceRef);
		}
		return this.bundleProjectService;
	}

	/**
	 * Returns the shared instance.
	 */
	public static MiaCommonCorePlugin getDefault() {
		return instance;
	}

	/** Return the cached filter, creates it if necessary, loads artefacts filter. 
	 * @return  the cached filter where all the data are cached.
	 */
	public ICachedArtefactFilter getCachedFilter() {

		// Not synchronized, so concurrent first calls may load and register the registry filters
		// more than once.
		if(cachedFilter ==null){
			loadArtefactAuthorityFilters();
			cachedFilter = GlobalAuthorityFilter.INSTANCE;
		}

		return cachedFilter;
	}

}
