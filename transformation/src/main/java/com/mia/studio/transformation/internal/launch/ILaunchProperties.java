package com.mia.studio.transformation.internal.launch;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * The properties of a transformation launch: the scenario, where its models are read and
 * written, and the options of the run. The model lists run parallel to the load and write
 * elements of the scenario, in their order.
 */
public interface ILaunchProperties {

	/**
	 * @return the launch configuration the properties are kept in, null when they are in memory
	 *         only
	 */
	ILaunchConfiguration getConfiguration();

	/**
	 * Returns null when the name was never set or is not held as text.
	 */
	String getBundleSymbolicName() throws CoreException;

	void setBundleSymbolicName(String bundleSymbolicName) throws CoreException;

	String getScenarioName() throws CoreException;

	void setScenarioName(String scenarioName) throws CoreException;

	/**
	 * Sets a property by its key.
	 */
	void setString(String key, String value) throws CoreException;

	/**
	 * Sets the environment variables of the run.
	 */
	void setEnvironment(Map<String, String> environment) throws CoreException;

	/**
	 * @return whether the global context is cleared before the transformation
	 */
	boolean isClearContextBeforeTransformation() throws CoreException;

	/**
	 * Sets the value read back by isClearContextBeforeTransformation.
	 */
	void clearContextBeforeTransformation(boolean clear) throws CoreException;

	boolean isShowDetails() throws CoreException;

	void setShowDetails(boolean showDetails) throws CoreException;

	boolean isUseTrace() throws CoreException;

	void setUseTrace(boolean useTrace) throws CoreException;

	boolean isUseTraceBySegments() throws CoreException;

	void setUseTraceBySegments(boolean useTrace) throws CoreException;

	boolean isUseTraceByFilters() throws CoreException;

	void setUseTraceByFilters(boolean useTrace) throws CoreException;

	/**
	 * @return the identifier the trace of the run is kept under
	 */
	String getTraceID() throws CoreException;

	void setTraceID(String traceID) throws CoreException;

	void setExportTrace(boolean exportTrace) throws CoreException;

	void setTraceExportLocation(String location) throws CoreException;

	void setExportMetrics(boolean exportMetrics) throws CoreException;

	void setMetricsExportLocation(String location) throws CoreException;

	/**
	 * @return the location of each model (file or platform URI, or a path)
	 */
	List<String> getModelURIs() throws CoreException;

	/**
	 * Entry i names the model of the i-th load or write element of the scenario.
	 */
	void setModelURIs(List<String> uris) throws CoreException;

	/**
	 * @return the format (reader or writer factory) of each model; an empty one is the element's
	 *         default
	 */
	List<String> getModelReaderFactories() throws CoreException;

	/**
	 * Entry i is the format of the model at entry i of the model URIs.
	 */
	void setModelReaderFactories(List<String> formats) throws CoreException;

	/**
	 * One entry per model, in the same order as the model URIs.
	 */
	void setModelRefreshOptions(List<String> options) throws CoreException;

	/**
	 * One entry per model, in the same order as the model URIs.
	 */
	void setModelInMemoryOptions(List<String> options) throws CoreException;
}
