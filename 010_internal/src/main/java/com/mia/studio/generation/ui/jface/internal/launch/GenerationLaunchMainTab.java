/*
 * Builds the main tab of a generation launch configuration: an error row, generator, model and
 * directory groups, a mode group with on-screen and into-file radio buttons, and a traces
 * checkbox. The buttons and groups exist only after createTabContent has run, so the accessors and
 * the inner info group depend on it running first. The inner group maps the three buttons to the
 * "generateIntoFile", "generateOnScreen" and "generateTraces" attributes. getInfoGroups returns it
 * together with the generator, model and directory groups. Selecting on-screen generation disables
 * the directory group's output and source sections. isValid asks GenerationLaunchUtils whether the
 * configuration can be launched and shows or hides the error row to match.
 */
package com.mia.studio.generation.ui.jface.internal.launch;

import com.mia.common.util.Strings;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.launch.AbstractMiaToolLaunchTab;
import com.mia.studio.common.ui.jface.internal.launch.ILaunchInfoGroup;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.internal.launch.GenerationLaunchUtils;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.launch.api.IDirectoryInfoGroup;
import com.mia.studio.generation.ui.jface.internal.launch.api.IGenerationLaunchMainTab;
import com.mia.studio.generation.ui.jface.internal.launch.api.IGeneratorInfoGroup;
import com.mia.studio.generation.ui.jface.internal.launch.api.IModelInfoGroup;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

import scriptor.generic.ScriptorEdition;

public class GenerationLaunchMainTab extends AbstractMiaToolLaunchTab implements IGenerationLaunchMainTab
{
	private IGeneratorInfoGroup fGeneratorGroup;
	private IModelInfoGroup fModelGroup;
	/**
	 * Null until createTabContent runs; the mode listener and initializeFrom both toggle its
	 * sections.
	 */
	private DirectoryInfoGroup fDirectoryGroup;

	private Button fGenerateOnScreenButton;
	private Button fGenerateIntoFileButton;
	private Button fGenerateTracesButton;
	/**
	 * Read only when createTracesGroup runs, so setScriptorEdition must be called before the tab
	 * content is created to enable the traces checkbox.
	 */
	private ScriptorEdition fScriptorEdition;

	/**
	 * Created eagerly, but every method except setDirtyable and validate touches buttons that
	 * exist only after createTabContent.
	 */
	private final InternalInfoGroup fInternalInfoGroup = new InternalInfoGroup();
	private Label fErrorLabel;
	private Label fErrorIcon;

	/**
	 * Binds the mode and traces buttons to the launch configuration.
	 */
	class InternalInfoGroup implements ILaunchInfoGroup
	{
		/**
		 * When false, selection events on the three buttons are not forwarded to the installed
		 * change listener.
		 */
		private boolean fDirtyable = true;

		public void initializeFrom(ILaunchConfiguration config) throws CoreException
		{
			// A missing attribute reads as false.
			fGenerateIntoFileButton.setSelection(config.getAttribute(
					"generateIntoFile", false));

			// A missing attribute reads as true, so a fresh configuration opens in on-screen mode.
			boolean flag = config.getAttribute("generateOnScreen",
					true);
			fGenerateOnScreenButton.setSelection(flag);

			// setSelection does not fire SWT selection events, so the mode listener never runs
			// here; the sections are synced by hand instead.
			fDirectoryGroup.setOutputSectionEnabled(!flag);
			fDirectoryGroup.setSourceSectionEnabled(!flag);

			fGenerateTracesButton.setSelection(config.getAttribute(
					"generateTraces", false));
		}

		public void performApply(ILaunchConfigurationWorkingCopy config)
		{
			// Both radio states are stored; radios in the same group are complementary, so the two
			// attributes stay opposite.
			config.setAttribute("generateIntoFile", generateIntoFile());
			config.setAttribute("generateOnScreen", generateOnScreen());
			config.setAttribute("generateTraces", generateTraces());
		}

		public boolean validate()
		{
			// The buttons cannot hold an invalid combination, so this group never blocks
			// launching.
			return true;
		}

		public void createContent()
		{}

		public void installChangeListener(final Listener listener)
		{
			// The wrapper checks fDirtyable when each event arrives, so a later setDirtyable call
			// also affects listeners already installed.
			Listener theListener = new Listener()
			{
				public void handleEvent(Event event)
				{
					if (fDirtyable)
					{
						listener.handleEvent(event);
					}
				}
			};

			fGenerateIntoFileButton.addListener(SWT.Selection, theListener);
			fGenerateOnScreenButton.addListener(SWT.Selection, theListener);
			fGenerateTracesButton.addListener(SWT.Selection, theListener);
		}

		public void setDirtyable(boolean value)
		{
			fDirtyable = value;
		}
	}

