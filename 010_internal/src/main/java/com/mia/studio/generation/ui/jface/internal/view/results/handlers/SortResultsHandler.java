/*
 * Toggles sorting of the generation results view. execute flips the command's toggle state and
 * then takes one of three paths. When the view is grouped, it regroups the results by status. When
 * sorting is being switched on, it installs a case-insensitive comparator. When sorting is
 * switched off, it removes the comparator. The view is kept in a field so the comparator reaches
 * it through getView at sort time.
 */
package com.mia.studio.generation.ui.jface.internal.view.results.handlers;

import com.mia.common.io.Files;
import com.mia.studio.generation.ui.jface.internal.view.results.GenerationResultsView;
import com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsViewFactory;
import com.mia.studio.generation.ui.jface.internal.viewers.results.utils.ResultContent;

import java.io.File;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.generic.generation.CodePortion;
import scriptor.generic.generation.FileResult;

public class SortResultsHandler extends AbstractHandler {
	
	public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.Sort"; //$NON-NLS-1$

	private GenerationResultsView view;
	
	private boolean enabled = true;
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		
		this.view = (GenerationResultsView) IGenerationResultsViewFactory.INSTANCE.openView(true);
		
		final Command command = event.getCommand();
		// toggleCommandState returns the state's previous value, so false here means sorting has
		// just been switched on.
		final boolean toggled = HandlerUtil.toggleCommandState(command);
		if(this.view.isGrouped()) {
			// In grouped mode the viewer input is cast to a list of ResultContent. The first entry
			// of kind Results receives the old results regrouped by status, using the view's
			// sorted flag. The comparator is then cleared and the viewer refreshed. If no entry is
			// of kind Results, nothing changes beyond the toggle.
			List<ResultContent> sub = (List<ResultContent>)this.view.getViewer().getInput();
			for(ResultContent res: sub) {
				if(res.getKind().equals(ResultContent.Kind.Results)) {
					res.setResults(this.view.groupResultsByStatus(this.view.getOldResults(), this.view.isSorted()));
					this.view.getViewer().setComparator(null);
					this.view.getViewer().refresh(true);
					return null;
				}
			}
			return null;
		}
		else if(!toggled) {
			this.view.getViewer().setComparator(new ViewerComparator() {
				/*
				 * (non-Javadoc)
				 * @see org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
				 */
				public int compare(final Viewer viewer, final Object relement1, final Object relement2) {
					int res = 0;
					
					// Pairs that are not both FileResult compare as equal, so only file results
					// are ordered against each other.
					if(relement1 instanceof FileResult && relement2 instanceof FileResult) {
						final FileResult element1 = (FileResult)relement1;
						final FileResult element2 = (FileResult)relement2;
						switch(getView().getViewMode()) {
							case FileName: 
								res = element1.getName().compareToIgnoreCase(element2.getName());
							break;
							
							case FullPath: 
								res = element1.getFile().getAbsolutePath().compareToIgnoreCase(element2.getFile().getAbsolutePath());
							break;
							
							case RelativePath:
							default:
								// Relative path mode, and any mode not listed, compares paths made
								// relative to the generation path. With generation path /out,
								// /out/b/A.java sorts before /out/c/a.java because b precedes c.
								final String generationPath = GenerationResultsView.getGenerationPath();
								res = Files.getRelativeFilePath(element1.getFile(), new File(generationPath)).compareToIgnoreCase(Files.getRelativeFilePath(element2.getFile(), new File(generationPath)));
						}
					}
					
					return res;
				}
			});
		}
		else {
			this.view.getViewer().setComparator(null);
		}

		return null;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#isEnabled()
	 */
	@Override
	public final boolean isEnabled() {
		return this.enabled;
	}
	
	/**
	 * Calculate if the handler is enabled.
	 * @param evaluationContext
	 */
	public final void setEnabled(final Object evaluationContext) {
		if(evaluationContext instanceof IEvaluationContext) {
			final IEvaluationContext srcEvaluationContext = (IEvaluationContext) evaluationContext;
			if(srcEvaluationContext.getVariable("activeMenuSelection") instanceof IStructuredSelection) { //$NON-NLS-1$
				final Object firstElement = ((IStructuredSelection) srcEvaluationContext.getVariable("activeMenuSelection")).getFirstElement(); //$NON-NLS-1$
				// The command is disabled only when the first element is a CodePortion. If the
				// menu selection is not structured, the previous value is kept.
				this.enabled = !(firstElement instanceof CodePortion); 
			}
		}
		else {
			this.enabled = false;
		}
	}


	public GenerationResultsView getView() {
		return this.view;
	}


	public void setView(GenerationResultsView view) {
		this.view = view;
	}


	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
