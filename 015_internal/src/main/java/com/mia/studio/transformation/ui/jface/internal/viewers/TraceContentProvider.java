/*
 * Feeds trace steps to a tree viewer: the input Trace yields its single root step, and each step's
 * substeps become its children. getRoot and findLastStepWithError walk the same structure, the
 * first upward through getParent, the second downward from a given root.
 */
package com.mia.studio.transformation.ui.jface.internal.viewers;

import java.util.Stack;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import scriptor.trans.trace.Trace;
import scriptor.trans.trace.TraceStep;

/**
 * A content provider for trace viewers.
 */
public class TraceContentProvider implements ITreeContentProvider {

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/**
	 * Follows getParent until it returns null; an element that is not a TraceStep is its own root.
	 */
	public Object getRoot(Object element) {
		Object parent = element;
		Object temp = null;
		
		do {
			temp = getParent(parent);
			if (temp != null) {
				parent = temp;
			}
		} while (temp != null);
		
		return parent;
	}

	public TraceStep findLastStepWithError(Object root) {
		TraceStep result = null;
		if (root != null) {
			// Depth-first walk with an explicit stack; children are pushed in order, so the last
			// child is popped first.
			Stack<Object> stack = new Stack<Object>();
			
			for (Object obj : getChildren(root)) {
				stack.push(obj);
			}
			while (!stack.isEmpty()) {
				Object obj = stack.pop();
				if (obj instanceof TraceStep) {
					TraceStep step = (TraceStep)obj;
					// Only steps with an error are expanded, and each one found overwrites result,
					// so the answer is the error step popped last. For example, with root children
					// A (error) and B: B is popped first and skipped, then A is recorded and its
					// substeps pushed, and an erroneous substep of A would then replace A.
					if (step.hasError()) {
						result = step;
						stack.addAll(step.getSubsteps()); // Don't drill down to first element only
					}
				} else {
					for (Object childObj : getChildren(obj)) {
						stack.push(childObj);
					}
				}
			}
		}
		return result;
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		Object[] objects = new Object[0];
		
		if (inputElement instanceof Trace) {
			objects = new Object[] { ((Trace)inputElement).getRootStep() };
		}
		
		return objects;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		Object[] objects = new Object[0];
		
		if (parentElement instanceof TraceStep) {
			objects = ((TraceStep)parentElement).getSubsteps().toArray();
		}
		
		return objects;
	}

	@Override
	public Object getParent(Object element) {
		Object parent = null;
		
		if (element instanceof TraceStep) {
			parent = ((TraceStep)element).getParent();
		}
		
		return parent;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof TraceStep) {
			if (!((TraceStep)element).getSubsteps().isEmpty()) {
				return true;
			}
		} 
		
		return false;
	}

}
