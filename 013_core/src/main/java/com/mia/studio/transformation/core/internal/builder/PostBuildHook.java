package com.mia.studio.transformation.core.internal.builder;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.util.ICompilationParticipant;
import com.mia.studio.transformation.core.internal.MiaStudioTransformationCorePlugin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.emf.common.util.UniqueEList;

import scriptor.trans.rules.CompilableService;

/**
 * Register post build actions on the given IProject. Post build actions are executed
 * once a job belonging to <code>ResourcesPlugin.FAMILY_AUTO_BUILD</code>
 * or <code>ResourcesPlugin.FAMILY_MANUAL_BUILD</code> is done.
 * This hook allows post build actions to make additional changes to the workspace,
 * which would not be possible during the progress of the build itself
 * (<code>IncrementalProjectBuilder.build(int, Map, IProgressMonitor)</code>.
 * 
 * People that register post build actions must call <code>PostBuildHook.install()</code>
 * and <code>PostBuildHook.uninstall()</code> when respectively activated and deactivated, to make the hook work.
 *
 */
public class PostBuildHook implements ICompilationParticipant {

	/**
	 * Pending actions per project, run and removed together once the next build job is done. Reads
	 * and writes go through a synchronized map; iteration and compound updates must hold the map's
	 * own lock.
	 */
	protected static final Map<IProject, List<Runnable>> POST_BUILD_ACTIONS = Collections
			.synchronizedMap(new HashMap<IProject, List<Runnable>>());
	
	/**
	 * Generated packages per project whose export state is updated after the build. The keys of
	 * the inner map are what get exported; the service values are not read here.
	 */
	protected static final Map<IProject, Map<IResource, CompilableService>> PACKAGES_TO_EXPORT = Collections
			.synchronizedMap(new HashMap<IProject, Map<IResource, CompilableService>>());

	/**
	 * Listener that runs the pending post build actions whenever a build job is done.
	 */
	private static final IJobChangeListener BUILD_LISTENER = new JobChangeAdapter() {

		public void done(IJobChangeEvent event) {
			Job job = event.getJob();
			// Only build-family jobs trigger the actions, so other workspace jobs finishing leave
			// pending work queued.
			if (job.belongsTo(ResourcesPlugin.FAMILY_AUTO_BUILD) ||
					job.belongsTo(ResourcesPlugin.FAMILY_MANUAL_BUILD)) {
				triggerPostBuildActions();
			}
		}
	};

	/**
	 * Call this one in your activator to register the post build hook. Do not forget
	 * to call PostBuildHook.uninstall() when no longer needed
	 */
	public static void install() {
		// Adding the same listener instance twice has no effect, so a repeated install does not
		// run the actions twice.
		Job.getJobManager().addJobChangeListener(BUILD_LISTENER);
	}
	
	/**
	 * Call this one in your activator to unregister the post build hook.
	 */
	public static void uninstall() {
		Job.getJobManager().removeJobChangeListener(BUILD_LISTENER);
	}
	
	/**
	 * Add a post build action for the given project, run once the next build job is done.
	 */
	public static void addPostBuildAction(IProject project, Runnable action) {
		// The get and the put must be atomic together, or two threads could each create a list for
		// the same project and one action would be lost.
		synchronized (POST_BUILD_ACTIONS) {
			List<Runnable> postBuildActions = POST_BUILD_ACTIONS.get(project);
			if (postBuildActions == null){
				postBuildActions = new ArrayList<Runnable>();
				POST_BUILD_ACTIONS.put(project, postBuildActions);
			}
			postBuildActions.add(action);
		}
	}
	
	/**
	 * Merges into the existing candidates of the project, so a later call for the same resource
	 * replaces its service. As in addPostBuildAction, the get-then-put here is held under one
	 * lock.
	 */
	public static void registerExportCandidates(IProject project, Map<IResource, CompilableService> candidates) {
		synchronized (PACKAGES_TO_EXPORT) {
			Map<IResource, CompilableService> existingCandidates = PACKAGES_TO_EXPORT.get(project);
			if (existingCandidates == null) {
				existingCandidates = new HashMap<IResource, CompilableService>();
				PACKAGES_TO_EXPORT.put(project, existingCandidates);
			}
			existingCandidates.putAll(candidates);
		}
	}

