package scriptor.generic.kernel.internal;

import com.mia.core.util.AbortedException;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MiaResourceFactory;
import com.mia.metamodel.NoSuchFactoryException;
import com.mia.resource.MiaResource;
import com.mia.studio.generation.MiaGenerationPlugin;

import java.io.File;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.emf.common.util.URI;

import scriptor.generic.Scriptor;
import scriptor.generic.common.EvaluationException;
import scriptor.generic.common.ILaunchable;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectLoadingException;
import scriptor.generic.kernel.ProjectLoadingHandler;

/**
 * A generation as a launch configuration describes it: the project and package, the model, the
 * directories and the options its tabs set. The attributes are read when asked, so the
 * configuration may change in between.
 */
public abstract class AbstractGenerationConfiguration implements ILaunchable, IGenerationLaunchConstants {

	private final ILaunchConfiguration configuration;

	private final Scriptor scriptor;

	protected AbstractGenerationConfiguration(final ILaunchConfiguration configuration, final Scriptor scriptor) {
		this.configuration = configuration;
		this.scriptor = scriptor;
	}

	public ILaunchConfiguration getConfiguration() {
		return configuration;
	}

	public Scriptor getScriptor() {
		return scriptor;
	}

	public String getName() {
		return configuration.getName();
	}

	/**
	 * @return the attribute's value, <code>null</code> when it is empty, not set or cannot be read.
	 */
	protected String getString(final String key) {
		String value;
		try {
			// The default "" makes an unset attribute and an empty one both come back as null.
			value = configuration.getAttribute(key, ""); //$NON-NLS-1$
		} catch (CoreException e) {
			// A failed read looks the same as an unset attribute, and callers cannot tell the two
			// apart.
			return null;
		}
		return value.length() == 0 ? null : value;
	}

	protected boolean getBoolean(final String key, final boolean defaultValue) throws CoreException {
		// Unlike getString, a read failure here reaches the caller as a CoreException.
		return configuration.getAttribute(key, defaultValue);
	}

	protected static CoreException error(final String message, final Throwable cause) {
		return new CoreException(new Status(IStatus.ERROR, MiaGenerationPlugin.PLUGIN_ID, message, cause));
	}

	/**
	 * Loads (or gives the loaded) project of the configuration.
	 * @return the project, <code>null</code> when the configuration names none.
	 * @throws ProjectLoadingException when it cannot be loaded.
	 */
	public Project getProject() {
		String bundle = getString(BUNDLE_SYMBOLIC_NAME);
		// A failed load propagates as an unchecked exception. getPackage turns it into a
		// CoreException.
		return bundle == null ? null : scriptor.getProjectManager().loadProject(bundle, new ProjectLoadingHandler.BasicHandler2(null));
	}

