/*
 * Handler for the command whose ID is COMMAND_ID. Its execute method ignores the event entirely:
 * it throws UnsupportedOperationException each time, so running the command always ends in that
 * exception.
 */
package com.mia.studio.generation.ui.jface.internal.view.tracestep.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class BrowseVariablesHandler extends AbstractHandler {

  /** The ID of the command to browse the variables. */
  public final static String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.BrowseVariables";

  @Override
  public Object execute(final ExecutionEvent event) throws ExecutionException {
    throw new UnsupportedOperationException();
  }

}
