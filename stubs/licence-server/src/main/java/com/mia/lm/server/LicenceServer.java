/*
 * Stand-in for the licence server, which is not rebuilt: a small working replacement (own code)
 * with only the members that the licence client (com.mia.core.lm) calls.
 * IT REFUSES EVERY REQUEST: it covers no configuration and grants no right, whatever the address,
 * licence directory, key, edition, distribution or date it is asked with.
 */
package com.mia.lm.server;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

/**
 * A licence server reached at an address, or through the licence keys of a directory.
 */
public final class LicenceServer {

	/** What every answer of this stand-in says. */
	public static final String REFUSAL = "the licence server is not available (stand-in that refuses every request)"; //$NON-NLS-1$

	private final String fAddress;

	private final File fLicencesDirectory;

	private LicenceServer(final String address, final File licencesDirectory) {
		fAddress = address;
		fLicencesDirectory = licencesDirectory;
	}

	/**
	 * Opens the server of the given address, or the one that the keys of the given directory name.
	 * 
	 * @param address
	 *            the server address, may be null or empty
	 * @param licencesDirectory
	 *            the directory of the licence keys, may be null
	 * @return the server
	 */
	public static LicenceServer open(final String address, final File licencesDirectory) {
		return new LicenceServer(address, licencesDirectory);
	}

	/**
	 * Gives the names ("Edition Distribution") of the configurations that this server holds
	 * tokens for.
	 * 
	 * @return always empty: this stand-in holds no token
	 */
	public List<String> listConfigurations() {
		return Collections.emptyList();
	}

	/**
	 * Asks a licence for a tool in a configuration.
	 * 
	 * @param tool
	 *            the tool asking
	 * @param edition
	 *            the edition asked
	 * @param distribution
	 *            the distribution asked
	 * @return always a refusal
	 */
	public LicenceAnswer request(final String tool, final String edition, final String distribution) {
		String where = fAddress != null && fAddress.length() > 0 ? fAddress : String.valueOf(fLicencesDirectory);
		return new LicenceAnswer(MessageFormat.format("Licence refused for {0} {1} {2} from {3}: {4}", //$NON-NLS-1$
				tool, edition, distribution, where, REFUSAL));
	}
}
