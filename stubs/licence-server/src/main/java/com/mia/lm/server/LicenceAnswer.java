/*
 * Stand-in for the licence server, which is not rebuilt: a small working replacement (own code)
 * with only the members that the licence client (com.mia.core.lm) calls.
 * IT REFUSES EVERY REQUEST: every answer it gives is a refusal that grants no right.
 */
package com.mia.lm.server;

import java.util.Collections;
import java.util.Set;

/**
 * The answer of the licence server to a request.
 */
public final class LicenceAnswer {

	private final String fMessage;

	LicenceAnswer(final String message) {
		fMessage = message;
	}

	/**
	 * @return whether the licence is granted: never with this stand-in
	 */
	public boolean isGranted() {
		return false;
	}

	/**
	 * @return the server's message
	 */
	public String getMessage() {
		return fMessage;
	}

	/**
	 * @return the rights that the licence grants: none with this stand-in
	 */
	public Set<String> getRights() {
		return Collections.emptySet();
	}

	/**
	 * @return the days left on the licence: none with this stand-in
	 */
	public int getDaysLeft() {
		return 0;
	}

	/**
	 * @return who supplied the licence key: nobody with this stand-in
	 */
	public String getKeySupplier() {
		return null;
	}
}
