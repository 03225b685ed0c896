/*
 * Rebuilds service set editor inputs from a workbench memento and writes them back, keeping the
 * artefact and, when set, the element to select inside it. Saving stores the artefact's name and
 * bundle symbolic name and, for a non-null element, its kind and qualified name; creating looks
 * the artefact up from the first two, builds a ServiceSetEditorInput only for an MSServiceSet,
 * then hands the element keys to restoreFrom when both are present. Each saveElement overload
 * narrows its argument and delegates to the artefact-level one, which does the writing.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.sst;

import com.mia.common.Resolvable;
import com.mia.common.util.Strings;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditorInput;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditorInputFactory;

import org.eclipse.ui.IMemento;

/**
 * Implementation for service sets editor inputs
 */
public class ServiceSetEditorInputFactory implements IResolvableEditorInputFactory {

	/**
	 * Returned by ServiceSetEditorInput's persister as its factory id, so a memento it saved is
	 * read back by this factory.
	 */
	public static final String FACTORY_ID = "com.mia.studio.transformation.ui.jface.editor.serviceSetEditorInputFactory"; //$NON-NLS-1$
	/**
	 * Shared instance used by the input's persister and by the editor's navigation locations.
	 */
	public static final ServiceSetEditorInputFactory INSTANCE = new ServiceSetEditorInputFactory();
	public static final String TAG_SYMBOLIC_NAME = "bundleSymbolicName"; //$NON-NLS-1$
	public static final String TAG_ARTIFACT_NAME = "artifactName"; //$NON-NLS-1$
	/**
	 * The element keys are optional; an input without an element to select writes neither of them.
	 */
	public static final String TAG_KIND = "resolvableKind"; //$NON-NLS-1$
	public static final String TAG_QUALIFIED_NAME = "resolvableQualifiedName"; //$NON-NLS-1$

	/**
	 * Instanciates new editor input according to given {@link IMemento}
	 * @param memento the memento
	 * @return the new editor input, <code>null</code> if none
	 */
	private static IServiceSetEditorInput basicCreateElement(IMemento memento) {
		ServiceSetEditorInput resourceEditorInput = null;
		String bundleSymbolicName = memento.getString(TAG_SYMBOLIC_NAME);
		String artifactName = memento.getString(TAG_ARTIFACT_NAME);
		String elementKind = memento.getString(TAG_KIND);
		String elementQualifedName = memento.getString(TAG_QUALIFIED_NAME);
		// artifact
		MSTransformationArtefact artifact = null;
		// The lookup needs both values; if either is absent or empty, artifact stays null and the
		// method returns null.
		if (!Strings.isEmpty(bundleSymbolicName)
				&& !Strings.isEmpty(artifactName)) {
			artifact = (MSTransformationArtefact) ITransformationArtefactUtils.INSTANCE
					.findArtefact(bundleSymbolicName, artifactName);
		}
		// instantiate input
		if (artifact instanceof MSServiceSet) {
			// An artefact of another kind found under the same names yields null instead of a
			// service set input.
			resourceEditorInput = new ServiceSetEditorInput(
					(MSServiceSet) artifact);
		}
		// set element to select
		if (resourceEditorInput != null) {
			// Both element values are needed; with only one of them the input opens without an
			// element to select.
			if (!Strings.isEmpty(elementKind)
					&& !Strings.isEmpty(elementQualifedName)) {
				resourceEditorInput.restoreFrom(elementKind,
						elementQualifedName);
			}
		}
		return resourceEditorInput;
	}

	/**
	 * @see com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditorInputFactory#createElement(org.eclipse.ui.IMemento)
	 */
	@Override
	public IServiceSetEditorInput createElement(IMemento memento) {
		return basicCreateElement(memento);
	}

	/**
	 * @param artifact
	 *            the artifact
	 * @param resolvable
	 *            the element to select
	 * @param memento
	 *            the memento
	 */
	public void saveElement(MSTransformationArtefact artifact,
			Resolvable resolvable, IMemento memento) {
		// Any failure, including a null artifact, is logged as a warning and not rethrown, so the
		// memento may hold only some keys.
		try {
			memento.putString(TAG_ARTIFACT_NAME, artifact.getName());
			memento.putString(TAG_SYMBOLIC_NAME,
					artifact.getBundleSymbolicName());
			// With no element, only the two artefact keys are written, and restoring then skips
			// restoreFrom.
			if (resolvable != null) {
				memento.putString(TAG_KIND, resolvable.getKind());
				memento.putString(TAG_QUALIFIED_NAME,
						resolvable.getQualifiedName());
			}
		} catch (Exception ex) {
			MiaStudioLogger.logWarning(ex, TransformationUiJfacePlugin
					.getDefault());
		}
	}

	/**
	 * @param input
	 *            the editor input
	 * @param memento
	 *            the memento
	 */
	public void saveElement(IServiceSetEditorInput input, IMemento memento) {
		// The element comes from the input's getElement, so the saved selection follows whatever
		// the input holds at save time.
		saveElement(input.getArtefact(), input.getElement(), memento);
	}

	/**
	 * @see com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditorInputFactory#saveElement(com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditorInput,
	 *      org.eclipse.ui.IMemento)
	 */
	@Override
	public void saveElement(IResolvableEditorInput input, IMemento memento) {
		// This cast sits outside any try, so an input of another type fails here with a
		// ClassCastException.
		saveElement((IServiceSetEditorInput) input, memento);
	}
}
