package com.mia.studio.common.ui.jface.internal.viewers;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

/**
 * Tool tips of a column viewer whose label providers may give HTML text: a text that starts with
 * <code>&lt;html</code> is rendered in a browser, any other text as a plain tool tip. Where no
 * browser is available, the HTML text is shown as plain text without its tags.
 */
public class HtmlToolTipSupport extends ColumnViewerToolTipSupport {

	/** Size of the browser showing an HTML tool tip. */
	private static final int BROWSER_WIDTH = 400;
	private static final int BROWSER_HEIGHT = 120;

	protected HtmlToolTipSupport(ColumnViewer viewer, int style, boolean manualActivation) {
		super(viewer, style, manualActivation);
	}

	/**
	 * Enables HTML tool tips for the viewer.
	 * 
	 * @param viewer the viewer whose cell label providers give the tool tip texts
	 * @param style the style of the tool tip, {@link ToolTip#NO_RECREATE} or
	 *            {@link ToolTip#RECREATE}
	 */
	public static void enableFor(ColumnViewer viewer, int style) {
		// The superclass constructor hooks the tool tip onto the viewer's control, so the new
		// instance need not be kept.
		new HtmlToolTipSupport(viewer, style, false);
	}

	@Override
	protected Composite createViewerToolTipContentArea(Event event, ViewerCell cell, Composite parent) {
		String text = getText(event);
		// Plain or null texts keep the default tool tip of the superclass.
		if (!isHtml(text)) {
			return super.createViewerToolTipContentArea(event, cell, parent);
		}
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(new GridLayout());
		// The Browser constructor throws an SWTError where no browser can be created; the label
		// below takes its place.
		try {
			Browser browser = new Browser(area, SWT.NONE);
			// The browser fills the area with a fixed size hint of 400 by 120.
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			data.widthHint = BROWSER_WIDTH;
			data.heightHint = BROWSER_HEIGHT;
			browser.setLayoutData(data);
			browser.setText(text);
		} catch (SWTError ex) {
			// no browser on this platform
			Label label = new Label(area, SWT.WRAP);
			// The info colours keep the fallback label looking like a plain tool tip.
			label.setBackground(event.display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
			label.setForeground(event.display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
			label.setText(toPlainText(text));
		}
		return area;
	}

	/**
	 * @return whether the tool tip text is HTML: it starts with <code>&lt;html</code>, case ignored
	 */
	static boolean isHtml(String text) {
		// Leading blanks and case are ignored, but "<html" must open the text: " <HTML>..." is
		// HTML, "a <html> documentation" is not.
		return text != null && text.trim().toLowerCase().startsWith("<html");
	}

	/**
	 * @return the text without its tags, a <code>div</code> ending a line
	 */
	static String toPlainText(String html) {
		// Div ends become line breaks before all tags are dropped. "<div>Unresolved</div><hline
		// /><div>Some doc</div>" gives "Unresolved\nSome doc"; the trailing break is trimmed.
		return html.replaceAll("(?i)</div>", "\n").replaceAll("<[^>]*>", "").trim();
	}
}
