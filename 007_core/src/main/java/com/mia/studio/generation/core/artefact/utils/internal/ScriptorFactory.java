/*
 * Owns the main scriptor shared by the studio and builds extra silent scriptors on request. The
 * main scriptor is created lazily under a lock: getScriptor waits for any running start job, then
 * schedules a system NewScriptorJob and joins it, and the job stores its result in fScriptor.
 * Before any scriptor is built, command-line properties left unset are filled from the common UI
 * preference store. Each new scriptor gets a GenerationAuthorityFilter registered with the
 * authority helper. The license queries read the edition of the main scriptor, creating it if
 * needed.
 */
package com.mia.studio.generation.core.artefact.utils.internal;

import com.mia.core.lm.MiaConfiguration;
import com.mia.core.lm.ToolLmConnectionListener;
import com.mia.gen.modules.Module;
import com.mia.studio.common.core.artefact.internal.utils.AuthorityFilterHelper;
import com.mia.studio.common.core.internal.utils.CommandLine;
import com.mia.studio.common.core.internal.utils.CommandLineException;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.core.MiaStudioGenerationCorePlugin;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.core.internal.messages.Messages;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

import scriptor.AbstractScriptorEdition;
import scriptor.generic.Scriptor;

/**
 * Gives access to a scriptor
 * 
 */
@SuppressWarnings("restriction")
public class ScriptorFactory implements IScriptorFactory {
	
	/** The MIA Studio Common UI JFace pluginId */
	public static final String CMS_COMMON_UI_JFACE_PLUGIN_ID = "com.mia.studio.common.ui.jface"; //$NON-NLS-1$

	/** The MIA Studio Generation UI JFace pluginId */
	public static final String CMS_GENERATION_UI_JFACE_PLUGIN_ID = "com.mia.studio.generation.ui.jface"; //$NON-NLS-1$

	/** key to retrieve the boolean to know to use the analysis module or not */
	public static final String KEY_USE_ANALYSIS_MODULE = "mia.traces.useAnalysisModule"; //$NON-NLS-1$
	
	/**
	 * License-manager callbacks used for every scriptor built here; only failures are logged, and
	 * the other events are ignored.
	 */
	private final class DefaultToolLmConnectionListener implements ToolLmConnectionListener{

		public void closed(String message) {}

		public void failed(String message) {
			MiaStudioLogger.logError("Mia-Studio License Manager Error \n" + message, MiaStudioGenerationCorePlugin.getDefault()); //$NON-NLS-1$
		}

		/**
		 * Sorts the list in place by the configurations' natural order and picks the first
		 * available one, or null if none is available; later matches are skipped because bestConf
		 * is already set.
		 */
		public MiaConfiguration getSelectedConfiguration(List<MiaConfiguration> configurations) {
			MiaConfiguration bestConf= null;
			Collections.sort(configurations);
			for(MiaConfiguration conf: configurations) {
				if( (bestConf == null) && conf.getAvailable()) {
					bestConf= conf;
				}
			}
			return bestConf;
		}

		public void opened(String message) {}

		public void refused(String message) {}
		
	}
	
	/** Utility class to run the scriptor starting job one by one */
	private static class ScriptorStartFamily implements ISchedulingRule {
		/**
		 * FAMILY tags start jobs so callers can join them; RULE is the single scheduling rule they
		 * all share.
		 */
		public static final Object FAMILY= new Object();
		public static final ScriptorStartFamily RULE= new ScriptorStartFamily();

		public boolean contains(final ISchedulingRule rule) {
			if(this == rule) {
				return true;
			}
			return false;
		}

		/**
		 * A rule conflicts only with itself, so jobs holding RULE run one after another.
		 */
		public boolean isConflicting(final ISchedulingRule rule) {
			if(this == rule) {
				return true;
			}
			return false;
		}
	}
	
	/** Job to start a new Scriptor */
	private class NewScriptorJob extends Job {

		private final CommandLine commandLine;
		private final ToolLmConnectionListener listener;

		public NewScriptorJob(final CommandLine commandLine,final ToolLmConnectionListener listener) {
			super(Messages.ScriptorFactory_ScriptorStartingJob); 

			this.commandLine = commandLine;
			this.listener = listener;
			setRule(ScriptorStartFamily.RULE);
		}

