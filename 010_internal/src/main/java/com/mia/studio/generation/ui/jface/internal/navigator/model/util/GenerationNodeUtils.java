package com.mia.studio.generation.ui.jface.internal.navigator.model.util;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactContainerNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactDependencyNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactFileNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeFactory;
import com.mia.studio.common.ui.jface.internal.navigator.model.impl.AbstractNode;
import com.mia.studio.common.ui.jface.internal.navigator.util.NodeVisitor;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.util.PackageElementReference;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditorInput;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.PackageEditorInput;
import com.mia.studio.generation.ui.jface.internal.navigator.model.CategoryNode;
import com.mia.studio.generation.ui.jface.internal.navigator.model.ElementKindNode;
import com.mia.studio.generation.ui.jface.internal.navigator.model.MetaObjectNode;
import com.mia.studio.generation.ui.jface.internal.navigator.model.PackageElementNode;

import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.ui.part.FileEditorInput;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.PackageElement;

/**
 * Static helpers that map navigator nodes to package files, editor inputs and tree paths; the
 * private constructor keeps it from being instantiated.
 */
public final class GenerationNodeUtils {

    private GenerationNodeUtils() {
        // Empty.
    }

    /**
     * Gets the file that contains the package for the specified element.
     * 
     * @param element the element to get the package.
     * @return the file that contains the package for the specified element, <code>null</code> otherwise.
     */
    public static IFile getPackageFile(Node element) {
        IFile file = null;
        // Each node kind sits at a fixed depth below its file node, so the number of getParent()
        // hops grows by one per level: file, meta-object, category, element kind, package element.
        // Any other node type gives null.
        if (element instanceof ArtefactFileNode) {
            file = ((ArtefactFileNode) element).getFile();
        } else if (element instanceof MetaObjectNode) {
            file = ((MetaObjectNode) element).getParent().getFile();
        } else if (element instanceof CategoryNode) {
            file = ((CategoryNode) element).getParent().getParent().getFile();
        } else if (element instanceof ElementKindNode) {
            file = ((ElementKindNode) element).getParent().getParent().getParent().getFile();
        } else if (element instanceof PackageElementNode) {
            file = ((PackageElementNode) element).getParent().getParent().getParent().getParent().getFile();
        }
        return file;
    }

    /**
     * Gets the first visible {@link PackageElement} for a {@link Node}.
     * 
     * @param msElement the model element.
     * @param progressMonitor the progress.
     * @return the first visible {@link PackageElement}, <code>null</code> otherwise
     */
    public static PackageElement getFirstVisibleElement(Node msElement, IProgressMonitor progressMonitor) {
        // The monitor is scaled to 1000 ticks, but each visited node only reports 10, so a large
        // tree can use up the budget before the walk ends.
        IProgressMonitor monitor = SubMonitor.convert(progressMonitor, 1000);
        PackageElement elt = null;
        try {
            monitor.beginTask("...", 1000);
            // Filter to reach the first PackageElement
            final PackageElementReference[] ref = new PackageElementReference[1];
            // The visitor stops at the first PackageElementNode that adapts to a reference.
            // Returning true keeps descending and false ends the walk, so ref holds at most one
            // value.
            msElement.accept(new NodeVisitor() {

                public boolean visit(Node element) {
                    if (element instanceof PackageElementNode) {
                        // ref[0] is written on every PackageElementNode, so an adapter that
                        // returns null leaves it null and the walk goes on to the next node.
                        ref[0] = ((AbstractNode) element)
                                .adaptFromStore(PackageElementReference.class);
                    }
                    monitor.worked(10);
                    if (ref[0] == null) {
                        return true;
                    }
                    return false;
                }
            });
            if (ref[0] != null) {
                // Resolving the reference can throw IllegalStateException; that case is treated
                // like finding no element, and the method returns null.
                try {
                    elt = ref[0].getPackageElement();
                    monitor.worked(10);
                } catch (IllegalStateException e) {
                    // Do nothing.
                }
            }
        } finally {
            // done() is called on the caller's monitor, not the converted one, so the caller's
            // whole task is closed even when the walk throws.
            if (progressMonitor != null) {
                progressMonitor.done();
            }
        }
        return elt;
    }

