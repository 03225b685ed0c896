/*
 * Handler for the command whose ID is COMMAND_ID. Its execute method does not act on the event: it
 * throws UnsupportedOperationException each time, so running the command always ends in that
 * exception.
 */
package com.mia.studio.generation.ui.jface.internal.view.tracestep.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class BrowseSelectedScriptHandler extends AbstractHandler {

  public final static String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.BrowseSelectedScript";

  @Override
  public Object execute(final ExecutionEvent event) throws ExecutionException {
    throw new UnsupportedOperationException();
  }


}
