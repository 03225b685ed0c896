/*
 * Shows one inner editor at a time inside a PageBook and picks that editor from the kind of
 * element selected: a rule set or service set properties editor, a service editor, a QA rule
 * editor, a rule set call editor, or a placeholder when nothing applies. A service gets a Java
 * source editor when a writable source file is found, and a generic service editor otherwise.
 * openElementEditor stores the element in the shared resolvable editor input and closes the
 * previous editor, saving it if dirty and detaching its listeners. It then builds the new editor
 * on a fresh inner site and wires dirty-state forwarding, action caching, shortcuts and selection
 * switching through the master. Save, focus and dirty state go to the current inner editor, and
 * reload either updates an open Java editor in place or rebuilds it.
 */
package com.mia.studio.transformation.ui.jface.internal.editor;

import com.mia.common.Manageable;
import com.mia.common.Resolvable;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.action.BackingActionSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.action.IActionSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.QARuleEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.RuleSetCallEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.RuleSetPropertiesEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.sst.ServiceSetPropertiesEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.util.InnerEditorSiteSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.util.JavaEditionSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.util.SelectionProviderSwitcher;
import com.mia.studio.transformation.ui.jface.internal.editor.util.ServiceEditionSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.texteditor.ITextEditor;

import scriptor.trans.rules.QARule;
import scriptor.trans.rules.RuleSetCall;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.java.JavaService;

public class UnitElementEditorPart extends AbstractUnitInnerEditor {

	/**
	 * Element editor part's ID
	 */
	public final static String EDITOR_ID = "com.mia.studio.transformation.ui.jface.editor.UnitElementContainer"; //$NON-NLS-1$

	/**
	 * Holds the hosted editor's widgets; each open disposes the old children before new ones are
	 * added, so only one page is shown.
	 */
	private PageBook fEditorContainer;
	/**
	 * The hosted editor, or null when none is open; isDirty, setFocus and doInnerSave do nothing
	 * while it is null.
	 */
	private IEditorPart fElementEditor;
	/**
	 * Replaced by each createInternalSite call and cleared on close, so it belongs only to the
	 * latest hosted editor.
	 */
	private InnerEditorSiteSupport fEditorSiteSupport;
	/**
	 * Created in createPartControl and used only to build the titled section around a service
	 * editor.
	 */
	private FormToolkit fToolkit;

	/**
	 * Java editors are saved through their JavaEditionSupport rather than the part itself; the
	 * monitor may be null, as closeElementEditor passes null.
	 */
	public void doInnerSave(IProgressMonitor monitor) {
		if (fElementEditor != null) {
			JavaEditionSupport javaSupport = JavaEditionSupport.get(fElementEditor); // TODO this is ugly...
			if (javaSupport == null) {
				fElementEditor.doSave(monitor);
			} else {
				javaSupport.doSave(monitor);
			}
		}
	}

	public void refreshLabels() {}

	public boolean isControlDisposed() {
		// A container that was never created counts as disposed, as does one SWT has already
		// disposed.
		if ((fEditorContainer == null) || (fEditorContainer.isDisposed())) {
			return true;
		}
		return false;
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Only records site and input; widgets are built later in createPartControl, which must
		// run before any open because closeElementEditor uses fEditorContainer.
		setSite(site);
		setInput(input);
	}

	@Override
	public boolean isDirty() {
		if ((fElementEditor != null) && (fElementEditor.isDirty())) {
			return true;
		}
		return false;
	}

	@Override
	public void createPartControl(Composite parent) {
		fToolkit = new FormToolkit(parent.getDisplay());
		fEditorContainer = new PageBook(parent, SWT.NONE);
		// No margins around the hosted editors
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		fEditorContainer.setLayout(layout);
	}

	@Override
	public void setFocus() {
		if (fElementEditor != null) {
			fElementEditor.setFocus();
		}
	}

