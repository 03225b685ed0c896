package com.mia.studio.generation.ui.jface.internal.perspectives;

import com.mia.studio.generation.ui.jface.internal.utils.IGenerationUIConstants;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * This class construct the design of the Generation Edition Perspective, where generation
 * projects, packages and profiles are written.
 */
public class EditionPerspectiveFactory implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		final String editorArea = layout.getEditorArea();

		// The projects are browsed on the left of the editors.
		IFolderLayout leftFolder = layout.createFolder("left", IPageLayout.LEFT, 0.25f, editorArea); //$NON-NLS-1$
		// The left folder takes a quarter (0.25f) of the width beside the editors and holds only
		// the Project Explorer.
		leftFolder.addView(IPageLayout.ID_PROJECT_EXPLORER);

		// The scripts that call the edited action, the outline and the problems share the lower part.
		IFolderLayout bottomFolder = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.75f, editorArea); //$NON-NLS-1$
		// With ratio 0.75f the editors keep three quarters of the height above this folder.
		bottomFolder.addView(IPageLayout.ID_PROBLEM_VIEW);
		bottomFolder.addView("com.mia.studio.generation.ui.jface.view.ScriptReference"); //$NON-NLS-1$
		bottomFolder.addView("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$
		// A placeholder only reserves the place: the Progress view shows there when it is opened,
		// not at startup.
		bottomFolder.addPlaceholder(IPageLayout.ID_PROGRESS_VIEW);

		IFolderLayout rightFolder = layout.createFolder("right", IPageLayout.RIGHT, 0.75f, editorArea); //$NON-NLS-1$
		// The editors keep three quarters (0.75f) of the width, and the outline takes the rest on
		// the right.
		rightFolder.addView(IPageLayout.ID_OUTLINE);

		// Adds the run and debug launch actions of the debug UI to this perspective.
		layout.addActionSet("org.eclipse.debug.ui.launchActionSet"); //$NON-NLS-1$

		// These wizards are listed directly under File > New in this perspective.
		layout.addNewWizardShortcut("com.mia.studio.common.ui.jface.wizards.NewMiaStudioProject"); //$NON-NLS-1$
		layout.addNewWizardShortcut("com.mia.studio.generation.ui.jface.wizards.NewPackage"); //$NON-NLS-1$
		layout.addNewWizardShortcut("com.mia.studio.generation.ui.jface.wizards.NewProfile"); //$NON-NLS-1$

		// These views are listed directly in the Show View menu of this perspective.
		layout.addShowViewShortcut(IPageLayout.ID_PROJECT_EXPLORER);
		layout.addShowViewShortcut("com.mia.studio.generation.ui.jface.view.ScriptReference"); //$NON-NLS-1$
		layout.addShowViewShortcut(IPageLayout.ID_PROBLEM_VIEW);
		layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);

		// Lets the user switch to the run perspective from the perspective shortcuts.
		layout.addPerspectiveShortcut(RunPerspectiveFactory.getPerspectiveId());
	}

	/**
	 * Gets the id of this perspective.
	 * 
	 * @return the id of this perspective
	 */
	public static String getPerspectiveId() {
		return IGenerationUIConstants.ID_PERSPECTIVE_EDITION;
	}

}
