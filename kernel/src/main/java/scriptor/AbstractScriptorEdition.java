package scriptor;

import com.mia.core.lm.MiaConfiguration;
import com.mia.core.lm.ToolLmConnection;
import com.mia.metamodel.MiaResourceFactory;
import com.mia.resource.ConnectorException;

import java.text.MessageFormat;

/**
 * The edition the engine runs in, and the rights it has. The edition and the distribution are
 * those of the configuration the licence server granted; a right is had only when the licence
 * grants it. Without a granted licence the engine runs unlicensed, in the community
 * distribution, with every right refused.
 */
public abstract class AbstractScriptorEdition {

	/**
	 * The editions.
	 */
	public enum Edition {
		/** No licence was granted. */
		UNLICENSED("Unlicensed"), //$NON-NLS-1$
		/** The edition that runs and uses generators. */
		DEVELOPER(MiaConfiguration.DEVELOPER),
		/** The edition that also writes generators. */
		ARCHITECT(MiaConfiguration.ARCHITECT);

		private final String fName;

		Edition(final String name) {
			fName = name;
		}

		/**
		 * @return the name shown to the user
		 */
		public String getName() {
			return fName;
		}
	}

	/**
	 * The distributions.
	 */
	public enum Distribution {
		/** The free distribution. */
		COMMUNITY(MiaConfiguration.COMMUNITY),
		/** The distribution with every model format. */
		ENTERPRISE(MiaConfiguration.ENTERPRISE);

		private final String fName;

		Distribution(final String name) {
			fName = name;
		}

		/**
		 * @return the name shown to the user
		 */
		public String getName() {
			return fName;
		}

		/**
		 * @return whether this is the community distribution
		 */
		public boolean isCommunity() {
			return this == COMMUNITY;
		}
	}

	/** The right to call the engine through its Java API. */
	protected static final String RIGHT_ENGINE_API = "engineAPI"; //$NON-NLS-1$

	/** The right to give the engine's Java API models of one's own. */
	protected static final String RIGHT_ENGINE_API_ADVANCED_MODEL_USE = "engineAPI.advancedModelUse"; //$NON-NLS-1$

	private final Edition fEdition;

	private final Distribution fDistribution;

	private final ToolLmConnection fConnection;

	/**
	 * Creates the edition of a licence connection: the granted configuration's, or unlicensed in the
	 * community distribution when the licence was refused.
	 * 
	 * @param connection
	 *            the licence connection, may be null
	 */
	protected AbstractScriptorEdition(final ToolLmConnection connection) {
		// A null connection and a connection with no granted configuration both give unlicensed,
		// community.
		MiaConfiguration configuration = connection == null ? null : connection.getConfiguration();
		if (configuration == null) {
			fEdition = Edition.UNLICENSED;
			fDistribution = Distribution.COMMUNITY;
		} else {
			// Any configuration that is not architect gives DEVELOPER. The distribution is decided
			// on its own, so an architect configuration may still be community.
			fEdition = configuration.isArchitect() ? Edition.ARCHITECT : Edition.DEVELOPER;
			fDistribution = configuration.isCommunity() ? Distribution.COMMUNITY : Distribution.ENTERPRISE;
		}
		fConnection = connection;
	}

	/**
	 * Creates an edition with no licence connection: it runs in the community distribution and
	 * has no right.
	 * 
	 * @param edition
	 *            the edition
	 */
	protected AbstractScriptorEdition(final Edition edition) {
		// With no connection isGranted is always false, whatever edition is given.
		fEdition = edition;
		fDistribution = Distribution.COMMUNITY;
		fConnection = null;
	}

	public Edition getEdition() {
		return fEdition;
	}

	public Distribution getDistribution() {
		return fDistribution;
	}

	/**
	 * @param right
	 *            a right
	 * @return whether the licence grants it
	 */
	protected final boolean isGranted(final String right) {
		// Rights are asked of the connection each time; they are not fixed when the edition is
		// made.
		return fConnection != null && fConnection.isGranted(right);
	}

	/**
	 * @return whether the engine can be called through its Java API
	 */
	public boolean canUseEngineAPI() {
		return isGranted(RIGHT_ENGINE_API);
	}

	/**
	 * @return whether the engine's Java API can be given models of one's own
	 */
	public boolean canUseEngineAPIForAdvancedModelUse() {
		return isGranted(RIGHT_ENGINE_API_ADVANCED_MODEL_USE);
	}

	/**
	 * Checks that the distribution allows reading and writing models through a format: only a
	 * licensed enterprise distribution does.
	 * 
	 * @param factory
	 *            the model format
	 * @throws ConnectorException
	 *             if the distribution does not allow it
	 */
	public void checkRequiredDistributionForConnector(final MiaResourceFactory factory) throws ConnectorException {
		// Only the distribution is checked, not the edition. An unlicensed edition is always
		// community, so it is always refused here. A null factory is allowed and only changes the
		// message.
		if (getDistribution().isCommunity()) {
			throw new ConnectorException(MessageFormat.format(
					"The model format \"{0}\" needs the {1} distribution; the engine runs in the {2} distribution ({3})", //$NON-NLS-1$
					factory == null ? null : factory.getName(), Distribution.ENTERPRISE.getName(),
					getDistribution().getName(), fEdition.getName()));
		}
	}
}