	/* (non-Javadoc)
	 * @see com.mia.studio.common.core.util.ICompilationParticipant#aboutToBuild(org.eclipse.core.resources.IProject)
	 */
	@Override
	public void aboutToBuild(IProject project) {}

	/**
	 * Triggers post build actions. Called when a job belonging to
	 * <code>ResourcesPlugin.FAMILY_AUTO_BUILD</code> or
	 * <code>ResourcesPlugin.FAMILY_MANUAL_BUILD</code> is done.
	 */
	protected static void triggerPostBuildActions() {
		// Copies both key sets before iterating, so postBuild can remove entries without
		// disturbing the loop. A project with both kinds of work appears once.
		List<IProject> projects;
		synchronized (POST_BUILD_ACTIONS) {
			projects = new UniqueEList<IProject>(POST_BUILD_ACTIONS.keySet());
		}
		synchronized (PACKAGES_TO_EXPORT) {
			projects.addAll(PACKAGES_TO_EXPORT.keySet());
		}
		IWorkspaceRoot root;
		try {
			root = ResourcesPlugin.getWorkspace().getRoot();
			// When the workspace root is not accessible, nothing runs and the pending entries stay
			// queued for the next build.
			if (root.isAccessible()) {
				for (IProject project : projects) {
					postBuild(project);
				}
			}
		} catch (CoreException ex) {
			// A CoreException from one project stops the loop, so later projects keep their
			// entries until the next build job is done.
			StringWriter writer = new StringWriter();
			ex.printStackTrace(new PrintWriter(writer));
			DebugUtils.debug(MiaStudioTransformationCorePlugin.getDefault(), writer.toString());
		}
	}
	
	protected static void postBuild(IProject project) throws CoreException {
		// The skip-build flag is set before the actions run so that their workspace changes do not
		// start another build of this project.
		IProjectUtils.setSkipBuildFlag(project, true);
		// Removing before running means each action runs at most once, even if it throws.
		List<Runnable> postBuildActions = POST_BUILD_ACTIONS.remove(project);
		if (postBuildActions != null) {
			for (Runnable action : postBuildActions) {
				action.run();
			}
		}
		Map<IResource, CompilableService> packagesToExport = PACKAGES_TO_EXPORT.remove(project);
		if (packagesToExport != null) {
			try {
				// Failing export updates are logged, not rethrown, so the other projects are still
				// handled.
				BuildHelper.updateExportPackages(project, IProjectUtils.getGeneratedSourcesFolder(project), packagesToExport.keySet(), true);
			} catch (CoreException ex) {
				MiaStudioLogger.logError(ex, MiaStudioTransformationCorePlugin.getDefault());
			}
		}
	}
	

	/* (non-Javadoc)
	 * @see com.mia.studio.common.core.util.ICompilationParticipant#buildFinished(org.eclipse.core.resources.IProject)
	 */
	@Override
	public void buildFinished(IProject project) {}

	/* (non-Javadoc)
	 * @see com.mia.studio.common.core.util.ICompilationParticipant#buildStarting(org.eclipse.core.resources.IProject)
	 */
	@Override
	public void buildStarting(IProject miaProject) {
		// A new build discards work queued by an earlier build of this project, so stale actions
		// and exports never run.
		POST_BUILD_ACTIONS.remove(miaProject);
		PACKAGES_TO_EXPORT.remove(miaProject);
	}

	/* (non-Javadoc)
	 * @see com.mia.studio.common.core.util.ICompilationParticipant#cleanStarting(org.eclipse.core.resources.IProject)
	 */
	@Override
	public void cleanStarting(IProject miaProject) {
		POST_BUILD_ACTIONS.remove(miaProject);
		PACKAGES_TO_EXPORT.remove(miaProject);
	}

}
