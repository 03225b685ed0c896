package com.mia.metamodel;

import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * A model format of a metamodel: it creates the EMF resources that read and write models of that
 * metamodel in one file format.
 */
public class MiaResourceFactory {

	private final MetamodelDefinition metamodel;

	private final String id;

	private final String name;

	private final Resource.Factory factory;

	private final List<FileExtension> fileExtensions;

	/**
	 * @param metamodel the metamodel whose models this format reads and writes
	 * @param id the identifier, stored in launch configurations
	 * @param name the name shown to users and given on command lines
	 * @param factory the EMF factory of the format's resources
	 * @param fileExtension the file extension of the format
	 */
	public MiaResourceFactory(final MetamodelDefinition metamodel, final String id, final String name,
			final Resource.Factory factory, final FileExtension fileExtension) {
		this.metamodel = metamodel;
		this.id = id;
		this.name = name;
		this.factory = factory;
		// A format has exactly one file extension, held in a list that cannot be modified.
		this.fileExtensions = Collections.singletonList(fileExtension);
	}

	/**
	 * @return the identifier, stored in launch configurations
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the name shown to users and given on command lines
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the file extensions of the format (read-only)
	 */
	public List<FileExtension> getFileExtensions() {
		return fileExtensions;
	}

	/**
	 * @return the metamodel whose models this format reads and writes
	 */
	public MetamodelDefinition getMetamodelDefinition() {
		return metamodel;
	}

	/**
	 * Creates an empty resource of this format, not yet loaded nor in any resource set.
	 * 
	 * @param uri the location of the model
	 * @return the new resource
	 */
	public Resource createResource(final URI uri) {
		// Each call creates a new resource. Adding it to a resource set is left to the caller.
		return factory.createResource(uri);
	}

	@Override
	public boolean equals(final Object object) {
		// Equal when both id and metamodel match. hashCode uses only id, which stays consistent
		// with this.
		return object instanceof MiaResourceFactory && id.equals(((MiaResourceFactory) object).id)
				&& metamodel.equals(((MiaResourceFactory) object).metamodel);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
