package com.mia.studio.generation.ui.jface.internal.editor.pkg;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.editor.AbstractExtendedEditor;
import com.mia.studio.common.ui.jface.internal.editor.action.EditorHandlerAction;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.handler.CopyActionHandler;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.handler.PackageElementPropertiesHandler;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.handler.PasteActionHandler;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.handler.RemoveElementsHandler;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.IProgressService;

/**
 * This class extends the <code>EditorPart</code> to empower it
 * with elements of the <code>PackageEditor</code>.
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractPackageInnerEditor extends AbstractExtendedEditor
	implements IPackageInnerEditor {

	/**
	 * Page-level listener that receives events for every part on the page, so each callback
	 * filters on this editor before forwarding to the matching hook.
	 */
	class StateListener implements IPartListener {

		public void partActivated(IWorkbenchPart part) {
			if (AbstractPackageInnerEditor.this.equals(part)) {
				AbstractPackageInnerEditor.this.partActivated();
			}
		}

		public void partBroughtToTop(IWorkbenchPart part) {
			if (AbstractPackageInnerEditor.this.equals(part)) {
				AbstractPackageInnerEditor.this.partBroughtToTop();
			}
		}

		public void partClosed(IWorkbenchPart part) {
			if (AbstractPackageInnerEditor.this.equals(part)) {
				AbstractPackageInnerEditor.this.partClosed();
			}
		}

		public void partDeactivated(IWorkbenchPart part) {
			if (AbstractPackageInnerEditor.this.equals(part)) {
				AbstractPackageInnerEditor.this.partDeactivated();
			}
		}

		public void partOpened(IWorkbenchPart part) {
			if (AbstractPackageInnerEditor.this.equals(part)) {
				AbstractPackageInnerEditor.this.partOpened();
			}
		}

	}

	/**
	 * The action dedicated to saving the whole package even if its the editor marked dirty is not the
	 * expected one.
	 *
	 */
	protected class SaveAction extends Action {

		/**
		 * Main constructor
		 */
		public SaveAction() {
			// Binding the standard save command id lets the workbench key binding for save reach
			// this action.
			setActionDefinitionId(ActionFactory.SAVE.getCommandId());
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.action.Action#isEnabled()
		 */
		@Override
		public boolean isEnabled() {
			// Enablement follows isDirty(), which also reflects the owner editor's dirty mark, so
			// saving stays possible when another inner editor holds the changes.
			return isDirty();
		}

		@Override
		public void run() {
		
			IProgressService progressService = getEditorSite().getService(
					IProgressService.class);

			try {
				// Runs in the UI thread (fork false) and cannot be cancelled (cancelable false),
				// so doSave sees the same widgets and model state as the caller.
				progressService.run(false, false, new IRunnableWithProgress() {
					/**
					 * Save the actual package.
					 */
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException,
							InterruptedException {
						AbstractPackageInnerEditor.this.doSave(monitor);
					}
				});
			} catch (InvocationTargetException e) {
				// Logs the wrapped cause instead of the wrapper so the real save failure shows up.
				MiaStudioLogger.logError(e.getTargetException(), GenerationUiJfacePlugin.getDefault());
			} catch (InterruptedException e) {
				// Interruption is only traced; the save is not retried.
				DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), e.getMessage());
			}
		}
	}

	/**
	 *  Proxy for handler to be shared among all <code>IPackageInnerEditor</code>.
	 */
	protected class InnerAction extends Action {

		/**
		 * Fallback action, run when no routing to the active sibling editor applies.
		 */
		private final IAction fDelegate;

		public InnerAction(IAction action) {
			fDelegate = action;
		}

		@Override
		public void run() {

			getActualAction().run();
		}

		/**
		 * Retrieves the delegated action if it's an action but test if it performs on the
		 * actual editor.
		 * @return <code>IAction</code> instance
		 */
		public IAction getActualAction() {

			/* Transparent delegating */
			IAction toRun = fDelegate;

			/* Test if we need to route to the active editor */
			IPackageEditor master = getMasterEditor();
			// Routing is keyed on this action's own id; without an id the delegate always runs.
			String actionID = getId();

			// Routes only when this editor is not the owner's active inner editor, so a shared
			// global handler acts on the editor the user is working in.
			if (master != null && actionID != null && AbstractPackageInnerEditor.this != master.getActiveEditor()) {
				/* If routing is needed */
				IPackageInnerEditor activeEditor = (IPackageInnerEditor) master.getActiveEditor();

				/* If no active editor then we don't bother */
				if (activeEditor != null) {
					// The active editor must have registered an action under the same id,
					// otherwise the local delegate is kept.
					IAction runCandidate = activeEditor.getAction(actionID);

					if (runCandidate != null) {
						toRun = runCandidate;
					}
				}
			}
			// else it's the same editor

			return toRun;
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.action.Action#getActionDefinitionId()
		 */
		@Override
		public String getActionDefinitionId() {

			// An explicitly set definition id takes precedence over the delegate's.
			String actionID = super.getActionDefinitionId();
			if (actionID == null) {
				actionID = fDelegate.getActionDefinitionId();
			}

			return actionID;
		}
	}

	/** Owner editor */
	private PackageEditor fOwnerEditor;

	/** Main UI control for this editor */
	private Control fControl;

	/** Active listeners */
	private final StateListener fStateListener = new StateListener();

	/** Actions arrays according to action ID */
	private final Map<String, IAction> fActions = new HashMap<>();

	/**
	 * Created lazily by getUndoContext() and disposed in dispose().
	 */
	private PackageEditionUndoContext fUndoContext;

	/**
	 * Once set, getUndoContext() stops creating a context, so an editor being closed never
	 * registers new undo matches.
	 */
	private boolean fClosing;

	/**
	 * Main constructor
	 */
	protected AbstractPackageInnerEditor() {
	}

	/*
	 * (non-Javadoc)
	 * @see com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageInnerEditor#
	 * getMasterEditor()
	 */
	@Override
	public PackageEditor getMasterEditor() {
		return fOwnerEditor;
	}

	/*
	 * (non-Javadoc)
	 * @see com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageInnerEditor#
	 * setOwnerEditor(com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditor)
	 */
	@Override
	public void setOwnerEditor(IPackageEditor ownerEditor) {

		// The cast requires a PackageEditor; any other IPackageEditor implementation throws
		// ClassCastException here.
		fOwnerEditor = (PackageEditor) ownerEditor;
	}

	public boolean isClosing() {
		return fClosing;
	}

	public void setClosing(boolean closing) {
		this.fClosing = closing;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {

		/* Save the whole model */
		if (getMasterEditor() != null) {
			getMasterEditor().doSave(monitor);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageInnerEditor#activate()
	 */
	@Override
	public void activate() {

		// Skipped without an owner or when this editor is already active, which avoids redundant
		// activation and focus changes.
		if (fOwnerEditor != null && this != fOwnerEditor.getActiveEditor()) {
			fOwnerEditor.activateEditor(this);
			setFocus();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#getAdapter(Class)
	 */
	@Override
	public Object getAdapter(Class adapter) {

		Object result = null;

		if (Control.class.equals(adapter)) {
			result = getControl();
		}

		if (result == null) {
			result = super.getAdapter(adapter);
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.ISaveablePart#doSaveAs()
	 */
	@Override
	public void doSaveAs() {

		/* Not applicable */
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
	 */
	@Override
	public boolean isSaveAsAllowed() {

		/* Not applicable */
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.IEditorPart#init(org.eclipse.ui.IEditorSite,
	 * org.eclipse.ui.IEditorInput)
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {

		setSite(site);
		
		// Package inputs are kept as the editor input and follow page events; the owner check
		// still runs on first opening.
		if (input instanceof IPackageEditorInput) {
			setInput(input);
			site.getPage().addPartListener(fStateListener);

			/* Avoid editor opening on marker if the owner editor has not been found */
			closeAfterOpeningIfInvalid(site);
		} else if (input instanceof IFileEditorInput) {

			/* Avoid editor opening on marker if the owner editor has not been found */
			closeAfterOpeningIfInvalid(site);

			IFileEditorInput fileInput = (IFileEditorInput) input;

			// A plain file input opens the real package editor through the shared utilities; this
			// editor's input is never set in this branch.
			IStatus status = IEditorUtils.INSTANCE.openPackageEditor(
					fileInput.getFile());

			if (!status.isOK()) {
				// A failed open marks the editor as closing so no undo context gets created for
				// it.
				setClosing(true);
			}

		} else {
			// Any other input type refuses initialization.
			throw new PartInitException(Messages.PackageEditorInput_InvalidInput);
		}
	}

	/**
	 * Sets up the listener so that the editor can be closed at the first opening is anything
	 * internal failed regarding initialization.
	 * @param site {@link IEditorSite}
	 */
	private void closeAfterOpeningIfInvalid(IEditorSite site) {
		// Registers a one-shot listener that acts on the first partOpened of this editor and then
		// removes itself.
		final IPartService partService = site.getService(IPartService.class);

		partService.addPartListener(new IPartListener() {

			@Override
			public void partOpened(IWorkbenchPart part) {

				if (AbstractPackageInnerEditor.this.equals(part)) {
					IPackageEditorInput inputToOpen = null;
					try {
						IPackageInnerEditor editor = (IPackageInnerEditor) part;
						// No owner after opening means initialization failed; the editor is closed
						// without saving.
						if (editor.getMasterEditor() == null) {
							/* Implies an error on opening so close */
							inputToOpen = editor.getEditorInput();
							editor.close(false);
						}
					} finally {
						// The listener is removed in finally so it fires once even if closing
						// throws.
						partService.removePartListener(this);

						if (inputToOpen != null) {
							// Reopening happens only after closing, so the input is shown by a
							// proper package editor instead of this orphan.
							IEditorUtils.INSTANCE.openPackageEditor(inputToOpen);
						}
					}
				}
			}

			@Override
			public void partDeactivated(IWorkbenchPart part) {
			}

			@Override
			public void partClosed(IWorkbenchPart part) {
			}

			@Override
			public void partBroughtToTop(IWorkbenchPart part) {
			}

			@Override
			public void partActivated(IWorkbenchPart part) {
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#dispose()
	 */
	@Override
	public void dispose() {

		/* Removes state listeners and actions for this editor */
		if (getSite() != null && getSite().getPage() != null) {
			// Guarded because dispose can run without a site or page, for example after a failed
			// init.
			getSite().getPage().removePartListener(fStateListener);
		}

		if (fUndoContext != null) {
			fUndoContext.dispose();
		}

		super.dispose();
	}

	/**
	 * Sets up the main UI control for this editor.
	 * @param control <code>Control</code> instance
	 */
	protected final void setControl(Control control) {
		fControl = control;
	}

	/**
	 * <p>Retrieves the actual control widget for this editor.</p>
	 * @return <code>Control</code> instance, <code>null</code> <b>must be considered
	 * for widget creation</b>
	 */
	public final Control getControl() {

		return fControl;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#isDirty()
	 */
	@Override
	public boolean isDirty() {

		// Dirty if this editor's own package is modified and writable, or else if the owner editor
		// is marked dirty.
		boolean dirty = false;

		/* Delegates dirt to either element or package */
		IPackageEditorInput input = getEditorInput();
		if (input != null) {

			/* Delegates to the element for content */
			dirty = !input.isReadOnly() && isPackageModified();
		}

		/* If not determined then rely on the owner editor */
		if (!dirty) {
			IPackageEditor master = getMasterEditor();

			dirty = (master != null && master.isMarkedAsDirty());
		}

		return dirty;
	}

	/**
	 * <p>Indicates if the package associated to the editor has been modified since the
	 * last saving or not. Basically the {@link scriptor.generic.kernel.Package} instance is tested for such
	 * marking.</p>
	 * <p>The method returns <code>false</code> not only for a clean <code>Package</code>
	 * instance but also for <code>null</code> value of the package in the input.</p>
	 * @return <code>boolean</code> flag, <code>true</code> if the package was modified
	 */
	public boolean isPackageModified() {

		/* Default */
		boolean result = false;

		/* Find out dirty terms by delegating to the model */
		try {
			// Exceptions, including a null input, are only traced and reported as not modified.
			scriptor.generic.kernel.Package pkg = getEditorInput().getPackage();

			result = pkg != null && pkg.isModified();
		} catch (Exception ex) {
			DebugUtils.debug(GenerationUiJfacePlugin.getDefault(),
					ex.getMessage());
		}

		return result;
	}

	/**
	 * Special handling for the <code>FileEditorInput</code> instance to adapt it to
	 * <code>IPackageEditorInput</code>. No need to change the base input since
	 * our code will not rely on the <i>Eclipse</i> base system and not required to close
	 * the editor on opening.
	 * @return <code>IPackageEditorInput</code> instance or <code>null</code>
	 */
	@Override
	public IPackageEditorInput getEditorInput() {

		IPackageEditorInput result = null;

		IEditorInput input = super.getEditorInput();
		// A FileEditorInput is wrapped in a new PackageEditorInput on every call, so callers must
		// not rely on getting the same instance each time.
		if (input instanceof FileEditorInput) {
			result = new PackageEditorInput((IFileEditorInput) input);
		} else if (input instanceof IPackageEditorInput) {
			result = (IPackageEditorInput) input;
		}

		return result;
	}

	/** 
	 * Retrieves the toolkit for form widgets. For all inner editor the {@link FormToolkit} of
	 * the master {@link PackageEditor} will be returned.
	 * @return <code>FormToolkit</code> instance, may be <code>null</code>
	 */
	public FormToolkit getToolkit() {

		FormToolkit toolkit = null;

		if (getMasterEditor() != null) {
			toolkit = getMasterEditor().getToolkit();
		}

		return toolkit;
	}

	/**
	 * Creates an empty position location.
	 * @return <code>INavigationLocation</code> instance
	 */
	@Override
	public INavigationLocation createEmptyNavigationLocation() {

		// false builds an empty location; createNavigationLocation passes true for a non-empty
		// one.
		return new PackageNavigationLocation(this, false);
	}

	/**
	 * Creates a non-empty position location.
	 * @return <code>INavigationLocation</code> instance
	 */
	@Override
	public INavigationLocation createNavigationLocation() {

		return new PackageNavigationLocation(this, true);
	}

	/* *****************************************************************************************
	 * 																					state handling
	 * ***************************************************************************************** */

	/**
	 * Handles the opening.
	 */
	public void partOpened() {
		DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), "{0} opened", this.getClass().getSimpleName());
	}

	/**
	 * Handles the deactivating.
	 */
	public void partDeactivated() {
		DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), "{0} deactivated", this.getClass().getSimpleName());
	}

	/**
	 * Handles the closing.
	 */
	public void partClosed() {
		DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), "{0} closed", this.getClass().getSimpleName());
	}

	/**
	 * Handles the brought to top.
	 */
	public void partBroughtToTop() {
		DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), "{0} brought to top", this.getClass().getSimpleName());
	}

	/**
	 * Handles the activated.
	 */
	public void partActivated() {
		DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), "{0} activated", this.getClass().getSimpleName());
	}

	/**
	 * Sets the focus.
	 * @see PackageEditor#setFocus()
	 * @see #createEmptyNavigationLocation()
	 * @see #createNavigationLocation()
	 */
	public void setFocus() {
		DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), "[{0}] Focus gained", this.getClass().getSimpleName());
	}

	/* *****************************************************************************************
	 * 																			actions handling
	 * ***************************************************************************************** */

	/**
	 * Acquires access to the dedicated action bar contributor for this editor within the
	 * <i>Eclipse</i> framework. We rely on the <i>Eclipse</i> natural mechanism to do so.
	 * If not available then we just process a ordinary default update. Methods related to
	 * actions should be overriden by concrete subclasses
	 * @param site <code>IEditorSite</code> instance
	 */
	protected final void initializeActionBars(IEditorSite site) {

		/* Try to register */
		IEditorActionBarContributor contributor = site.getActionBarContributor();

		if (contributor == null) {
			DebugUtils.debug(GenerationUiJfacePlugin.getDefault(),
					"[{0}] No registered action bar contributor", this.getClass().getSimpleName());
		} else {
			// Tells the contributor this is the active editor before the global handlers are
			// registered.
			contributor.setActiveEditor(this);
		}

		/* Default update of the action bars */
		basicUpdateActionBars(site);
	}

	/**
	 * Base implementation for updating the actions for the given site. Subclasses can
	 * add command specific to them.
	 * @param site <code>IEditorSite</code> instance
	 * @see
	 * AbstractPackageInnerEditor#initializeActionBars
	 * (org.eclipse.ui.IEditorSite)
	 */
	protected void basicUpdateActionBars(IEditorSite site) {

		// Actions must exist before they are registered as global handlers.
		createActions();

		/* Register every action as a global handler */
		IActionBars actionBars = site.getActionBars();
		for (Map.Entry<String, IAction> entry : getActions().entrySet()) {
			// Each action is registered under both its factory id and its command id, as stored by
			// setAction.
			actionBars.setGlobalActionHandler(entry.getKey(), entry.getValue());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.INestableKeyBindingService#activationAboutToChange()
	 */
	public void activationAboutToChange() {

		/* Default only traces */
		DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), "[{0}] Activation about to change", this.getClass().getSimpleName());
	}

	/**
	 * Declares actions relative to this <code>IPackageInnerEditor</code> with IDs and let
	 * undefined the action itself.
	 */
	protected void createActions() {

		/* Default implementation */
		if (getActions().isEmpty()) {

			/* Common action only for inner editors but associated to the command */
			/* Properties activation */
			setAction(ActionFactory.PROPERTIES,
					new EditorHandlerAction(this, PackageElementPropertiesHandler.COMMAND_ID,
							new PackageElementPropertiesHandler()));

			/* Copy */
			setAction(ActionFactory.COPY, new EditorHandlerAction(this,
					CopyActionHandler.COMMAND_ID, new CopyActionHandler()));

			/* Paste */
			setAction(ActionFactory.PASTE, new EditorHandlerAction(this,
					PasteActionHandler.COMMAND_ID, new PasteActionHandler()));

			/* Delete */
			setAction(ActionFactory.DELETE,
					new EditorHandlerAction(this, RemoveElementsHandler.COMMAND_ID,
							new RemoveElementsHandler()));

			/* Save all */
			setAction(ActionFactory.SAVE, new SaveAction());

			/* Special treatment for the undo/redo actions */
			setAction(ActionFactory.UNDO, new UndoActionHandler(getSite(), getUndoContext()));
			// Undo and redo share this editor's undo context; getUndoContext may return null while
			// closing.
			setAction(ActionFactory.REDO, new RedoActionHandler(getSite(), getUndoContext()));
		}
	}

	/**
	 * <p>Sets up an action for both of the action factory ID and command ID.
	 * @param factory {@link ActionFactory} instance
	 * @param action {@link IAction} instance
	 */
	protected void setAction(ActionFactory factory, IAction action) {

		// A missing or blank text falls back to the factory id so the action always shows a label.
		if (action.getText() == null || action.getText().matches("\\s*")) {
			action.setText(factory.getId());
		}

		// Same action stored twice, under the factory id and the command id, so lookups by either
		// id find it.
		setAction(factory.getId(), action);
		setAction(factory.getCommandId(), action);
	}

	/**
	 * Associates any <code>IAction</code> instance with a given action ID.
	 * @param actionID action ID
	 * @param action <code>IAction</code> instance
	 */
	public void setAction(String actionID, IAction action) {

		fActions.put(actionID, action);
	}

	/*
	 * (non-Javadoc)
	 * @see com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageInnerEditor#
	 * getAction(java.lang.String)
	 */
	@Override
	public IAction getAction(String actionID) {

		// Returns null when no action is registered under the id.
		return fActions.get(actionID);
	}

	/**
	 * Retrieves all actions that can be dispatched. 
	 * @return a dictionary of name/action pairs or an empty dictionary but not <code>null</code>
	 */
	public Map<String, IAction> getActions() {

		// Read-only view over the live map, so later setAction calls show up in it.
		return Collections.unmodifiableMap(fActions);
	}

	/**
	 * Retrieves the undo/redo context of this editor.
	 * @return <code>IUndoContext</code> instance, may be <code>null</code> if not applicable
	 */
	public PackageEditionUndoContext getUndoContext() {

		// Built once per editor and never while closing.
		if (fUndoContext == null && !fClosing) {
			/* Associate the context with a global context to integrate with main operation history */
			PackageEditionUndoContext ctx = new PackageEditionUndoContext(this);

			/* Integrate with the global context and the general package context for all editors */
			ctx.addMatch(getEditorSite().getWorkbenchWindow().getWorkbench()
					.getOperationSupport().getUndoContext());
			// Assumes an owner editor is set; without one this throws NullPointerException.
			PackageEditionUndoContext masterContext = getMasterEditor().getUndoContext();
			if (masterContext != null) {
				// The owner's context matches this one, so operations recorded here also show in
				// the package-wide history.
				masterContext.addMatch(ctx);
			}

			/* Register */
			fUndoContext = ctx;
		}

		return fUndoContext;
	}

	/**
	 * Adds a key listener running the save action when a save key binding is released
	 * on a dirty editor, from Eclipse 4.2 on.
	 * @param control {@link Control} for which add the listener
	 */
	protected final void overrideSaveShortcut(Control control) {
		// The listener is added only from Eclipse 4.2 on.
		if (DebugUtils.isJunoOrGreater()) {
			control.addKeyListener(new KeyListener() {

				@Override
				public void keyReleased(KeyEvent evt) {
					IBindingService bindingService = PlatformUI
							.getWorkbench().getAdapter(IBindingService.class);
					for (TriggerSequence keySequence : bindingService
							.getActiveBindingsFor(ActionFactory.SAVE.getCommandId())) {
						for (KeyStroke keyStroke : ((KeySequence) keySequence)
								.getKeyStrokes()) {
							// Compares the released key with its modifiers against each save
							// binding stroke; the key code is upper-cased to match how strokes are
							// stored.
							if (keyStroke.equals(KeyStroke.getInstance(evt.stateMask,
									Character.toUpperCase((char) evt.keyCode)))) {
								// Saves only a dirty editor; the break leaves only the inner loop,
								// and a second binding with the same stroke would save again.
								if (AbstractPackageInnerEditor.this.isDirty()) {
									new SaveAction().run();
									break;
								}
							}
						}
					}

				}

				@Override
				public void keyPressed(KeyEvent evt) {
				}
			});
		}
	}

}
