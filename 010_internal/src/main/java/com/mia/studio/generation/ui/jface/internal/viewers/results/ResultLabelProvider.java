/*
 * Decides the icon, text and colour of each row in the generation results tree. update is the
 * entry point for each cell: it takes the text from getText, the foreground colour from the
 * element's build state, and the icon from getImage. FileResult labels depend on viewMode, so one
 * setViewMode call switches every file row between name, relative path and absolute path.
 */
package com.mia.studio.generation.ui.jface.internal.viewers.results;

import com.mia.common.io.Files;
import com.mia.common.util.Strings;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;
import com.mia.studio.generation.ui.jface.internal.utils.ResultsGenerationImageUtils;
import com.mia.studio.generation.ui.jface.internal.view.results.GenerationResultsView;
import com.mia.studio.generation.ui.jface.internal.viewers.results.utils.ResultContent;

import java.io.File;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;

import scriptor.generic.common.GenerationResult;
import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.BuildResult;
import scriptor.generic.generation.CodePortion;
import scriptor.generic.generation.FileResult;
import scriptor.generic.generation.NotRegeneratedFile;

/**
 * {@link ILabelProvider} for the results lists
 */
public class ResultLabelProvider
		extends StyledCellLabelProvider {

	/**
	 * Label to adopt
	 */
	public enum ViewMode {
		FileName, RelativePath, FullPath
	};

	/**
	 * Read by getLabelFileResult on every getText call, so a new mode only shows on cells updated
	 * after the change.
	 */
	private ViewMode viewMode = ViewMode.FileName;

	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {
		Image result = null;
		// The first matching instanceof branch wins, and any other element gets no icon (null).
		if (element instanceof ResultContent) {
			result = ResultsGenerationImageUtils.getIconResultContent((ResultContent) element);
		} else if (element instanceof BuildFileScriptResult) {
			result = ResultsGenerationImageUtils.getIconGeneratedFile((BuildFileScriptResult) element);
		} else if (element instanceof NotRegeneratedFile) {
			result = ResultsGenerationImageUtils.getIconNotRegeneratedFile((NotRegeneratedFile) element);
		} else if (element instanceof CodePortion) {
			result = ResultsGenerationImageUtils.getIconCodePortion((CodePortion) element);
		} else if (element instanceof BuildResult) {
			// Action icons are fetched with all four extra flags false.
			result = GenerationImageUtils.getIconAction(((BuildResult) element).getAction(), false, false, false,
					false);
		}
		return result;
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		String text = null;
		// Branches are tried in order, so a FileResult is labelled by path before the more general
		// GenerationResult name. Anything unmatched, null included, falls back to String.valueOf,
		// which turns null into "null".
		if (element instanceof ResultContent) {
			text = ((ResultContent) element).getLabel();
		} else if (element instanceof FileResult) {
			text = getLabelFileResult((FileResult) element);
		} else if (element instanceof GenerationResult) {
			text = ((GenerationResult) element).getName();
		} else if (element instanceof CodePortion) {
			text = ((CodePortion) element).toString();
		} else {
			text = String.valueOf(element);
		}
		return text;
	}

	/**
	 * Returns the text representaion of <code>result</code> in the current mode
	 * @param result target result
	 * @return the text representaion of <code>result</code> in the current mode
	 */
	private String getLabelFileResult(FileResult result) {
		String text = null;
		// FileName only logs when the file is missing and returns null. The two path modes call
		// getFile directly.
		switch (this.viewMode) {
			case FileName:
				File file = result.getFile();
				if (file != null) {
					text = file.getName();
				} else {
					MiaStudioLogger.logError("target file is null ", GenerationUiJfacePlugin.getDefault()); //$NON-NLS-1$
				}
				break;
			case RelativePath:
				// The path is taken relative to the directory from
				// GenerationResultsView.getGenerationPath, not relative to the result's own
				// container.
				text = Files.getRelativeFilePath(result.getFile(),
						new File(GenerationResultsView.getGenerationPath()));
				break;
			case FullPath:
				text = result.getFile().getAbsolutePath();
				break;
			default:
				break;
		}
		return text;
	}

	/**
	 * @return the viewMode
	 */
	public ViewMode getViewMode() {
		return this.viewMode;
	}

	/**
	 * @param viewMode the viewMode to set
	 */
	public void setViewMode(ViewMode viewMode) {
		this.viewMode = viewMode;
	}

	@Override
	public void update(final ViewerCell cell) {
		StyledString text = new StyledString();
		final Object element = cell.getElement();
		String elementText = getText(element);
		// When the text counts as empty, nothing is appended, so the cell gets an empty string
		// with no style ranges but still gets its icon.
		if (!Strings.isEmpty(elementText)) {
			text.append(elementText, new StyledString.Styler() {
				@Override
				public void applyStyles(TextStyle textStyle) {
					// The colour is chosen inside the styler, so the display comes from the cell's
					// control when the style is applied.
					Device display = cell.getControl().getDisplay();
					// default color is black
					Color fontColor = display.getSystemColor(SWT.COLOR_BLACK);
					// A warning takes precedence over format-only changes, and those take
					// precedence over other modifications. Elements that are not
					// BuildFileScriptResult, and unmodified files, stay black.
					if (element instanceof BuildFileScriptResult) {
						BuildFileScriptResult result = (BuildFileScriptResult) element;
						if (result.hasWarning()) {
							// warning generated files are colored in orange
							fontColor = new Color(display, 220, 100, 0);
						} else {
							// modified files are colored in blue
							if (result.isFormatModified()) {
								// files where only format has been modified are colored in blue sky
								fontColor = new Color(display, 0, 128, 192);
							} else if (result.isModified()) {
								fontColor = new Color(display, 0, 0, 255);
							}
						}
					}
					textStyle.foreground = fontColor;
				}
			});
		}
		cell.setText(text.getString());
		// Style ranges must be set with the text so the styled run covers the label.
		cell.setStyleRanges(text.getStyleRanges());
		cell.setImage(getImage(element));
	}
}
