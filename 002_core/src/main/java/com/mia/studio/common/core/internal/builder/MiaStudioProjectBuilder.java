package com.mia.studio.common.core.internal.builder;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.MiaCommonCorePlugin;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.CompilationParticipantUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.internal.utils.PluginUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Project builder which delegates the build of the artefacts to the
 * contributed {@link IArtefactBuilder}s and cleans the generated sources.
 * 
 */
public class MiaStudioProjectBuilder extends IncrementalProjectBuilder {

	/**
	 * List of delegates, <code>ArtefactBuilder</code>s.
	 */
	private static volatile List<IArtefactBuilder> participants;

	/**
	 * Builder extension point id.
	 */
	public static final String EXTENSION = "artefact_builder"; //$NON-NLS-1$

	/**
	 * Lock object to synchronize accesses to the <code>participants</code>.
	 */
	private static final Object PARTICIPANTS_ACCESS_LOCK = new Object();

	/**
	 * Lazily loads the artefact builders contributed to the extension point.
	 * 
	 * @return unmodifiable list of {@link IArtefactBuilder}s.
	 */
	private static List<IArtefactBuilder> getDelegates() {

		if (participants == null) {
			synchronized (PARTICIPANTS_ACCESS_LOCK) {
				// Second null check under the lock: a thread that waited on the lock must not load
				// the extension point a second time.
				if (participants == null) {
					final List<IArtefactBuilder> loaded = new ArrayList<IArtefactBuilder>();
					final IConfigurationElement[] configurationElementsFor = RegistryFactory.getRegistry()
							.getConfigurationElementsFor("com.mia.studio.common.core", EXTENSION); //$NON-NLS-1$
					for (final IConfigurationElement element : configurationElementsFor) {
						// Only contributions from bundles whose name starts with com.mia.studio
						// are instantiated; others on the same extension point are ignored.
						if (element.getContributor().getName().startsWith("com.mia.studio")) { //$NON-NLS-1$
							try {
								final IArtefactBuilder participant = (IArtefactBuilder) element
										.createExecutableExtension("class"); //$NON-NLS-1$
								loaded.add(participant);
							} catch (final CoreException ex) {
								// A contribution that fails to instantiate is logged and skipped,
								// so the remaining builders still load.
								MiaStudioLogger.logError(ex, MiaCommonCorePlugin.getDefault());
							}
						}
					}
					// Published only once fully loaded so other threads never see a partial list.
					participants = loaded;
				}
			}
		}

		// Wrapped on every call, so callers can iterate but never alter the shared list.
		return Collections.unmodifiableList(participants);
	}

	/**
	 * @see org.eclipse.core.resources.IncrementalProjectBuilder#clean(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected void clean(final IProgressMonitor progress) throws CoreException {

		final IProject project = getProject();
		if (project != null && project.isAccessible()) {
			CompilationParticipantUtils.fireCleanStarting(project);
			final IFolder folder = IProjectUtils.getGeneratedSourcesFolder(project);

			// Seven units of work are declared, but each deleteGeneratedFolder and delete call
			// receives this monitor directly.
			final IProgressMonitor monitor = SubMonitor.convert(progress, "Removing generated sources", 7); //$NON-NLS-1$

			final Map<IFolder, IFolder> javaFolders = new HashMap<IFolder, IFolder>();

			// Collects each folder that directly holds a .java file; the map uses the folder as
			// both key and value, so a folder with many files is recorded once.
			folder.accept(new IResourceVisitor() {

				public boolean visit(final IResource resource) throws CoreException {

					if (resource instanceof IFile && "java".equals(resource.getFileExtension())) { //$NON-NLS-1$
						javaFolders.put((IFolder) resource.getParent(), (IFolder) resource.getParent());
					}
					return true;
				}
			});

			final Iterator<IFolder> iterator = javaFolders.keySet().iterator();
			while (iterator.hasNext()) {
				final IFolder javaFolder = iterator.next();
				// Folders holding Java sources are removed first; the loop below then removes
				// whatever is still accessible at the top level.
				IProjectUtils.deleteGeneratedFolder(javaFolder, monitor);
			}

			for (final IResource resource : folder.members()) {
				// Skipped if an earlier deletion already removed the member.
				if (resource.isAccessible()) {
					if (resource instanceof IFolder) {
						IProjectUtils.deleteGeneratedFolder((IFolder) resource, monitor);
					} else {
						resource.delete(true, monitor);
					}
				}
			}
		}
	}

	/**
	 * This method is triggered whenever an artefact has been removed. Notifies
	 * the interested builders and updates the filters cache.
	 * 
	 * @param resource the resource
	 * @param monitor the progress monitor
	 * @exception CoreException if an error occurs
	 */
	private static void artefactDeleted(IResource resource, IProgressMonitor monitor) throws CoreException {

		// Each delegate gets an equal slice of 100 units, including those that skip the resource,
		// so the bar does not reach the end unless every builder handles it.
		final SubMonitor progress = SubMonitor.convert(monitor, getDelegates().size() * 100);
		try {
			for (IArtefactBuilder builder : getDelegates()) {
				if (builder.isValidArtefactFile(resource)) {
					// Every builder whose isValidArtefactFile accepts the resource is notified,
					// not only the first one found by getBuilder.
					builder.artefactDeleted(resource, progress.newChild(100));
				}
			}
			// Update caches of filters.
			MiaCommonCorePlugin.getDefault().getCachedFilter().updateCache(resource);
		} finally {
			if (monitor != null) {
				// Calls done on the caller's monitor even when a builder throws.
				monitor.done();
			}
		}
	}

