/*
 * Resolves a step's file template by looking up the step's name, with zero parameters, on the
 * step's applicable meta-object.
 */
package scriptor.generic.kernel;

import scriptor.generic.packages.BasicGenerationStep;

/**
 * A step calling a file template.
 */
public class FileTemplateCall extends GenerationStepCall {

	public FileTemplateCall(final Scenario scenario, final BasicGenerationStep basic) {
		super(scenario, basic);
	}

	public FileTemplate getCalledAction() {
		MetaObjectFacade type = getApplicableType();
		// Gives null when the applicable type is unresolved or the action found is no file
		// template.
		MOFAction action = type == null ? null : type.getActionNamed(new ManageableAction.Signature(getBasicStep().getName(), 0));
		return action instanceof FileTemplate ? (FileTemplate) action : null;
	}

	@Override
	public GenerationStep getCalledElement() {
		return getCalledAction();
	}
}
