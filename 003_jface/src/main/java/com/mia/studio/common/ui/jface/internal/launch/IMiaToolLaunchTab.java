/*
 * Launch tab contract that adds getInfoGroups, the sections that AbstractMiaToolLaunchTab loads,
 * saves, validates and listens to, alongside the platform tab methods it declares again.
 */
package com.mia.studio.common.ui.jface.internal.launch;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public interface IMiaToolLaunchTab extends ILaunchConfigurationTab {

	void initializeFrom(ILaunchConfiguration configuration);

	void performApply(ILaunchConfigurationWorkingCopy configuration);

	String getErrorMessage();

	String getMessage();

	boolean isValid(ILaunchConfiguration config);

	boolean canSave();

	ILaunchInfoGroup[] getInfoGroups();

}
