/*
 * Builds the label of a trace step as a styled string and uses it both for styled cells and as
 * plain text, with the step image from TransformationImageUtils. INSTANCE is a shared instance,
 * and getStyledText is static, so it can be called without one.
 */
package com.mia.studio.transformation.ui.jface.internal.viewers;

import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.ITransformationUIConstants;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

import scriptor.trans.trace.RuleQueryStep;
import scriptor.trans.trace.TraceStep;

/**
 * A label provider to display step details.
 */
public class TraceStepLabelProvider extends StyledCellLabelProvider implements ILabelProvider {

	public static final TraceStepLabelProvider INSTANCE = new TraceStepLabelProvider();
	
	@Override
	public void update(ViewerCell cell) {
		Object element = cell.getElement();
		cell.setImage(getImage(element));
		StyledString str = getStyledText(element);
		// Text and style ranges come from the same StyledString, so the ranges line up with the
		// characters.
		cell.setText(str.getString());
		cell.setStyleRanges(str.getStyleRanges());
	}

	@Override
	public Image getImage(Object element) {
		Image image = null;
		
		if (element instanceof TraceStep) {
			image = TransformationImageUtils.getStepImage((TraceStep)element);
		}
		
		return image;
	}

	@Override
	public String getText(Object element) {
		return getStyledText(element).getString();
	}

	public static StyledString getStyledText(Object element) {
		StyledString str = new StyledString();

		if (element instanceof TraceStep) {
			TraceStep step = (TraceStep) element;

			str.append(step.toString());

			StyledString.Styler style = null;
			// The removed marker is added whatever the step's other states are.
			if (step.isRemoved()) {
				str.append(' ').append('<').append(Messages.TraceStepLabelProvider_Removed).append('>');
			}

			// Error takes priority: a step with an error gets no empty or count suffix, even if it
			// is ignorable.
			if (step.hasError()) {
				style = ITransformationUIConstants.STYLE_ERROR;
			} else if (step.isIgnorable()) {
				str.append(' ').append('[').append(Messages.TraceStepLabelProvider_Empty).append(']');
				style = ITransformationUIConstants.STYLE_DISABLED;
			} else if (step instanceof RuleQueryStep) {
				// For a rule query step with three results, the label becomes the step text
				// followed by [3], in the default style.
				str.append(' ').append('[').append(String.valueOf(((RuleQueryStep) step).getQueryResults().size())).append(']');
			}

			if (style != null) {
				// The chosen style covers the whole label, markers included.
				str.setStyle(0, str.length(), style);
			}
		} else {
			str.append(String.valueOf(element));
		}

		return str;
	}

}
