package com.mia.core.lm;

import com.mia.itmf.lm.core.ILmManager;
import com.mia.lm.server.LicenceAnswer;
import com.mia.lm.server.LicenceServer;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The licence client: it asks the licence server which configurations it holds tokens for, and
 * asks it a licence for a tool. Only the server's grant gives a configuration and rights; any
 * refusal or failure gives a connection with none.
 */
public final class LmUtil {

	private LmUtil() {
	}

	/**
	 * Creates a licence manager.
	 * 
	 * @param licencesDirectory
	 *            the directory of the licence keys, may be null
	 * @param serverAddress
	 *            the address of the licence server, may be null or empty
	 * @param listener
	 *            hears the connections made through the manager, may be null
	 * @return the manager
	 */
	public static ILmManager createLicenseManager(final File licencesDirectory, final String serverAddress,
			final ToolLmConnectionListener listener) {
		// The server is opened once, here, and is shared by every later call made with this
		// manager.
		return new LicenseManager(LicenceServer.open(serverAddress, licencesDirectory), listener);
	}

	/**
	 * Asks the licence server which configurations it holds tokens for, and marks them and the
	 * configurations they include available.
	 * 
	 * @param manager
	 *            a manager of {@link #createLicenseManager(File, String, ToolLmConnectionListener)}
	 * @return the available configurations, sorted from the richest
	 */
	public static List<MiaConfiguration> getAvailableConfigurations(final ILmManager manager) {
		// A TreeSet by rank keeps a configuration once, even when it is listed and also included,
		// and sorts the richest first. For example, tokens for Architect Enterprise and Developer
		// Community give all four, ranks 0 to 3.
		Set<MiaConfiguration> available = new TreeSet<MiaConfiguration>();
		for (String name : ((LicenseManager) manager).getServer().listConfigurations()) {
			MiaConfiguration configuration = MiaConfiguration.selectMiaConfigurationByName(name);
			// Names that match no configuration are skipped.
			if (configuration != null) {
				// This never clears a flag: flags from earlier calls stay set until
				// MiaConfiguration.resetAvailabilities.
				configuration.setHasToken();
				available.add(configuration);
				available.addAll(configuration.getAllChildConfigurations());
			}
		}
		return new ArrayList<MiaConfiguration>(available);
	}

	/**
	 * Asks a licence for a tool. The configuration asked is the one named by the edition and the
	 * distribution when it is available, else the one the listener chooses among the available
	 * ones. The connection holds a configuration and rights only when the server grants them.
	 * 
	 * @param manager
	 *            a manager of {@link #createLicenseManager(File, String, ToolLmConnectionListener)}
	 * @param tool
	 *            the tool asking
	 * @param edition
	 *            the edition wanted, may be null
	 * @param distribution
	 *            the distribution wanted, may be null
	 * @return the connection, refused when the server does not grant the licence
	 */
	public static ToolLmConnection connect(final ILmManager manager, final String tool, final String edition,
			final String distribution) {
		// This cast is outside the try, so a manager of another class fails here rather than as a
		// refusal.
		LicenseManager licenseManager = (LicenseManager) manager;
		ToolLmConnectionListener listener = licenseManager.getListener();
		ToolLmConnection result;
		try {
			List<MiaConfiguration> available = getAvailableConfigurations(manager);
			// A null part is concatenated as "null" and matches nothing, so the listener is asked.
			// For example, "architect" with a null distribution gives "architect null".
			MiaConfiguration configuration = MiaConfiguration.selectMiaConfigurationByName(edition + ' ' + distribution);
			if ((configuration == null || !available.contains(configuration)) && listener != null) {
				// The listener gets a copy, so sorting it leaves available unchanged.
				configuration = listener.getSelectedConfiguration(new ArrayList<MiaConfiguration>(available));
			}
			// When nothing is chosen, the edition and distribution are sent as given.
			LicenceAnswer answer = licenseManager.getServer().request(tool,
					configuration != null ? configuration.getEdition() : edition,
					configuration != null ? configuration.getDistribution() : distribution);
			// A grant alone is not enough. A configuration the server did not list, for instance
			// one the listener chose, gives a refused connection.
			if (answer.isGranted() && configuration != null && available.contains(configuration)) {
				result = new ToolLmConnection(configuration, answer.getRights(), answer.getMessage(),
						answer.getDaysLeft(), answer.getKeySupplier(), listener);
				if (listener != null) {
					listener.opened(answer.getMessage());
				}
			} else {
				result = ToolLmConnection.refused(answer.getMessage(), listener);
				if (listener != null) {
					listener.refused(answer.getMessage());
				}
			}
		} catch (RuntimeException ex) {
			String message = MessageFormat.format("The licence server could not be asked for {0}: {1}", tool, ex); //$NON-NLS-1$
			result = ToolLmConnection.refused(message, listener);
			if (listener != null) {
				listener.failed(message);
			}
		}
		return result;
	}
}
