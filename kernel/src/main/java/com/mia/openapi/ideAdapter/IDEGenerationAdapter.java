package com.mia.openapi.ideAdapter;

import com.mia.openapi.oem.EngineException;

import java.util.Collection;
import java.util.List;

/**
 * Lets a host application run generations in the workbench, registered as an OSGi service of this
 * type.
 */
public interface IDEGenerationAdapter {

	/**
	 * Runs a generation launch configuration.
	 * 
	 * @param launcherName the name of the launch configuration
	 * @param waitTaskEnd true to return only when the generation is over
	 * @throws EngineException if the generation cannot be run
	 */
	void generateFromLauncher(String launcherName, boolean waitTaskEnd) throws EngineException;

	/**
	 * Runs a generation unit on model elements, through a unit launch configuration of the model.
	 * 
	 * @param metamodel the name of the metamodel of the model
	 * @param modelURI the URI of the model
	 * @param objects the model elements
	 * @param waitTaskEnd true to return only when the generation is over
	 * @return the name of the launch configuration used
	 * @throws EngineException if the generation cannot be run
	 */
	String launchGenerationUnit(String metamodel, String modelURI, Collection<Object> objects, boolean waitTaskEnd)
			throws EngineException;

	/**
	 * @param metamodel the name of a metamodel
	 * @return the names of the generation launch configurations of that metamodel (read-only)
	 */
	List<String> getAvailableLaunchConfigurations(String metamodel);
}
