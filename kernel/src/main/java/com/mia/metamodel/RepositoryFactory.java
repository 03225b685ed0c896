package com.mia.metamodel;

import org.eclipse.emf.ecore.EPackage;

/**
 * Creates {@link MetamodelRepository repositories} of the metamodels registered in the runtime.
 */
public class RepositoryFactory {

	/** The shared instance. */
	public static final RepositoryFactory INSTANCE = new RepositoryFactory();

	/**
	 * Protected so that only the shared instance is used.
	 */
	protected RepositoryFactory() {
		// nothing to do
	}

	/**
	 * Builds a repository of the EMF packages registered at this time in the global package
	 * registry (in Eclipse, those declared by the bundles through the
	 * org.eclipse.emf.ecore.generated_package extension point).
	 * 
	 * @return a new repository
	 */
	public MetamodelRepository createMetamodelRepository() {
		// Each call takes a new snapshot of the global registry. Packages registered later appear
		// only in repositories built after them.
		return new MetamodelRepository(EPackage.Registry.INSTANCE);
	}
}