	/**
	 * True when an editor is open and the stored element equals the requested one; with no open
	 * editor it is always false, so the first open always proceeds.
	 */
	private boolean alreadyOpened(Object element) {

		boolean opened = false;

		if (fElementEditor != null) {
			Resolvable currentElement = getResolvableEditorInput().getElement();
			if (currentElement != null && currentElement.equals(element)) {
				opened = true;
			} else {
				opened = (element instanceof MSServiceSet) && (currentElement instanceof AbstractUnitEditor);
			}
		}
		return opened;
	}

	private void openResolvableEditor(Object element) {
		try {
			internalOpenElementEditor(element);
		} catch (PartInitException ex) {
			MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
		} catch (CoreException ex) {
			MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
		}
	}

	/**
	 * Every hosted editor gets a new inner site wrapping this part's own site; the previous site
	 * support is dropped.
	 */
	private IEditorSite createInternalSite() {
		fEditorSiteSupport = InnerEditorSiteSupport.create(this, getEditorSite());
		return fEditorSiteSupport.getInnerSite();
	}

	/**
	 * The master and undo context must be set before init, and init before createPartControl,
	 * which builds the widgets in the PageBook.
	 */
	private void createRuleSetPropertiesEditor() throws PartInitException {
		RuleSetPropertiesEditor editor = new RuleSetPropertiesEditor();
		editor.setMaster(getMaster());
		editor.setUndoContext(getUndoContext());
		editor.init(createInternalSite(), getResolvableEditorInput());
		editor.createPartControl(fEditorContainer);
		fElementEditor = editor;
		installDirtyStateNotifier(editor);
	}

	private void createServiceSetPropertiesEditor() throws PartInitException {
		ServiceSetPropertiesEditor editor = new ServiceSetPropertiesEditor();
		editor.setMaster(getMaster());
		editor.setUndoContext(getUndoContext());
		editor.init(createInternalSite(), getResolvableEditorInput());
		editor.createPartControl(fEditorContainer);
		fElementEditor = editor;
		installDirtyStateNotifier(editor);
	}

	/**
	 * The section title is the service's full signature followed by its factory name in brackets,
	 * e.g. signature compute(String) and factory Java give "compute(String) [Java]".
	 */
	private void createServiceEditor(Service service) throws PartInitException, CoreException {

		// Create the section to display the service name + factory
		Section section = fToolkit.createSection(fEditorContainer, Section.TITLE_BAR);
		section.setText(MessageFormat.format("{0} [{1}]", //$NON-NLS-1$
				service.getFullSignature(), service.getFactory().getName()));

		// Create the composite that will be the section client
		Composite editorContainer = fToolkit.createComposite(section, SWT.BORDER);
		editorContainer.setLayout(new FillLayout());

		// Open the correct editor and set it as the section client
		IEditorPart editorPart = createServiceEditorContent(createInternalSite(), service, editorContainer);
		section.setClient(editorContainer);

		// These steps need the editor's control to exist, so they run after the content is built;
		// the listener and selection switcher are attached to that control.
		installDirtyStateNotifier(editorPart);
		installServiceListener(editorPart, section, service);
		hookSelectionSwitchStrategy(editorPart);
		fElementEditor = editorPart;
	}

	private void createRuleEditor(QARule rule) throws PartInitException {
		QARuleEditor editor = new QARuleEditor(rule);
		editor.setMaster(getMaster());
		editor.setUndoContext(getUndoContext());
		editor.init(createInternalSite(), getResolvableEditorInput());
		editor.createPartControl(fEditorContainer);
		fElementEditor = editor;
		installDirtyStateNotifier(editor);
	}

	private void createRuleSetCallEditor(RuleSetCall call) throws PartInitException {
		RuleSetCallEditor editor = new RuleSetCallEditor(call);
		editor.setMaster(getMaster());
		editor.setUndoContext(getUndoContext());
		editor.init(createInternalSite(), getResolvableEditorInput());
		editor.createPartControl(fEditorContainer);
		fElementEditor = editor;
		installDirtyStateNotifier(editor);
	}

