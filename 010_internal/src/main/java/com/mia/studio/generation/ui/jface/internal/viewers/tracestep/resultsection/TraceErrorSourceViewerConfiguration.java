/*
 * Configures the viewer that shows error traces as text. Its presentation reconciler styles the
 * at-on and user-code link partitions with single-token scanners, it supplies a default annotation
 * hover and a coloured hyperlink presenter, and its one hyperlink detector never reports links.
 */
package com.mia.studio.generation.ui.jface.internal.viewers.tracestep.resultsection;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.DefaultHyperlinkPresenter;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.DefaultAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.RGB;

/**
 * This object defines configuration for the error trace in text format.
 */
public class TraceErrorSourceViewerConfiguration extends SourceViewerConfiguration {

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer viewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		// Must equal the partitioning ID under which TraceErrorSourcePartitioner.install registers
		// its partitioner on IDocumentExtension3 documents, otherwise the link partition types
		// would not be found and not styled.
		reconciler.setDocumentPartitioning(TraceErrorSourcePartitioner.PARTITIONING);

		// use a color to the "at ... on..." partition
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(
				TraceErrorSingleTokenScanner.newAtOnSingleTokenScanner());
		// One damager-repairer is used for both roles, so a change inside an at-on partition
		// restyles that whole partition as a single bold, underlined, hyperlink-coloured token on
		// white.
		reconciler.setDamager(dr, TraceErrorSourcePartitioner.AT_ON_LINK);
		reconciler.setRepairer(dr, TraceErrorSourcePartitioner.AT_ON_LINK);

		// use a color to the "at className.__invoke_user_code__(path.java:number)" partition
		dr = new DefaultDamagerRepairer(
				TraceErrorSingleTokenScanner.newUserCodeSingleTokenScanner());
		reconciler.setDamager(dr, TraceErrorSourcePartitioner.USER_CODE_LINK);
		reconciler.setRepairer(dr, TraceErrorSourcePartitioner.USER_CODE_LINK);

		// No damager or repairer is registered for the default content type, so plain trace text
		// keeps the widget's normal styling.
		return reconciler;
	}

	@Override
	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		return new DefaultAnnotationHover(true);
	}

	/**
	 * (@inheritDoc)
	 * 
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getHyperlinkPresenter(org.eclipse.jface.text.source.ISourceViewer)
	 */
	@Override
	public IHyperlinkPresenter getHyperlinkPresenter(ISourceViewer sourceViewer) {
		// The hover highlight colour is given as RGB components red 0, green 150, blue 210.
		return new DefaultHyperlinkPresenter(new RGB(0, 150, 210));
	}

	/**
	 * (@inheritDoc)
	 * 
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getHyperlinkDetectors(org.eclipse.jface.text.source.ISourceViewer)
	 */
	@Override
	public IHyperlinkDetector[] getHyperlinkDetectors(
			ISourceViewer sourceViewer) {
		return new IHyperlinkDetector[] { new IHyperlinkDetector() {
			public IHyperlink[] detectHyperlinks(ITextViewer textViewer,
					IRegion region, boolean canShowMultipleHyperlinks) {
				// A null result means no hyperlinks are detected, so hover or modifier-key link
				// navigation does nothing in this viewer.
				return null;
			}
		} };
	}
}
