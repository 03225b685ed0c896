/*
 * Provides a form-based editor for a transformation scenario: a model declaration table and a
 * scenario step table sit in a vertical sash, above a message strip that shows resolve errors and
 * warnings with a link to their source. init adapts the workbench input, registers listeners and
 * trackers, and loads the unit; createPartControl builds the widgets and calls initContents to
 * copy the unit's declarations and elements into the two groups. The groups track their own edits,
 * and isDirty reports those edits. doSave writes the edits back into the Scenario, saves it to its
 * file and repopulates the groups from it. dispose undoes the registrations made in init.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.scn;

import com.mia.common.Resolvable;
import com.mia.common.ResolveException;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchUtil;
import com.mia.studio.common.ui.jface.internal.viewers.SelectionProviderWrapper;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.AbstractResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.ProjectExplorerFocusFix;
import com.mia.studio.transformation.ui.jface.internal.editor.EditorUndoContext;
import com.mia.studio.transformation.ui.jface.internal.editor.ITransformationEditorHelper;
import com.mia.studio.transformation.ui.jface.internal.editor.ResolvableNavigationLocation;
import com.mia.studio.transformation.ui.jface.internal.editor.util.ResolvableEditorPropertyChangeSupport;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;
import com.mia.studio.transformation.ui.jface.internal.widgets.ModelDeclarationGroup;
import com.mia.studio.transformation.ui.jface.internal.widgets.ScenarioElementGroup;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.internal.part.StatusPart;

import scriptor.trans.ScriptorEdition;
import scriptor.trans.rules.IModelDeclaration;
import scriptor.trans.rules.ModelDeclaration;
import scriptor.trans.rules.ModelDeclarationInfo;
import scriptor.trans.rules.ModelMapping;
import scriptor.trans.rules.ProjectUnit;
import scriptor.trans.rules.RuleSet;
import scriptor.trans.rules.Scenario;
import scriptor.trans.rules.ScenarioElement;
import scriptor.trans.rules.ScenarioElementInfo;

public class ScenarioEditor
	extends AbstractResolvableEditor
	implements IScenarioEditor {

	/**
	 * Identifier string; the two literals are joined into one constant at compile time.
	 */
	public final static String EDITOR_ID =
			"com.mia.studio.transformation.ui.jface.editor.scenario" + "_2";

	private Form fForm;
	private FormToolkit fToolkit;
	private Label fMsgIconLabel;
	private Label fMsgLabel;
	private Composite fMsgArea;
	private Hyperlink fMsgLink;
	private EditorUndoContext fUndoContext;
	private SelectionProviderWrapper fSelectionProviderWrapper;
	/**
	 * The object WorkbenchUtil.synchronize returns for this editor, built once per instance and
	 * handed out by getSelf.
	 */
	private final IScenarioEditor fSelf =
			WorkbenchUtil.synchronize(IScenarioEditor.class,
					this);
	private ModelDeclarationGroup fDeclarationGroup;
	private ScenarioElementGroup fStepsGroup;

	@Override
	public void init(IEditorSite site, IEditorInput input)
		throws PartInitException {

		// Accepts either an input that is already a scenario input or a plain file input, which is
		// wrapped; any other input type leaves this null and fails with PartInitException.
		ScenarioEditorInput artefactInput = null;
		if (input instanceof IScenarioEditorInput) {
			artefactInput = (ScenarioEditorInput) input;
		} else if (input instanceof IFileEditorInput) {
			artefactInput = new ScenarioEditorInput((IFileEditorInput) input);
		}

		if (artefactInput == null) {
			throw new PartInitException(
					Messages.ScenarioEditor_InvalidEditorInput);
		}

		setInput(artefactInput);
		setSite(site);
		setPartName(artefactInput.getArtefact().getName());
		// The wrapper is registered as the site's selection provider before any viewer exists; the
		// focus listeners added in the create-group methods later point it at whichever viewer
		// gains focus.
		site.setSelectionProvider(getSelectionProviderWrapper());

		// The input's resource monitor is added here and removed in dispose, so each successful
		// init must be paired with dispose.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(
				artefactInput.getResourceMonitor());

		/*
		 * Track this editor.
		 */
		ITransformationEditorHelper.INSTANCE.getTracker().track(this);

		// When the input holds no element yet, the unit is restored from its file; a CoreException
		// is only logged at info level, so opening the editor goes on.
		if (artefactInput.getElement() == null) {
			try {
				artefactInput.restore();
			} catch (CoreException ex) {
				MiaStudioLogger.logInfo(ex, TransformationUiJfacePlugin
						.getDefault());
			}
		}

		try {
			ResolvableEditorPropertyChangeSupport.install(getSelf(),
					artefactInput.getUnit());
		} catch (IllegalStateException ex) {
			// A failed property-change installation is turned into a PartInitException that
			// carries the input's status, so the workbench refuses to open the editor.
			throw new PartInitException(artefactInput.getStatus());
		}

		/*
		 * Register this editor navigation information.
		 */
		getSite().getPage().getNavigationHistory().markLocation(this);

		// The focus fix is installed only on newer platforms, while dispose calls uninstall
		// unconditionally.
		if (DebugUtils.isJunoOrGreater()) {
			ProjectExplorerFocusFix.install(getSite().getWorkbenchWindow());
		}
	}

	@Override
	public final IScenarioEditor getSelf() {
		return fSelf;
	}

	/**
	 * Returns null when the current input is not a ScenarioEditorInput; callers in this class
	 * dereference the result directly.
	 */
	public ScenarioEditorInput getResolvableEditorInput() {

		ScenarioEditorInput ruleEditorInput = null;
		IEditorInput editorInput = super.getEditorInput();
		if (editorInput instanceof ScenarioEditorInput) {
			ruleEditorInput = (ScenarioEditorInput) editorInput;
		}

		return ruleEditorInput;
	}

	/**
	 * Only scenario elements are revealed: the step is selected and its edit action runs; other
	 * elements, or a call before the step group exists, do nothing, and refreshLabels is ignored
	 * here.
	 */
	public void revealElement(Resolvable element, boolean refreshLabels) {

		if ((element instanceof ScenarioElement) && (fStepsGroup != null)) {
			fStepsGroup.setSelection((ScenarioElement) element);
			fStepsGroup.actionEditScenarioElement();
		}
	}

	@Override
	public void doSave(IProgressMonitor progressMonitor) {

		// Progress is measured in 100 units, but only the declaration branch reports work (25
		// after removal, 25 after re-adding); the rest is closed by done in the finally block.
		Scenario scenario = getResolvableEditorInput().getUnit();
		IProgressMonitor monitor = SubMonitor.convert(progressMonitor);
		monitor.beginTask(MessageFormat.format(Messages.ScenarioEditor_Saving,
				getPartName()), 100);
		try {
			// Saving replaces rather than patches: every existing element is removed and the
			// group's full list is added back, which also keeps any reordering.
			if (isStepsGroupDirty()) {

				/*
				 * Delete existing scenario elements.
				 */
				for (ScenarioElement element : new ArrayList<>(
						scenario.getScenarioElements())) {
					// The loop runs over a copy, so removing elements from the scenario does not
					// change the list being iterated.
					element.remove();
				}

				/*
				 * Add new scenario elements.
				 */
				for (ScenarioElementInfo info : fStepsGroup
						.getScenarioElements()) {
					scenario.addScenarioElement(info);
				}
			}

			if (isDeclarationGroupDirty()) {

				/*
				 * Delete existing model declarations.
				 */
				for (ModelDeclaration modelDeclaration : new ArrayList<>(
						scenario.getTopModelDeclarations())) {
					modelDeclaration.remove();
				}

				monitor.worked(25);

				/*
				 * Add new model declarations.
				 */
				List<String> metamodelsToImports = new ArrayList<>();
				for (ModelDeclarationInfo declarationInfo : fDeclarationGroup
						.getDeclarations()) {
					scenario.addModelDeclaration(declarationInfo
							.getMetaModelID(), declarationInfo.getModelID(),
							declarationInfo.getDirection(), Collections
									.emptyList());

					metamodelsToImports.add(declarationInfo.getMetaModelID());
				}

				monitor.worked(25);

				// Hands the declaration group the newly created scenario declarations, so it holds
				// the saved objects rather than the edited infos.
				fDeclarationGroup.setDeclarations(scenario
						.getTopModelDeclarations());

				/*
				 * Import any new metamodel bundle.
				 */
				TransformationViewHelper.importMetamodelBundles(
						getResolvableEditorInput().getUnit().getProject(),
						metamodelsToImports);
			}

			IFile scenarioFile = getResolvableEditorInput().getUnitFile();
			// Writes the updated in-memory scenario to the input's unit file; only after this
			// succeeds does initContents reload both groups from the saved scenario.
			scenario.save(scenarioFile);

			/*
			 * Reload the editor contents after saving.
			 */
			initContents();
		} catch (CoreException ex) {
			MiaStudioLogger.logError(ex, TransformationUiJfacePlugin
					.getDefault());
			// On failure the monitor is marked canceled and the editor reloads from disk, which
			// drops the unsaved edits made in the form.
			if (progressMonitor != null) {
				progressMonitor.setCanceled(true);
			}
			reload();
		} finally {
			if (progressMonitor != null) {
				progressMonitor.done();
			}
			/*
			 * Notify listeners that the dirty state may have changed.
			 */
			dirtyStateChanged();
		}
	}

	@Override
	public boolean isDirty() {

		// Dirty state comes only from the two groups' change tracking; the scenario object itself
		// is not inspected.
		if (isDeclarationGroupDirty() || isStepsGroupDirty()) {
			return true;
		}

		return false;
	}

	@Override
	public void createPartControl(Composite parent) {

		IStatus inputStatus = getResolvableEditorInput().getStatus();
		// A non-OK input status skips the whole form and shows a StatusPart instead, leaving every
		// form field null; null checks in other methods guard against that case.
		if (inputStatus.isOK()) {

			// A single listener is shared by both groups, so any edit in either table re-evaluates
			// the dirty state.
			Listener modifyListener = new Listener() {
				public void handleEvent(Event event) {
					dirtyStateChanged();
				}
			};

			/*
			 * Setup the form.
			 */
			fToolkit = new FormToolkit(parent.getDisplay());
			fForm = fToolkit.createForm(parent);
			GridData formData = new GridData(GridData.FILL_BOTH);
			formData.minimumHeight = 400;
			formData.minimumWidth = 400;
			fForm.setLayoutData(formData);

			ToolBarManager toolbarManager =
					(ToolBarManager) fForm.getToolBarManager();
			fToolkit.decorateFormHeading(fForm);
			populateFormToolBar(toolbarManager);

			StringBuilder headerText =
					new StringBuilder(getResolvableEditorInput().getName());
			// For read-only units the header text gets a suffix; for example, name "S1" with
			// edition name "Pro" becomes "S1[<read-only text>,Pro edition]", and the edition part
			// is left out if the edition lookup fails.
			if (getResolvableEditorInput().isReadOnly()) {
				headerText.append('[');
				headerText.append(Messages.AbstractUnitEditor_ReadOnly);
				ScriptorEdition edition = null;
				try {
					edition =
							IScriptorFactory.INSTANCE.getScriptor()
									.getEdition();
				} catch (CoreException ex) {
					MiaStudioLogger.logError(ex, TransformationUiJfacePlugin
							.getDefault());
				}
				if (edition != null) {
					headerText.append(',');
					headerText.append(edition.getEdition().getName());
					headerText.append(' ');
					headerText.append("edition"); //$NON-NLS-1$
				}
				headerText.append(']');
			}
			fForm.setText(headerText.toString());
			fForm.setImage(TransformationImageUtils
					.getImage("icons/full/obj16/rule_set.gif")); //$NON-NLS-1$

			Composite formBody = fForm.getBody();
			GridLayout fbLayout = new GridLayout();
			fbLayout.marginWidth = 3;
			fbLayout.marginHeight = 3;
			formBody.setLayout(fbLayout);

			createMessageArea(formBody);

			// The message area stays above the sash; the declaration group is created first, so it
			// sits above the step group, and the 50/50 weights split the height evenly.
			SashForm sashForm = new SashForm(formBody, SWT.VERTICAL);
			sashForm.setSashWidth(5);
			sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
			fToolkit.adapt(sashForm);

			createDeclarationGroup(sashForm, fToolkit, modifyListener);
			createStepGroup(sashForm, fToolkit, modifyListener);
			sashForm.setWeights(new int[] { 50, 50 });

			// Must follow both group creations because it dereferences both group fields.
			initContents();
		} else {
			new StatusPart(parent, inputStatus);
		}
	}

	/**
	 * Copies the scenario's top-level declarations and its elements into the groups, then shows
	 * the scenario's load error in the message strip if one is recorded.
	 */
	private void initContents() {

		Scenario scenario = getResolvableEditorInput().getUnit();

		/*
		 * Setup model declaration information.
		 */
		fDeclarationGroup.setDeclarations(scenario.getTopModelDeclarations());

		/*
		 * Setup scenario elements information.
		 */
		fStepsGroup.setScenarioElements(scenario.getScenarioElements());

		/*
		 * Show scenario load error.
		 */
		if (scenario.getLastError() != null) {
			showResolvableError(scenario);
		}
	}

	private void createStepGroup(Composite container, FormToolkit toolkit,
			Listener modifyListener) {

		/*
		 * Step control group.
		 */
		fStepsGroup = new ScenarioElementGroup(getResolvableEditorInput()
				.isReadOnly()) {
			@Override
			public List<RuleSet> getCallableRuleSets() {
				return ScenarioEditor.this.getResolvableEditorInput().getUnit()
						.getCallableRuleSets();
			}

			@Override
			public List<? extends IModelDeclaration> getModelDeclarations() {
				return ScenarioEditor.this.getAvailableModelDeclarations();
			}
		};
		Control control = fStepsGroup.createContent(container, toolkit);
		control.setLayoutData(new GridData(GridData.FILL_BOTH));

		/*
		 * Inform the selection provider of selection changes
		 */
		fStepsGroup.addModifyListener(modifyListener);

		final ColumnViewer viewer = fStepsGroup.getScenarioElementViewer();
		// Focusing the step viewer makes it the current provider behind the site's selection
		// provider.
		viewer.getControl().addListener(SWT.FocusIn, new Listener() {
			public void handleEvent(Event event) {
				getSelectionProviderWrapper().setProvider(viewer);
			}
		});

		// Routes the save command to this editor's save action while the step viewer control has
		// focus.
		ViewUtils.overrideShortcut(fStepsGroup.getScenarioElementViewer()
				.getControl(), ActionFactory.SAVE.getCommandId(),
				createSaveAction(), false);
	}

	private void createDeclarationGroup(Composite container,
			FormToolkit toolkit, Listener modifyListener) {

		/*
		 * Model declarations group.
		 */
		fDeclarationGroup = new ModelDeclarationGroup(
				getResolvableEditorInput().isReadOnly());
		Control control = fDeclarationGroup.createContent(container, toolkit);
		control.setLayoutData(new GridData(GridData.FILL_BOTH));

		/*
		 * Inform the selection provider of selection changes
		 */
		fDeclarationGroup.addModifyListener(modifyListener);

		final ColumnViewer viewer = fDeclarationGroup.getViewer();
		// Same focus handling as the step viewer: focusing the declaration table makes it the
		// site's selection source.
		viewer.getControl().addListener(SWT.FocusIn, new Listener() {
			public void handleEvent(Event event) {
				getSelectionProviderWrapper().setProvider(viewer);
			}
		});

		ViewUtils.overrideShortcut(fDeclarationGroup.getViewer().getControl(),
				ActionFactory.SAVE.getCommandId(), createSaveAction(), false);
	}

	@Override
	public void setFocus() {
		// Does nothing if the part was built as a StatusPart.
		if (fDeclarationGroup != null) {
			fDeclarationGroup.getViewer().getControl().forceFocus();
		}
	}

	@Override
	public void dispose() {
		/*
		 * Untrack this editor.
		 */
		ITransformationEditorHelper.INSTANCE.getTracker().untrack(this);

		ProjectExplorerFocusFix.uninstall(getSite().getWorkbenchWindow());

		/*
		 * Remove the listener on resources so no more events are notified.
		 */
		ScenarioEditorInput input = getResolvableEditorInput();
		// The input may be null if init failed before setInput, so the listener is removed only
		// when there is an input.
		if (input != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(
					input.getResourceMonitor());
		}

		// The toolkit exists only when the form was built; in the StatusPart case it stays null.
		if (fToolkit != null) {
			fToolkit.dispose();
		}

		super.dispose();
	}

	/**
	 * Requires the message area from createPartControl. A null or empty message hides the strip;
	 * otherwise kind 1 selects the problem image and error color, 4 the warning image and warning
	 * color, and any other kind no icon and the default list color.
	 */
	public void setMessage(String message, int messageKind, Resolvable target) {

		if (!fMsgArea.isDisposed()) {
			Image image = null;
			String text = null;
			Color fgColor = null;
			if (message == null) {
				fgColor = getSite().getShell().getDisplay().getSystemColor(
						SWT.COLOR_LIST_FOREGROUND);
			} else {
				text = message;
				switch (messageKind) {
				case 1: {
					image = ImageUtils.getProblemImage();
					fgColor = TransformationViewHelper.getColorTextError();
					break;
				}

				case 4: {
					image = ImageUtils.getWarningImage();
					fgColor = TransformationViewHelper.getColorTextWarning();
					break;
				}

				default: {
					fgColor = getSite().getShell().getDisplay().getSystemColor(
							SWT.COLOR_LIST_FOREGROUND);
					break;
				}
				}
			}

			if (TextUtil.isNotEmpty(text)) {
				fMsgArea.setVisible(true);
				fMsgIconLabel.setImage(image);
				fMsgLabel.setForeground(fgColor);
				// With a target, the text ends in " at: " and the hyperlink carries the target as
				// its href, so activating it opens an editor on that target.
				if (target == null) {
					fMsgLabel.setText(checkMessage(text));
					fMsgLink.setText(""); //$NON-NLS-1$
				} else {
					fMsgLabel.setText(checkMessage(text) + " at: "); //$NON-NLS-1$
					fMsgLink.setHref(target);
					fMsgLink.setText(target.getName());
				}
			} else {
				fMsgArea.setVisible(false);
				fMsgArea.pack();
			}
			// Relayouts the form so that showing or hiding the strip resizes the sash below it.
			fForm.layout(true);
		}
	}

	/**
	 * Folds line breaks into single spaces, then collapses runs of two or more whitespace
	 * characters, and trims to 100 characters; for example, a 150-character message becomes its
	 * first 97 characters plus "...".
	 */
	private static String checkMessage(String text) {

		text = text.replaceAll("[\\r\\n]+", " "); //$NON-NLS-1$ //$NON-NLS-2$
		text = text.replaceAll("\\s{2,}", " "); //$NON-NLS-1$ //$NON-NLS-2$

		if (text.length() > 100) {
			text = text.substring(0, 97) + "..."; //$NON-NLS-1$
		}

		return text;
	}

	/**
	 * With no exception given, it falls back to the unit's first error; if there is none either,
	 * setResolveMessage clears the strip.
	 */
	public void showResolveException(ResolveException resolveException) {

		ResolveException rex = null;
		if (resolveException == null) {
			rex = getResolvableEditorInput().getUnit().getFirstError();
		} else {
			rex = resolveException;
		}

		setResolveMessage(rex);
	}

	/**
	 * A null resolvable, or one without a last error, falls back to the unit's first error instead
	 * of clearing the message directly.
	 */
	public void showResolvableError(Resolvable resolvable) {

		if ((resolvable == null) || (resolvable.getLastError() == null)) {
			showResolveException(null);
		} else {
			setResolveMessage(resolvable.getLastError());
		}
	}

	private void setResolveMessage(ResolveException rex) {

		Resolvable target = null;
		if (rex != null) {
			target = rex.getSource();
		}
		// A model mapping source is replaced by its container, so the message link points to that
		// container rather than to the mapping itself.
		if (target instanceof ModelMapping) {
			target = ((ModelMapping) target).getContainer();
		}

		if (rex != null) {
			// Warnings map to kind 4 and every other exception to kind 1; a null exception passes
			// a null message, which hides the strip.
			setMessage(rex.getMessage(), rex.isWarning() ? 4 : 1, target);
		} else {
			setMessage(null, 0, target);
		}
	}

	/**
	 * Returns the undo context for the receiver. This context is used to
	 * correlate undo operations with this receiver.
	 * 
	 * @return the undo context for the receiver.
	 */
	public EditorUndoContext getUndoContext() {
		// Created lazily on first request and then reused; it also matches the workbench operation
		// support's undo context.
		if (fUndoContext == null) {
			fUndoContext = new EditorUndoContext(this);
			fUndoContext.addMatch(getSite().getPage().getWorkbenchWindow()
					.getWorkbench().getOperationSupport().getUndoContext());
		}
		return fUndoContext;
	}

	/**
	 * Return the {@link SelectionProviderWrapper}.
	 * 
	 * @return the {@link SelectionProviderWrapper}.
	 */
	public SelectionProviderWrapper getSelectionProviderWrapper() {
		// Created lazily because init asks for it before any control exists, and the same instance
		// must serve both viewers.
		if (fSelectionProviderWrapper == null) {
			fSelectionProviderWrapper = new SelectionProviderWrapper();
		}
		return fSelectionProviderWrapper;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		Object result = null;

		// Both the Scenario and the ProjectUnit adapter requests return the same unit object;
		// IUndoContext returns this editor's undo context.
		if (Scenario.class.equals(adapter) || ProjectUnit.class.equals(adapter)) {
			result = getResolvableEditorInput().getUnit();
		} else if (IUndoContext.class.equals(adapter)) {
			result = getUndoContext();
		} else {
			result = super.getAdapter(adapter);
		}

		return result;
	}

	public boolean isControlDisposed() {

		// Reports disposed both when the message area was never created, as in the StatusPart
		// case, and when it has been disposed.
		if ((fMsgArea != null) && !fMsgArea.isDisposed()) {
			return false;
		}

		return true;
	}

	private void createMessageArea(Composite formBody) {

		fMsgArea = fToolkit.createComposite(formBody);
		// Three columns: icon, message text and hyperlink; only the hyperlink grabs extra
		// horizontal space.
		GridLayout maLayout = new GridLayout(3, false);
		maLayout.marginHeight = 0;
		maLayout.marginWidth = 0;
		fMsgArea.setLayout(maLayout);

		fMsgIconLabel = fToolkit.createLabel(fMsgArea, ""); //$NON-NLS-1$
		fMsgIconLabel
				.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false,
						false));

		fMsgLabel = fToolkit.createLabel(fMsgArea, ""); //$NON-NLS-1$
		fMsgLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false,
				false));

		fMsgLink = fToolkit.createHyperlink(fMsgArea, "", //$NON-NLS-1$
				SWT.NONE);
		fMsgLink.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true,
				false));
		fMsgLink.addHyperlinkListener(new IHyperlinkListener() {
			public void linkExited(HyperlinkEvent evt) {
			}

			public void linkEntered(HyperlinkEvent evt) {
			}

			public void linkActivated(HyperlinkEvent evt) {
				// Only Resolvable hrefs are acted on; an empty link or any other href does nothing
				// when clicked.
				if (evt.getHref() instanceof Resolvable) {
					ITransformationEditorHelper.INSTANCE
							.openEditorFor((Resolvable) evt.getHref());
				}
			}
		});
	}

	private void populateFormToolBar(ToolBarManager toolbarManager) {

		// Read-only units get no save button; the toolbar is updated in either case.
		if (!getResolvableEditorInput().isReadOnly()) {
			toolbarManager.add(createSaveAction());
		}
		toolbarManager.update(true);
	}

	private boolean isDeclarationGroupDirty() {

		boolean dirty = false;

		if (fDeclarationGroup != null) {
			// Dirty when the order changed, any declaration was modified or removed, or, checked
			// only if none of those hold, any listed declaration has no original declaration.
			dirty =
					fDeclarationGroup.elementsOrderHasChanged()
							|| !fDeclarationGroup.getModifiedDeclarations()
									.isEmpty()
							|| !fDeclarationGroup.getRemovedDeclarations()
									.isEmpty();

			if (!dirty) {
				for (IModelDeclaration declaration : fDeclarationGroup
						.getDeclarations()) {
					// The cast assumes every entry the declaration group returns is a
					// ModelDeclarationInfo.
					if (((ModelDeclarationInfo) declaration)
							.getOriginalDeclaration() == null) {
						dirty = true;
						break;
					}
				}
			}
		}

		return dirty;
	}

	private boolean isStepsGroupDirty() {

		// The step group counts as dirty after any addition, reordering, removal or modification;
		// before the group exists it is never dirty.
		if ((fStepsGroup != null)
				&& (!fStepsGroup.getAddedScenarioElements().isEmpty()
						|| fStepsGroup.elementsOrderHasChanged()
						|| !fStepsGroup.getRemovedScenarioElements().isEmpty() || !fStepsGroup
						.getModifiedScenarioElements().isEmpty())) {
			return true;
		}

		return false;
	}

	public void refreshLabels() {

		if (fDeclarationGroup != null) {
			// Each viewer's refresh(true) also updates labels of elements already shown; groups
			// that were never created are skipped.
			fDeclarationGroup.getViewer().refresh(true);
		}

		if (fStepsGroup != null) {
			fStepsGroup.getScenarioElementViewer().refresh(true);
		}
	}

	public INavigationLocation createEmptyNavigationLocation() {
		// An empty location carries no input factory, unlike the one built by
		// createNavigationLocation.
		return new ResolvableNavigationLocation(this);
	}

	public INavigationLocation createNavigationLocation() {
		/*
		 * The scenario editor input factory is used to restore the editor
		 * input of the navigation location.
		 */
		return new ResolvableNavigationLocation(this,
				ScenarioEditorInputFactory.INSTANCE);
	}

	@Override
	public void reload() {
		/*
		 * Forces the reload of the file contents.
		 */
		try {
			// The input re-reads the file first, then initContents overwrites the groups, so
			// unsaved form edits are lost; a CoreException is logged and leaves the groups as they
			// were.
			getResolvableEditorInput().reload();
			/*
			 * Refresh user-interface editor elements.
			 */
			initContents();
		} catch (CoreException ex) {
			MiaStudioLogger.logError(ex, TransformationUiJfacePlugin
					.getDefault());
		}
	}

	/**
	 * Retrieves all model declarations defined within this transformation
	 * scenario.
	 * <p>
	 * Internal use only.
	 * </p>
	 * 
	 * @return the declared model declarations.
	 */
	protected final List<? extends IModelDeclaration>
			getAvailableModelDeclarations() {

		List<? extends IModelDeclaration> declarations = null;

		// Before the declaration group exists, the saved top-level declarations are returned;
		// afterwards the group's list, which may include unsaved edits, takes precedence.
		if (fDeclarationGroup == null) {
			declarations =
					getResolvableEditorInput().getUnit()
							.getTopModelDeclarations();
		} else {
			declarations = fDeclarationGroup.getDeclarations();
		}

		return declarations;
	}
}