	/**
	 * @return the package of the configuration, <code>null</code> when the project has none of that
	 *         name.
	 * @throws CoreException when the configuration names no project or it cannot be loaded.
	 */
	public Package getPackage() throws CoreException {
		Project project;
		try {
			project = getProject();
		} catch (ProjectLoadingException | AbortedException e) {
			throw error(e.getMessage(), e);
		}
		if (project == null) {
			throw error("The launch configuration " + getName() + " names no generation project", null); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return project.getPackage(getString(PACKAGE_NAME));
	}

	/**
	 * @return the metamodel named by the configuration, <code>null</code> when it is not installed.
	 */
	public MetamodelDefinition getMetamodel() throws CoreException {
		String name = getString(METAMODEL);
		return name == null ? null : scriptor.getMetaModelRepository().getMetamodel(name);
	}

	/**
	 * @return the URI of the model file, <code>null</code> when not set.
	 */
	public URI getModelURI() {
		String uri = getString(MODEL);
		return uri == null ? null : URI.createURI(uri);
	}

	/**
	 * @return the URI of the model chosen in the model manager, <code>null</code> when not set.
	 */
	public URI getModelManagerSelectedURI() {
		String uri = getString(MODEL_MANAGER_SELECTED_URI);
		return uri == null ? null : URI.createURI(uri);
	}

	/**
	 * @return the model format the configuration names (by id or by name), else the metamodel's
	 *         default one.
	 * @throws CoreException when the metamodel is not installed or has no such format.
	 */
	public MiaResourceFactory getResourceFactory() throws CoreException {
		MetamodelDefinition metamodel = getMetamodel();
		if (metamodel == null) {
			// getMetamodel gives null both when no metamodel is named and when the named one is
			// not installed. Either case is reported here.
			throw error("The metamodel " + getString(METAMODEL) + " of " + getName() + " is not installed", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		String format = getString(FORMAT);
		try {
			if (format == null) {
				return metamodel.getFactoryDefault();
			}
			try {
				// The format is looked up by id first. Its name is tried only when no format has
				// that id.
				return metamodel.getFactory(format);
			} catch (NoSuchFactoryException e) {
				return metamodel.getFactoryByName(format);
			}
		} catch (Exception e) {
			throw error("No model format " + format + " for the metamodel " + metamodel.getName(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * @return whether the model of the model manager is reloaded before the generation.
	 */
	public boolean refreshModelBeforeUse() throws CoreException {
		// Both must hold. Since "allowed" defaults to true, only an explicit false stops a refresh
		// that was asked for.
		return getBoolean(REFRESH_MODEL_BEFORE_GENERATION, false) && getBoolean(REFRESH_MODEL_BEFORE_GENERATION_ALLOWED, true);
	}

	public boolean refreshGenerationDirectoryWhenCompleted() throws CoreException {
		return getBoolean(REFRESH_GENERATION_DIRECTORY, true);
	}

	public boolean useOnScreenGenerationMode() throws CoreException {
		return getBoolean(GENERATE_ON_SCREEN, false);
	}

	/**
	 * @return the directory the files are written into: the output directory, else the source one;
	 *         the engine's one when none is set. A platform:/resource/ or file: URI names its
	 *         directory.
	 */
	public File getTargetGenerationDirectory() throws CoreException {
		String directory = getString(OUTPUT_DIRECTORY);
		if (directory == null) {
			directory = getString(SOURCE_DIRECTORY);
		}
		// The fallback order is the output directory, then the source directory, then the engine's
		// generation directory.
		URI uri = URI.createURI(directory == null ? scriptor.getProperties().getGenerationDirectory() : directory);
		if (uri.isPlatformResource()) {
			// The first segment names the workspace project and the rest is resolved under its
			// location. For example, platform:/resource/p/gen becomes <location of p>/gen.
			IPath path = new Path(uri.toPlatformString(true));
			return ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0)).getLocation()
					.append(path.removeFirstSegments(1)).toFile();
		}
		// Text that is neither a platform nor a file URI, such as "gen", is kept as a path and
		// resolved against the working directory.
		return new File(uri.isFile() ? uri.toFileString() : uri.toString());
	}

	/**
	 * @return the target directory, <code>null</code> when the configuration cannot be read.
	 */
	public File getGenerationDirectory() {
		try {
			return getTargetGenerationDirectory();
		} catch (CoreException e) {
			return null;
		}
	}

	/**
	 * Takes into account a model loaded for the generation.
	 */
	public void updateAdditionalData(final MiaResource model) throws CoreException {
		// nothing by default
	}

	/**
	 * Checks that the generation can run: its project loads and holds its package.
	 * @throws EvaluationException naming what is missing.
	 */
	public void checkCanEvaluate() throws EvaluationException, CoreException {
		Package pkg;
		try {
			pkg = getPackage();
		} catch (CoreException e) {
			// The error is rewrapped so callers of this check handle a single exception type.
			throw new EvaluationException(e.getMessage(), e);
		}
		if (pkg == null) {
			throw new EvaluationException("The package " + getString(PACKAGE_NAME) + " is not in the generation project " //$NON-NLS-1$ //$NON-NLS-2$
					+ getString(BUNDLE_SYMBOLIC_NAME));
		}
	}

	/**
	 * Creates the generation the configuration describes, on a model.
	 * @throws EvaluationException when the configuration cannot be read or does not describe one.
	 */
	public abstract ILaunchable createLaunchable(MiaResource model) throws EvaluationException;
}
