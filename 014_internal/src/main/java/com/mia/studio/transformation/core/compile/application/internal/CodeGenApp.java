/*
 * Equinox application that generates Java sources for transformation artefacts from the command
 * line. start parses flag and value pairs, creates one metamodel repository and picks a mode in
 * priority order: a project directory, then a bundle artefact, then a list of artefact files. Each
 * mode reads artefacts into BasicProjectUnits and sends rule sets to compileRules and service sets
 * to compileProvider of BasicServiceCompiler. Failed statuses and caught exceptions go through
 * reportError, which throws a CoreException unless -ignoreErrors was given as true, in which case
 * the failure is dropped.
 */
package com.mia.studio.transformation.core.compile.application.internal;

import com.mia.metamodel.MetamodelRepository;
import com.mia.metamodel.RepositoryFactory;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.ManifestPackageExporter;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

import scriptor.trans.io.ProjectUnitReader;
import scriptor.trans.io.ReaderFactory;
import scriptor.trans.io.UnitElementType;
import scriptor.trans.io.model.BasicProjectUnit;
import scriptor.trans.io.model.BasicRuleSet;
import scriptor.trans.io.model.BasicServiceSet;

public class CodeGenApp implements IApplication {
	public static final String OUTDIR = "-outputDirectory"; //$NON-NLS-1$
	public static final String PLUGIN = "-bundle"; //$NON-NLS-1$
	public static final String NAME = "-packageName"; //$NON-NLS-1$
	public static final String PATH = "-artifactPath"; //$NON-NLS-1$
	public static final String MIAPRJ = "-miaProject"; //$NON-NLS-1$
	public static final String FORCE = "-ignoreErrors"; //$NON-NLS-1$
	/**
	 * Stays false unless -ignoreErrors is followed by a value that Boolean.valueOf reads as true,
	 * ignoring case.
	 */
	private boolean force;
	/**
	 * Created in start before any mode runs and shared by every compiler built here.
	 */
	private MetamodelRepository fMetamodelRepository;
	/* (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
	 */
	@SuppressWarnings("nls")
	@Override
	public Object start(IApplicationContext context) throws Exception {
		String pluginId = null;
		String artefactName = null;
		String outputDir = null;
		String projectDir = null;
		List<String> pathList = new ArrayList<String>();

		// Each flag consumes its value by advancing i, so the value is not read again as a flag.
		String[] args = (String[]) context.getArguments().get("application.args");
		for (int i = 0; i < args.length; i++) {
			if (OUTDIR.equals(args[i])) {
				// getArgValue gives null when the next token starts with "-", and throws
				// IllegalArgumentException when the flag is the last argument.
				outputDir = getArgValue(OUTDIR , args, ++i);
			} else if (PLUGIN.equals(args[i])) {
				pluginId = getArgValue(PLUGIN , args, ++i);
			} else if (NAME.equals(args[i])) {
				artefactName = getArgValue(NAME , args, ++i);
			} else if (PATH.equals(args[i])) {
				String path = getArgValue(PATH , args, ++i);
				if (path != null) {
					pathList.add(path);
				}
			} else if (MIAPRJ.equals(args[i])) {
				projectDir = getArgValue(MIAPRJ , args, ++i);
			} else if (FORCE.equals(args[i])) {
				// The value is only peeked at i + 1 and i advances just when a value was taken;
				// even so, -ignoreErrors as the last argument makes getArgValue throw.
				String value = getArgValue(FORCE , args, i + 1);
				force = Boolean.valueOf(value);
				if (value != null) {
					i++;
				}
			}
		}
		this.fMetamodelRepository = RepositoryFactory.INSTANCE.createMetamodelRepository();
		// -miaProject wins over -bundle, which wins over -artifactPath; flags for modes not chosen
		// are ignored.
		if (projectDir != null) {
			generateByLinkingExternalProject(new File(projectDir));
		} else if (pluginId != null) {
			generateFromBundle(pluginId, artefactName, outputDir);
		} else {
			// Also reached with an empty path list, which only prints "Nothing to generate".
			generateFromExternalFiles(pathList, outputDir);
		}

		return IApplication.EXIT_OK;
	}

