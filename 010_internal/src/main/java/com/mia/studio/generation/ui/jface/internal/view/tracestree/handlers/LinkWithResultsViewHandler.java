package com.mia.studio.generation.ui.jface.internal.view.tracestree.handlers;

import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeView;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeViewFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This class is the Handler for the command "link with results view" of the Traces Tree view.
 * 
 */
public class LinkWithResultsViewHandler extends AbstractHandler {

	
	/**
	 * Command handler for the toggle that links the Traces Tree view with the results view.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// Retrieve the Traces Tree view
		ITracesTreeView tracesTreeView = ITracesTreeViewFactory.INSTANCE.openView(true);
		
		// Retrieve the current command
		Command command = event.getCommand();
		
		// Toggle
		boolean currentState = HandlerUtil.toggleCommandState(command);
		// toggleCommandState returns the state before toggling, so its negation is the new state
		// passed to the view.
		tracesTreeView.linkWithResultsView(!currentState);

		return null;
	}

}
