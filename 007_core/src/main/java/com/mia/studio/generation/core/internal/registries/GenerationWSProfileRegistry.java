/*
 * Builds the catalog of generation profiles declared by plug-in projects in the workspace, and
 * records artefact metadata on each profile file. getWorkspaceMSProfiles walks every workspace
 * plug-in model's extensions to the generation_profile point and resolves each "profile" element's
 * file attribute inside that plug-in's project. It passes each existing file to the private
 * createMSProfile, which parses it with a lazily created profile reader and then calls
 * storeProperties. The public createMSProfile(IFile) parses a single file in the same way, taking
 * the bundle name and path from the file's project. Warnings go through logUniqueWarning, which
 * drops any message text already logged by this singleton.
 */
package com.mia.studio.generation.core.internal.registries;

import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.artefact.metamodel.generation.GenerationFactory;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;
import com.mia.studio.generation.artefact.metamodel.generation.MSProfile;
import com.mia.studio.generation.core.MiaStudioGenerationCorePlugin;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.pde.core.plugin.IPluginAttribute;
import org.eclipse.pde.core.plugin.IPluginElement;
import org.eclipse.pde.core.plugin.IPluginExtension;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.IPluginObject;
import org.eclipse.pde.core.plugin.PluginRegistry;

import scriptor.generic.io.ProfileReader;
import scriptor.generic.io.internal.DefaultResourceReaderFactory;

/**
 * This class contains the Mia-Studio registry that keeps track of the catalog of Mia-Studio profiles.
 */
public final class GenerationWSProfileRegistry{
	/**
	 * The constructor is private, so this instance alone holds the warning set and the cached
	 * reader.
	 */
	public static final GenerationWSProfileRegistry INSTANCE = new GenerationWSProfileRegistry();

	/** profile reader */
	private ProfileReader profileReader;
	/** Warnings already logged in this session (each message is logged only once) */
	private final Set<String> uniqueWarningsBySession = new HashSet<String>();

	/**
	 * Creates a new registry
	 */
	private GenerationWSProfileRegistry(){
		// Nothing to do
	}

	/**
	 * @return profile reader
	 */
	private ProfileReader getProfileReader(){
		// The reader is built on first use and then shared by both createMSProfile methods.
		if (profileReader == null){
			profileReader = new DefaultResourceReaderFactory().createProfileReader();
		}
		return profileReader;
	}

	/**
	 * Gets a list of the MS Profiles contributed by plug-ins in the workspace.<br/>
	 * <br/>
	 * 
	 * @return the MS Profiles.
	 */
	public List<MSProfile> getWorkspaceMSProfiles(){
		List<MSProfile> lstMSProfiles = new ArrayList<MSProfile>();

		// PluginRegistry.getWorkspaceModels covers plug-ins that are projects in the workspace,
		// not those from the target platform.
		for (IPluginModelBase pluginModel : PluginRegistry.getWorkspaceModels()){// registered plug-ins
			// wsProfiles extension point
			for (IPluginExtension extension : pluginModel.getExtensions().getExtensions()){
				if (extension.getPoint().equals("com.mia.studio.generation.core.generation_profile")){

					for (IPluginObject child : extension.getChildren()){
						IPluginElement pluginElt = (IPluginElement) child;

						// Only children named "profile" are read; other elements under the
						// extension are ignored.
						if ("profile".equals(pluginElt.getName())){
							String profilePath = null;
							IPluginAttribute fileAttr = pluginElt.getAttribute("file");

							if (fileAttr != null){
								profilePath = fileAttr.getValue();
							}

							// A missing file attribute is logged as an error directly, bypassing
							// the once-per-message filter, and that element is skipped.
							if (profilePath == null){
								MiaStudioLogger.logError(
										"Error in updating Mia-Studio artefacts catalog : empty profile path in com.mia.studio.generation.core.generation_profile extension from " + pluginModel.getInstallLocation(),
										MiaStudioGenerationCorePlugin.getDefault());
							}
							else{
								IResource resource = pluginModel.getUnderlyingResource();
								// The path is relative to the declaring plug-in's own project,
								// e.g. "profiles/a.xml" resolves to that project's profiles/a.xml.
								IFile wsProfileFile = resource.getProject().getFile(profilePath);

								if (wsProfileFile != null && wsProfileFile.exists()){
									createMSProfile(lstMSProfiles, pluginModel, profilePath, wsProfileFile);
								}
								else{
									// The message embeds the path and the resource, so each
									// distinct unreachable file is warned about once per session.
									logUniqueWarning(
											null,
											"Error in initializing Mia-Studio artefacts catalog : could not access "
													+ profilePath + " resource from " + pluginModel.getUnderlyingResource(),
											MiaStudioGenerationCorePlugin.getDefault());
								}
							}
						}
					}
				}
			}
		}

		return lstMSProfiles;
	}

