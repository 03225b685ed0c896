/*
 * Adapts a caller-supplied StyleRange collection to the RangeContainer callback, so each range
 * passed to add lands in that collection unchanged.
 */
package com.mia.studio.generation.ui.jface.internal.view.tracestep;

import java.util.Collection;

import org.eclipse.swt.custom.StyleRange;

public class CollectionRangeContainer implements ScriptResultPart.RangeContainer {

	private final Collection<StyleRange> fCol;
	
	public CollectionRangeContainer( Collection<StyleRange> col ) {
		fCol = col;
	}

	@Override
	public void add(StyleRange r) {
		fCol.add(r);
	}

}
