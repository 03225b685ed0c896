package com.mia.studio.transformation.internal.launch;

import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Creates the properties of a transformation launch.
 */
public interface ILaunchPropertiesFactory {

	/**
	 * Both variants build LaunchProperties; the one with no configuration keeps every value in the
	 * object's own map.
	 */
	ILaunchPropertiesFactory INSTANCE = new ILaunchPropertiesFactory() {

		public ILaunchProperties create() {
			return new LaunchProperties(null);
		}

		public ILaunchProperties create(final ILaunchConfiguration configuration) {
			return new LaunchProperties(configuration);
		}
	};

	/**
	 * @return properties held in memory only, as a headless run or the engine API fills them
	 */
	ILaunchProperties create();

	/**
	 * @param configuration
	 *            the launch configuration
	 * @return properties read from the configuration's attributes; what is set is written to a
	 *         working copy of it
	 */
	ILaunchProperties create(ILaunchConfiguration configuration);
}
