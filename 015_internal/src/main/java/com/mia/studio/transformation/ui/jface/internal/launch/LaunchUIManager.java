/*
 * Job listener that shows the trace view for a transformation job's launch configuration once the
 * job finishes with trace generation enabled. install registers one shared instance with the
 * platform job manager, and uninstall removes it; repeated calls to either change nothing.
 */
package com.mia.studio.transformation.ui.jface.internal.launch;

import com.mia.studio.transformation.core.internal.launch.TransformationJob;
import com.mia.studio.transformation.ui.jface.internal.view.traces.ITracesViewHelper;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public final class LaunchUIManager extends JobChangeAdapter {

	/**
	 * Non-null exactly while registered, which keeps install from adding a second listener.
	 */
	private static LaunchUIManager instance;
	
	public static void install() {
		if (instance == null) {
			instance = new LaunchUIManager();
			Job.getJobManager().addJobChangeListener(instance);
		}
	}

	public static void uninstall() {
		if (instance != null) {
			Job.getJobManager().removeJobChangeListener(instance);
			instance = null;
		}
	}
	
	private LaunchUIManager() {
	}

	@Override
	public void aboutToRun(IJobChangeEvent event) {
	}

	@Override
	public void done(IJobChangeEvent event) {
		// done fires for every job in the platform, so only TransformationJob instances are acted
		// on.
		if (event.getJob() instanceof TransformationJob) {
			TransformationJob job = (TransformationJob)event.getJob();
			if (job.isGenerateTrace()) {
				ITracesViewHelper.SYNCHRONIZED.showTrace(job.getLaunch().getLaunchConfiguration());
			}
		}
	}


}
