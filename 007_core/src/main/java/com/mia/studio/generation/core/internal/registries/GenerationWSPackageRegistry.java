package com.mia.studio.generation.core.internal.registries;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.artefact.metamodel.generation.GenerationFactory;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.MiaStudioGenerationCorePlugin;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.pde.core.plugin.IPluginAttribute;
import org.eclipse.pde.core.plugin.IPluginElement;
import org.eclipse.pde.core.plugin.IPluginExtension;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.IPluginObject;
import org.eclipse.pde.core.plugin.PluginRegistry;

import scriptor.generic.io.PackageReader;
import scriptor.generic.io.internal.DefaultResourceReaderFactory;

/**
 * Registry for current generation packages.
 */
public final class GenerationWSPackageRegistry {

	/**
	 * Unlike the installed registries, nothing is read at construction; packages are recomputed on
	 * each request.
	 */
	public static final GenerationWSPackageRegistry INSTANCE = new GenerationWSPackageRegistry();

	/**
	 * Remembers messages already logged so repeated recomputation does not flood the log; it is
	 * never cleared. Synchronized, as the artefact store logs through it outside this registry's
	 * monitor.
	 */
	private final Set<String> uniqueWarningsBySession;
	private PackageReader packageReader;

	/**
	 * Creates the registry; workspace packages are computed on demand.
	 */
	private GenerationWSPackageRegistry() {
		uniqueWarningsBySession = Collections.synchronizedSet(new HashSet<String>());
	}

	/**
	 * @return the packageReader
	 */
	private PackageReader getPackageReader() {
		if (packageReader == null) {
			packageReader = new DefaultResourceReaderFactory().createPackageReader();
		}
		return packageReader;
	}

	/**
	 * Computes the list of workspace template packages declared in workspace plug-in extensions.
	 */
	public List<MSPackage> getWorkspaceMSPackages() {
		List<MSPackage> lstMSPackages = new ArrayList<MSPackage>();
		for (IPluginModelBase pluginModel : PluginRegistry.getWorkspaceModels()) {
			for (IPluginExtension extension : pluginModel.getExtensions().getExtensions()) {
				// Workspace plug-ins are matched on the same extension point, element and
				// attribute names as installed ones.
				if (extension.getPoint().equals(GenerationPackageRegistry.PACKAGE_EXT_POINT)) {
					for (IPluginObject object : extension.getChildren()) {
						// Assumes every child of the extension is an element; any other plug-in
						// object would throw ClassCastException.
						IPluginElement pluginElt = (IPluginElement) object;
						if (GenerationPackageRegistry.PACKAGE_ELT.equals(pluginElt.getName())) {
							String packagePath = null;
							IPluginAttribute fileAttr = pluginElt.getAttribute(GenerationPackageRegistry.FILE_ATT);
							if (fileAttr != null)
								packagePath = fileAttr.getValue();
							if (packagePath == null) {
								MiaStudioLogger.logError("Error in updating Mia-Studio artefacts catalog : "
										+ "empty package path in " + GenerationPackageRegistry.PACKAGE_EXT_POINT + " extension from "
										+ pluginModel.getInstallLocation(), MiaStudioGenerationCorePlugin.getDefault());
							} else {
								IResource resource = pluginModel.getUnderlyingResource();
								// The path is resolved relative to the plug-in's project, so the
								// package file must live inside that project.
								IFile wsPackageFile = resource.getProject().getFile(packagePath);
								if (wsPackageFile != null && wsPackageFile.exists() ) {
									createMSPackage(lstMSPackages, pluginModel, packagePath, wsPackageFile);
								} else {
									logUniqueWarning(null, "Problem in initializing Mia-Studio artefacts catalog :"
											+ " could not find " + packagePath + " resource registered from "
											+ pluginModel.getUnderlyingResource(), MiaStudioGenerationCorePlugin
											.getDefault());
								}
							}
						}
					}
				}
			}
		}
		return lstMSPackages;
	}

