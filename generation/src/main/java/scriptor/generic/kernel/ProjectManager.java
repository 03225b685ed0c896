package scriptor.generic.kernel;

import com.mia.common.ResolveException;
import com.mia.core.util.AbortedException;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MetamodelRepository;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.generation.artefact.metamodel.generation.GenerationFactory;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.artefact.metamodel.generation.MSProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

import scriptor.generic.Scriptor;
import scriptor.generic.io.PackageReader;
import scriptor.generic.io.PackageReader.ElementType;
import scriptor.generic.io.ProfileReader;
import scriptor.generic.packages.BasicPackage;

/**
 * Loads and keeps the generation projects: the packages (.pkg) and profiles (.prf) of a bundle of
 * the workspace, of an installed bundle, or of a folder.
 */
public class ProjectManager {

	private final MetamodelRepository repository;

	/**
	 * Keyed by the location exactly as given, a bundle symbolic name or a folder path. Insertion
	 * order is loading order.
	 */
	private final Map<String, Project> projects = new LinkedHashMap<String, Project>();

	private final Scriptor scriptor;

	/**
	 * Set by each failed loading and cleared only by a successful one. A loading answered from the
	 * cache leaves it unchanged.
	 */
	private ResolveException lastError;

	public ProjectManager(final MetamodelRepository repository) {
		this(repository, null);
	}

	/**
	 * @param scriptor the engine the projects are loaded for.
	 */
	public ProjectManager(final MetamodelRepository repository, final Scriptor scriptor) {
		this.repository = repository;
		this.scriptor = scriptor;
	}

	/**
	 * @return the engine the projects are loaded for, <code>null</code> when there is none.
	 */
	public Scriptor getScriptor() {
		return scriptor;
	}

	/**
	 * @return the problem of the last project loading that failed, <code>null</code> when the last
	 *         loading succeeded.
	 */
	public ResolveException getLastError() {
		return lastError;
	}

	/**
	 * Forgets a loaded project (its image): the next loading reads its files again.
	 */
	public void discardProjectImage(final Project project) {
		// A project no longer held under its name, for instance one already replaced, is left
		// alone.
		if (project != null && projects.get(project.getBundleSymbolicName()) == project) {
			project.remove();
		}
	}

	/**
	 * @return the project loaded under that name, or <code>null</code>.
	 */
	public Project getProject(final String bundleSymbolicName) {
		return projects.get(bundleSymbolicName);
	}

	void forget(final Project project) {
		projects.remove(project.getBundleSymbolicName());
	}

	/**
	 * Loads the project holding a package or a profile.
	 */
	public Project loadProject(final MSGenerationArtefact artefact, final ProjectLoadingHandler handler)
			throws ProjectLoadingException, AbortedException {
		return loadProject(artefact.getBundleSymbolicName(), handler);
	}

