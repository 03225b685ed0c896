package com.mia.internal.core.resource;

/**
 * The protection a project unit (a package, for instance) is written with.
 */
public final class ProjectUnitLock {

	/** No protection: anyone may read and change the unit. */
	public static final ProjectUnitLock NOT_LOCKED = new ProjectUnitLock("not locked"); //$NON-NLS-1$

	private final String name;

	/**
	 * Private, so the constants are the only instances and may be compared by identity.
	 */
	private ProjectUnitLock(final String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
