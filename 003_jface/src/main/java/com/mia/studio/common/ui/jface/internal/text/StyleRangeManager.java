package com.mia.studio.common.ui.jface.internal.text;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.swt.custom.StyleRange;

/**
 * This class in order to apply a list of {@link StyleRange} for a
 * {@link ITextViewer}
 * 
 */
public class StyleRangeManager {

	private final List<StyleRange> fStyle = new LinkedList<StyleRange>();

	/**
	 * End offset (start plus length) of the last added range; -1 lets the first range start
	 * anywhere, including 0.
	 */
	private int lastOffset = -1;

	private StyleRange fLast, fFirst;

	/**
	 * Adds a range; ranges must be added in increasing offset order.
	 * 
	 * @param range
	 */
	public void addStyle(final StyleRange range) {

		// Ranges may touch but not overlap: after a range at 10 with length 5, the next must start
		// at 15 or later.
		if (lastOffset > range.start) {
			throw new IllegalArgumentException(MessageFormat.format(
					"Invalid range offset {0} > {1}", lastOffset, range.start)); //$NON-NLS-1$
		}

		fStyle.add(range);
		lastOffset = range.start + range.length;
		fLast = range;
		if (fFirst == null) {
			fFirst = range;
		}

	}

	/**
	 * Apply on viewer the list of {@link StyleRange}
	 * 
	 * @param textViewer
	 */
	public void apply(final ITextViewer textViewer) {

		TextPresentation pres = new TextPresentation();

		for (StyleRange style : fStyle) {
			pres.addStyleRange(style);
		}

		// Passing true lets the presentation of the entire viewer be redrawn with these ranges.
		textViewer.changeTextPresentation(pres, true);

	}

	public StyleRange getFirstRange() {
		return fFirst;
	}

	public StyleRange getLastRange() {
		return fLast;
	}

}