	/**
	 * store generated artifact properties in the file
	 * 
	 * @param file
	 * @param artifact
	 * @throws CoreException
	 */
	private static void storeProperties(IResource file, MSGenerationArtefact artifact) throws CoreException {
		String metamodel = file.getPersistentProperty(IGenerationArtefactUtils.METAMODEL);
		String artifactMetamodel = artifact.getMetamodelName();
		if (artifactMetamodel != null) {
			// Properties are rewritten only when no metamodel is stored or the stored one does not
			// end with the artefact's, avoiding a resource write on every recomputation.
			if (metamodel == null || !metamodel.endsWith(artifactMetamodel)) {
				// only written when the stored metamodel does not match the artifact yet
				file.setPersistentProperty(IGenerationArtefactUtils.SYMBOLIC_NAME, artifact.getBundleSymbolicName());
				file.setPersistentProperty(IGenerationArtefactUtils.ARTIFACT_NAME, artifact.getName());
				file.setPersistentProperty(IGenerationArtefactUtils.METAMODEL, artifactMetamodel);
			}
		}
	} 

	/**
	 * Creates a new workspace initialized Mia-Studio package.
	 * 
	 * @param lstMSPackages
	 * @param pluginModel
	 * @param packagePath
	 * @param wsPackageFile
	 */
	private synchronized void createMSPackage(List<MSPackage> lstMSPackages, IPluginModelBase pluginModel, String packagePath, IFile wsPackageFile) {
		try {
			MSPackage newPackage = GenerationFactory.eINSTANCE.createMSPackage();
			newPackage.setBundleSymbolicName(pluginModel.getBundleDescription().getSymbolicName());
			newPackage.setPath(packagePath);
			// Refresh first so getContents does not fail on a file changed outside the workspace.
			wsPackageFile.refreshLocal(0, null);
			InputStream ios = wsPackageFile.getContents();
			getPackageReader().buildPackageInfo(newPackage, ios);
			ios.close();
			DebugUtils.debug(MiaStudioGenerationCorePlugin.getDefault(), "New MSPackage initialized : " + newPackage);
			lstMSPackages.add(newPackage);
			// Properties are stored after the package is listed, so a failure here is logged but
			// the package is still returned.
			storeProperties(wsPackageFile, newPackage);
		} catch (Exception e) {
			// Any failure, not only I/O, is logged once per distinct message and the package is
			// skipped.
			logUniqueWarning(e, "Error in initializing Mia-Studio artefacts catalog : " + "io exception to "
					+ packagePath + " resource from " + pluginModel.getUnderlyingResource(), MiaStudioGenerationCorePlugin
					.getDefault());
		}
	}

	/**
	 * Creates a new workspace initialized Mia-Studio package.
	 * 
	 * @param wsPackageFile
	 */
	public MSPackage createMSPackage(IFile wsPackageFile) throws CoreException {
		MSPackage result = null;
		try {
			// initialize new package with informations ...
			result = GenerationFactory.eINSTANCE.createMSPackage();
			result.setBundleSymbolicName(IProjectUtils.getBundleSymbolicName(wsPackageFile.getProject()));
			// Unlike the extension-based variant, the path comes from the file itself rather than
			// from a plug-in declaration.
			result.setPath(wsPackageFile.getProjectRelativePath().toString());
			// ... browse package
			wsPackageFile.refreshLocal(0, null);
			InputStream ios = wsPackageFile.getContents();
			getPackageReader().buildPackageInfo(result, ios);
			ios.close();
			// log message
			DebugUtils.debug(MiaStudioGenerationCorePlugin.getDefault(), "New MSPackage initialized on the fly : " + result);
			try {
				// Failing to store properties must not prevent returning the package built on the
				// fly.
				storeProperties(wsPackageFile, result);
			} catch (Exception e) {
				// ignore
			}
		} catch (IOException ex) {
			// Only I/O errors are wrapped; CoreExceptions from refresh or getContents propagate as
			// they are.
			throw new CoreException(new Status(Status.ERROR, "com.mia.studio.generation.core", ex.getMessage(), ex));
		}
		return result;
	}

	/**
	 * Logs a warning only once per session for a given message.
	 * 
	 * @param t
	 * @param warningMessage
	 * @param plugin
	 */
	public void logUniqueWarning(Throwable t, String warningMessage, Plugin plugin) {
		// Adding to the set is the check, so two callers cannot both log the same message.
		if (uniqueWarningsBySession.add(warningMessage)) {
			MiaStudioLogger.logWarning(t, warningMessage, plugin);
		}
	}

}
