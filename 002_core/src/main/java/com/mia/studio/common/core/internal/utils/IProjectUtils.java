package com.mia.studio.common.core.internal.utils;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.MiaCommonCorePlugin;
import com.mia.studio.common.core.artefact.utils.IArtefactFilter;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.builder.MiaStudioProjectBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.pde.core.plugin.IPluginExtension;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.PluginRegistry;
import org.eclipse.pde.core.plugin.TargetPlatform;
import org.eclipse.pde.core.project.IBundleProjectDescription;
import org.eclipse.pde.core.project.IBundleProjectService;
import org.eclipse.pde.core.project.IPackageExportDescription;
import org.osgi.framework.Constants;
import org.osgi.framework.Version;

/**
 * Utilities for projects
 * 
 */
public final class IProjectUtils {

	/**
	 * Prevent instantiation
	 */
	private IProjectUtils(){}

	private static final QualifiedName SKIP_BUILD_KEY = 
		new QualifiedName(MiaStudioProjectBuilder.class.getName(), "skipBuild");

	private static final String PI_BUNDLE_VERSION = ";bundle-version=3.6.0";
	private static final String JAVA_VERSION = "J2SE-1.5";
	private static final String DEFAULT_BUNDLE_VERSION = "1.0.0.qualifier";
	private static final String PLUGIN_NATURE = "org.eclipse.pde.PluginNature";
	/** META-INF folder name */
	private static final String META_INF_FOLDER_NAME = "META-INF";
	/** Manifest file name */
	private static final String MANIFEST_FILE_NAME = "MANIFEST.MF";
	/** Source folder name */
	private static final String SRC = "src";
	public static final String MIA_STUDIO_FOLDER_NAME = "miaStudio";
	private static final String RESOURCES_FOLDER_NAME = "resources";
	private static final String RESOURCES_FOLDER_FULLNAME = MIA_STUDIO_FOLDER_NAME + '/' + RESOURCES_FOLDER_NAME;
	public static final String GENERATED_SRC_FOLDER_PATH = "generated/src";
	public static final String GENERATED_SRC_FOLDER_FULLNAME = MIA_STUDIO_FOLDER_NAME + '/' + GENERATED_SRC_FOLDER_PATH;
	public static final String VIRTUAL_STORE_NAME = "virtualStore";
	public static final String VIRTUAL_STORE_FOLDER_FULLNAME = MIA_STUDIO_FOLDER_NAME + '/' + VIRTUAL_STORE_NAME;

	public static final String VIRTUAL_STORE_SCHEME = "miaStudioArtifactStore";

	public static final String EXTENSION_POINT_PROFILE_ID = "com.mia.studio.generation.core.generation_profile";
	public static final String EXTENSION_POINT_PACKAGE_ID = "com.mia.studio.generation.core.generation_package";



	public static final String GIT_IGNORE_FILE = ".gitignore";

	private static final String BUILDER_ID = 
			"com.mia.studio.common.core.MiaStudioProjectBuilder";

	/**
	 * Declare the miaStudio/generated/src folder as a java source folder of
	 * the specified project, if not already done.
	 * If miaStudio/generated/Src folder does not already exist, this method
	 * makes it(and its parents).
	 * @param project the project to configure
	 * @throws CoreException 
	 */
	public static void declareGeneratedSourceFolder(IProject project) throws CoreException {
		// this will build the folder
		getGeneratedSourcesFolder(project);
		// Add the folder to the java classpath
		try {
			declareJavaSourceFolder(project, new Path(MIA_STUDIO_FOLDER_NAME).append(GENERATED_SRC_FOLDER_PATH));
		} catch (JavaModelException e) {
			throw new CoreException(new Status(IStatus.ERROR, 
					"com.mia.studio.common.core", e.getMessage(), e ));
		}
	}

	/**
	 * Add the java src folder to the class path of the project.<br/>
	 * The srcFolder Path is relative to the project root
	 * @param project
	 * @param srcFolderPath
	 * @throws JavaModelException 
	 */
	public static void declareJavaSourceFolder(IProject project, IPath srcFolderPath)
			throws JavaModelException {
		IPath path = project.getFolder(srcFolderPath).getFullPath();
		IJavaProject javaProject = JavaCore.create(project);
		IClasspathEntry[] classpath = javaProject.getRawClasspath();
		boolean exists = false;
		for (IClasspathEntry entry : classpath) {
			// The loop stops at the first match, so exists is true only when some entry already
			// has this exact workspace-relative path.
			exists = path.equals(entry.getPath());
			if (exists) {
				break;
			}
		}
		if (!exists) {
			// We add the new Class path entry to the first place
			// (this give it top priority)
			IClasspathEntry[] newClasspath = new IClasspathEntry[classpath.length+1];
			// The new entry is placed at index 0, ahead of every existing entry, so generated
			// sources come first on the build path.
			newClasspath[0] = JavaCore.newSourceEntry(path);
			System.arraycopy(classpath, 0, newClasspath, 1, classpath.length);
			javaProject.setRawClasspath(newClasspath, null);
		}
	}

	/**
	 * Add the {@link MiaStudioProjectBuilder} to the specified project description, if not
	 * already done.
	 * 
	 * @param project the project to configure
	 * @throws CoreException
	 */
	public static void addMiaStudioBuilders(IProject project) throws CoreException {
		IProjectDescription description = project.getDescription();
		if(getBuilderCommandIndex(description, BUILDER_ID) == -1){
			ICommand command = description.newCommand();
			command.setBuilderName(BUILDER_ID);
			command.setBuilding(IncrementalProjectBuilder.INCREMENTAL_BUILD, true);
			ICommand[] buildSpec = description.getBuildSpec();
			ICommand[] newBuildSpec = new ICommand[buildSpec.length + 1];
			// Existing commands move up one slot and the builder takes index 0, so it runs before
			// the builders already in the spec.
			System.arraycopy(buildSpec, 0, newBuildSpec, 1, buildSpec.length);
			newBuildSpec[0] = command;
			description.setBuildSpec(newBuildSpec);
			project.setDescription(description, null);
		}
	}
	/**
	 * Remove the {@link MiaStudioProjectBuilder} from the specified project description, if
	 * present.
	 * 
	 * @param project the project to configure
	 * @throws CoreException
	 */
	public static void removeMiaStudioBuilders(IProject project) throws CoreException {
		IProjectDescription description = project.getDescription();
		int index = getBuilderCommandIndex(description, BUILDER_ID);
		if(index != -1){
			ICommand[] buildSpec = description.getBuildSpec();
			ICommand[] newBuildSpec = new ICommand[buildSpec.length - 1];
			// The two copies skip exactly the slot at index, e.g. removing index 1 from [A,B,C]
			// gives [A,C]. Only the first occurrence is found, so any duplicate stays.
			System.arraycopy(buildSpec, 0, newBuildSpec, 0, index);
			System.arraycopy(buildSpec, index + 1, newBuildSpec, index, 
					buildSpec.length - index - 1);
			description.setBuildSpec(newBuildSpec);
			project.setDescription(description, null);
		}
	}

