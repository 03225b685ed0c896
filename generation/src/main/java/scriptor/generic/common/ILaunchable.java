package scriptor.generic.common;

import java.io.File;

/**
 * What a generation runs: a scenario or a unit, with the directory it writes into.
 */
public interface ILaunchable {

	String getName();

	/**
	 * A generation of this launchable writes its files under this directory.
	 */
	File getGenerationDirectory();
}
