/*
 * A static factory that picks the text editor for a service from its type. MIATL services get a
 * MIATLEditor, RLTL services get an RLTLEditor, and any other service gets a
 * BasicServiceTextEditor.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.util;

import com.mia.studio.transformation.ui.jface.internal.editor.action.IActionSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.text.BasicServiceTextEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.text.miatl.MIATLEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.text.rltl.RLTLEditor;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.ui.IEditorPart;

import scriptor.trans.rules.Service;
import scriptor.trans.rules.miatl.MIAAbstractService;
import scriptor.trans.rules.rltl.RLAbstractService;

public final class ServiceEditionSupport {

	private ServiceEditionSupport() {
	}

	/**
	 * Create the text editing and viewing component
	 */
	public static IEditorPart createServiceEditor(Service service,
			IUndoContext undoContext, ICurrentEditorAware activeStateListener,
			IActionSupport actionDelegator) {
		IEditorPart editor;
		// MIAAbstractService is tested first, so a service that is an instance of both abstract
		// types gets the MIATL editor.
		if (service instanceof MIAAbstractService) {
			// Each constructor takes the action delegator before the active-state listener, which
			// is the reverse of this method's parameter order.
			editor = new MIATLEditor(service, undoContext, actionDelegator,
					activeStateListener);
		} else if (service instanceof RLAbstractService) {
			editor = new RLTLEditor(service, undoContext, actionDelegator,
					activeStateListener);
		} else {
			editor = new BasicServiceTextEditor(service, undoContext,
					actionDelegator, activeStateListener);
		}
		return editor;
	}
}
