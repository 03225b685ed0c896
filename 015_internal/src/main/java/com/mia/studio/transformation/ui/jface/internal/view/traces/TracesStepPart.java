/*
 * Shows the details of one trace step in a form, and makes itself the step viewer of the traces
 * tree view. In init it hands itself to a tree view that is already open. It then listens for part
 * activations, so a tree view activated later is wired to it too. dispose removes that listener
 * and clears the tree's reference only if the reference still points here. createPartControl
 * builds the form and its page book, then calls showStep. showStep therefore relies on fForm,
 * fContainer and fToolkit existing.
 */
package com.mia.studio.transformation.ui.jface.internal.view.traces;

import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;
import com.mia.studio.transformation.ui.jface.internal.widgets.IWidgetGroup;
import com.mia.studio.transformation.ui.jface.internal.widgets.RuleStepGroup;
import com.mia.studio.transformation.ui.jface.internal.widgets.ServiceStepGroup;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.ViewPart;

import scriptor.trans.trace.ErrorStep;
import scriptor.trans.trace.RuleStep;
import scriptor.trans.trace.TraceStep;

/**
 * Demonstrates the rich sources of information conveyed by each kind of step by displaying a step
 * using its type-specific layout.
 * @see TracesStepPart#showStep(TraceStep)
 */
@SuppressWarnings("restriction")
public class TracesStepPart extends ViewPart implements ITracesStepPart {

    /**
     * Holds one page at a time: render disposes every old child before the next group creates its
     * controls.
     */
    private PageBook fContainer;
    private FormToolkit fToolkit;
    private Form fForm;
    /**
     * The step last rendered. It is null at first, so the first showStep call always renders, even
     * for a null step.
     */
    private TraceStep fCurrentStep;
    /**
     * Kept so that dispose can remove the same listener from the same service.
     */
    private IPartService fPartService;
    private IPartListener fPartListener;

    @Override
    public void createPartControl(Composite parent) {
        fToolkit = new FormToolkit(parent.getDisplay());
        fForm = fToolkit.createForm(parent);
        fToolkit.decorateFormHeading(fForm);
        fForm.getBody().setLayout(new FillLayout());
        // The form body has a FillLayout, so the page book, and the page it shows, fill the whole
        // body.
        fContainer = new PageBook(fForm.getBody(), SWT.NONE);
        fToolkit.adapt(fContainer, true, true);
        // initialize the view with no step to display
        showStep(null);
    }

    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
        // first pull
        registerInTracesTree(site);
        // listen for next views
        IPartService partService = site.getService(IPartService.class);
        // Without a part service, only the tree view found during init is wired; later tree views
        // are not.
        if (partService != null) {
            fPartListener = new IPartListener() {
                public void partOpened(IWorkbenchPart part) {
                    // nothing
                }

                public void partDeactivated(IWorkbenchPart part) {
                    // nothing
                }

                public void partClosed(IWorkbenchPart part) {
                    // nothing
                }

                public void partBroughtToTop(IWorkbenchPart part) {
                    // nothing
                }

                public void partActivated(IWorkbenchPart part) {
                    // Each time a part is activated, a tree view that has lost or never had this
                    // step viewer gets it back.
                    checkTreeViewer(part);
                }
            };
            partService.addPartListener(fPartListener);
            fPartService = partService;
        }
    }

    private void registerInTracesTree(IViewSite site) {
        // The window or its active page can be null, for example while the workbench is still
        // starting; then no tree is wired here.
        if (site.getWorkbenchWindow() != null && site.getWorkbenchWindow().getActivePage() != null) {
            IViewPart viewPart =
                site.getWorkbenchWindow().getActivePage()
                    .findView("com.mia.studio.transformation.ui.jface.TracesTree"); //$NON-NLS-1$
            // findView gives null when the tree view is not open, so the instanceof check also
            // covers that case.
            if (viewPart instanceof ITracesTreePart) {
                ((ITracesTreePart) viewPart).setStepViewer(this);
            }
        }
    }

    protected void checkTreeViewer(IWorkbenchPart part) {
        if (part instanceof ITracesTreePart && ((ITracesTreePart) part).getStepViewer() != this) {
            ((ITracesTreePart) part).setStepViewer(this);
        }
    }

    @Override
    public void dispose() {
        if (fPartService != null) {
            fPartService.removePartListener(fPartListener);
            fPartService = null;
        }
        // The tree must no longer send steps to this disposed view.
        IViewReference reference = getSite().getPage().findViewReference("com.mia.studio.transformation.ui.jface.TracesTree"); //$NON-NLS-1$
        // getView(false) does not restore a view that was never created, so an unrestored tree
        // gives null and is left alone.
        IViewPart viewPart = reference == null ? null : reference.getView(false);
        // The reference is cleared only when it is this view, so another step view that has since
        // taken over stays attached.
        if (viewPart instanceof ITracesTreePart && ((ITracesTreePart) viewPart).getStepViewer() == this) {
            ((ITracesTreePart) viewPart).setStepViewer(null);
        }
        super.dispose();
    }

    @Override
    public void setFocus() {
        fContainer.forceFocus();
    }

    public void showStep(TraceStep step) {
        // Showing the step already displayed rebuilds nothing. A null step after a non-null one
        // still renders, because equals(null) is false.
        if (fCurrentStep == null || !fCurrentStep.equals(step)) {
            fCurrentStep = step;
            // A RuleStep gets RuleStepGroup and an ErrorStep gets ServiceStepGroup. Any other
            // step, and null, get the empty group.
            if (step instanceof RuleStep) {
                render(new RuleStepGroup((RuleStep) step));
            } else if (step instanceof ErrorStep) {
                render(new ServiceStepGroup((ErrorStep) step));
            } else {
                render(IWidgetGroup.EMPTY);
            }
            updateTitle(step);
        }
    }

    private void updateTitle(TraceStep step) {
        if (step == null) {
            // A null step clears both the heading text and the image.
            fForm.setText(null);
            fForm.setImage(null);
        } else {
            fForm.setText(step.getName());
            fForm.setImage(TransformationImageUtils.getStepImage(step));
        }
    }

    private void render(IWidgetGroup group) {
        // The loop runs over the children array taken before disposal, so disposing controls does
        // not disturb the iteration.
        for (Control child : Arrays.asList(fContainer.getChildren())) {
            child.dispose();
        }
        group.createContent(fContainer, fToolkit);
        // The group must create at least one control: the first child becomes the visible page.
        fContainer.showPage(fContainer.getChildren()[0]);
    }

}
