/*
 * Builds the list of MSProfile descriptions that installed bundles contribute to the
 * generation_profile extension point. The private constructor runs the scan once, when the class
 * is initialised. For each extension it takes the profile element's file attribute, opens that
 * resource in the contributing bundle, and has a scriptor ProfileReader fill a new MSProfile. An
 * extension whose path is missing, whose resource is absent, or whose read throws an IOException
 * is logged and left out.
 */
package com.mia.studio.generation.core.internal.registries;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.artefact.metamodel.generation.GenerationFactory;
import com.mia.studio.generation.artefact.metamodel.generation.MSProfile;
import com.mia.studio.generation.core.MiaStudioGenerationCorePlugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

import scriptor.generic.io.ProfileReader;
import scriptor.generic.io.internal.DefaultResourceReaderFactory;

/**
 * Registry for generation profiles.
 */
public final class GenerationProfileRegistry {

	/**
	 * Created eagerly, so profiles are read on first use of the class and never re-read
	 * afterwards.
	 */
	public static final GenerationProfileRegistry INSTANCE = new GenerationProfileRegistry();

	public static final String PROFILE_EXT_POINT = "com.mia.studio.generation.core.generation_profile";
	public static final String PROFILE_ELT = "profile";
	public static final String FILE_ATT = "file";

	/**
	 * Written only during construction; getTargetMSProfiles hands out this same list.
	 */
	private final List<MSProfile> msTargetProfiles;
	private ProfileReader profileReader;

	/**
	 * Retrieves all Mia-Studio profiles already available on the Eclipse platform, and uses them to initialize the Mia-Studio
	 * metamodel catalog.
	 */
	private GenerationProfileRegistry() {
		msTargetProfiles = new ArrayList<MSProfile>();
		initArtefactsRegistry();
	}

	/**
	 * @return the msTargetProfiles
	 */
	public List<MSProfile> getTargetMSProfiles() {
		return msTargetProfiles;
	}

	/**
	 * @return the profileReader
	 */
	private ProfileReader getProfileReader() {
		// Created lazily and reused for every profile; in the code shown it is reached only from
		// the constructor.
		if (profileReader == null) {
			profileReader = new DefaultResourceReaderFactory().createProfileReader();
		}
		return profileReader;
	}

	/**
	 * This method initializes the list of Mia-Studio profiles contributed to the Mia-Studio generation profile
	 * extension point available in the Eclipse platform.
	 */
	private void initArtefactsRegistry() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint(PROFILE_EXT_POINT);
		if (point != null) {
			for (IExtension extension : point.getExtensions()) {
				String bundleName = extension.getContributor().getName();
				String profilePath = null;
				// Only elements named "profile" count, and when there are several, the last file
				// attribute wins.
				for (IConfigurationElement element : extension.getConfigurationElements()) {
					if (PROFILE_ELT.equals(element.getName())) {
						profilePath = element.getAttribute(FILE_ATT);
					}
				}
				// A null path means no profile element or no file attribute, so the extension is
				// skipped after logging.
				if (profilePath == null) {
					MiaStudioLogger.logError("Error in initializing Mia-Studio artefacts catalog : "
							+ "empy profile path in " + PROFILE_EXT_POINT + " extension from "
							+ extension.getContributor().getName(), MiaStudioGenerationCorePlugin.getDefault());
				} else {
					try {
						Bundle bundle = Platform.getBundle(bundleName);
						// The resource is looked up in the bundle named by the contributor; a null
						// URL is logged and the profile is not created.
						URL controlURL = bundle.getResource(profilePath);
						if (controlURL == null) {
							MiaStudioLogger.logError("Error in initializing Mia-Studio artefacts catalog : "
									+ "could not access " + profilePath + " resource from "
									+ extension.getContributor().getName(), MiaStudioGenerationCorePlugin.getDefault());
						} else {
							InputStream ios = controlURL.openStream();
							MSProfile newProfile = GenerationFactory.eINSTANCE.createMSProfile();
							newProfile.setBundleSymbolicName(bundleName);
							newProfile.setPath(profilePath);
							getProfileReader().buildProfileInfo(newProfile, ios);
							// Appended only after buildProfileInfo returns normally, so a failed
							// read adds nothing.
							msTargetProfiles.add(newProfile);
							ios.close();
						}
					} catch (IOException e) {
						// Covers IOException from openStream or from the reader; the message names
						// the path and contributor.
						MiaStudioLogger.logError(e, "Error in initializing Mia-Studio artefacts catalog : "
								+ "io exception to " + profilePath + " resource from " + extension.getContributor().getName(),
								MiaStudioGenerationCorePlugin.getDefault());
					}
				}

			}
		} else {
			// With no extension point registered, the profile list stays empty.
			MiaStudioLogger.logError("Mia-Studio core framework badly initialized : "
					+ "Could Not retrieve com.mia.studio.generation.core.generation_profile extension point.",
					MiaStudioGenerationCorePlugin.getDefault());
		}
	}
}