	/**
	 * Store properties of the generation artefact.
	 * 
	 * @param file
	 * @param artifact
	 * @throws CoreException
	 */
	private static void storeProperties(IResource file, MSGenerationArtefact artifact) throws CoreException{
		String metamodel = file.getPersistentProperty(IGenerationArtefactUtils.METAMODEL);
		// Properties are rewritten only when no metamodel is recorded or the recorded one does not
		// end with the artefact's metamodel name; e.g. a stored "x.uml" with name "uml" counts as
		// a match and nothing is written.
		if (metamodel == null || !(metamodel.endsWith(artifact.getMetamodelName()))){
			file.setPersistentProperty(IGenerationArtefactUtils.SYMBOLIC_NAME, artifact.getBundleSymbolicName());
			file.setPersistentProperty(IGenerationArtefactUtils.ARTIFACT_NAME, artifact.getName());
			file.setPersistentProperty(IGenerationArtefactUtils.METAMODEL, artifact.getMetamodelName());
		}
	}

	/**
	 * @param lstMSProfiles
	 * @param pluginModel
	 * @param profilePath
	 * @param wsProfileFile
	 */
	private synchronized void createMSProfile(List<MSProfile> lstMSProfiles, IPluginModelBase pluginModel,
			String profilePath, IFile wsProfileFile){
		// Any exception from refreshing, reading, parsing or storing properties is turned into a
		// one-time warning instead of being thrown, so the caller's loop continues with the next
		// profile.
		try{
			MSProfile newProfile = GenerationFactory.eINSTANCE.createMSProfile();
			newProfile.setBundleSymbolicName(pluginModel.getBundleDescription().getSymbolicName());
			newProfile.setPath(profilePath);
			// Refreshing this one file at depth zero brings the workspace in sync with the file
			// system, so getContents reads current content rather than failing on an out-of-sync
			// resource.
			wsProfileFile.refreshLocal(IResource.DEPTH_ZERO, null);
			InputStream ios = wsProfileFile.getContents();
			getProfileReader().buildProfileInfo(newProfile, ios);
			ios.close();
			// The profile is added before its properties are stored, so a failure in
			// storeProperties logs a warning but leaves the profile in the list.
			lstMSProfiles.add(newProfile);
			storeProperties(wsProfileFile, newProfile);
		}
		catch (Exception e){
			logUniqueWarning(
					e,
					"Error in initializing Mia-Studio artefacts catalog : io exception to " + profilePath
							+ " resource from " + pluginModel.getUnderlyingResource(),
					MiaStudioGenerationCorePlugin.getDefault());
		}
	}

	/**
	 * Create the profile.
	 * 
	 * @param wsProfileFile
	 * @return
	 * @throws CoreException
	 */
	public MSProfile createMSProfile(IFile wsProfileFile) throws CoreException{
		// Only IOException is wrapped into a CoreException under the core plug-in id; a
		// CoreException from refresh or getContents propagates unchanged.
		try{
			MSProfile newProfile = GenerationFactory.eINSTANCE.createMSProfile();
			newProfile.setBundleSymbolicName(IProjectUtils.getBundleSymbolicName(wsProfileFile.getProject()));
			newProfile.setPath(wsProfileFile.getProjectRelativePath().toString());
			wsProfileFile.refreshLocal(IResource.DEPTH_ZERO, null);
			InputStream ios = wsProfileFile.getContents();
			getProfileReader().buildProfileInfo(newProfile, ios);
			ios.close();
			try{
				storeProperties(wsProfileFile, newProfile);
			}
			catch (Exception e){
				// failing to store the properties does not prevent the profile creation
			}
			return newProfile;
		}
		catch (IOException ex){
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.generation.core", ex.getMessage(), ex));
		}
	}

	/**
	 * Messages are compared as whole strings and the set is never cleared here, so identical text
	 * is logged once for the life of the instance, whatever throwable comes with it.
	 */
	private void logUniqueWarning(Throwable throwable, String message, Plugin plugin){
		if (!uniqueWarningsBySession.contains(message)){
			MiaStudioLogger.logWarning(throwable, message, plugin);
			uniqueWarningsBySession.add(message);
		}
	}

}
