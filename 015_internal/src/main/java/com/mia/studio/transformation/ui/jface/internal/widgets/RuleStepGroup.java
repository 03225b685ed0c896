/*
 * Shows one rule step as three vertically stacked panes for the step rule's context variables,
 * query and action. createContent builds the SashForm, then fills each pane: the query and action
 * panes each get a read-only source viewer over their system service body. The highlighting is
 * picked from the part's Java, MIATL or RLTL type. With a FormToolkit each pane becomes a form
 * Section; without one it becomes a CTabFolder with a single tab. getControl returns the sash only
 * after createContent has run.
 */
package com.mia.studio.transformation.ui.jface.internal.widgets;

import com.mia.studio.transformation.ui.jface.internal.editor.text.ServiceDocumentProvider;
import com.mia.studio.transformation.ui.jface.internal.editor.text.miatl.MIATLSourcePartitioner;
import com.mia.studio.transformation.ui.jface.internal.editor.text.miatl.MIATLSourceViewerConfiguration;
import com.mia.studio.transformation.ui.jface.internal.editor.text.rltl.RLTLSourcePartitioner;
import com.mia.studio.transformation.ui.jface.internal.editor.text.rltl.RLTLSourceViewerConfiguration;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;
import com.mia.studio.transformation.ui.jface.internal.viewers.UnitElementLabelProvider;

import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jdt.ui.text.JavaSourceViewerConfiguration;
import org.eclipse.jdt.ui.text.JavaTextTools;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

import scriptor.trans.rules.QARulePart;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.java.JavaAction;
import scriptor.trans.rules.java.JavaQuery;
import scriptor.trans.rules.miatl.MIAAction;
import scriptor.trans.rules.miatl.MIAQuery;
import scriptor.trans.rules.rltl.RLAction;
import scriptor.trans.rules.rltl.RLQuery;
import scriptor.trans.trace.RuleStep;

/**
 * A {@link RuleStepGroup} is a UI element for representing a rule's step.
 * 
 */
public class RuleStepGroup implements IWidgetGroup
{
    /**
     * The trace step whose rule supplies every pane's content; it is fixed at construction and
     * read through getStep.
     */
    private final RuleStep fStep;

    /**
     * The SashForm built by createContent. It stays null until that method has run, so getControl
     * returns null before then.
     */
    private Control fControl;

    public RuleStepGroup(final RuleStep step)
    {
        fStep = step;
    }

