/*
 * Lays out the generation run perspective: view folders are split off the editor area, and one off
 * the results folder. The editor area is then hidden, and the launch action set and Show View
 * shortcuts are added.
 */
package com.mia.studio.generation.ui.jface.internal.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * This class construct the design of the Generation Run Perspective.
 * 
 */
public class RunPerspectiveFactory implements IPerspectiveFactory {

	/**
	 * The id of this perspective.
	 */
	private static final String PERSPECTIVE_ID = "com.mia.studio.generation.ui.jface.perspective.GenerationRun";

	@Override
	public void createInitialLayout(IPageLayout layout) {
		final String editorArea = layout.getEditorArea();

		// 4 is IPageLayout.BOTTOM. 0.75f says how the space held by the editor area is divided
		// between it and this folder.
		IFolderLayout bottomFolder = layout.createFolder("Mia_console", 4, 0.75f, editorArea);
		bottomFolder.addView("org.eclipse.ui.console.ConsoleView");
		bottomFolder.addView("com.mia.itmf.modelmanager.ui.view.modelmanager");

		final String traceStepArea = "traceStep";
		// 2 is IPageLayout.RIGHT, which divides the editor area's space at 0.6f.
		IFolderLayout traceStepFolder = layout.createFolder(traceStepArea, 2, 0.6f, editorArea);
		traceStepFolder.addView("com.mia.studio.generation.ui.jface.TraceStepView");

		final String resultsArea = "results";
		// 3 is IPageLayout.TOP.
		IFolderLayout resultFolder = layout.createFolder(resultsArea, 3, 0.5f, editorArea);
		resultFolder.addView("com.mia.studio.generation.ui.jface.GenerationResultsView");

		final String tracesTreeArea = "tracesTree";
		// This folder is split off the results folder by that folder's id, so the results folder
		// must already exist when this runs.
		IFolderLayout traceTreeFolder = layout.createFolder(tracesTreeArea, 2, 0.4f, resultsArea);
		traceTreeFolder.addView("com.mia.studio.generation.ui.jface.TracesTreeView");
		traceTreeFolder.addView("com.mia.studio.generation.ui.jface.view.traces.GeneratedFileView");

		//Add the Run action set
		layout.addActionSet("org.eclipse.debug.ui.launchActionSet");

		layout.setEditorAreaVisible(false);

		layout.addShowViewShortcut("com.mia.studio.generation.ui.jface.TracesTreeView");
		layout.addShowViewShortcut("com.mia.studio.generation.ui.jface.TraceStepView");
		layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView");
		layout.addShowViewShortcut("com.mia.studio.generation.ui.jface.GenerationResultsView");
	}

	/**
	 * Gets the id of this perspective.
	 * 
	 * @return the id of this perspective
	 */
	public static String getPerspectiveId() {
		return PERSPECTIVE_ID;
	}

}