	private void internalOpenElementEditor(Object element) throws PartInitException, CoreException {

		// Close previous editor if any...
		closeElementEditor();

		// Holds the Resolvable whose errors and name are shown afterwards: the unit for rule and
		// service sets, the element itself for services, rules and calls.
		Object o = null;

		// Delegate to the appropriate edition support and save the element
		// for error displaying
		if (element instanceof MSRuleSet) {
			createRuleSetPropertiesEditor();
			o = getResolvableEditorInput().getUnit();
		} else if ((element instanceof MSServiceSet)) {
			createServiceSetPropertiesEditor();
			o = getResolvableEditorInput().getUnit();
		} else if (element instanceof Service) {
			Service service = (Service) element;
			createServiceEditor(service);
			o = service;
		} else if (element instanceof QARule) {
			createRuleEditor((QARule) element);
			o = (QARule) element;
		} else if (element instanceof RuleSetCall) {
			createRuleSetCallEditor((RuleSetCall) element);
			o = (RuleSetCall) element;
		} else {
			// The placeholder runs on the outer editor site rather than an inner site, and o stays
			// null, so no error or status text is shown for it.
			fElementEditor = new NoSelectedElementEditor();
			fElementEditor.init(getEditorSite(), getResolvableEditorInput());
			fElementEditor.createPartControl(fEditorContainer);
		}

		// Only the first child is stretched and shown; for a service that child is the Section,
		// not the editor's own control.
		Control[] children = fEditorContainer.getChildren();
		if (children.length > 0) {
			children[0].setLayoutData(new GridData(GridData.FILL_BOTH));
			fEditorContainer.showPage(children[0]);
		}

		interceptActions();

		// Each open resets the site's selection provider to the master's wrapper; service editors
		// then switch the wrapped provider when their control is activated.
		getSite().setSelectionProvider(getMaster().getSelectionProviderWrapper());

		if (o != null) {
			// Errors while showing problems or the "unit - element" status text are swallowed and
			// only written to the debug log.
			try {
				showResolvableError((Resolvable) o);
				getEditorSite().getActionBars().getStatusLineManager().setMessage(MessageFormat.format("{0} - {1}", //$NON-NLS-1$
						getResolvableEditorInput().getUnit().getName(), ((Resolvable) o).getName()));
			} catch (Exception ex) {
				// Suppress error
				DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), ex.getMessage());
			}
		}
	}

	/**
	 * Text editors get their action support by adaptation, or failing that from the
	 * JavaEditionSupport kept on the text widget under its class name; other editors implementing
	 * IActionSupport are wrapped; any other editor gets no cached actions.
	 */
	private void interceptActions() {
		if (fElementEditor instanceof ITextEditor) {
			ITextEditor textEditor = (ITextEditor) fElementEditor;
			Control control = TextUtil.getSourceViewer(textEditor).getTextWidget();
			BackingActionSupport actionSupport = IAdapterUtils.adapt(textEditor,
					BackingActionSupport.class);
			if (actionSupport == null && control.getData(JavaEditionSupport.class.getName()) != null) {
				actionSupport = ((JavaEditionSupport) control.getData(JavaEditionSupport.class.getName()))
						.getActionSuport();
			}
			getMaster().cacheActions(fElementEditor, actionSupport);
			configureShortcuts(actionSupport, control);
		} else if (fElementEditor instanceof IActionSupport) {
			BackingActionSupport actionSupport = new BackingActionSupport((IActionSupport) fElementEditor);
			getMaster().cacheActions(fElementEditor, actionSupport);
			configureShortcuts(actionSupport, IAdapterUtils.adapt(fElementEditor, Control.class));
		}
	}

	/**
	 * Close the current element editor if any, and dispose all the remaining
	 * widgets in the editor container.
	 */
	protected final void closeElementEditor() {
		if (fElementEditor != null) {
			// Actions are uncached first, then unsaved changes are saved, and only then is the
			// editor disposed.
			getMaster().uncacheActions(fElementEditor);
			if (fElementEditor.isDirty()) {
				doInnerSave(null);
			}
			Control control = IAdapterUtils.adapt(fElementEditor, Control.class);
			if (control != null && !control.isDisposed()) {
				// These keys are the ones installServiceListener writes, so the service stops
				// calling back into a closed editor.
				Manageable element = (Manageable) control.getData(Manageable.class.getName());
				PropertyChangeListener listener = (PropertyChangeListener) control
						.getData(IUnitEditor.KEY_SERVICE_LISTENER);
				if (element != null && listener != null) {
					element.removePropertyChangeListener(listener);
				}
			}

			// A Java editor is disposed through its support object, matching how it was created
			// and saved.
			JavaEditionSupport javaSupport = JavaEditionSupport.get(fElementEditor); // TODO this is ugly...
			if (javaSupport == null) {
				fElementEditor.dispose();
			} else {
				javaSupport.dispose();
			}
			fElementEditor = null;
		}

		// Clear the site support of the closed editor
		fEditorSiteSupport = null;

		// Ensure to cleanup error messages
		showResolvableError(null);

		// Do not forget to dispose leaking widgets
		if (!fEditorContainer.isDisposed()) {
			// Disposes every remaining child, including the Section and composite of a service
			// editor, which no editor part owns.
			for (Control child : fEditorContainer.getChildren()) {
				child.dispose();
			}
			fEditorContainer.layout(true);
		}

	}


	/**
	 * A Java source editor is used only for a JavaService in a writable input whose source file
	 * lookup succeeds; a failed lookup is logged and falls back to the generic service editor.
	 */
	private IEditorPart createServiceEditorContent(IEditorSite editorSite, Service service, Composite container)
			throws PartInitException, CoreException {

		IEditorPart editor = null;
		IFile sourceFile = null;

		if (service instanceof JavaService && !(getResolvableEditorInput().isReadOnly())) {
			try {
				sourceFile = ((JavaService) service).getSourceFile();
			} catch (CoreException ex) {
				MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
			}
		}

		if (sourceFile == null) {
			editor = ServiceEditionSupport.createServiceEditor(service, getUndoContext(), getMaster(), getMaster());
			editor.init(editorSite, getResolvableEditorInput());
			editor.createPartControl(container);
		} else {
			JavaEditionSupport javaSupport = new JavaEditionSupport(this, service);
			javaSupport.setActionDelegator(getMaster());
			javaSupport.init(sourceFile, editorSite);
			javaSupport.createPartControl(container);
			editor = javaSupport.getEditor();
		}

		Control control;
		// Tags the editor's control with this part under the IResolvableEditor name so code
		// holding only the control can reach the hosting part.
		if (editor != null && (control = IAdapterUtils.adapt(editor, Control.class)) != null) {
			control.setData(IResolvableEditor.class.getName(), this);
		}

		return editor;
	}


	/**
	 * Create and display corresponding {@link IEditorPart} for opening element
	 */
	public void openElementEditor(Object element) {

		// Nothing happens when the element is already shown, so the current editor and its state
		// are kept.
		if (!alreadyOpened(element)) {

			closeElementEditor();

			// Selecting the artefact itself edits the unit, and a non-Resolvable element clears
			// the stored element before opening.
			if (element instanceof MSTransformationArtefact) {
				getResolvableEditorInput().setElement(getResolvableEditorInput().getUnit());
			} else if (element instanceof Resolvable) {
				getResolvableEditorInput().setElement((Resolvable) element);
			} else {
				getResolvableEditorInput().setElement(null);
			}

			// internalOpenElementEditor closes again, but with no editor left that second close
			// only clears errors and leftover widgets.
			openResolvableEditor(element);

			// The location is marked only after the new editor is open.
			getMaster().markLocation();
		}
	}

	@Override
	public void dispose() {
		closeElementEditor();
		super.dispose();
	}

	private void hookSelectionSwitchStrategy(IEditorPart editorPart) {

		// The selection provider comes from the adapter first and, for text editors, falls back to
		// the editor's own provider.
		ISelectionProvider selectionProvider = editorPart.getAdapter(ISelectionProvider.class);
		if (selectionProvider == null && editorPart instanceof ITextEditor) {
			selectionProvider = ((ITextEditor) editorPart).getSelectionProvider();
		}

		Control control = IAdapterUtils.adapt(editorPart, Control.class);
		if (control != null && selectionProvider != null) {
			// The switcher is keyed by the editor class's simple name and reacts to the control
			// activation events, handing the master's wrapper over to this provider.
			String controlID = editorPart.getClass().getSimpleName();
			ViewUtils.hookListenerOnEvents(
					new SelectionProviderSwitcher(editorPart, selectionProvider, controlID, getMaster(),
							getMaster().getSelectionProviderWrapper()), control, CONTROL_ACTIVATION_EVENTS);
		}
	}

	/**
	 * @return The current {@link IEditorPart} being displayed in the Editor container
	 */
	public IEditorPart getElementEditor() {
		return fElementEditor;
	}

	private void configureShortcuts(IActionSupport actionSupport, Control control) {

		// The save action is registered under both the save command id and the save action id so
		// either lookup finds it.
		IAction saveAction = createSaveAction();
		if (control != null) {
			overrideShortCuts(control, actionSupport);
		}

		actionSupport.setAction(ActionFactory.SAVE.getCommandId(), saveAction);
		actionSupport.setAction(ActionFactory.SAVE.getId(), saveAction);
	}

	private void installServiceListener(IEditorPart editor, final Section section, final Service element) {

		Control control;
		// When the editor has no control nothing is registered, so there is nothing for
		// closeElementEditor to detach.
		if ((control = IAdapterUtils.adapt(editor, Control.class)) != null) {

			// Notify the service name change in section title
			PropertyChangeListener nameUpdater = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					final String propertyName = evt.getPropertyName();
					final Service service = (Service) evt.getSource();
					// The property change is passed to the display thread with asyncExec before
					// any widget is touched.
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							servicePropertyChange(section, service, propertyName);

						}
					});
				}

			};
			element.addPropertyChangeListener(nameUpdater);
			// The listener and its service are stored on the control so closeElementEditor can
			// remove the listener later.
			control.setData(IUnitEditor.KEY_SERVICE_LISTENER, nameUpdater);
			control.setData(Manageable.class.getName(), element);
		}
	}

	private void installDirtyStateNotifier(IEditorPart editor) {
		// This will notify the part container when the dirty state changes
		editor.addPropertyListener(new IPropertyListener() {
			@Override
			public void propertyChanged(Object source, int propId) {
				// Only dirty-state changes are forwarded to the container; other property ids are
				// ignored.
				if (IEditorPart.PROP_DIRTY == propId) {
					dirtyStateChanged();
				}
			}
		});
	}


	protected final void servicePropertyChange(Section section, Service service, String property) {
		// Only handle the relevant events
		if (Arrays.asList("name", "containedElementsCount", "lastError", "body").contains(property)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			if (!getMaster().getExplorer().isControlDisposed()) {
				getMaster().getExplorer().getViewer().refresh(service, true);
			}
		}
		// Only name and contained element count changes rebuild the section title; any exception
		// while doing so is ignored.
		if (!section.isDisposed() && Arrays.asList("name", "containedElementsCount") //$NON-NLS-1$ //$NON-NLS-2$
				.contains(property)) {
			try {
				section.setText(MessageFormat.format("{0} [{1}]", service.getFullSignature(), //$NON-NLS-1$
						service.getFactory().getName()));
			} catch (Throwable e) {}
		}

		// A removed service closes the editor whatever property changed.
		if (service.isRemoved()) {
			closeElementEditor();
		}
	}

	@Override
	public void reload() {
		// No element closes the editor, and no open editor opens one; otherwise an open Java
		// editor may be updated in place.
		Resolvable element = getResolvableEditorInput().getElement();
		if (element == null) {
			closeElementEditor();
		} else if (fElementEditor == null) {
			openElementEditor(element);
		} else {
			// Special case, we're reloading a java sub-editor... Let's check if we can simply update its resolvable
			JavaEditionSupport support = JavaEditionSupport.get(fElementEditor);
			// An open Java editor is kept only when the element is a JavaService and updateWith
			// accepts it. Otherwise the editor is rebuilt directly, since openElementEditor would
			// leave the current editor in place for the same element.
			if (support == null || !(element instanceof JavaService) || !support.updateWith((JavaService) element)) {
				openResolvableEditor(element);
			}
		}
	}

}
