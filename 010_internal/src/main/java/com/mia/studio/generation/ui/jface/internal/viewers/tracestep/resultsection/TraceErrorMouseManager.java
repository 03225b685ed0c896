package com.mia.studio.generation.ui.jface.internal.viewers.tracestep.resultsection;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.console.TraceErrorHyperlink;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * This listener manages the click on a link in an error trace.
 */
public final class TraceErrorMouseManager implements Listener {
	/** The displayed viewer. */
	private final ISourceViewer fViewer;

	/**
	 * Default constructor.
	 * 
	 * @param viewer
	 *            the viewer
	 */
	private TraceErrorMouseManager(ISourceViewer viewer) {
		this.fViewer = viewer;
	}

	/**
	 * (@inheritDoc)
	 * 
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
	 */
	public void handleEvent(Event event) {
		// Coordinates of the MouseUp event are relative to the text widget, which is what
		// getOffsetAtLocation expects.
		handleClick(event.x, event.y);
	}

	/**
	 * Handles click.
	 * 
	 * @param mouseX
	 *            the X position of mouse
	 * @param mouseY
	 *            the Y position of mouse
	 */
	private void handleClick(int mouseX, int mouseY) {
		// SWT throws IllegalArgumentException from getOffsetAtLocation when the point is not over
		// a character. Clicks on empty space are therefore only logged as warnings.
		try {
			final StyledText control = fViewer.getTextWidget();
			final int offset = control
					.getOffsetAtLocation(new Point(mouseX, mouseY));

			// an offset has been found
			if (offset > -1) {
				IDocument doc = fViewer.getDocument();

				// select the line concerned into the document
				int line = doc.getLineOfOffset(offset);
				IRegion lineInfo = new Region(doc.getLineOffset(line),
						doc.getLineLength(line));

				// split this line into tokens
				// to detect hyperlinks
				final String lineText = doc.get(lineInfo.getOffset(),
						lineInfo.getLength());
				// The line is copied into its own document so the scanner sees only this line and
				// reports offsets relative to its start. The line's document offset is added back
				// when testing the click.
				doc = new Document();
				doc.set(lineText);

				IPartitionTokenScanner scanner = TraceErrorPartitionTokenScanner
						.newHyperlinkScanner();
				// The whole line is scanned. For example, a line starting at document offset 120
				// with a token at 5 of length 10 gives the region 125..134 to test.
				scanner.setRange(doc, 0, lineText.length());

				IToken token = scanner.nextToken();
				while ((token != null) && (token.isEOF() == false)) {
					// register a TraceErrorHyperlink
					if (((token.getData() instanceof TraceErrorHyperlink)
							&& (inRegion(
									new Region(lineInfo.getOffset()
											+ scanner.getTokenOffset(),
											scanner.getTokenLength()), offset)))) {
						// one of links has been selected
						openLink((TraceErrorHyperlink) token.getData());
						// The first link containing the click wins and scanning stops.
						return;
					}
					// read next token
					token = scanner.nextToken();
				}
			}
		} catch (BadLocationException ex) {
			MiaStudioLogger.logWarning(ex,
					GenerationUiJfacePlugin.getDefault());
		} catch (IllegalArgumentException ex) {
			MiaStudioLogger.logWarning(ex,
					GenerationUiJfacePlugin.getDefault());
		}
	}

	/**
	 * Opens an hyperlink.
	 * 
	 * @param hyperlink
	 *            to open
	 */
	private void openLink(TraceErrorHyperlink hyperlink) {
		// look out for caching package
		final scriptor.generic.kernel.Package pkg = (scriptor.generic.kernel.Package) fViewer
				.getTextWidget().getData(
						scriptor.generic.kernel.Package.class.getName());

		// The package is looked up on the text widget under the Package class name. Without it the
		// click does nothing.
		if (pkg != null) {
			hyperlink.linkActivedFrom(pkg);
		}
	}

	/**
	 * Tests if an offset is into a region.
	 * 
	 * @param region
	 *            to test
	 * @param offset
	 *            to search
	 * @return <code>true</code> if the offset is included into the given region,
	 *         <code>false</code> if not
	 */
	private static boolean inRegion(IRegion region, int offset) {
		final int regionOffset = region.getOffset();
		// The end is inclusive, so a zero-length region never contains any offset.
		final int regionEndOffset = regionOffset + region.getLength() - 1;
		if ((regionOffset <= offset) && (offset <= regionEndOffset)) {
			return true;
		}
		return false;
	}

	/**
	 * Installation of the listener manager.
	 * 
	 * @param viewer
	 *            the viewer
	 */
	public static void install(ISourceViewer viewer) {
		// Each call adds another listener, so installing twice on one viewer opens a link twice
		// per click.
		viewer.getTextWidget().addListener(SWT.MouseUp,
				new TraceErrorMouseManager(viewer));
	}
}
