package com.mia.openapi.ideAdapter;

import com.mia.openapi.oem.EngineErrorReporter;

/**
 * Lets a host application (a modelling tool) open, show and close the workbench, registered as an
 * OSGi service of this type.
 */
public interface IDEAdapter {

	/**
	 * Opens the workbench, or brings it to front when it is open.
	 * 
	 * @param errorReporter receives the errors of the opening, which happens on another thread; may
	 *            be null
	 */
	void openMia(EngineErrorReporter errorReporter);

	/** Hides (minimizes) the workbench. */
	void closeMia();

	/** @return true if the workbench runs */
	boolean isMiaStarted();

	/** @return true if the adapter is connected to another adapter */
	boolean isConnected();

	/**
	 * @param ideAdapter the adapter to connect to
	 */
	void connectAdapter(IDEAdapter ideAdapter);

	/** Disconnects from the connected adapter. */
	void disconnect();

	/** @return true if the workbench is visible */
	boolean getMiaVisibility();

	/** @return true if the workbench is visible */
	boolean isMiaVisible();

	/** @return the distribution of the host, or null */
	String getMiaDistribution();

	/** @return true if the host is MagicDraw */
	boolean isMagicDrawAdapter();

	/**
	 * @param propertyName a property of the host environment
	 * @return its value, or null
	 */
	String getEnvironmentPropertyValue(String propertyName);

	/** @return the workspace directory */
	String getWorkspaceDirectory();

	/**
	 * @param <T> the service type
	 * @param serviceInterface the service type
	 * @return the OSGi service of that type, or null
	 */
	<T> T getService(Class<T> serviceInterface);
}
