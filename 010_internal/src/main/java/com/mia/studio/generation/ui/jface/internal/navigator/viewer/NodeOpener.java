/*
 * Opens the generation package editor when a navigator entry is double-clicked, or when
 * openInEditor is called directly. A workspace resource is adapted to an MSPackage, and any other
 * Node except an ArtefactContainerNode is resolved to an editor input by GenerationNodeUtils. Once
 * an editor opens, the clicked node's package element, category or meta-object is revealed in it.
 * install adds at most one listener per viewer control by marking the control with data keyed by
 * this class name.
 */
package com.mia.studio.generation.ui.jface.internal.navigator.viewer;

import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactContainerNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchUtil;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditor;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditorInput;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.PackageEditorInput;
import com.mia.studio.generation.ui.jface.internal.navigator.model.CategoryNode;
import com.mia.studio.generation.ui.jface.internal.navigator.model.ElementKindNode;
import com.mia.studio.generation.ui.jface.internal.navigator.model.MetaObjectNode;
import com.mia.studio.generation.ui.jface.internal.navigator.model.PackageElementNode;
import com.mia.studio.generation.ui.jface.internal.navigator.model.util.GenerationNodeUtils;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Holds no state, so all the work is done by the static methods and one instance can serve a
 * viewer indefinitely.
 */
public class NodeOpener implements IDoubleClickListener {
    /**
     * {@inheritDoc}
     */
    public void doubleClick(DoubleClickEvent event) {
        // Selections that are not structured are ignored, and of a multiple selection only the
        // first element is opened, with no progress monitor.
        if (event.getSelection() instanceof IStructuredSelection) {
            IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            Object object = selection.getFirstElement();
            openInEditor(object, null);
        }
    }
    
    /**
     * Opens the specified {@link Object} in an editor.
     * 
     * @param object the {@link Object} to open.
     * @param progressMonitor the progress.
     */
    public static void openInEditor(Object object, IProgressMonitor progressMonitor) {
        IPackageEditorInput input = null;
        IPackageEditor editor = null;
        try {
            // The ticks add up to the 100 of the task in either branch: 20 plus 50 for resolving
            // the input, then 30 after the optional open.
            SubMonitor monitor = SubMonitor.convert(progressMonitor);
            monitor.beginTask("Opening Generation Package Editor", 100);
            if (object instanceof IResource) {
                monitor.subTask("Opening " + object); //$NON-NLS-1$
                monitor.worked(20);
                input = getInputFromResource((IResource) object);
                monitor.worked(50);
            } else if (object instanceof Node && !(object instanceof ArtefactContainerNode)) {
                monitor.worked(20);
                monitor.subTask("Opening " + ((Node) object).getLabel().getString()); //$NON-NLS-1$
                // Half of the budget goes to resolving the input, which may walk the node's
                // subtree looking for a package element.
                input = GenerationNodeUtils.getEditorInputFor((Node) object, monitor.newChild(50));
            }
            // A null input, from an unsupported object or a resource that does not adapt, opens
            // nothing but still reports the last 30 ticks.
            if (input != null) {
                editor = IEditorUtils.SYNCHRONIZED.openPackageEditor(input);
                revealObject(editor, object);
            }
            monitor.worked(30);
        } finally {
            // Only the caller's monitor is finished, and only when one was given.
            if (progressMonitor != null) {
                progressMonitor.done();
            }
        }       
    }
    
    /**
     * Gets an {@link IPackageEditorInput} for the {@link IResource} that contains the package.
     * 
     * @param resource the {@link IResource} that contains the package.
     * @return the {@link IPackageEditorInput} for the {@link IResource} that contains the package, <code>null</code>
     *         otherwise.
     */
    private static IPackageEditorInput getInputFromResource(IResource resource) {
        IPackageEditorInput input = null;
        // Yields null when the resource cannot be adapted, which leaves the input null.
        MSPackage artefact = IAdapterUtils.adapt(resource, MSPackage.class);
        if (artefact != null) {
            input = new PackageEditorInput(artefact);
        }
        return input;
    }    
    
    /**
     * Reveals the specified object.
     * 
     * @param anEditor the {@link IPackageEditor} to use to reveal.
     * @param object the navigator object to reveal.
     */
    private static void revealObject(IPackageEditor anEditor, Object object) {
        // Guards against the open call returning no editor, so nothing is revealed in that case.
        if (anEditor == null) {
            return;
        }
        IPackageEditor editor = WorkbenchUtil.synchronize(IPackageEditor.class, anEditor);
        // Resources and nodes of other types get no reveal beyond opening the editor.
        if (object instanceof PackageElementNode) {
            editor.revealPackageElement(((PackageElementNode) object).getPackageElement(), false);
        } else if (object instanceof CategoryNode) {
            editor.revealCategory(((CategoryNode) object).getCategoryRef().getCategory());
        } else if (object instanceof MetaObjectNode) {
            editor.revealMetaObject(((MetaObjectNode) object).getMetaObject());
        } else if (object instanceof ElementKindNode) {
            // An element-kind node has no reveal of its own here, so the category of its parent
            // CategoryNode is revealed instead.
            editor.revealCategory(((ElementKindNode) object).getParent().getCategoryRef().getCategory());
        }        
    }    

    /**
     * Initializes the {@link NodeOpener} on the specified view if needed.
     * 
     * @param viewer the {@link Viewer} to check.
     */
    public static void install(Viewer viewer) {
        // The viewer must be a StructuredViewer, or the cast below throws; the marker set
        // afterwards keeps repeated calls from adding a second listener.
        if (viewer.getControl().getData(NodeOpener.class.getName()) == null) {
            NodeOpener opener = new NodeOpener();
            ((StructuredViewer) viewer).addDoubleClickListener(opener);
            viewer.getControl().setData(NodeOpener.class.getName(), opener);
        }
    }    
}
