/*
 * Hides ignorable trace steps in a viewer when switched on; the flag starts false, so every
 * element passes until setHideIgnorableStep(true) is called.
 */
package com.mia.studio.transformation.ui.jface.internal.viewers;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import scriptor.trans.trace.TraceStep;

/**
 * A filter for hiding (true or false) the trace steps considered as (ignorable == true).
 */
public class TraceIgnorableStepFilter extends ViewerFilter {

	private boolean fHideIgnorableStep;

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		boolean select = true;
		
		if (element instanceof TraceStep) {
			TraceStep step = (TraceStep) element;
			select = !fHideIgnorableStep || !step.isIgnorable();
		}

		return select;
	}

	/**
	 * JFace viewers apply filters again only when they refresh, so refresh the viewer after
	 * changing this flag.
	 */
	public void setHideIgnorableStep(boolean value) {
		this.fHideIgnorableStep = value; 
	}

	public boolean isIgnorableStepHidden() {
		return fHideIgnorableStep;
	}

}
