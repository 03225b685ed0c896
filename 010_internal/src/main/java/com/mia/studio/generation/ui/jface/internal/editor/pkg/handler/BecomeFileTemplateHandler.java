/*
 * Turns the selected action into a file template by passing "FileTemplate" as the target type to
 * the base mutation handler.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.handler;

import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.MOFAction;

public class BecomeFileTemplateHandler extends AbstractActionMutationHandler {

	/** command id of this handler */
	public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.BecomeFileTemplate";

	public BecomeFileTemplateHandler() {
		super("FileTemplate");
	}

	@Override
	protected boolean couldMutateAction(MOFAction anAction) {
		return !(anAction instanceof FileTemplate);
	}

}
