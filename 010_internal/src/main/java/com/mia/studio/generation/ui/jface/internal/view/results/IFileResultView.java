package com.mia.studio.generation.ui.jface.internal.view.results;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;

import scriptor.generic.common.GenerationResult;

/**
 * The file result view : displays a {@link BuildResult}.
 */
public interface IFileResultView {

    /** View id. */
    public static final String VIEW_ID = "com.mia.studio.generation.ui.jface.view.traces.GeneratedFileView"; //$NON-NLS-1$

    /**
     * Gets the document managed by this view.
     * 
     * @return the document managed by this view, or <tt>null</tt> if no texts are managed (eg on creation)
     */
    IDocument getDocument();

    /**
     * Select the specific range in the managed document (if available).
     * 
     * @param offset
     *            The new offset.
     * @param length
     *            The new selection length.
     */
    void setSelection(int offset, int length);

    /**
     * @return the current selection in this view; an empty selection is replaced by a one-character selection close to the
     *         caret when the document is not empty.
     */
    TextSelection getSelection();

    /**
     * Finds coresponding trace step on the trace tree.
     * <p>
     * Will execute the command with ID <code>com.mia.studio.generation.ui.jface.commands.findTraceStepFromResult</code>.
     * </p>
     */
    void actionFindTraceStep();

    /**
     * Creates a result view for this file content.
     * 
     * @param action
     *            The BuildResult associated to this file (may be a {@link BuildFileScriptResult} or simply a
     *            {@link BuildResult}).
     */
    void show(GenerationResult action);

    /**
     * @return the currently managed file result, or <tt>null</tt> if no results are managed.
     */
    GenerationResult getFileResult();

    /**
     * Action to activate/deactivate the whitespace characters visibility.
     * 
     * @param show
     *            <code>true</code> for enabling the whitespace characters.
     */
    void actionToggleShowWhitespaceCharacters(boolean show);

    /**
     * Clears all memory associated to the view.
     */
    void clear();
}