	/**
	 * This method is triggered whenever an artefact file has been added.
	 * Notifies the interested builders.
	 * 
	 * @param resource the resource
	 * @param monitor the progress monitor
	 * @exception CoreException if an error occurs
	 */
	private static void artefactAdded(IResource resource, IProgressMonitor monitor) throws CoreException {

		final SubMonitor progress = SubMonitor.convert(monitor, getDelegates().size() * 100);
		try {
			for (IArtefactBuilder builder : getDelegates()) {
				if (builder.isValidArtefactFile(resource)) {
					builder.artefactAdded(resource, progress.newChild(100));
				}
			}
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	/**
	 * Called when an artefact file has been changed.
	 * 
	 * @param artefactResource the artefact
	 * @param timestamp the modification stamp of the artefact resource
	 * @param bundle the project
	 * @param monitor the progress monitor
	 * @exception CoreException if an error occurs
	 */
	private static void artefactChanged(MSArtefact artefactResource, long timestamp, IProject bundle,
			IProgressMonitor monitor) throws CoreException {

		final SubMonitor progress = SubMonitor.convert(monitor, getDelegates().size() * 100);
		try {
			for (IArtefactBuilder builder : getDelegates()) {
				// Every delegate is notified, with no isValidArtefactFile filter, unlike add and
				// delete.
				builder.artefactChanged(artefactResource, timestamp, bundle, progress.newChild(100));
			}
			// Update caches of filters.
			MiaCommonCorePlugin.getDefault().getCachedFilter().updateCache(artefactResource);
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	/**
	 * Build all the artefacts in the project.
	 * 
	 * @param bundle the bundle
	 * @param bundleSymbolicName the bundle symbolic name
	 * @param monitor the monitor
	 * @exception CoreException if an error occurs
	 */
	private static void buildAll(IProject bundle, String bundleSymbolicName, IProgressMonitor monitor)
			throws CoreException {

		CompilationParticipantUtils.fireBuildStarting(bundle);

		// The total is set by beginTask below so the task name can include the project name.
		final SubMonitor progress = SubMonitor.convert(monitor);
		progress.beginTask(MessageFormat.format("Building all artifacts of {0}", //$NON-NLS-1$
				bundle.getName()), 1000);
		try {
			final boolean[] built = new boolean[1];
			bundle.accept(new IResourceVisitor() {

				public boolean visit(IResource resource) throws CoreException {

					IArtefactBuilder builder = getBuilder(resource);
					if (builder != null) {
						MSArtefact artefactFile = IArtefactUtils.INSTANCE.getWorkspaceArtefact(bundleSymbolicName,
								(IFile) resource);
						// Each artefact takes 5 of 1000 units; once 200 artefacts have been built,
						// further children get no remaining work.
						builder.buildArtefact(artefactFile, progress.newChild(5));
						built[0] = true;
					}
					// Returning false on cancel stops the walk from descending into further
					// resources.
					return !progress.isCanceled();
				}
			});

			// Generated sources are refreshed only if at least one artefact was built; the
			// remaining work is reset to 100 so the refresh keeps a visible share.
			if (built[0]) {
				progress.setWorkRemaining(100);
				IProjectUtils.getGeneratedSourcesFolder(bundle).refreshLocal(IResource.DEPTH_INFINITE,
						progress.newChild(100));
			}

			CompilationParticipantUtils.fireBuildFinished(bundle);
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	/**
	 * Return the builder interested of a resource.
	 * 
	 * @param resource the resource to check
	 * @return the interested builder
	 */
	public static IArtefactBuilder getBuilder(IResource resource) {

		IArtefactBuilder builder = null;

		for (IArtefactBuilder delegate : getDelegates()) {
			if (delegate.isValidArtefactFile(resource)) {
				// First match wins, so the order in which the builders load decides the owner of a
				// resource claimed by several builders.
				builder = delegate;
				break;
			}
		}
		return builder;
	}

	/**
	 * @see org.eclipse.core.internal.events.InternalBuilder#build(int, java.util.Map, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected IProject[] build(int kind, @SuppressWarnings("rawtypes") Map args, IProgressMonitor monitor)
			throws CoreException {

		IProject[] result = new IProject[0];
		final IProject project = getProject();
		if (project != null && project.isAccessible()) {
			// The flag suppresses exactly one build: it is cleared and that build is skipped.
			if (IProjectUtils.hasSkipBuildFlag(project)) {
				IProjectUtils.setSkipBuildFlag(project, false);
			} else {

				CompilationParticipantUtils.fireAboutToBuild(project);

				final String bundleSymbolicName = IProjectUtils.getBundleSymbolicName(project);
				switch (kind) {
					case IncrementalProjectBuilder.FULL_BUILD:
					case IncrementalProjectBuilder.CLEAN_BUILD:
						// A clean build is handled as a full rebuild once clean has emptied the
						// generated folder.
						buildAll(project, bundleSymbolicName, monitor);
						break;
					case IncrementalProjectBuilder.AUTO_BUILD:
					case IncrementalProjectBuilder.INCREMENTAL_BUILD:
						// getDelta may return null, for instance when no earlier build state
						// exists; all artefacts are then built instead.
						IResourceDelta delta = getDelta(getProject());
						if (delta == null) {
							buildAll(project, bundleSymbolicName, monitor);
						} else {
							buildDelta(delta, bundleSymbolicName, monitor);
						}
						break;
					default:
						break;
				}
			}
		}

		return result;
	}

	/**
	 * Build a project from a delta description.
	 * 
	 * @param resourceDelta the delta
	 * @param bundleSymbolicName the project symbolic name
	 * @param monitor the progress monitor
	 * @exception CoreException if an error occurs
	 */
	public void buildDelta(final IResourceDelta resourceDelta, final String bundleSymbolicName,
			final IProgressMonitor monitor) throws CoreException {

		final IProject project = getProject();
		CompilationParticipantUtils.fireBuildStarting(project);

		final SubMonitor subMonitor = SubMonitor.convert(monitor);
		subMonitor.beginTask(MessageFormat.format("Building {0}", //$NON-NLS-1$
				bundleSymbolicName), 1000);
		try {
			final List<IFile> addedArtefacts = new ArrayList<IFile>();
			// Added files are collected during the walk and handled only afterwards, once all
			// removals and changes in the delta have been processed.
			resourceDelta.accept(new IResourceDeltaVisitor() {

				public boolean visit(final IResourceDelta delta) throws CoreException {

					final IProgressMonitor nodeMonitor = subMonitor.newChild(5);
					try {
						buildVisitedDelta(delta, bundleSymbolicName, addedArtefacts, nodeMonitor);
					} catch (CoreException ex) {
						// A failure on one node is logged so that the rest of the delta is still
						// visited.
						MiaStudioLogger.logError(ex, MiaCommonCorePlugin.getDefault());
					}
					return !nodeMonitor.isCanceled();
				}
			}, false);

			for (final IFile added : addedArtefacts) {
				final MSArtefact artefactResource = IArtefactUtils.INSTANCE.getWorkspaceArtefact(bundleSymbolicName,
						added);
				// An added file with no existing workspace artefact is treated as new; otherwise
				// the add is reported as a change to that artefact.
				if (artefactResource == null) {
					artefactAdded(added, subMonitor.newChild(5));
				} else {
					artefactChanged(artefactResource, added.getModificationStamp(), added.getProject(),
							subMonitor.newChild(5));
				}
			}
		} finally {
			// Build-finished is fired even if the walk throws, balancing the build-starting event
			// above.
			CompilationParticipantUtils.fireBuildFinished(project);
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	/**
	 * Build the visited delta.
	 * 
	 * @param delta the delta to build
	 * @param bundleSymbolicName the bundle symbolic name
	 * @param addedArtefacts the added artefacts
	 * @param nodeMonitor the monitor
	 * 
	 * @exception CoreException if an error occurs
	 */
	protected static void buildVisitedDelta(final IResourceDelta delta, final String bundleSymbolicName,
			final List<IFile> addedArtefacts, final IProgressMonitor nodeMonitor) throws CoreException {

		MSArtefact artefactResource = null;
		final IResource resource = delta.getResource();
		IArtefactBuilder builder = getBuilder(resource);
		if (builder != null) {
			switch (delta.getKind()) {
				case IResourceDelta.ADDED:
					// Only a file can reach here, on the assumption that a builder accepts only
					// files; a folder would fail this cast.
					addedArtefacts.add((IFile) resource);
					break;
				case IResourceDelta.REMOVED:
					artefactDeleted(resource, nodeMonitor);
					break;
				case IResourceDelta.CHANGED:
					// Marker or property only changes are ignored; only content changes trigger a
					// rebuild.
					if (contentChanged(delta)) {
						artefactResource = IArtefactUtils.INSTANCE.getWorkspaceArtefact(bundleSymbolicName,
								(IFile) resource);
						// A changed file with no known workspace artefact is silently skipped.
						if (artefactResource != null) {
							artefactChanged(artefactResource, resource.getModificationStamp(), resource.getProject(),
									nodeMonitor);
						}
					}
					break;
				default:
					break;
			}
		} else if (contentChanged(delta) && (PluginUtils.isPluginXML(resource) || PluginUtils.isManifest(resource))) {

			final SubMonitor monitor = SubMonitor.convert(nodeMonitor, 100);
			pluginXMLChanged(resource.getProject(), monitor.newChild(50));
			if (PluginUtils.isManifest(resource)) {
				// A manifest change also triggers a full rebuild of the project, since it can
				// affect every artefact; a plugin.xml change only notifies the builders.
				buildAll(resource.getProject(), bundleSymbolicName, monitor.newChild(50));
			} else {
				// Uses up the half reserved for the rebuild so the progress still completes.
				monitor.setWorkRemaining(0);
			}
		}
	}

	/**
	 * Checks whether the delta describes a content change.
	 * 
	 * @param delta the description of the changes
	 * @return true if the content has changed
	 */
	private static boolean contentChanged(IResourceDelta delta) {

		// Requires CHANGED as well, so the flag is not read for ADDED or REMOVED deltas.
		if (delta.getKind() == IResourceDelta.CHANGED && (delta.getFlags() & IResourceDelta.CONTENT) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Notifies the active builders that the plugin.xml has changed.
	 * 
	 * @param bundle the bundle concerned by the event.
	 * @param monitor the progress monitor
	 * @return the list of artefacts rebuilt in this function
	 * @exception CoreException if an error occurs
	 */
	private static List<MSArtefact> pluginXMLChanged(IProject bundle, IProgressMonitor monitor) throws CoreException {

		final List<MSArtefact> builtArtefacts = new ArrayList<MSArtefact>();
		final SubMonitor progress = SubMonitor.convert(monitor, getDelegates().size() * 100);
		try {
			for (IArtefactBuilder builder : getDelegates()) {
				// Only builders that report the project as active are called; inactive ones still
				// count toward the 100-unit slices.
				if (builder.isActive(bundle)) {
					List<MSArtefact> artefacts = builder.pluginXMLChanged(bundle, progress.newChild(100));
					builtArtefacts.addAll(artefacts);
				}
			}
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}

		return Collections.unmodifiableList(builtArtefacts);
	}
}