		/** {@inheritDoc} */
		@Override
		protected IStatus run(final IProgressMonitor monitor) {
			IStatus status= Status.OK_STATUS;
			try {
				// Runs on the job's worker thread with the job's monitor, while the caller of
				// internalNewScriptor waits in join until the job ends.
				Scriptor scriptor = new Scriptor(commandLine, MiaStudioGenerationCorePlugin.getDefault().getLogManager(commandLine.getUserDirectory()), listener, monitor);

				// The analysis module flag comes from the generation UI preferences, not from the
				// command line.
				scriptor.getProperties().setUseModule(Module.analysis, isModuleAnalysisEnable());

				AuthorityFilterHelper.registerFilter(new GenerationAuthorityFilter(scriptor));
				// The field is set only after the filter is registered. If anything above throws,
				// the field stays null and an error status is returned instead of thrown, so
				// getScriptor then returns null.
				fScriptor =scriptor;
			} catch(Exception e) {
				MiaStudioLogger.logError(e, MiaStudioGenerationCorePlugin.getDefault());
				status= new Status(IStatus.ERROR, "com.mia.studio.generation.core", e.getMessage(), e); //$NON-NLS-1$
			}
			return status;
		}

		/** {@inheritDoc} */
		@Override
		public boolean belongsTo(final Object family) {
			return ScriptorStartFamily.FAMILY.equals(family);
		}

	}

	// Lock to avoid creating twice a scriptor
	private final Object lock= new Object();
	/** The main scriptor */
	protected Scriptor fScriptor;
	/** Scriptor run silently */
	protected List<WeakReference<Scriptor> > silentRunScriptors = new ArrayList<WeakReference<Scriptor> >();

	
	/** {@inheritDoc} */
	public Scriptor getScriptor() throws CoreException {
		// Forces creation, so this call may block while a scriptor starts.
		return getScriptor(true);
	}

	
	/**
	 * Gets the analysis module enable or not.
	 * 
	 * @return whether to enable or not the analysis module.
	 */
	protected static boolean isModuleAnalysisEnable() {
		// Reads the instance preference, falling back to the node named /default/ plus the plugin
		// id, then to false.
		final IEclipsePreferences prefs = new InstanceScope().getNode(CMS_GENERATION_UI_JFACE_PLUGIN_ID);
		final IEclipsePreferences defaultPrefs = new InstanceScope().getNode("/default/" + CMS_GENERATION_UI_JFACE_PLUGIN_ID); //$NON-NLS-1$
		boolean result= false;
		if (prefs != null) {
			result= Boolean.valueOf(prefs.get(KEY_USE_ANALYSIS_MODULE, defaultPrefs.get(KEY_USE_ANALYSIS_MODULE, "false"))); //$NON-NLS-1$
		}
		return result;
	}

	public Scriptor getScriptor(boolean forceCreation) throws CoreException{
		synchronized (lock) {
			// With forceCreation false this only reports the current scriptor, which may be null;
			// with true, the first call builds one from an empty command line.
			if (fScriptor== null && forceCreation) {
				fScriptor= getScriptor(new CommandLine(new String[0]));
			}
			return fScriptor;
		}
	}

	/** {@inheritDoc} */
	public Scriptor getScriptor(final CommandLine commandLine) throws CoreException {
		synchronized (lock){
			try {
				// Waits for every job of the start family to finish before the field is tested.
				Job.getJobManager().join(ScriptorStartFamily.FAMILY, null);
				// An existing scriptor is returned as is, and the given command line is then
				// ignored.
				if(fScriptor== null) {
					internalNewScriptor(commandLine);
				}
				return fScriptor;
			} catch (final InterruptedException e) {
				// An interrupted wait becomes a CoreException with error status.
				throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.generation.core", e.getMessage(), e)); //$NON-NLS-1$
			}
		}
	}
	
	private void internalNewScriptor(final CommandLine commandLine) throws CoreException {
		try {
			final ToolLmConnectionListener listener= new DefaultToolLmConnectionListener();
			this.setCommandLineDefaultsFromUserPreferencePage(commandLine);
			
			final NewScriptorJob job= new NewScriptorJob(commandLine, listener);
			// A system job is hidden from the progress UI. Join blocks this thread, which still
			// holds the lock, until the scriptor is built or has failed.
			job.setSystem(true); 

			job.schedule();
			job.join();
			
		} catch(Exception ex) {
			// Failures while preparing, scheduling or joining the job reach here; errors inside
			// the job end up in its status instead.
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.generation.core", ex.getMessage(), ex)); //$NON-NLS-1$
		}
	}