    /**
     * Gets the {@link IPackageEditorInput} for the selected {@link Object}.
     * 
     * @param msElement the selected {@link Object}.
     * @param monitor the progress monitor
     * @return the {@link IPackageEditorInput}, <code>null</code> otherwise.
     */
    public static IPackageEditorInput getEditorInputFor(Node msElement, IProgressMonitor monitor) {
        IPackageEditorInput input = null;
        // Open the editor
        PackageElement elt = GenerationNodeUtils.getFirstVisibleElement(msElement, monitor);
        // With no element found, the editor opens on the whole package. The workspace file is
        // tried first; a dependency or file node is used only when no file resolves, and only if
        // its artefact is an MSPackage.
        if (elt == null) {
            // Open the defined package
            IFile file = GenerationNodeUtils.getPackageFile(msElement);
            if (file != null) {
                input = new PackageEditorInput(new FileEditorInput(file));
            } else if (msElement instanceof ArtefactDependencyNode) {
                ArtefactDependencyNode node = (ArtefactDependencyNode) msElement;
                MSArtefact artefact = node.getArtefact();
                if (artefact instanceof MSPackage) {
                    input = new PackageEditorInput((MSPackage) artefact);
                }
            } else if (msElement instanceof ArtefactFileNode) {
                ArtefactFileNode node = (ArtefactFileNode) msElement;
                MSArtefact artefact = node.getArtefact();
                if (artefact instanceof MSPackage) {
                    input = new PackageEditorInput((MSPackage) artefact);
                }
            }
        } else {
            // Open the element package
            input = new PackageEditorInput(elt.getPackage(), elt.getMetaObjectFacade(),
                    Collections.singletonList(elt.getCategory()), elt);
        }
        return input;
    }

    /**
     * Gets the {@link TreePath} for the given package element.
     * 
     * @param element the package element.
     * @return the {@link TreePath} for the given package element, including the parent hierarchy.
     */
    public static TreePath getTreePath(PackageElement element) {
        // The tree path is rebuilt by creating fresh nodes level by level from the project
        // container down, in the same order as the navigator hierarchy. It fails if the artefact
        // has no workspace file.
        IFile file = IArtefactUtils.INSTANCE.getWorkspaceFile(element.getPackage().getArtefact());
        ArtefactContainerNode container = NodeFactory.INSTANCE.createArtefactContainer(file.getProject());
        ArtefactFileNode msFile = (ArtefactFileNode) container.createChildElement(element.getPackage().getName());
        MetaObjectNode msMetaObject = (MetaObjectNode) msFile
                .createChildElement(element.getMetaObjectFacade().getMetaObjectUnambiguousName());
        CategoryNode msCategory = (CategoryNode) msMetaObject.createChildElement(element.getCategory().getName());
        ElementKindNode msElementKind = (ElementKindNode) msCategory.createChildElement(element.getKinds());
        StringBuilder elementName = new StringBuilder(element.getName());
        // Actions are keyed by name plus parameter count, so overloads stay apart; for example, an
        // action "run" with 2 parameters gives the child key "run$2".
        if (element instanceof MOFAction) {
            elementName.append('$');
            elementName.append(((MOFAction) element).getParameters().length);
        }
        PackageElementNode msElement = (PackageElementNode) msElementKind.createChildElement(elementName.toString());
        // The path holds the IFile where the ArtefactFileNode would go, next to the created node
        // objects.
        return new TreePath(new Object[] { file.getProject(), container, file, msMetaObject, msCategory,
                msElementKind, msElement });
    }

    /**
     * Gets the {@link TreePath} for the given package.
     * 
     * @param pkg the package.
     * @return the {@link TreePath} for the given package, including its parent.
     */
    public static TreePath getTreePath(scriptor.generic.kernel.Package pkg) {
        ArtefactFileNode file = NodeFactory.INSTANCE.createArtefactFile(pkg.getActionContainer().getProject(),
                pkg.getArtefact());
        // The path has only two segments: the file node's parent and the workspace file.
        return new TreePath(new Object[] { file.getParent(), file.getFile() });
    }

}
