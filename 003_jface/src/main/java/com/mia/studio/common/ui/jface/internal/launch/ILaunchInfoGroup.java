/*
 * Contract for one section of a launch tab, which builds its widgets, loads from and writes to a
 * launch configuration, validates itself and reports its edits to a supplied listener.
 */
package com.mia.studio.common.ui.jface.internal.launch;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Listener;

public interface ILaunchInfoGroup {

	void initializeFrom(final ILaunchConfiguration configuration)
			throws CoreException;

	void performApply(final ILaunchConfigurationWorkingCopy configuration);

	boolean validate();

	void createContent();

	void installChangeListener(final Listener dirtyStateNotifier);

	void setDirtyable(final boolean dirtyable);
}
