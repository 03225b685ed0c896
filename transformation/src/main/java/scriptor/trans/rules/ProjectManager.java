package scriptor.trans.rules;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.mia.core.console.Console;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.FilterFactory;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.kernel.compiler.IActionCompiler;
import com.mia.studio.transformation.MiaTransformationPlugin;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;

import scriptor.trans.Scriptor;
import scriptor.trans.io.ReaderFactory;
import scriptor.trans.io.model.BasicProjectUnit;
import scriptor.trans.rules.ProjectManagerActivityListener.ActivityKind;

/**
 * The projects an engine loaded, by bundle symbolic name. A project holds the transformation
 * artefacts its bundle registers; workspace changes reload or drop its units.
 */
public class ProjectManager {

	private final Scriptor fScriptor;

	/**
	 * Bundle symbolic name to project. Accessed only while holding this manager's lock.
	 */
	private final Map<String, Project> fProjects = new LinkedHashMap<String, Project>();

	/**
	 * One list per kind, all filled in the constructor, so get(kind) never gives null for a kind.
	 * Copy-on-write lists let a listener add or remove listeners while events are fired.
	 */
	private final Map<ActivityKind, List<ProjectManagerActivityListener>> fListeners = new LinkedHashMap<ActivityKind, List<ProjectManagerActivityListener>>();

	private Console fConsole = Console.NULL_CONSOLE;

	public ProjectManager(final Scriptor scriptor) {
		fScriptor = scriptor;
		for (ActivityKind kind : ActivityKind.values()) {
			fListeners.put(kind, new CopyOnWriteArrayList<ProjectManagerActivityListener>());
		}
	}

	public Scriptor getScriptor() {
		return fScriptor;
	}

	public Console getConsole() {
		return fConsole;
	}

	public void setConsole(final Console console) {
		// Null becomes the null console, so fConsole is never null.
		fConsole = console == null ? Console.NULL_CONSOLE : console;
	}

	public IActionCompiler getActionCompiler() {
		return IActionCompiler.INSTANCE;
	}

	public synchronized Project getProject(final String bundleSymbolicName) {
		return fProjects.get(bundleSymbolicName);
	}

	public synchronized List<Project> getProjects() {
		return new ArrayList<Project>(fProjects.values());
	}

	/**
	 * Loads the project of a bundle from the transformation artefacts the bundle registers. A
	 * loaded project is given as it is: the workspace changes notified below keep it up to date.
	 */
	public Project loadProject(final String bundleSymbolicName, final ProjectLoadingHandler handler) throws CoreException {
		Project loaded = getProject(bundleSymbolicName);
		if (loaded != null) {
			// A loaded project is returned without calling the handler at all.
			return loaded;
		}
		List<MSArtefact> found = IArtefactUtils.INSTANCE.findAllArtefacts(false, FilterFactory.symbolicName(bundleSymbolicName));
		Map<MSTransformationArtefact, BasicProjectUnit> units = new LinkedHashMap<MSTransformationArtefact, BasicProjectUnit>();
		List<MSTransformationArtefact> artefacts = new ArrayList<MSTransformationArtefact>();
		// Other artefacts of the bundle are skipped; the count given to the handler covers
		// transformation artefacts only.
		for (MSArtefact artefact : found) {
			if (artefact instanceof MSTransformationArtefact) {
				artefacts.add((MSTransformationArtefact) artefact);
			}
		}
		ProjectLoadingHandler h = handler == null ? ProjectLoadingHandler.NULL_HANDLER : handler;
		// Ended is fired in the finally block, so listeners get it even when the handler aborts or
		// reading throws.
		fireStarted(ActivityKind.LOADING);
		try {
			h.loadingStarted(bundleSymbolicName, artefacts.size());
			for (MSTransformationArtefact artefact : artefacts) {
				h.loadingStarted(artefact);
				try {
					units.put(artefact, read(artefact));
					h.loadingCompleted(artefact);
				} catch (Exception ex) {
					h.loadingInterrupted(artefact, new InvocationTargetException(ex, MessageFormat.format("Cannot read {0}: {1}", //$NON-NLS-1$
							artefact.getName(), ex.getMessage())));
				}
				// Called after each element, whether read or not, but not when the handler
				// aborted.
				h.loadingFinished(artefact);
			}
			// The project is registered even if some units failed, or if there were none.
			Project result = loadProject(bundleSymbolicName, units);
			h.loadingFinished();
			return result;
		} finally {
			fireEnded(ActivityKind.LOADING);
		}
	}

	/**
	 * Gives the project of an artefact's bundle, loading it when it is not loaded. A unit file
	 * registered during a build (a new or renamed unit) is not yet among the artefacts its bundle
	 * registers, so a project that lacks the artefact reads its unit.
	 */
	public Project loadProject(final MSArtefact artefact, final ProjectLoadingHandler handler) throws CoreException {
		Project project = loadProject(artefact.getBundleSymbolicName(), handler);
		// Only a transformation artefact can be read as a unit. A failed read surfaces here as a
		// CoreException.
		if (project.getUnit(artefact.getName()) == null && artefact instanceof MSTransformationArtefact) {
			notifyWorkspaceArtefactChanged((MSTransformationArtefact) artefact, System.currentTimeMillis(), null);
		}
		return project;
	}

