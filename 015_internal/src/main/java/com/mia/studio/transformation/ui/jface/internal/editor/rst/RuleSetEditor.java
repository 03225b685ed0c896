/*
 * Entry-point editor for rule-set units that, for a single file or rule-set input, does not stay
 * open itself: it hands the input to the transformation editor helper and closes itself once the
 * workbench reports it opened. Multi-editor inputs go to the MultiEditorInput overload of init
 * instead. Beyond that it supplies the rule-set parts of the unit editor: the explorer context
 * menu, drag and drop in the explorer, commands that add rules, rule-set calls, imports and
 * services, and navigation locations that RuleSetEditorInputFactory can rebuild.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.rst;

import com.mia.studio.common.ui.jface.internal.part.PartAdapter;
import com.mia.studio.transformation.ui.jface.internal.editor.AbstractUnitEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.ITransformationEditorHelper;
import com.mia.studio.transformation.ui.jface.internal.editor.ResolvableNavigationLocation;
import com.mia.studio.transformation.ui.jface.internal.editor.UnitExplorerEditorPart;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiEditor;
import org.eclipse.ui.part.MultiEditorInput;

public class RuleSetEditor extends AbstractUnitEditor implements IRuleSetEditor {

    public static final String EDITOR_ID = "com.mia.studio.transformation.ui.jface.editor.ruleSet_2";

    public RuleSetEditor() {
        super(IRuleSetEditor.class);
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        // Multi-editor inputs take the overload that handles them; only other inputs are
        // redirected below.
        if (input instanceof MultiEditorInput)
            init(site, (MultiEditorInput) input);
        else {
            RuleSetEditorInput rstInput = null;
            if (input instanceof IRuleSetEditorInput) {
                rstInput = (RuleSetEditorInput) input;
            } else if (input instanceof IFileEditorInput) {
                rstInput = new RuleSetEditorInput((IFileEditorInput) input);
            }

            // Input that is neither a rule-set input nor a file input fails the part.
            if (rstInput == null)
                throw new PartInitException(Messages.RuleSetEditor_InvalidInput);

            // This editor closes itself once opened; the input is handed over to the helper instead
            // (the workbench still checks the site, so site and input are kept as given)
            setSite(site);
            setInput(input);
            // The listener is registered before the helper opens the input, so it is in place when
            // this part's open event arrives.
            final IPartService partService = site.getService(IPartService.class);
            partService.addPartListener(new PartAdapter() {

                @Override
                public void partOpened(IWorkbenchPart part) {
                    // Reacts only to this part; the listener removes itself in the finally block,
                    // so it fires at most once even if scheduling the close throws.
                    if (RuleSetEditor.this.equals(part)) {
                        try {
                            // deferred: the workbench is still rendering the part when it is opened
                            site.getShell().getDisplay().asyncExec(() -> RuleSetEditor.this.close(false));
                        } finally {
                            partService.removePartListener(this);
                        }
                    }
                }
            });

            // The helper receives the wrapped rule-set input, while this part keeps the raw input
            // it was given.
            ITransformationEditorHelper.INSTANCE.openEditor(rstInput);
        }
    }

    public RuleSetEditorInput getResolvableEditorInput() {
        return (RuleSetEditorInput) super.getResolvableEditorInput();
    }

    @Override
    protected void completeExplorerMenu(IMenuManager manager) {
        // The menu contents depend on the explorer's current selection and on whether the input is
        // read-only.
        IStructuredSelection selection = (IStructuredSelection) getExplorer().getViewer().getSelection();
        RuleSetExplorerMenuSupport.fillContextMenu(manager, this, selection, getResolvableEditorInput().isReadOnly());
    }

    public IRuleSetEditor getSelf() {
        return (IRuleSetEditor) super.getSelf();
    }

    @Override
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);

        UnitExplorerEditorPart explorer = getExplorer();
        // Drag and drop is only installed when there is an explorer to attach it to.
        if (explorer != null) {
            RuleDragAndDropSupport.install(this, explorer.getViewer());
        }
    }

    public void actionNewRule() {
        // Each of these actions runs a workbench command by its ID.
        executeCommand("com.mia.studio.transformation.ui.jface.commands.AddRule");
    }

    public void actionNewRuleSetCall() {
        executeCommand("com.mia.studio.transformation.ui.jface.commands.AddRuleSetCall");
    }

    public void actionNewImport() {
        executeCommand("com.mia.studio.transformation.ui.jface.commands.AddImport");
    }

    public void actionNewService() {
        executeCommand("com.mia.studio.transformation.ui.jface.commands.AddService");
    }

    protected String getUnitIconPath() {
        return "icons/full/obj16/rule_set.gif";
    }

    public INavigationLocation createEmptyNavigationLocation() {
        return new ResolvableNavigationLocation(this);
    }

    public INavigationLocation createNavigationLocation() {
        // Unlike the empty location, this one carries the factory, so the location can be saved
        // and rebuilt.
        return new ResolvableNavigationLocation(this, RuleSetEditorInputFactory.INSTANCE);
    }

    @Override
    protected void drawGradient(IEditorPart innerEditor, MultiEditor.Gradient gradient) {
    }
}
