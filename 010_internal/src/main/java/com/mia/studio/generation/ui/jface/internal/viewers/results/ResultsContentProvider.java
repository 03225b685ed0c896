/*
 * Turns a generation results list into a tree for a JFace tree viewer. The input list gives the
 * roots, and each ResultContent expands into its results. A BuildFileScriptResult expands into its
 * code portions. No parent links are kept.
 */
package com.mia.studio.generation.ui.jface.internal.viewers.results;

import com.mia.studio.generation.ui.jface.internal.viewers.results.utils.ResultContent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import scriptor.generic.common.GenerationResult;
import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.IFailedPreconditionAware;

/**
 * Content provider for the results viewer
 */
public class ResultsContentProvider
		implements ITreeContentProvider {

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/**
	 * Any input that is not a List yields an empty root array.
	 */
	public Object[] getElements(Object inputElement) {
		Object[] elements = new Object[0];
		if (inputElement instanceof List<?>) {
			elements = ((List<?>) inputElement).toArray();
		}
		return elements;
	}

	public Object[] getChildren(Object parentElement) {
		Object[] children = new Object[0];
		if (parentElement instanceof ResultContent) {
			List<Object> childrenList = new ArrayList<Object>();
			// remove failed precondition results
			for (GenerationResult result : ((ResultContent) parentElement).getResults()) {
				// Results that report a failed precondition are dropped. Results not implementing
				// IFailedPreconditionAware are always kept.
				if (!((result instanceof IFailedPreconditionAware) && ((IFailedPreconditionAware) result)
						.isFailedPrecondition())) {
					childrenList.add(result);
				}
			}
			children = new Object[childrenList.size()];
			childrenList.toArray(children);
			return children;
		}

		if (parentElement instanceof BuildFileScriptResult) {
			children = ((BuildFileScriptResult) parentElement).getCodePortions().toArray();
		}
		return children;
	}

	/**
	 * Parents are not tracked, so this always returns null.
	 */
	public Object getParent(Object element) {
		return null;
	}

	/**
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	@Override
	public boolean hasChildren(Object element) {
		// Build file results of a screen generation kind report no children, so they are shown
		// without an expand arrow.
		if ((element instanceof ResultContent)
				|| ((element instanceof BuildFileScriptResult) && !((BuildFileScriptResult) element)
						.getGenerationKind().isScreen())) {
			// code portions are not available in screen mode
			return true;
		}
		return false;
	}

}
