package scriptor.generic;

import com.mia.core.lm.ToolLmConnection;

import scriptor.AbstractScriptorEdition;

/**
 * The edition of the generation engine and its rights, as the licence grants them. Without a
 * granted licence every right is refused.
 */
public class ScriptorEdition extends AbstractScriptorEdition {

	/** The right to run generations from the command line. */
	protected static final String RIGHT_COMMAND_LINE = "generation.commandLine"; //$NON-NLS-1$

	/** The right to measure generations. */
	protected static final String RIGHT_METRICS = "generation.metrics"; //$NON-NLS-1$

	/** The right to record traces of generations. */
	protected static final String RIGHT_TRACES = "generation.traces"; //$NON-NLS-1$

	/** The right to give the generation context its keys before a generation. */
	protected static final String RIGHT_PREINITIALIZE_CONTEXT = "generation.preinitializeContextKeys"; //$NON-NLS-1$

	/** The right to edit the scripts of packages. */
	protected static final String RIGHT_EDIT_SCRIPTS = "generation.editScripts"; //$NON-NLS-1$

	/** The right to mark actions evaluated once per object. */
	protected static final String RIGHT_SINGLE_EVALUATION = "generation.singleEvaluation"; //$NON-NLS-1$

	/**
	 * @param connection the licence connection, may be null.
	 */
	public ScriptorEdition(final ToolLmConnection connection) {
		// The connection may be null; what that means for the rights is left to the parent class.
		super(connection);
	}

	/**
	 * @return whether generations may run from the command line.
	 */
	public boolean canUseCommandLine() {
		// Each check asks for one right by its exact name, so renaming a constant stops it
		// matching what the licence grants.
		return isGranted(RIGHT_COMMAND_LINE);
	}

	/**
	 * @return whether generations may be measured.
	 */
	public boolean canUseMetrics() {
		return isGranted(RIGHT_METRICS);
	}

	/**
	 * @return whether generations may record traces.
	 */
	public boolean canUseGenerationTraces() {
		return isGranted(RIGHT_TRACES);
	}

	/**
	 * @return whether the context keys may be given before a generation.
	 */
	public boolean canPreinitializeContextKeys() {
		return isGranted(RIGHT_PREINITIALIZE_CONTEXT);
	}

	/**
	 * @return whether the scripts of packages may be edited.
	 */
	public boolean canEditScripts() {
		return isGranted(RIGHT_EDIT_SCRIPTS);
	}

	/**
	 * @return whether actions may be marked evaluated once per object.
	 */
	public boolean canUseSingleEvaluation() {
		return isGranted(RIGHT_SINGLE_EVALUATION);
	}
}