	public static void updateBuildProperties(IFile buildFile) throws CoreException {
		Properties properties = new Properties();
		try {
			InputStream istream = buildFile.getContents();
			properties.load(istream);
			istream.close();
		} catch (IOException ex) {
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.common.core", 
					ex.getMessage(), ex));
		}
		boolean changed = false;
		String generatedSrc = GENERATED_SRC_FOLDER_FULLNAME;
		// "source.." is the source list for the "." library. A missing value gets "src/" plus the
		// generated folder; an existing value gets the generated folder appended only if its text
		// is not already present.
		String source = properties.getProperty("source..");
		if(source == null){
			StringBuilder newSource = new StringBuilder();
			newSource.append("src/,");
			newSource.append(GENERATED_SRC_FOLDER_FULLNAME);
			properties.setProperty("source..", newSource.toString());
			changed = true;
		} else if(!source.contains(generatedSrc)){
			properties.setProperty("source..", new StringBuilder(source).append(',').append(generatedSrc).toString());
			changed = true;
		}
		String output = properties.getProperty("output..");
		if(output == null){
			properties.setProperty("output..", "bin");
			changed = true;
		}
		String binIncludes = properties.getProperty("bin.includes");
		if(binIncludes == null){
			StringBuilder newIncludes = new StringBuilder();
			// A missing bin.includes becomes "META-INF/,miaStudio/resources/". An existing value
			// gets the folder appended after a comma, unless the value is empty.
			newIncludes.append("META-INF/,").append(RESOURCES_FOLDER_FULLNAME).append('/');
			properties.setProperty("bin.includes", newIncludes.toString());
			changed = true;
		} else if(!binIncludes.contains(RESOURCES_FOLDER_FULLNAME)) {
			StringBuilder newIncludes = new StringBuilder(binIncludes);
			if(newIncludes.length() > 0){
				newIncludes.append(',');
			}
			newIncludes.append(RESOURCES_FOLDER_FULLNAME);
			properties.setProperty("bin.includes", newIncludes.toString());
			changed = true;
		}
		// The file is rewritten only when a key was added or changed, so an up-to-date file keeps
		// its timestamp and formatting.
		if(changed){
			try {
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				// Properties.store writes in ISO 8859-1, escapes non-Latin-1 characters and adds a
				// date comment, so the stored file may differ in layout from the original.
				properties.store(ostream, null);
				ByteArrayInputStream istream = new ByteArrayInputStream(ostream.toByteArray());
				buildFile.setContents(istream, true, true, null);
				ostream.close();
				istream.close();
			} catch (IOException ex) {
				throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.common.core", 
						ex.getMessage(), ex));
			}
		}
	}

	/**
	 * Update or create the build.properties of the project  
	 * 
	 * @param project
	 * @throws CoreException
	 */
	public static void createBuildProperties(IProject project) throws CoreException {
		IFile buildFile = project.getFile("build.properties");
		if(buildFile.exists()){
			updateBuildProperties(buildFile);
		} else{
			StringBuffer buildSB = new StringBuffer(50);
			// Written by hand rather than through Properties so the layout uses continuation
			// lines; "\\\n" in the Java source writes a backslash and a newline into the file.
			buildSB.append("source.. = src/,\\\n");
			buildSB.append("           ").append(GENERATED_SRC_FOLDER_FULLNAME).append("/\n");
			buildSB.append("output.. = bin/\n");
			buildSB.append("bin.includes = META-INF/,\\\n");
			buildSB.append("               ").append(RESOURCES_FOLDER_FULLNAME).append("/,\\\n");
			// The trailing "." puts the compiled library itself into bin.includes.
			buildSB.append("               .\n");
			// getBytes() uses the platform default charset, which is fine while the text is ASCII.
			InputStream source = new ByteArrayInputStream(buildSB.toString().getBytes());
			buildFile.create(source, true, new NullProgressMonitor());
		}
	}

	/**
	 * Adds the specified nature to an existing project
	 *
	 * @param project
	 *            the project to add the nature to
	 * @param monitor
	 *            the progress monitor to use for reporting progress to the user.
	 *            It is the caller's responsibility to call done() on the given
	 *            monitor. Accepts <code>null</code>, indicating that no
	 *            progress should be reported and that the operation cannot be
	 *            cancelled.
	 * @param natureId
	 * 			  the nature id to add.
	 * @throws CoreException
	 *             if this method fails. Reasons include:
	 *             <ul>
	 *             <li>This project does not exist.</li>
	 *             <li>This project is not open.</li>
	 *             </ul>
	 */
	public static void addNature(IProject project,
			IProgressMonitor monitor, String natureId)
					throws CoreException {
		IProjectDescription description = project.getDescription();
		String[] natures = description.getNatureIds();
		if(!Arrays.asList(natures).contains(natureId)){
			String[] newNatures = new String[natures.length + 1];
			// The new nature goes first; an id already present leaves the description untouched
			// and nothing is written.
			System.arraycopy(natures, 0, newNatures, 1, natures.length);
			newNatures[0] = natureId;
			description.setNatureIds(newNatures);
			project.setDescription(description, monitor);
		}
	}

	/**
	 * Returns the index in the build spec of the given builder for the given project 
	 * description, or <code>-1</code> if the builder is not found. 
	 * 
	 * @param description the project description
	 * @param builderName the name of the build to search
	 * @return the index of the desired builder, else <code>-1</code> 
	 */
	public static int getBuilderCommandIndex (IProjectDescription description, String builderName) {
		ICommand[] commands = description.getBuildSpec ();
		int index = -1;
		// The loop ends at the first match, so the lowest index is returned when a builder is
		// listed twice.
		for (int i = 0; i < commands.length && index == -1; ++i) {
			if (builderName.equals (commands [i].getBuilderName ())) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * Set the plugin dependencies classpath to the project
	 * @param project
	 * @throws JavaModelException
	 */
	protected static void addPdeClassPath(IProject project) throws JavaModelException {
		try {
			IJavaProject javaProject = JavaCore.create(project);
			IClasspathEntry[] oldClassPath = javaProject.getRawClasspath();
			// check if plugin dependencies path is set
			Path requiredPath = new Path( "org.eclipse.pde.core.requiredPlugins");
			for (IClasspathEntry classpathEntry : oldClassPath) {
				// The container path is compared directly, so the entry is added at most once and
				// is appended after the existing entries.
				if(classpathEntry.getPath().equals(requiredPath)){
					// do not add
					return;
				}
			}
			IClasspathEntry[] newClassPath = new IClasspathEntry[oldClassPath.length + 1];
			System.arraycopy(oldClassPath, 0, newClassPath, 0, oldClassPath.length);
			newClassPath[oldClassPath.length]= JavaCore.newContainerEntry
			(new Path( "org.eclipse.pde.core.requiredPlugins"));

			javaProject.setRawClasspath(newClassPath, new NullProgressMonitor());
		} catch (JavaModelException ex) {
			// Java model failures go to the caller; any other failure is only logged and the
			// classpath is left unchanged.
			throw ex;
		} catch (Exception ex) {
			MiaStudioLogger.logError(ex, MiaCommonCorePlugin.getDefault());
		}
	}

	/**
	 * Configure the project as a Plugin Project
	 * 
	 * @param project the project to configure
	 * @param requiredPluginsID the ID of plugins to associate to the new plugin project
	 * @throws CoreException
	 * @throws IOException
	 */
	public static void configureAsPluginProject(IProject project, List<String> requiredPluginsID) 
			throws CoreException, IOException{
		addNature(project, null, PLUGIN_NATURE);
		addPdeClassPath(project);
		createManifest(project, requiredPluginsID);
		createActivator(project);
	}

	/**
	 * Configure the project as a java project
	 * 
	 * @param project
	 * @param monitor
	 * @throws CoreException
	 */
	public static void configureAsJavaProject(IProject project, IProgressMonitor monitor) 
			throws CoreException {
		// configure java 
		addNature(project, monitor, JavaCore.NATURE_ID);
		IJavaProject javaProject = JavaCore.create(project);
		try {
			// will throw an exception if the output location cannot be read
			javaProject.getOutputLocation();
		} catch (JavaModelException e) {
			IPath path = project.getFullPath().append("bin");
			javaProject.setOutputLocation(path, null);
		}
		// Test if "src" folder is a source folder
		// Add to class path
		Collection<IClasspathEntry> classpathEntries = new HashSet<IClasspathEntry>();
		// project relative path to src folder, used to check if src is in the source path
		IPath srcPath = javaProject.getPath().append(new Path("src"));
		// JRE
		IPath jrePath = new Path(JavaRuntime.JRE_CONTAINER+
				"/org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType/"+JAVA_VERSION);
		boolean hasJrePath = false;
		boolean hasSrc = false;
		for ( IClasspathEntry classpathEntry : javaProject.getRawClasspath()) {
			// add existing class path entries
			// except a source entry on the project root
			if (classpathEntry.getEntryKind() != IClasspathEntry.CPE_SOURCE
					||
					!javaProject.getPath().equals(classpathEntry.getPath())) {
				classpathEntries.add(classpathEntry);
			} 
			// else-if: an entry that matches the JRE path is never checked against srcPath.
			if (jrePath.equals(classpathEntry.getPath())) {
				hasJrePath = true;
			} else if (srcPath.equals(classpathEntry.getPath())) {
				hasSrc = true;
			}
		}
		if (!hasJrePath) {
			classpathEntries.add(JavaCore.newContainerEntry(jrePath));
		}
		if (!hasSrc) {
			// DO NOT USE THE "src" FOLDER PATH
			// this path is project relative and the IClasspathEntry are 
			// eclipse path relative (the first segment is the project name)
			// 
			classpathEntries.add(JavaCore.newSourceEntry(srcPath));
		}
		// The set always holds at least the JRE and src entries at this point, so the classpath is
		// always rewritten.
		if (!classpathEntries.isEmpty()) {
			IClasspathEntry[] newClasspath = new IClasspathEntry[classpathEntries.size()];
			javaProject.setRawClasspath(classpathEntries.toArray(newClasspath), null);
		}
		// Add a "src" folder
		IFolder sourceFolder = project.getFolder("src");
		if (!sourceFolder.exists()) {
			// The folder is created only after the classpath refers to it; an existing folder is
			// left alone.
			sourceFolder.create(false, true, monitor);

		}
	}

	/**
	 * Return a list that contains all MiaStudio projects in current workspace
	 * @return a list that contains all MiaStudio projects in current workspace
	 */
	public static List<IProject> getMiaStudioProjects(){
		List<IProject> projects = new ArrayList<IProject>();
		// get the root of the workspace
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if(hasMiaStudioNature(project)){
				projects.add(project);
			}
		}
		return Collections.unmodifiableList(projects);
	}

	/**
	 * Return the MiaStudio project that contains the resource if any, or null
	 * @param resourcePath 
	 * @return the MiaStudio project that contains the resource if any, or null
	 */
	public static IProject getMiaStudioProject(IPath resourcePath){
		IProject result = null;
		if(resourcePath != null){
			List<IProject> projects = getMiaStudioProjects();
			for (IProject miaProject : projects) {
				IPath projectPath = miaProject.getFullPath();
				// The first MiaStudio project whose workspace path is a prefix of the resource
				// path wins.
				if(projectPath.isPrefixOf(resourcePath)){
					result = miaProject;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Get the MiaStudio project that contains the resource. <br/>
	 * If the resource is itself a MiaStudio project, the result is the same.
	 * @param resource
	 * @return the MiaStudio project that contains the resource
	 */
	public static IProject getMiaStudioContainerProject(IResource resource){
		IProject result = null;
		// Closed projects fail the nature check, so they are never returned.
		if(resource instanceof IProject && hasMiaStudioNature((IProject)resource)){
			result = (IProject) resource;
		} else if(resource != null){
			IProject project = resource.getProject();
			if(hasMiaStudioNature(project)){
				result = project;
			}
		}
		return result;
	}

	/**
	 * Return (and possibly create) the folder miaStudio/resources
	 * @param project
	 * @return
	 * @throws CoreException 
	 */
	public static IFolder getMiaStudioResourcesFolder(IProject project) throws CoreException {
		IFolder miaStudioFolder = project.getFolder(MIA_STUDIO_FOLDER_NAME);
		if(!miaStudioFolder.exists()){
			// force=true lets creation go ahead even if the file system and the workspace are out
			// of sync.
			miaStudioFolder.create(true, true, null);
		}
		IFolder resourcesFolder = miaStudioFolder.getFolder(RESOURCES_FOLDER_NAME);
		if(!resourcesFolder.exists()) {
			resourcesFolder.create(true, true, null);
		}
		return resourcesFolder;
	}

	/**
	 * Return the folder miaStudio/virtualStore
	 * @param project
	 * @return
	 */
	public static IFolder getArtifactVirtualStoreFolder(IProject project) {
		return project.getFolder(new Path(VIRTUAL_STORE_FOLDER_FULLNAME));
	}

	/**
	 * Return (and possibly create) the folder miaStudio/generated/src
	 * @param project
	 * @return
	 * @throws CoreException 
	 */
	public static IFolder getGeneratedSourcesFolder(IProject project)
			throws CoreException {
		IFolder srcFolder = project.getFolder(MIA_STUDIO_FOLDER_NAME);
		if(!srcFolder.exists()){
			srcFolder.create(true, true, null);
		}
		boolean first = true;
		// GENERATED_SRC_FOLDER_PATH is split into segments and each level is created in turn, e.g.
		// "generated/src" creates "generated" and then "src".
		for(String pathElement : GENERATED_SRC_FOLDER_PATH.split("/")){
			srcFolder = srcFolder.getFolder(pathElement);
			if(!srcFolder.exists()){
				srcFolder.create(true, true, null);
			}
			// The .gitignore goes only in the first segment ("generated") and contains "/src/", so
			// the generated sources are kept out of Git while the folder stays visible.
			if(first){
				first = false;
				IFile file = srcFolder.getFile(GIT_IGNORE_FILE);
				if(!file.exists()){
					file.create(new ByteArrayInputStream("/src/".getBytes()), 
							true, 
							null);
				}
			}
		}
		return srcFolder;
	}

	/**
	 * Check if the project has the MiaStudio nature.
	 * @param project
	 * @return
	 */
	public static boolean hasMiaStudioNature(IProject project) {
		boolean result = false;
		try {
			// A closed project cannot report its natures, so it counts as not having the MiaStudio
			// nature.
			if(project.isOpen()){
				result = project.hasNature("com.mia.studio.common.core.MiaStudioNature");
			}
		} catch (CoreException ex) {
			MiaStudioLogger.logWarning(ex, MiaCommonCorePlugin.getDefault());
		}
		return result;
	}

	/**
	 * Configure the project as plugin project, if not already done
	 * 
	 * @param project the project to configure
	 * @param requiredPluginsID the id of plugin to link to the current one
	 * @throws CoreException 
	 */
	protected static void createManifest(IProject project, List<String> requiredPluginsID) throws CoreException  {
		IFolder folder = project.getFolder(META_INF_FOLDER_NAME);
		if(!folder.exists()){
			folder.create(true, true, new NullProgressMonitor());
		}
		IFile manifestFile = folder.getFile(MANIFEST_FILE_NAME);
		// For an existing manifest, only the required bundles and the singleton directive are
		// added; other headers are kept.
		if(manifestFile.exists()){
			List<String> requiredBundles = new ArrayList<String>();
			requiredBundles.add("org.eclipse.core.runtime"+PI_BUNDLE_VERSION);
			if(requiredPluginsID!=null){
				requiredBundles.addAll(requiredPluginsID);
			}
			try {
				PluginUtils.addRequiredBundles(project , requiredBundles);
				PluginUtils.modifyManifest(project, new PluginUtils.ManifestOperation() {
					
					@Override
					public void run(Manifest manifest) throws CoreException {
						String symbolicName = manifest.getMainAttributes().getValue("Bundle-SymbolicName");
						// Any existing "singleton=" text, whatever its value, leaves the name
						// untouched; otherwise ";singleton=true" is appended.
						if (symbolicName != null && ! symbolicName.contains("singleton=")) {
							manifest.getMainAttributes().putValue("Bundle-SymbolicName", 
									MessageFormat.format("{0};singleton=true", symbolicName));
						}
					}
				});
			} catch (IOException ex) {
				throw new CoreException(new Status(IStatus.ERROR, 
						"com.mia.studio.common.core", ex.getMessage(), ex));
			}
			// The return ends the existing-manifest path; no further steps below apply to it.
			return;
		} else {
			Manifest manifest = new Manifest();
			Attributes attributes = manifest.getMainAttributes();
			attributes.putValue("Manifest-Version", "1.0");
			// set the bundle-manifest-Version to 2
			attributes.putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
			attributes.putValue("Bundle-Name", project.getName());
			// build the symbolic name and check it is valid
			String packageName = packageName(project.getName());
			// set the bundle-symbolic-name
			attributes.putValue(Constants.BUNDLE_SYMBOLICNAME, 
					MessageFormat.format("{0};{1}:=true", 
							packageName, Constants.SINGLETON_DIRECTIVE));
			attributes.putValue("Bundle-Version", DEFAULT_BUNDLE_VERSION);
			attributes.putValue("Bundle-Activator", bundleActivatorQualifiedName(packageName));
			attributes.putValue(Constants.BUNDLE_REQUIREDEXECUTIONENVIRONMENT, JAVA_VERSION);
			// don't start the Activator at the plugin startup
			attributes.putValue(Constants.BUNDLE_ACTIVATIONPOLICY, Constants.ACTIVATION_LAZY);
			// ".,bin" lists both the jar root and the bin output folder, so classes are found both
			// when exported and when run from the workspace.
			attributes.putValue("Bundle-ClassPath", ".,bin");
			// set the dependencies
			StringBuilder required = new StringBuilder();
			if(requiredPluginsID!=null) {
				// org.eclipse.core.runtime is always the first required bundle, with a minimum
				// version of 3.6.0; the caller's ids follow, separated by commas.
				required.append("org.eclipse.core.runtime"+PI_BUNDLE_VERSION);
				for (Iterator<String> idsIterator = requiredPluginsID.iterator(); idsIterator.hasNext();) {
					required.append(',').append(idsIterator.next());
				}
			} else {
				required.append("org.eclipse.core.runtime"+PI_BUNDLE_VERSION);
			}
			attributes.putValue(Constants.REQUIRE_BUNDLE, required.toString());
			// store manifest
			try {
				// Written through java.io instead of IFile because Manifest writes to a stream;
				// the refresh below then syncs the workspace with the disk.
				OutputStream outputStream = new FileOutputStream(manifestFile.getLocation().toFile());
				try{
					manifest.write(outputStream);
				} finally {
					outputStream.close();
				}
			} catch (IOException ex) {
				throw new CoreException(new Status(IStatus.ERROR, 
						"com.mia.studio.common.core", ex.getMessage(), ex));
			}
			// refresh the file to pick up the changes made on disk
			manifestFile.refreshLocal(IResource.DEPTH_INFINITE, null);
		}
	}

	/**
	 * Get the bundle symbolic name of the specified project
	 * @param project
	 * @return the value of the Bundle-SymbolicName entry of project Manifest
	 * @throws CoreException 
	 */
	public static String getBundleSymbolicName(IProject project) throws CoreException {
		String result = null;
		IBundleProjectService bps = MiaCommonCorePlugin.getDefault().getBundleProjectService();
		if(bps == null){
			result = safeGetBundleSymbolicName(project);
		} else {


			IFile manifestFile = null;
			IFolder metaInf = project.getFolder(META_INF_FOLDER_NAME);
			if(metaInf.exists()){
				manifestFile = metaInf.getFile(MANIFEST_FILE_NAME);
			}
			if(manifestFile != null) {
				if(manifestFile.exists()) {
					// Refreshing first lets the bundle service read the manifest as it is on disk,
					// including edits made outside the workspace.
					manifestFile.refreshLocal(IResource.DEPTH_ONE, null);
				}
			}
			// The description is read after the refresh so it reflects the current manifest.
			IBundleProjectDescription desc = bps.getDescription(project); 
			if( desc != null ){
				result = desc.getSymbolicName();
			}
			if(result != null) {
				// Keeps only the part before the first ';', so directives such as
				// ";singleton:=true" are dropped, e.g. "a.b;singleton:=true" becomes "a.b". A name
				// without ';' does not match the pattern and is returned unchanged.
				result = result.replaceAll("^([^;]+);.*", "$1");
			}	
		}
		return result;
	}

	/**
	 * Read the symbolic name directly from the manifest, used when the
	 * bundle project service is not available
	 * @param project
	 * @return
	 * @throws CoreException 
	 */
	private static String safeGetBundleSymbolicName(IProject project) throws CoreException {
		String result = null;
		IFile manifestFile = null;
		IFolder metaInf = project.getFolder(META_INF_FOLDER_NAME);
		if(metaInf.exists()){
			manifestFile = metaInf.getFile(MANIFEST_FILE_NAME);
		}
		if(manifestFile != null) {
			if(manifestFile.exists()) {
				manifestFile.refreshLocal(IResource.DEPTH_ONE, null);
				try {
					InputStream content = manifestFile.getContents();
					Manifest manifest = new Manifest(content);
					result = manifest.getMainAttributes().getValue("Bundle-SymbolicName");
					if(result != null){
						// Same stripping as in getBundleSymbolicName, so both paths return the
						// bare symbolic name without directives.
						result = result.replaceAll("^([^;]+);.*", "$1");
					}
					content.close();
				} catch (IOException e) {
					throw new CoreException(new Status(IStatus.ERROR, 
							"com.mia.studio.common.core", 
							MessageFormat.format(
									"Could not read manifest from project {0}", 
									project.getName()), 
									e));
				}
			}
		}
		return result;
	}

	/**
	 * Return the project that has the specified bundle symbolic name or null if no match
	 * @param bundleSymbolicName
	 * @return
	 * @throws CoreException 
	 */
	public static IProject getProjectBySymbolicName(String bundleSymbolicName) throws CoreException {
		IProject project = null;
		// Get the workspace plugin models
		IPluginModelBase[] models = PluginRegistry.getWorkspaceModels();
		for (IPluginModelBase iPluginModelBase : models) {
			BundleDescription description = iPluginModelBase.getBundleDescription();
			// Does not stop at the first match, so when several workspace models share the name,
			// the last one wins.
			if (description != null && bundleSymbolicName.equals(description.getSymbolicName())){
				project = iPluginModelBase.getUnderlyingResource().getProject();
			}
		}
		return project;
	}

	/**
	 * Create the activator for the project, if not already created
	 * 
	 * @param project the project to configure
	 * @throws CoreException
	 * @throws IOException 
	 */
	private static void createActivator(IProject project) throws CoreException, IOException  {

		IFile activatorFile = null;
		String packageName = "";
		// An activator already declared in the manifest takes precedence over the name derived
		// from the project.
		String qualifiedName = getDeclaredActivator(project);
		if(qualifiedName == null){
			packageName = packageName(project.getName());
			qualifiedName = bundleActivatorQualifiedName(packageName);
		} else {
			int idx =qualifiedName.lastIndexOf('.');
			// idx > 0 skips an activator in the default package; packageName then stays "" and the
			// template gets an empty package.
			if(idx > 0){
				packageName = qualifiedName.substring(0, idx);
			}
		}
		if(qualifiedName != null){
			String path = qualifiedName.replace('.', '/');
			// The activator file goes under "src", e.g. "a.b.Activator" becomes
			// "src/a/b/Activator.java".
			activatorFile = project.getFile(new Path(SRC).append(path).addFileExtension("java"));
		}
		if(activatorFile != null && !activatorFile.exists()){
			IFolderUtils.createFolder((IFolder)activatorFile.getParent());
			// create the activator content
			String template = 
					IFileUtils.getFileContents(MiaCommonCorePlugin.getDefault().getBundle(),
							"resources/templates/Activator.java.template");
			// Only the literal "{0}" token is replaced, not MessageFormat syntax, so other braces
			// in the template are kept as they are.
			String activatorContents = template.replace("{0}", packageName);
			InputStream source = new ByteArrayInputStream(activatorContents.getBytes());
			// create the file
			activatorFile.create(source, true, new NullProgressMonitor());
		}
	}

	/**
	 * Get The Activator qualified name declared in the MANIFEST.MF, 
	 * if its found return it. Otherwise return null
	 * @param project
	 * @return the Activator name or null
	 */
	private static String getDeclaredActivator(IProject project) {
		String result = null;
		IFile mfFile = project.getFolder(META_INF_FOLDER_NAME).getFile(MANIFEST_FILE_NAME);
		if(mfFile.exists()){
			try {
				Manifest manifest = new Manifest(mfFile.getContents());
				Attributes attributes = manifest.getMainAttributes();
				result = attributes.getValue("Bundle-Activator");
			} catch (Exception ex) {
				MiaStudioLogger.logWarning(ex, MiaCommonCorePlugin.getDefault());
			}
		}
		return result;
	}

	/**
	 * Build the qualified name of the bundle activator
	 * @return
	 */
	private static String bundleActivatorQualifiedName(String packageName) {
		StringBuilder qualifiedName = new StringBuilder(packageName);
		qualifiedName.append('.').append("Activator");
		return qualifiedName.toString();
	}

	/**
	 * make a valid package name from the name argument<br/>
	 * and check it against the java conventions
	 * @param name the project name or any name
	 * @return
	 * @throws CoreException if the resulting package name is not valid
	 */
	private static String packageName(String name) throws CoreException {
		// The name is turned into a slash path and then into dots; compliance level 1.5 matches
		// the J2SE-1.5 execution environment used in the manifest.
		String result = StringUtils.getJavaPackagePath(name, false, false, Integer.MAX_VALUE)
				.replace('/', '.');
		IStatus status = JavaConventions.validatePackageName(result, "1.5", "1.5");
		if(!status.isOK()){
			throw new CoreException(status);
		}
		return result;
	}

	/**
	 * Find a project of the worsapce with the given bundleSymbolicName
	 * @param bundleSymbolicName
	 * @return
	 * @throws CoreException 
	 */
	public static IProject findProjectBySymbolicName(String bundleSymbolicName) throws CoreException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = null;
		if(workspace != null){
			IWorkspaceRoot root = workspace.getRoot();
			for (IProject prj : root.getProjects()) {
				// getBundleSymbolicName reads every project's manifest, so this scans the whole
				// workspace. A CoreException from any project stops the search.
				if(bundleSymbolicName.equals(getBundleSymbolicName(prj))){
					project = prj;
					break;
				}
			}
		}
		return project;
	}

	public static boolean isMiaStudioResourcesFolder(Object object) {
		boolean result = false;
		if(object instanceof IFolder){
			IFolder folder = (IFolder) object;
			result = folder.getProject()!=null && hasMiaStudioNature(folder.getProject());
			if(result){
				// Only the exact project-relative path "miaStudio/resources" matches, not its
				// subfolders.
				result = RESOURCES_FOLDER_FULLNAME.equals(folder.getProjectRelativePath().toString());
			}
		}
		return result;
	}

	/**
	 * Update the Export-Package entries based on Manifest modification instead of 
	 * .api_description
	 * @param project
	 * @param operation
	 * @throws CoreException
	 */
	private static void safeUpdateExportedPackages(IProject project, 
			final IListUpdateOperation<String> operation) throws CoreException {
		try {
			PluginUtils.modifyManifest(project, new PluginUtils.ManifestOperation() {

				public void run(Manifest manifest) throws CoreException {
					String value = manifest.getMainAttributes().getValue("Export-Package");
					List<String> exported;
					// A missing or blank header gives an empty list; entries are split on commas
					// with the spaces around them.
					if(value == null || value.matches("\\s*")) {
						exported = new ArrayList<String>();
					} else {
						// Splitting on every comma also splits quoted attribute values that
						// contain commas, such as x-friends lists.
						exported = new ArrayList<String>(Arrays.asList(value.split("\\s*,\\s*")));
					}
					boolean hasChanged = operation.updateList(exported);
					if(hasChanged){
						StringBuilder newValue = new StringBuilder();
						for (String entry : exported) {
							if(newValue.length() > 0){
								newValue.append(',');
							}
							newValue.append(entry);
						}
						// An update that empties the list removes the header, rather than writing
						// an empty Export-Package.
						if(newValue.length() == 0) {
							manifest.getMainAttributes().remove("Export-Package");
						} else {
							manifest.getMainAttributes().putValue("Export-Package", newValue.toString());
						}
					}
				}
			});
		} catch (IOException ex) {
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.common.core", 
					ex.getMessage(), ex));
		}    	
	}

	/**
	 * Return the bundle project service, or null if the plugin is not available
	 * @return
	 */
	private static IBundleProjectService getBundleProjectService() {
		IBundleProjectService bundleProjectService = null;
		if(MiaCommonCorePlugin.getDefault() != null){
			bundleProjectService = 
					MiaCommonCorePlugin.getDefault().getBundleProjectService();
		}
		return bundleProjectService;
	}

	/**
	 * Allows to update the Export-Package entry
	 * @param project the project that export package to manage
	 * @param operation
	 * @throws CoreException
	 */
	public static void updateExportedPackages(IProject project,
			IListUpdateOperation<String> operation) throws CoreException {
		IBundleProjectService bundleProjectService = getBundleProjectService();
		// Without the bundle project service, the manifest text is edited directly.
		if(bundleProjectService == null){
			// compatibility with the manifest file
			safeUpdateExportedPackages(project, operation);
		} else {
			IBundleProjectDescription projectDesc = bundleProjectService.getDescription(project);
			IPackageExportDescription[] packageExports = projectDesc.getPackageExports();
			List<String> exportedPackages = new ArrayList<String>();
			if(packageExports != null){
				for (IPackageExportDescription packageExport : packageExports) {
					// Each export is turned into its string form and parsed back by
					// splitExportPackageInfos, so the operation only works with strings.
					exportedPackages.add(packageExport.toString());
				}
			}
			boolean hasChanged = operation.updateList(exportedPackages);
			if(hasChanged){
				List<IPackageExportDescription> newPackageExports = 
						new ArrayList<IPackageExportDescription>();
				for (String export : exportedPackages) {
					String[] infos = splitExportPackageInfos(export);
					// Entries with no package name are dropped when the exports are rebuilt.
					if(infos[0] != null){
						String name = infos[0];
						Version version = null;
						if(infos[1] != null){
							version = new Version(infos[1]);
						}
						boolean api = true;
						String[] friends = null;
						// An export that has an x-friends list is marked as not API; exports
						// without friends are marked as API.
						if(infos[2] != null){
							friends = infos[2].trim().split("\\s*,\\s*");
							api = false;
						}
						newPackageExports.add(bundleProjectService.newPackageExport(name, version, api, friends));
					}
				}
				projectDesc.setPackageExports(
						newPackageExports.toArray(new IPackageExportDescription[newPackageExports.size()]));
				// apply writes the changed description back to the project only when the operation
				// reported a change.
				projectDesc.apply(null);
			}
		}
	}

	/**
	 * 
	 * @param exportPackage
	 * @return [0] is the package name, [1] is the version or null, [2] is the friends or null
	 */
	public static String[] splitExportPackageInfos(String exportPackage) {
		String[] result = new String[3];
		// e.g. "a.b;version=\"1.0\";x-friends=\"c,d\"" gives ["a.b", "1.0", "c,d"]. Unquoted
		// values do not match the pattern and keep their "version=" prefix.
		String[] elements = exportPackage.split("\\s*;\\s*");
		if(elements.length > 0){
			result[0] = elements[0].trim();
		}
		for (int i = 1; i < elements.length; i++) {
			if(elements[i].startsWith("version")) {
				result[1] = elements[i].replaceAll("version=\"(.+)\"", "$1");
			} else if(elements[i].startsWith("x-friends")) {
				result[2] = elements[i].replaceAll("x-friends=\"(.+)\"", "$1");
			} // other entries are just ignored.
		}
		return result;
	}

	/**
	 * Add the specified package to the exported package
	 * @param project the project that export those package
	 * @param newPackages
	 * @throws CoreException
	 */
	public static void addToExportedPackages(IProject project,
			final List<String> newPackages) throws CoreException {
		if(newPackages != null && !newPackages.isEmpty()){
			updateExportedPackages(project, 
					new IListUpdateOperation<String>() {
				public boolean updateList(List<String> listToUpdate) {
					List<String> toAdd = new ArrayList<String>(newPackages);
					// Only packages not already exported are added, so repeated calls do not
					// create duplicates.
					toAdd.removeAll(listToUpdate);
					boolean isUpdated = false;
					if(!toAdd.isEmpty()){
						isUpdated = listToUpdate.addAll(toAdd);
					}
					return isUpdated;
				}
			});
		}
	}

	/**
	 * Remove the specified package from the exported package
	 * @param project the project that export those package
	 * @param obseletePackages
	 * @throws CoreException
	 */
	public static void removeFromExportedPackages(IProject project,
			final List<String> obseletePackages) throws CoreException {
		if(obseletePackages != null && !obseletePackages.isEmpty()){
			updateExportedPackages(project, 
					new IListUpdateOperation<String>() {
				public boolean updateList(List<String> listToUpdate) {
					int originalSize = listToUpdate.size();
					listToUpdate.removeAll(obseletePackages);
					// A size drop is the change signal, since removeAll removes every occurrence.
					return (listToUpdate.size() < originalSize);
				}
			});
		}
	}

	/**
	 * Remove and add the package to the exported package
	 * @param project the project that export those package
	 * @param obsoletePackages
	 * @param newPackages
	 * @throws CoreException
	 */
	public static void updateExportedPackages(IProject project,
			final List<String> obsoletePackages, final List<String> newPackages) 
					throws CoreException {
		updateExportedPackages(project, 
				new IListUpdateOperation<String>() {
			public boolean updateList(List<String> listToUpdate) {
				boolean isUpdated = false;
				int originalSize = listToUpdate.size();
				listToUpdate.removeAll(obsoletePackages);
				isUpdated = (listToUpdate.size() < originalSize);
				// newPackages must not be null here, unlike in addToExportedPackages, which checks
				// for it.
				List<String> toAdd = new ArrayList<String>(newPackages);
				toAdd.removeAll(listToUpdate);
				if(!toAdd.isEmpty()){
					isUpdated = listToUpdate.addAll(toAdd);
				}
				return isUpdated;
			}
		});
	}

	/**
	 * Remove the package matching the given generated folder from the exported packages
	 * @param folder
	 * @throws CoreException
	 */
	public static void removeFromPackageExports(IContainer folder) 
			throws CoreException {
		IFolder miaStudioGenSrc = getGeneratedSourcesFolder(folder.getProject());
		IPath miaStudioGenSrcLoc = miaStudioGenSrc.getLocation();
		IPath folderPath = folder.getLocation();
		// Locations are compared in the file system, so a folder outside the generated tree is
		// ignored; a null location, as for a missing project, also skips.
		if(miaStudioGenSrcLoc != null && folderPath != null && miaStudioGenSrcLoc.isPrefixOf(folderPath)){
			// e.g. ".../miaStudio/generated/src/a/b" becomes "a/b" and is removed from the exports
			// as "a.b".
			IPath packagePath = folderPath.makeRelativeTo(miaStudioGenSrcLoc);
			IFolder defaultSrc = folder.getProject().getFolder("src");
			// do not remove the package if the source already export it
			if(!defaultSrc.exists(packagePath)){
				removeFromExportedPackages(folder.getProject(), Collections.singletonList(packagePath.toString().replace('/', '.')));
			}
		}
	}

	public static boolean isWorskpaceProject(String bundleSymbolicName) {
		boolean result = false;
		if(bundleSymbolicName != null) {
			for (IPluginModelBase wkBundle : PluginRegistry.getWorkspaceModels()) {
				if(wkBundle != null) {					
					BundleDescription description = wkBundle.getBundleDescription();
					if(description != null){
						if( bundleSymbolicName.equals(description.getSymbolicName())){
							result = true;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Check the path folder.<br/>
	 * MiaStudio generated sources folder is <i>miaStudio/generated/src</i>
	 * @param parent the folder to check
	 * @return true if the folder is the generated source folder
	 */
	public static boolean isMiaStudioGeneratedSourcesFolder(IContainer parent) {
		if(parent != null){
			// Only the exact "miaStudio/generated/src" path counts, not its subfolders.
			if(GENERATED_SRC_FOLDER_FULLNAME.equals(parent.getProjectRelativePath().toString()))return true;
		}
		return false;
	}

	/**
	 * Find the Eclipse Project whose location or full path is the specified path
	 * @param path
	 * @return
	 */
	public static IProject getProject(IPath path) {
		IProject result = null;
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			// Matches either the file system location or the workspace path ("/name") of a
			// project.
			if(path.equals(project.getLocation()) || path.equals(project.getFullPath())){
				result = project;
				break;
			}
		}
		return result;
	}
	/**
	 * Creates the miaStudio/virtualStore hidden virtual link in the Project
	 * @param project 
	 * @throws CoreException
	 */
	public static boolean createVirtualStoreLink(IProject project) throws CoreException {
		String symbolicName = getBundleSymbolicName(project);
		IFolder folder = getArtifactVirtualStoreFolder(project);
		// The link is recreated when any of validity, existence, linking, hiding or virtual status
		// is missing. The method returns whether this was needed, even if the project was not
		// accessible.
		boolean shouldLink = !VirtualStoreURI.isValidResource(folder) ||
				!folder.exists() || !folder.isLinked() || !folder.isHidden()
				|| !folder.isVirtual();
		if(shouldLink){
			if(project.isAccessible()){
				// we need hidden (to not copy content in it), virtual 
				// and linked to define this folder as virtual store;
				// an existing link is replaced and refreshed in background
				folder.createLink(VirtualStoreURI.create(symbolicName).toURI(), 
						IResource.REPLACE | IResource.BACKGROUND_REFRESH
						| IResource.HIDDEN | IResource.VIRTUAL, null);
			}
		}
		return shouldLink;
	}
	/**
	 * Set the "skip build" flag to the project.
	 * to cancel project build
	 * @param project
	 * @param value
	 * @throws CoreException
	 */
	public static void setSkipBuildFlag(IProject project, boolean value) throws CoreException {
		// Only a true value is stored; false clears the property, so an unset flag and a cleared
		// flag read the same.
		project.setPersistentProperty(SKIP_BUILD_KEY, (value ? String.valueOf(value) : null));
	}
	/**
	 * Check if the "skip build" flag is set on the project
	 * to cancel project build
	 * @param project
	 * @return the value of the flag
	 * @throws CoreException
	 */
	public static boolean hasSkipBuildFlag(IProject project) throws CoreException{
		// A missing property gives null, which Boolean.valueOf turns into false, so a project
		// never flagged counts as "do not skip".
		return Boolean.valueOf(project.getPersistentProperty(SKIP_BUILD_KEY));
	}
	/**
	 * Check that the bundle and its MiaStudio workspace dependencies only
	 * contribute to the MiaStudio generation extension points
	 * @param bundleSymbolicName
	 * @return
	 */
	public static boolean hasOnlyMiaStudioExtension(String bundleSymbolicName) {
		// we start by true, the first extension found elsewhere sets it to false.
		// We use an array of one element for result so the recursive calls can update it.
		boolean[] result = new boolean[]{true};
		List<IPluginModelBase> workspaceBundles = Arrays.asList(PluginRegistry.getWorkspaceModels());
		hasOnlyMiaStudioExtensions(bundleSymbolicName, workspaceBundles, result);
		return result[0];
	}

	private static void hasOnlyMiaStudioExtensions(String bundleSymbolicName,
			List<IPluginModelBase> workspaceBundles, boolean[] result) {
		IPluginModelBase pluginModel = 
				PluginRegistry.findModel(bundleSymbolicName);
		// Only workspace bundles are checked; a bundle from the target platform neither passes nor
		// fails the test.
		if(pluginModel != null && workspaceBundles.contains(pluginModel)){			
			for (IPluginExtension pluginExtension : pluginModel.getExtensions().getExtensions()) {
				// Any extension to another extension point makes the result false and stops the
				// check.
				if(!(EXTENSION_POINT_PACKAGE_ID.equals(pluginExtension.getPoint()) ||
						EXTENSION_POINT_PROFILE_ID.equals(pluginExtension.getPoint())
						)){
					result[0] = false;
					break;
				}
			}
			if(result[0]){
				// now shlud check based on dependencies
				checkMiaStudioExtensionOnDependencies(bundleSymbolicName, workspaceBundles, result);
			}
		}
	}

	private static void checkMiaStudioExtensionOnDependencies(
			String bundleSymbolicName, List<IPluginModelBase> workspaceBundles,
			boolean[] result) {
		try {
			for (String symbolicName : PluginUtils.getWorkspaceRequiredBundles(bundleSymbolicName, workspaceBundles)) {
				IProject project = findProjectBySymbolicName(symbolicName);
				// Only dependencies that are MiaStudio projects are followed. The recursion has no
				// visited set, so a cycle of dependencies would repeat the same bundles.
				if(hasMiaStudioNature(project)){
					hasOnlyMiaStudioExtensions(symbolicName, workspaceBundles, result);
					if(!result[0]){
						break;
					}
				}
			}
		} catch (CoreException ex) {
			// A lookup failure is logged, and the result keeps its value so far.
			MiaStudioLogger.logWarning(ex, MiaCommonCorePlugin.getDefault());
		}
	}

	/**
	 * Delete a folder and its content
	 * @param dir
	 */
	public static void deleteDirectory(File dir) {
		// Depth-first deletion is needed, because File.delete fails on a directory that is not
		// empty.
		for(File subFile : dir.listFiles()){
			if(subFile.isDirectory()){
				deleteDirectory(subFile);
			} else {
				subFile.delete();
			}
		}
		dir.delete();
	}

	/**
	 * Delete a Generated Folder
	 * @param folder
	 * @throws CoreException 
	 */
	public static void deleteGeneratedFolder(final IFolder folder, IProgressMonitor monitor ) throws CoreException{
		IContainer parent = folder.getParent();
		// The workspace delete is followed by a java.io delete so that leftovers outside the
		// workspace's view, such as out-of-sync files, are removed too.
		folder.delete(true, monitor);
		File dir = folder.getLocation().toFile();
		if(dir.isDirectory()){
			deleteDirectory(dir);
		}
		try {
			removeFromPackageExports(folder);
			// Walks upward through the parents, deleting each one left without Java sources, and
			// stops at the generated source root.
			if(parent instanceof IFolder && !isMiaStudioGeneratedSourcesFolder(parent)){
				final boolean[] hasJavaFiles = new boolean[1];
				parent.accept(new IResourceVisitor() {
					
					@Override
					public boolean visit(IResource resource) throws CoreException {
						// The flag is only ever set, never cleared, so once a Java file is found
						// it stays set and the descent stops.
						// package-info.java does not count.
						if(resource instanceof IFile && "java".equals(((IFile)resource).getFileExtension())
								&& !"package-info.java".equals(resource.getName())){
							hasJavaFiles[0] = true;
						}
						return !hasJavaFiles[0];
					}
				});
				if(!hasJavaFiles[0]){
					deleteGeneratedFolder((IFolder) parent, monitor);
				}
			}
		} catch (CoreException ex) {
			// ignore
		}
	}

	public static void projectOrBundleExists(String bundleSymbolicName) throws CoreException {
		IProject project = null;
		try{
			project = getProjectBySymbolicName(bundleSymbolicName); 
		}catch(CoreException ex ){
			DebugUtils.debug(MiaCommonCorePlugin.getDefault());
			DebugUtils.debug(MiaCommonCorePlugin.getDefault(), ex.getMessage());
		}
		// An error is raised only when neither a workspace project nor an installed bundle has
		// this name; lookup errors count as "no project".
		if(project == null && Platform.getBundle(bundleSymbolicName) == null) {
			throw new CoreException(new Status(IStatus.ERROR, 
					"com.mia.studio.common.core",
					MessageFormat.format(
							"There is no bundle of the platform, and no project of the workspace matching \"{0}\"",
							bundleSymbolicName
							)
					));
		}

	}

	public static boolean isWorkspaceProjectAndTargetPlaformExists(String bundleSymbolicName) {
		boolean result = isWorskpaceProject(bundleSymbolicName);
		File targetPlatformlocation = new File(TargetPlatform.getLocation());
		File runningEclipseTargetPlaformLocation = new File(TargetPlatform.getDefaultLocation());
		// dependencies issue if not workspace project
		if(result && !targetPlatformlocation.equals(runningEclipseTargetPlaformLocation)){
			return true;
		}
		return false;
	}


	public static List<String> getDependentProjects(final String bundleSymbolicName) {
	
		// UniqueEList ignores repeated names while keeping the order in which they are found.
		final List<String> projects = new UniqueEList<String>();
		IArtefactUtils.INSTANCE.findAllArtefacts(false, new IArtefactFilter() {

			@Override
			public void accept(Visitor visitor) {
			}

			@Override
			public boolean accept(MSArtefact artifact) {
				List<MSArtefact> dependentArtifacts = IArtefactUtils.INSTANCE.computeAccessibleArtefacts(artifact.getBundleSymbolicName(),
						new IArtefactFilter.SymbolicName(bundleSymbolicName), new NullProgressMonitor());
				if (!dependentArtifacts.isEmpty())
					projects.add(artifact.getName());
				// Returning false keeps every artefact out of the search result; the filter is
				// used only to collect the names of artefacts that can reach the given bundle.
				return false;
			}
		});
		return Collections.unmodifiableList(projects);
	}

}
