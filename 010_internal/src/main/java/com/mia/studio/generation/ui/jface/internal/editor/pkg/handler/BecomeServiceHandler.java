/*
 * Turns the selected action into a service by passing "MacroService" as the target type to the
 * base mutation handler.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.handler;

import com.mia.studio.generation.core.internal.fs.util.IActionSelector;

import scriptor.generic.kernel.MOFAction;

public class BecomeServiceHandler extends AbstractActionMutationHandler {

	/** command id of this handler */
	public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.BecomeService";

	public BecomeServiceHandler() {
		super("MacroService");
	}

	@Override
	protected boolean couldMutateAction(MOFAction anAction) {
		return !IActionSelector.SERVICE_SELECTOR.validate(anAction);
	}

}
