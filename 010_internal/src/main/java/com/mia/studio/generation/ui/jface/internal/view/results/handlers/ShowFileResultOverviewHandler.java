package com.mia.studio.generation.ui.jface.internal.view.results.handlers;

import com.mia.studio.generation.ui.jface.internal.view.results.IFileResultView;
import com.mia.studio.generation.ui.jface.internal.view.results.IFileResultViewFactory;
import com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsView;
import com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsViewFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

import scriptor.generic.generation.BuildResult;
import scriptor.generic.generation.CodePortion;

/**
 * Handler showing the element selected in the results view in the file result view.
 */
public class ShowFileResultOverviewHandler extends AbstractHandler {
	
	/**
	 * The command ID.
	 */
	public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.ShowFileResultOverview"; //$NON-NLS-1$

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		showOverview(getElementToDisplay());
		
		return null;
	}
	
	/**
	 * Show the provided element in the file result view, or clear the view if it cannot be shown.
	 * @param element the build result or code portion to show
	 */
	public static void showOverview(final Object element) {
		// The file result view is opened even when the element cannot be shown, in which case it
		// is cleared.
		final IFileResultView view = IFileResultViewFactory.INSTANCE.openView(true);
		if(element instanceof BuildResult) {
			view.show((BuildResult)element);
		}
		else if(element instanceof CodePortion) {
			final CodePortion portion = (CodePortion)element;
			view.show(portion.getBuildResult());
			// The selection length is end minus start, so a portion spanning indexes 10 to 25
			// selects 15 characters starting at 10.
			view.setSelection(portion.getStartIndex(), portion.getEndIndex() - portion.getStartIndex());
		}
		else {
			view.clear();
		}
		
	}
	
	/**
	 * Return the element to display.
	 * @return the first element selected in the results view, or null
	 */
	private static Object getElementToDisplay() {
		final IGenerationResultsView view = IGenerationResultsViewFactory.INSTANCE.openView(true);
		final ISelection selection = view.getSelection();
		return selection instanceof IStructuredSelection ? ((IStructuredSelection)selection).getFirstElement() : null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#setEnabled(java.lang.Object)
	 */
	public final void setEnabled(final Object evaluationContext) {
		// Enablement reads the results view selection, not the evaluation context, so it matches
		// what execute will display.
		final Object element = getElementToDisplay();
		setBaseEnabled(element instanceof BuildResult || element instanceof CodePortion);
	}
}
