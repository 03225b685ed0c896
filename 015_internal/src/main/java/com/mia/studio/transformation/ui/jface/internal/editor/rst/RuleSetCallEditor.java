/*
 * Edits how a rule-set call binds the called rule set's model declarations and root-rule context
 * variables to the caller's own models and variables. init resolves the call if needed and rejects
 * any input that yields no rule-set input, or a call whose called rule set stays unresolved.
 * createPartControl builds two mapping tables in a vertical sash and fills them through
 * initContents. Edits mark the part dirty through one shared listener, and doSave writes each
 * modified table back into the call by position, then reloads. When a master unit editor is set
 * the editor is embedded: its save action and error display come from the master.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.rst;

import com.mia.common.Resolvable;
import com.mia.common.util.Strings;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchActionInspector;
import com.mia.studio.kernel.compiler.internal.classloading.IClassReference;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.AbstractResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.AbstractUnitEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.action.DelegateAction;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.widgets.MappingGroup;
import com.mia.studio.transformation.ui.jface.internal.widgets.ModelDeclarationGroup;
import com.mia.studio.transformation.ui.jface.internal.widgets.VariableGroup;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;

import scriptor.trans.rules.ModelDeclaration;
import scriptor.trans.rules.ModelID;
import scriptor.trans.rules.RuleSet;
import scriptor.trans.rules.RuleSetCall;
import scriptor.trans.rules.VariableInfo;

public class RuleSetCallEditor extends AbstractResolvableEditor {

    /**
     * Set from outside through setUndoContext; this class only stores and returns it.
     */
    private IUndoContext fUndoContext;
    /**
     * Enclosing unit editor; a non-null value makes this editor embedded, which changes part
     * naming, save-action creation and action delegation.
     */
    private AbstractUnitEditor fMaster;
    /**
     * Rows are keyed by the called rule set's model declarations, and values are the caller's
     * declarations chosen for them; created in createPartControl, so doSave, isDirty, setFocus and
     * initContents depend on that having run.
     */
    private MappingGroup<ModelDeclaration, ModelDeclaration> fModelMapping;
    /**
     * Rows are keyed by the called root rule's context variables, and values are variables of the
     * calling rule's context.
     */
    private MappingGroup<VariableInfo, VariableInfo> fContextMapping;
    /**
     * The call being edited; doSave writes straight into its model and context mappings.
     */
    private final RuleSetCall fCall;

    public RuleSetCallEditor(RuleSetCall element) {
        fCall = element;
    }

    public boolean isEmbedded() {
        if (fMaster != null)
            return true;
        else
            return false;
    }

    public void setMaster(AbstractUnitEditor editor) {
        fMaster = editor;
    }

    public AbstractUnitEditor getMaster() {
        return fMaster;
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        // Accepts either a rule-set editor input or a plain file input, which is wrapped; anything
        // else fails the part.
        RuleSetEditorInput unitInput = null;
        if (input instanceof IRuleSetEditorInput) {
            unitInput = (RuleSetEditorInput) input;
        } else if (input instanceof IFileEditorInput) {
            unitInput = new RuleSetEditorInput((IFileEditorInput) input);
        }

        if (unitInput == null)
            throw new PartInitException(Messages.RuleSetCallEditor_MissingProjectUnit);

        // The call is resolved lazily, once; if it still has no called rule set, opening fails
        // with a message naming the call.
        if (getCall().getCalledRuleSet() == null) {
            getCall().resolve();
            if (getCall().getCalledRuleSet() == null) {
                throw new PartInitException(MessageFormat.format(Messages.RuleSetCallEditor_MissingCalledRuleSet, getCall().getName()));
            }
        }

        setInput(unitInput);
        setSite(site);

        // Only a standalone editor takes the input's name as its title, since an embedded one is
        // shown inside its master.
        if (fMaster == null) {
            setPartName(unitInput.getName());
        }
    }

    public RuleSetEditorInput getResolvableEditorInput() {
        RuleSetEditorInput resolvableInput = null;
        // Yields null when the current input is of another type, instead of failing the cast.
        IEditorInput editorInput = super.getEditorInput();
        if (editorInput instanceof RuleSetEditorInput) {
            resolvableInput = (RuleSetEditorInput) editorInput;
        }
        return resolvableInput;
    }

    public void setFocus() {
        // Focus goes to the model mapping table; before the controls exist nothing happens.
        if (fModelMapping != null) {
            if (fModelMapping.getControl() != null)
                fModelMapping.getControl().forceFocus();
        }
    }

    public void setUndoContext(IUndoContext undoContext) {
        fUndoContext = undoContext;
    }

    public IUndoContext getUndoContext() {
        return fUndoContext;
    }

    public void revealElement(Resolvable element, boolean refreshLabels) {
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        RuleSetCall call = getCall();

        // Only a modified table is written back. The slot index counts entries in the order
        // getMapping iterates them, which must match the called rule set's declaration order that
        // initContents supplies. Example: three declarations with the second unmapped gives
        // setModelID(0, idA), setModelID(1, null), setModelID(2, idC).
        if (fModelMapping.hasBeenModified()) {
            Map<ModelDeclaration, ModelDeclaration> modelMapping = fModelMapping.getMapping();
            int index = 0;
            for (Map.Entry<ModelDeclaration, ModelDeclaration> entry : modelMapping.entrySet()) {
                if (entry.getValue() == null) {
                    call.getModelMapping().setModelID(index++, null);
                } else {
                    call.getModelMapping().setModelID(index++, entry.getValue().getModelID());
                }
            }
        }

        // Same positional write-back for context variables; the call keeps the local variable's
        // name, not the variable object.
        if (fContextMapping.hasBeenModified()) {
            Map<VariableInfo, VariableInfo> contextMapping = fContextMapping.getMapping();
            int index = 0;
            for (Map.Entry<VariableInfo, VariableInfo> entry : contextMapping.entrySet()) {
                if (entry.getValue() == null) {
                    call.getContextMapping().setVariableName(index++, null);
                } else {
                    call.getContextMapping().setVariableName(index++, entry.getValue().getName());
                }
            }
        }

        // Reloads both tables from the updated call so they show what was saved.
        initContents();
    }

    public boolean isDirty() {
        // Dirty while either table reports a modification.
        if (!fModelMapping.hasBeenModified() && !fContextMapping.hasBeenModified())
            return false;
        else
            return true;
    }

    private RuleSetCall getCall() {
        return fCall;
    }

    @Override
    public void createPartControl(Composite parent) {
        final RuleSetCall call = getCall();

        // Shared by both tables; each edit only tells the workbench that the dirty state may have
        // changed, and it then asks isDirty.
        Listener modifyListener = new Listener() {
            public void handleEvent(Event event) {
                RuleSetCallEditor.this.dirtyStateChanged();
            }
        };

        // Gives the container and sash form styling; its colours must outlive the widgets, hence
        // the dispose listener below.
        final FormToolkit toolkit = new FormToolkit(parent.getDisplay());
        {
            Composite container = toolkit.createComposite(parent, SWT.NONE);
            // One column with zero margins, so the sash fills the editor edge to edge.
            GridLayout containerLayout = new GridLayout(1, false);
            containerLayout.marginHeight = 0;
            containerLayout.marginWidth = 0;
            container.setLayout(containerLayout);
            SashForm sashForm = new SashForm(container, SWT.VERTICAL);
            sashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
            toolkit.adapt(sashForm, false, false);
            // The model section is created first and so becomes the upper pane; weights of 1 and 1
            // then split the height evenly.
            createModelMappingSection(sashForm, modifyListener, toolkit, call);
            createContextMappingSection(sashForm, modifyListener, toolkit, call);
            sashForm.setWeights(new int[] { 1, 1 });
            // The toolkit's colours stay in use by the widgets, so it is disposed together with them.
            container.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    toolkit.dispose();
                }
            });
        }
        // Filling the tables needs both groups to exist, so it comes after both sections are
        // created.
        initContents();
        createActions();

        // When embedded, an interceptor built from this editor's action support and the master is
        // passed to the visitor of workbench action IDs.
        if (fMaster != null) {
            WorkbenchActionInspector.visitActionIDs(new DelegateAction.Interceptor(getActionSupport(), fMaster));
        }
    }

    private void createContextMappingSection(Composite container, Listener modifyListener, FormToolkit toolkit, final RuleSetCall call) {
        // With no called rule set the table gets no rows.
        final RuleSet calledRuleSet = call.getCalledRuleSet();

        List<VariableInfo> calledVariables = null;
        if (calledRuleSet == null) {
            calledVariables = Collections.emptyList();
        } else {
            // Rows are a copy of the called root rule's context variables; the candidates are all
            // variables of the calling rule's context.
            calledVariables = new ArrayList<VariableInfo>(call.getCalledRuleSet().getRootRule().getContext().getVariables());
        }
        fContextMapping = new MappingGroup<VariableInfo, VariableInfo>(Messages.RuleSetCallEditor_ContextMapping, calledVariables, new ArrayList<VariableInfo>(call.getParentRule().getContext().getAllVariables())) {

            @Override
            protected TableViewerColumn createColumn(TableViewer viewer, int index) {
                TableViewerColumn viewerCol = super.createColumn(viewer, index);
                // Column 0 shows the called variable and column 1 the local one; the pair label
                // provider picks the side by this index.
                if (index == 0)
                    viewerCol.getColumn().setText(Messages.RuleSetCallEditor_DistantName);
                else
                    if (index == 1) {
                        viewerCol.getColumn().setText(Messages.RuleSetCallEditor_LocalName);
                    }
                viewerCol.setLabelProvider(new MappingGroup.PairLabelProvider(new VariableGroup.VariableLabelProvider(), index));
                return viewerCol;
            }

            @Override
            protected List<VariableInfo> filterCandidates(VariableInfo target, List<VariableInfo> candidates) {
                List<VariableInfo> result = new ArrayList<VariableInfo>(candidates.size());

                try {
                    IClassReference targetClass = target.getType().findJavaClass(calledRuleSet);

                    for (VariableInfo variable : candidates) {
                        IClassReference varClass = variable.getType().findJavaClass(call.getRuleSet());

                        if (targetClass.isAssignableFrom(varClass))
                            result.add(variable);
                    }

                } catch (ClassNotFoundException ex) {
                    MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
                }

                return Collections.unmodifiableList(result);
            }

        };
        fContextMapping.createContent(container, toolkit);
        fContextMapping.setModifyListener(modifyListener);
    }

    private void createModelMappingSection(Composite container, Listener modifyListener, FormToolkit toolkit, RuleSetCall call) {
        // With no called rule set the table gets no rows.
        RuleSet calledRuleSet = call.getCalledRuleSet();

        List<ModelDeclaration> calledModelDeclarations = null;
        if (calledRuleSet == null) {
            calledModelDeclarations = Collections.emptyList();
        } else {
            calledModelDeclarations = calledRuleSet.getAllModelDeclarations();
        }

        // Rows are a copy of the called rule set's model declarations; the candidates are all
        // declarations of the calling rule set.
        fModelMapping = new MappingGroup<ModelDeclaration, ModelDeclaration>(Messages.RuleSetCallEditor_ModelMapping, new ArrayList<ModelDeclaration>(calledModelDeclarations),
            new ArrayList<ModelDeclaration>(call.getRuleSet().getAllModelDeclarations())) {

            @Override
            protected TableViewerColumn createColumn(TableViewer viewer, int index) {
                TableViewerColumn viewerCol = super.createColumn(viewer, index);
                if (index == 0)
                    viewerCol.getColumn().setText(Messages.RuleSetCallEditor_ProxyID);
                else
                    if (index == 1) {
                        viewerCol.getColumn().setText(Messages.RuleSetCallEditor_LocalID);
                    }
                viewerCol.setLabelProvider(new MappingGroup.PairLabelProvider(new ModelDeclarationGroup.DeclarationLabelProvider(), index));
                return viewerCol;
            }

            @Override
            protected List<ModelDeclaration> filterCandidates(ModelDeclaration target, List<ModelDeclaration> candidates) {
                List<ModelDeclaration> declarations = new ArrayList<ModelDeclaration>(candidates.size());

                String metamodelID = target.getMetaModelID();
                if (!Strings.isEmpty(metamodelID)) {
                    for (ModelDeclaration declaration : candidates) {
                        if (metamodelID.equals(declaration.getMetaModelID()))
                            declarations.add(declaration);
                    }
                }

                return Collections.unmodifiableList(declarations);
            }

        };
        fModelMapping.createContent(container, toolkit);
        fModelMapping.setModifyListener(modifyListener);
    }

    /**
     * Rebuilds both maps from the call; while the called rule set is unresolved the tables are
     * left as they were.
     */
    private void initContents() {
        RuleSetCall call = getCall();
        RuleSet calledRuleSet = call.getCalledRuleSet();

        if (calledRuleSet != null) {
            List<ModelDeclaration> callDeclarations = calledRuleSet.getAllModelDeclarations();

            Map<ModelDeclaration, ModelDeclaration> modelMapping = new LinkedHashMap<ModelDeclaration, ModelDeclaration>();
            // Slot i of the call's model mapping pairs with the i-th declaration of the called
            // rule set, and its local ID is looked up among the calling rule set's declarations.
            // The loop runs over the mapping count, so the called rule set must have at least that
            // many declarations.
            for (int i = 0; i < call.getModelMapping().getMappingCount(); i++) {
                ModelID localID = call.getModelMapping().getModelID(i);
                modelMapping.put(callDeclarations.get(i), call.getRuleSet().getModelDeclaration(localID));
            }
            fModelMapping.setMapping(modelMapping);

            Map<VariableInfo, VariableInfo> contextMapping = new LinkedHashMap<VariableInfo, VariableInfo>();
            // Walks the called root rule's variables in order; the i-th stored local name is
            // looked up in the calling rule's context, and every called variable gets a row even
            // when nothing is found.
            Iterator<?> iterator = calledRuleSet.getRootRule().getContext().getVariables().iterator();
            int index = 0;
            while (iterator.hasNext()) {
                String localName = call.getContextMapping().getVariableName(index++);
                VariableInfo distantVar = (VariableInfo) iterator.next();
                VariableInfo localVar = call.getParentRule().getContext().findVariable(localName);
                contextMapping.put(distantVar, localVar);
            }
            fContextMapping.setMapping(contextMapping);
        }
    }

    @Override
    public IAction createSaveAction() {
        IAction action = null;

        // A standalone editor uses the inherited save action; an embedded one takes the master's,
        // so saving goes through the master.
        if (getMaster() == null) {
            action = super.createSaveAction();
        } else {
            action = getMaster().createSaveAction();
        }
        return action;
    }

    public void refreshLabels() {
        // Refreshing reloads the table contents from the call.
        initContents();
    }

    public boolean isControlDisposed() {
        // Both this and showResolvableError go to the master, so they need a master to be set.
        return getMaster().isControlDisposed();
    }

    public void showResolvableError(Resolvable resolvable) {
        getMaster().showResolvableError(resolvable);
    }
}
