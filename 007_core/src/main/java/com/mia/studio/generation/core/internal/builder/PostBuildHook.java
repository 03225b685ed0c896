package com.mia.studio.generation.core.internal.builder;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.util.ICompilationParticipant;
import com.mia.studio.generation.core.MiaStudioGenerationCorePlugin;
import com.mia.studio.generation.core.compilation.ICompilationResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.emf.common.util.UniqueEList;

/**
 * Supports to run code after a build cycle.
 */
public class PostBuildHook implements ICompilationParticipant {
	
	/**
	 * Map for the actions that have to be run after a build, per project.
	 * 
	 * @see #triggerPostBuildActions()
	 */
	protected static final Map<IProject, List<Runnable>> POST_BUILD_ACTIONS = Collections.<IProject, List<Runnable>>synchronizedMap(new HashMap<IProject, List<Runnable>>());
	
	/**
	 * Map for updating the manifest when a package build finishes.
	 * 
	 * @see #triggerPostBuildActions()
	 */
	protected static final Map<IProject, List<ICompilationResult>> MANIFEST_UPDATES = Collections.<IProject, List<ICompilationResult>>synchronizedMap(new HashMap<IProject, List<ICompilationResult>>());
	
	/**
	 * Instance of an <em>build listener</em> that triggers the post build actions when an auto or manual build job
	 * is done.
	 */
	private static final IJobChangeListener BUILD_LISTENER = new JobChangeAdapter() {
		// Runs for every job that finishes; only auto and manual build jobs trigger the pending
		// actions.
		@Override
		public void done(IJobChangeEvent event) {
			Job job = event.getJob();
			if (job.belongsTo(ResourcesPlugin.FAMILY_AUTO_BUILD) || job.belongsTo(ResourcesPlugin.FAMILY_MANUAL_BUILD)) {
				triggerPostBuildActions();
			}
		}
	};
	
	/**
	 * Starts listening to the build jobs.
	 * 
	 * @see #uninstall()
	 */
	public static void install() {
		Job.getJobManager().addJobChangeListener(BUILD_LISTENER);
	}
	
	/**
	 * Stops the functionality of the compilation participant.
	 * 
	 * @see #install()
	 */
	public static void uninstall() {
		Job.getJobManager().removeJobChangeListener(BUILD_LISTENER);
	}
	
	/**
	 * Adds an action, which is later executed by the {@link #triggerPostBuildActions()} method. When timing of the post
	 * build action needs to be specified, this is the way to do it. <br>
	 * This method may be called during the build cycle.
	 */
	public static void addPostBuildAction(IProject project, Runnable action) {
		// The map lock is held for the whole get, create and add, so two callers cannot each
		// create a list for the same project.
		synchronized (POST_BUILD_ACTIONS) {
			List<Runnable> list = POST_BUILD_ACTIONS.get(project);
			if (list == null) {
				list = new ArrayList<Runnable>();
				POST_BUILD_ACTIONS.put(project, list);
			}
			list.add(action);
		}
	}
	
	/**
	 * Registers a compilation result whose package exports are applied to the manifest of the project after the
	 * build. <br>
	 * This method may be called during the build cycle.
	 */
	public static void updateManifest(IProject project, ICompilationResult candidates) {
		synchronized (MANIFEST_UPDATES) {
			List<ICompilationResult> list = MANIFEST_UPDATES.get(project);
			if (list == null) {
				list = new ArrayList<ICompilationResult>();
				MANIFEST_UPDATES.put(project, list);
			}
			list.add(candidates);
		}
	}
	
	/**
	 * Does nothing.
	 */
	public void aboutToBuild(IProject project) {
		// Nothing
	}
	
	/**
	 * Executes the actions, which should be executed after a build has finished.
	 * 
	 * @see #addPostBuildAction(IProject, Runnable)
	 */
	protected static void triggerPostBuildActions() {
		// get the current builded modules
		List<IProject> projects;
		synchronized (POST_BUILD_ACTIONS) {
			projects = new UniqueEList<IProject>(POST_BUILD_ACTIONS.keySet());
		}
		// UniqueEList keeps a project found in both maps from being processed twice.
		synchronized (MANIFEST_UPDATES) {
			projects.addAll(MANIFEST_UPDATES.keySet());
		}
		
		// trigger the post build 
		try {
			// While the workspace root is inaccessible nothing runs and the queued work stays for
			// a later build.
			if (ResourcesPlugin.getWorkspace().getRoot().isAccessible()) {
				for (IProject project : projects) {
					postBuild(project);
				}
			}
		} catch (CoreException ex) {
			// print the trace on the debug console
			StringWriter writer = new StringWriter();
			ex.printStackTrace(new PrintWriter(writer));
			DebugUtils.debug(MiaStudioGenerationCorePlugin.getDefault(), writer.toString());
		}
	}
	
	/**
	 * Executes the actions, which are registered for the given project, and applies the pending manifest updates.
	 */
	protected static void postBuild(IProject project) throws CoreException {
		
		// activate the skip build flag for code generated packages
		IProjectUtils.setSkipBuildFlag(project, true);
		
		// Execute all post build actions, which were added during the build.
		List<Runnable> actions = POST_BUILD_ACTIONS.remove(project);
		if (actions != null) {
			for (Runnable action : actions) {
				action.run();
			}
		}
		// make the manifest update of all package changes
		// compiled for this project in the manifest file
		synchronized (MANIFEST_UPDATES) {
			// Manifest updates are applied for every queued project, not just this one, and the
			// map is then cleared; later projects of the same trigger find nothing left.
			for (Map.Entry<IProject, List<ICompilationResult>> entry : MANIFEST_UPDATES.entrySet()) {
				doUpdateManifest(entry.getKey(), entry.getValue());
			}
			MANIFEST_UPDATES.clear();
		}
		
		// deactivate the skip build flag again
		IProjectUtils.setSkipBuildFlag(project, false);
	}
	
	/**
	 * Merges all results for a project; UniqueEList drops duplicate package names, e.g. two
	 * results both exporting "a.b" yield one export.
	 */
	private static void doUpdateManifest(IProject project, List<ICompilationResult> compilationResults) throws CoreException {
		List<String> toExports = new UniqueEList<String>();
		List<String> toUnexports = new UniqueEList<String>();
		
		// insert all changes in two list
		for (ICompilationResult result : compilationResults) {
			toUnexports.addAll(result.getObseletePackages());
			toExports.addAll(result.getNewPackages());
		}
		
		// set/unset the skip build flag
		// to avoid auto build recursion
		IProjectUtils.setSkipBuildFlag(project, true);
		
		// update the exported package
		IProjectUtils.updateExportedPackages(project, toUnexports, toExports);
		
		// unset the flag 
		IProjectUtils.setSkipBuildFlag(project, false);
	}
	
	/**
	 * Does nothing - the post build actions are triggered by the build job listener.
	 */
	public void buildFinished(IProject miaProject) {
		// Nothing
	}
	
	/**
	 * Removes all stored data for the given project.
	 */
	public void buildStarting(IProject miaProject) {
		// Drops work queued by an earlier build so only the current build's results are applied.
		POST_BUILD_ACTIONS.remove(miaProject);
		MANIFEST_UPDATES.remove(miaProject);
	}
	
	/**
	 * Removes all stored data for the given project.
	 */
	public void cleanStarting(IProject miaProject) {
		POST_BUILD_ACTIONS.remove(miaProject);
		MANIFEST_UPDATES.remove(miaProject);
	}
}
