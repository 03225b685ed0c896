package scriptor.trans;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.mia.core.AbstractProperties;

/**
 * The properties of the transformation engine.
 */
public class ScriptorProperties extends AbstractProperties {

	/**
	 * @return the release of the engine: the version of its bundle, "9.0.0" outside a platform
	 */
	public String getScriptorRelease() {
		// Gives null when this class was not loaded by an OSGi framework, for instance in a plain
		// test run.
		Bundle bundle = FrameworkUtil.getBundle(ScriptorProperties.class);
		// The fixed release stands in only when there is no bundle to take a version from.
		return bundle == null ? "9.0.0" : bundle.getVersion().toString(); //$NON-NLS-1$
	}
}
