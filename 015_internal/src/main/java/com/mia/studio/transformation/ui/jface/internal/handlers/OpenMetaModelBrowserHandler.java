/*
 * Command handler that opens the metamodel browser through MetamodelBrowserOpener, ignoring the
 * event and returning null as its result.
 */
package com.mia.studio.transformation.ui.jface.internal.handlers;

import com.mia.studio.transformation.ui.jface.internal.modelbrowser.MetamodelBrowserOpener;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenMetaModelBrowserHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MetamodelBrowserOpener.open();
		return null;
	}

}
