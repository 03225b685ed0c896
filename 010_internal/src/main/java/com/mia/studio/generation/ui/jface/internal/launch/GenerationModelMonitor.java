package com.mia.studio.generation.ui.jface.internal.launch;

import com.mia.itmf.modelmanager.core.IModelManagerFactory;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchUtil;
import com.mia.studio.generation.core.internal.launch.GenerationJob;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * GenerationModelMonitor listens in order to clean up the model from Ecore Browser artefacts.
 * 
 * When activated the monitor adds an IJobChangeListener to workbench JobManager and closes editor for
 * Ecore Browser opened for the model is a generation is currently about to run for this mode.
 */
public final class GenerationModelMonitor {
	
	/** Ecore browser editor */
	public static final String ECORE_BROWSER_ID = "org.eclipse.gmt.modisco.infra.browser.editorID"; //$NON-NLS-1$
	
	/**
	 * Editor work goes through this interface so WorkbenchUtil.synchronize can wrap it in a proxy.
	 * Calls are made on HELPER, never on HelperImpl directly.
	 */
	private static interface Helper {
		/**
		 * Find viable browser editor and close it
		 * @param file for which the browser editors are opened
		 */
		void findAndCloseEditor(IFile file);
	}
	
	private static class HelperImpl implements Helper {

		public void findAndCloseEditor(IFile file) {
			final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IEditorReference[] refs = page.findEditors(new FileEditorInput(file), ECORE_BROWSER_ID, IWorkbenchPage.MATCH_ID);
			if (refs.length > 0) {
				page.closeEditors(refs, false);
			}
			
		}
		
	}
	
	/**
	 * Reacts only to GenerationJob instances, just before they run, so browser editors and
	 * adapters are gone when generation starts.
	 */
	private static final IJobChangeListener JOB_LISTENER = new JobChangeAdapter() {
		public void aboutToRun(IJobChangeEvent event) {
			if (event.getJob() instanceof GenerationJob) {
				closeModelEditor((GenerationJob) event.getJob());
			}
		};
	};
	
	private static final Helper HELPER = WorkbenchUtil.synchronize(Helper.class, new HelperImpl());
	
	private static boolean installed = false;
	
	/**
	 * Cannot be instantiated
	 */
	private GenerationModelMonitor() {
	}
	
	/**
	 * Does nothing unless the project has a profile. The model manager URI takes precedence over
	 * the plain model URI, and a workspace file is looked up only when one of them is set.
	 */
	protected static void closeModelEditor(GenerationJob genJob) {
		URI uri;
		IFile file;
		Resource resource;
		if (genJob.getConfig().getProject().hasProfile()) {
			file = null;
			uri = genJob.getConfig().getModelManagerSelectedURI();
			if (uri == null) {
				uri = genJob.getConfig().getModelURI();
			}
			if (uri != null) {
				file = IFileUtils.getWorkspaceFileFromURI(uri.toString());
			}
			if (file != null) {
				HELPER.findAndCloseEditor(file);
			}
			resource = IModelManagerFactory.DEFAULT.getOrCreateModelManager().getLoadedResource(uri);
			// A resource outside any resource set has only its own adapters cleaned. Otherwise
			// every resource in the set and all their contained objects are swept.
			if (resource != null) {
				if (resource.getResourceSet() == null) {
					cleanUpAdapters(resource.eAdapters());
				} else {
					cleanUpResourceSet(resource.getResourceSet());
				}
			}
		}
	}
	
	private static void cleanUpAdapters(List<Adapter> eAdapters) {
		List<Adapter> adaptersToRemove = new LinkedList<Adapter>();
		// Matches are collected first and removed in one removeAll after the scan, so the list is
		// not changed while it is being iterated.
		for (ListIterator<Adapter> iter = eAdapters.listIterator(); iter.hasNext();) {
			Adapter adapter = iter.next();
			if (shouldRemoveAdapter(adapter)) {
				adaptersToRemove.add(adapter);
			}
		}
		if (!adaptersToRemove.isEmpty()) {
			eAdapters.removeAll(adaptersToRemove);
		}
	}
	
	private static void cleanUpResourceSet(ResourceSet resourceSet) {
		cleanUpAdapters(resourceSet.eAdapters());
		for (Resource res : resourceSet.getResources()) {
			cleanUpAdapters(res.eAdapters());
			for (TreeIterator<EObject> iter = res.getAllContents(); iter.hasNext();) {
				cleanUpAdapters(iter.next().eAdapters());
			}
		}
	}

	private static boolean shouldRemoveAdapter(final Adapter adapter) {
		// Matches on the fully qualified class name, so the package part can match too.
		if (adapter.getClass().getName().contains("EcoreBrowser") || adapter.getClass().getName().contains("WithFacet")) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		// add conditions for your adapter(s) that shall be removed before the generation is run
		return false;
	}
	
	/**
	 * Install the job listener
	 */
	public static void install() {
		// The flag stops the listener being added twice. Uninstall clears it so install can add it
		// again.
		if (!installed) {
			Job.getJobManager().addJobChangeListener(JOB_LISTENER);
			installed = true;
		}
	}
	
	/**
	 * Uninstall the job listener
	 */
	public static void uninstall() {
		if (installed) {
			Job.getJobManager().removeJobChangeListener(JOB_LISTENER);
			installed = false;
		}
	}

}
