package com.mia.studio.generation.ui.jface.internal.viewers.results.utils;

import com.mia.common.io.Files;
import com.mia.studio.generation.ui.jface.internal.viewers.results.ResultLabelProvider.ViewMode;

import java.io.File;
import java.util.Comparator;

import scriptor.generic.generation.FileResult;

/**
 * Comparator to order {@link FileResult}s
 */
public class FileResultComparator
		implements Comparator<FileResult> {

	private File generationDirectory;

	private ViewMode viewMode;

	/**
	 * Constructor with the viewmode
	 * @param viewMode {@link ViewMode} for the viewer
	 * @param generationPath the generation path
	 */
	public FileResultComparator(ViewMode viewMode, String generationPath) {
		this.viewMode = viewMode;
		// The generation path is resolved once; the comparator has no setter to change it later.
		this.generationDirectory = new File(generationPath);

	}

	/**
	 * {@inheritDoc} The order is made according to the view mode.
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(FileResult file1, FileResult file2) {

		int res = 0;
		switch (this.viewMode) {
			case FileName:
				// Comparison ignores case, so names that differ only in case compare as equal.
				res = file1.getName().compareToIgnoreCase(file2.getName());
				break;
			case FullPath:
				res = file1.getFile().getAbsolutePath().compareToIgnoreCase(file2.getFile().getAbsolutePath());
				break;
			// RelativePath is also used for any unexpected mode.
			case RelativePath:
			default:
				// Every comparison recomputes both relative paths, which costs two path
				// computations per compare during a sort.
				res = Files.getRelativeFilePath(file1.getFile(), this.generationDirectory).compareToIgnoreCase(
						Files.getRelativeFilePath(file2.getFile(), this.generationDirectory));
				break;
		}
		return res;
	}

	/**
	 * Returns the {@link ViewMode} for the viewer.
	 * @return the {@link ViewMode} of this viewer.
	 */
	public ViewMode getViewMode() {
		return this.viewMode;
	}

	/**
	 * Sets the {@link ViewMode} for the viewer.
	 * @param mode the new {@link ViewMode} for this viewer.
	 */
	public void setViewMode(ViewMode mode) {
		this.viewMode = mode;
	}

}
