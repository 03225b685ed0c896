/*
 * Shows one trace step as a read-only view split vertically into two equal panes. The upper pane
 * displays the source of the service the step ran, highlighted for its language. The lower pane
 * lists the step's local contexts and its error through a LocalContextGroup. createContent builds
 * both panes once and picks the service and the contexts from the concrete type of the step. With
 * a FormToolkit the panes are forms-styled Sections; without one they are plain composites and tab
 * folders.
 */
package com.mia.studio.transformation.ui.jface.internal.widgets;

import com.mia.openapi.trans.LocalContext;
import com.mia.studio.transformation.ui.jface.internal.editor.text.ServiceDocumentProvider;
import com.mia.studio.transformation.ui.jface.internal.editor.text.miatl.MIATLSourcePartitioner;
import com.mia.studio.transformation.ui.jface.internal.editor.text.miatl.MIATLSourceViewerConfiguration;
import com.mia.studio.transformation.ui.jface.internal.editor.text.rltl.RLTLSourcePartitioner;
import com.mia.studio.transformation.ui.jface.internal.editor.text.rltl.RLTLSourceViewerConfiguration;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import java.util.Collections;
import java.util.List;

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

import scriptor.trans.rules.Service;
import scriptor.trans.rules.java.JavaService;
import scriptor.trans.rules.miatl.MIAAbstractService;
import scriptor.trans.rules.rltl.RLAbstractService;
import scriptor.trans.trace.ErrorStep;
import scriptor.trans.trace.RuleActionStep;
import scriptor.trans.trace.RuleQueryStep;
import scriptor.trans.trace.RuleStep;
import scriptor.trans.trace.ServiceStep;

public class ServiceStepGroup implements IWidgetGroup {

    /**
     * The step being displayed; its runtime type decides which service and which contexts are
     * shown.
     */
    private final ErrorStep fStep;
    /**
     * Sash form built by createContent; it is null until then.
     */
    private Control fControl;
    
    public ServiceStepGroup(ErrorStep step) {
        fStep = step;
    }

    public ErrorStep getStep() {
        return fStep;
    }

    /**
     * A query step shows the system service of its rule's query, and an action step shows the
     * system service of its rule's action. Any other step is read as a ServiceStep and shows its
     * own service. The source pane is added to the sash before the context pane, which places it
     * on top.
     */
    @Override
    public void createContent(Composite parent, FormToolkit toolkit) {
        SashForm sashForm = new SashForm(parent, SWT.VERTICAL);
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        if (toolkit != null) {
            toolkit.adapt(sashForm, true, true);
        }
        if (fStep instanceof RuleQueryStep) {
            createPartGroup(createGroupContainer(sashForm, toolkit),
                    ((RuleQueryStep) fStep).getRule().getQuery().getSystemService(),
                    toolkit);
        } else if (fStep instanceof RuleActionStep) {
            createPartGroup(createGroupContainer(sashForm, toolkit),
                    ((RuleActionStep) fStep).getRule().getAction().getSystemService(),
                    toolkit);
        } else {
            createPartGroup(createGroupContainer(sashForm, toolkit),
                    ((ServiceStep) fStep).getService(),
                    toolkit);
        }
        createContextGroup(createGroupContainer(sashForm, toolkit), toolkit);
        // Gives each of the two panes half of the height.
        sashForm.setWeights(new int[] { 50, 50 });
        sashForm.setSashWidth(5);
        fControl = sashForm;
    }

    /**
     * Bordered wrapper with a fill layout for one sash pane, created through the toolkit when
     * there is one.
     */
    private static Composite createGroupContainer(SashForm sashForm, FormToolkit toolkit) {
        Composite container;
        if (toolkit == null) {
            container = new Composite(sashForm, SWT.BORDER);
        } else {
            container = toolkit.createComposite(sashForm, SWT.BORDER);
        }
        container.setLayout(new FillLayout());
        return container;
    }

    /**
     * Shows the body of the given service in a source viewer titled with its factory name.
     */
    private static void createPartGroup(Composite parent, Service service, FormToolkit toolkit) {
        // A factory named X gives the title [X].
        StringBuilder title = new StringBuilder();
        title.append('['); //$NON-NLS-1$
        title.append(service.getFactory().getName());
        title.append(']');
        
        Composite container = createContainer(parent, toolkit);
        // The document holds the service body; createSourceViewer installs the language
        // partitioner on it before the viewer is configured.
        SourceViewer viewer = createSourceViewer(container, service, new Document(service.getBody()));
        updateContainer(container, 
                viewer.getControl(),
                null,
                title.toString(), toolkit);
    }

