/*
 * Edits one scenario in a scrolled form with four groups: visibility, precondition and pre/post
 * actions, service, and generation steps. Visibility and service changes go straight into the
 * scenario, and the values recorded at build or save time are put back on dispose if the editor is
 * still dirty. Steps are edited in the local list fSteps, which reaches the scenario only in
 * doSave. Creating or deleting a precondition or action runs an undoable operation and pushes it
 * on fOpStack. dispose undoes whatever is still on that stack, and doSave clears it. Every
 * hyperlink carries a LinkAction as its href, and one shared listener routes activations to the
 * matching action method.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.editor.AbstractExtendedEditor;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.dnd.PackageElementDNDSupport;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.AbstractPackageEditionOperation;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.PostActionLifecycleOperation;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.PreActionLifecycleOperation;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.PreConditionLifecycleOperation;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationViewUtils;
import com.mia.studio.generation.ui.jface.internal.viewers.pkg.ActionLabelProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.FileTemplateCall;
import scriptor.generic.kernel.GenerationStep;
import scriptor.generic.kernel.GenerationStepCall;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Scenario;

/**
 * Editor for {@link Scenario}. Allows to edit :<br>
 * <ul>
 * <li>Visibility</li>
 * <li>Executed service</li>
 * <li>Precondition</li>
 * <li>Preaction</li>
 * <li>Postaction</li>
 * <li>Generation steps</li>
 * </ul>
 * The editor delegate operations on actions and conditions to
 * {@link AbstractPackageEditionOperation} classes.
 */
public class ScenarioEditor extends AbstractExtendedEditor {

	/**
	 * Each value is set as the href of exactly one hyperlink, and LinkActionDispatcher maps it to
	 * one action method.
	 */
	private static enum LinkAction {
		AddSteps,
		RemoveSteps,
		StepsUp,
		StepsDown,
		BrowseService,
		BrowsePrecondition,
		BrowsePostaction,
		BrowsePreaction,
		AddPrecondition,
		RemovePrecondition,
		AddPreaction,
		RemovePreaction,
		AddPostaction,
		RemovePostaction;
	}

	/**
	 * One instance is shared by every hyperlink built through createImageHyperlink and
	 * createHyperlink, and only activation triggers any work.
	 */
	private class LinkActionDispatcher implements IHyperlinkListener {

		public LinkActionDispatcher() {
			super();
		}

		public void linkEntered(HyperlinkEvent evt) {
			// Nothing to do
		}

		public void linkExited(HyperlinkEvent evt) {
			// Nothing to do
		}

		public void linkActivated(HyperlinkEvent evt) {
			// A href that is not a LinkAction, including a null href, is ignored, so any link
			// without one does nothing here.
			if (evt.getHref() instanceof LinkAction) {
				switch ((LinkAction) evt.getHref()) {
					case AddSteps:
						actionAddSteps();
						break;
					case RemoveSteps:
						actionRemoveSteps();
						break;
					case StepsUp:
						actionStepsUp();
						break;
					case StepsDown:
						actionStepsDown();
						break;
					case BrowseService:
						actionBrowseService();
						break;
					case BrowsePrecondition:
						actionBrowsePrecondition();
						break;
					case BrowsePostaction:
						actionBrowsePostAction();
						break;
					case BrowsePreaction:
						actionBrowsePreAction();
						break;
					case AddPrecondition:
						actionCreatePrecondition();
						break;
					case RemovePrecondition:
						actionDeletePrecondition();
						break;
					case AddPreaction:
						actionCreatePreAction();
						break;
					case RemovePreaction:
						actionDeletePreAction();
						break;
					case AddPostaction:
						actionCreatePostAction();
						break;
					case RemovePostaction:
						actionDeletePostAction();
						break;
					default:
						//Do nothing
				}
			}
		}

	}

	/**
	 * Label provider of generation steps (scenarios or templates). If step is a <code>GenerationStepCall</code>,
	 * this label provider will display the called element. Styled text display the name of the meta object of
	 * the referenced template or scenario.
	 */
	private static class StepLabelProvider extends ActionLabelProvider {

		public StepLabelProvider() {
			super();
		}

		/**
		 * When the step is a call whose called element is null, the call object itself is printed
		 * with String.valueOf. Otherwise the original object, not the unwrapped one, is passed to
		 * the superclass.
		 */
		@Override
		public String getText(Object object) {
			String result;

			Object toDisplay = getDisplayableObject(object);
			if (toDisplay == null) {
				result = String.valueOf(object);
			}
			else {
				result = super.getText(object);
			}

			return result;
		}

