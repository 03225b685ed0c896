package com.mia.studio.generation.ui.jface.internal.view.tracestep.handlers;

import com.mia.studio.generation.ui.jface.internal.view.tracestep.ITraceStepView;
import com.mia.studio.generation.ui.jface.internal.view.tracestep.ITraceStepViewFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * A handler to link this view with the traces tree view.
 */
public class LinkWithTracesTreeHandler extends AbstractHandler {

  /** The ID of the command to link with the traces tree view. */
  public final static String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.LinkWithTracesTreeView";

  @Override
  public Object execute(final ExecutionEvent event) throws ExecutionException {

    ITraceStepView traceStepView = ITraceStepViewFactory.INSTANCE.openView(true);

    Command command = event.getCommand();
    // toggleCommandState returns the previous state, so its negation is the newly toggled state
    // that gets applied.
    boolean toggled = HandlerUtil.toggleCommandState(command);
    traceStepView.linkWithTracesTree(!toggled);

    return null;
  }
}
