/*
 * Metrics view part whose export actions are routed through the workbench handler service as
 * commands, one command id for XML export and one for CSV.
 */
package com.mia.studio.generation.ui.jface.internal.view.metrics;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

/**
 * A view for displaying generation metrics.
 * 
 */
public class MetricsView extends ViewPart implements IMetricsView {

	/** The ID of the view as specified by the extension. */
	public static String viewID = "com.mia.studio.generation.ui.jface.MetricsView";

	@Override
	public void createPartControl(Composite parent) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setFocus() {
		throw new UnsupportedOperationException();
	}

    /**
     * Runs the command through the site's handler service with the given SWT event, which is null
     * for both exports. Any failure, such as an undefined command or a disabled handler, is
     * rethrown as an unchecked IllegalStateException.
     */
    private void executeCommand( String commandId, Event event ) {
        try {
            IHandlerService service = getSite().getService(IHandlerService.class);
            service.executeCommand( commandId, event );
        } catch (Exception ex) {
            throw new IllegalStateException( ex );
        }
    }

	@Override
	public void doActionExportMetricsXMLFormat() {
		executeCommand("com.mia.studio.generation.ui.jface.commands.ExportMetricsXML",
				null);
		
		throw new UnsupportedOperationException();
	}

	@Override
	public void doActionExportMetricsCSVFormat() {
		executeCommand("com.mia.studio.generation.ui.jface.commands.ExportMetricsCSV",
				null);
		
		throw new UnsupportedOperationException();
	}

}
