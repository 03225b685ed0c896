/*
 * Declares what the trace step view offers: browsing actions, navigation to sub trace steps,
 * highlighting a region of the result text, and access to the result and script documents, carets
 * and selection. TraceStepViewFactory opens the workbench view registered under VIEW_ID and casts
 * it to this type, so the part registered under that id has to implement it.
 */
package com.mia.studio.generation.ui.jface.internal.view.tracestep;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;

import scriptor.generic.trace.TraceStep;

public interface ITraceStepView {

	/**
	 * TraceStepViewFactory passes this id to IWorkbenchPage.showView, which looks the part up by
	 * it.
	 */
	public static final String VIEW_ID = "com.mia.studio.generation.ui.jface.TraceStepView";
	
	public static final String ACTION_DISPLAYED = ITraceStepView.class.getName() + ".result.actionDisplayed";
	
	public abstract void doActionBrowseCurrentObject();

	public abstract void doActionBrowseCurrentScript();

	public abstract void doActionBrowseSelectedScript();

	public abstract void doActionGoToScriptSubTraceStep();

	public abstract void doActionGoToSelectionSubTraceStep();

	public abstract void doActionBrowseVariables();

	public abstract void doActionFindTraceStep(int line, int col);

	public abstract void linkWithTracesTree(boolean b);

	public abstract void browseSelectedStep(ISelection selection);

	public abstract Object getTraceStepDisplayed();

	public abstract void hightlightResultRegion(int start, int len);

	public abstract void hideHighlightedRegion();

	public abstract int getResultCaretOffset();

	public abstract ITextSelection getResultSelection();

	public abstract IDocument getResultDocument();

	public abstract IDocument getScriptDocument();
	
	public abstract int getScriptCaretOffset();

	public abstract void actionShowResultWhitespaceCharacters(boolean b);

	public abstract void actionShowScriptWhitespaceCharacters(boolean b);

	public abstract TraceStep getStepDisplayed();

	public abstract void setInput( Object input );
	
}
