/*
 * Computes and applies background styles for a trace step's result text. computeRanges turns
 * called script elements into alternately colored ranges within the document length.
 * highlightScriptElements applies those ranges, or a single colored range, to a viewer and logs
 * any failure as a warning. computeHighlightPresentation merges such ranges with a highlighted
 * region, and wrapServiceResult prepares service results for the table.
 */
package com.mia.studio.generation.ui.jface.internal.view.tracestep;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;

import scriptor.generic.kernel.Project;
import scriptor.generic.trace.IScriptElement;
import scriptor.generic.trace.ScriptCalledElement;

public final class StepViewHelper {

	public static final Color HIGHLIGHT_COLOR_1 = new Color(null, 152, 220, 152);
	
	/**
	 * A slightly brighter variant of the first color, so adjacent painted elements stay
	 * distinguishable.
	 */
	public static final Color HIGHLIGHT_COLOR_2 = ViewUtils.brighter(HIGHLIGHT_COLOR_1, 0.05f);
	
	private StepViewHelper() {}

	/**
	 * Adds the region style and the script element styles to the presentation,
	 * cutting the script element styles where they overlap the region.
	 */
	public static void computeHighlightPresentation(final TextPresentation viewerPres,
			final List<StyleRange> overlappingStyles, final StyleRange regionStyleRange) {
		
		final int offsetStart = regionStyleRange.start;
		final int offsetRegionLength = regionStyleRange.length;
		// offsetEnd is exclusive: a region at 10 with length 5 covers 10 to 14 and ends at 15.
		final int offsetEnd = offsetStart + offsetRegionLength;
		
		boolean regionStylePainted = false;
		// overrideRegionElement marks a range that is placed after the region, the point at which
		// the region style gets added once.
		boolean overrideRegionElement = false;
		boolean styleRangePainted = false;
		StyleRange fixedStyleRange;
		
		// Ranges are cut in place, so the caller's list holds the trimmed ranges afterwards.
		for (final StyleRange styleRange : overlappingStyles) {
			overrideRegionElement = false;
			styleRangePainted = false;
			int rangeEnd = styleRange.start + styleRange.length;
			
			if( TextUtil.inRegion(styleRange.start, offsetStart, offsetRegionLength)) {
				// Starts in region
				if( TextUtil.inRegion(rangeEnd, offsetStart, offsetRegionLength)) {
					// Contained in region
					continue;
				}
				// Don't paint the beginning of script style range where target style range is.
				styleRange.start = offsetEnd;
				// For example, with the region 10..15 a range 12..20 becomes start 15, length 5.
				styleRange.length = rangeEnd - offsetEnd;
				fixedStyleRange = styleRange;
				overrideRegionElement = true;
			}
			else if( TextUtil.inRegion(rangeEnd, offsetStart, offsetRegionLength)) {
				// Finishes in region
				styleRange.length = offsetStart - styleRange.start;
				viewerPres.addStyleRange(styleRange);
				fixedStyleRange = styleRange;
				overrideRegionElement = true;
				styleRangePainted = true;
			}
			else if( TextUtil.inRegion(regionStyleRange.start, styleRange.start, styleRange.length) && 
					TextUtil.inRegion(offsetEnd-1, styleRange.start, styleRange.length)) {
					
				// We need to inset the region into the existing style range
				regionStylePainted = true;
				styleRangePainted = true;
				// Region 10..15 inside a range 5..25 is handed to insertInMiddle, which splits the
				// range around it; no further handling for this range is needed.
				TextUtil.insertInMiddle(viewerPres, styleRange, regionStyleRange);
				continue;
			}
			else {
				fixedStyleRange = styleRange;
				// A range entirely before the region is added as is; one starting at or after
				// offsetEnd, e.g. 20..25, causes the region to be added before it.
				overrideRegionElement = styleRange.start >= offsetEnd;
			}
			
			// The region is added only once, right after the last range that ends before it, so
			// the presentation receives ranges in ascending start order.
			if( overrideRegionElement && ! regionStylePainted ) {
				regionStylePainted = true;
				viewerPres.addStyleRange(regionStyleRange);
			}
			
			if( ! styleRangePainted ) {
				viewerPres.addStyleRange(fixedStyleRange);
			}
		}

		if( ! regionStylePainted ) {
			if( overlappingStyles.isEmpty() ) {
				// Display the region if the result is empty
				viewerPres.addStyleRange(regionStyleRange);
			}
			else {
				// When no range lies past the region, the region is added if it begins at or
				// after the end of the last range, or if the last range lies inside it.
				final StyleRange range = overlappingStyles.get(overlappingStyles.size()-1);
				if( ( range.start + range.length ) <= regionStyleRange.start
						|| TextUtil.inRegion(range.start, offsetStart, offsetRegionLength) ) {
					viewerPres.addStyleRange(regionStyleRange);	
				}
			}
		}
	}

