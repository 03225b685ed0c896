/*
 * Edits the properties of a rule set unit: its top model declarations, its local context variables
 * and its multiple-passes flag, each shown in its own form section built by createPartControl. The
 * two groups and the checkbox hold pending edits; isDirty compares them with the RuleSet taken
 * from the editor input, and doSave writes each dirty part back into that RuleSet. The editor runs
 * standalone or embedded in a master AbstractUnitEditor, and when embedded, selection providers,
 * the Save action and workbench action interception go through the master. setMaster has to come
 * before init and createPartControl, because both test fMaster to choose the embedded or
 * standalone branch.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.rst;

import com.mia.common.Resolvable;
import com.mia.resource.VisibilityKind;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchActionInspector;
import com.mia.studio.transformation.ui.jface.internal.editor.AbstractResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.AbstractUnitEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.IEmbeddableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.action.DelegateAction;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;
import com.mia.studio.transformation.ui.jface.internal.widgets.ModelDeclarationGroup;
import com.mia.studio.transformation.ui.jface.internal.widgets.VariableGroup;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

import scriptor.trans.rules.IModelDeclaration;
import scriptor.trans.rules.ModelDeclaration;
import scriptor.trans.rules.ModelDeclarationInfo;
import scriptor.trans.rules.RuleSet;
import scriptor.trans.rules.VariableInfo;
import scriptor.trans.rules.internal.AbstractContext;

public class RuleSetPropertiesEditor extends AbstractResolvableEditor implements IRuleSetPropertiesEditor, IEmbeddableEditor {

	/**
	 * Null until createPartControl runs, which is why the dirty checks and refreshLabels test it
	 * first.
	 */
	private ModelDeclarationGroup fDeclarationGroup;

	private VariableGroup fLocalContextGroup;

	/**
	 * Its selection is the pending value of the multiple-passes flag, compared with
	 * RuleSet.getMultiplePasses to detect changes.
	 */
	private Button fOptionMultiPasses;

	/**
	 * Handed to the variable group when the context section is built, so it must be set before
	 * createPartControl to reach that group.
	 */
	private IUndoContext fUndoContext;

	/**
	 * A non-null master means the editor is embedded; isEmbedded reports exactly this.
	 */
	private AbstractUnitEditor fMaster;

	@Override
	public boolean isEmbedded() {
		if (fMaster != null) {
			return true;
		}
		return false;
	}

	/**
	 * @param master
	 *            The master to set.
	 */
	@Override
	public void setMaster(AbstractUnitEditor master) {
		this.fMaster = master;
	}

	/**
	 * @return Returns the master.
	 */
	@Override
	public AbstractUnitEditor getMaster() {
		return this.fMaster;
	}

	@Override
	public void doSave(IProgressMonitor progressMonitor) {
		// Progress is reported out of 100: 10 for the flag, then 25 after removing the
		// declarations and 25 after re-adding them. The rest is never reported, and done() closes
		// the task in the finally block.
		RuleSet ruleSet = getResolvableEditorInput().getUnit();
		IProgressMonitor monitor = SubMonitor.convert(progressMonitor);
		monitor.beginTask(MessageFormat.format(Messages.RuleSetPropertiesEditor_Saving, getPartName()), 100);
		try {
			// The variable group writes its pending additions, removals, changes and reordering
			// into the unit's local context.
			if (isContextGroupDirty()) {

				AbstractContext localContext = (AbstractContext) ruleSet.getLocalContext();
				fLocalContextGroup.save(localContext);

			}
			if (this.multipassesHasChanged()) {
				ruleSet.setMultiplePasses(fOptionMultiPasses.getSelection());
				monitor.worked(10);
			}
			// Declarations are saved by replacement: every top declaration is removed, then each
			// entry of the group is added again in group order, so reordering and edits are
			// written by the same path.
			if (isDeclarationGroupDirty()) {

				// remove all existing declarations
				for (ModelDeclaration modelDeclaration : new ArrayList<ModelDeclaration>(
						ruleSet.getTopModelDeclarations())) {
					// The loop walks a copy of the list, so removals made by remove() cannot
					// disturb the iteration.
					modelDeclaration.remove();
				}

				monitor.worked(25);

				List<String> metamodelsToImports = new ArrayList<>();

				for (ModelDeclarationInfo declarationInfo : fDeclarationGroup.getDeclarations()) {
					// Each metamodel ID is collected as it is added, one per declaration, so two
					// declarations on the same metamodel put that ID in the list twice.
					ruleSet.addModelDeclaration(declarationInfo.getMetaModelID(), declarationInfo.getModelID(),
							declarationInfo.getDirection(), Collections.emptyList());
					metamodelsToImports.add(declarationInfo.getMetaModelID());
				}

				monitor.worked(25);

				// Reloads the group from the declarations now held by the rule set, so the group
				// reflects the saved unit.
				this.fDeclarationGroup.setDeclarations(ruleSet.getTopModelDeclarations());

			    // Makes the metamodel bundles for the collected IDs available to the unit's
			    // project.
			    TransformationViewHelper.importMetamodelBundles(getResolvableEditorInput().getUnit().getProject(), metamodelsToImports);
			}
		} finally {
			if (progressMonitor != null) {
				progressMonitor.done();
			}
			// Runs in finally so the editor's dirty state is refreshed even when a save step
			// throws.
			dirtyStateChanged();
		}
	}

	@Override
	public void doSaveAs() {
		// nothing
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {

		RuleSetEditorInput rstInput = null;

		// Rule set inputs are used as they are and file inputs are wrapped; any other input leaves
		// rstInput null and fails init with a PartInitException.
		if (input instanceof IRuleSetEditorInput) {

			rstInput = (RuleSetEditorInput) input;

		} else if (input instanceof IFileEditorInput) {

			rstInput = new RuleSetEditorInput((IFileEditorInput) input);

		}

		if (rstInput == null) {
			throw new PartInitException(Messages.RuleSetPropertiesEditor_InvalidEditorInput);
		}

		setInput(rstInput);
		setSite(site);

		// Only a standalone editor names itself; an embedded one is shown inside its master.
		if (fMaster == null) {
			setPartName(rstInput.getName());
		}
	}

	/**
	 * Returns the resolvable typed input
	 * 
	 * @return
	 */
	@Override
	public RuleSetEditorInput getResolvableEditorInput() {

		RuleSetEditorInput ruleEditorInput = null;

		// Yields null when no input is set or the input is of another type.
		IEditorInput editorInput = super.getEditorInput();

		if (editorInput instanceof RuleSetEditorInput) {
			ruleEditorInput = (RuleSetEditorInput) editorInput;
		}

		return ruleEditorInput;
	}

	@Override
	public boolean isDirty() {

		// True as soon as any one of the three parts, declarations, variables or the flag, has a
		// pending change.
		if (this.isDeclarationGroupDirty() || this.isContextGroupDirty() || this.multipassesHasChanged()) {
			return true;
		}

		return false;
	}

	private boolean multipassesHasChanged() {
		// Before the controls are created, or after they are disposed, the flag counts as
		// unchanged.
		if (fOptionMultiPasses != null && !fOptionMultiPasses.isDisposed()) {
			if (getResolvableEditorInput().getUnit().getMultiplePasses() != fOptionMultiPasses.getSelection()) {
				return true;
			}
		}
		return false;
	}

	private boolean isDeclarationGroupDirty() {
		boolean dirty = false;
		if (fDeclarationGroup != null) {
			// Reordering, modified entries and removed entries are reported by the group itself.
			// An addition is found as an entry with no original declaration: with two loaded
			// declarations plus one added, the third entry returns null from
			// getOriginalDeclaration, so the group is dirty.
			dirty = fDeclarationGroup.elementsOrderHasChanged() || !fDeclarationGroup.getModifiedDeclarations().isEmpty()
					|| !fDeclarationGroup.getRemovedDeclarations().isEmpty();

			// addition of new declaration
			if (!dirty) {
				for (IModelDeclaration declaration : this.fDeclarationGroup.getDeclarations()) {
					if (((ModelDeclarationInfo) declaration).getOriginalDeclaration() == null) {
						dirty = true;
						break;
					}
				}
			}
		}
		return dirty;
	}

	/**
	 * 
	 * @return true if the variable group of this editor is dirty
	 */
	private boolean isContextGroupDirty() {

		if (fLocalContextGroup != null) {

			// Any added, removed or modified variable, or a changed order, makes the context part
			// dirty.
			if (!fLocalContextGroup.getAddedVariables().isEmpty()
					|| fLocalContextGroup.elementsOrderHasChanged()
					|| !fLocalContextGroup.getRemovedVariables().isEmpty()
					|| !fLocalContextGroup.getModifiedVariables().isEmpty()) {

				return true;

			}
		}
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void createPartControl(Composite parent) {

		// Shared by all three sections, so any edit refreshes the dirty state and moves focus to
		// the declaration viewer.
		Listener modifyListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				dirtyStateChanged();
				requestFocus();
			}
		};

		// The toolkit owns the colors and fonts used by the sections and is disposed together
		// with the container.
		final FormToolkit toolkit = new FormToolkit(parent.getDisplay());

		Composite container = toolkit.createComposite(parent, SWT.NONE);
		GridLayout containerLayout = new GridLayout(1, false);
		containerLayout.marginHeight = 0;
		containerLayout.marginWidth = 0;
		container.setLayout(containerLayout);

		// The declaration section is built first because the variable group reads its
		// declarations, and initContents needs all three sections before it fills them.
		this.createDeclarationSection(container, modifyListener, toolkit);
		this.createContextSection(container, modifyListener, toolkit);
		this.createOptionsSection(container, modifyListener, toolkit);
		this.initContents();
		this.createActions();
		container.addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event event) {
				toolkit.dispose();
			}
		});

		if (this.fMaster != null) {
			// When embedded, the workbench action IDs are routed through the master to this
			// editor's action support.
			WorkbenchActionInspector.visitActionIDs(new DelegateAction.Interceptor(this.getActionSupport(), this.fMaster));
		}
	}

	protected void requestFocus() {
		// Skips the call when the group or its control is missing or already disposed.
		if (this.fDeclarationGroup != null && this.fDeclarationGroup.getControl() != null)
			if (!this.fDeclarationGroup.getControl().isDisposed()) {
				this.fDeclarationGroup.getControl().setFocus();
			}
	}

	/**
	 * Creates the advanced properties group
	 * 
	 * @param container
	 * @param modifyListener
	 * @param toolkit
	 */
	private void createOptionsSection(Composite container, Listener modifyListener, FormToolkit toolkit) {

		Section section = toolkit.createSection(container, Section.TITLE_BAR);
		section.setText("Options");
		section.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Composite sectionClient = toolkit.createComposite(section);
		sectionClient.setLayout(new GridLayout(1, false));

		this.fOptionMultiPasses = toolkit.createButton(sectionClient,
				Messages.RuleSetPropertiesEditor_MultiplePasses, SWT.CHECK);
		this.fOptionMultiPasses.addListener(SWT.Selection, modifyListener);
		this.fOptionMultiPasses.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		// The checkbox accepts no edits when the input is read-only.
		this.fOptionMultiPasses.setEnabled(!this.getResolvableEditorInput().isReadOnly());

		section.setClient(sectionClient);

		// Ctrl+S style Save on the checkbox runs createSaveAction, which is the master's save when
		// embedded.
		ViewUtils.overrideShortcut(this.fOptionMultiPasses, ActionFactory.SAVE.getCommandId(), this.createSaveAction(), false);
	}

	/**
	 * Creates the context variable group
	 * 
	 * @param container
	 * @param modifyListener
	 * @param toolkit
	 */
	private void createContextSection(Composite container, Listener modifyListener, FormToolkit toolkit) {

		// The anonymous subclass gives the variable group the live declaration list of the
		// declaration group, so variables can refer to declarations that are not saved yet.
		fLocalContextGroup = new VariableGroup(this.getResolvableEditorInput().isReadOnly()) {
			@Override
			public List<? extends IModelDeclaration> getModelDeclarations() {
				return RuleSetPropertiesEditor.this.getModelDeclarationGroup().getDeclarations();
			}
		};
		Control control = fLocalContextGroup.createContent(container, toolkit);
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		fLocalContextGroup.addModifyListener(modifyListener);
		fLocalContextGroup.setUndoContext(getUndoContext());
		fLocalContextGroup.setAllowedVisibilities(VisibilityKind.getRootVariableValues());

		// When embedded, activating the control makes the master switch its selection provider to
		// the variable viewer; standalone, the site uses that viewer directly.
		if (this.fMaster != null) {
			ViewUtils.hookListenerOnEvents(
					this.fMaster.createSelectionProviderSwitcher(this, "RuleSet-LocalContextVariableGroup", //$NON-NLS-1$
							fLocalContextGroup.getVariableViewer()), control, CONTROL_ACTIVATION_EVENTS);
		} else {
			this.getSite().setSelectionProvider(fLocalContextGroup.getVariableViewer());
		}
		ViewUtils.overrideShortcut(fLocalContextGroup.getVariableViewer().getControl(), ActionFactory.SAVE.getCommandId(),
				this.createSaveAction(), false);
	}

	/**
	 * Creates the model declaration group
	 * 
	 * @param container
	 * @param modifyListener
	 * @param toolkit
	 */
	private void createDeclarationSection(Composite container, Listener modifyListener, FormToolkit toolkit) {

		final ColumnViewer declarationViewer;

		this.fDeclarationGroup = new ModelDeclarationGroup(this.getResolvableEditorInput().isReadOnly());
		Control control = this.fDeclarationGroup.createContent(container, toolkit);
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		this.fDeclarationGroup.addModifyListener(modifyListener);
		declarationViewer = this.fDeclarationGroup.getViewer();

		// on focus, make the declaration viewer the active selection provider
		declarationViewer.getControl().addListener(SWT.FocusIn, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (RuleSetPropertiesEditor.this.getMaster() == null) {
					RuleSetPropertiesEditor.this.getSite().setSelectionProvider(declarationViewer);
				} else {
					RuleSetPropertiesEditor.this.getMaster().getSelectionProviderWrapper().setProvider(
							declarationViewer);
				}
			}
		});

		if (this.fMaster != null) {
			ViewUtils.hookListenerOnEvents(
					this.fMaster.createSelectionProviderSwitcher(this, "RuleSet-ModelDeclarationGroup", //$NON-NLS-1$
							this.fDeclarationGroup.getViewer()), control, CONTROL_ACTIVATION_EVENTS);
		}
		ViewUtils.overrideShortcut(this.fDeclarationGroup.getViewer().getControl(),
				ActionFactory.SAVE.getCommandId(), this.createSaveAction(), false);
	}

	/**
	 * Initializes the content of this editor
	 */
	private void initContents() {
		// Loads the groups and the checkbox from the unit, and is the baseline that the dirty
		// checks compare against.
		RuleSet ruleSet = this.getResolvableEditorInput().getUnit();
		// initialize options
		fOptionMultiPasses.setSelection(ruleSet.getMultiplePasses());
		// set the declarations
		this.fDeclarationGroup.setDeclarations(ruleSet.getTopModelDeclarations());
		// set the context variables
		this.fLocalContextGroup.setVariables(((AbstractContext) ruleSet.getLocalContext()).getVariables());

	}

	@Override
	public void setFocus() {
		fDeclarationGroup.getViewer().getTable().forceFocus();
	}

	@Override
	public void setUndoContext(IUndoContext undoContext) {
		this.fUndoContext = undoContext;
	}

	@Override
	public IUndoContext getUndoContext() {
		return this.fUndoContext;
	}

	@Override
	public void revealElement(Resolvable element, boolean activate) {
		// nothing to do here
	}

	/**
	 * @return Returns the Save action, provided by the master if there is one.
	 */
	@Override
	public IAction createSaveAction() {
		IAction action = null;
		// Standalone editors use the inherited Save action; embedded ones use the master's, so
		// saving covers the whole master editor.
		if (this.getMaster() == null) {
			action = super.createSaveAction();
		} else {
			action = this.getMaster().createSaveAction();
		}
		return action;
	}

	/*
	 * //////// Action API ////////
	 */

	@Override
	public void actionAddModelDeclaration(ModelDeclarationInfo info) {
		// The action API methods below forward to the declaration or variable group, so they need
		// createPartControl to have run.
		this.fDeclarationGroup.actionAddDeclaration(info);
	}

	@Override
	public void actionAddModelDeclaration() {
		this.fDeclarationGroup.actionAddDeclaration();
	}

	@Override
	public void actionRemoveModelDeclarations() {
		this.fDeclarationGroup.actionRemoveDeclarations();
	}

	@Override
	public void actionAddVariable() {
		this.fLocalContextGroup.actionAddVariable();
	}

	@Override
	public void actionRemoveVariables() {
		this.fLocalContextGroup.actionRemoveVariables();
	}

	@Override
	public void actionAddVariable(VariableInfo info) {
		this.fLocalContextGroup.actionAddVariable(info);
	}

	@Override
	public List<ModelDeclarationInfo> getModelDeclarations() {
		return this.fDeclarationGroup.getDeclarations();
	}

	@Override
	public List<VariableInfo> getContextVariables() {
		return this.fLocalContextGroup.getVariables();
	}

	protected ModelDeclarationGroup getModelDeclarationGroup() {
		return this.fDeclarationGroup;
	}

	@Override
	public void refreshLabels() {
		// Null checks let label refreshes arrive before the controls exist.
		if (this.fLocalContextGroup != null) {
			this.fLocalContextGroup.getVariableViewer().refresh(true);
		}
		if (this.fDeclarationGroup != null) {
			this.fDeclarationGroup.getViewer().refresh(true);
		}
	}

	public boolean isControlDisposed() {
		// Delegates to the master, so a master must be set before this is called; the same holds
		// for showResolvableError.
		return this.getMaster().isControlDisposed();
	}

	public void showResolvableError(Resolvable resolvable) {

		this.getMaster().showResolvableError(resolvable);
	}
}
