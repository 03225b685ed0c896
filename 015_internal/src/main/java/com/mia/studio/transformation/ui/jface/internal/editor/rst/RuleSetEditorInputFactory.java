/*
 * Saves rule-set editor inputs to workbench mementos and restores them. Saving writes the
 * artefact's name and bundle symbolic name, plus the kind and qualified name of the focused
 * element when there is one. Restoring looks the artefact up by bundle and name, wraps it only if
 * it is a rule-set artefact, then restores the focused element from the saved kind and name. One
 * shared instance serves the inputs and the navigation locations.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.rst;

import com.mia.common.Resolvable;
import com.mia.common.util.Strings;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditorInput;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditorInputFactory;

import org.eclipse.ui.IMemento;

public class RuleSetEditorInputFactory implements IResolvableEditorInputFactory {

    public static final String FACTORY_ID = "com.mia.studio.transformation.ui.jface.editor.ruleSetEditorInputFactory";

    public static final RuleSetEditorInputFactory INSTANCE = new RuleSetEditorInputFactory();

    public static final String TAG_SYMBOLIC_NAME = "bundleSymbolicName";
    public static final String TAG_ARTIFACT_NAME = "artifactName";
    public static final String TAG_KIND = "resolvableKind";
    public static final String TAG_QUALIFIED_NAME = "resolvableQualifiedName";

    /**
     * Returns null when either artefact key is empty, when the lookup finds nothing, or when the
     * artefact is not a rule-set artefact. The element is restored only when both the kind and the
     * qualified name are present; otherwise the input opens on the whole rule set.
     */
    private static IRuleSetEditorInput basicCreateElement(IMemento memento) {
        RuleSetEditorInput editorInput = null;

        String bundleSymbolicName = memento.getString(TAG_SYMBOLIC_NAME);
        String artifactName = memento.getString(TAG_ARTIFACT_NAME);
        String elementKind = memento.getString(TAG_KIND);
        String elementQualifedName = memento.getString(TAG_QUALIFIED_NAME);

        MSTransformationArtefact artifact = null;
        if (!Strings.isEmpty(bundleSymbolicName) && !Strings.isEmpty(artifactName)) {
            artifact = (MSTransformationArtefact) ITransformationArtefactUtils.INSTANCE.findArtefact(bundleSymbolicName, artifactName);
        }

        if (artifact instanceof MSRuleSet) {
            editorInput = new RuleSetEditorInput((MSRuleSet) artifact);
        }

        if (editorInput != null) {
            if (!Strings.isEmpty(elementKind) && !Strings.isEmpty(elementQualifedName)) {
                editorInput.restoreFrom(elementKind, elementQualifedName);
            }
        }

        return editorInput;
    }

    public IRuleSetEditorInput createElement(IMemento memento) {
        return basicCreateElement(memento);
    }

    /**
     * With a null resolvable only the two artefact keys are written. Any failure is logged as a
     * warning and not thrown, so keys written before it stay in the memento.
     */
    public void saveElement(MSTransformationArtefact artifact, Resolvable resolvable, IMemento memento) {
        try {
            memento.putString(TAG_ARTIFACT_NAME, artifact.getName());
            memento.putString(TAG_SYMBOLIC_NAME, artifact.getBundleSymbolicName());
            if (resolvable != null) {
                memento.putString(TAG_KIND, resolvable.getKind());
                memento.putString(TAG_QUALIFIED_NAME, resolvable.getQualifiedName());
            }

        } catch (Exception ex) {
            MiaStudioLogger.logWarning(ex, TransformationUiJfacePlugin.getDefault());
        }
    }

    public void saveElement(IRuleSetEditorInput input, IMemento memento) {
        saveElement(input.getArtefact(), input.getElement(), memento);
    }

    public void saveElement(IResolvableEditorInput input, IMemento memento) {
        // The cast requires every input passed here to be a rule-set editor input.
        saveElement((IRuleSetEditorInput) input, memento);
    }
}