	/**
	 * Set the command line options retrieved from the MIA Studio preference pages if they are not already set
	 * 
	 * @param commandLine
	 */
	private void setCommandLineDefaultsFromUserPreferencePage(final CommandLine commandLine) {
		//user directory
		this.setCommandLineProperty(commandLine,"mia.user.directory"); //$NON-NLS-1$

		//LM
		this.setCommandLineProperty(commandLine,"mia.lm.directory"); //$NON-NLS-1$
		this.setCommandLineProperty(commandLine,"mia.lm.serverAddress"); //$NON-NLS-1$

		//distribution
		this.setCommandLineProperty(commandLine,"mia.distribution"); //$NON-NLS-1$

		//edition
		this.setCommandLineProperty(commandLine,"mia.edition"); //$NON-NLS-1$
		
		//Logs
		
		this.setCommandLineProperty(commandLine,"mia.logs.lifeDuration"); //$NON-NLS-1$
		this.setCommandLineProperty(commandLine,"mia.logs.lifeDurationUnit"); //$NON-NLS-1$
	}
	
	/**
	 * @return The user directory preference
	 */
	public String getMiaStudioUserDirectoryPreference(){
		return this.getMiaStudioPreferencePageProperty("mia.user.directory"); //$NON-NLS-1$
	}
	
	/**
	 * Return the property from the MIA preference pages
	 * 
	 * @param key
	 * @return the value of the key
	 */
	public String getMiaStudioPreferencePageProperty(final String key){

		// Preferences come from the common UI plugin node; a key missing there falls back to the
		// /default/ node and then to null.
		final IEclipsePreferences prefs = new InstanceScope().getNode(CMS_COMMON_UI_JFACE_PLUGIN_ID);
		final IEclipsePreferences defaultPrefs = new InstanceScope().getNode("/default/" + CMS_COMMON_UI_JFACE_PLUGIN_ID); //$NON-NLS-1$
		String result= null;
		if (prefs != null){
			result= prefs.get(key,  defaultPrefs.get(key, null));
		}
		return result;
	}
	
	/** {@inheritDoc} */
	public Scriptor newScriptor(final CommandLine commandLine) throws IOException, CommandLineException, CoreException {
		// Unlike the main scriptor, this one is built on the caller's thread with no progress
		// monitor. It is never stored in fScriptor, so close does not reach it.
		this.setCommandLineDefaultsFromUserPreferencePage(commandLine);
		final Scriptor scriptor= new Scriptor(commandLine, MiaStudioGenerationCorePlugin.getDefault().getLogManager(commandLine.getUserDirectory()), new DefaultToolLmConnectionListener(), null);
		AuthorityFilterHelper.registerFilter(new GenerationAuthorityFilter(scriptor));
		// Only a weak reference is kept, so the list does not keep silent scriptors alive.
		this.silentRunScriptors.add( new WeakReference(scriptor) );
		return scriptor;
	}
	
	/**
	 * Set the command line option retrieved from the MIA Studio preference pages if it is not already set
	 * 
	 * @param commandLine
	 * @param propertyName
	 */
	private void setCommandLineProperty(final CommandLine commandLine, final String propertyName){
		// Values already on the command line take precedence; a preference only fills a gap, and a
		// null preference leaves the property unset.
		if (commandLine.getProperty(propertyName) == null){
			final String propertyValue = this.getMiaStudioPreferencePageProperty(propertyName);
			if (propertyValue != null){
				commandLine.setProperty(propertyName, propertyValue);
			}
		}
	}

	/**{@inheritDoc} */
	public void close() {
		synchronized (lock){
			// Only the main scriptor is closed, and the field keeps pointing at it; silent
			// scriptors are not touched.
			if(fScriptor!=null) fScriptor.close();
		}
		
	}


	/**{@inheritDoc} */
	public boolean isLicenseArchitect() {
		boolean result= false;
		try{
			Scriptor scriptor =null;
			scriptor = getScriptor();
			
			// getScriptor forces creation, so this can start the scriptor; any failure is logged
			// and answered with false.
			result= scriptor!= null && AbstractScriptorEdition.Edition.ARCHITECT.equals(scriptor.getEdition().getEdition());
		}catch(Exception ex){
			MiaStudioLogger.logError(ex, MiaStudioGenerationCorePlugin.getDefault());
		}
		return result;
	}
	
	
	public boolean isLicenseEnterprise() {
		boolean result= false;
		try{
			Scriptor scriptor =null;
			scriptor = getScriptor();
			
			// Enterprise here means any distribution that is not community.
			result = scriptor != null && !scriptor.getEdition().getDistribution().isCommunity();
		}catch(Exception ex){
			MiaStudioLogger.logError(ex, MiaStudioGenerationCorePlugin.getDefault());
		}
		return result;
	}

}
