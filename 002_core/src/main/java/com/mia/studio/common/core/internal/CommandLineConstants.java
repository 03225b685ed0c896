package com.mia.studio.common.core.internal;

/**
 * Exposes the MIA command line constants.
 */
public final class CommandLineConstants {

	/**
	 * Floating server address.
	 */
	public static final String MIA_LM_SERVER_ADDRESS = "mia.lm.serverAddress"; //$NON-NLS-1$

	/**
	 * Floating mode.
	 */
	public static final String MIA_LM_FLOATING_MODE = "mia.lm.floatingMode"; //$NON-NLS-1$

	/**
	 * License manager directory.
	 */
	public static final String MIA_LM_DIRECTORY = "mia.lm.directory"; //$NON-NLS-1$

	/**
	 * User directory.
	 */
	public static final String MIA_USER_DIRECTORY = "mia.user.directory"; //$NON-NLS-1$

	/**
	 * Distribution command line option.
	 */
	public static final String MIA_LICENSE_DISTRIBUTION = "mia.distribution"; //$NON-NLS-1$

	/**
	 * Edition command line option.
	 */
	public static final String MIA_LICENSE_EDITION = "mia.edition"; //$NON-NLS-1$

	/**
	 * The logs life duration.
	 */
	public static final String MIA_LOGS_LIFE_DURATION = "mia.logs.lifeDuration"; //$NON-NLS-1$

	/**
	 * The logs life duration unit.
	 */
	public static final String MIA_LOGS_LIFE_DURATION_UNIT = "mia.logs.lifeDurationUnit"; //$NON-NLS-1$

	/**
	 * Constructor.
	 */
	private CommandLineConstants() {
		// Does Nothing
	}

}