	@SuppressWarnings("nls")
	private void generateFromBundle(String bundleSymbolicName, String artefactName,String outputDir) throws CoreException {
		MSArtefact artefact = ITransformationArtefactUtils.INSTANCE.findArtefact(bundleSymbolicName, artefactName);
		// A null result fails the instanceof check too, so a missing artefact is only printed, not
		// raised.
		if (!(artefact  instanceof MSTransformationArtefact)) {
			System.out.printf("No such artefact %s from bundle %s\n", artefactName, bundleSymbolicName);
		} else {
			URI uri = ITransformationArtefactUtils.INSTANCE.getPlatformURI(artefact);
			generateCode(new BasicServiceCompiler(this.fMetamodelRepository), uri, new File(outputDir), new LogProgressMonitor());
		}

	}

	@SuppressWarnings("nls")
	private void generateFromExternalFiles(List<String> pathList, String outputDir) throws CoreException, InvocationTargetException, InterruptedException {

		// Paths that are not existing files are printed and skipped; one compiler is shared across
		// the files and each gets a fresh LogProgressMonitor.
		List<IPath> artefacts = new ArrayList<IPath>(pathList.size());
		for (String pathStr : pathList) {
			IPath path = Path.fromOSString(pathStr);
			if (path.toFile().isFile()) {
				artefacts.add(path);
			} else {
				System.out.printf("!!!!!!!!!!!!!Invalid artifact file path : %s\n", pathStr);
			}
		}
		if (!artefacts.isEmpty()) {
			BasicServiceCompiler compiler = new BasicServiceCompiler(this.fMetamodelRepository);
			for (IPath pkgPath : artefacts) {
				generateCode(compiler, pkgPath.toFile(), new File (outputDir), new LogProgressMonitor());
			}
		} else {
			System.out.println("Nothing to generate");
		}
	}

	/**
	 * Generates the code of every rule set and service set found in the project into its generated source folder,
	 * then updates the exported packages of its manifest.
	 */
	@SuppressWarnings("nls")
	private void generateByLinkingExternalProject(File projectDir) throws CoreException, IOException {
		// Output goes to <project>/miaStudio/generated/src, and that folder is excluded from the
		// scan so generated sources are not walked.
		IPath  srcDirPath = Path.fromOSString(projectDir.getAbsolutePath()).append("miaStudio").append("generated/src");
		File srcDir = srcDirPath.toFile();
		// Directories are walked depth-first with an explicit stack rather than recursion.
		Stack<File> dirStack = new Stack<File>();
		dirStack.push(projectDir);
		BasicServiceCompiler compiler = new BasicServiceCompiler(this.fMetamodelRepository);
		while (!dirStack.isEmpty()) {
			File currentDir = dirStack.pop();
			for (File file : currentDir.listFiles()) {
				if (file.isDirectory() && !file.equals(srcDir)) {
					dirStack.push(file);
				} else if (file.isFile() && (file.getName().endsWith(".rst") || file.getName().endsWith(".sst"))) {
					try {
						generateCode(compiler, file, srcDir, new LogProgressMonitor());
					} catch (Exception ex) {
						reportError(ex);
					}

				}
			}

		}
		// Runs only when the project has a manifest; its exported packages are updated from srcDir
		// with setRemoveMissingPackages set to false.
		File manifest = new File(projectDir, "META-INF/MANIFEST.MF");
		if (manifest.isFile()) {
			ManifestPackageExporter exporter = new ManifestPackageExporter(manifest, Collections.singletonList(srcDir));
			exporter.setRemoveMissingPackages(false);
			exporter.update();
		}
	}
	
	/**
	 * Wraps a failed compile status unchanged into a CoreException unless errors are ignored.
	 */
	private void reportError(IStatus status) throws CoreException {
		if (!force) {
			throw new CoreException(status);
		} 
	}
	
	/**
	 * A CoreException is rethrown as is to keep its status; any other error is wrapped in an ERROR
	 * status carrying its message and cause.
	 */
	private void reportError(Throwable error) throws CoreException {
		if (!force) {
			if (error instanceof CoreException) {
				throw (CoreException)error;
			}
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.transformation.core.compile.application", error.getMessage(), error));
		} 
	}

