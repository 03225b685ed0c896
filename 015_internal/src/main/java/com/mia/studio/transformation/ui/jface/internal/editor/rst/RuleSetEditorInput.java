/*
 * Editor input for a rule-set unit, built from a rule-set artefact, from a rule set with a focused
 * element, or from a file input; getUnit and getArtefact narrow the inherited results to the
 * rule-set types. Persistence goes through a persister created on first request, which writes the
 * state through RuleSetEditorInputFactory. Its factory ID matches the factory's FACTORY_ID, so the
 * workbench can hand saved state back to that factory.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.rst;

import com.mia.common.Resolvable;
import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.ui.jface.internal.editor.AbstractUnitEditorInput;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

import scriptor.trans.rules.RuleSet;

public class RuleSetEditorInput extends AbstractUnitEditorInput implements IRuleSetEditorInput {

    /**
     * Created on the first getPersistable call and reused after that.
     */
    private IPersistableElement fPersistableElement;

    private class InputPersister implements IPersistableElement {

        public InputPersister() {
        }

        public void saveState(IMemento memento) {
            // Saves the enclosing input, with its artefact and focused element, into the memento.
            RuleSetEditorInputFactory.INSTANCE.saveElement(RuleSetEditorInput.this, memento);
        }

        public String getFactoryId() {
            // Must stay equal to RuleSetEditorInputFactory.FACTORY_ID, or saved inputs cannot be
            // restored.
            return "com.mia.studio.transformation.ui.jface.editor.ruleSetEditorInputFactory";
        }

    }

    public RuleSetEditorInput(MSRuleSet artifact) {
        super(artifact);
    }

    public RuleSetEditorInput(RuleSet aRuleSet, Resolvable element) {
        super(aRuleSet, element);
    }

    public RuleSetEditorInput(IFileEditorInput input) {
        super(input);
    }

    public ImageDescriptor getImageDescriptor() {
        return TransformationImageUtils.getImageDescriptor("icons/full/obj16/rule_set.gif");
    }

    public IPersistableElement getPersistable() {
        if (fPersistableElement == null) {
            fPersistableElement = new InputPersister();
        }
        return fPersistableElement;
    }

    public RuleSet getUnit() {
        // Casts, so the inherited unit must be a RuleSet.
        return (RuleSet) super.getUnit();
    }

    public MSRuleSet getArtefact() {
        return (MSRuleSet) super.getArtefact();
    }
}
