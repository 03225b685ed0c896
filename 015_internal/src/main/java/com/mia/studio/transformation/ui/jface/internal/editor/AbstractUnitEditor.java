/*
 * Hosts a unit editor made of inner editors: the part at index 0 is the tree explorer and the part
 * at index 1 is the element editor container, laid side by side in a horizontal sash under a form
 * heading with a save button and a one-line message area. The init methods register a selection
 * provider wrapper, resolvable property change support, a workspace resource listener, the editor
 * tracker and project manager activity support, and dispose unregisters them. Resolve errors reach
 * the message area through setResolveMessage, which remembers the last error so a repeat is not
 * shown twice. Actions come from per-inner-editor caches, with the shared action support as
 * fallback, and the Locked flag turns reload calls into a pending ReloadRequest.
 */
package com.mia.studio.transformation.ui.jface.internal.editor;

import com.mia.common.Resolvable;
import com.mia.common.ResolveException;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.editor.action.EditorHandlerAction;
import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchUtil;
import com.mia.studio.common.ui.jface.internal.viewers.SelectionProviderWrapper;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.action.BackingActionSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.action.IActionSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.handler.CopyResolvableHandler;
import com.mia.studio.transformation.ui.jface.internal.editor.handler.PasteResolvableHandler;
import com.mia.studio.transformation.ui.jface.internal.editor.util.ICurrentEditorAware;
import com.mia.studio.transformation.ui.jface.internal.editor.util.ProjectManagerActivitySupport;
import com.mia.studio.transformation.ui.jface.internal.editor.util.ResolvableEditorPropertyChangeSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.util.SelectionProviderSwitcher;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.internal.part.StatusPart;
import org.eclipse.ui.operations.UndoRedoActionGroup;
import org.eclipse.ui.part.MultiEditorInput;

import scriptor.trans.rules.ModelMapping;
import scriptor.trans.rules.ProjectManagerActivityListener;
import scriptor.trans.rules.ProjectUnit;
import scriptor.trans.rules.Rule;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.internal.AbstractResolvable;