	/**
	 * Constructor
	 */
	public GenerationLaunchMainTab(ILaunchConfigurationDialog dialog)
	{
		super(dialog);
	}

	public void showErrorMessage(String message, String toolTip)
	{
		// A null message hides and clears the icon and label; the toolTip argument is ignored in
		// that case.
		if (message == null)
		{
			fErrorIcon.setVisible(false);
			fErrorIcon.setToolTipText(""); //$NON-NLS-1$

			fErrorLabel.setText(""); //$NON-NLS-1$
			fErrorLabel.setVisible(false);

		}
		else
		{
			fErrorIcon.setVisible(true);
			fErrorLabel.setVisible(true);

			fErrorIcon.setToolTipText(toolTip);
			fErrorLabel.setText(message);
		}

		// layout(true) discards cached sizes so the label is re-measured after its text changes.
		fErrorLabel.getParent().layout(true);
	}

	@Override
	protected void createTabContent(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		// Two equal columns: groups spanning 2 take the full width, while the mode and traces
		// groups sit side by side in one row.
		container.setLayout(new GridLayout(2, true));
		setControl(container);

		Composite errorContainer = new Composite(container, SWT.NONE);
		errorContainer.setLayout(new GridLayout(2, false));
		errorContainer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

		createErrorField(errorContainer);

		// The cast requires createGeneratorInfoGroup, and any override of it, to return a Control.
		this.fGeneratorGroup = createGeneratorInfoGroup(container);
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		((Control) fGeneratorGroup).setLayoutData(layoutData);

		this.fModelGroup = createModelInfoGroup(container);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		((Control) fModelGroup).setLayoutData(layoutData);

		Control modeGroup = createModeGroup(container);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		modeGroup.setLayoutData(layoutData);

		Control tracesGroup = createTracesGroup(container);
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		tracesGroup.setLayoutData(layoutData);

		// Both sections start disabled to match the on-screen default selected in createModeGroup.
		this.fDirectoryGroup = new DirectoryInfoGroup(container, SWT.NONE,
				getLaunchConfigurationDialog());
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		fDirectoryGroup.setLayoutData(layoutData);
		fDirectoryGroup.setOutputSectionEnabled(false);
		fDirectoryGroup.setSourceSectionEnabled(false);

		Dialog.applyDialogFont(container);
		validate();
	}

