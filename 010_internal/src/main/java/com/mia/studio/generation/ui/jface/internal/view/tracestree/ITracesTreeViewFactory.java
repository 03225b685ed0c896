package com.mia.studio.generation.ui.jface.internal.view.tracestree;

/**
 * Interface of the factory to get current Traces Tree View
 * 
 * 
 */
public interface ITracesTreeViewFactory {

	/**
	 * factory instance
	 */
	ITracesTreeViewFactory INSTANCE = new TracesTreeVIewFactory();

	/**
	 * Display or bring to top of view-stack the Traces tree view.
	 * 
	 * @param displayWithFocus
	 *            : open the view with or without focus
	 * @return the current TracesTreeView.
	 * @see PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(String,String,int)
	 */
	public ITracesTreeView openView(boolean displayWithFocus);
}
