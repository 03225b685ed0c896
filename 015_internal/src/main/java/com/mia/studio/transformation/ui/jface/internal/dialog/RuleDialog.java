package com.mia.studio.transformation.ui.jface.internal.dialog;

import com.mia.common.util.Strings;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.ITransformationEditorHelper;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.RuleSetEditorInput;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.operation.RuleLifecycleOperation;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.operation.RulePropertiesEditOperation;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.propertypage.RulePropertyPage;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import java.text.MessageFormat;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import scriptor.trans.rules.QARule;
import scriptor.trans.rules.Rule;
import scriptor.trans.rules.RuleActionFactory;
import scriptor.trans.rules.RuleQueryFactory;

/**
 * The Class RuleDialog.
 *
 * @see RulePropertyPage The properties page where the data is actually edited.
 *      Although the definitive source
 *      of the data, this page is created as late as the dialog is open, so we
 *      must keep the edited values by ourselves.
 */
public class RuleDialog extends TitleAreaDialog implements IRuleDialog {

    /**
     * The Class RuleNameValidator. This validates a rule over its name in
     * the context of a parent rule.
     *
     */
    private static class RuleNameValidator implements IInputValidator {
        /**
         * Parent rule under which a new sub-rule name must be valid; ensureSubRuleNameIsValid
         * reports a bad name with an IllegalArgumentException.
         */
        private final Rule fParentRule;

        /**
         * Instantiates a new rule name validator.
         * 
         * @param parentRule
         *            the parent rule
         */
        public RuleNameValidator(Rule parentRule) {
            this.fParentRule = parentRule;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.jface.dialogs.IInputValidator#isValid(java.lang.String)
         */
        @Override
        public String isValid(String newText) {
            // Null means valid, as IInputValidator expects; otherwise the exception message
            // becomes the error text.
            String errorMessage = null;

            try {
                this.fParentRule.ensureSubRuleNameIsValid(newText);
            } catch (IllegalArgumentException ex) {
                errorMessage = ex.getMessage();
            }

            return errorMessage;
        }
    };

    /**
     * The Constant MARGIN_SIZE.
     */
    public static final int MARGIN_SIZE = 15;

    /**
     * Created eagerly so setters before open have a target; its controls are built only in
     * createDialogArea.
     */
    private final RulePropertyPage fPage;

    // after the return of open(), keep a copy of the data as inserted into the
    // edited
    // page, so that we can create/edit the rule with this data
    // and finally save to the result fields - this is used to distinguish
    // between data
    // the user input and data that will go to a rule instance

    private String fResultName;

    private RuleQueryFactory fResultQueryKind;

    private RuleActionFactory fResultActionKind;

    private String fResultDocumentation;

    private String fDescription;

    private IInputValidator fRuleNameValidator;

    /**
     * Starts true; commit overwrites it with the page value on OK.
     */
    private boolean fResultRuleEnabled;

    /**
     * Instantiates a new rule dialog.
     * 
     * @param parentShell
     *            the parent shell
     */
    protected RuleDialog(Shell parentShell) {
        super(parentShell);
        this.fResultRuleEnabled = true;
        this.fPage = new RulePropertyPage();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.
     * widgets.Shell)
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);