	private void createErrorField(Composite container)
	{
		Label errorIcon = new Label(container, SWT.NONE);
		errorIcon.setImage(ImageUtils.getImage("com.mia.studio.common.ui.jface",
				"icons/ovr16/error.gif"));
		errorIcon.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));
		errorIcon.setVisible(false);
		this.fErrorIcon = errorIcon;

		this.fErrorLabel = new Label(container, SWT.NONE);
		fErrorLabel.setForeground(container.getDisplay().getSystemColor(SWT.COLOR_RED));
		// Spans numColumns - 1 columns, here 2 - 1 = 1, the cell right of the icon.
		fErrorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				((GridLayout) container.getLayout()).numColumns - 1, 1));

		fErrorLabel.setVisible(false);
	}

	protected IModelInfoGroup createModelInfoGroup(Composite container)
	{
		return new ModelInfoGroup(container, SWT.NONE, getLaunchConfigurationDialog(), this);
	}

	protected IGeneratorInfoGroup createGeneratorInfoGroup(Composite container)
	{
		// The anonymous subclass keeps the model group's metamodel in step with the generator
		// selection.
		return new GeneratorInfoGroup(container, SWT.NONE, getLaunchConfigurationDialog())
		{
			@Override
			protected void packageSelectionChanged(MSPackage msPackage)
			{
				super.packageSelectionChanged(msPackage);
				// The generator group is built before the model group, so callbacks arriving in
				// between find fModelGroup null.
				if (getModelInfoGroup() != null)
				{
					// A null package clears the metamodel to the empty string.
					getModelInfoGroup().setMetamodel((msPackage != null) ? msPackage.getMetamodelName() : "");
				}
			}

			@Override
			protected void bundleSymbolicNameChanged(String bundleSymbolicName, MSPackage preservingArtifact)
			{
				super.bundleSymbolicNameChanged(bundleSymbolicName, preservingArtifact);
				// Only an empty bundle name clears the metamodel; otherwise the value is left to
				// packageSelectionChanged.
				if (getModelInfoGroup() != null && Strings.isEmpty(bundleSymbolicName))
				{
					getModelInfoGroup().setMetamodel("");
				}
			}
		};
	}

	public IModelInfoGroup getModelInfoGroup()
	{
		return fModelGroup;
	}

	public IDirectoryInfoGroup getDirectoryInfoGroup()
	{
		return fDirectoryGroup;
	}

	public IGeneratorInfoGroup getGeneratorInfoGroup()
	{
		return fGeneratorGroup;
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
	{
		try
		{
			// A failure is only logged, so setDefaults never throws.
			GenerationLaunchUtils.fillDefaults(configuration);
		}
		catch (CoreException e)
		{
			MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
		}
	}

	public String getName()
	{
		return Messages.GenerationLaunchMainTab_TabTitle;
	}

	protected Control createModeGroup(Composite parent)
	{
		Group group = new Group(parent, SWT.NONE);
		group.setText(MessageFormat.format("  {0}  ", Messages.GenerationLaunchMainTab_ModeLabel)); //$NON-NLS-1$
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		group.setLayout(layout);

		fGenerateOnScreenButton = new Button(group, SWT.RADIO);
		fGenerateOnScreenButton.setText(Messages.GenerationLaunchMainTab_GenerateOnScreenLabel);
		fGenerateOnScreenButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));

		// SWT sends Selection to a radio both when it is selected and when it is deselected.
		// Reading the on-screen button's own state therefore covers both directions: choosing
		// into-file deselects on-screen, the event reports false, and the sections are enabled.
		fGenerateOnScreenButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				boolean selection = ((Button) event.widget).getSelection();

				fDirectoryGroup.setOutputSectionEnabled(!selection);
				fDirectoryGroup.setSourceSectionEnabled(!selection);
			}
		});

		fGenerateIntoFileButton = new Button(group, SWT.RADIO);
		fGenerateIntoFileButton.setText(Messages.GenerationLaunchMainTab_GenerateIntoFileLabel);
		fGenerateIntoFileButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));

		// Sets the initial mode to on-screen. This does not fire the listener, so the directory
		// sections are disabled separately in createTabContent.
		fGenerateOnScreenButton.setSelection(true);
		return group;
	}

	protected Control createTracesGroup(Composite parent)
	{
		Group group = new Group(parent, SWT.NONE);
		group.setText(MessageFormat.format("  {0}  ", Messages.GenerationLaunchMainTab_TracesLabel)); //$NON-NLS-1$
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		group.setLayout(layout);

		fGenerateTracesButton = new Button(group, SWT.CHECK);
		fGenerateTracesButton.setText(Messages.GenerationLaunchMainTab_GenerateTracesLabel);
		fGenerateTracesButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
		// The enabled state is fixed when the checkbox is created and is not refreshed by later
		// setScriptorEdition calls.
		fGenerateTracesButton.setEnabled(canUseGenerationTraces());
		return group;
	}

	private boolean canUseGenerationTraces()
	{
		// With no edition set, traces are unavailable.
		if (fScriptorEdition != null && fScriptorEdition.canUseGenerationTraces())
		{
			return true;
		}
		return false;
	}

	public Image getImage()
	{
		Image generateIcon = GenerationImageUtils.getImage("icons/full/eview16/generate.gif");
		return ImageUtils.addLogoOverlay("icons/full/eview16/generate.gif", generateIcon, IDecoration.BOTTOM_RIGHT);
	}

	public boolean isValid(ILaunchConfiguration launchConfig)
	{
		String msg = GenerationLaunchUtils.canBeLaunched(launchConfig);
		if (msg == null)
		{
			showErrorMessage(null, null);
		}
		else
		{
			showErrorMessage(MessageFormat
					.format(Messages.GenerationLaunchMainTab_RunConfigError, msg), msg);
		}
		// The error row is updated first; the result is true only if both the inherited check and
		// the launch check pass.
		if (isValid() && msg == null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public void setScriptorEdition(ScriptorEdition scriptorEdition)
	{
		fScriptorEdition = scriptorEdition;
	}

	public ILaunchInfoGroup[] getInfoGroups()
	{
		// Order is generator, model, directory, internal; before createTabContent the first three
		// entries are null.
		return new ILaunchInfoGroup[] { fGeneratorGroup, fModelGroup, fDirectoryGroup,
				fInternalInfoGroup };
	}

	public boolean generateOnScreen()
	{
		return fGenerateOnScreenButton.getSelection();
	}

	public void setGenerateOnScreen(boolean value)
	{
		// Both radios are set explicitly because programmatic setSelection neither clears the
		// sibling nor fires the listener, so the directory sections keep their state.
		fGenerateOnScreenButton.setSelection(value);
		fGenerateIntoFileButton.setSelection(!value);
	}

	public boolean generateIntoFile()
	{
		return fGenerateIntoFileButton.getSelection();
	}

	public void setGenerateIntoFile(boolean value)
	{
		// Same as setGenerateOnScreen but inverted; the directory sections are not updated here
		// either.
		fGenerateIntoFileButton.setSelection(value);
		fGenerateOnScreenButton.setSelection(!value);
	}

	public boolean generateTraces()
	{
		return fGenerateTracesButton.getSelection();
	}

	public void setGenerateTraces(boolean generateTraces)
	{
		fGenerateTracesButton.setSelection(generateTraces);
	}

}