		@Override
		public StyledString getStyledText(Object object) {
			// The meta object suffix is appended only when the unwrapped object is a
			// PackageElement. For example, a call to a template yields the superclass text
			// followed by " - " and the template's unambiguous meta object name in grey.
			StyledString result = super.getStyledText(object);

			Object toDisplay = getDisplayableObject(object);
			if (toDisplay instanceof PackageElement) {
				result.append(" - ", META_OBJECT_STYLE); //$NON-NLS-1$
				result.append(((PackageElement) toDisplay).getMetaObjectFacade().getMetaObjectUnambiguousName(), META_OBJECT_STYLE);
			}

			return result;
		}

		@Override
		public Image getImage(Object element) {
			// When the called element exists, the superclass picks the image. When it is missing,
			// a disabled file template icon is used for FileTemplateCall and a disabled scenario
			// icon for every other object.
			Image result;

			Object toDisplay = getDisplayableObject(element);
			if (toDisplay != null) {
				result = super.getImage(element);
			}
			else if (element instanceof FileTemplateCall) {
				result = GenerationImageUtils.getImage("icons/full/obj16/file_template.gif"); //$NON-NLS-1$
				result = ImageUtils.getDisabledImage("com.mia.studio.generation.ui.jface", "icons/full/obj16/file_template.gif{disabled}", result); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else {
				result = GenerationImageUtils.getImage("icons/full/obj16/scenario.gif"); //$NON-NLS-1$
				result = ImageUtils.getDisabledImage("com.mia.studio.generation.ui.jface", "icons/full/obj16/scenario.gif{disabled}", result); //$NON-NLS-1$ //$NON-NLS-2$
			}

			return result;
		}

		@Override
		protected Object getDisplayableObject(Object selectedObject) {
			// Unwraps a GenerationStepCall to its called element, which may be null. Any other
			// object, such as a bare FileTemplate or Scenario shown in the add dialog, is returned
			// unchanged.
			Object object;
			if (selectedObject instanceof GenerationStepCall) {
				object = ((GenerationStepCall) selectedObject).getCalledElement();
			}
			else {
				object = selectedObject;
			}
			return object;
		}

	}

	/**
	 * Style for meta object name.
	 */
	public static final StyledString.Styler META_OBJECT_STYLE = new StyledString.Styler() {

		@Override
		public void applyStyles(TextStyle textStyle) {
			// Looks up the workbench display on every application, so the styler can only be used
			// while the workbench is running.
			textStyle.foreground = PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
			textStyle.font = GenerationViewUtils.getFontMetaObject();
		}

	};

	/**
	 * Format for group title.
	 */
	public static final String GROUP_TITLE_FORMAT = " {0} "; //$NON-NLS-1$

	/**
	 * Changed only through setDirty, which also refreshes the buttons and notifies the workbench.
	 */
	private boolean fDirty = false;
	private FormToolkit fToolkit;
	private TableViewer fStepsViewer;
	private final LinkActionDispatcher fLinkActionDispatcher = new LinkActionDispatcher();
	private ImageHyperlink fConditionCreateButton;
	private Hyperlink fConditionBrowseButton;
	private ImageHyperlink fConditionDeleteButton;
	/**
	 * Working copy of the scenario's steps. A UniqueEList.FastCompare compares by identity and
	 * ignores adding an element it already holds.
	 */
	private final List<GenerationStepCall> fSteps = new UniqueEList.FastCompare();
	/**
	 * Operations run since the last save, in execution order. dispose pops and undoes them
	 * last-first, and doSave drops them so they are kept.
	 */
	private final Stack<AbstractPackageEditionOperation> fOpStack = new Stack<AbstractPackageEditionOperation>();
	/**
	 * Put back into the scenario on dispose when dirty. It is set when the service group is built
	 * and on every save.
	 */
	private MacroService fOriginalService;
	private VisibilityKind fOriginalVisibility;
	/**
	 * Form body kept so getAdapter can hand it out as the Control adapter. It is null until
	 * createPartControl runs.
	 */
	private Control fControl;
	private ImageHyperlink fPreActionCreateButton;
	private Hyperlink fPreActionBrowseButton;
	private ImageHyperlink fPreActionDeleteButton;
	private ImageHyperlink fPostActionCreateButton;
	private Hyperlink fPostActionBrowseButton;
	private ImageHyperlink fPostActionDeleteButton;

	@Override
	public ScenarioEditorInput getEditorInput() {
		return (ScenarioEditorInput) super.getEditorInput();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// The list reference itself is handed to setGenerationSteps. The progress monitor is never
		// read, which is why the browse actions pass null.
		Scenario scenario = getEditorInput().getScenario();
		scenario.setGenerationSteps(fSteps);
		// Clearing the stack makes the lifecycle operations permanent: dispose will no longer undo
		// them.
		fOpStack.clear();
		// The current values become the new baseline, so a later dispose restores to this save
		// point rather than to the opening state.
		fOriginalService = scenario.getService();
		fOriginalVisibility = scenario.getVisibility();
		setDirty(false);
	}