public abstract class AbstractUnitEditor extends AbstractResolvableMultiEditor implements ICurrentEditorAware, IActionSupport,
        IUnitEditor {

    /**
     * Bit flags kept together in fFlags; each code is a distinct bit, so several flags can be set
     * at once.
     */
    public enum Flag {
        Locked(0x1), ReloadRequest(0x10);

        public final int code;

        Flag(int aCode) {
            this.code = aCode;
        }
    }

    /* Fields */

    private Form fForm;

    /**
     * The message area widgets are created by createMessageArea during createPartControl and stay
     * null if the input status is not OK; isControlDisposed reports true while fMsgArea is null.
     */
    private Label fMsgIconLabel;

    private Label fMsgLabel;

    private Composite fMsgArea;

    private Hyperlink fMsgLink;

    /**
     * Created lazily by getUndoContext on first use.
     */
    private EditorUndoContext fUndoContext;

    private SelectionProviderWrapper fSelectionProviderWrapper;

    /**
     * Filled by cacheActions and emptied by uncacheActions; getAction consults the entry of the
     * current inner editor before the default action support.
     */
    private final Map<IEditorPart, BackingActionSupport> fEditorToActionsMap = new HashMap<>();

    /**
     * Holds the value returned by WorkbenchUtil.synchronize for this editor; init passes it, not
     * this, to the property change support.
     */
    private final IUnitEditor fSelf;

    /**
     * Set by setCurrentEditor; while non-null, getAction looks up that editor's cached actions
     * first.
     */
    private IEditorPart fCurrentEditor;

    /**
     * The error most recently passed to setResolveMessage, compared by checkMessageAndTarget to
     * suppress showing the same message again.
     */
    private ResolveException fLastError;

    /**
     * Bit set of Flag codes; setFlag changes it while holding this editor's monitor.
     */
    private int fFlags;

    /* Constructors */

    protected <T extends IUnitEditor> AbstractUnitEditor(Class<T> api) {
        // api.cast throws ClassCastException if the concrete subclass does not implement the
        // interface passed in.
        fSelf = (IUnitEditor) WorkbenchUtil.synchronize(api, api.cast(this));
        fFlags = 0x0;
    }

    /* Methods */

    protected void init(IEditorSite site, IUnitEditorInput input) throws PartInitException {
        // The tab title comes from the artefact name before anything else is set up.
        setPartName(input.getArtefact().getName());
        site.setSelectionProvider(getSelectionProviderWrapper());

        // An input without a resolved element is restored first; a CoreException is only logged at
        // info level, so opening continues.
        if (null == input.getElement()) {
            try {
                input.restore();

            } catch (CoreException ex) {
                MiaStudioLogger.logInfo(ex, TransformationUiJfacePlugin.getDefault());
            }
        }

        // An IllegalStateException from the property change support install aborts opening with a
        // PartInitException carrying the input's status.
        try {
            ResolvableEditorPropertyChangeSupport.install(getSelf(), input.getUnit());

        } catch (IllegalStateException e) {
            throw new PartInitException(input.getStatus());
        }

        // The input's resource monitor is registered here and removed in dispose.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(input.getResourceMonitor());

        ITransformationEditorHelper.INSTANCE.getTracker().track(this);

        if (DebugUtils.isJunoOrGreater()) {
            ProjectExplorerFocusFix.install(site.getWorkbenchWindow());
        }

        ProjectManagerActivitySupport.install(this, ProjectManagerActivityListener.ActivityKind.ArtifactChanged);
    }

    /**
     * Gives each inner part that implements IUnitInnerEditor this editor as its master; other
     * parts are left as they are. createPartControl calls it before any inner control exists.
     */
    protected void configureInnerUnitEditors() {
        for (IEditorPart innerPart : getInnerEditors()) {
            if (innerPart instanceof IUnitInnerEditor) {
                ((IUnitInnerEditor) innerPart).setMaster(this);
            }
        }
    }

    @Override
    public void init(IEditorSite site, MultiEditorInput input) throws PartInitException {
        super.init(site, input);
        init(site, (IUnitEditorInput) input.getInput()[0]);
    }

    /**
     * Removes the ProjectUnit from the editor input and refreshes the explorer labels.
     */
    public final void reset() {
        getResolvableEditorInput().getArtefact();
        getResolvableEditorInput().setUnit(null);
        UnitExplorerEditorPart explorer = getExplorer();
        if (null != explorer) {
            explorer.refreshLabels();
        }
    }

    /**
     * Unwraps a MultiEditorInput to its first sub-input; returns null when the resulting input is
     * not an IUnitEditorInput, so isDirty, createPartControl and dispose check for null.
     */
    public IUnitEditorInput getResolvableEditorInput() {
        IUnitEditorInput editorInput = null;
        IEditorInput baseInput = super.getEditorInput();

        if (baseInput instanceof MultiEditorInput) {
            baseInput = ((MultiEditorInput) baseInput).getInput()[0];
        }

        if (baseInput instanceof IUnitEditorInput) {
            editorInput = (IUnitEditorInput) baseInput;
        }

        return editorInput;
    }

    /**
     * Saves nothing for read-only inputs or inputs without a file; the early return still goes
     * through the finally block, which ends the monitor and fires a dirty state change.
     */
    @Override
    public void doSave(IProgressMonitor progressMonitor) {

        SubMonitor monitor = SubMonitor.convert(progressMonitor);
        try {
            IFile file = getResolvableEditorInput().getUnitFile();
            if ((getResolvableEditorInput().isReadOnly()) || (null == file)) {
                return;
            }

            ProjectUnit unit = getResolvableEditorInput().getUnit();

            // The 100 ticks split as 10 up front, 25 per inner editor and 20 plus 20 at the end;
            // with the two inner editors this gives 10 + 50 + 40 = 100.
            monitor.beginTask(MessageFormat.format("Saving {0}", getTitle()), 100);

            monitor.worked(10);

            // Every inner editor is cast to IUnitInnerEditor and saves before the unit itself is
            // written to its file.
            for (IEditorPart innerEditor : getInnerEditors()) {
                ((IUnitInnerEditor) innerEditor).doInnerSave(monitor.newChild(25));
            }

            unit.save(file);

            monitor.worked(20);
            monitor.worked(20);

        } catch (CoreException ex) {
            // A failing save is only logged; the finally block still runs.
            MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());

        } finally {

            if (null != progressMonitor) {
                progressMonitor.done();
            }

            dirtyStateChanged();
        }
    }

    public IUnitEditor getSelf() {
        return fSelf;
    }

    @Override
    public boolean isDirty() {
        if (getResolvableEditorInput() == null)
            return false;
        if ((getResolvableEditorInput().getUnit().isModified()) || (getElementEditorContainer().isDirty()))
            return true;
        return false;
    }

    /**
     * Relies on the element editor container being the second inner editor.
     */
    private UnitElementEditorPart getElementEditorContainer() {
        return (UnitElementEditorPart) getInnerEditors()[1];
    }

    public void createPartControl(Composite parent) {
        // A rule set or service set editor opened on a file only hands it on and closes itself
        if (getResolvableEditorInput() == null)
            return;

        // A non-OK input status skips the form entirely and shows a StatusPart with that status
        // instead.
        IStatus inputStatus = getResolvableEditorInput().getStatus();

        if (inputStatus.isOK()) {
            FormToolkit toolkit = new FormToolkit(parent.getDisplay());

            Resolvable element = getResolvableEditorInput().getElement();

            toolkit = new FormToolkit(parent.getDisplay());
            this.fForm = toolkit.createForm(parent);
            GridData formData = new GridData(SWT.FILL, SWT.FILL, true, true);
            // The form asks for at least 400 by 400 pixels in its grid cell.
            formData.minimumHeight = 400;
            formData.minimumWidth = 400;
            this.fForm.setLayoutData(formData);
            ToolBarManager toolbarManager = (ToolBarManager) this.fForm.getToolBarManager();
            toolkit.decorateFormHeading(this.fForm);
            populateFormToolBar(toolbarManager);
            // Read-only inputs get a suffix in the heading, shaped as the name followed by
            // [read-only text,edition name edition].
            StringBuilder headerText = new StringBuilder(getResolvableEditorInput().getName());
            if (getResolvableEditorInput().isReadOnly()) {
                headerText.append('[').append(Messages.AbstractUnitEditor_ReadOnly);
                headerText.append(',').append(getResolvableEditorInput().getScriptorEdition().getEdition().getName())
                        .append(' ')
                        .append("edition").append(']');
            }
            this.fForm.setText(headerText.toString());
            this.fForm.setImage(TransformationImageUtils.getImage(getUnitIconPath()));
            Composite formBody = this.fForm.getBody();
            GridLayout fbLayout = new GridLayout();
            fbLayout.marginWidth = 3;
            fbLayout.marginHeight = 3;
            formBody.setLayout(fbLayout);

            // The message area is created first, so it sits in the body grid above the sash.
            createMessageArea(formBody, toolkit);
            SashForm sashForm = new SashForm(formBody, SWT.HORIZONTAL);
            sashForm.setSashWidth(5);
            sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            toolkit.adapt(sashForm);

            // Masters are set before the inner controls are built inside the sash.
            configureInnerUnitEditors();
            for (IEditorPart innerEditor : getInnerEditors()) {
                createInnerPartControl(sashForm, innerEditor);
            }

            // Set after the inner controls exist, because SashForm rejects a weights array whose
            // length differs from its child count; with two inner editors the explorer gets 30
            // percent of the width and the element editor 70.
            sashForm.setWeights(new int[] { 30, 70 });

            UnitExplorerEditorPart explorer = getExplorer();
            if (null != explorer) {
                // The explorer contents are initialized before the action bars, whose shortcut
                // overrides use the explorer's viewer control.
                explorer.initContents();
            }

            initializeActionBars(getEditorSite());
            // The element carried by the input is selected without refreshing labels.
            if (null != element) {
                revealElement(element, false);
            }

        } else {
            @SuppressWarnings("unused")
            Object part = new StatusPart(parent, inputStatus);
        }
    }

    /**
     * Creates the editor's actions, adds undo and redo handlers bound to this editor's undo
     * context, then overrides the explorer control's shortcuts with this editor's action support.
     */
    private void initializeActionBars(IEditorSite site) {
        createActions();
        IActionBars actionBars = site.getActionBars();

        IUndoContext undoContext = getUndoContext();
        if (undoContext != null) {
            UndoRedoActionGroup undoRedoActionGroup = new UndoRedoActionGroup(site, undoContext, false);
            undoRedoActionGroup.fillActionBars(actionBars);
        }
        UnitExplorerEditorPart explorer = getExplorer();
        if (null != explorer) {
            // Override the default shortcuts of the explorer control
            overrideShortCuts(explorer.getViewer().getControl(), getActionSupport());
        }

    }

    /**
     * An empty selection yields a null first element, which still updates the message and is
     * passed on to the element editor container.
     */
    protected void explorerSelectionChanged(IStructuredSelection selection) {
        Object element = selection.getFirstElement();
        updateElementControls(element);
        getElementEditorContainer().openElementEditor(element);
    }

    public void markLocation() {
        getSite().getPage().getNavigationHistory().markLocation(this);
    }

    /**
     * Only Resolvable elements update the message area; the explorer row is refreshed for any
     * element.
     */
    private void updateElementControls(Object element) {
        if (element instanceof Resolvable) {
            showResolvableError((Resolvable) element);
        }
        UnitExplorerEditorPart explorer = getExplorer();
        if (null != explorer) {
            explorer.getViewer().refresh(element, true);
        }
    }

    /**
     * Any element that is not a Service is cast to Rule, so callers must pass one of the two; the
     * toggled row is refreshed and the dirty state re-evaluated.
     */
    public void actionToggleEnabledState(Object element) {
        if (element instanceof Service) {
            Service service = ((Service) element);
            service.setEnabled(!service.isEnabled());
        } else {
            Rule rule = ((Rule) element);
            rule.setEnabled(!rule.isEnabled());
        }

        UnitExplorerEditorPart explorer = getExplorer();
        if (null != explorer) {
            explorer.getViewer().refresh(element);
        }
        dirtyStateChanged();
    }

    /**
     * Returns null when there are no inner editors yet or when the part at index 0 is not an
     * explorer.
     */
    public UnitExplorerEditorPart getExplorer() {
        UnitExplorerEditorPart part = null;
        if (getInnerEditors() != null && getInnerEditors()[0] instanceof UnitExplorerEditorPart) {
            part = (UnitExplorerEditorPart) getInnerEditors()[0];
        }
        return part;
    }

    /**
     * Three columns hold the icon, the message text and the target link; only the link column
     * grabs extra width.
     */
    private void createMessageArea(Composite formBody, FormToolkit toolkit) {
        this.fMsgArea = toolkit.createComposite(formBody);
        GridLayout maLayout = new GridLayout(3, false);
        maLayout.marginHeight = 0;
        maLayout.marginWidth = 0;
        this.fMsgArea.setLayout(maLayout);
        this.fMsgIconLabel = toolkit.createLabel(this.fMsgArea, "");
        this.fMsgIconLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP,
                false, false));
        this.fMsgLabel = toolkit.createLabel(this.fMsgArea, "");
        this.fMsgLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP,
                false, false));
        this.fMsgLink = toolkit.createHyperlink(this.fMsgArea, "", SWT.NONE);
        this.fMsgLink.setLayoutData(new GridData(SWT.LEFT, SWT.TOP,
                true, false));
        this.fMsgLink.addHyperlinkListener(new IHyperlinkListener() {
            public void linkExited(HyperlinkEvent evt) {}

            public void linkEntered(HyperlinkEvent evt) {}

            // setMessage stores the target Resolvable as the link's href, so activating the link
            // opens an editor for that target.
            public void linkActivated(HyperlinkEvent evt) {
                if (evt.getHref() instanceof Resolvable) {
                    ITransformationEditorHelper.INSTANCE.openEditorFor((Resolvable) evt.getHref());
                }
            }
        });
    }

    /**
     * Writable inputs get a save button that saves with no progress monitor, and only when the
     * editor is dirty.
     */
    protected void populateFormToolBar(ToolBarManager toolbarManager) {
        if (!getResolvableEditorInput().isReadOnly()) {
            IAction action = new Action() {
                public void run() {
                    if (isDirty()) {
                        doSave(null);
                    }
                }
            };
            action.setImageDescriptor(TransformationImageUtils.getImageDescriptor("icons/full/eview16/save.gif"));
            toolbarManager.add(action);
            toolbarManager.update(true);
        }
    }

    public void setFocus() {
        UnitExplorerEditorPart explorer = getExplorer();
        if (null != explorer) {
            explorer.setFocus();
        }
    }

    /**
     * A ProjectUnit is shown through its artefact; when there is nothing to select, the empty
     * selection path clears the element editor, otherwise the explorer expands one level, selects
     * and reveals the object and the message area follows it.
     */
    public void revealElement(Resolvable element, boolean refreshLabels) {
        Object selectionObject;

        if (element instanceof ProjectUnit) {
            selectionObject = ((ProjectUnit) element).getArtefact();
        } else {
            selectionObject = element;
        }

        if (selectionObject == null) {
            explorerSelectionChanged(StructuredSelection.EMPTY);
        } else {
            UnitExplorerEditorPart explorer = getExplorer();
            if (null != explorer) {
                explorer.getViewer().expandToLevel(selectionObject, 1);
                explorer.getViewer().setSelection(new StructuredSelection(selectionObject), true);
            }
            updateElementControls(selectionObject);
        }
        // The dirty state is re-evaluated on every reveal, whichever branch ran.
        dirtyStateChanged();

        if (refreshLabels) {
            UnitExplorerEditorPart explorer = getExplorer();
            if (null != explorer) {
                explorer.refreshLabels();
            }
        }
    }

    @Override
    public void dispose() {
        // Undoes the registrations made in init; the input may be null here, so its resource
        // listener is removed only when one exists.
        ProjectManagerActivitySupport.uninstall(this);
        ITransformationEditorHelper.INSTANCE.getTracker().untrack(this);
        ProjectExplorerFocusFix.uninstall(getSite().getWorkbenchWindow());
        IUnitEditorInput input = getResolvableEditorInput();
        if (null != input) {
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(input.getResourceMonitor());
        }
        super.dispose();
    }

    /**
     * Shows or hides the one-line message area; newType 1 gives the problem image and error
     * colour, 4 the warning image and colour, and anything else or a null message the normal list
     * foreground without an icon.
     */
    public void setMessage(String newMessage, int newType, Resolvable target) {
        // Relies on createPartControl having built the message area.
        if (!this.fMsgArea.isDisposed()) {
            Image image = null;
            Color fgColor = null;
            if (newMessage == null) {
                fgColor = getSite().getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
            } else {
                // 1 marks an error, 4 a warning
                switch (newType) {
                case 1:
                    image = ImageUtils.getProblemImage();
                    fgColor = TransformationViewHelper.getColorTextError();
                    break;
                case 4:
                    image = ImageUtils.getWarningImage();
                    fgColor = TransformationViewHelper.getColorTextWarning();
                    break;
                default:
                    fgColor = getSite().getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
                }
            }

            // The text is null for a null message or for a repeat of the last error.
            String text = checkMessageAndTarget(newMessage, target);
            // A repeated non-empty message leaves the area as it was, while a null or empty
            // message hides it.
            if (TextUtil.isNotEmpty(text)) {
                this.fMsgArea.setVisible(true);
                this.fMsgIconLabel.setImage(image);
                this.fMsgLabel.setForeground(fgColor);
                if (target == null) {
                    this.fMsgLabel.setText(text);
                    this.fMsgLink.setText("");
                } else {
                    // With a target, the label reads the message followed by " at: " and the link
                    // shows the target's name.
                    this.fMsgLabel.setText(text + " at: ");
                    this.fMsgLink.setHref(target);
                    this.fMsgLink.setText(target.getName());
                }
            } else if (TextUtil.isEmpty(newMessage)) {
                this.fMsgArea.setVisible(false);
                this.fMsgArea.pack();
            }
            // The form is laid out again after every change, since the area's visibility and text
            // widths may differ.
            this.fForm.layout(true);
        }
    }

    /**
     * Check a message and a target are different than last ResolveException.
     * That avoid to show message twice.
     * 
     * @param newMessage
     *            the message
     * @param target
     *            the target (can be null)
     * @return the checked message or null
     */
    private String checkMessageAndTarget(String newMessage, Resolvable target) {
        // Returns the cleaned message when there is no last error, when the message text differs,
        // or when the target is not a descendant of the last error's source; otherwise it returns
        // null.
        String text = null;
        if (null != newMessage) {
            if (null == this.fLastError
                    || (!newMessage.equals(this.fLastError.getMessage()) || !AbstractResolvable.isDescendant(
                            target, this.fLastError.getSource()))) {
                text = checkMessage(newMessage);
            }
        }
        return text;
    }

    private static String checkMessage(String text) {
        // Line breaks become single spaces and any run of two or more whitespace characters
        // collapses to one; a 150-character result is cut to its first 97 characters plus "...",
        // exactly 100.
        String result = text.replaceAll("[\\r\\n]+", " ").replaceAll("\\s{2,}", " ");
        if (result.length() > 100) {
            result = result.substring(0, 97) + "...";
        }
        return result;
    }

    /**
     * A null argument falls back to the unit's own last error, which may itself be null and then
     * clears the message.
     */
    public void showResolveException(ResolveException resolveException) {
        ResolveException rex = null;
        if (resolveException == null) {
            rex = getResolvableEditorInput().getUnit().getLastError();
        } else {
            rex = resolveException;
        }
        setResolveMessage(rex);
    }

    /**
     * A resolvable without an error, or a null one, falls back to the unit's last error.
     */
    public void showResolvableError(Resolvable resolvable) {
        if (resolvable == null || resolvable.getLastError() == null) {
            showResolveException(null);
        } else {
            setResolveMessage(resolvable.getLastError());
        }
    }

    /**
     * The link target is the error's source, except that a ModelMapping source is replaced by its
     * container.
     */
    private void setResolveMessage(ResolveException rex) {
        Resolvable target = null;
        if (rex != null) {
            target = rex.getSource();
            if (target instanceof ModelMapping) {
                target = ((ModelMapping) target).getContainer();
            }
        }
        if (rex != null) {
            setMessage(rex.getMessage(), rex.isWarning() ? 4 : 1, target);
        } else {
            // With no error the message is cleared; IStatus.OK only reaches the default colour
            // branch.
            setMessage(null, IStatus.OK, target);
        }
        // Updated only after setMessage, so the duplicate check inside it compares against the
        // previous error.
        fLastError = rex;
        UnitExplorerEditorPart explorer = getExplorer();
        if (null != explorer) {
            explorer.refreshLabels();
        }
    }

    /**
     * Gets the undo context for this editor
     * 
     * @return The undo context
     */
    public EditorUndoContext getUndoContext() {
        // Created on first call and matched with the workbench operation support's undo context
        // through addMatch.
        if (fUndoContext == null) {
            fUndoContext = new EditorUndoContext(this);
            fUndoContext.addMatch(getSite().getPage().getWorkbenchWindow().getWorkbench().getOperationSupport()
                    .getUndoContext());
        }
        return fUndoContext;
    }

    /**
     * Created on first call; init installs it as the site's selection provider and every selection
     * provider switcher shares it.
     */
    public SelectionProviderWrapper getSelectionProviderWrapper() {
        if (fSelectionProviderWrapper == null) {
            fSelectionProviderWrapper = new SelectionProviderWrapper();
        }
        return fSelectionProviderWrapper;
    }

    /**
     * Creates a listener that will change the active selection provider when an editor is activated
     * 
     * @param editor
     *            The editor
     * @param selectionProviderId
     *            The ID of the selection provider
     * @param selectionProvider
     *            The selection provider itself
     * @return The selection listener
     */
    public Listener createSelectionProviderSwitcher(IEditorPart editor, String selectionProviderId,
            ISelectionProvider selectionProvider) {
        // The switcher takes the provider before its ID, unlike this method's parameter order.
        return new SelectionProviderSwitcher(editor, selectionProvider, selectionProviderId, this,
                getSelectionProviderWrapper());
    }

    @Override
    protected void createActions() {
        super.createActions();
        Runnable action = new Runnable() {
            public void run() {

                UnitExplorerEditorPart explorer = getExplorer();
                if (null != explorer) {
                    explorer.getViewer().getTree().selectAll();
                }
            }
        };

        registerAction(ActionFactory.SELECT_ALL.getCommandId(), ActionFactory.SELECT_ALL.getCommandId(), action);
        registerAction(ActionFactory.SELECT_ALL.getId(), ActionFactory.SELECT_ALL.getCommandId(), action);
        // Register the actions
        EditorHandlerAction copyAction = new EditorHandlerAction(this, ActionFactory.COPY.getCommandId(),
                new CopyResolvableHandler());
        registerAction(ActionFactory.COPY.getCommandId(), ActionFactory.COPY.getCommandId(), copyAction);
        registerAction(ActionFactory.COPY.getId(), ActionFactory.COPY.getCommandId(), copyAction);

        EditorHandlerAction pasteAction = new EditorHandlerAction(this, ActionFactory.PASTE.getCommandId(),
                new PasteResolvableHandler());
        registerAction(ActionFactory.PASTE.getCommandId(), ActionFactory.PASTE.getCommandId(), pasteAction);
        registerAction(ActionFactory.PASTE.getId(), ActionFactory.PASTE.getCommandId(), pasteAction);

        // The explorer control's paste shortcut is routed to the paste action.
        UnitExplorerEditorPart explorer = getExplorer();
        if (null != explorer) {
            ViewUtils.overrideShortcut(explorer.getViewer().getControl(), ActionFactory.PASTE.getCommandId(),
                    pasteAction, false);
        }
    }

    public IEditorPart getCurrentEditor() {
        return fCurrentEditor;
    }

    public final void setCurrentEditor(IEditorPart editor) {
        // An editor that is not one of the inner editors is not activated but is still recorded as
        // current; the action bars are then updated so handlers are looked up again.
        if (getIndex(editor) != -1) {
            activateEditor(editor);
        }
        fCurrentEditor = editor;
        getEditorSite().getActionBars().updateActionBars();

    }

    public void actionNewImport() {

        // Both actions only run a command by its ID.
        executeCommand("com.mia.studio.transformation.ui.jface.commands.AddImport");
    }

    public void actionNewService() {

        executeCommand("com.mia.studio.transformation.ui.jface.commands.AddService");
    }

    public IEditorPart getElementEditor() {
        return getElementEditorContainer().getElementEditor();
    }

    /**
     * True before the message area is created and after it is disposed.
     */
    public boolean isControlDisposed() {
        if ((null == this.fMsgArea) || (this.fMsgArea.isDisposed())) {
            return true;
        }
        return false;
    }

    public void setAction(String actionID, IAction action) {
        getActionSupport().setAction(actionID, action);
    }

    /**
     * With a current editor, its cached backing action is preferred; no current editor, no cache
     * entry for it, or no cached action all end in the default action support.
     */
    public IAction getAction(String actionID) {
        IAction action = null;
        IEditorPart activeEditor = getCurrentEditor();
        if (null == activeEditor) {
            action = getActionSupport().getAction(actionID);
        } else {
            BackingActionSupport actionSupport = fEditorToActionsMap.get(activeEditor);
            if (null != actionSupport) {
                action = actionSupport.getActionBackup(actionID);
            }
        }
        // if action is not found in the current editor get it from default ActionSupport
        if (null == action) {
            action = getActionSupport().getAction(actionID);
        }
        return action;
    }

    public void removeAction(String actionID) {
        getActionSupport().removeAction(actionID);
    }

    public List<String> getActionIds() {
        return getActionSupport().getActionIds();
    }

    /**
     * Only inner editors implementing IResolvableEditor refresh their labels.
     */
    public void refreshLabels() {
        for (IEditorPart innerEditor : getInnerEditors()) {
            if (innerEditor instanceof IResolvableEditor) {
                ((IResolvableEditor) innerEditor).refreshLabels();
            }
        }
    }

    @Override
    public void reload() {
        if (getFlag(Flag.Locked)) {
            setFlag(Flag.ReloadRequest, true);
        } else {
            this.fForm.setBusy(true);
            this.fForm.getBody().setRedraw(false);
            try {
                IUnitEditorInput unitInput = getResolvableEditorInput();
                unitInput.reload();

                getExplorer().reload();
                getElementEditorContainer().reload();
            } catch (CoreException ex) {
                MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
            } finally {
                this.fForm.setBusy(false);
                this.fForm.getBody().setRedraw(true);
                setFlag(Flag.ReloadRequest, false);
            }
        }
    }

    /* Abstract Methods */

    /**
     * Delegate method to be implemented by sub class in order to populate the explorer contextual menu.
     * 
     * @param menuManager
     *            The menu to complete
     */
    protected abstract void completeExplorerMenu(IMenuManager menuManager);

    /**
     * Path of the image shown in the form heading, resolved through TransformationImageUtils.
     */
    protected abstract String getUnitIconPath();

    /**
     * Caches the action support of a particular editor
     * 
     * @param editor
     *            The editor the cache
     * @param actionSupport
     *            The action support to cache
     */
    protected void cacheActions(IEditorPart editor, BackingActionSupport actionSupport) {
        // A second call for the same editor replaces its earlier action support.
        fEditorToActionsMap.put(editor, actionSupport);
    }

    /**
     * Removes the actions cached for a particular editor.
     * 
     * @param editor
     *            The editor to remove
     */
    protected void uncacheActions(IEditorPart editor) {
        fEditorToActionsMap.remove(editor);
    }

    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public Object getAdapter(Class adapter) {

        Object result = null;

        if (ProjectUnit.class.isAssignableFrom(adapter)) {

            IUnitEditorInput input = getResolvableEditorInput();
            if ((input != null) && (adapter.isInstance(input.getUnit()))) {
                result = input.getUnit();
            }

        } else if (IUndoContext.class.equals(adapter)) {
            result = getUndoContext();
        } else if (Control.class.equals(adapter) && fForm != null) {
            result = this.fForm.getBody();
        } else {
            result = super.getAdapter(adapter);
        }

        return result;

    }

    /**
     * Setting ORs the flag's bit in and clearing ANDs it out; Locked then ReloadRequest gives
     * 0x11, and clearing Locked leaves 0x10.
     */
    public void setFlag(Flag flagID, boolean value) {
        synchronized (this) {
            if (value) {
                this.fFlags |= flagID.code;
            } else {
                this.fFlags &= ~flagID.code;
            }
        }
    }

    /**
     * True when the flag's bit is set in fFlags.
     */
    public boolean getFlag(Flag flagID) {

        if ((this.fFlags & flagID.code) != 0x0) {
            return true;
        }

        return false;
    }

}
