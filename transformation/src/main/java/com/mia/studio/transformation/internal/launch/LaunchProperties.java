/*
 * Stores the options of a transformation launch under fixed string keys, either in a plain map or
 * in the attributes of an Eclipse launch configuration, depending on whether the constructor got a
 * configuration. Every typed getter reads through get, from whichever store is active. Every
 * setter writes through set, which on the first write swaps a saved configuration for its working
 * copy, so later writes and reads use that same copy. Reads are lenient: a missing or mistyped
 * value gives null, false or an empty list instead of failing.
 */
package com.mia.studio.transformation.internal.launch;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

/**
 * Launch properties kept under the attribute keys of the transformation launch configuration:
 * in the configuration when there is one (a working copy of it once something is set), else in
 * memory.
 */
class LaunchProperties implements ILaunchProperties {

	/**
	 * These are the names a launch configuration stores each option under, so renaming one leaves
	 * values saved under the old name unread.
	 */
	private static final String BUNDLE_SYMBOLIC_NAME = "mia.transformation.bundleSymbolicName"; //$NON-NLS-1$
	private static final String SCENARIO_NAME = "mia.transformation.scenarioName"; //$NON-NLS-1$
	private static final String CLEAR_CONTEXT = "mia.transformation.clearContext"; //$NON-NLS-1$
	private static final String SHOW_DETAILS = "mia.transformation.showDetails"; //$NON-NLS-1$
	private static final String USE_TRACE = "mia.transformation.useTrace"; //$NON-NLS-1$
	private static final String USE_TRACE_BY_SEGMENTS = "mia.transformation.useTrace.bySegments"; //$NON-NLS-1$
	private static final String USE_TRACE_BY_FILTERS = "mia.transformation.useTrace.byFilters"; //$NON-NLS-1$
	private static final String TRACE_ID = "mia.transformation.traceIdentifier"; //$NON-NLS-1$
	private static final String EXPORT_TRACE = "mia.transformation.exportTrace"; //$NON-NLS-1$
	private static final String TRACE_EXPORT_LOCATION = "mia.transformation.traceExportLocation"; //$NON-NLS-1$
	private static final String EXPORT_METRICS = "mia.transformation.exportMetrics"; //$NON-NLS-1$
	private static final String METRICS_EXPORT_LOCATION = "mia.analysis.metricsFile"; //$NON-NLS-1$
	private static final String MODEL_URIS = "mia.transformation.modelURIMappings"; //$NON-NLS-1$
	private static final String MODEL_READERS = "mia.transformation.modelReaderMappings"; //$NON-NLS-1$
	private static final String MODEL_REFRESH_OPTIONS = "mia.transformation.modelRefreshOptions"; //$NON-NLS-1$
	private static final String MODEL_IN_MEMORY_OPTIONS = "mia.transformation.modelUseInMemoryOptions"; //$NON-NLS-1$

	/**
	 * Not final because set replaces a saved configuration with its working copy. After the first
	 * write, getConfiguration returns that copy, and nothing here saves it.
	 */
	private ILaunchConfiguration fConfiguration;

	/**
	 * Used only while fConfiguration is null. It keeps the very objects passed to the setters, so
	 * the list given to setModelURIs is the one getModelURIs returns.
	 */
	private final Map<String, Object> fAttributes = new HashMap<String, Object>();

	LaunchProperties(final ILaunchConfiguration configuration) {
		fConfiguration = configuration;
	}

	public ILaunchConfiguration getConfiguration() {
		return fConfiguration;
	}

	/**
	 * The configuration branch fetches the whole attribute map on each call and picks one key, so
	 * a value written to the working copy is read back from that same copy.
	 */
	private Object get(final String key) throws CoreException {
		return fConfiguration == null ? fAttributes.get(key) : fConfiguration.getAttributes().get(key);
	}

	/**
	 * Writes an attribute; a saved configuration is first replaced by a working copy of it.
	 */
	@SuppressWarnings("unchecked")
	private void set(final String key, final Object value) throws CoreException {
		// In memory, a null value is stored as a null entry, which the getters read as absent, the
		// same as a missing key.
		if (fConfiguration == null) {
			fAttributes.put(key, value);
			return;
		}
		// Only the first write to a saved configuration takes this branch; later writes find the
		// working copy already in place and add to it.
		if (!(fConfiguration instanceof ILaunchConfigurationWorkingCopy)) {
			fConfiguration = fConfiguration.getWorkingCopy();
		}
		ILaunchConfigurationWorkingCopy copy = (ILaunchConfigurationWorkingCopy) fConfiguration;
		// The type tests pick the matching setAttribute overload. List and Map values are cast
		// unchecked, so their elements are assumed to be strings.
		if (value instanceof String) {
			copy.setAttribute(key, (String) value);
		} else if (value instanceof Boolean) {
			copy.setAttribute(key, ((Boolean) value).booleanValue());
		} else if (value instanceof List) {
			copy.setAttribute(key, (List<String>) value);
		} else if (value instanceof Map) {
			copy.setAttribute(key, (Map<String, String>) value);
		} else {
			// Null, and any type other than the four above, removes the key, so
			// setScenarioName(null) clears the name instead of storing null.
			copy.removeAttribute(key);
		}
	}

