/*
 * Turns the selected action into a macro by passing "Macro" as the target type to the base
 * mutation handler.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.handler;

import com.mia.studio.generation.core.internal.fs.util.IActionSelector;

import scriptor.generic.kernel.MOFAction;

public class BecomeMacroHandler extends AbstractActionMutationHandler {

	/** command id of this handler */
	public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.BecomeMacro";

	public BecomeMacroHandler() {
		super("Macro");
	}

	@Override
	protected boolean couldMutateAction(MOFAction anAction) {
		return !IActionSelector.MACRO_SELECTOR.validate(anAction);
	}

}
