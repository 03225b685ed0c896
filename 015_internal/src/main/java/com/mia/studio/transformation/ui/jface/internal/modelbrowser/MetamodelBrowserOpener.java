/*
 * Keeps a single shared metamodel browser dialog, built lazily from the scriptor's metamodel
 * repository, and shows it with a package or classifier selected. Both selection paths scan the
 * metamodel definitions known to the scriptor's environment manager for one that defines the
 * package involved, then make the dialog visible and select the object. If no definition matches,
 * nothing is shown. openEPackage and the no-argument open log a CoreException instead of throwing
 * it.
 */
package com.mia.studio.transformation.ui.jface.internal.modelbrowser;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.IMetamodelBrowser;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.view.browser.metamodel.MetaModelBrowserDialog;

import javax.swing.UIManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.facet.util.emf.core.IEPackageBrowserOpener;

import scriptor.trans.Scriptor;
import scriptor.trans.view.BrowserPreferences;

public class MetamodelBrowserOpener implements IEPackageBrowserOpener,
		IMetamodelBrowser {

	public static final String NAME = "Mia-Studio Metamodel Browser";

	/**
	 * Shared by all callers; created on the first getBrowser call and never cleared here, so later
	 * opens reuse the same dialog and whatever state it holds.
	 */
	private static MetaModelBrowserDialog fBrowser;

	public static MetaModelBrowserDialog getBrowser() throws CoreException {
		if (fBrowser == null) {
			try {
				// The system look and feel is applied before the Swing dialog is built; if that
				// fails, the error is only logged at debug level and the dialog is still created
				// with the current look and feel.
				UIManager.setLookAndFeel(UIManager
						.getSystemLookAndFeelClassName());
			} catch (Exception ex) {
				DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), ex
						.getMessage());
			}
			Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor();
			// A null parent means the dialog has no owner window.
			fBrowser = new MetaModelBrowserDialog(null, scriptor
					.getEnvironmentManager().getMetaModelRepository(),
					new BrowserPreferences(scriptor));
		}

		return fBrowser;
	}

	public void openEPackage(EPackage ePackage) {
		try {
			open(ePackage);
		} catch (CoreException e) {
			MiaStudioLogger.logError(e, TransformationUiJfacePlugin
					.getDefault());
		}
	}

	public String getBrowserName() {
		return NAME;
	}

	public static void open(EPackage ePackage) throws CoreException {
		Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor();
		MetamodelDefinition metamodel = null;
		// The loop does not stop at the first match, so when several definitions define the
		// package, the last one in iteration order is used.
		for (MetamodelDefinition mm : scriptor.getEnvironmentManager()
				.getMetaModels()) {
			if (mm.defines(ePackage)) {
				metamodel = mm;
			}
		}

		if (metamodel != null) {
			MetamodelBrowserOpener.getBrowser().setVisible(true);
			// Selection happens after the dialog is made visible; the second getBrowser call
			// returns the dialog already stored in the field.
			MetamodelBrowserOpener.getBrowser().setSelectedMetaObject(
					metamodel, ePackage);
		}
	}

	public static void openClassifier(EClassifier eClassifier)
			throws CoreException {
		Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor();
		MetamodelDefinition metamodel = null;
		for (MetamodelDefinition mm : scriptor.getEnvironmentManager()
				.getMetaModels()) {
			// Matches on the package that contains the classifier.
			if (mm.defines(eClassifier.getEPackage())) {
				// As in open, the last matching definition wins, and a classifier whose package no
				// definition claims leaves the browser untouched.
				metamodel = mm;
			}
		}

		if (metamodel != null) {
			MetamodelBrowserOpener.getBrowser().setVisible(true);
			MetamodelBrowserOpener.getBrowser().setSelectedMetaObject(
					metamodel, eClassifier);
		}
	}

	public static void open() {
		try {
			MetamodelBrowserOpener.getBrowser().setVisible(true);
		} catch (CoreException e) {
			MiaStudioLogger.logError(e, TransformationUiJfacePlugin
					.getDefault());
		}
	}

	public void open(EClassifier classifier) throws CoreException {
		// Delegates to the static method, so an unmatched classifier is ignored silently, while a
		// CoreException reaches the caller.
		MetamodelBrowserOpener.openClassifier(classifier);
	}
}
