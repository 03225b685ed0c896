/*
 * Rebuilds scenario editor inputs from a workbench memento and writes them back into one. Saving
 * stores the artefact's name and bundle symbolic name under two keys; creating reads both keys,
 * looks the artefact up, and builds a ScenarioEditorInput only when the artefact found is an
 * MSTransformationScenario, otherwise returning null. Each saveElement overload narrows its
 * argument and delegates down to the artefact-level one, which does the writing.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.scn;

import com.mia.common.util.Strings;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditorInput;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditorInputFactory;

import org.eclipse.ui.IMemento;

/**
 * Implementation for scenario editor inputs
 */
public class ScenarioEditorInputFactory implements IResolvableEditorInputFactory {

	/**
	 * Returned by ScenarioEditorInput's persister as its factory id, so a memento it saved is read
	 * back by this factory.
	 */
	public static final String FACTORY_ID = "com.mia.studio.transformation.ui.jface.scenarioEditorInputFactory"; //$NON-NLS-1$
	/**
	 * Shared instance through which ScenarioEditorInput's persister saves its state.
	 */
	public static final ScenarioEditorInputFactory INSTANCE = new ScenarioEditorInputFactory();
	/**
	 * The two keys below are written by saveElement and read by basicCreateElement, so renaming
	 * one breaks restoring inputs saved earlier.
	 */
	public static final String TAG_SYMBOLIC_NAME = "bundleSymbolicName"; //$NON-NLS-1$
	public static final String TAG_ARTIFACT_NAME = "artifactName"; //$NON-NLS-1$

	/**
	 * Instanciates new editor input according to given {@link IMemento}
	 * @param memento the memento
	 * @return the new editor input, <code>null</code> if none
	 */
	private static IScenarioEditorInput basicCreateElement(IMemento memento) {
		IScenarioEditorInput resourceEditorInput = null;
		String bundleSymbolicName = memento.getString(TAG_SYMBOLIC_NAME);
		String artifactName = memento.getString(TAG_ARTIFACT_NAME);
		// artifact
		MSTransformationArtefact artifact = null;
		// The lookup needs both values; if either key is absent or empty, artifact stays null and
		// no input is built.
		if (!Strings.isEmpty(bundleSymbolicName)
				&& !Strings.isEmpty(artifactName)) {
			artifact = (MSTransformationArtefact) ITransformationArtefactUtils.INSTANCE
					.findArtefact(bundleSymbolicName, artifactName);
		}
		// instantiate input
		if (artifact instanceof MSTransformationScenario) {
			// An artefact of another kind found under the same names gives null rather than a
			// scenario input around it.
			resourceEditorInput = new ScenarioEditorInput(
					(MSTransformationScenario) artifact);
		}
		// Null means the memento could not be resolved, so callers of createElement must expect
		// it.
		return resourceEditorInput;
	}

	/**
	 * @see com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditorInputFactory#createElement(org.eclipse.ui.IMemento)
	 */
	@Override
	public IScenarioEditorInput createElement(IMemento memento) {
		return basicCreateElement(memento);
	}

	/**
	 * @param artifact
	 *            the artifact
	 * @param memento
	 *            the memento
	 */
	public void saveElement(MSTransformationArtefact artifact, IMemento memento) {
		// Any failure, including a null artifact reaching getName, is logged as a warning and not
		// rethrown, so the memento may be left with only some keys.
		try {
			// If getting the symbolic name fails after this write, the memento holds a name alone
			// and createElement later returns null for it.
			memento.putString(TAG_ARTIFACT_NAME, artifact.getName());
			memento.putString(TAG_SYMBOLIC_NAME,
					artifact.getBundleSymbolicName());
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
	public void saveElement(IScenarioEditorInput input, IMemento memento) {
		saveElement(input.getArtefact(), memento);
	}

	/**
	 * @see com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditorInputFactory#saveElement(com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditorInput,
	 *      org.eclipse.ui.IMemento)
	 */
	@Override
	public void saveElement(IResolvableEditorInput input, IMemento memento) {
		// This cast sits outside any try, so an input of another type fails here with a
		// ClassCastException.
		saveElement((IScenarioEditorInput) input, memento);
	}
}
