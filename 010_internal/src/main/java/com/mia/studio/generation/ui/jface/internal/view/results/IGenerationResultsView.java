package com.mia.studio.generation.ui.jface.internal.view.results;

import com.mia.studio.generation.ui.jface.internal.view.history.IGenerationHistoryManager;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

import scriptor.generic.common.GenerationResult;
import scriptor.generic.generation.BuildResult;
import scriptor.generic.generation.CodePortion;
import scriptor.generic.generation.FileResult;

/**
 * Manages generation results view.
 */
public interface IGenerationResultsView extends IGenerationHistoryManager {

    /** View id. */
    public static final String VIEW_ID = "com.mia.studio.generation.ui.jface.GenerationResultsView"; //$NON-NLS-1$

    /**
     * Displays relative paths.
     */
    void displayRelativePathMode();

    /**
     * Displays full paths.
     */
    void displayFullPathMode();

    /**
     * Displays file names only.
     */
    void displayFileNameMode();

    /**
     * Sorts the results alphabetically.
     */
    void sortAlphabetic();

    /**
     * Finds and select the loaded corresponding {@link BuildResult} to a specific link.<br/>
     * The result will <b>not</b> be (re)generated.
     * 
     * @param link
     *            The selected link.
     */
    void browseResultFile(CodePortion link);

    /**
     * Finds and select the loaded corresponding {@link BuildResult} to a specific file.<br/>
     * The result will be generated.
     * 
     * @param fileToRegenerate
     *            The file to browse.
     */
    void browseResultFile(FileResult fileToRegenerate);

    /**
     * Searches matching file result and displays its content.
     * 
     * @param action
     *            The file generation result (should be a {@link BuildResult} as parameter).
     */
    void browseBuildResult(BuildResult action);

    /**
     * Searches matching trace step in the trace step solution view.
     * 
     * @param action
     *            The BuildResult (should be a {@link BuildResult} as parameter).
     */
    void browseTraceStep(BuildResult action);

    /**
     * Activates the group action version.<br/>
     * Groups results by error/results/unmodified files.
     */
    void groupByStatus();

    /**
     * Returns the group by status version of the displayed results.
     * 
     * @param listItems
     *            List of filtered generation results.
     * @param regenerate
     *            <code>true</code> for all files, <code>false</code> for modified files only.
     * @return A new list, group by status.
     */
    List<GenerationResult> groupResultsByStatus(List<GenerationResult> listItems, boolean regenerate);

    /**
     * Items text of the invalid results viewer.
     * 
     * @return (non-null) {String}.
     */
    String[] getViewerResultsitemsText();

    /**
     * Items text of the not re generated viewer.
     * 
     * @return (non-null) {String}.
     */
    String[] getViewerNotRegenerateditemsText();

    /**
     * Current selection in the results viewer.
     * 
     * @return the selection of the results viewer.
     */
    IStructuredSelection getSelection();
}
