package com.mia.core.lm;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The licence connection of a tool: the configuration and the rights the licence server granted,
 * none when it refused.
 */
public final class ToolLmConnection {

	private final MiaConfiguration fConfiguration;

	private final Set<String> fRights;

	private final String fMessage;

	private final int fDaysLeft;

	private final String fKeySupplier;

	private final ToolLmConnectionListener fListener;

	ToolLmConnection(final MiaConfiguration configuration, final Set<String> rights, final String message,
			final int daysLeft, final String keySupplier, final ToolLmConnectionListener listener) {
		fConfiguration = configuration;
		// Copied, so later changes to the caller's set do not reach this connection. rights must
		// not be null: HashSet rejects a null collection.
		fRights = Collections.unmodifiableSet(new HashSet<String>(rights));
		fMessage = message;
		fDaysLeft = daysLeft;
		fKeySupplier = keySupplier;
		fListener = listener;
	}

	/**
	 * Creates a refused connection.
	 */
	static ToolLmConnection refused(final String message, final ToolLmConnectionListener listener) {
		// The null configuration is what marks the connection as refused; isOpened rests on it.
		return new ToolLmConnection(null, Collections.<String> emptySet(), message, 0, null, listener);
	}

	/**
	 * @return whether the licence was granted
	 */
	public boolean isOpened() {
		return fConfiguration != null;
	}

	/**
	 * @return the granted configuration, null when the licence was refused
	 */
	public MiaConfiguration getConfiguration() {
		return fConfiguration;
	}

	/**
	 * @param right
	 *            a right, e.g. "engineAPI"
	 * @return whether the licence grants it
	 */
	public boolean isGranted(final String right) {
		// Rights count only on an opened connection.
		return isOpened() && fRights.contains(right);
	}

	/**
	 * @return the server's message
	 */
	public String getMessage() {
		return fMessage;
	}

	/**
	 * @return the server's refusal message, an empty string when the licence was granted
	 */
	public String getConnectionError() {
		// A granted connection gives "" even when the server sent a message; a refused one with no
		// message also gives "".
		return isOpened() || fMessage == null ? "" : fMessage; //$NON-NLS-1$
	}

	/**
	 * @return the days left on the licence
	 */
	public int getDaysLeft() {
		return fDaysLeft;
	}

	/**
	 * @return who supplied the licence key, null when none
	 */
	public String getElectedLicenseKeySupplier() {
		return fKeySupplier;
	}

	/**
	 * Gives the licence back.
	 */
	public void close() {
		// A refused connection notifies nothing. Each call on an opened one notifies again,
		// passing the configuration name as the message.
		if (isOpened() && fListener != null) {
			fListener.closed(fConfiguration.getName());
		}
	}
}
