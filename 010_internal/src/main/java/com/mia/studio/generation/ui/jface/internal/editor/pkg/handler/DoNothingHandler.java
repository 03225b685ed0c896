/*
 * Provides one shared handler instance whose execution changes nothing, so a command can be bound
 * to a handler that has no effect.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler that does nothing.
 */
public class DoNothingHandler extends AbstractHandler {

  /**
   * Do nothing handler singleton.
   */
  public static final DoNothingHandler INSTANCE = new DoNothingHandler();

  /*
   * (non-Javadoc)
   * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.
   * ExecutionEvent )
   */
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // Null is the command result; the event is not read.
    return null;
  }

}