	/**
	 * Loads a project, or gives the one already loaded.
	 * @param location the symbolic name of a workspace or installed bundle, or a folder.
	 * @throws ProjectLoadingException when the project cannot be found or has no metamodel.
	 */
	public Project loadProject(final String location, final ProjectLoadingHandler handler)
			throws ProjectLoadingException, AbortedException {
		// A cached project is returned without telling the handler anything.
		Project result = projects.get(location);
		if (result != null) {
			return result;
		}
		File root = findRoot(location);
		if (root == null) {
			lastError = new ResolveException(null, "No generation project " + location); //$NON-NLS-1$
			throw new ProjectLoadingException(lastError.getMessage(), null);
		}
		List<File> files = new ArrayList<File>();
		// Files are sorted within each folder, so the files, and thus the packages, always come in
		// the same order.
		collect(root, files);
		handler.loadingStarted(location, files.size());
		PackageReader packageReader = new PackageReader();
		List<BasicPackage> read = new ArrayList<BasicPackage>();
		List<MSGenerationArtefact> artefacts = new ArrayList<MSGenerationArtefact>();
		List<scriptor.generic.profiles.BasicProfile> profiles = new ArrayList<scriptor.generic.profiles.BasicProfile>();
		for (File file : files) {
			// Anything else is a profile, since collect only gives ".pkg" and ".prf" files.
			boolean isPackage = file.getName().endsWith(".pkg"); //$NON-NLS-1$
			MSGenerationArtefact artefact = isPackage ? GenerationFactory.eINSTANCE.createMSPackage()
					: GenerationFactory.eINSTANCE.createMSProfile();
			artefact.setBundleSymbolicName(location);
			// Relative to the root: root /w/p and file /w/p/pkg/java.pkg give "pkg/java.pkg".
			artefact.setPath(root.toURI().relativize(file.toURI()).getPath());
			handler.loadingStarted(artefact);
			try (InputStream in = new FileInputStream(file)) {
				if (isPackage) {
					BasicPackage pkg = packageReader.fileIn(in, ElementType.values());
					artefact.setName(pkg.getName());
					artefact.setMetamodelName(pkg.getMetamodel());
					((MSPackage) artefact).setExtendedPackage(pkg.getSuperPackageName());
					// read and artefacts grow together, so index i of both is the same package.
					// The building loop below relies on this.
					read.add(pkg);
					artefacts.add(artefact);
				} else {
					scriptor.generic.profiles.BasicProfile profile = new ProfileReader().fileIn(in);
					((MSProfile) artefact).setName(profile.getName());
					profiles.add(profile);
				}
				handler.loadingCompleted(artefact);
			} catch (IOException e) {
				handler.loadingInterrupted(artefact, new ProjectLoadingException("Cannot read " + file + ": " + e.getMessage(), e)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			handler.loadingFinished(artefact);
			// Cancellation is checked between files. A canceled loading caches nothing.
			if (handler.isCanceled()) {
				throw new AbortedException();
			}
		}
		MetamodelDefinition metamodel = null;
		for (BasicPackage pkg : read) {
			// The first package whose metamodel the repository knows sets the project's metamodel,
			// and later packages are not compared with it. Profiles take no part, so a project of
			// profiles alone fails.
			metamodel = metamodel != null ? metamodel : repository.getMetamodel(pkg.getMetamodel());
		}
		if (metamodel == null) {
			// The handler is closed before the exception is thrown.
			handler.loadingFinished();
			lastError = new ResolveException(null, "No known metamodel for the packages of " + location); //$NON-NLS-1$
			throw new ProjectLoadingException(lastError.getMessage(), null);
		}
		handler.resolutionStarted(location);
		// True only when the platform runs and an installed bundle has this symbolic name. A
		// folder or a workspace-only bundle gives false.
		result = new Project(this, location, metamodel, Platform.isRunning() && Platform.getBundle(location) != null);
		for (int i = 0; i < read.size(); i++) {
			// A package naming a super package becomes an extension; any other becomes a plain
			// package.
			result.addPackage(read.get(i).getSuperPackageName() == null ? new Package(result, read.get(i), (MSPackage) artefacts.get(i))
					: new PackageExtension(result, read.get(i), (MSPackage) artefacts.get(i)));
		}
		for (scriptor.generic.profiles.BasicProfile profile : profiles) {
			result.addProfile(profile);
		}
		// The project is cached only once all its packages and profiles are added.
		projects.put(location, result);
		lastError = null;
		handler.loadingFinished();
		return result;
	}

	/**
	 * A package or profile of the workspace changed: its project is read again at its next loading.
	 */
	public void notifyWorkspaceArtefactChanged(final MSGenerationArtefact artefact, final long timestamp,
			final IProgressMonitor monitor) {
		// Nothing is read here. The project is reloaded at the next loadProject.
		forget(artefact.getBundleSymbolicName());
	}

	/**
	 * A package or profile file was deleted from the workspace: the project of its bundle is read
	 * again at its next loading.
	 */
	public void notifyWorkspaceArtefactDeleted(final IResource resource, final IProgressMonitor monitor)
			throws CoreException {
		forget(IProjectUtils.getBundleSymbolicName(resource.getProject()));
	}

	/**
	 * The extensions of a workspace bundle (the artefacts it declares) changed: its project is read
	 * again at its next loading.
	 */
	public void notifyWorkspacePluginExtensionsChanged(final String bundleSymbolicName, final IProgressMonitor monitor) {
		forget(bundleSymbolicName);
	}

	/**
	 * Unlike forget(Project), this goes through the project's remove instead of taking the project
	 * out of the map directly.
	 */
	private void forget(final String bundleSymbolicName) {
		Project project = projects.get(bundleSymbolicName);
		if (project != null) {
			project.remove();
		}
	}

	private static File findRoot(final String location) {
		// A folder path is tried first, and it works even when the platform is not running.
		File folder = new File(location);
		if (folder.isDirectory()) {
			return folder;
		}
		// Outside a running platform only folders can be found.
		if (!Platform.isRunning()) {
			return null;
		}
		IProject project;
		try {
			// A workspace generation project is known by the Bundle-SymbolicName of its manifest.
			project = IProjectUtils.findProjectBySymbolicName(location);
		} catch (CoreException e) {
			// A failed workspace lookup falls back to the installed bundles.
			project = null;
		}
		// Closed projects and projects without a local location are passed over.
		if (project != null && project.isAccessible() && project.getLocation() != null) {
			return project.getLocation().toFile();
		}
		Bundle bundle = Platform.getBundle(location);
		try {
			// A bundle packed as a single file gives a file, not a folder. listFiles then returns
			// null, so no artefacts are collected.
			return bundle == null ? null : FileLocator.getBundleFileLocation(bundle).orElse(null);
		} catch (RuntimeException e) {
			// Any failure of the lookup counts as "not found".
			return null;
		}
	}

	private static void collect(final File folder, final List<File> result) {
		File[] children = folder.listFiles();
		// listFiles gives null for a non-folder or on an I/O error, and nothing is collected.
		if (children == null) {
			return;
		}
		java.util.Arrays.sort(children);
		for (File child : children) {
			// Hidden folders, "bin" and "target" are not searched, so copies of packages in build
			// output are not loaded twice.
			if (child.isDirectory() && !child.getName().startsWith(".") && !"bin".equals(child.getName()) //$NON-NLS-1$ //$NON-NLS-2$
					&& !"target".equals(child.getName())) { //$NON-NLS-1$
				collect(child, result);
			} else if (child.getName().endsWith(".pkg") || child.getName().endsWith(".prf")) { //$NON-NLS-1$ //$NON-NLS-2$
				result.add(child);
			}
		}
	}
}
