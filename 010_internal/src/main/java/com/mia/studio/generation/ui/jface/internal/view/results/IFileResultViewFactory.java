package com.mia.studio.generation.ui.jface.internal.view.results;

/**
 * Default factory for resources that manages the creation of specific result views.
 * <br/>
 * <br/>
 * The default implementation is a {@link FileResultViewFactory}.
 */
public interface IFileResultViewFactory {

    /** Default factory for views. */
    IFileResultViewFactory INSTANCE = new FileResultViewFactory();

    /**
     * Opens a result view.
     * 
     * @param hasFocus
     *            <code>true</code> to get focus on the target view, <code>false</code> to create the view in background (if needed)
     *            and retrieve it.
     * @return the specific view created for this generation.
     */
    IFileResultView openView(boolean hasFocus);
}
