/*
 * Base for navigator actions that act on the node behind the current selection. An action group
 * hands it the selection. isVisible adapts each selected object to a Node, asks canHandle and
 * updates the enabled state to match. run adapts only the first selected object and passes it to
 * the node-level run that subclasses override.
 */
package com.mia.studio.common.ui.jface.internal.navigator.action;

import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class NodeAction extends Action {

    private ISelection fSelection;

    public NodeAction() {
        super();
    }

    public NodeAction(final String text) {
        super(text);
    }

    public NodeAction(final String text, final ImageDescriptor image) {
        super(text, image);
    }

    public NodeAction(final String text, final int style) {
        super(text, style);
    }

    public ISelection getSelection() {
        return fSelection;
    }

    public void setSelection(final ISelection selection) {
        fSelection = selection;
    }

    public boolean isVisible() {
        ISelection selection = getSelection();
        boolean result = false;
        // The result is true as soon as one selected object adapts to a Node that canHandle
        // accepts. A missing, empty or non-structured selection gives false, and objects that do
        // not adapt are skipped.
        if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
            for (Object object : ((IStructuredSelection) selection).toArray()) {
                Node element = IAdapterUtils.adapt(object, Node.class);
                if (element != null) {
                    if (canHandle(element)) {
                    	result = true;
                    	break;
                    }
                }
            }
        }
        // Keeping the enabled flag in step here means every visibility check also refreshes
        // enablement.
        setEnabled(result);
        return result;
    }

    /**
     * The default accepts every node, and subclasses narrow it.
     */
    protected boolean canHandle(final Node element) {
        synchronized (this) {
        }
        return true;
    }

    /**
     * This method is final so subclasses override only the node-level run, and it acts on the
     * first selected element alone even when several are selected.
     */
    @Override
    public final void run() {
        ISelection selection = getSelection();
        if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
            Object obj = ((IStructuredSelection) selection).getFirstElement();
            Node element = IAdapterUtils.adapt(obj, Node.class);
            if (element != null) {
                run(element);
            }
        }
    }

    protected void run(final Node element) {
        // subclass can override
    }

    @Override
    public boolean isEnabled() {
    	return isVisible();
    }
}
