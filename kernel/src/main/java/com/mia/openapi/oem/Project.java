package com.mia.openapi.oem;

import com.mia.metamodel.MetamodelDefinition;

import java.io.File;

/**
 * The project loaded by an engine.
 */
public interface Project {

	/**
	 * An artefact (package, profile, rule set...) of a project.
	 */
	interface Artefact {

		/** @return the bundle holding the artefact */
		String getBundleSymbolicName();

		/** @return the path of the artefact in its bundle */
		String getPath();
	}

	/** @return the name of the project */
	String getName();

	/** @return the bundle of the project */
	String getBundleSymbolicName();

	/** @return the metamodels of the project */
	MetamodelDefinition[] getMetaModels();

	/**
	 * @return the files of the project's artefacts
	 * @deprecated use {@link #getProjectElementArtefacts()}
	 */
	@Deprecated
	File[] getProjectElementFiles();

	/** @return the artefacts of the project */
	Artefact[] getProjectElementArtefacts();

	/** @return the public scenarios */
	Scenario[] getScenarios();

	/**
	 * @param name a scenario name
	 * @return the public scenario of that name, or null
	 */
	Scenario getScenario(String name);

	/** @return true once the project is removed from its engine */
	boolean isRemoved();

	/** Removes the project from its engine. */
	void remove();

	/**
	 * Loads the project again.
	 * 
	 * @param monitor the monitor of the loading, or null
	 * @throws EngineException if the project is removed or cannot be loaded
	 */
	void reload(ProjectMonitor monitor) throws EngineException;
}
