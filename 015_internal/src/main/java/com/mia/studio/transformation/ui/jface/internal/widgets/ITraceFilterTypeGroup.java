/*
 * Contract for a widget group that edits a filter on a trace variable. It is set up from a
 * Variable, builds its controls, exposes the chosen conditional value, and commits it into a
 * FilterTracePoint. Problems are reported as a returned status or a CoreException.
 */
package com.mia.studio.transformation.ui.jface.internal.widgets;

import com.mia.trans.trace.FilterTracePoint;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import scriptor.trans.rules.Variable;

public interface ITraceFilterTypeGroup {
	public void init(Variable variable) throws CoreException;

	public Control createContents(Composite parent);

	public Object getConditionalValue();

	/**
	 * Collects user data, Polluting parameter
	 * 
	 * @param pointToFilter models the filtering variable
	 */
	public IStatus commit(FilterTracePoint pointToFilter);
}
