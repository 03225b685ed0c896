/*
 * Builds the list of MSPackage descriptions that installed bundles contribute to the
 * generation_package extension point. The constructor does all the work, once, during class
 * initialisation. For each extension it finds the file attribute, opens that resource inside the
 * contributing bundle, and has a scriptor PackageReader fill a new MSPackage. An extension that
 * fails is logged and skipped, so the list holds only packages whose read completed.
 */
package com.mia.studio.generation.core.internal.registries;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.artefact.metamodel.generation.GenerationFactory;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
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

import scriptor.generic.io.PackageReader;
import scriptor.generic.io.internal.DefaultResourceReaderFactory;

/**
 * Registry for generation packages.
 */
public final class GenerationPackageRegistry {

	/**
	 * Created eagerly, so the extension registry is read when the class is first used; nothing
	 * refreshes the list afterwards.
	 */
	public static final GenerationPackageRegistry INSTANCE = new GenerationPackageRegistry();

	public static final String PACKAGE_EXT_POINT = "com.mia.studio.generation.core.generation_package";
	public static final String PACKAGE_ELT = "package";
	public static final String FILE_ATT = "file";

	/**
	 * Filled only by initTargetArtefactsRegistry during construction.
	 */
	private final List<MSPackage> msTargetPackages;
	/**
	 * Created on first use and then shared by every package read.
	 */
	private PackageReader packageReader;

	/**
	 * Retrieves all Mia-Studio packages already available on the Eclipse platform, and uses them to initialize the Mia-Studio
	 * metamodel catalog.
	 */
	private GenerationPackageRegistry() {
		msTargetPackages = new ArrayList<MSPackage>();
		initTargetArtefactsRegistry();
	}

	/**
	 * @return the msTargetPackages
	 */
	public List<MSPackage> getTargetMSPackages() {
		// Returns the internal list itself, not a copy, so changes made by a caller change the
		// registry's contents.
		return msTargetPackages;
	}

	/**
	 * @return the packageReader
	 */
	private PackageReader getPackageReader() {
		// The only caller shown runs inside the constructor, which class initialisation runs once,
		// so creation here happens a single time.
		if (packageReader == null) {
			packageReader = new DefaultResourceReaderFactory().createPackageReader();
		}
		return packageReader;
	}

	/**
	 * This method initializes the list of Mia-Studio template packages contributed to the Mia-Studio generation package
	 * extension point available in the Eclipse platform.
	 */
	private void initTargetArtefactsRegistry() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint(PACKAGE_EXT_POINT);
		if (point != null) {
			for (IExtension extension : point.getExtensions()) {
				// The contributor name is used as the bundle symbolic name passed to
				// Platform.getBundle below.
				String bundleName = extension.getContributor().getName();
				String packagePath = null;
				// Elements with other names are ignored; if an extension declares several package
				// elements, the file attribute of the last one is used.
				for (IConfigurationElement element : extension.getConfigurationElements()) {
					if (PACKAGE_ELT.equals(element.getName())) {
						packagePath = element.getAttribute(FILE_ATT);
					}
				}
				// packagePath stays null when there is no package element or its file attribute is
				// missing; the extension is then logged and skipped.
				if (packagePath == null) {
					MiaStudioLogger.logError("Error in initializing Mia-Studio artefacts catalog : "
							+ "empy package path in " + PACKAGE_EXT_POINT + " extension from "
							+ extension.getContributor().getName(), MiaStudioGenerationCorePlugin.getDefault());
				} else {
					try {
						Bundle bundle = Platform.getBundle(bundleName);
						// The path is resolved inside the contributing bundle; a null URL means
						// that bundle has no such resource.
						URL controlURL = bundle.getResource(packagePath);
						if (controlURL == null) {
							MiaStudioLogger.logError("Error in initializing Mia-Studio artefacts catalog : "
									+ "could not access " + packagePath + " resource from "
									+ extension.getContributor().getName(), MiaStudioGenerationCorePlugin.getDefault());
						} else {
							InputStream ios = controlURL.openStream();
							MSPackage newPackage = GenerationFactory.eINSTANCE.createMSPackage();
							newPackage.setBundleSymbolicName(bundleName);
							newPackage.setPath(packagePath);
							getPackageReader().buildPackageInfo(newPackage, ios);
							DebugUtils.debug(MiaStudioGenerationCorePlugin.getDefault(), "New MSPackage initialized : "
									+ newPackage);
							// Added only after buildPackageInfo has returned, so a read that fails
							// with an IOException leaves no half-filled package in the list.
							msTargetPackages.add(newPackage);
							ios.close();
						}
					} catch (IOException e) {
						// Catches IOException from opening or reading the stream; the error names
						// the path and the contributor so the faulty extension can be found.
						MiaStudioLogger.logError(e, "Error in initializing Mia-Studio artefacts catalog : "
								+ "io exception to " + packagePath + " resource from " + extension.getContributor().getName(),
								MiaStudioGenerationCorePlugin.getDefault());
					}
				}

			}
		} else {
			// Without the extension point, the list stays empty and every caller sees no target
			// packages.
			MiaStudioLogger.logError("Mia-Studio core framework badly initialized : "
					+ "Could Not retrieve com.mia.studio.generation.core.generation_package extension point.",
					MiaStudioGenerationCorePlugin.getDefault());
		}
	}
}
