package com.mia.studio.common.ui.jface.internal.navigator.viewer;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 *
 * Utility class for navigator viewers
 * 
 * 
 */
public final class NodeViewerHelper {

    /**
     * Static utility class; never instantiated.
     */
    private NodeViewerHelper() {
        super();
    }

    /**
     * Returns the artefact that a resource points to
     * 
     * @param element
     * @return a {@link MSArtefact}
     */
    public static MSArtefact getArtefactFromResource(IResource element) {
        // Returns null for anything that is not an IFile with an artefact extension.
        MSArtefact artefact = null;
        if (element instanceof IFile
                && IFileUtils.ARTEFACT_EXTENSIONS.contains(element.getFileExtension())) {
            // If the file is an artefact, compute the associated artefact from the workspace
            try {
                // get the MSArtefact on the workspace corresponding to the resource
                String symbolicName = IProjectUtils.getBundleSymbolicName(element.getProject());
                artefact = IArtefactUtils.INSTANCE.getWorkspaceArtefact(symbolicName, (IFile) element);
            } catch (CoreException e) {
				// A failure to get the bundle symbolic name or the workspace artefact is logged as
				// a warning only. The method then falls through to the content manager fallback.
				MiaStudioLogger.logWarning(e, MiaCommonUiJfacePlugin.getDefault());
            }
            // This fallback also runs when the workspace lookup returned null without throwing.
            if (artefact == null) {
                // the artefact could not be retrieved from the workspace,
                // we may want to load/create a new one from the artefact content manager
                artefact = (MSArtefact) NodeFactory.INSTANCE.adaptFromContentManager(element, MSArtefact.class);
            }
        }
        return artefact;
    }
}
