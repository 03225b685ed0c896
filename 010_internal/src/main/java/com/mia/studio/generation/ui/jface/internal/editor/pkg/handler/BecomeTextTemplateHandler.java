/*
 * Turns the selected action into a text template by passing "Script" as the target type to the
 * base mutation handler.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.handler;

import com.mia.studio.generation.core.internal.fs.util.IActionSelector;

import scriptor.generic.kernel.MOFAction;

public class BecomeTextTemplateHandler  extends AbstractActionMutationHandler {

	/** command id of this handler */
	public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.BecomeTextTemplate";

	public BecomeTextTemplateHandler() {
		super("Script");
	}

	@Override
	protected boolean couldMutateAction(MOFAction anAction) {
		return !IActionSelector.TEXT_TEMPLATE_SELECTOR.validate(anAction);
	}

}
