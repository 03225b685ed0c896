package com.mia.studio.transformation.ui.jface.internal.editor.text.miatl;

import com.mia.studio.transformation.ui.jface.internal.editor.action.IActionSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.text.BasicServiceTextEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.text.ServiceDocumentProvider;
import com.mia.studio.transformation.ui.jface.internal.editor.util.GoToMenuSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.util.ICurrentEditorAware;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.jface.action.IMenuManager;

import scriptor.trans.rules.Service;

/**
 * 
 * MIATL source editor.
 */
public class MIATLEditor extends BasicServiceTextEditor {

	/**
	 * Creates an MIATL editor.
	 * 
	 * @param aService MIATL implementation
	 * @param undoContext undo context
	 * @param actionDelegator action delegator
	 * @param activeStateListener current editor listener
	 */
	public MIATLEditor(Service aService, IUndoContext undoContext, IActionSupport actionDelegator,
			ICurrentEditorAware activeStateListener) {
		super(aService, undoContext, actionDelegator, activeStateListener);
	}

	public MIATLEditor() {
		super();
	}

	@Override
	protected void doInitializeEditor() {

		// set the source configuration
		setSourceViewerConfiguration(new MIATLSourceViewerConfiguration(this, getUndoContext()));

		// set the document has tracking the link between the associated service
		ServiceDocumentProvider documentProvider = new ServiceDocumentProvider();
		// The editor is linked as service provider only when it has a service; the no-argument
		// constructor leaves none.
		if (getService() != null) {
			documentProvider.setServiceProvider(this);
		}
		// The document provider is set after the viewer configuration, as part of editor
		// initialisation.
		setDocumentProvider(documentProvider);
	}

	@Override
	protected void editorContextMenuAboutToShow(IMenuManager menu) {
		super.editorContextMenuAboutToShow(menu);

		// add the go to menu
		GoToMenuSupport.install(menu, getService());

		// update the menu
		menu.update(true);
	}

}