    /**
     * @return the step
     */
    public RuleStep getStep()
    {
        return fStep;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createContent(final Composite parent, final FormToolkit toolkit)
    {
        // The panes stack top to bottom in the order they are created below: context, query,
        // action.
        final SashForm sashForm = new SashForm(parent, SWT.VERTICAL);
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        if (toolkit != null)
        {
            toolkit.adapt(sashForm, true, true);
        }

        // context
        createContextGroup(createGroupContainer(sashForm, toolkit), toolkit);
        // query
        createQueryGroup(createGroupContainer(sashForm, toolkit), toolkit);
        // action
        createActionGroup(createGroupContainer(sashForm, toolkit), toolkit);
        // Weights are relative, so three equal values give each pane a third of the height. The
        // array length matches the three children created above.
        sashForm.setWeights(new int[] { 50, 50, 50 });
        sashForm.setSashWidth(5);
        fControl = sashForm;
    }

    /**
     * Gives each pane a bordered composite whose FillLayout lets the single Section, CTabFolder or
     * variable control created inside it take the whole pane.
     */
    private static Composite createGroupContainer(final SashForm sashForm,
            final FormToolkit toolkit)
    {
        Composite container;
        if (toolkit == null)
        {
            container = new Composite(sashForm, SWT.BORDER);
        }
        else
        {
            container = toolkit.createComposite(sashForm, SWT.BORDER);
        }
        container.setLayout(new FillLayout());
        return container;
    }

    private void createActionGroup(final Composite parent,
            final FormToolkit toolkit)
    {
        // The title is the word plus the factory name in brackets; a factory named X gives "Action
        // [X]".
        final StringBuilder title = new StringBuilder("Action");
        title.append(' ');
        title.append('[');
        title.append(getStep().getRule().getAction().getFactory().getName());
        title.append(']');

        // action
        final Composite container = createContainer(parent, toolkit);
        final QARulePart part = getStep().getRule().getAction();
        // The document holds the body of the action's system service. Because the viewer is
        // read-only, this text is only displayed.
        final SourceViewer viewer = createSourceViewer(container,
                getStep().getRule().getAction(), new Document(
                        part.getSystemService().getBody()));
        updateContainer(container, viewer.getControl(),
                "icons/full/obj16/action.gif", title.toString(),
                toolkit);
    }

    private void createQueryGroup(final Composite parent,
            final FormToolkit toolkit)
    {
        // Same title pattern as the action pane; a factory named Y gives "Query [Y]".
        final StringBuilder title = new StringBuilder("Query");
        title.append(' ');
        title.append('[');
        title.append(getStep().getRule().getQuery().getFactory().getName());
        title.append(']');

        // query
        final Composite container = createContainer(parent, toolkit);
        final QARulePart part = getStep().getRule().getQuery();
        final SourceViewer viewer = createSourceViewer(container,
                getStep().getRule().getQuery(), new Document(
                        part.getSystemService().getBody()));
        updateContainer(container, viewer.getControl(),
                "icons/full/obj16/query.gif", title.toString(),
                toolkit);
    }

    private void createContextGroup(final Composite parent,
            final FormToolkit toolkit)
    {
        // The VariableGroup's control is created first, then filled with the variables of the
        // rule's context.
        final VariableGroup group = new VariableGroup(true);
        final Control control = group.createContent(parent, toolkit);
        // The rule's image is added as text client only when the group renders as a Section. The
        // label is made through the toolkit.
        if (control instanceof Section)
        {
            final Section section = (Section) control;
            final Label label = toolkit.createLabel(section, null);
            label.setImage(UnitElementLabelProvider.INSTANCE.getImage(getStep()
                    .getRule()));
            section.setTextClient(label);
        }
        group.setVariables(getStep().getRule().getContext().getVariables());
    }

    private static SourceViewer createSourceViewer(final Composite container,
            final QARulePart part, final IDocument document)
    {
        // The viewer has a vertical ruler 10 pixels wide, is read-only, and scrolls both ways.
        final SourceViewer viewer = new SourceViewer(container,
                new VerticalRuler(10), SWT.H_SCROLL | SWT.V_SCROLL
                        | SWT.READ_ONLY);
        final SourceViewerConfiguration config = getConfiguration(part,
                document);
        // When the part matches no known type, no configuration is applied and the body appears as
        // plain text.
        if (config != null)
        {
            viewer.configure(config);
        }
        // The document is attached after configure, so the configuration and the partitioner that
        // getConfiguration installed are both in place when the viewer first shows the text.
        viewer.setDocument(document);
        return viewer;
    }

    /**
     * Picks the highlighting from the concrete kind of query or action part (Java, MIATL or RLTL).
     * In each case it first installs the matching partitioner on the document, then builds the
     * configuration. Any other part type yields null.
     */
    private static SourceViewerConfiguration getConfiguration(
            final QARulePart part, final IDocument document)
    {
        SourceViewerConfiguration config = null;
        if (part instanceof JavaQuery || part instanceof JavaAction)
        {
            JavaTextTools tools = null;
            tools = new JavaTextTools(PreferenceConstants.getPreferenceStore(),
                    true);
            tools.setupJavaDocumentPartitioner(document);
            // The configuration is given the JDT color manager and Java preference store, with no
            // editor and no partitioning name.
            config = new JavaSourceViewerConfiguration(JavaUI.getColorManager(),
                    PreferenceConstants.getPreferenceStore(), null, null);
        }
        else if (part instanceof MIAQuery || part instanceof MIAAction)
        {
            MIATLSourcePartitioner.install(document);
            config = new MIATLSourceViewerConfiguration(
                    new ServiceDocumentProvider.ServiceWrapper()
                    {
                        @Override
                        public Service getService()
                        {
                            return part.getSystemService();
                        }
                    }, new ObjectUndoContext(document));
        }
        else if (part instanceof RLQuery || part instanceof RLAction)
        {
            RLTLSourcePartitioner.install(document);
            // Mirrors the MIATL branch, using the RLTL partitioner and configuration.
            config = new RLTLSourceViewerConfiguration(
                    new ServiceDocumentProvider.ServiceWrapper()
                    {
                        @Override
                        public Service getService()
                        {
                            return part.getSystemService();
                        }
                    }, new ObjectUndoContext(document));
        }
        return config;
    }

    /**
     * Fills a container from createContainer. A Section gets the title, an icon label as text
     * client, and the viewer as its client. Otherwise the container is a CTabFolder and gets one
     * tab at index 0, selected so its viewer shows. A Section only comes from a non-null toolkit,
     * so toolkit is set in that branch.
     */
    private static void updateContainer(final Composite container,
            final Control control, final String iconPath, final String title,
            final FormToolkit toolkit)
    {
        if (container instanceof Section)
        {
            final Section section = (Section) container;
            section.setText(title);
            final Label label = toolkit.createLabel(section, null);
            label.setImage(TransformationImageUtils.getImage(iconPath));
            section.setTextClient(label);
            section.setClient(control);
        }
        else
        {
            final CTabFolder folder = (CTabFolder) container;
            final CTabItem tabItem = new CTabItem(folder, SWT.NONE, 0);
            tabItem.setText(title);
            tabItem.setImage(TransformationImageUtils.getImage(iconPath));
            tabItem.setControl(control);
            folder.setSelection(tabItem);
        }
    }

    /**
     * Without a toolkit the pane is a CTabFolder; with one it is a form Section with a title bar.
     * updateContainer relies on these being the only two kinds.
     */
    private static Composite createContainer(final Composite parent,
            final FormToolkit toolkit)
    {
        Composite container;
        if (toolkit == null)
        {
            container = new CTabFolder(parent, SWT.NONE);
        }
        else
        {
            container = toolkit.createSection(parent, Section.TITLE_BAR);
        }
        return container;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Control getControl()
    {
        return fControl;
    }
}
