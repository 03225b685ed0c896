package com.mia.core.lm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A configuration a tool can be licensed in: an edition (Architect, Developer) in a distribution
 * (Enterprise, Community). The configurations are fixed, sorted from the richest to the poorest,
 * and each includes poorer ones (its children). A configuration has a token when the licence
 * server holds one for it, and is available when it or a configuration including it has one.
 */
public final class MiaConfiguration implements Comparable<MiaConfiguration> {

	/** The Architect edition. */
	public static final String ARCHITECT = "Architect"; //$NON-NLS-1$

	/** The Developer edition. */
	public static final String DEVELOPER = "Developer"; //$NON-NLS-1$

	/** The Enterprise distribution. */
	public static final String ENTERPRISE = "Enterprise"; //$NON-NLS-1$

	/** The Community distribution. */
	public static final String COMMUNITY = "Community"; //$NON-NLS-1$

	/** Developer edition, Community distribution. */
	public static final MiaConfiguration DEVELOPER_COM = new MiaConfiguration(DEVELOPER, COMMUNITY, 3);

	/** Architect edition, Community distribution. */
	public static final MiaConfiguration ARCHITECT_COM = new MiaConfiguration(ARCHITECT, COMMUNITY, 2, DEVELOPER_COM);

	/** Developer edition, Enterprise distribution. */
	public static final MiaConfiguration DEVELOPER_ENT = new MiaConfiguration(DEVELOPER, ENTERPRISE, 1, DEVELOPER_COM);

	/** Architect edition, Enterprise distribution. */
	public static final MiaConfiguration ARCHITECT_ENT = new MiaConfiguration(ARCHITECT, ENTERPRISE, 0, DEVELOPER_ENT,
			ARCHITECT_COM);

	/**
	 * Ranks 0 to 3 in order. Children are declared above their parents because static fields
	 * initialize in text order.
	 */
	private static final List<MiaConfiguration> ALL = Collections
			.unmodifiableList(Arrays.asList(ARCHITECT_ENT, DEVELOPER_ENT, ARCHITECT_COM, DEVELOPER_COM));

	private final String fEdition;

	private final String fDistribution;

	/**
	 * Lower is richer. compareTo looks only at the rank, so a TreeSet merges configurations of
	 * equal rank: ranks must stay distinct.
	 */
	private final int fRank;

	private final List<MiaConfiguration> fChildren;

	/**
	 * Volatile so other threads see the flags. Each flag is seen on its own: the two are not set
	 * together atomically.
	 */
	private volatile boolean fAvailable;

	private volatile boolean fHasToken;

	private MiaConfiguration(final String edition, final String distribution, final int rank,
			final MiaConfiguration... children) {
		fEdition = edition;
		fDistribution = distribution;
		fRank = rank;
		fChildren = Arrays.asList(children);
	}

	/**
	 * @param name
	 *            a configuration name, "Edition Distribution", in any case
	 * @return the configuration of that name, or null
	 */
	public static MiaConfiguration selectMiaConfigurationByName(final String name) {
		MiaConfiguration result = null;
		if (name != null) {
			// Trims and collapses whitespace runs, so "  architect\tenterprise " matches
			// "Architect Enterprise". Names are distinct, so at most one matches.
			String wanted = name.trim().replaceAll("\\s+", " "); //$NON-NLS-1$ //$NON-NLS-2$
			for (MiaConfiguration configuration : ALL) {
				if (configuration.getName().equalsIgnoreCase(wanted)) {
					result = configuration;
				}
			}
		}
		return result;
	}

	/**
	 * Makes every configuration unavailable, before the licence server is asked again.
	 */
	public static void resetAvailabilities() {
		for (MiaConfiguration configuration : ALL) {
			configuration.fAvailable = false;
			configuration.fHasToken = false;
		}
	}

	/**
	 * Records that the licence server holds a token for this configuration: it and the
	 * configurations it includes become available.
	 */
	void setHasToken() {
		fHasToken = true;
		fAvailable = true;
		for (MiaConfiguration child : getAllChildConfigurations()) {
			// Children become available but get no token: getHasToken stays false for them.
			child.fAvailable = true;
		}
	}

	/**
	 * @return the name, "Edition Distribution"
	 */
	public String getName() {
		return fEdition + ' ' + fDistribution;
	}

	public String getEdition() {
		return fEdition;
	}

	public String getDistribution() {
		return fDistribution;
	}

	public boolean isCommunity() {
		return COMMUNITY.equals(fDistribution);
	}

	public boolean isArchitect() {
		return ARCHITECT.equals(fEdition);
	}

	/**
	 * @return whether the licence server holds a token for this configuration or for one that
	 *         includes it
	 */
	public boolean getAvailable() {
		return fAvailable;
	}

	/**
	 * @return whether the licence server holds a token for this configuration
	 */
	public boolean getHasToken() {
		return fHasToken;
	}

	/**
	 * @return the configurations that include this one, the richest first
	 */
	public List<MiaConfiguration> getParentConfigurations() {
		List<MiaConfiguration> result = new ArrayList<MiaConfiguration>();
		for (MiaConfiguration configuration : ALL) {
			// Follows the order of ALL. For example, Developer Community gives Architect
			// Enterprise, Developer Enterprise, Architect Community.
			if (configuration.getAllChildConfigurations().contains(this)) {
				result.add(configuration);
			}
		}
		return result;
	}

	/**
	 * @return the configurations this one includes, directly or not
	 */
	public Set<MiaConfiguration> getAllChildConfigurations() {
		// The set drops configurations reached by two paths. Architect Enterprise gives Developer
		// Enterprise, Developer Community, Architect Community, with Developer Community only
		// once. The recursion ends because no configuration includes itself.
		Set<MiaConfiguration> result = new LinkedHashSet<MiaConfiguration>();
		for (MiaConfiguration child : fChildren) {
			result.add(child);
			result.addAll(child.getAllChildConfigurations());
		}
		return result;
	}

	/**
	 * Sorts the richest configuration first.
	 */
	public int compareTo(final MiaConfiguration other) {
		// Integer.compare avoids the overflow of subtracting ranks.
		return Integer.compare(fRank, other.fRank);
	}

	@Override
	public String toString() {
		return getName();
	}
}