	/**
	 * Makes a project of units already read, in place of the project loaded before.
	 * 
	 * @param bundleSymbolicName
	 *            the project's bundle
	 * @param units
	 *            the units by their artefacts (an artefact may be null)
	 * @return the project, its units resolved
	 */
	public Project loadProject(final String bundleSymbolicName, final Map<MSTransformationArtefact, BasicProjectUnit> units) {
		// The new project is built and resolved in full before it is made visible, so getProject
		// never gives a half-loaded one.
		Project project = new Project(this, bundleSymbolicName);
		for (Map.Entry<MSTransformationArtefact, BasicProjectUnit> entry : units.entrySet()) {
			project.addUnit(entry.getKey(), entry.getValue());
		}
		project.resolve();
		Project old;
		synchronized (this) {
			old = fProjects.put(bundleSymbolicName, project);
		}
		// The old project is removed outside the lock, so its listeners run without holding the
		// manager.
		if (old != null) {
			old.remove();
		}
		fConsole.submitRequest(MessageFormat.format("Loaded {0} ({1} units)", bundleSymbolicName, units.size())); //$NON-NLS-1$
		return project;
	}

	BasicProjectUnit read(final MSTransformationArtefact artefact) throws Exception {
		try (InputStream in = IArtefactUtils.INSTANCE.getInputStream(artefact)) {
			// The stream is closed even when reading fails.
			return ReaderFactory.createReader(new java.io.File(String.valueOf(artefact.getPath()))).read(in, fScriptor);
		}
	}

	/**
	 * A unit file of the workspace changed: its unit is read again in a loaded project.
	 */
	public void notifyWorkspaceArtefactChanged(final MSTransformationArtefact artefact, final long timestamp, final IProgressMonitor monitor)
			throws CoreException {
		Project project = getProject(artefact.getBundleSymbolicName());
		// A change to a bundle that is not loaded is ignored; the unit will be read when its
		// project is loaded.
		if (project != null) {
			fireStarted(ActivityKind.ArtifactChanged);
			try {
				// addUnit replaces the unit of the same name. The whole project is resolved again
				// so the other units bind to the new one.
				project.addUnit(artefact, read(artefact));
				project.resolve();
			} catch (CoreException ex) {
				// CoreExceptions pass unchanged; anything else is wrapped in an error status of
				// the plugin.
				throw ex;
			} catch (Exception ex) {
				throw new CoreException(new Status(IStatus.ERROR, MiaTransformationPlugin.PLUGIN_ID, ex.getMessage(), ex));
			} finally {
				fireEnded(ActivityKind.ArtifactChanged);
			}
		}
	}

	/**
	 * A unit file of the workspace was deleted: its unit leaves the loaded project.
	 */
	public void notifyWorkspaceArtefactDeleted(final IResource resource, final IProgressMonitor monitor) {
		fireStarted(ActivityKind.ArtifactChanged);
		try {
			for (Project project : getProjects()) {
				// A copy, because removeUnit changes the project's unit map during this loop.
				for (ProjectUnit unit : new ArrayList<ProjectUnit>(project.getUnits().values())) {
					MSTransformationArtefact artefact = unit.getArtefact();
					// Both the project-relative path and the workspace project must match. Units
					// without an artefact never match.
					if (artefact != null && resource.getProjectRelativePath().toString().equals(artefact.getPath())
							&& resource.getProject().equals(project.getResource())) {
						project.removeUnit(unit);
						project.resolve();
					}
				}
			}
		} finally {
			fireEnded(ActivityKind.ArtifactChanged);
		}
	}

	/**
	 * The extensions of a workspace bundle changed: its project is dropped, to be loaded again.
	 */
	public void notifyWorkspacePluginExtensionsChanged(final String bundleSymbolicName, final IProgressMonitor monitor) {
		Project project;
		synchronized (this) {
			// Taken out under the lock; its units are removed outside it.
			project = fProjects.remove(bundleSymbolicName);
		}
		if (project != null) {
			project.remove();
		}
	}

	/**
	 * Drops a loaded project, so that it is read again from its unit files when next loaded; its
	 * listeners are asked to reload it.
	 */
	public void discardProjectImage(final Project project) {
		synchronized (this) {
			// The project's units are left as they are. Only its listeners hear of it, through
			// "projectReloadRequested".
			fProjects.remove(project.getBundleSymbolicName());
		}
		project.requestReload();
	}

	/** Drops every project. */
	public void removeAllProjects() {
		// getProjects gives a copy, so projects can be dropped during the loop.
		for (Project project : getProjects()) {
			notifyWorkspacePluginExtensionsChanged(project.getName(), null);
		}
	}

	public void addActivityListener(final ActivityKind kind, final ProjectManagerActivityListener listener) {
		fListeners.get(kind).add(listener);
	}

	public void removeActivityListener(final ActivityKind kind, final ProjectManagerActivityListener listener) {
		fListeners.get(kind).remove(listener);
	}

	/** Listens to every kind of activity. */
	public void addActivityListener(final ProjectManagerActivityListener listener) {
		for (ActivityKind kind : ActivityKind.values()) {
			addActivityListener(kind, listener);
		}
	}

	public void removeActivityListener(final ProjectManagerActivityListener listener) {
		for (ActivityKind kind : ActivityKind.values()) {
			removeActivityListener(kind, listener);
		}
	}

	private void fireStarted(final ActivityKind kind) {
		for (ProjectManagerActivityListener listener : fListeners.get(kind)) {
			listener.activityStarted(this);
		}
	}

	private void fireEnded(final ActivityKind kind) {
		for (ProjectManagerActivityListener listener : fListeners.get(kind)) {
			listener.activityEnded(this);
		}
	}
}
