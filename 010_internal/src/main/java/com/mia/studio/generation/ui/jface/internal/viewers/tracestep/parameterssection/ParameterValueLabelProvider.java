/*
 * Renders the value column as styled text: the value's type name in dark green, an optional
 * element count and " = " in dark gray, then the value's displayable text with a hash code for
 * model objects. The project passed to setProject is used to resolve qualified metamodel names;
 * while it is null, plain classifier names are shown.
 */
package com.mia.studio.generation.ui.jface.internal.viewers.tracestep.parameterssection;

import com.mia.studio.generation.ui.jface.internal.viewers.tracestep.parameterssection.utils.ParametersViewerUtils;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

import scriptor.generic.kernel.Project;

public class ParameterValueLabelProvider extends StyledCellLabelProvider {

	private Project fProject;

	/**
	 * Display.getCurrent() is read when styles are applied, so these stylers rely on running on
	 * the UI thread.
	 */
	private static final StyledString.Styler TYPE_STYLE = new StyledString.Styler() {

		public void applyStyles(TextStyle textStyle) {
			textStyle.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN);
		}
	};
	private static final StyledString.Styler SYMBOL_STYLE = new StyledString.Styler() {

		public void applyStyles(TextStyle textStyle) {
			textStyle.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
		}
	};

	@Override
	public void update(ViewerCell cell) {
		TreePath treePath = cell.getViewerRow().getTreePath();
		StyledString text = getLastSegmentText(treePath, true);
		cell.setText(text.getString());
		cell.setStyleRanges(text.getStyleRanges());
	}

	/**
	 * With showType false only the value text is returned. With showType true, a parameter holding
	 * an ArrayList of "a", "b" and "c" reads "java.util.ArrayList[3] = [a, b, c]".
	 */
	public StyledString getLastSegmentText(TreePath treePath, boolean showType) {
		StyledString text = new StyledString();
		Object value = ParametersViewerUtils.getLastSegmentValue(treePath);
		if (showType) {
			Class<?> type = ParametersViewerUtils.getLastSegmentType(treePath);
			text.append(ParametersViewerUtils.getTypeDisplayableText(treePath.getLastSegment(), type, value, fProject),
					TYPE_STYLE);
			// Append the size if the value is a collection or an array
			int size = ParametersViewerUtils.getCollectionSize(value);
			// getCollectionSize gives -1 for null and for anything that is neither a collection
			// nor an array, so the bracketed count is left out for those values.
			if (size > -1) {
				text.append('[', SYMBOL_STYLE);
				text.append(String.valueOf(size), SYMBOL_STYLE);
				text.append(']', SYMBOL_STYLE);
			}

			text.append(" = ", SYMBOL_STYLE);
		}

		text.append(ParametersViewerUtils.getDisplayableText(value, true));

		return text;
	}

	public void setProject(Project project) {
		fProject = project;
	}
}
