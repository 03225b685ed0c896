/*
 * Navigator content manager for transformation artefacts: it accepts only
 * MSTransformationArtefact, picks an icon by artefact subtype, builds labels that list the
 * artefact's metamodels in gray, opens artefact files in editors, adapts workspace files to
 * artefacts and unregisters artefacts whose file was removed. The child-creation, action-provider,
 * refresh and decoration hooks contribute nothing: they return null, do nothing or return the
 * dependency's own label.
 */
package com.mia.studio.transformation.ui.jface.internal.navigator;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactContentManager;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactDependencyContainerNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactDependencyNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactFileNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.adapter.ArtefactFileAdapterFactory;
import com.mia.studio.transformation.ui.jface.internal.editor.ITransformationEditorHelper;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.part.FileEditorInput;

public class TransformationArtifactContentManager implements
		ArtefactContentManager {

	public Node createChildElement(ArtefactFileNode parent,
			IResource childVirtualResource) {
		// No child nodes are created under artefact files by this manager.
		return null;
	}

	public boolean canHandle(MSArtefact artefact) {
		return artefact instanceof MSTransformationArtefact;
	}

	public Image getImage(MSArtefact artefact) {
		// Stays null for a transformation artefact that is none of the three subtypes below, so
		// such artefacts get no icon here.
		Image image = null;
		if (artefact instanceof MSTransformationScenario) {
			image = TransformationImageUtils.getImage("icons/full/obj16/scenario.gif");
		} else if (artefact instanceof MSServiceSet) {
			image = TransformationImageUtils.getImage("icons/full/obj16/service_set.gif");
		} else if (artefact instanceof MSRuleSet) {
			image = TransformationImageUtils.getImage("icons/full/obj16/rule_set.gif");
		}
		return image;
	}

	public StyledString getLabel(MSArtefact artefact) {
		StyledString label = new StyledString();
		label.append(artefact.getName());
		// The cast relies on canHandle having admitted only transformation artefacts.
		List<String> metamodels = ((MSTransformationArtefact) artefact).getMetaModels();
		// Example: name "R" with metamodels [uml, java] gives "R [uml, java]", with the brackets
		// and the metamodel names gray and the ", " separators in default style; an empty list
		// leaves just the name.
		if (!metamodels.isEmpty()) {
			label.append(' ');
			label.append('[', Node.GRAY_STYLE);
			// The flag puts a separator before every metamodel except the first.
			boolean first = true;
			for (String metamodel : metamodels) {
				if (first) {
					first = false;
				} else {
					label.append(", ");
				}
				label.append(metamodel, Node.GRAY_STYLE);
			}
			label.append(']', Node.GRAY_STYLE);
			return label;
		} else {
			return label;
		}
	}

	public void aboutToRefresh(MSArtefact artefact) {
		// nothing to do
	}

	public void openInEditor(Node element) {
		IFile resource = null;
		Node file = element;
		// Walks up the parents to the enclosing artefact file node; reaching an
		// ArtefactDependencyContainerNode sets file to null and ends the walk, so nodes under a
		// dependency container never resolve to the enclosing file.
		while (!(file instanceof ArtefactFileNode) && file != null) {
			file = file.getParent();
			if (file instanceof ArtefactDependencyContainerNode) {
				file = null;
			}
		}

		MSArtefact artefact = null;
		if (file != null) {
			artefact = ((ArtefactFileNode) file).getArtefact();
		} else if (element instanceof ArtefactDependencyNode) {
			artefact = ((ArtefactDependencyNode) element).getArtefact();
		}
		if (artefact != null) {
			resource = IArtefactUtils.INSTANCE.getWorkspaceFile(artefact);
		}

		if (resource != null) {
			IWorkbench workbench = PlatformUI.getWorkbench();
			IEditorDescriptor editor = workbench.getEditorRegistry()
					.getDefaultEditor(resource.getName());
			// When no editor is registered for the file's name, the default editor for a name
			// ending in .txt is used instead, so the file still opens as text.
			if (editor == null) {
				editor = workbench.getEditorRegistry()
						.getDefaultEditor("toto.txt");
			}
			if (editor != null) {
				try {
					workbench
							.getActiveWorkbenchWindow()
							.getActivePage()
							.openEditor(new FileEditorInput(resource),
									editor.getId());
				} catch (PartInitException e) {
					MiaStudioLogger.logError(e, TransformationUiJfacePlugin
							.getDefault());
				}
			}
		} else if (artefact instanceof MSTransformationArtefact) {
			ITransformationEditorHelper.INSTANCE
					.openEditor((MSTransformationArtefact) artefact);
		}
	}

	public Object adapt(Object adaptable, Class<?> adapterType) {
		Object result = null;
		// Only IFile adaptables requested as MSArtefact or one of its subtypes are adapted; every
		// other combination yields null.
		if (adaptable instanceof IFile
				&& MSArtefact.class.isAssignableFrom(adapterType)) {
			result = ArtefactFileAdapterFactory.getArtefact(adaptable);
		}
		return result;
	}

	public CommonActionProvider getActionProvider() {
		return null;
	}

	public void artefactFileRemoved(MSArtefact artefact, IFile resource) {
		try {
			// Unregistration goes by the removed file alone; a CoreException is logged rather than
			// thrown.
			ITransformationArtefactUtils.INSTANCE
					.unregisterArtefact(resource);
		} catch (CoreException e) {
			MiaStudioLogger.logError(e, TransformationUiJfacePlugin.getDefault());
		}
	}

	public StyledString decorateDependency(ArtefactDependencyNode dependency) {
	    return dependency.getLabel();
	}

}
