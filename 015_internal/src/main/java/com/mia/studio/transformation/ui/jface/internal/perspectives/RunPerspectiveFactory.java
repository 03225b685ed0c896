/*
 * Lays out the transformation Run perspective. A console folder sits below the editor area, a
 * trace-step folder sits to its right, and a traces-tree folder splits off the left of the trace
 * step. The editor area is then hidden, and launch actions and view shortcuts are added.
 */
package com.mia.studio.transformation.ui.jface.internal.perspectives;

import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.console.IConsoleConstants;

/**
 * Perspective factory for Scriptor run.
 */
public class RunPerspectiveFactory implements IPerspectiveFactory {
	
	/**
	 * RunPerspectiveManager compares the active perspective against this id and looks it up in the
	 * perspective registry.
	 */
	public static final String PERSPECTIVE_ID = "com.mia.studio.transformation.ui.jface.perspective.TransformationRun";
	
	public static String getPerspectiveId() {
		return PERSPECTIVE_ID;
	}
	
	@Override
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();

		// The ratio 0.75 leaves the top three quarters to the editor area, so the console folder
		// takes the bottom quarter.
		IFolderLayout console_archi = layout.createFolder("Mia-T_console",IPageLayout.BOTTOM, 0.75f, editorArea);
		console_archi.addView(IConsoleConstants.ID_CONSOLE_VIEW);
		console_archi.addView("com.mia.itmf.modelmanager.ui.view.modelmanager");
		
		String leftStack = "traceStep";
		// The editor area keeps the left 60% and this folder takes the right 40%.
		IFolderLayout leftStackFolder = layout.createFolder(leftStack, IPageLayout.RIGHT, 0.6f, editorArea);
		leftStackFolder.addView("com.mia.studio.transformation.ui.jface.TraceStep");

		String bottomStack = "tracesTree";
		// This folder is placed relative to the trace-step folder, not the editor area, so it
		// takes the left 40% of that folder's space.
		IFolderLayout bottomStackFolder = layout.createFolder(bottomStack, IPageLayout.LEFT, 0.4f, leftStack);
		bottomStackFolder.addView("com.mia.studio.transformation.ui.jface.TracesTree");
		
		layout.addActionSet(IDebugUIConstants.LAUNCH_ACTION_SET);

		// The folders are positioned before the editor area is hidden, and they then fill the
		// window.
		layout.setEditorAreaVisible(false);

		layout.addShowViewShortcut("com.mia.studio.transformation.ui.jface.TraceStep");
		layout.addShowViewShortcut("com.mia.studio.transformation.ui.jface.TracesTree");
		layout.addShowViewShortcut(IConsoleConstants.ID_CONSOLE_VIEW);
	}
}
