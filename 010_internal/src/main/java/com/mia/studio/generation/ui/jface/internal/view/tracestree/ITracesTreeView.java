package com.mia.studio.generation.ui.jface.internal.view.tracestree;

import com.mia.studio.generation.ui.jface.internal.view.history.IGenerationHistoryManager;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;

import scriptor.generic.trace.ScenarioStep;
import scriptor.generic.trace.TraceActionStep;
import scriptor.generic.trace.TraceStep;

/**
 * 
 * <p>
 * Interface of the "Traces tree view" view plug-in part.
 * Extends the IGenerationHistoryManager interface to add generation history management
 * </P>
 * 
 */
public interface ITracesTreeView extends IGenerationHistoryManager {

	/**
	 * Workbench part id used both to open the view and to register its context menu; it must match
	 * the id declared for the view in the plug-in registry.
	 */
	public static final String VIEW_ID = "com.mia.studio.generation.ui.jface.TracesTreeView";

	/**
	 * Export a list of traces to XML formatted file
	 * 
	 * @param tracesToExport
	 *            : List of traces step to export in the file
	 * 
	 * @param fileName
	 *            : name of the file
	 * 
	 */
	public void doActionExportTracesXMLFormat(final List<TraceStep> tracesToExport, final String fileName);

	/**
	 * Each browse action expands the parent of the given step, selects the step, activates this
	 * view, then runs the matching browse command against that selection.
	 */
	public void doActionBrowseCurrentScript(final TraceStep tobrowse);

	public void doActionBrowseCurrentTraceStep(final TraceStep tobrowse);

	public void doActionBrowseCurrentObject(final TraceStep tobrowse);

	public void doActionBrowseCurrentScenario(final ScenarioStep tobrowse);

	public void doActionBrowseCurrentResult(final TraceActionStep tobrowse);

	/**
	 * Returns the root step of the first generation trace in the current input, or null when the
	 * view has no viewer or no input.
	 */
	public TraceStep getRootStepDisplayed();

	/**
	 * 
	 * @return list of trace steps stored in the primary TracesTreeView
	 */
	public List<TraceStep> getRootStepItemsDisplayed();

	/**
	 * 
	 * @return the viewer current selection
	 */
	public ISelection getSelection();

	/**
	 * 
	 * @return the first element of the selection as a trace step, null if selection doesn't contain a trace step
	 */
	public TraceStep getStepSelected();

	/**
	 * Set a custom selection for the current TracesTreeView viewer.
	 * 
	 * @param stepTreeSelection
	 *            : selection to set
	 */
	public void setSelection(final ISelection stepTreeSelection);

	/**
	 * set the Traces tree view linked or not with results view
	 * 
	 */
	public void linkWithResultsView(final boolean link);

	/**
	 * forces the command to be enabled/disabled so the toggle button picture looks pressed/released
	 * 
	 * @param state
	 *            : true = pressed; false = released
	 */
	public void setStateLinkWithResultsView(final boolean state);
}