	@Override
	public void doSaveAs() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The input is not type-checked here. getEditorInput casts to ScenarioEditorInput, so a
		// different input type fails on first use.
		setSite(site);
		setInput(input);
	}

	@Override
	public void dispose() {
		//Rollback all changes
		while (!fOpStack.isEmpty()) {
			// Pops in reverse order of execution, so each undo sees the state its operation left.
			// Each operation is configured for the active editor before its undo, as it was before
			// its run.
			final AbstractPackageEditionOperation operation = fOpStack.pop();
			operation.configureForActiveEditor();
			try {
				ViewUtils.undoOperation(operation, getEditorSite().getActionBars().getStatusLineManager().getProgressMonitor(), null);
			}
			catch (ExecutionException ex) {
				// A failed undo is logged, and the loop goes on with the remaining operations.
				MiaStudioLogger.logError(ex, GenerationUiJfacePlugin.getDefault());
			}
		}
		// Only service and visibility need restoring. Step edits live in fSteps and reach the
		// scenario only through doSave.
		if (isDirty()) {
			getEditorInput().getScenario().setService(fOriginalService);
			getEditorInput().getScenario().setVisibility(fOriginalVisibility);
			setDirty(false);
		}
		super.dispose();
	}

	@Override
	public boolean isDirty() {
		return fDirty;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		// Only the Control adapter is answered locally. A null fControl, before the part control
		// exists, falls through to the superclass.
		Object result = null;

		//Control
		if (Control.class.equals(adapter)) {
			result = fControl;
		}
		if (result == null) {
			result = super.getAdapter(adapter);
		}

		return result;
	}

