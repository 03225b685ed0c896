package scriptor.generic.kernel.internal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.Profile;
import scriptor.generic.kernel.Project;
import scriptor.generic.profiles.BasicProfile;

/**
 * Checks the profiles of a project: two packages of a profile defining an action of the same
 * signature on the same meta-object are in conflict (the package listed first wins).
 */
public class BasicProfilesManager {

	private final Project project;

	public BasicProfilesManager(final Project project) {
		this.project = project;
	}

	/**
	 * @return one line per conflict, empty when there is none.
	 */
	public String getConflictsMessage() {
		StringBuilder result = new StringBuilder();
		for (Iterator<Profile> profiles = project.getProfiles(); profiles.hasNext();) {
			BasicProfile profile = profiles.next().getBasicProfile();
			// This map is reset for each profile, so only packages of the same profile can
			// conflict.
			Map<String, String> seen = new HashMap<String, String>();
			for (String name : profile.getPackageNames()) {
				Package pkg = project.getPackage(name);
				if (pkg == null) {
					// A package the profile lists but the project lacks is reported and then
					// skipped.
					result.append(profile.getName()).append(": no package ").append(name).append('\n'); //$NON-NLS-1$
					continue;
				}
				for (MOFAction action : pkg.getActions()) {
					String key = action.getBasicElement().getMetaObject() + "::" + action.getSignature(); //$NON-NLS-1$
					String first = seen.get(key);
					if (first == null) {
						// The first package listed keeps the key. Each later one is reported
						// against that first package.
						seen.put(key, name);
					} else if (!first.equals(name)) {
						result.append(profile.getName()).append(": ").append(key).append(" in ").append(first) //$NON-NLS-1$ //$NON-NLS-2$
								.append(" and ").append(name).append('\n'); //$NON-NLS-1$
					}
				}
			}
		}
		return result.toString();
	}
}