	/**
	 * One wrapper per returned object in iteration order, all sharing the same project; an empty
	 * collection gives an empty list.
	 */
	public static List<ServiceResultWrapper> wrapServiceResult(Collection<EObject> returnedObejcts, Project project) {
		final List<ServiceResultWrapper> result = new ArrayList<ServiceResultWrapper>();
		for( Object object : returnedObejcts ) {
			result.add( new ServiceResultWrapper(object, project));
		}
		return result;
	}

	/**
	 * A negative start is clamped to 0 while the length is kept, and exceptions from
	 * changeTextPresentation are logged as warnings instead of propagating.
	 */
	public static void highlightScriptElements(TextViewer viewer, int start, int len, Color color ) {
		final TextPresentation viewerPres = new TextPresentation();
		final StyleRange regionStyleRange = new StyleRange();
		regionStyleRange.background = color;
		regionStyleRange.start = Math.max(start, 0);
		regionStyleRange.length = len;
		viewerPres.addStyleRange(regionStyleRange);
		try {
			viewer.changeTextPresentation(viewerPres, false);	
		}
		catch (Exception e) {
			MiaStudioLogger.logWarning(e, GenerationUiJfacePlugin.getDefault());
		}
		
	}
	
	/**
	 * A null element list leaves the viewer untouched; otherwise the called-element ranges go
	 * straight into a new presentation, which is then applied.
	 */
	public static void highlightScriptElements(final TextViewer viewer, final Iterable<? extends IScriptElement> scriptElements ) {
		if( scriptElements == null ) {
			return;
		}
		final int maxLength = viewer.getDocument().getLength();
		final TextPresentation viewerPres = new TextPresentation();
		computeRanges(scriptElements, maxLength, new ScriptResultPart.RangeContainer() {
			public void add(StyleRange r) {
				viewerPres.addStyleRange(r);
			}
		});

		try {
			viewer.changeTextPresentation(viewerPres, true);	
		}
		catch (Exception e) {
			MiaStudioLogger.logWarning(e, GenerationUiJfacePlugin.getDefault());
		}
	}
	
	public static void computeRanges(Iterable<? extends IScriptElement> scriptElements, final int maxLength, ScriptResultPart.RangeContainer ranges) {
		boolean alternateColor = false;
		Color color;
		int start;
		int length;
		
		for (final IScriptElement element : scriptElements) {
			start = element.getGeneratedStartIndex();
			// For example, generated indexes 4 and 9 give a range starting at 4 with length 5.
			length = element.getGeneratedEndIndex() - element.getGeneratedStartIndex();
			
			// Only called elements whose generated range lies inside the document are painted.
			if ( (start > -1) && ( start + length ) <= maxLength && ( element instanceof ScriptCalledElement ) ) {

				// Painted elements alternate between the two colors
				if( alternateColor ) {
					color = HIGHLIGHT_COLOR_1;
				}
				else {
					color = HIGHLIGHT_COLOR_2;
				}
				// The toggle advances only for painted elements, so the first painted element gets
				// HIGHLIGHT_COLOR_2 and the next HIGHLIGHT_COLOR_1.
				alternateColor = ! alternateColor;

				final StyleRange styleRange = new StyleRange();
				styleRange.start = start;
				styleRange.length = length;
				styleRange.background = color;
				
				ranges.add(styleRange);
			}
		}
	}
	
}
