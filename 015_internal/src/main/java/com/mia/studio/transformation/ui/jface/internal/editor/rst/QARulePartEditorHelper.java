package com.mia.studio.transformation.ui.jface.internal.editor.rst;

import com.mia.common.Resolvable;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.swt.SimpleContainer;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.MiaTransformationPlugin;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.AbstractResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.EditorUndoContext;
import com.mia.studio.transformation.ui.jface.internal.editor.text.BasicServiceTextEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.util.InnerEditorSiteSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.util.JavaEditionSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.util.ServiceEditionSupport;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.internal.part.StatusPart;
import org.eclipse.ui.texteditor.ITextEditor;

import scriptor.trans.rules.QARulePart;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.java.JavaService;

/**
 * Helper that manages the embedded editor of a QA rule part for a QARuleEditor.
 */
public class QARulePartEditorHelper {

	/**
	 * This field contains the QARuleEditor instance that holds this helper.
	 */
	private final QARuleEditor fParent;
	
	/**
	 * This field holds the composite where the embedded editor is created.
	 */
	private SimpleContainer fContainer ;
	
	/**
	 * This field holds the embedded editor that allows edition of QA rule.
	 */
	private IEditorPart fEditor ;
	
	/**
	 * This field holds the undo context associated to this rule part
	 */
	private EditorUndoContext fUndoContext ;
	
	/**
	 * This field holds rule part edited by this helper.
	 */
	private QARulePart fRulePart ;
	
	/**
	 * Create the helper for the QARuleEditor.
	 * @param parent the rule editor using this helper.
	 */
	public QARulePartEditorHelper(QARuleEditor parent){
		super() ;
		this.fParent = parent ;
	}
	
	/**
	 * 
	 * Return the parent that owns this helper.
	 * @return the rule editor holding this helper.
	 */
	public QARuleEditor getParent(){
		return this.fParent ;
	}
	
	/**
	 * This method is used to know if the service can be edited.
	 * @return true if the embedded editor needs to be read-only.
	 */
	private boolean isReadOnly(){
		// Read-only when there is no parent or when the parent's input is read-only; only a parent
		// with a writable input yields false.
		return fParent!=null && !fParent.getResolvableEditorInput().isReadOnly() ? false : true ;
	}
	/**
	 * This methods creates the embedded editor. The type of created editor
	 * (text or java based) depends on service language type.
	 * @param editorSite the site to use for the embedded editor.
	 * @param service the service that has to be edited.
	 * @param parent the parent composite for the embedded editor.
	 * @return the create editor instance.
	 */
	private IEditorPart createServiceEditorContent(IEditorSite editorSite,Service service, Composite parent) throws PartInitException, CoreException {
		IEditorPart result = null ;
		IFile res = null ;
		// A java source file is only edited when the editor input is writable
		if (service instanceof JavaService && !isReadOnly()){
			try {
				res = ((JavaService)service).getSourceFile() ;
			} catch (CoreException e) {
				MiaStudioLogger.logError(e, TransformationUiJfacePlugin.getDefault());
			}
		}
		// res stays null when the service is not Java, when the input is read-only or when
		// getSourceFile failed, and doCreateEditor then builds the service editor instead of the
		// Java one.
		result = doCreateEditor(editorSite, parent, res,service);
		Control c = IAdapterUtils.adapt(result, Control.class) ;
		/*
		 * This part needs that created editors knows the master editor, so users can save the project
		 * when the embedded editor is active.
		 */
		IAction v = null ;
		if (fParent.getMaster() != null && c != null){
			// The cast assumes every editor built here is an ITextEditor; the switcher id is the
			// service short signature plus "-Editor".
			Listener l = fParent.getMaster().createSelectionProviderSwitcher(this.fParent, new StringBuilder(String.valueOf(service.getShortSignature())).append("-Editor").toString(), ((ITextEditor)result).getSelectionProvider()) ;
			ViewUtils.hookListenerOnEvents(l, c, AbstractResolvableEditor.CONTROL_ACTIVATION_EVENTS) ;
			AbstractResolvableEditor.overrideShortCuts(c,fParent) ;
			// Users can save the project when the rule editor or the embedded editor is active..
			v = fParent.getMaster().createSaveAction();
		}
		// v is only set when a master exists, so without one the embedded editor keeps its own
		// save action.
		if (v != null){
			((ITextEditor)result).setAction(ActionFactory.SAVE.getCommandId(), v);
			((ITextEditor)result).setAction(ActionFactory.SAVE.getId(), v);
		}
		
		// Any activation event on the editor control marks it as the parent's current editor, with
		// or without a master.
		if (c != null) ViewUtils.hookListenerOnEvents(createActiveEditorMonitor(result), c, AbstractResolvableEditor.CONTROL_ACTIVATION_EVENTS);
		
		return result ;
	}