	@Override
	public void createPartControl(Composite parent) {
		ScrolledForm form = getToolkit().createScrolledForm(parent);
		form.setMinSize(400, 200);
		form.setExpandHorizontal(true);
		form.setExpandVertical(true);

		Composite container = form.getBody();
		// Two columns filled in creation order: visibility takes row one on the left, and actions
		// takes the right column across rows one and two. Service falls into the free left cell of
		// row two, and steps spans both columns on row three.
		GridLayout containerLayout = new GridLayout(2, false);
		containerLayout.marginHeight = 20;
		containerLayout.marginWidth = 20;
		containerLayout.verticalSpacing = 10;
		containerLayout.horizontalSpacing = 10;
		container.setLayout(containerLayout);
		fControl = container; //Save the main control

		Control visibilityGroup = createScenarioGroup(container);
		Control actionsGroup = createActionsGroup(container);
		Control serviceGroup = createServiceGroup(container);
		Control stepsGroup = createStepsGroup(container);

		visibilityGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		serviceGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		actionsGroup.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 2));
		final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gridData.minimumHeight = 100;
		stepsGroup.setLayoutData(gridData);

		// Must come after all sections exist. Earlier calls return early because the precondition
		// browse link is still null.
		updateButtonsState();
	}

	@Override
	public void setFocus() {
		// Nothing to do
	}

	private FormToolkit getToolkit() {
		// Created lazily on first use, because the group builders and section builders all reach
		// it through this getter.
		if (fToolkit == null) {
			fToolkit = new FormToolkit(getSite().getShell().getDisplay());
		}
		return fToolkit;
	}

	private Control createScenarioGroup(Composite container) {
		Group group = new Group(container, SWT.NONE);
		group.setText(MessageFormat.format(GROUP_TITLE_FORMAT, "Scenario")); //$NON-NLS-1$
		getToolkit().adapt(group);
		GridLayout layout = new GridLayout(3, false);
		group.setLayout(layout);

		createVisibilitySection(group);

		return group;
	}

	private Control createServiceGroup(Composite parent) {
		Group container = new Group(parent, SWT.NONE);
		container.setText(MessageFormat.format(GROUP_TITLE_FORMAT, "Service")); //$NON-NLS-1$
		getToolkit().adapt(container);
		GridLayout layout = new GridLayout(3, false);
		container.setLayout(layout);

		// Three columns, laid out as icon, hyperlink and combo. The combo spans numColumns - 2,
		// which is one column.
		createIcon(container, GenerationImageUtils.getKindImage("Service")); //$NON-NLS-1$

		Hyperlink name = createHyperlink(container, "Service", LinkAction.BrowseService); //$NON-NLS-1$
		GridData gridData = (GridData) name.getLayoutData();
		gridData.widthHint = 100;
		gridData.horizontalAlignment = SWT.LEFT;
		gridData.horizontalAlignment = SWT.CENTER;
		gridData.grabExcessHorizontalSpace = false;

		ComboViewer serviceViewer = new ComboViewer(container, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		serviceViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, ((GridLayout) container.getLayout()).numColumns - 2, 1));
		getToolkit().adapt(serviceViewer.getControl(), true, true);
		serviceViewer.setContentProvider(new ArrayContentProvider());
		serviceViewer.setLabelProvider(new ActionLabelProvider());
		// A ComboViewer can wrap either CCombo or Combo, so the dropdown height of four items is
		// set on whichever widget is present.
		if ((Object) serviceViewer.getControl() instanceof CCombo) {
			serviceViewer.getCCombo().setVisibleItemCount(4);
		}
		else {
			serviceViewer.getCombo().setVisibleItemCount(4);
		}

		Scenario scenario = getEditorInput().getScenario();
		// Candidates are all MacroService actions of the scenario's applicable type, sorted by
		// their natural ordering.
		List<MOFAction> items = new ArrayList<MOFAction>(scenario.getApplicableType().getAllActionsOfType("MacroService")); //$NON-NLS-1$
		Collections.sort(items);
		MOFAction service = scenario.getService();
		// Without a direct service, the action called by the service call is shown instead.
		if (service == null && scenario.getServiceCall() != null) {
			service = scenario.getServiceCall().getCalledAction();
		}
		// A service that is not among the type's actions is put first so the selection below can
		// still show it.
		if (service != null && !items.contains(service)) {
			items.add(0, service); //Not a scenario specific service
		}
		serviceViewer.setInput(items);
		if (service != null) {
			// Keeps only the direct service, because fOriginalService is restored through
			// setService on dispose.
			fOriginalService = scenario.getService();
			// The selection is set before any listener is registered, so showing the current
			// service does not call actionServiceChanged or mark the editor dirty.
			serviceViewer.setSelection(new StructuredSelection(service));
		}

		// In read-only mode the combo is disabled and no change listener is attached at all.
		if (getEditorInput().isReadOnly()) {
			serviceViewer.getControl().setEnabled(false);
		}
		else {
			serviceViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					actionServiceChanged((MacroService) ((IStructuredSelection) event.getSelection()).getFirstElement());
				}
			});
		}

		return container;
	}

	private Control createActionsGroup(Composite container) {
		Group group = new Group(container, SWT.NONE);
		group.setText(MessageFormat.format(GROUP_TITLE_FORMAT, Messages.ScenarioEditor_ActionsGroupTitle));
		getToolkit().adapt(group);
		// Four columns, so each section fills exactly one row: icon, browse link, create button
		// and delete button.
		GridLayout layout = new GridLayout(4, false);
		group.setLayout(layout);

		createPreconditionSection(group);
		createPreactionSection(group);
		createPostactionSection(group);

		return group;
	}

	private Control createVisibilitySection(Composite container) {
		final Label iconLabel = createIcon(container, GenerationImageUtils.getImage("icons/full/eview16/visibility.gif")); //$NON-NLS-1$
		Label title = getToolkit().createLabel(container, Messages.ScenarioEditor_Visibility, SWT.NONE);
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gridData.widthHint = 100;
		title.setLayoutData(gridData);

		final ComboViewer visibilityViewer = new ComboViewer(container, SWT.DROP_DOWN | SWT.READ_ONLY);
		visibilityViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, ((GridLayout) container.getLayout()).numColumns - 2, 1));
		getToolkit().adapt(visibilityViewer.getControl(), true, true);
		visibilityViewer.setContentProvider(new ArrayContentProvider());
		visibilityViewer.setInput(VisibilityKind.getScenarioValues());

		// This listener is registered before the initial selection, so the icon is updated to
		// match the current visibility right away.
		visibilityViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				iconLabel.setImage(GenerationImageUtils.getIconVisibility((VisibilityKind) ((IStructuredSelection) event.getSelection()).getFirstElement()));
			}
		});
		fOriginalVisibility = getEditorInput().getScenario().getVisibility();
		visibilityViewer.setSelection(new StructuredSelection(fOriginalVisibility));
		// This listener is registered after the initial selection, so displaying the stored
		// visibility does not write it back or set the dirty flag.
		visibilityViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				actionVisibilityChanged((VisibilityKind) ((IStructuredSelection) event.getSelection()).getFirstElement());
			}
		});
		// Disabled in read-only mode, but the listeners stay attached. Returns the passed-in
		// group, not a new control.
		visibilityViewer.getCombo().setEnabled(!getEditorInput().isReadOnly());

		return container;
	}

	private Control createStepsGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(MessageFormat.format(GROUP_TITLE_FORMAT, "Generation steps")); //$NON-NLS-1$
		getToolkit().adapt(group);
		GridLayout layout = new GridLayout(2, false);
		group.setLayout(layout);

		fStepsViewer = new TableViewer(getToolkit().createTable(group, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL));
		fStepsViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fStepsViewer.setContentProvider(new ArrayContentProvider());
		fStepsViewer.setLabelProvider(new StepLabelProvider());
		// Filled once from the scenario. The viewer's input is this list itself, so each later
		// change is followed by setInput to refresh the table.
		fSteps.addAll(getEditorInput().getScenario().getGenerationSteps());
		fStepsViewer.setInput(fSteps);
		fStepsViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				Object selection = ((IStructuredSelection) event.getSelection()).getFirstElement();
				// Ignores double clicks on steps whose called element is missing. Otherwise it
				// opens the package editor on the called template or scenario.
				if (selection instanceof GenerationStepCall && ((GenerationStepCall) selection).getCalledElement() != null) {
					IEditorUtils.INSTANCE.openPackageEditorFor((PackageElement) ((GenerationStepCall) selection).getCalledElement());
				}
			}
		});

		fStepsViewer.getControl().setEnabled(!getEditorInput().isReadOnly());
		// Drag and drop is installed only when editable. Dropped elements are always appended at
		// the end, and the drop operation and target row are not used.
		if (!getEditorInput().isReadOnly()) {
			PackageElementDNDSupport.install(fStepsViewer.getControl(), new PackageElementDNDSupport.DropHandler() {
				@Override
				public void acceptDrop(List<PackageElement> elements, int operation, Object targetObject) {
					dropSteps(elements);
				}
			}, fStepsViewer);
		}

		Composite buttons = getToolkit().createComposite(group);
		buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));
		GridLayout buttonsLayout = new GridLayout(1, false);
		buttonsLayout.marginHeight = 0;
		buttons.setLayout(buttonsLayout);
		GridData btnData = new GridData(SWT.CENTER, SWT.TOP, false, false);
		btnData.widthHint = 60;

		// Stacked vertically in the one-column button composite, in the order add, remove, up,
		// down.
		createImageHyperlink(buttons, Messages.ScenarioEditor_AddStepButtonLabel, "icons/full/etool16/add.gif", LinkAction.AddSteps); //$NON-NLS-1$
		createImageHyperlink(buttons, Messages.ScenarioEditor_RemoveStepsButtonLabel, "icons/full/etool16/delete_obj.gif", LinkAction.RemoveSteps); //$NON-NLS-1$
		createImageHyperlink(buttons, Messages.ScenarioEditor_MoveUp, "icons/full/etool16/arrow_up.gif", LinkAction.StepsUp); //$NON-NLS-1$
		createImageHyperlink(buttons, Messages.ScenarioEditor_MoveDown, "icons/full/etool16/arrow_down.gif", LinkAction.StepsDown); //$NON-NLS-1$

		return group;
	}

	private void createPreconditionSection(Composite container) {
		Label icon = getToolkit().createLabel(container, "", SWT.NONE); //$NON-NLS-1$
		icon.setImage(GenerationImageUtils.getImage("icons/full/obj16/precondition.gif")); //$NON-NLS-1$
		icon.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		// The browse links stored here are required by updateButtonsState, which enables each one
		// only when its element exists.
		fConditionBrowseButton = createHyperlink(container, Messages.ScenarioEditor_PreconditionActionLabel, LinkAction.BrowsePrecondition);

		fConditionCreateButton = createImageHyperlink(container, Messages.ScenarioEditor_CreateButtonLabel, "icons/full/etool16/add.gif", LinkAction.AddPrecondition); //$NON-NLS-1$
		fConditionDeleteButton = createImageHyperlink(container, Messages.ScenarioEditor_DeleteButtonLabel, "icons/full/etool16/delete_obj.gif", LinkAction.RemovePrecondition); //$NON-NLS-1$
	}

	private void createPreactionSection(Composite container) {
		Label icon = getToolkit().createLabel(container, "", SWT.NONE); //$NON-NLS-1$
		icon.setImage(GenerationImageUtils.getImage("icons/full/obj16/postaction.gif")); //$NON-NLS-1$
		icon.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		fPreActionBrowseButton = createHyperlink(container, Messages.ScenarioEditor_PreActionLabel, LinkAction.BrowsePreaction);

		fPreActionCreateButton = createImageHyperlink(container, Messages.ScenarioEditor_CreateButtonLabel, "icons/full/etool16/add.gif", LinkAction.AddPreaction); //$NON-NLS-1$
		fPreActionDeleteButton = createImageHyperlink(container, Messages.ScenarioEditor_DeleteButtonLabel, "icons/full/etool16/delete_obj.gif", LinkAction.RemovePreaction); //$NON-NLS-1$
	}

	private void createPostactionSection(Composite container) {
		Label icon = getToolkit().createLabel(container, "", SWT.NONE); //$NON-NLS-1$
		icon.setImage(GenerationImageUtils.getImage("icons/full/obj16/postaction.gif")); //$NON-NLS-1$
		icon.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		fPostActionBrowseButton = createHyperlink(container, Messages.ScenarioEditor_PostActionLabel, LinkAction.BrowsePostaction);

		fPostActionCreateButton = createImageHyperlink(container, Messages.ScenarioEditor_CreateButtonLabel, "icons/full/etool16/add.gif", LinkAction.AddPostaction); //$NON-NLS-1$
		fPostActionDeleteButton = createImageHyperlink(container, Messages.ScenarioEditor_DeleteButtonLabel, "icons/full/etool16/delete_obj.gif", LinkAction.RemovePostaction); //$NON-NLS-1$
	}

	private ImageHyperlink createImageHyperlink(Composite container, String label, String imagePath, LinkAction href) {
		ImageHyperlink link = getToolkit().createImageHyperlink(container, SWT.NONE);
		// Grid data is attached only when the parent uses a GridLayout, because the layout ignores
		// or rejects foreign layout data.
		if (container.getLayout() instanceof GridLayout) {
			link.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		link.setToolTipText(label);
		Image image = GenerationImageUtils.getImage(imagePath);
		link.setImage(image);
		link.setHoverImage(ImageUtils.getHoverImage(image));
		link.addHyperlinkListener(fLinkActionDispatcher);
		link.setHref(href);
		// Create, delete and step buttons start disabled in read-only editors, and
		// updateButtonsState never re-enables them there.
		link.setEnabled(!getEditorInput().isReadOnly());

		return link;
	}

	private Hyperlink createHyperlink(Composite container, String label, LinkAction href) {
		// Plain links are not disabled for read-only input. Browsing an existing element stays
		// possible, governed only by updateButtonsState.
		Hyperlink link = getToolkit().createHyperlink(container, label, SWT.NONE);
		if (container.getLayout() instanceof GridLayout) {
			link.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		link.setToolTipText(label);
		link.addHyperlinkListener(fLinkActionDispatcher);
		link.setHref(href);

		return link;
	}

	private Label createIcon(Composite container, Image image) {
		Label icon = getToolkit().createLabel(container, "", SWT.NONE); //$NON-NLS-1$
		icon.setImage(image);
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gridData.minimumWidth = 30;
		icon.setLayoutData(gridData);

		return icon;
	}

	protected final void updateButtonsState() {
		//Enable/disable hyperlinks and buttons
		boolean hasPostaction = getEditorInput().getScenario().getPostAction() != null;
		boolean hasPreaction = getEditorInput().getScenario().getPreAction() != null;
		boolean hasPrecondition = getEditorInput().getScenario().getPreCondition() != null;

		// Only the precondition browse link is checked, because all six other buttons are created
		// in the same createActionsGroup call. This guards calls made before the form exists or
		// after it is disposed.
		if (fConditionBrowseButton != null && !fConditionBrowseButton.isDisposed()) {
			fConditionBrowseButton.setEnabled(hasPrecondition);
			fPreActionBrowseButton.setEnabled(hasPreaction);
			fPostActionBrowseButton.setEnabled(hasPostaction);

			if (!getEditorInput().isReadOnly()) {
				// Create and delete are mutually exclusive. For example, with a precondition
				// present, create is disabled and delete and browse are enabled.
				fConditionCreateButton.setEnabled(!hasPrecondition);
				fConditionDeleteButton.setEnabled(hasPrecondition);
				fPreActionCreateButton.setEnabled(!hasPreaction);
				fPreActionDeleteButton.setEnabled(hasPreaction);
				fPostActionCreateButton.setEnabled(!hasPostaction);
				fPostActionDeleteButton.setEnabled(hasPostaction);
			}
		}
	}

	protected final void dropSteps(List<PackageElement> elements) {
		// Keeps only GenerationStep elements and silently drops the rest. Nothing happens if none
		// remain.
		List<GenerationStep> steps = new ArrayList<GenerationStep>(elements.size());
		for (PackageElement element : elements) {
			if (element instanceof GenerationStep) {
				steps.add((GenerationStep) element);
			}
		}
		if (!steps.isEmpty()) {
			basicAddSteps(getEditorInput().getScenario(), steps);
		}
	}

	/**
	 * Opens a dialog to choose file templates or scenarios to add as steps.
	 */
	protected final void actionAddSteps() {
		//Collect all file templates and scenarios that can be called
		final Scenario scenario = getEditorInput().getScenario();
		// The union of callable templates and scenarios, with identity duplicates removed. When it
		// is empty, no dialog opens.
		List<GenerationStep> selectableSteps = new UniqueEList.FastCompare();
		selectableSteps.addAll(scenario.getPotentialCalledFileTemplates());
		selectableSteps.addAll(scenario.getPotentialCalledScenarios());

		if (!selectableSteps.isEmpty()) {
			final ListSelectionDialog dialog = new ListSelectionDialog(getSite().getShell(), selectableSteps, new ArrayContentProvider(), new StepLabelProvider(), Messages.ScenarioEditor_AddStepsDialogTitle);
			dialog.setBlockOnOpen(true);
			// The whole selection is rejected if any chosen template has no filename.
			if (dialog.open() == Window.OK && checkSteps(dialog.getResult())) {
				basicAddSteps(scenario, Arrays.asList(dialog.getResult()));
			}
		}
	}

	/**
	 * Check if result is ok : file template must have a filename.
	 */
	private boolean checkSteps(Object[] objects) {
		boolean result = true;

		// Stops at the first template without a filename and warns about it. For example, a
		// selection of scenario A, template T with no filename and template U shows one warning
		// naming T and returns false, so nothing is added.
		for (int i = 0; i < objects.length && result; i++) {
			Object obj = objects[i];
			if (obj instanceof FileTemplate && ((FileTemplate) obj).getFilename() == null) {
				result = false;
				MessageDialog.openWarning(getSite().getShell(), getEditorInput().getName(), MessageFormat.format(Messages.ScenarioEditor_CantAddFileTemplateWithoutFilename,
						getEditorInput().getName(), ((FileTemplate) obj).getTextualShortSignature()));
			}
		}

		return result;
	}

	private void basicAddSteps(Scenario scenario, Iterable<?> steps) {
		// The size before and after tells whether anything was added. For example, with 3 steps
		// and two accepted elements, size 5 differs from 3, so the table refreshes and the editor
		// becomes dirty.
		int oldSize = fSteps.size();

		for (Object object : steps) {
			// Elements the scenario refuses through canAddStep are skipped. A GenerationStep that
			// is neither a FileTemplate nor a Scenario produces no call.
			if (object instanceof GenerationStep && scenario.canAddStep((GenerationStep) object)) {
				if (object instanceof FileTemplate) {
					FileTemplate ftl = (FileTemplate) object;
					fSteps.add(scenario.addFileTemplateCall(ftl.getName(), ftl.getMetaObjectFacade()));
				}
				else if (object instanceof Scenario) {
					fSteps.add(scenario.createScenarioCall((Scenario) object));
				}
			}
		}

		if (oldSize != fSteps.size()) {
			fStepsViewer.setInput(fSteps);
			setDirty(true);
		}
	}

	/**
	 * Remove the selected steps from this scenario's steps.
	 */
	protected final void actionRemoveSteps() {
		IStructuredSelection selection = (IStructuredSelection) fStepsViewer.getSelection();
		// The selection is copied to an array first, and removal touches only the working list.
		// The editor is marked dirty even for an empty selection.
		for (Object step : Arrays.asList(selection.toArray())) {
			fSteps.remove(step);
		}
		fStepsViewer.setInput(fSteps);
		setDirty(true);
	}

	private void runPropertiesLifeCycleOperation(AbstractPackageEditionOperation operation) {
		// Pushed before running, so that a failed run can be taken back off the stack and only
		// executed operations get undone on dispose.
		fOpStack.add(operation);
		operation.configureForActiveEditor();
		try {
			ViewUtils.runUndoableOperation(operation, getEditorSite().getActionBars().getStatusLineManager().getProgressMonitor(), null);
		}
		catch (ExecutionException e) {
			fOpStack.remove(operation);
			MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
		}
		// Buttons are refreshed and the editor marked dirty whether or not execution succeeded.
		updateButtonsState();
		setDirty(true);
	}

	protected final void actionCreatePrecondition() {
		// Run a PreConditionLifecycleOperation..
		PreConditionLifecycleOperation operation = new PreConditionLifecycleOperation(getEditorInput().getScenario(), true, getEditorInput().getScenario().getPackage().getMetamodelScriptsManager().getScriptor().getProperties().getPreconditionText()) {
			@Override
			protected void executionDone() {
				super.executionDone();
				updateButtonsState();
			}
		};
		runPropertiesLifeCycleOperation(operation);
		// Browsing calls doSave, which clears fOpStack. A precondition created this way is
		// therefore kept even if this editor is later closed without saving.
		actionBrowsePrecondition();
	}

	protected final void actionBrowsePrecondition() {
		// Saving first commits steps, service, visibility and pending operations, so the opened
		// editor works on the scenario's current state.
		doSave(null);
		IEditorUtils.INSTANCE.openPackageEditorFor(getEditorInput().getScenario().getPreCondition());
	}

	protected final void actionBrowseService() {
		doSave(null);
		Scenario scenario = getEditorInput().getScenario();
		MOFAction service = scenario.getService();
		// Resolves the service the same way as the service group: the direct service first, then
		// the action called by the service call.
		if (service == null && scenario.getServiceCall() != null) {
			service = scenario.getServiceCall().getCalledAction();
		}
		if (service != null) {
			IEditorUtils.INSTANCE.openPackageEditorFor(service);
		}
	}

	protected final void actionDeletePrecondition() {
		// Run a PreConditionLifecycleOperation..
		PreConditionLifecycleOperation operation = new PreConditionLifecycleOperation(getEditorInput().getScenario(), false, getEditorInput().getScenario().getPreCondition().getSource()) {
			@Override
			protected void executionDone() {
				super.executionDone();
				updateButtonsState();
			}
		};
		runPropertiesLifeCycleOperation(operation);
	}

	protected final void actionCreatePreAction() {
		// Run a PreActionLifecycleOperation..
		PreActionLifecycleOperation operation = new PreActionLifecycleOperation(getEditorInput().getScenario(), true, getEditorInput().getScenario().getPackage().getMetamodelScriptsManager().getScriptor().getProperties().getPreActionText()) {
			@Override
			protected void executionDone() {
				super.executionDone();
				updateButtonsState();
			}
		};
		runPropertiesLifeCycleOperation(operation);
		actionBrowsePreAction();
	}

	protected final void actionBrowsePreAction() {
		doSave(null);
		IEditorUtils.INSTANCE.openPackageEditorFor(getEditorInput().getScenario().getPreAction());
	}

	protected final void actionDeletePreAction() {
		// Run a PreActionLifecycleOperation..
		PreActionLifecycleOperation operation = new PreActionLifecycleOperation(getEditorInput().getScenario(), false, getEditorInput().getScenario().getPreAction().getSource()) {
			@Override
			protected void executionDone() {
				super.executionDone();
				updateButtonsState();
			}
		};
		runPropertiesLifeCycleOperation(operation);
	}

	protected final void actionCreatePostAction() {
		// Run a PostActionLifecycleOperation..
		PostActionLifecycleOperation operation = new PostActionLifecycleOperation(getEditorInput().getScenario(), true, getEditorInput().getScenario().getPackage().getMetamodelScriptsManager().getScriptor().getProperties().getPostactionText()) {
			@Override
			protected void executionDone() {
				super.executionDone();
				updateButtonsState();
			}
		};
		runPropertiesLifeCycleOperation(operation);
		actionBrowsePostAction();
	}

	protected final void actionBrowsePostAction() {
		doSave(null);
		IEditorUtils.INSTANCE.openPackageEditorFor(getEditorInput().getScenario().getPostAction());
	}

	protected final void actionDeletePostAction() {
		// Run a PostActionLifecycleOperation..
		PostActionLifecycleOperation operation = new PostActionLifecycleOperation(getEditorInput().getScenario(), false, getEditorInput().getScenario().getPostAction().getSource()) {
			@Override
			protected void executionDone() {
				super.executionDone();
				updateButtonsState();
			}
		};
		runPropertiesLifeCycleOperation(operation);
	}

	protected final void actionVisibilityChanged(VisibilityKind visibility) {
		// Written straight into the model. If the editor is closed unsaved, dispose puts back
		// fOriginalVisibility.
		getEditorInput().getScenario().setVisibility(visibility);
		setDirty(true);
	}

	protected final void actionServiceChanged(MacroService service) {
		// Written straight into the model. dispose restores fOriginalService when the editor is
		// closed dirty.
		getEditorInput().getScenario().setService(service);
		setDirty(true);
	}

	/**
	 * Moves the selected steps one position up in the generation.
	 */
	protected final void actionStepsUp() {
		IStructuredSelection selection = (IStructuredSelection) fStepsViewer.getSelection();
		// Walks the selection in order and swaps each step with its predecessor. For example,
		// [A,B,C] with B and C selected becomes [B,A,C] and then [B,C,A].
		for (Iterator<?> it = selection.iterator(); it.hasNext();) {
			GenerationStepCall step = (GenerationStepCall) it.next();
			int idx = fSteps.indexOf(step);
			if (idx > 0) { //If step is already first, we don't move it
				fSteps.remove(step);
				fSteps.add(idx - 1, step);
			}
		}
		// Marks dirty for any non-empty selection, even when every selected step was already
		// first.
		if (!selection.isEmpty()) {
			fStepsViewer.setInput(fSteps);
			setDirty(true);
		}
	}

	/**
	 * Moves the selected steps one position down in the generation.
	 */
	protected final void actionStepsDown() {
		IStructuredSelection selection = (IStructuredSelection) fStepsViewer.getSelection();
		Object[] steps = selection.toArray();
		// Walks the selection from the end so lower steps move first. For example, [A,B,C] with A
		// and B selected becomes [A,C,B] and then [C,A,B].
		for (int i = steps.length - 1; i >= 0; i--) {
			GenerationStepCall step = (GenerationStepCall) steps[i];
			int idx = fSteps.indexOf(step);
			// After the removal the list is one shorter, so inserting at idx + 1 puts the step
			// just past its former successor.
			if (idx < fSteps.size() - 1) { //If step is already last, we don't move it
				fSteps.remove(step);
				fSteps.add(idx + 1, step);
			}
		}
		if (steps.length > 0) {
			fStepsViewer.setInput(fSteps);
			setDirty(true);
		}
	}

	private void setDirty(boolean dirty) {
		// Every change of the flag also refreshes button enablement and fires PROP_DIRTY so the
		// workbench updates the save state.
		fDirty = dirty;
		updateButtonsState();
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

}
