/*
 * Edits one QA rule as a vertical sash of three sections: the rule's local context variables, its
 * query and its action. The query and action are each handled by a QARulePartEditorHelper. init
 * validates and wraps the input, and createPartControl builds the sections. initContents then
 * restores per-file view settings from workspace persistent properties and loads the rule's
 * variables and parts; dispose writes those settings back. A property listener on the rule reloads
 * a helper when the query or action factory changes. With a master set, the editor runs embedded:
 * selection and action handling route through the master, and action lookups can be served by the
 * current inner editor.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.rst;

import com.mia.common.Manageable;
import com.mia.common.Resolvable;
import com.mia.resource.VisibilityKind;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchActionInspector;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.AbstractResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.AbstractUnitEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.UnitExplorerEditorPart;
import com.mia.studio.transformation.ui.jface.internal.editor.action.BackingActionSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.action.DelegateAction;
import com.mia.studio.transformation.ui.jface.internal.editor.action.IActionSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.util.ICurrentEditorAware;
import com.mia.studio.transformation.ui.jface.internal.editor.util.JavaEditionSupport;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.widgets.IVariableGroup;
import com.mia.studio.transformation.ui.jface.internal.widgets.VariableGroup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.internal.part.StatusPart;

import scriptor.trans.rules.IModelDeclaration;
import scriptor.trans.rules.QARule;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.Variable;

public class QARuleEditor extends AbstractResolvableEditor implements ICurrentEditorAware, IActionSupport {
	/** Key used to store the listener on the control of this editor */
	protected static final String KEY_SERVICE_LISTENER = PropertyChangeListener.class.getName() + "#ServiceListener";

	/** Key used to store the sort variable style as a persistent property of the workspace file */
	private static final QualifiedName KEY_SORT_VARIABLES = new QualifiedName(QARuleEditor.class.getName(), "sortVariables");

	/** Key used to store the parent variable display as a persistent property of the workspace file */
	private static final QualifiedName KEY_SHOW_PARENT_VARIABLES = new QualifiedName(QARuleEditor.class.getName(), "showParentVariables");

	/**
	 * Context-variable table; null until createContextSection runs, which is why
	 * isContextGroupDirty and refreshLabels check it first.
	 */
	private VariableGroup fLocalContextGroup;
	/**
	 * Rule given at construction; when it is null, getRule falls back to the element of the editor
	 * input.
	 */
	private final QARule fRule;
	/**
	 * Both helpers are created with the editor, but they only get their controls in the section
	 * builders and their rule parts in initContents.
	 */
	private final QARulePartEditorHelper fQueryEditor;
	private final QARulePartEditorHelper fActionEditor;
	private IUndoContext fUndoContext;
	/**
	 * Non-null when embedded in another unit editor; this decides part naming in init, how
	 * selection is provided, and whether actions are intercepted.
	 */
	private AbstractUnitEditor fMaster;
	/**
	 * The sash built in createPartControl; installRuleChangeListener does nothing while it is
	 * null, and its disposal makes the rule listener detach itself.
	 */
	private Control fControl;
	/**
	 * Both view settings are toggled from the context menu, read from the workspace file in
	 * restoreProperties and written back in saveProperties.
	 */
	private boolean fShowParentInContext;
	private boolean fSortVariables;
	/**
	 * Inner editor set through setCurrentEditor; while non-null, getAction reads backup actions
	 * from that editor's support instead of this editor's own.
	 */
	private IEditorPart fActiveEditor;
	private Section fQuerySection;
	private Section fActionSection;

	public QARuleEditor(final QARule rule) {
		fRule = rule;
		fShowParentInContext = false;
		fQueryEditor = new QARulePartEditorHelper(this);
		fActionEditor = new QARulePartEditorHelper(this);
	}

	public boolean isEmbedded() {
		if (fMaster != null) {
			return true;
		}
		return false;
	}

	public void setMaster(final AbstractUnitEditor editor) {
		fMaster = editor;
	}

	public AbstractUnitEditor getMaster() {
		return fMaster;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
		// Accepts a rule-set input as it is or wraps a file input; any other kind of input,
		// including null, ends in a PartInitException.
		RuleSetEditorInput rstInput = null;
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

		// Only a standalone editor takes its part name from the input.
		if (fMaster == null) {
			setPartName(rstInput.getName());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RuleSetEditorInput getResolvableEditorInput() {
		// Returns null when the current input is not a RuleSetEditorInput, for example before init
		// has run.
		RuleSetEditorInput ruleEditorInput = null;
		final IEditorInput editorInput = super.getEditorInput();
		if (editorInput instanceof RuleSetEditorInput) {
			ruleEditorInput = (RuleSetEditorInput) editorInput;
		}
		return ruleEditorInput;
	}

	public void setUndoContext(final IUndoContext undoContext) {
		fUndoContext = undoContext;
	}

	public IUndoContext getUndoContext() {
		return fUndoContext;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void revealElement(final Resolvable element, final boolean refreshLabels) {
	}

	/**
	 * Saves the contents of this part.
	 * <p>
	 * If the save is successful, the part fires a property changed event.
	 * <p>
	 * 
	 * @param progressMonitor
	 *            the progress monitor
	 */
	@Override
	public void doSave(final IProgressMonitor progressMonitor) {
		// SubMonitor.convert accepts a null monitor, so only the final done call needs the null
		// check.
		final SubMonitor monitor = SubMonitor.convert(progressMonitor);
		try {
			monitor.beginTask(MessageFormat.format("Saving {0}", getRule().getName()), 100);
			// Context variables are written back only when the group has changes, together with
			// the current show-parents setting.
			if (isContextGroupDirty()) {
				fLocalContextGroup.save(getRule().getContext(), fShowParentInContext);
			}
			// The query and action helpers each get 30 of the 100 work units.
			fQueryEditor.doSave(monitor.newChild(30));
			fActionEditor.doSave(monitor.newChild(30));
		} finally {
			if (progressMonitor != null) {
				progressMonitor.done();
			}

			// Runs in finally so that listeners re-read isDirty even when a save throws part way
			// through.
			dirtyStateChanged();
		}
	}

	/**
	 * Returns whether the context variables, the query or the action have unsaved changes.
	 */
	@Override
	public boolean isDirty() {
		return isContextGroupDirty() || fQueryEditor.isDirty() || fActionEditor.isDirty();
	}

	/**
	 * False before the context section exists; otherwise true if the group reports added, removed
	 * or modified variables or a changed order.
	 */
	private boolean isContextGroupDirty() {
		return fLocalContextGroup != null
				&& (!fLocalContextGroup.getAddedVariables().isEmpty() || fLocalContextGroup.elementsOrderHasChanged()
						|| !fLocalContextGroup.getRemovedVariables().isEmpty() || !fLocalContextGroup.getModifiedVariables().isEmpty());
	}

	/**
	 * Creates the SWT controls for this workbench part.
	 * <p>
	 * Clients should not call this method (the workbench calls this method at appropriate times).
	 * </p>
	 * 
	 * @param parent
	 *            the parent control
	 */
	@Override
	public void createPartControl(final Composite parent) {
		// Any edit in the context group fires the dirty-state change so that the workbench
		// re-reads isDirty.
		final Listener modifyListener = new Listener() {
			@Override
			public void handleEvent(final Event event) {
				dirtyStateChanged();
			}
		};

		final FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		final SashForm container = new SashForm(parent, SWT.VERTICAL);
		fControl = container;
		toolkit.adapt(container);
		container.setSashWidth(5);
		// The order of creation fixes the order of the sash from top to bottom: context, query,
		// action.
		createContextSection(container, modifyListener, toolkit);
		createQuerySection(container, toolkit);
		createActionSection(container, toolkit);
		// Equal weights split the height into three equal parts.
		container.setWeights(new int[] { 50, 50, 50 });

		createActions();

		// The created sections use the toolkit's colors, so the toolkit lives as long as the container.
		container.addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				toolkit.dispose();
			}
		});

		// If loading the rule fails, the sash is disposed and an error status part is shown in the
		// parent instead.
		try {
			initContents();
		} catch (final PartInitException ex) {
			container.dispose();
			new StatusPart(parent, new Status(IStatus.ERROR, "com.mia.studio.transformation.ui.jface", ex.getMessage(), ex)).hashCode();
		} catch (final CoreException ex) {
			container.dispose();
			new StatusPart(parent, ex.getStatus()).hashCode();
		}

		// When embedded, the workbench action IDs are visited with an interceptor built from this
		// editor and its master.
		if (fMaster != null) {
			WorkbenchActionInspector.visitActionIDs(new DelegateAction.Interceptor(this, fMaster));
		}
	}

	/**
	 * Reads both view settings from the persistent properties of the workspace file behind the
	 * rule set's artefact. A missing file or missing property keeps the current value, and read
	 * errors are only logged.
	 */
	private void restoreProperties() {
		final MSTransformationArtefact artefact = getRule().getRuleSet().getArtefact();
		final IFile file = ITransformationArtefactUtils.INSTANCE.getWorkspaceFile(artefact);
		if (file != null && file.exists()) {
			try {
				String value = file.getPersistentProperty(KEY_SHOW_PARENT_VARIABLES);
				if (value != null) {
					// Boolean.valueOf gives true only for "true" in any letter case, so any other
					// stored text turns the setting off.
					fShowParentInContext = Boolean.valueOf(value);
				}
				value = file.getPersistentProperty(KEY_SORT_VARIABLES);
				if (value != null) {
					fSortVariables = Boolean.valueOf(value);
				}
			} catch (final CoreException ex) {
				MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
			}
		}
	}

	/**
	 * Counterpart of restoreProperties, called from dispose, so settings changed through the
	 * context menu persist per file; without a workspace file nothing is stored.
	 */
	private void saveProperties() {
		final MSTransformationArtefact artefact = getRule().getRuleSet().getArtefact();
		final IFile file = ITransformationArtefactUtils.INSTANCE.getWorkspaceFile(artefact);
		if (file != null && file.exists()) {
			try {
				file.setPersistentProperty(KEY_SORT_VARIABLES, String.valueOf(fSortVariables));
				file.setPersistentProperty(KEY_SHOW_PARENT_VARIABLES, String.valueOf(fShowParentInContext));
			} catch (final CoreException ex) {
				MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
			}
		}
	}

	/**
	 * Must run after createPartControl has built the sections, because it configures the context
	 * group's viewer and hands parts to the helpers.
	 */
	private void initContents() throws PartInitException, CoreException {
		restoreProperties();
		final QARule rule = getRule();
		// A null comparator keeps the order the group supplies, while a plain ViewerComparator
		// sorts by label text.
		if (fSortVariables) {
			fLocalContextGroup.getVariableViewer().setComparator(new ViewerComparator());
		} else {
			fLocalContextGroup.getVariableViewer().setComparator(null);
		}
		// When show-parents is on, the group gets the context's getAllVariables instead of
		// getVariables.
		if (fShowParentInContext) {
			fLocalContextGroup.setVariables(rule.getContext().getAllVariables());
		} else {
			fLocalContextGroup.setVariables(rule.getContext().getVariables());
		}
		// The parts are set before updateSectionTitles because the titles are read from each
		// helper's service.
		fQueryEditor.setRulePart(rule.getQuery());
		fActionEditor.setRulePart(rule.getAction());
		updateSectionTitles();

		installRuleChangeListener(rule);
	}

	/**
	 * A title keeps its current text if its section does not exist yet or its helper has no
	 * service; otherwise it is formatted from the service factory's name.
	 */
	private void updateSectionTitles() {
		if (fQuerySection != null) {
			final Service service = fQueryEditor.getService();
			if (service != null) {
				fQuerySection.setText(MessageFormat.format(Messages.QARuleEditor_QueryKind, service.getFactory().getName()));
			}
		}
		if (fActionSection != null) {
			final Service service = fActionEditor.getService();
			if (service != null) {
				fActionSection.setText(MessageFormat.format(Messages.QARuleEditor_ActionKind, service.getFactory().getName()));
			}
		}
	}

	/**
	 * Builds a title-bar section with a zero-margin fill layout so the helper's control fills it,
	 * then records the section for later title updates.
	 */
	private void createActionSection(final Composite container, final FormToolkit toolkit) {
		final Section section = toolkit.createSection(container, Section.TITLE_BAR);
		section.setText(Messages.QARuleEditor_Action);
		final FillLayout layout = new FillLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		section.setLayout(layout);
		fActionEditor.createPartControl(section);
		fActionSection = section;
	}

	/**
	 * Same layout as the action section, for the query helper.
	 */
	private void createQuerySection(final Composite container, final FormToolkit toolkit) {
		final Section section = toolkit.createSection(container, Section.TITLE_BAR);
		section.setText(Messages.QARuleEditor_Query);
		final FillLayout layout = new FillLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		section.setLayout(layout);
		fQueryEditor.createPartControl(section);
		fQuerySection = section;
	}

	/**
	 * The group is read-only when the input is. It looks up the offered model declarations from
	 * the input's rule-set unit on each call, so later changes to the unit show up.
	 */
	private void createContextSection(final Composite container, final Listener modifyListener, final FormToolkit toolkit) {
		fLocalContextGroup = new VariableGroup(getResolvableEditorInput().isReadOnly()) {
			@Override
			public List<? extends IModelDeclaration> getModelDeclarations() {
				return QARuleEditor.this.getResolvableEditorInput().getUnit().getAllModelDeclarations();
			}
		};
		fLocalContextGroup.setRuleContext(getRule().getContext());
		final Control control = fLocalContextGroup.createContent(container, toolkit);
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fLocalContextGroup.addModifyListener(modifyListener);
		fLocalContextGroup.setUndoContext(getUndoContext());
		// When embedded, the selection-provider switcher that the master creates for this viewer
		// is hooked to the control's activation events; a standalone editor makes the viewer the
		// site's selection provider.
		if (fMaster != null) {
			ViewUtils.hookListenerOnEvents(fMaster.createSelectionProviderSwitcher(this, "Rule-LocalContextVariableGroup", //$NON-NLS-1$
					fLocalContextGroup.getVariableViewer()), control, QARuleEditor.CONTROL_ACTIVATION_EVENTS);
		} else {
			getSite().setSelectionProvider(fLocalContextGroup.getVariableViewer());
		}

		fLocalContextGroup.setAllowedVisibilities(VisibilityKind.getVariableValues());

		final ColumnViewer viewer = fLocalContextGroup.getVariableViewer();
		final Control variableControl = viewer.getControl();

		final MenuManager contextManager = new MenuManager();
		final Menu contextMenu = contextManager.createContextMenu(variableControl);
		variableControl.setMenu(contextMenu);

		// With remove-all-when-shown set, the menu is cleared and rebuilt by
		// populateRuleContextPopupMenu each time it opens.
		contextManager.setRemoveAllWhenShown(true);
		contextManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(final IMenuManager manager) {
				populateRuleContextPopupMenu(manager);
			}
		});

		overrideShortCuts(fLocalContextGroup.getVariableViewer().getControl(), getActionSupport());
	}

	/**
	 * Asks this part to take focus within the workbench.
	 */
	@Override
	public void setFocus() {
		// Requires createPartControl to have run; before that, fLocalContextGroup is null.
		fLocalContextGroup.getVariableViewer().getControl().setFocus();
	}

	/**
	 * Returns the constructor's rule if there is one; otherwise the input's element when it is a
	 * QARule, or else null.
	 */
	public QARule getRule() {
		QARule rule = fRule;
		if (rule == null) {
			final Resolvable element = getResolvableEditorInput().getElement();
			if (element instanceof QARule) {
				rule = (QARule) element;
			}
		}
		return rule;
	}

	/**
	 * Forwards dirty-property changes of another editor to this editor's dirty-state notification;
	 * all other property IDs are ignored.
	 */
	protected void installDirtyStateNotifier(final IEditorPart editor) {
		editor.addPropertyListener(new IPropertyListener() {
			@Override
			public void propertyChanged(final Object source, final int propId) {
				if (IWorkbenchPartConstants.PROP_DIRTY == propId) {
					dirtyStateChanged();
				}
			}
		});
	}

	/**
	 * The listener is removed only lazily: on the first event after the control is disposed, not
	 * when the control is disposed.
	 */
	private void installRuleChangeListener(final QARule rule) {
		final Control control = fControl;
		if (control != null) {
			final PropertyChangeListener nameUpdater = new PropertyChangeListener() {
				protected PropertyChangeListener getChangeListener() {
					return this;
				}

				@Override
				public void propertyChange(final PropertyChangeEvent evt) {
					final String propertyName = evt.getPropertyName();
					final QARule qaRule = (QARule) evt.getSource();
					final Object oldValue = evt.getOldValue();
					final Object newValue = evt.getNewValue();
					// Events arriving while the workbench or the rule is closing, or after the
					// rule was removed, are dropped without any UI work.
					if (!PlatformUI.getWorkbench().isClosing() && !qaRule.isClosing() && !qaRule.isRemoved()) {
						// Name and values are captured first because the update runs later on the
						// display thread, by which time the control may be disposed.
						PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								// the editor is gone: stop listening to the rule
								if (control.isDisposed()) {
									qaRule.removePropertyChangeListener(getChangeListener());
								} else {
									rulePropertyChange(qaRule, propertyName, oldValue, newValue);
								}
							}
						});
					}

				}
			};
			rule.addPropertyChangeListener(nameUpdater);
			control.setData(KEY_SERVICE_LISTENER, nameUpdater);
			control.setData(Manageable.class.getName(), rule);
		}
	}

	/**
	 * Handles only the query and action factory properties; each reloads the matching helper with
	 * the rule's current part and refreshes the titles. Errors are logged rather than thrown out
	 * of the asynchronous UI task.
	 */
	protected void rulePropertyChange(final QARule rule, final String propertyName, final Object oldValue, final Object newValue) {
		try {
			if ("queryFactory".equals(propertyName)) {
				fQueryEditor.setRulePart(rule.getQuery());
				updateSectionTitles();
			} else if ("actionFactory".equals(propertyName)) {
				fActionEditor.setRulePart(rule.getAction());
				updateSectionTitles();
			}
		} catch (final Exception ex) {
			MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public Object getAdapter(final Class adapter) {
		// Control yields the sash, IVariableGroup yields the context group, and every other type
		// is left to the superclass.
		Object object;
		if (Control.class.equals(adapter)) {
			object = fControl;
		} else if (IVariableGroup.class.equals(adapter)) {
			object = fLocalContextGroup;
		} else {
			object = super.getAdapter(adapter);
		}
		return object;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		// Persists the view settings first, then disposes both helpers before the superclass.
		saveProperties();
		fQueryEditor.dispose();
		fActionEditor.dispose();
		super.dispose();
	}

	public ColumnViewer getVariableViewer() {
		return fLocalContextGroup.getVariableViewer();
	}

	/**
	 * Adds the group's own entries first. A trace-filter submenu follows only for a single
	 * selected Variable of model or primitive type. Last comes a View submenu whose check boxes
	 * show the current settings.
	 */
	protected void populateRuleContextPopupMenu(final IMenuManager menuManager) {
		menuManager.removeAll();

		fLocalContextGroup.populateContextMenu(menuManager);

		final IStructuredSelection selection = (IStructuredSelection) fLocalContextGroup.getVariableViewer().getSelection();

		if (selection.size() == 1 && selection.getFirstElement() instanceof Variable) {
			// Stays null for a standalone editor or a master without an explorer, and is passed to
			// TracePointsSupport as it is.
			ColumnViewer ruleViewer = null;
			if (getMaster() != null) {
				final UnitExplorerEditorPart explorer = getMaster().getExplorer();
				if (explorer != null) {
					ruleViewer = explorer.getViewer();
				}
			}
			final Variable variable = (Variable) selection.getFirstElement();
			if (variable.getType().isModelType() || variable.getType().isPrimitive()) {
				final MenuManager filterMenu = new MenuManager(Messages.QARuleEditor_TraceFilter);
				TracePointsSupport.install(getRule().getRuleSet().getProject().getTracePointsManager(),
						filterMenu, ruleViewer, fLocalContextGroup.getVariableViewer(), getRule(), (Variable) selection.getFirstElement());
				menuManager.add(filterMenu);
			}
		}

		final MenuManager viewMenu = new MenuManager(Messages.QARuleEditor_View);
		menuManager.add(viewMenu);
		final Action showParents = new Action(Messages.QARuleEditor_ShowParents, IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				actionToggleShowParentVariables();
			}
		};
		showParents.setChecked(fShowParentInContext);
		viewMenu.add(showParents);

		final Action sort = new Action(Messages.QARuleEditor_Sort, IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				actionToggleSortVariables();
			}
		};
		sort.setChecked(fSortVariables);
		viewMenu.add(sort);

		menuManager.update(true);
	}

	/**
	 * Flips sorting and refreshes the viewer; the new value is stored only when the editor is
	 * disposed.
	 */
	protected void actionToggleSortVariables() {
		if (fSortVariables) {
			fSortVariables = false;
			fLocalContextGroup.getVariableViewer().setComparator(null);
			fLocalContextGroup.getVariableViewer().refresh();
		} else {
			fSortVariables = true;
			fLocalContextGroup.getVariableViewer().setComparator(new ViewerComparator());
			fLocalContextGroup.getVariableViewer().refresh();
		}
	}

	/**
	 * Reloads the group's variables from the rule's context instead of filtering them:
	 * getAllVariables when switched on, getVariables when switched off.
	 */
	protected void actionToggleShowParentVariables() {
		if (fShowParentInContext) {
			fShowParentInContext = false;
			fLocalContextGroup.setVariables(getRule().getContext().getVariables());
		} else {
			fShowParentInContext = true;
			fLocalContextGroup.setVariables(getRule().getContext().getAllVariables());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IEditorPart getCurrentEditor() {
		return fActiveEditor;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setCurrentEditor(final IEditorPart anEditor) {
		fActiveEditor = anEditor;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAction(final String actionID, final IAction action) {
		getActionSupport().setAction(actionID, action);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IAction getAction(final String actionID) {
		// Without a current inner editor, the action comes from this editor's own support. A Java
		// editor's support is taken from the JavaEditionSupport stored on its control, and any
		// other editor's is found by adaptation. Only a BackingActionSupport yields a backup
		// action; otherwise the result is null.
		IAction action = null;
		if (fActiveEditor == null) {
			action = getActionSupport().getAction(actionID);
		} else {
			IActionSupport support;
			if (JavaEditionSupport.isJavaEditor(fActiveEditor)) {
				final Control control = IAdapterUtils.adapt(fActiveEditor, Control.class);
				final JavaEditionSupport editionSupport = (JavaEditionSupport) control.getData(JavaEditionSupport.class.getName());
				support = editionSupport.getActionSuport();
			} else {
				support = IAdapterUtils.adapt(fActiveEditor, IActionSupport.class);
			}
			if (support instanceof BackingActionSupport) {
				action = ((BackingActionSupport) support).getActionBackup(actionID);
			}
		}
		return action;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeAction(final String actionID) {
		getActionSupport().removeAction(actionID);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<String> getActionIds() {
		return getActionSupport().getActionIds();
	}

	/**
	 * The null check lets this run before the controls exist; refresh(true) also updates the
	 * labels of elements already shown.
	 */
	public void refreshLabels() {
		if (fLocalContextGroup != null) {
			fLocalContextGroup.getVariableViewer().refresh(true);
		}
	}

	/**
	 * Requires a master; a standalone editor has none, so getMaster() returns null here.
	 */
	public boolean isControlDisposed() {
		return getMaster().isControlDisposed();
	}

	/**
	 * Delegates to the master as well, so it needs an embedded editor.
	 */
	@Override
	public void showResolvableError(final Resolvable resolvable) {
		getMaster().showResolvableError(resolvable);
	}
}
