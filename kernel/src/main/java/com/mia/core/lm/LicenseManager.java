package com.mia.core.lm;

import com.mia.itmf.lm.core.ILmManager;
import com.mia.lm.server.LicenceServer;

/**
 * The licence manager of {@link LmUtil}: the licence server of an address or a key directory,
 * and the listener of the connections made through it.
 */
final class LicenseManager implements ILmManager {

	private final LicenceServer fServer;

	private final ToolLmConnectionListener fListener;

	/**
	 * Both are fixed here. LmUtil casts any ILmManager to this class, so managers must come from
	 * createLicenseManager.
	 */
	LicenseManager(final LicenceServer server, final ToolLmConnectionListener listener) {
		fServer = server;
		fListener = listener;
	}

	LicenceServer getServer() {
		return fServer;
	}

	ToolLmConnectionListener getListener() {
		return fListener;
	}
}
