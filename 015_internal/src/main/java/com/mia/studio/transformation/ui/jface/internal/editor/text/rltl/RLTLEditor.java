/*
 * Text editor for RLTL services. It installs the RLTL viewer configuration and a service document
 * provider during initialization, and adds go-to entries for the edited service to the context
 * menu.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text.rltl;

import com.mia.studio.transformation.ui.jface.internal.editor.action.IActionSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.text.BasicServiceTextEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.text.ServiceDocumentProvider;
import com.mia.studio.transformation.ui.jface.internal.editor.util.GoToMenuSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.util.ICurrentEditorAware;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.jface.action.IMenuManager;

import scriptor.trans.rules.Service;

public class RLTLEditor extends BasicServiceTextEditor  {

	public RLTLEditor(Service aService, IUndoContext undoContext, IActionSupport actionDelegator, ICurrentEditorAware activeStateListener) {
		super(aService, undoContext, actionDelegator, activeStateListener);
	}
	
	/**
	 * This constructor leaves the service unset, so doInitializeEditor sets up no service source
	 * on the document provider.
	 */
	public RLTLEditor(){
	}
	
	@Override
	protected void doInitializeEditor() {
		setSourceViewerConfiguration(new RLTLSourceViewerConfiguration(this, getUndoContext()));
		ServiceDocumentProvider documentProvider = new ServiceDocumentProvider();
		// The editor is registered as the provider's service source only when it has a service;
		// otherwise the provider is installed unconfigured.
		if (getService() != null){
			documentProvider.setServiceProvider(RLTLEditor.this);
		}
		setDocumentProvider(documentProvider);
	}
	
	@Override
	protected void editorContextMenuAboutToShow(IMenuManager menu) {
		// Superclass entries are added first and go-to entries after them; update(true) then
		// refreshes the menu, submenus included.
		super.editorContextMenuAboutToShow(menu);	
		GoToMenuSupport.install(menu, getService());
		menu.update(true);
	}
	
}
