package scriptor.generic.kernel;

import scriptor.generic.profiles.BasicProfile;

/**
 * A profile of a loaded project, over the profile read from its .prf file.
 */
public class Profile {

	private final BasicProfile basic;

	/**
	 * The profile is kept as read; Project reads its package names to order the packages.
	 */
	public Profile(final BasicProfile basic) {
		this.basic = basic;
	}

	/**
	 * @return the profile as read from its file.
	 */
	public BasicProfile getBasicProfile() {
		return basic;
	}
}
