package scriptor.trans;

import com.mia.core.lm.ToolLmConnection;

import scriptor.AbstractScriptorEdition;

/**
 * The edition of the transformation engine and its rights, as the licence grants them. Without a
 * granted licence every right is refused.
 */
public class ScriptorEdition extends AbstractScriptorEdition {

	/** The right to edit the rules of rule sets. */
	protected static final String RIGHT_EDIT_RULES = "transformation.editRules"; //$NON-NLS-1$

	/** The right to record traces of evaluations. */
	protected static final String RIGHT_TRACES = "transformation.traces"; //$NON-NLS-1$

	/** The architect edition of the community distribution, with no licence connection: no right. */
	public static final ScriptorEdition ARCHITECT_COM = new ScriptorEdition(Edition.ARCHITECT);

	/**
	 * @param connection
	 *            the licence connection, may be null
	 */
	public ScriptorEdition(final ToolLmConnection connection) {
		super(connection);
	}

	/**
	 * For fixed editions such as ARCHITECT_COM, which have no licence connection and so get no
	 * right.
	 */
	private ScriptorEdition(final Edition edition) {
		super(edition);
	}

	/**
	 * @return whether rules may be edited
	 */
	public boolean canEditRules() {
		// Decided by the licence through the key string, not by the edition.
		return isGranted(RIGHT_EDIT_RULES);
	}

	/**
	 * @return whether evaluations may record traces
	 */
	public boolean canUseTraces() {
		return isGranted(RIGHT_TRACES);
	}
}
