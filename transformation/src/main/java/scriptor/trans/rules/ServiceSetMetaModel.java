package scriptor.trans.rules;

import com.mia.metamodel.MetamodelDefinition;

/**
 * A metamodel whose elements the services of a service set work on.
 */
public class ServiceSetMetaModel {

	private final ServiceSet fServiceSet;

	private final String fMetaModelID;

	public ServiceSetMetaModel(final ServiceSet serviceSet, final String metaModelID) {
		fServiceSet = serviceSet;
		fMetaModelID = metaModelID;
	}

	public String getMetaModelID() {
		return fMetaModelID;
	}

	/** The metamodel, or null when it is not installed. */
	public MetamodelDefinition getMetaModel() {
		// Looked up on each call rather than held, so the result follows metamodels being
		// installed or removed.
		return fServiceSet.getProject().getManager().getScriptor().getEnvironmentManager().getMetamodel(fMetaModelID);
	}

	@Override
	public String toString() {
		return fMetaModelID;
	}
}
