/*
 * Adds a row to the artefact info group that lets the user choose to initialise a scenario from a
 * rule set. The row holds a label, a combo of rule sets and a checkbox. The checkbox drives
 * whether the label and combo are enabled and whether a rule set is reported at all.
 * setAccessibleArtefacts supplies the combo's input and picks a default rule set.
 * getSelectedRuleSet returns the choice only while the box is checked.
 */
package com.mia.studio.transformation.ui.jface.internal.widgets;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.ui.jface.internal.launch.LaunchUIHelper;
import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class ScenarioInitializationInfoGroup extends
        TransformationArtefactInfoGroup
{
    /**
     * These three controls exist only after createContent, and the setters and getters below use
     * them without null checks, so they must not be called before it.
     */
    private Button fInitFromRuleSetButton;

    private ComboViewer fRuleSetViewer;

    private Label fInitFromRuleSetLabel;

    public ScenarioInitializationInfoGroup(final Composite parent, int style)
    {
        super(parent, style);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createContent()
    {
        // The base rows are built first, and the rule-set row is appended after them. The row then
        // starts unchecked, which also disables its label and combo.
        super.createContent();
        createInitializeFromRuleSetSection(this);
        setInitializeFromRuleSet(false);
    }

    private void createInitializeFromRuleSetSection(final Composite container)
    {
        final Label label = new Label(container, SWT.NONE);
        fInitFromRuleSetLabel = label;
        fInitFromRuleSetLabel
                .setText(Messages.ScenarioInitializationInfoGroup_InitializeFromRuleSetLabel);
        fInitFromRuleSetLabel.setLayoutData(new GridData(SWT.LEFT,
                SWT.CENTER, false, false));
        // The combo spans all but two columns of the container's GridLayout, leaving one for the
        // label and one for the checkbox; with 4 columns the row is label 1, combo 2, checkbox 1.
        // The cast requires the container to use a GridLayout.
        final GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true,
                false, ((GridLayout) container.getLayout()).numColumns - 2, 1);
        final ComboViewer viewer = LaunchUIHelper.createComboViewer(container,
                false, gridData, false);
        fRuleSetViewer = viewer;
        fRuleSetViewer.setContentProvider(new ArrayContentProvider());
        fRuleSetViewer.setLabelProvider(new LabelProvider()
        {
            @Override
            public String getText(final Object element)
            {
                // Elements are cast to MSArtefact, the element type of the list passed to
                // setAccessibleArtefacts.
                return ((MSArtefact) element).getName();
            }
        });
        fRuleSetViewer.addFilter(new ViewerFilter()
        {
            @Override
            public boolean select(final Viewer aViewer,
                    final Object parentElement, final Object element)
            {
                // Only rule sets are shown, although the input may hold other artefacts.
                return (element instanceof MSRuleSet);
            }
        });

        fInitFromRuleSetButton = new Button(container, SWT.CHECK);
        fInitFromRuleSetButton.setLayoutData(new GridData(SWT.CENTER,
                SWT.CENTER, false, false));
        fInitFromRuleSetButton.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(final Event event)
            {
                // This listener handles user clicks. Programmatic changes go through
                // setInitializeFromRuleSet, which sets enablement itself, because setSelection on
                // an SWT button sends no Selection event.
                final boolean selection = ((Button) event.widget)
                        .getSelection();
                label.setEnabled(selection);
                viewer.getControl().setEnabled(selection);
            }
        });
    }

    public void setInitializeFromRuleSet(final boolean value)
    {
        fInitFromRuleSetButton.setSelection(value);
        fRuleSetViewer.getControl().setEnabled(value);
        fInitFromRuleSetLabel.setEnabled(value);
    }

    public boolean initiliazeFromRuleSet()
    {
        return fInitFromRuleSetButton.getSelection();
    }

    public List<MSArtefact> getAccessibleArtefacts()
    {
        // Returns the input list as it was set, not filtered, so it may contain artefacts other
        // than rule sets.
        return (List) fRuleSetViewer.getInput();
    }

    public void setAccessibleArtefacts(final List<MSArtefact> artefacts)
    {
        fRuleSetViewer.setInput(artefacts);
        // getSelectedRuleSet returns null whenever the box is unchecked, so in that state the
        // first rule set is selected even if one was chosen before; when checked, an existing
        // choice is kept. Unchecked with input [artefact A, rule set R1, rule set R2] selects R1.
        if (getSelectedRuleSet() == null)
        {
            if (artefacts != null && !artefacts.isEmpty())
            {
                for (final MSArtefact artefact : artefacts)
                {
                    if (artefact instanceof MSRuleSet)
                    {
                        setSelectedRuleSet((MSRuleSet) artefact);
                        break;
                    }
                }
            }
        }
    }

    public void setSelectedRuleSet(final MSRuleSet msRuleSet)
    {
        fRuleSetViewer.setSelection(new StructuredSelection(msRuleSet));
    }

    public MSRuleSet getSelectedRuleSet()
    {
        MSRuleSet ruleSet = null;
        // Null when the box is unchecked or when the combo has no selection, since getFirstElement
        // of an empty selection is null.
        if (initiliazeFromRuleSet())
        {
            ruleSet = (MSRuleSet) ((IStructuredSelection) fRuleSetViewer
                    .getSelection()).getFirstElement();
        }
        return ruleSet;
    }
}