    /**
     * Fills the context pane by step type. An action step shows its single result context as
     * variables. A query step shows all its query results as contexts, plus its parent's context
     * when that parent is a RuleStep. A service step shows one context built from its result. Any
     * other step gets an empty list.
     */
    private void createContextGroup(Composite parent, FormToolkit toolkit) {
        LocalContextGroup group = new LocalContextGroup();
        group.createContent(parent, toolkit);
        List<LocalContext> contexts = Collections.emptyList();
        if (fStep instanceof RuleActionStep) {
            contexts = Collections.singletonList(((RuleActionStep) fStep).getResult());
            group.setTitle(Messages.ServiceStepGroup_Variables);
        } else if (fStep instanceof RuleQueryStep) {
            contexts = ((RuleQueryStep) fStep).getQueryResults();
            group.setTitle(Messages.ServiceStepGroup_Contexts);
            if (((RuleQueryStep) fStep).getParent() instanceof RuleStep) {
                group.setParentContext(((RuleStep) ((RuleQueryStep) fStep).getParent()).getContext());
            }
        } else if (fStep instanceof ServiceStep) {
            contexts = Collections.singletonList(((ServiceStep) fStep).createResultContext());
            group.setTitle(Messages.ServiceStepGroup_Variables);
        }
        // The local error of the step is passed for every kind of step, before the input is set.
        group.setError(getStep().getLocalError());
        // Null contexts leave the input unset.
        if (contexts != null) {
            group.setInput(contexts);
        }
    }

    /**
     * Builds a read-only viewer with a 10-pixel vertical ruler. The configuration is fetched first
     * because getConfiguration also installs the partitioner on the document. With no
     * configuration, the text is shown without language setup.
     */
    private static SourceViewer createSourceViewer(Composite container, Service part, IDocument document) {
        SourceViewer viewer = new SourceViewer(container, new VerticalRuler(10), SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
        SourceViewerConfiguration config = getConfiguration(part, document);
        if (config != null) {
            viewer.configure(config);
        }
        viewer.setDocument(document);
        return viewer;
    }

    /**
     * Sets up the document partitioning for the service's language and returns the matching
     * viewer configuration, or null for an unknown kind of service.
     */
    private static SourceViewerConfiguration getConfiguration(final Service service, IDocument document) {
        SourceViewerConfiguration config = null;
        if (service instanceof JavaService) {
            // Sets up Java partitioning from the JDT preference store, then builds a Java
            // configuration that uses the JDT colour manager with no editor and the default
            // partitioning.
            JavaTextTools tools = new JavaTextTools(PreferenceConstants.getPreferenceStore(), true);
            tools.setupJavaDocumentPartitioner(document);
            config =  new JavaSourceViewerConfiguration(
                    JavaUI.getColorManager(),
                    PreferenceConstants.getPreferenceStore(),
                    null,
                    null);
        } else if (service instanceof MIAAbstractService) {
            MIATLSourcePartitioner.install(document);
            // The wrapper gives the configuration this service, and the undo context is keyed to
            // the document.
            config =  new MIATLSourceViewerConfiguration(
                    new ServiceDocumentProvider.ServiceWrapper() {
                        @Override
                        public Service getService() {
                            return service;
                        }
                    },
                    new ObjectUndoContext(document));
        } else if (service instanceof RLAbstractService) {
            RLTLSourcePartitioner.install(document);
            // Same setup as the MIA branch, with the RL partitioner and configuration.
            config =  new RLTLSourceViewerConfiguration(
                    new ServiceDocumentProvider.ServiceWrapper() {
                        @Override
                        public Service getService() {
                            return service;
                        }
                    },
                    new ObjectUndoContext(document));
        }
        return config;
    }

    /**
     * A Section gets the title, an optional icon label and the control as its client. A CTabFolder
     * gets a new tab inserted first and selected. Any other container is left empty.
     * createPartGroup passes a null icon path, so no icon is added from there.
     */
    private static void updateContainer(Composite container,
            Control control, String iconPath, String title, FormToolkit toolkit) {
        if (container instanceof Section) {
            Section section = (Section) container;
            section.setText(title);
            if (iconPath != null) {
                Label label = toolkit.createLabel(section, null);
                label.setImage(TransformationImageUtils.getImage(iconPath));
                section.setTextClient(label);
            }
            section.setClient(control);
        } else if (container instanceof CTabFolder) {
            CTabFolder folder = (CTabFolder) container;
            CTabItem tabItem = new CTabItem(folder, SWT.NONE, 0);
            tabItem.setText(title);
            if (iconPath != null) {
                tabItem.setImage(TransformationImageUtils.getImage(iconPath));
            }
            tabItem.setControl(control);
            folder.setSelection(tabItem);
        }
    }

    /**
     * Chooses a tab folder when there is no toolkit and a title-bar section when there is one,
     * which are the two cases updateContainer handles.
     */
    private static Composite createContainer(Composite parent, FormToolkit toolkit) {
        Composite container;
        if (toolkit == null) {
            container = new CTabFolder(parent, SWT.NONE);
        } else {
            container = toolkit.createSection(parent, Section.TITLE_BAR);
        }
        return container;
    }

    /**
     * Null until createContent has run.
     */
    @Override
    public Control getControl() {
        return fControl;
    }

}
