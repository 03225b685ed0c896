package com.mia.studio.generation.ui.jface.internal.view.metrics.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler used to export the metrics in XML format.
 * 
 * @see AbstractHandler
 */
public class ExportMetricsXMLFormatHandler extends AbstractHandler {
	
	  @Override
	  public Object execute( ExecutionEvent ev ) throws ExecutionException {
		  	    
	    // Any execution of this command ends in UnsupportedOperationException.
	    throw new UnsupportedOperationException();
	  }
	}
