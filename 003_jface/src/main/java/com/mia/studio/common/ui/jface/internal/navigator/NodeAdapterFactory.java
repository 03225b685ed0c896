/*
 * Adapts workspace files with an artefact extension into navigator nodes. A file carrying the link
 * property becomes a node for the folder at that path in its project; otherwise the content
 * managers are asked for an MSArtefact and a node is built from it. Any other object, file or
 * adapter request yields null.
 */
package com.mia.studio.common.ui.jface.internal.navigator;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactFileNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeContainer;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.Path;

/**
 * Creates node elements for {@link org.eclipse.core.resources.IFile} instances and extensions of
 * {@link org.eclipse.core.runtime.IAdaptable}.
 * 
 */
@SuppressWarnings("rawtypes")
public class NodeAdapterFactory implements IAdapterFactory {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {

		Object result = null;

		// Requests for Node or any subtype of it get the same element, which is not checked
		// against the exact requested type.
		if (Node.class.isAssignableFrom(adapterType)) {
			result = getNavigatorElement(adaptableObject);
		}

		return result;
	}

	private static Object getNavigatorElement(Object adaptableObject) {

		Object result = null;

		if (adaptableObject instanceof IFile
				&& IFileUtils.ARTEFACT_EXTENSIONS
						.contains(((IFile) adaptableObject).getFileExtension())) {
			IFile file = (IFile) adaptableObject;
			String path = null;
			try {
				// If reading the property fails, path stays null and the content-manager branch is
				// taken.
				path = file.getPersistentProperty(ArtefactFileNode.LINK_PROPERTY);
			} catch (CoreException e) {
				// ignore
			}
			if (!TextUtil.isEmpty(path)) {
				// The stored path is resolved as a folder relative to the file's own project.
				IResource virtualResource = file.getProject().getFolder(
						new Path(path));
				result = NodeFactory.INSTANCE.createArtefactFile(virtualResource);
			} else {
				MSArtefact artefact = (MSArtefact) NodeFactory.INSTANCE
						.adaptFromContentManager(adaptableObject,
								MSArtefact.class);
				// When no content manager supplies an artefact, the adapter result stays null.
				if (artefact != null) {
					result = NodeFactory.INSTANCE.createArtefactFile(
							file.getProject(), artefact);
				}
			}
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
	public Class[] getAdapterList() {
		return new Class[] { Node.class, NodeContainer.class,
				ArtefactFileNode.class };
	}
}
