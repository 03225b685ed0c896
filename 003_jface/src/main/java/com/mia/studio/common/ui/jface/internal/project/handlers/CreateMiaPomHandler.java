/*
 * Writes a pom.xml into a Mia-Studio project from a template bundled with this plugin. The
 * placeholders are filled from the project's manifest and from the metamodel plugins it requires
 * in the workspace. execute resolves the project from the menu selection, reads Bundle-Version,
 * Bundle-Vendor and Bundle-SymbolicName into a three-slot array, loads the template, replaces each
 * placeholder and creates the file. Subclasses can override readTemplate and getOutputFile to
 * reuse this flow with another template and file name. setEnabled also calls getOutputFile, so the
 * command is offered only while that file is absent.
 */
package com.mia.studio.common.ui.jface.internal.project.handlers;

import com.mia.common.util.Strings;
import com.mia.metamodel.MetamodelRepository;
import com.mia.metamodel.RepositoryFactory;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.internal.utils.PluginUtils;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.project.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.jar.Manifest;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.osgi.framework.Constants;

/**
 * Handler to create the 'pom.xml' file used to build mia projects.
 */
public class CreateMiaPomHandler extends AbstractHandler {

	/**
	 * If the matching manifest value is null or empty, the placeholder is left in the output
	 * unchanged.
	 */
	private static final String GROUP_ID_TAG = "###GROUP_ID###"; //$NON-NLS-1$
	private static final String ARTIFACT_ID_TAG = "###ARTIFACT_ID###"; //$NON-NLS-1$
	private static final String VERSION_TAG = "###VERSION###"; //$NON-NLS-1$
	/**
	 * Path inside this plugin's bundle, resolved with getEntry.
	 */
	private static final String TEMPLATE_PATH = "source_generation.pom.xml.template"; //$NON-NLS-1$
	private static final String OUTPUT_FILE = "pom.xml"; //$NON-NLS-1$
	
	/**
	 * Always replaced. The header is always written, and the default comment is added only when
	 * computing the dependencies fails.
	 */
	private static final String MM_DEPEND_TAG = "###MM_DEPENDENCIES###"; //$NON-NLS-1$
	private static final String MM_DEPEND_HEADER = "<!-- used Metamodel plugins -->\n"; //$NON-NLS-1$
	private static final String MM_DEPEND_DEFAULT = "<!-- Add here all the metamodel plugins used by your Mia-Studio projects -->\n"; //$NON-NLS-1$

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection selection = HandlerUtil.getActiveMenuSelection(event);
		IProject project = getProject(selection);
		// Slot 0 holds the version, slot 1 the vendor and slot 2 the symbolic name. A slot stays
		// null if the manifest cannot be read or lacks that header.
		final String[] infos = new String[3];
		readProjectInformations(project, infos);

		String template = readTemplate();

		// No template was found, so only a dialog is shown and no file is created.
		if (template == null) {
			MessageDialog.openInformation(HandlerUtil.getActiveShell(event), Messages.CreateMiaPomHandler_MiaStudioSourceGeneration, Messages.CreateMiaPomHandler_InternalError);
		} else {
			// Turns an OSGi qualifier into a Maven snapshot, for example "1.2.0.qualifier" becomes
			// "1.2.0-SNAPSHOT".
			if (!Strings.isEmpty(infos[0]))
				template = template.replace(VERSION_TAG, infos[0].replace(".qualifier", "-SNAPSHOT")); //$NON-NLS-1$ //$NON-NLS-2$
			// The vendor is used as the group id.
			if (!Strings.isEmpty(infos[1]))
				template = template.replace(GROUP_ID_TAG, infos[1]);
			if (!Strings.isEmpty(infos[2])) {
				// Keeps the text before the first ';' to drop directives, for example
				// "com.mia.x;singleton:=true" becomes "com.mia.x"; a value with no ';' is kept
				// whole.
				template = template.replace(ARTIFACT_ID_TAG, infos[2].replaceAll("([^;]+)(;.+)?", "$1"));
			}
			
			// Resolves the project again from the same selection.
			String mmPluginDep = generateMetamodelDependencies(selection);
			template = template.replace(MM_DEPEND_TAG, mmPluginDep);
			
			// Uses getOutputFile so that a subclass's file name is used.
			IFile file = project.getFile(getOutputFile());
			
			try {
				// If the file already exists, create throws a CoreException, which is reported in
				// a dialog and logged.
				file.create(new ByteArrayInputStream(template.getBytes()), true, null);
			} catch (CoreException ex) {
				MessageDialog.openInformation(HandlerUtil.getActiveShell(event), Messages.CreateMiaPomHandler_MiaStudioSourceGeneration, Messages.CreateMiaPomHandler_SerialisationError);
				MiaStudioLogger.logError(ex, MiaCommonUiJfacePlugin.getDefault());
			}
		}
		
