/*
 * Builds the main tab of the transformation launch dialog as a two-column grid: an error strip,
 * then the scenario, optional traces, options and model-mapping groups. Choosing a scenario pushes
 * it into the model-mapping group. isValid checks the configuration through
 * TransformationLaunchHelper and reports failures both in the inline red text and in the dialog's
 * title area. The traces group is created only when the scriptor edition allows traces, and
 * getInfoGroups and the options layout adapt to its absence. createTabContent must run before the
 * getters or showErrorMessage, because every group and error field is null until then.
 */
package com.mia.studio.transformation.ui.jface.internal.launch;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.launch.AbstractMiaToolLaunchTab;
import com.mia.studio.common.ui.jface.internal.launch.ILaunchInfoGroup;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.core.internal.launch.TransformationLaunchHelper;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The transformation launch first page.
 *
 */
public class TransformationLaunchMainTab extends AbstractMiaToolLaunchTab
        implements ITransformationLaunchMainTab {
    /**
     * Keeps reference on window scenario widgets.
     */
    private IScenarioInfoGroup fScenarioGroup;
    /**
     * Keeps reference on window scenario traces.
     */
    private ITracesInfoGroup fTraceGroup;
    /**
     * Keeps reference on window scenario options.
     */
    private IOptionsInfoGroup fOptionGroup;
    /**
     * Keeps reference on model mapping information.
     */
    private ModelMappingInfoGroup fModelMappingGroup;
    /**
     * Keeps reference on error label text.
     */
    private Text fErrorLabel;
    /**
     * The icon displayed next to errorLabel.
     */
    private Label fErrorIcon;
    /**
     * Creates a new <code>TransformationLaunchMainTab</code>.
     * @param containerDialog
     *            The dialog creating this tab.
     */
    public TransformationLaunchMainTab(ILaunchConfigurationDialog containerDialog) {
        // The dialog is handed to the base class and read back through
        // getLaunchConfigurationDialog when each group is built.
        super(containerDialog);
    }
    /**
     * Updates the error label with the given text.<br>
     * <br>
     * If message is <code>null</code>, then the error and
     * tooltip are reset to blank.
     * @param errorMessage
     *            The error message.
     * @param errorMessageTooltip
     *            The error message tool tip.
     */
	public void showErrorMessage(String errorMessage, String errorMessageTooltip) {
	    // A null message hides both icon and label and empties their text, so an old error cannot
	    // reappear later; the tooltip argument is ignored in this branch.
	    if (errorMessage == null) {
            fErrorIcon.setVisible(false);
            fErrorIcon.setToolTipText(""); //$NON-NLS-1$
            fErrorLabel.setText(""); //$NON-NLS-1$
            fErrorLabel.setVisible(false);
        } else {
            fErrorIcon.setVisible(true);
            fErrorLabel.setVisible(true);
            fErrorIcon.setToolTipText(errorMessageTooltip);
            fErrorLabel.setText(errorMessage);
        }
	    // Forces the layout on the parent composite
	    fErrorLabel.getParent().layout(true);
    }
    /**
     * Creates a place holder for error message.
     * @param parent The parent.
     */
    private void createErrorField(Composite parent) {
        // The icon sits in the first grid column, right-aligned, and stays hidden until
        // showErrorMessage receives a non-null message.
        final Label errorIcon = new Label(parent, SWT.NONE);
        errorIcon.setImage(ImageUtils
                .getImage("com.mia.studio.common.ui.jface", "icons/ovr16/error.gif")); //$NON-NLS-1$//$NON-NLS-2$
        errorIcon.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        errorIcon.setVisible(false);
        fErrorIcon = errorIcon;

        fErrorLabel = TransformationViewHelper.createText(parent, SWT.WRAP);
        fErrorLabel.setEditable(false);
        fErrorLabel.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));        
        // The label spans every column but the icon's and two rows. In createTabContent the parent
        // grid has 2 columns, so the span is 2 - 1 = 1. The cast needs the parent's GridLayout to
        // be set before this method runs.
        fErrorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
                ((GridLayout) parent.getLayout()).numColumns - 1, 2));
        fErrorLabel.setVisible(false);
    }
    /**
     * {@inheritDoc}
     */
    public ILaunchInfoGroup[] getInfoGroups() {
        ILaunchInfoGroup[] groups;
        // A null traces group means the edition disallowed traces, so three groups are returned
        // instead of four. The order is scenario, traces when present, options, then mapping.
        if (fTraceGroup == null) {
            groups = new ILaunchInfoGroup[] {fScenarioGroup, fOptionGroup,
                    fModelMappingGroup};
        } else {
            groups = new ILaunchInfoGroup[] {fScenarioGroup, fTraceGroup,
                    fOptionGroup, fModelMappingGroup};
        }
        return groups;
    }
    /**
     * {@inheritDoc}
     */
    public void createTabContent(Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        // Uses two equal-width columns. The error strip, scenario and mapping groups span both
        // columns, while traces and options share one row when traces exist.
        composite.setLayout(new GridLayout(2, true));
        setControl(composite);

        final Composite errorCompo = new Composite(composite, SWT.NONE);
        errorCompo.setLayout(new GridLayout(2, false));
        // Puts the error strip at the top across both columns; its own two-column grid is what
        // createErrorField divides between icon and text.
        errorCompo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        createErrorField(errorCompo);

        fScenarioGroup = new ScenarioInfoGroup(composite, SWT.NONE,
                getLaunchConfigurationDialog()) {

                    @Override
                    protected void scenarioSelectionChanged(MSTransformationScenario scenario) {
                        super.scenarioSelectionChanged(scenario);
                        // The mapping group is built after the scenario group, so a selection
                        // event fired before then finds it null; the check skips the update in
                        // that case.
                        if (getModelMappingInfos() != null) {
                            getModelMappingInfos().setArtefact(scenario);
                        }
                    }                    
                };
        ((ScenarioInfoGroup) fScenarioGroup).setLayoutData(new GridData(SWT.FILL,
                SWT.NONE, true, false, 2, 1));
        // The edition is checked once here; the decision fixes the layout for this tab's lifetime.
        if (canUseTraces()) {
            fTraceGroup = new TracesInfoGroup(composite, SWT.NONE,
                    getLaunchConfigurationDialog());
            ((TracesInfoGroup) fTraceGroup).setLayoutData(new GridData(SWT.FILL,
                    SWT.NONE, true, false, 1, 1));
        }
        fOptionGroup = new OptionsInfoGroup(composite, SWT.NONE,
                getLaunchConfigurationDialog());
        ((OptionsInfoGroup) fOptionGroup).setLayoutData(new GridData(SWT.FILL,
                SWT.FILL, true, false, fTraceGroup == null ? 2 : 1, 1));
        fModelMappingGroup = new ModelMappingInfoGroup(composite, SWT.NONE,
                getLaunchConfigurationDialog());
        // Only the mapping group grabs extra vertical space, so it absorbs any growth when the
        // dialog is resized.
        fModelMappingGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                true, 2, 1));
    }
    /**
     * {@inheritDoc}
     */
    public void setDefaults(ILaunchConfigurationWorkingCopy workingCopy) {
        // Default attribute values come entirely from the shared launch helper, so this tab adds
        // none of its own.
        TransformationLaunchHelper.fillDefaults(workingCopy);
    }
    /**
     * {@inheritDoc}
     */
    public String getName() {
        return Messages.TransformationLaunchMainTab_TabName;
    }
    /**
     * {@inheritDoc}
     */
    public IScenarioInfoGroup getScenarioInfos() {
        return fScenarioGroup;
    }
    /**
     * Tells whether current license allows the use of traces.
     * @return <code>true</code> if the current license allows the use of
     * traces or in case of an error, <code>false</code> otherwise.
     */
    private static boolean canUseTraces() {
        // Starts as true, so a CoreException while reading the edition is logged and traces stay
        // enabled.
        boolean result = true;
        try {
            result = IScriptorFactory.INSTANCE.getScriptor().getEdition()
                    .canUseTraces();
        } catch (CoreException e) {
            MiaStudioLogger.logError(e, TransformationUiJfacePlugin.getDefault());
        }
        return result;
    }
    /**
     * {@inheritDoc}
     */
    public ITracesInfoGroup getTraceInfos() {
        // The check is made again on each call. When traces are allowed, this returns the field,
        // which is null before createTabContent has run.
        if (!canUseTraces()) {
            throw new UnsupportedOperationException("Your current Mia-Studio license does not allow the use of traces");  //$NON-NLS-1$
        }
        return fTraceGroup;
    }
    /**
     * {@inheritDoc}
     */
    public IOptionsInfoGroup getOptionInfos() {
        return fOptionGroup;
    }
    
    /**
     * {@inheritDoc}
     */
    public IModelMappingInfoGroup getModelMappingInfos() {
        return fModelMappingGroup;
    }    
    /**
     * {@inheritDoc}
     */
    public boolean isValid(ILaunchConfiguration config) {
        // The base validity is the starting point; the launchable check below can only turn it
        // from true to false, never the reverse.
        boolean result = isValid();
        // Checks launchable status.
        final IStatus status = TransformationLaunchHelper.isLaunchable(config);
        if (!status.isOK()) {
            result = false;
            // The inline text wraps the status message in a formatted template, while the tooltip
            // and the dialog's title area show the raw message. The next line assumes the launch
            // dialog is a TitleAreaDialog.
            showErrorMessage(MessageFormat.format(Messages.TransformationLaunchMainTab_NotEvaluableMessage, status.getMessage()), status.getMessage());            
            ((TitleAreaDialog) getLaunchConfigurationDialog()).setErrorMessage(status.getMessage());
        } else {
            // A launchable configuration clears any earlier inline error by passing null.
            showErrorMessage(null, null);
        }
        return result;
    }
    /**
     * {@inheritDoc}
     */
    public Image getImage() {        
        // The shortcut's configuration chooser uses the same icon, so this tab and that list look
        // alike.
        return TransformationImageUtils.getImage(
                "icons/full/eview16/scenario_evaluation.gif"); //$NON-NLS-1$
    }
}