	private IEditorPart doCreateEditor(IEditorSite editorSite, Composite parent,
			IFile res,Service service) throws PartInitException {
		IEditorPart result = null;
		// The Java support is used only when the source file exists on disk; a missing file falls
		// back to the service editor on the rule editor input.
		if (res != null && res.exists()){
			JavaEditionSupport support = new JavaEditionSupport(this.fParent,service) ;
			support.setActionDelegator(this.fParent) ;
			support.init(res, editorSite) ;
			support.createPartControl(parent) ;
			result = support.getEditor();
		}else{
			// The service editor shares this helper's undo context, which getUndoContext creates
			// on first use.
			result = ServiceEditionSupport.createServiceEditor(service,getUndoContext(), this.fParent, this.fParent) ;
			result.init(editorSite, this.fParent.getResolvableEditorInput()) ;
			result.createPartControl(parent) ;
		}
		return result;
	}
	
	/**
	 * This method creates the listener that notifies the change of the active embedded editor.
	 * @param editor the embedded editor to mark as current
	 * @return the listener
	 */
	private Listener createActiveEditorMonitor(final IEditorPart editor) {
		return new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				QARulePartEditorHelper.this.fParent.setCurrentEditor(editor);
			}
		};
	}
	/**
	 * This method is called to dispose the embedded editors
	 *
	 */
	private void disposeEditor() {
		// Children are disposed before the editor so the widgets go even when the editor itself
		// does not remove them. The edition support is looked up first, while the control lives.
		JavaEditionSupport support = null ;
		if (fEditor!=null){
			Control c = fEditor.getAdapter(Control.class) ;
			if (c != null && !c.isDisposed()) support = (JavaEditionSupport) c.getData(JavaEditionSupport.class.getName()) ;
		}
		if (fContainer != null && !fContainer.isDisposed()){
			Control[] c= fContainer.getChildren() ;
			for(Control child:c){
				child.dispose() ;
			}
		}
		if (fEditor!=null){
			// A JavaEditionSupport stored as control data owns the editor and must dispose it;
			// otherwise the editor is disposed directly.
			if (support == null)
				this.fEditor.dispose() ;
			else
				support.dispose() ;
			this.fEditor = null ;
		}
	}
	
	/**
	 * This method is called to dispose the helper
	 *
	 */
	public void dispose(){
		// The editor goes first, then the undo context, which stays null if no editor ever asked
		// for it.
		disposeEditor() ;
		if (fUndoContext != null)
		fUndoContext.dispose() ;
		
	}

	/**
	 * Return the rule part edited by this helper
	 */
	public QARulePart getRulePart() {
		return fRulePart;
	}

	/**
	 * Return the service for the rule part edited by this helper if any.
	 */
	public Service getService() {
		Service service = null ;
		if (fRulePart != null){
			service = fRulePart.getSystemService() ;
		}
		return service;
	}

	/**
	 * Return the undo context for the rule part edited by this helper and match
	 * the parent editor undo context.
	 * This method always returns a non null instance.
	 */
	public IUndoContext getUndoContext() {
		// Created lazily once; it matches the workbench undo context, and the parent's context,
		// when it is an EditorUndoContext, is made to match it so undo in either editor reaches
		// this rule part.
		if (fUndoContext == null){
			fUndoContext = new EditorUndoContext(this) ;
			fUndoContext.addMatch(fParent.getSite().getPage().getWorkbenchWindow().getWorkbench().getOperationSupport().getUndoContext())  ;
			IUndoContext otherContext = null ;
			if (getParent() != null) otherContext = getParent().getUndoContext() ;
			if (otherContext != null && otherContext instanceof EditorUndoContext)
				((EditorUndoContext)otherContext).addMatch(fUndoContext) ;
		}
		return fUndoContext;
	}
	
	/**
	 * Return true if the control associated with the embedded editor
	 * is disposed.
	 */
	public boolean isControlDisposed(){
		// Without an editor, or with an editor that has no control, the control counts as
		// disposed.
		boolean result = true ;
		if (fEditor != null){
			Control c = IAdapterUtils.adapt(fEditor, Control.class) ;
			result = c == null || c.isDisposed() ;
		}
		return result ;
	}
	
	/**
	 * Notifies parent of a given resolvable, by showing an error marker
	 * @param r the resolvable in error
	 */
	public void showResolvableError(Resolvable r){
		fParent.showResolvableError(r);
	}
	
	/**
	 * Saves the embedded editor, through the java edition support when there is one.
	 */
	public void doSave(IProgressMonitor monitor){
		JavaEditionSupport support = null ;
		// fEditor is not checked for null, so this assumes the embedded editor was created; a Java
		// editor saves through its support.
		Control c = IAdapterUtils.adapt(fEditor, Control.class) ;
		if (c != null) support = (JavaEditionSupport)c.getData(JavaEditionSupport.class.getName()) ;
		if (support == null)
			fEditor.doSave(monitor);
		else
			support.doSave(monitor);
	}
	
	public boolean isDirty(){
		if (fEditor != null && fEditor.isDirty()){
			return true ;
		} else
			return false ;
	}
	
	/**
	 * Creates helper UI part.
	 * @param parent the parent composite
	 * @return the created container
	 */
	public Control createPartControl(Composite parent){
		fContainer = new SimpleContainer(parent, SWT.NONE) ;
		// Inside a Section the container must become the section client to be shown.
		if (parent instanceof Section)
			((Section)parent).setClient(fContainer) ;
		try {
			createServiceEditor() ;
		} catch (PartInitException ex) {
			// Creation failures do not propagate: the container shows a status part with the error
			// instead of the editor.
			createErrorPart(new Status(IStatus.ERROR, "com.mia.studio.transformation.ui.jface",ex.getMessage(),ex)) ;
		} catch (CoreException ex){
			createErrorPart(ex.getStatus()) ;
		}
		return fContainer ;
	}

	/**
	 * Creates a status part, which mean an error has occured.
	 * @param status the status to show
	 */
	private void createErrorPart(IStatus status) {
		Composite parentComposite = new Composite(fContainer,SWT.NONE) ;
		new StatusPart(parentComposite,status) ;
		fContainer.setClient(parentComposite);
	}

	/**
	 * Creates the site used to create the embedded editor.
	 */
	private IEditorSite createInternalSite() {
		// Create an internal editor site
		IEditorPart master = null ;
		// The inner site hangs off the master when there is one, so workbench services go to the
		// outer editor.
		if (fParent.getMaster() == null)
			master = fParent ;
		else
			master = fParent.getMaster() ;
		return InnerEditorSiteSupport.create(master,fParent.getEditorSite()).getInnerSite();
	}
	
	/**
	 * Create the embedded editor that allows the edition of the service
	 */
	private void createServiceEditor() throws PartInitException,CoreException{
		Service service = getService() ;
		// A missing or removed service ends here with an INFO status, shown by createPartControl
		// as an error part.
		if (service == null || service.isRemoved())
			throw new CoreException(new Status(IStatus.INFO,"com.mia.studio.transformation.ui.jface","Invalid Content")) ;

		Composite compo ;
		// FillLayout with zero margins lets the editor fill the bordered composite.
		compo = new Composite(fContainer, SWT.BORDER) ;
		FillLayout layout = new FillLayout() ;
		layout.marginWidth = 0 ;
		layout.marginHeight = 0 ;
		compo.setLayout(layout) ;
		IEditorSite site = createInternalSite();
		// Fall back to a basic text editor when the dedicated editor cannot be created
		try {
		fEditor = createServiceEditorContent(site	, service, compo) ;
		} catch (IllegalArgumentException ex){
			MiaStudioLogger.logError(ex, MiaTransformationPlugin.getDefault()) ;
			// Partial widgets from the failed attempt are removed before the basic text editor is
			// built in the same composite.
			Control[] children = compo.getChildren() ;
			for(Control c:children)
				c.dispose() ;
			fEditor = new BasicServiceTextEditor(service,getUndoContext(),this.getParent(),this.getParent()) ;
			fEditor.init(site, fParent.getResolvableEditorInput()) ;
			fEditor.createPartControl(compo) ;
		}
		fContainer.setClient(compo) ;
		// Runs for both the dedicated and the fallback editor so the parent tracks dirty state
		// either way.
		fParent.installDirtyStateNotifier(fEditor);
	}

	/**
	 * Give the focus to the embedded editor if any.
	 */
	public void setFocus() {
		if (fEditor != null)
			fEditor.setFocus() ;
	}

	/**
	 * Update the edited rule.
	 * @param r the rule part edited by this helper. 
	 */
	public void setRulePart(QARulePart r) throws PartInitException, CoreException{
		this.fRulePart = r ;
		// Before createPartControl the part is only stored; the editor is built later from it.
		// Afterwards the editor is rebuilt for the new part.
		if (fContainer != null && !fContainer.isDisposed()){
			disposeEditor() ;
			createServiceEditor() ;
		}

	}
	
}