		return null;
	}

	protected String getOutputFile() {
		return OUTPUT_FILE;
	}

	/**
	 * Read the POM template and returns its content as a Java String.
	 * @return the POM template content as a Java String.
	 */
	protected String readTemplate() {
		String template = null;
		// getEntry returns null when the entry is absent, and execute then shows its
		// internal-error dialog.
		URL url = MiaCommonUiJfacePlugin.getDefault().getBundle().getEntry(TEMPLATE_PATH);

		if (url != null) {
			try {
				InputStream input = url.openStream();
				// Decodes with the platform default charset.
				template = IFileUtils.getContents(input, Charset.defaultCharset().displayName());
				input.close();
			} catch (IOException ex) {
				MiaStudioLogger.logWarning(ex, MiaCommonUiJfacePlugin.getDefault());
			}
		}
		return template;
	}

	/**
	 * Failures are only logged, so the array slots keep their null values.
	 */
	private static void readProjectInformations(IProject project, final String[] infos) {
		try {
			PluginUtils.inspectManifest(project, new PluginUtils.ManifestOperation() {

				@Override
				public void run(Manifest manifest) throws CoreException {
					// An anonymous class cannot assign a local variable, so the values are
					// returned through the final array.
					infos[0] = manifest.getMainAttributes().getValue(Constants.BUNDLE_VERSION);
					infos[1] = manifest.getMainAttributes().getValue(Constants.BUNDLE_VENDOR);
					infos[2] = manifest.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
				}
			});
		} catch (CoreException ex) {
			MiaStudioLogger.logWarning(ex, MiaCommonUiJfacePlugin.getDefault());
		} catch (IOException ex) {
			MiaStudioLogger.logWarning(ex, MiaCommonUiJfacePlugin.getDefault());
		}
	}

	/**
	 * Protected and static so subclasses and generateMetamodelDependencies share the same
	 * selection rule.
	 */
	protected static IProject getProject(ISelection selection) {
		IProject project = null;

		if (selection instanceof IStructuredSelection) {
			Object objSelection = ((IStructuredSelection) selection).getFirstElement();
			if (objSelection instanceof IProject)
				project = (IProject) objSelection;
			else if (objSelection instanceof IFile && "MANIFEST.MF".equalsIgnoreCase(((IFile) objSelection).getName())) 
				project = ((IFile) objSelection).getProject();
	
		}

		return project;
	}

	@Override
	public void setEnabled(Object evaluationContext) {
		boolean enabled = false;
		if (evaluationContext instanceof IEvaluationContext) {
			IProject project = getProject((ISelection) HandlerUtil.getVariable(evaluationContext, "activeMenuSelection"));
			// All three must hold: a project was resolved, it has the Mia-Studio nature, and the
			// output file does not exist yet.
			enabled = project != null && IProjectUtils.hasMiaStudioNature(project) && !project.getFile(getOutputFile()).exists();
		}

		setBaseEnabled(enabled);
	}

	
	/**
	 * Generate the metamodel dependencies. It tries to add all plugins related to metamodels dependencies. 
	 * Returns a comment to let the user know it has to add the metamodel dependencies if any error occurs.
	 */
	protected static String generateMetamodelDependencies(ISelection selection) {
		StringBuilder result = new StringBuilder();
		result.append(MM_DEPEND_HEADER);
		// Any exception in this block is caught. Entries appended before it stay in the result and
		// are followed by the default comment.
		try {
			String bundleSymName = IProjectUtils.getBundleSymbolicName(getProject(selection));
			List<String> requiredPlugins = PluginUtils.getWorkspaceRequired(bundleSymName, new NullProgressMonitor());
			MetamodelRepository repository = RepositoryFactory.INSTANCE.createMetamodelRepository();
			for (String requiredSymbName: requiredPlugins) {
				// Only required bundles that the repository reports as metamodel bundles become
				// dependency entries. Each entry uses the bundle symbolic name as artifactId, has
				// type eclipse-plugin, and has no group id or version.
				if (repository.isMetamodelBundle(requiredSymbName)) {
					result.append("\t\t\t\t\t<dependency>\n"); //$NON-NLS-1$
					result.append("\t\t\t\t\t\t<artifactId>"); //$NON-NLS-1$
					result.append(requiredSymbName);
					result.append("</artifactId>\n"); //$NON-NLS-1$
					result.append("\t\t\t\t\t\t<type>eclipse-plugin</type>\n"); //$NON-NLS-1$
					result.append("\t\t\t\t\t</dependency>\n"); //$NON-NLS-1$
				}
			}
		} catch (Exception e) {
			MiaStudioLogger.logWarning(e, "Error while computing metamodel plugins dependencies for pom. pom file must be completed manually.", MiaCommonUiJfacePlugin.getDefault()); //$NON-NLS-1$
			result.append(MM_DEPEND_DEFAULT);
		}
		
		return result.toString();
	}
}