	/**
	 * @param compiler 
	 * @param artefactFile artifact file 
	 * @param outputDirectory output directory 
	 * @throws CoreException  in case of compilation error
	 */
	@SuppressWarnings("nls")
	private void generateCode(BasicServiceCompiler compiler, File artefactFile, File outputDirectory, IProgressMonitor monitor)
			throws CoreException {
		// A null unit is only printed, but read failures throw a CoreException from readContent
		// whatever the ignoreErrors setting.
		BasicProjectUnit unit = readContent(artefactFile);
		if (unit == null) {
			System.out.printf("!!!!!!!!!!!!!Could not read the artefact matching [%s]\n", artefactFile);
		} else {
			doGenerateCode(compiler, unit, outputDirectory, monitor);
		}
	}

	/**
	 * @param compiler 
	 * @param artefactURI artifact file 
	 * @param outputDirectory output directory 
	 * @throws CoreException  in case of compilation error
	 */
	@SuppressWarnings("nls")
	private void generateCode(BasicServiceCompiler compiler, URI artefactURI, File outputDirectory, IProgressMonitor monitor)
			throws CoreException {
		BasicProjectUnit unit = readContent(artefactURI);
		if (unit == null) {
			System.out.printf("!!!!!!!!!!!!!Could not read the artefact matching [%s]\n", artefactURI);
		} else {
			doGenerateCode(compiler, unit, outputDirectory, monitor);
		}
	}

	/**
	 * Units that are neither rule sets nor service sets leave the status OK and generate nothing.
	 */
	private void doGenerateCode(BasicServiceCompiler compiler, BasicProjectUnit unit, File outputDirectory, IProgressMonitor monitor)
			throws CoreException {
		IStatus status = Status.OK_STATUS;
		if (unit instanceof BasicRuleSet) {
			status = compiler.compileRules((BasicRuleSet) unit, outputDirectory);
		} else if (unit instanceof BasicServiceSet) {
			status = compiler.compileProvider((BasicServiceSet) unit, outputDirectory);
		}
		if (!status.isOK()) {
			reportError(status);
		}
	}
	
	/**
	 * For args {"-bundle", "-x"} and index 1 the result is null because the value starts with "-".
	 */
	public static String getArgValue(String argName, String[] args, int valueIndex) {
		if (valueIndex >= args.length) {
			throw new IllegalArgumentException(MessageFormat.format("Missing value for {0}", argName));//$NON-NLS-1$
		}
		String result = null;
		if (!args[valueIndex].startsWith("-")) { //$NON-NLS-1$
			result =  args[valueIndex];
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#stop()
	 */
	@Override
	public void stop() {

	}

	/** Provide the content of the file
	 * @param file the artefact content 
	 * @return the artefact content 
	 * @throws CoreException 
	 */
	private static BasicProjectUnit readContent(File file) throws CoreException {
		// The stream is closed in finally; any exception becomes a CoreException, keeping the
		// status when it already was one.
		try {
			ProjectUnitReader reader = ReaderFactory.createReader( file);
			final InputStream stream = new FileInputStream(file);
			try {
				return reader.read(stream, IScriptorFactory.INSTANCE.getScriptor(), new UnitElementType[0]);
			} finally {
				stream.close();
			}
		} catch (Exception ex) {
			IStatus status;
			if (ex instanceof CoreException) {
				status = ((CoreException)ex).getStatus();
			} else {
				status = new Status(IStatus.ERROR, "com.mia.studio.transformation", ex.getMessage(), ex);
			}
			throw new CoreException(status);
		}
	}

	/** Provide the content of the file
	 * @param file the artefact content 
	 * @return the artefact content 
	 * @throws CoreException 
	 */
	private static BasicProjectUnit readContent(URI file) throws CoreException {
		// Same as the File variant, but the reader and the stream both come from the URI's URL.
		try {
			ProjectUnitReader reader = ReaderFactory.createReader( file.toURL());
			final InputStream stream = file.toURL().openStream();
			try {
				return reader.read(stream, IScriptorFactory.INSTANCE.getScriptor(), new UnitElementType[0]);
			} finally {
				stream.close();
			}
		} catch (Exception ex) {
			IStatus status;
			if (ex instanceof CoreException) {
				status = ((CoreException)ex).getStatus();
			} else {
				status = new Status(IStatus.ERROR, "com.mia.studio.transformation", ex.getMessage(), ex);
			}
			throw new CoreException(status);
		}
	}

}