	/**
	 * A value of another type under the key, such as a Boolean, reads as null, the same as a
	 * missing one.
	 */
	private String getString(final String key) throws CoreException {
		Object value = get(key);
		return value instanceof String ? (String) value : null;
	}

	private boolean getBoolean(final String key) throws CoreException {
		Object value = get(key);
		// A non-Boolean value falls back to parsing its text: the string "TRUE" gives true, and a
		// missing value becomes the text "null", which gives false.
		return value instanceof Boolean ? ((Boolean) value).booleanValue() : Boolean.parseBoolean(String.valueOf(value));
	}

	@SuppressWarnings("unchecked")
	private List<String> getList(final String key) throws CoreException {
		Object value = get(key);
		// A missing or non-list value gives the shared immutable empty list, so callers must not
		// add to the result.
		return value instanceof List ? (List<String>) value : Collections.<String> emptyList();
	}

	public String getBundleSymbolicName() throws CoreException {
		return getString(BUNDLE_SYMBOLIC_NAME);
	}

	public void setBundleSymbolicName(final String bundleSymbolicName) throws CoreException {
		set(BUNDLE_SYMBOLIC_NAME, bundleSymbolicName);
	}

	public String getScenarioName() throws CoreException {
		return getString(SCENARIO_NAME);
	}

	public void setScenarioName(final String scenarioName) throws CoreException {
		set(SCENARIO_NAME, scenarioName);
	}

	public void setString(final String key, final String value) throws CoreException {
		set(key, value);
	}

	/**
	 * Uses the debug platform's standard environment-variables key instead of a transformation
	 * key, so the map sits where the environment of any launch is kept.
	 */
	public void setEnvironment(final Map<String, String> environment) throws CoreException {
		set(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, environment);
	}

	public boolean isClearContextBeforeTransformation() throws CoreException {
		return getBoolean(CLEAR_CONTEXT);
	}

	public void clearContextBeforeTransformation(final boolean clear) throws CoreException {
		set(CLEAR_CONTEXT, Boolean.valueOf(clear));
	}

	public boolean isShowDetails() throws CoreException {
		return getBoolean(SHOW_DETAILS);
	}

	public void setShowDetails(final boolean showDetails) throws CoreException {
		set(SHOW_DETAILS, Boolean.valueOf(showDetails));
	}

	public boolean isUseTrace() throws CoreException {
		return getBoolean(USE_TRACE);
	}

	public void setUseTrace(final boolean useTrace) throws CoreException {
		set(USE_TRACE, Boolean.valueOf(useTrace));
	}

	public boolean isUseTraceBySegments() throws CoreException {
		return getBoolean(USE_TRACE_BY_SEGMENTS);
	}

	public void setUseTraceBySegments(final boolean useTrace) throws CoreException {
		set(USE_TRACE_BY_SEGMENTS, Boolean.valueOf(useTrace));
	}

	public boolean isUseTraceByFilters() throws CoreException {
		return getBoolean(USE_TRACE_BY_FILTERS);
	}

	public void setUseTraceByFilters(final boolean useTrace) throws CoreException {
		set(USE_TRACE_BY_FILTERS, Boolean.valueOf(useTrace));
	}

	public String getTraceID() throws CoreException {
		return getString(TRACE_ID);
	}

	public void setTraceID(final String traceID) throws CoreException {
		set(TRACE_ID, traceID);
	}

	public void setExportTrace(final boolean exportTrace) throws CoreException {
		set(EXPORT_TRACE, Boolean.valueOf(exportTrace));
	}

	public void setTraceExportLocation(final String location) throws CoreException {
		set(TRACE_EXPORT_LOCATION, location);
	}

	public void setExportMetrics(final boolean exportMetrics) throws CoreException {
		set(EXPORT_METRICS, Boolean.valueOf(exportMetrics));
	}

	public void setMetricsExportLocation(final String location) throws CoreException {
		set(METRICS_EXPORT_LOCATION, location);
	}

	/**
	 * Each position pairs with the same position of getModelReaderFactories, so the two lists have
	 * to be set in matching order and length.
	 */
	public List<String> getModelURIs() throws CoreException {
		return getList(MODEL_URIS);
	}

	public void setModelURIs(final List<String> uris) throws CoreException {
		set(MODEL_URIS, uris);
	}

	public List<String> getModelReaderFactories() throws CoreException {
		return getList(MODEL_READERS);
	}

	public void setModelReaderFactories(final List<String> formats) throws CoreException {
		set(MODEL_READERS, formats);
	}

	public void setModelRefreshOptions(final List<String> options) throws CoreException {
		set(MODEL_REFRESH_OPTIONS, options);
	}

	public void setModelInMemoryOptions(final List<String> options) throws CoreException {
		set(MODEL_IN_MEMORY_OPTIONS, options);
	}
}
