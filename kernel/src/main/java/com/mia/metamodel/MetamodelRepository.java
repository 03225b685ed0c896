package com.mia.metamodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.osgi.framework.Bundle;

/**
 * The metamodels known to the engine: one {@link MetamodelDefinition} per root EMF package of a
 * package registry. Nested packages belong to the definition of their root package.
 */
public class MetamodelRepository {

	/** Definitions by namespace URI of their root package, in registry order */
	private final Map<String, MetamodelDefinition> metamodels = new LinkedHashMap<String, MetamodelDefinition>();

	/**
	 * Reads the root packages of the registry. A package that cannot be loaded (its bundle is
	 * broken, for instance) is left out.
	 * 
	 * @param registry the package registry to read
	 */
	public MetamodelRepository(final EPackage.Registry registry) {
		// Resolving a package may register others, so the keys are copied first.
		for (final String nsURI : new ArrayList<String>(registry.keySet())) {
			EPackage ePackage = null;
			try {
				// Getting a package may resolve a descriptor and load classes, which can fail with
				// runtime or linkage errors.
				ePackage = registry.getEPackage(nsURI);
			} catch (RuntimeException | LinkageError e) {
				// not a usable metamodel
			}
			// Only root packages get a definition; a nested package registered under its own URI
			// is reached through its root. The first package per namespace URI wins.
			if (ePackage != null && ePackage.getESuperPackage() == null && !metamodels.containsKey(ePackage.getNsURI())) {
				metamodels.put(ePackage.getNsURI(), new MetamodelDefinition(this, ePackage));
			}
		}
	}

	/**
	 * @return every metamodel, in registry order (read-only)
	 */
	public List<MetamodelDefinition> getMetamodels() {
		return Collections.unmodifiableList(new ArrayList<MetamodelDefinition>(metamodels.values()));
	}

	/**
	 * Looks a metamodel up by its name, or else by the namespace URI of its root package.
	 * 
	 * @param name a metamodel name ("UML", "Ecore") or namespace URI
	 * @return the metamodel, or null if none matches
	 */
	public MetamodelDefinition getMetamodel(final String name) {
		MetamodelDefinition result = null;
		if (name != null) {
			for (final MetamodelDefinition metamodel : metamodels.values()) {
				// A name match wins over a namespace URI match. When two metamodels share a name,
				// the first in registry order wins.
				if (name.equals(metamodel.getName())) {
					result = metamodel;
					break;
				}
			}
			if (result == null) {
				result = metamodels.get(name);
			}
		}
		return result;
	}

	/**
	 * @param ePackage a package, nested or not
	 * @return the metamodel that defines it, or null
	 */
	public MetamodelDefinition getMetamodel(final EPackage ePackage) {
		EPackage root = ePackage;
		// The root is found by walking up. The result is null when that root was never registered
		// or could not be loaded.
		while (root.getESuperPackage() != null) {
			root = root.getESuperPackage();
		}
		final MetamodelDefinition result = metamodels.get(root.getNsURI());
		// defines checks identity, so another package instance with the same namespace URI gives
		// null.
		return result != null && result.defines(ePackage) ? result : null;
	}

	/**
	 * @param eClass a meta-object
	 * @return the metamodel whose packages define it, or null
	 */
	public MetamodelDefinition getMetamodel(final EClass eClass) {
		return getMetamodel(eClass.getEPackage());
	}

	/**
	 * @param bundleSymbolicName a bundle symbolic name
	 * @return true if that bundle declares one of the metamodels
	 */
	public boolean isMetamodelBundle(final String bundleSymbolicName) {
		boolean result = false;
		for (final MetamodelDefinition metamodel : metamodels.values()) {
			// This can start the one-time bundle search of each metamodel.
			final Bundle bundle = metamodel.getDeclaringBundle();
			if (bundle != null && bundle.getSymbolicName().equals(bundleSymbolicName)) {
				result = true;
				break;
			}
		}
		return result;
	}
}
