/*
 * Creates a package that extends a given parent package, then copies chosen actions into it as
 * overrides. The inherited finish flow creates the package file. This subclass swaps in a page
 * bound to the parent and preselects the parent's project. In operationFinished it opens editors
 * for both packages and runs an override operation from the parent into the new extension.
 */
package com.mia.studio.generation.ui.jface.internal.wizard;

import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.util.ActionInfo;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditor;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.PackageEditorInput;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.OverrideInOperation;
import com.mia.studio.generation.ui.jface.internal.wizard.page.NewMiaStudioExtendedPackageWizardPage;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;

import scriptor.generic.kernel.PackageExtension;

/**
 * This wizard is used to create a new Package that extends a given parent
 * {@link MSPackage}.
 * 
 */
public class NewMiaStudioExtendedPackageWizard extends NewMiaStudioPackageWizard {

	/**
	 * The parent package, which supplies the preselected project, the page binding and the
	 * override source.
	 */
	private final MSPackage fExtendedPackage;

	/**
	 * The parent's actions to override in the new package, passed unchanged to the override
	 * operation.
	 */
	private final List<ActionInfo> fExtendedActions;

	/**
	 * Construct a {@link NewMiaStudioExtendedPackageWizard} given the extended
	 * package and the actions to override in the new package.
	 * 
	 * @param extendedPackage
	 * @param extendedActions
	 */
	public NewMiaStudioExtendedPackageWizard(MSPackage extendedPackage, List<ActionInfo> extendedActions) {
		fExtendedPackage = extendedPackage;
		fExtendedActions = extendedActions;
	}

	@Override
	protected IWizardPage createPackageWizardPage() {
		// Uses this class's own selection, so the selection given to init is not used for the
		// page.
		return new NewMiaStudioExtendedPackageWizardPage(getInitialSelection(), fExtendedPackage);
	}

	@Override
	protected IStructuredSelection getInitialSelection() {
		IProject project = null;
		try {
			// The project is found from the parent package's bundle symbolic name.
			project = IProjectUtils.findProjectBySymbolicName(fExtendedPackage.getBundleSymbolicName());
		} catch (CoreException e) {
			// A lookup failure is only logged as a warning, and the result is an empty selection.
			MiaStudioLogger.logWarning(e.getMessage(), GenerationUiJfacePlugin.getDefault());
		}
		IStructuredSelection selection;
		if (project != null) {
			selection = new StructuredSelection(project);
		} else {
			selection = new StructuredSelection();
		}
		return selection;
	}

	@Override
	protected void operationFinished(IFile pkgLoc, String pkgName) {
		// The parent's editor is opened first. Its input supplies the source package, and the
		// operation also runs against this editor.
		IPackageEditor sourceEditor = IEditorUtils.INSTANCE.openPackageEditor(new PackageEditorInput(fExtendedPackage));
		IPackageEditor editor = IEditorUtils.INSTANCE.openPackageEditorFromPath(pkgLoc.getLocation());
		if (editor != null) {
			try {
				// The extended package is the source, the new package receives the overridden actions
				scriptor.generic.kernel.Package sourcePackage = sourceEditor.getPackageEditorInput().getPackage();
				// The new package is expected to be a PackageExtension. A failed cast, like any
				// other error here, is logged and the overrides are skipped.
				PackageExtension extension = (PackageExtension) editor.getPackageEditorInput().getPackage();
				OverrideInOperation ope = new OverrideInOperation(sourcePackage, extension, fExtendedActions);
				ope.execute(null, sourceEditor);
			} catch (Exception ex) {
				MiaStudioLogger.logError(ex, GenerationUiJfacePlugin.getDefault());
			}
		}
	}
}
