/*
 * Base launch tab that hands loading, saving and validation to the ILaunchInfoGroup sections a
 * subclass returns from getInfoGroups. createControl builds the subclass content first and then
 * installs one shared DirtyStateNotifier on every group. After that, any group change marks the
 * tab dirty, re-validates and refreshes the dialog. initializeFrom loads each group and only then
 * makes the groups dirtyable, and deactivated turns that off again. validate stores the combined
 * result in fValid, which isValid() later returns without asking the groups again.
 */
package com.mia.studio.common.ui.jface.internal.launch;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.project.Messages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Implementation of {@link AbstractLaunchConfigurationTab} for those tools that
 * want to inject their own tabs but also allows the use of the
 * {@link ILaunchInfoGroup} approach to rendering.
 */
public abstract class AbstractMiaToolLaunchTab extends
		AbstractLaunchConfigurationTab implements IMiaToolLaunchTab {

	/**
	 * One listener instance is shared by all groups, so an edit in any section takes the same path
	 * into the tab.
	 */
	private final DirtyStateNotifier fDirtyStateNotifier = new DirtyStateNotifier();
	/**
	 * Holds the result of the last validate call and is false until validate first runs.
	 */
	private boolean fValid;

	class DirtyStateNotifier implements Listener {

		public void handleEvent(final Event event) {
			// The tab is marked dirty before the dialog is updated, so the refresh that follows
			// already sees the tab as changed.
			setDirty(true);
			updateLaunchConfigurationDialog();
		}
	}

	public AbstractMiaToolLaunchTab(final ILaunchConfigurationDialog dialog) {
		setLaunchConfigurationDialog(dialog);
	}

	@Override
	public void initializeFrom(final ILaunchConfiguration configuration) {
		for (final ILaunchInfoGroup infoGroup : getInfoGroups()) {
			try {
				// A group that throws is logged and skipped, so the remaining groups still load
				// from the configuration.
				infoGroup.initializeFrom(configuration);
			} catch (final CoreException e) {
				MiaStudioLogger.logError(e, MiaCommonUiJfacePlugin.getDefault());
			}
		}

		// Dirtyable is switched on in a second pass, only after every group has loaded.
		for (final ILaunchInfoGroup infoGroup : getInfoGroups()) {
			infoGroup.setDirtyable(true);
		}

		updateLaunchConfigurationDialog();
	}

	@Override
	public void performApply(final ILaunchConfigurationWorkingCopy configuration) {
		for (final ILaunchInfoGroup infoGroup : getInfoGroups()) {
			infoGroup.performApply(configuration);
		}

		// Dirty is cleared only after every group has written its values.
		setDirty(false);
	}

	private final void installChangeListener() {
		for (final ILaunchInfoGroup infoGroup : getInfoGroups()) {
			infoGroup.installChangeListener(fDirtyStateNotifier);
		}
	}

	/**
	 * Hook for subclasses that runs the same installation step createControl already performs
	 * after createTabContent.
	 */
	protected void postControlCreation() {
		installChangeListener();
	}

	@Override
	protected void updateLaunchConfigurationDialog() {
		// Validation runs first so the error message is already set when the superclass refreshes
		// the dialog.
		validate();
		super.updateLaunchConfigurationDialog();
	}

	protected boolean validate() {
		fValid = true;

		for (final ILaunchInfoGroup infoGroup : getInfoGroups()) {
			// The &= operator does not short-circuit, so every group's validate runs even after an
			// earlier group has failed.
			fValid &= infoGroup.validate();
		}

		if (fValid) {
			setErrorMessage(null);
		} else {
			setErrorMessage(Messages.AbstractMiaToolLaunchTab_ErrorMessage);
		}

		return fValid;
	}

	/**
	 * Returns the cached result of the last validate call; unlike isValid(ILaunchConfiguration),
	 * it does not check the groups again.
	 */
	protected boolean isValid() {
		return fValid;
	}

	public final void createControl(final Composite parent) {
		// The content must exist before listeners can be installed on its groups, and making the
		// method final keeps this order for every subclass.
		createTabContent(parent);
		installChangeListener();
	}

	protected abstract void createTabContent(Composite parent);

	@Override
	public void deactivated(final ILaunchConfigurationWorkingCopy workingCopy) {
		super.deactivated(workingCopy);

		for (final ILaunchInfoGroup infoGroup : getInfoGroups()) {
			infoGroup.setDirtyable(false);
		}
	}

}