        newShell.setText(Messages.RuleDialog_RuleProperties);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.window.Window#createContents(org.eclipse.swt.widgets
     * .Composite)
     */
    @Override
    protected Control createContents(Composite parent) {
        Control control = super.createContents(parent);
        // The message can be set only after super.createContents has built the title area.
        setMessage(getDescription());

        // retrieve images
        ImageDescriptor ruleImage = TransformationImageUtils.getImageDescriptor("icons/full/obj16/rule.gif");
        Image ruleSetImage = TransformationImageUtils.getImage("icons/full/wizban/newruleset_wiz.png");
        setTitleImage(
                ImageUtils.getOverlayImage("com.mia.studio.transformation.ui.jface", "BANNER_RULE_PROPERTIES",
                        ruleSetImage, ruleImage, IDecoration.BOTTOM_LEFT));

        // resize the dialog accordingly
        control.pack();
        // Content packed to 400x300 gives a minimum and initial shell size of 430x330.
        Point size = control.getSize();
        Point minimumSize = new Point(size.x + MARGIN_SIZE * 2, size.y + MARGIN_SIZE * 2);
        getShell().setMinimumSize(minimumSize);
        getShell().setSize(minimumSize);

        // center the new dialog on its parent
        Rectangle parentDim = getShell().getParent().getBounds();
        // Math.abs keeps the offset positive when the dialog is wider or taller than its parent.
        getShell().setLocation(parentDim.x + Math.abs(parentDim.width - minimumSize.x) / 2,
                parentDim.y + Math.abs(parentDim.height - minimumSize.y) / 2);

        // we need to validate
        validate();

        return control;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.
     * widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        Control control = this.fPage.createContents(container);
        control.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Revalidates on every page edit so the error message and OK button stay in step with the
        // input.
        this.fPage.getModifyListenerSupport().addListener(new Listener() {

            /*
             * (non-Javadoc)
             * 
             * @see
             * org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.
             * widgets.Event)
             */
            @Override
            public void handleEvent(Event event) {
                validate();
            }
        });

        return container;
    }

    /**
     * Sets the description.
     * 
     * @param aDescription
     *            the new description
     */
    public void setDescription(String aDescription) {
        this.fDescription = aDescription;
    }

    /**
     * Set the name validator.
     * 
     * @param validator
     *            the rule name validator
     */
    public void setNameValidator(IInputValidator validator) {
        this.fRuleNameValidator = validator;
    }

    /**
     * Gets the description.
     * 
     * @return String The description
     */
    public String getDescription() {
        if (this.fDescription == null) {
            this.fDescription = Messages.RuleDialog_EditRuleProperties;
        }

        return this.fDescription;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#isResizable()
     */
    @Override
    protected boolean isResizable() {
        return true;
    }

    /**
     * Validate the new entered rule.
     */
    protected void validate() {
        String errorMessage = null;

        // rule must have a name
        if (Strings.isEmpty(getRuleName())) {
            errorMessage = Messages.RuleDialog_MissingRuleName;
        } else if (getQueryKind() == null) {
            errorMessage = Messages.RuleDialog_MissingQueryKind;
        } else if (getActionKind() == null) {
            errorMessage = Messages.RuleDialog_MissingActionKind;
        } else if (this.fRuleNameValidator != null) {
            errorMessage = this.fRuleNameValidator.isValid(getRuleName());
        }

        if (errorMessage == null) {
            setErrorMessage(null);
            // getButton needs the button bar, which exists only after super.createContents.
            getButton(Window.OK).setEnabled(true);
        } else {
            setErrorMessage(errorMessage);
            getButton(Window.OK).setEnabled(false);
        }
    }

    // we must collect a copy of the input as it will be removed from screen

    /**
     * Commit.
     */
    public void commit() {
        // The result fields keep a copy because super.okPressed closes the dialog and disposes the
        // page controls; the open methods read these after open returns.
        this.fResultName = this.fPage.getRuleName();
        this.fResultActionKind = this.fPage.getActionFactory();
        this.fResultQueryKind = this.fPage.getQueryFactory();
        this.fResultDocumentation = this.fPage.getDocumentation();
        this.fResultRuleEnabled = this.fPage.isRuleEnabled();

        super.okPressed();
    }

    /**
     * Cancel.
     */
    public void cancel() {
        super.cancelPressed();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
     */
    @Override
    protected void cancelPressed() {
        cancel();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed() {
        commit();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mia.studio.transformation.ui.jface.internal.dialog.IRuleDialog#
     * getResultQueryKind()
     */
    @Override
    public RuleQueryFactory getResultQueryKind() {
        return this.fResultQueryKind;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mia.studio.transformation.ui.jface.internal.dialog.IRuleDialog#
     * getResultRuleName()
     */
    @Override
    public String getResultRuleName() {
        return this.fResultName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mia.studio.transformation.ui.jface.internal.dialog.IRuleDialog#
     * getResultActionKind()
     */
    @Override
    public RuleActionFactory getResultActionKind() {
        return this.fResultActionKind;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mia.studio.transformation.ui.jface.internal.dialog.IRuleDialog#getRuleName
     * ()
     */
    @Override
    public String getRuleName() {
        return this.fPage.getRuleName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mia.studio.transformation.ui.jface.internal.dialog.IRuleDialog#setRuleName
     * (java.lang.String)
     */
    @Override
    public void setRuleName(String name) {
        this.fPage.setRuleName(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mia.studio.transformation.ui.jface.internal.dialog.IRuleDialog#
     * getQueryKind()
     */
    @Override
    public RuleQueryFactory getQueryKind() {
        return this.fPage.getQueryFactory();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mia.studio.transformation.ui.jface.internal.dialog.IRuleDialog#
     * setQueryKind(scriptor.trans.rules.RuleQueryFactory)
     */
    @Override
    public void setQueryKind(RuleQueryFactory kind) {
        this.fPage.setQueryFactory(kind);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mia.studio.transformation.ui.jface.internal.dialog.IRuleDialog#
     * getActionKind()
     */
    @Override
    public RuleActionFactory getActionKind() {
        return this.fPage.getActionFactory();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mia.studio.transformation.ui.jface.internal.dialog.IRuleDialog#
     * setActionKind(scriptor.trans.rules.RuleActionFactory)
     */
    @Override
    public void setActionKind(RuleActionFactory kind) {
        this.fPage.setActionFactory(kind);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mia.studio.transformation.ui.jface.internal.dialog.IRuleDialog#
     * getDocumentation()
     */
    @Override
    public String getDocumentation() {
        return this.fPage.getDocumentation();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mia.studio.transformation.ui.jface.internal.dialog.IRuleDialog#
     * setDocumentation(java.lang.String)
     */
    @Override
    public void setDocumentation(String documentation) {
        this.fPage.setDocumentation(documentation);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mia.studio.transformation.ui.jface.internal.dialog.IRuleDialog#
     * getResultDocumentation()
     */
    @Override
    public String getResultDocumentation() {
        return this.fResultDocumentation;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mia.studio.transformation.ui.jface.internal.dialog.IRuleDialog#isRuleEnabled
     * ()
     */
    @Override
    public boolean isRuleEnabled() {
        return this.fPage.isRuleEnabled();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mia.studio.transformation.ui.jface.internal.dialog.IRuleDialog#setRuleEnabled
     * (boolean)
     */
    @Override
    public void setRuleEnabled(boolean value) {
        this.fPage.setRuleEnabled(value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mia.studio.transformation.ui.jface.internal.dialog.IRuleDialog#
     * getResultRuleEnabled()
     */
    @Override
    public boolean getResultRuleEnabled() {
        return this.fResultRuleEnabled;
    }

    /**
     * Open edit.
     * 
     * @param shell
     *            the shell
     * @param rule
     *            the rule
     * @return the int
     */
    public static int openEdit(Shell shell, QARule rule) {
        RuleDialog dialog = new RuleDialog(shell);
        // These setters run before open and go to the page before its controls exist.
        dialog.setRuleName(rule.getName());

        // A rule without query or action leaves that kind unset, so validate reports it and OK
        // stays disabled until one is chosen.
        if (rule.getQuery() != null) {
            dialog.setQueryKind(rule.getQuery().getFactory());
        }

        if (rule.getAction() != null) {
            dialog.setActionKind(rule.getAction().getFactory());
        }

        // Empty documentation is not passed to the page.
        if (!Strings.isEmpty(rule.getDocumentation())) {
            dialog.setDocumentation(rule.getDocumentation());
        }

        dialog.setRuleEnabled(rule.isEnabled());

        dialog.setBlockOnOpen(true);
        int returnCode = dialog.open();

        if (returnCode == Window.OK) {
            // The editor for the rule set is the context of the undoable edit.
            IAdaptable info = ITransformationEditorHelper.INSTANCE.findEditor(new RuleSetEditorInput(rule.getRuleSet(),
                    rule));

            // fix the rule name, query and action kind
            String newName = dialog.getResultRuleName();
            RuleQueryFactory queryKind = dialog.getResultQueryKind();
            RuleActionFactory actionKind = dialog.getResultActionKind();
            String documentation = dialog.getResultDocumentation();
            boolean enabled = dialog.getResultRuleEnabled();

            // save
            try {
                RulePropertiesEditOperation operation = new RulePropertiesEditOperation(rule, newName, queryKind,
                        actionKind);
                operation.setDocumentation(documentation);
                operation.setRuleEnabled(enabled);
                operation.setEditionContext(info);
                // On ExecutionException the user is informed and the error logged, but the method
                // still returns OK.
                ViewUtils.runUndoableOperation(operation, null, info);
            } catch (ExecutionException ex) {
                MessageDialog.openInformation(shell, Messages.RuleDialog_RulePropertiesError,
                        MessageFormat.format(Messages.RuleDialog_PropertiesSaveFailureMessage, rule.getQualifiedName()));
                MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
            }
        }

        return returnCode;
    }

    /**
     * Open new.
     * 
     * @param shell
     *            the shell
     * @param parentRule
     *            the parent rule
     * @return the rule
     */
    public static Rule openNew(Shell shell, Rule parentRule) {
        // An insertion index of -1 is passed through to RuleLifecycleOperation.newRule.
        return openNew(shell, -1, parentRule);
    }

    /**
     * Open new.
     * 
     * @param shell
     *            the shell
     * @param insertionIndex
     *            the insertion index
     * @param parentRule
     *            the parent rule
     * @return the rule
     */
    public static Rule openNew(Shell shell, int insertionIndex, Rule parentRule) {
        RuleDialog dialog = new RuleDialog(shell);
        dialog.setBlockOnOpen(true);
        dialog.setDescription(Messages.RuleDialog_ConfigureTheNewRule);
        // Only new rules validate their name against the parent rule; openEdit sets no validator.
        dialog.setNameValidator(new RuleNameValidator(parentRule));
        // New rules start enabled.
        dialog.setRuleEnabled(true);

        Rule result = null;
        if (dialog.open() == Window.OK) {
            IAdaptable info = ITransformationEditorHelper.INSTANCE.findEditor(new RuleSetEditorInput(parentRule
                    .getRuleSet(), parentRule));

            String newName = dialog.getResultRuleName();
            RuleQueryFactory queryKind = dialog.getResultQueryKind();
            RuleActionFactory actionKind = dialog.getResultActionKind();
            String documentation = dialog.getResultDocumentation();
            boolean enabled = dialog.getResultRuleEnabled();

            // now create the rule
            try {
                RuleLifecycleOperation operation = RuleLifecycleOperation.newRule(parentRule, newName, queryKind,
                        actionKind, insertionIndex);
                operation.setDocumentation(documentation);
                operation.setRuleEnabled(enabled);
                operation.setEditionContext(info);

                ViewUtils.runUndoableOperation(operation, null, info);

                // Set only when the operation ran without an ExecutionException; otherwise null is
                // returned even after OK.
                result = operation.getResult();
            } catch (ExecutionException ex) {
                MessageDialog.openInformation(shell, Messages.RuleDialog_NewRuleError,
                        MessageFormat.format(Messages.RuleDialog_NewRuleErrorMessage, newName));
                MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
            }
        }

        return result;
    }
}
