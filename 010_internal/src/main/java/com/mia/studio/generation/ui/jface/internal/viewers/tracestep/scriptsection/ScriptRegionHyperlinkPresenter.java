/*
 * Extends the JFace multiple-hyperlink presenter so that showing links also highlights the linked
 * trace step's result in the trace step view, and hiding them clears that highlight. Only the last
 * link of a shown array counts, and only when it is a TraceStepHyperlink. The highlight starts at
 * the step's own offset or, when that is negative, at the first place its result text occurs in
 * the view's result document.
 */
package com.mia.studio.generation.ui.jface.internal.viewers.tracestep.scriptsection;

import com.mia.studio.generation.ui.jface.internal.view.tracestep.ITraceStepView;
import com.mia.studio.generation.ui.jface.internal.view.tracestep.ITraceStepViewFactory;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.MultipleHyperlinkPresenter;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;

import scriptor.generic.trace.TraceStep;

public class ScriptRegionHyperlinkPresenter extends MultipleHyperlinkPresenter {

	private static final int RGB_R = 154;
	private static final int RGB_G = 204;
	private static final int RGB_B = 255;

	public ScriptRegionHyperlinkPresenter(IPreferenceStore store) {
		super(store);
	}

	public ScriptRegionHyperlinkPresenter(RGB color) {
		super(color);
	}

	/**
	 * Uses the RGB components from the constants above as the highlight colour.
	 */
	public ScriptRegionHyperlinkPresenter() {
		this(new RGB(RGB_R, RGB_G, RGB_B));
	}

	@Override
	public void showHyperlinks(IHyperlink[] hyperlinks, boolean activateOnOpen) {
		super.showHyperlinks(hyperlinks, activateOnOpen);

		// An empty array skips the view entirely.
		if (hyperlinks.length > 0) {
			ScriptRegionHyperlinkPresenter.showInResultView(hyperlinks[hyperlinks.length - 1]);
		}
	}

	@Override
	public void showHyperlinks(IHyperlink[] hyperlinks) {
		super.showHyperlinks(hyperlinks);

		if (hyperlinks.length > 0) {
			ScriptRegionHyperlinkPresenter.showInResultView(hyperlinks[hyperlinks.length - 1]);
		}
	}

	@Override
	public void hideHyperlinks() {
		super.hideHyperlinks();

		// The view is opened and cleared only while the workbench runs and is not shutting down.
		if (PlatformUI.isWorkbenchRunning() && !PlatformUI.getWorkbench().isClosing()) {
			ITraceStepView stepView = ITraceStepViewFactory.INSTANCE.openView(false);
			stepView.hideHighlightedRegion();
		}
	}

	private static void showInResultView(IHyperlink hyperlink) {
		// Other link types are ignored.
		if (hyperlink instanceof TraceStepHyperlink) {
			TraceStepHyperlink tsLink = (TraceStepHyperlink) hyperlink;
			TraceStep step = tsLink.getStep();

			ScriptRegionHyperlinkPresenter.showInResultView(step);
		}
	}

	public static void showInResultView(TraceStep step) {
		ITraceStepView stepView = ITraceStepViewFactory.INSTANCE.openView(false);
		int offset = computeOffset(step, stepView);

		// A negative offset means no position was found, as when indexOf returns -1 or the step
		// has no result text, so nothing is highlighted.
		if (offset > -1) {
			stepView.hightlightResultRegion(offset, computeLength(step));
		}
	}

	private static int computeOffset(TraceStep step, ITraceStepView stepView) {
		int offset = step.getOffset();
		String content = step.getResultAsString();

		// Without a known offset, locate the step's result text in the result document
		if (offset < 0 && content != null) {
			IDocument document = stepView.getResultDocument();

			if (document != null) {
				// Takes the first match: result "abc" in document "xxabcabc" gives offset 2.
				offset = document.get().indexOf(content);
			}
		}

		return offset;
	}

	private static int computeLength(TraceStep step) {
		// A null result gives length 0.
		int length = 0;
		if (step.getResultAsString() != null) {
			length = step.getResultAsString().length();
		}

		return length;
	}
}
