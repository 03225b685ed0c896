/*
 * Feeds a JFace tree whose input is a list of generation traces. Each trace shows its root step as
 * its only child, and each step shows its substeps below it. getParent climbs only from steps, so
 * a trace has no parent. The provider keeps no state, so it ignores input changes and has nothing
 * to dispose.
 */
package com.mia.studio.generation.ui.jface.internal.viewers.tracestree;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import scriptor.generic.trace.GenerationTrace;
import scriptor.generic.trace.TraceStep;

/**
 * Content provider of the internal scenario exploring view.
 * 
 */
public class TracesTreeContentProvider implements ITreeContentProvider {

	//
	// CONSTRUCTORS
	// -----------------------------------------------------------------------
	//
	/**
	 * Constructor.
	 */
	public TracesTreeContentProvider() {
		// Nothing todo
	}
	
	//
	// BUSINESS METHODS
	// -----------------------------------------------------------------------
	//
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		// Nothing todo
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Nothing todo
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object[] getElements(Object element) {
		// Any input that is not a List yields an empty array, so the tree shows nothing.
		Object[] result = new Object[0];
		if (element instanceof List) {
			result = ((List<?>) element).toArray();
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object[] getChildren(Object parentElement) {
		Object[] result = null;
		if (parentElement instanceof GenerationTrace) {
			if (((GenerationTrace) parentElement).getRootStep() == null) {
				// A trace without a root step is still a tree node, but it has no children.
				result = new Object[0];
			} else {
				result = new Object[] { ((GenerationTrace) parentElement).getRootStep()};
			}
		} else {
			// Every element that is not a trace must be a TraceStep, or this cast fails.
			result = ((TraceStep)parentElement).getSubsteps().toArray();
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getParent(Object element) {
		Object result =  null;
		if(element instanceof TraceStep) {
			result = ((TraceStep)element).getParent();
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasChildren(Object element) {
		// A trace counts as expandable even when its root step is null, in which case getChildren
		// returns an empty array.
		if (element instanceof GenerationTrace || ((TraceStep) element).getSubsteps().size() > 0) {
			return true;
		}
		return false;
	}
}
