package com.mia.metamodel;

import com.mia.modelResolution.ModelElementResolver;
import com.mia.resource.NoSuchMetaObjectException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * A metamodel: a root EMF package registered in the runtime, with its nested packages, the bundle
 * that declares it and the model formats ({@link MiaResourceFactory}) that read and write its
 * models.
 * <p>
 * Its name is the last segment of the namespace URI that is not a version: "UML" for
 * "http://www.eclipse.org/uml2/5.0.0/UML", "Ecore" for "http://www.eclipse.org/emf/2002/Ecore".
 * Every metamodel can be read and written as XMI (format "xmi"); the file extensions that its own
 * bundle registers (extension point org.eclipse.emf.ecore.extension_parser) give it one more
 * format each, whose id is the extension.
 */
public class MetamodelDefinition {

	/** Id of the XMI format that every metamodel has */
	public static final String XMI_FACTORY_ID = "xmi"; //$NON-NLS-1$

	private static final String ECORE_BUNDLE = "org.eclipse.emf.ecore"; //$NON-NLS-1$

	/** Finds the element of the model that has the same URI fragment as the given one */
	private static final ModelElementResolver FRAGMENT_RESOLVER = new ModelElementResolver() {
		@Override
		public EObject getModelElement(final EObject element, final Resource resource) {
			// An element already in the target model, in no model, or with no match there is
			// returned as it is.
			EObject result = element;
			final Resource elementResource = element.eResource();
			if (elementResource != null && elementResource != resource) {
				// This finds the right element only when both copies give it the same fragment,
				// such as the same XMI id or path.
				final EObject found = resource.getEObject(elementResource.getURIFragment(element));
				if (found != null) {
					result = found;
				}
			}
			return result;
		}
	};

	private final MetamodelRepository repository;

	private final EPackage rootPackage;

	private final String name;

	/**
	 * Built on first use by getAllMetaObjects and then kept.
	 */
	private List<EClass> metaObjects;

	/**
	 * Built on first use by getFactories and then kept.
	 */
	private List<MiaResourceFactory> factories;

	private Bundle declaringBundle;

	/**
	 * A separate flag is needed because null is a possible result. It stops the search from
	 * running again when no bundle is found.
	 */
	private boolean declaringBundleSearched;

	/**
	 * @param repository the repository the metamodel belongs to
	 * @param rootPackage its root package
	 */
	MetamodelDefinition(final MetamodelRepository repository, final EPackage rootPackage) {
		this.repository = repository;
		this.rootPackage = rootPackage;
		this.name = computeName(rootPackage);
	}

	private static String computeName(final EPackage ePackage) {
		String result = null;
		if (ePackage.getNsURI() != null) {
			final String[] segments = ePackage.getNsURI().split("[/#:]"); //$NON-NLS-1$
			for (int i = segments.length - 1; i >= 0 && result == null; --i) {
				if (!segments[i].isEmpty() && !Character.isDigit(segments[i].charAt(0))) {
					result = segments[i];
				}
			}
		}
		// Falls back to the package name when there is no namespace URI, or when every segment is
		// empty or starts with a digit.
		return result != null ? result : ePackage.getName();
	}

	/**
	 * @return the name of the metamodel
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the root packages of the metamodel (read-only)
	 */
	public List<EPackage> getRootEPackages() {
		return Collections.singletonList(rootPackage);
	}

	/**
	 * @return the bundle that registers the metamodel, or null outside Eclipse
	 */
	public Bundle getDeclaringBundle() {
		if (!declaringBundleSearched) {
			final IExtensionRegistry registry = Platform.getExtensionRegistry();
			if (registry != null) {
				// Both generated and dynamic package registrations are searched.
				for (final String point : new String[] { "generated_package", "dynamic_package" }) { //$NON-NLS-1$ //$NON-NLS-2$
					for (final IConfigurationElement element : registry.getConfigurationElementsFor(ECORE_BUNDLE, point)) {
						// The null test keeps the first matching contributor; later matches are
						// ignored.
						if (rootPackage.getNsURI().equals(element.getAttribute("uri")) && declaringBundle == null) { //$NON-NLS-1$
							declaringBundle = Platform.getBundle(element.getContributor().getName());
						}
					}
				}
			}
			if (declaringBundle == null) {
				// Fallback for packages the extension registry does not declare: the bundle that
				// loaded the package class.
				declaringBundle = FrameworkUtil.getBundle(rootPackage.getClass());
			}
			// The search runs once, and its result is kept even when it is null.
			declaringBundleSearched = true;
		}
		return declaringBundle;
	}

	/**
	 * The metamodels this one extends: those defining a super-type of one of its classes.
	 * 
	 * @return the used metamodels, without this one (read-only)
	 */
	public List<MetamodelDefinition> getUsedMetamodels() {
		final List<MetamodelDefinition> result = new ArrayList<MetamodelDefinition>();
		for (final EClass eClass : getAllMetaObjects()) {
			for (final EClass superType : eClass.getESuperTypes()) {
				final EPackage ePackage = superType.getEPackage();
				// Super-types from this metamodel's own packages are skipped, so the result never
				// contains this metamodel.
				if (ePackage != null && !defines(ePackage)) {
					final MetamodelDefinition used = repository.getMetamodel(ePackage);
					// Duplicates are dropped. The order follows the first super-type met in class
					// order.
					if (used != null && !result.contains(used)) {
						result.add(used);
					}
				}
			}
		}
		return Collections.unmodifiableList(result);
	}

	/**
	 * @return the classes of the root package and of its nested packages, depth first (read-only)
	 */
	public List<EClass> getAllMetaObjects() {
		if (metaObjects == null) {
			final List<EClass> result = new ArrayList<EClass>();
			collectClasses(rootPackage, result);
			metaObjects = Collections.unmodifiableList(result);
		}
		return metaObjects;
	}

	private static void collectClasses(final EPackage ePackage, final List<EClass> result) {
		// A package's classes come before those of its sub-packages. Data types and enums are left
		// out.
		for (final EClassifier classifier : ePackage.getEClassifiers()) {
			if (classifier instanceof EClass) {
				result.add((EClass) classifier);
			}
		}
		for (final EPackage subPackage : ePackage.getESubpackages()) {
			collectClasses(subPackage, result);
		}
	}

	/**
	 * @param metaObjectName a class name, simple or qualified by its nested packages ("sub.Name")
	 * @return the first class of that name
	 * @throws NoSuchMetaObjectException if the metamodel has no such class
	 */
	public EClass getMetaObject(final String metaObjectName) throws NoSuchMetaObjectException {
		for (final EClass eClass : getAllMetaObjects()) {
			// The first match in depth-first order wins. When several classes share a simple name,
			// only the qualified form reaches the others.
			if (eClass.getName().equals(metaObjectName) || getQualifiedName(eClass).equals(metaObjectName)) {
				return eClass;
			}
		}
		throw new NoSuchMetaObjectException(metaObjectName, name);
	}

	/**
	 * @param eClass a class of the metamodel
	 * @return its simple name when no other class of the metamodel has it, else its name qualified
	 *         by its nested packages ("sub.Name")
	 */
	public String getUnambiguousName(final EClass eClass) {
		int count = 0;
		for (final EClass other : getAllMetaObjects()) {
			if (other.getName().equals(eClass.getName())) {
				++count;
			}
		}
		// The count includes eClass itself, so only a value above 1 means its name is shared.
		return count > 1 ? getQualifiedName(eClass) : eClass.getName();
	}

	private String getQualifiedName(final EClass eClass) {
		final StringBuilder result = new StringBuilder(eClass.getName());
		EPackage ePackage = eClass.getEPackage();
		// The walk stops at the root package, so the root's name is never a prefix. Example: class
		// C in root/a/b gives "a.b.C".
		while (ePackage != null && ePackage != rootPackage) {
			result.insert(0, '.').insert(0, ePackage.getName());
			ePackage = ePackage.getESuperPackage();
		}
		return result.toString();
	}

	/**
	 * @param eClass a class
	 * @return true if it belongs to the root package or to one of its nested packages
	 */
	public boolean defines(final EClass eClass) {
		return eClass.getEPackage() != null && defines(eClass.getEPackage());
	}

	/**
	 * @param ePackage a package
	 * @return true if it is the root package or one of its nested packages
	 */
	public boolean defines(final EPackage ePackage) {
		EPackage current = ePackage;
		// Walks up the super-packages. Reaching null means the package lies outside this
		// metamodel.
		while (current != null && current != rootPackage) {
			current = current.getESuperPackage();
		}
		return current != null;
	}

	/**
	 * @return the model formats, XMI first (read-only)
	 */
	public List<MiaResourceFactory> getFactories() {
		if (factories == null) {
			final List<MiaResourceFactory> result = new ArrayList<MiaResourceFactory>();
			// XMI is always at index 0, so getFactoryDefault can take the last entry as the
			// bundle's own format.
			result.add(new MiaResourceFactory(this, XMI_FACTORY_ID, "XMI", new XMIResourceFactoryImpl(), //$NON-NLS-1$
					new FileExtension(XMI_FACTORY_ID, "XMI model (*.xmi)"))); //$NON-NLS-1$
			final Bundle bundle = getDeclaringBundle();
			final IExtensionRegistry registry = Platform.getExtensionRegistry();
			if (bundle != null && registry != null) {
				for (final IConfigurationElement element : registry.getConfigurationElementsFor(ECORE_BUNDLE, "extension_parser")) { //$NON-NLS-1$
					final String type = element.getAttribute("type"); //$NON-NLS-1$
					final Object factory = Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().get(type);
					// Kept only when the extension is registered by the declaring bundle, is made
					// of word characters only, is not "xmi", and has a factory in the global map.
					if (bundle.getSymbolicName().equals(element.getContributor().getName()) && type.matches("\\w+") //$NON-NLS-1$
							&& !XMI_FACTORY_ID.equals(type) && factory != null) {
						final String formatName = type.toUpperCase(Locale.ROOT);
						result.add(new MiaResourceFactory(this, type, formatName,
								factory instanceof Resource.Factory.Descriptor ? ((Resource.Factory.Descriptor) factory).createFactory()
										: (Resource.Factory) factory,
								new FileExtension(type, formatName + " model (*." + type + ")"))); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			factories = Collections.unmodifiableList(result);
		}
		return factories;
	}

	/**
	 * @param id a format id ("xmi", or a file extension of the metamodel)
	 * @return the format
	 * @throws NoSuchFactoryException if the metamodel has no format of that id
	 */
	public MiaResourceFactory getFactory(final String id) throws NoSuchFactoryException {
		for (final MiaResourceFactory factory : getFactories()) {
			if (factory.getId().equals(id)) {
				return factory;
			}
		}
		throw new NoSuchFactoryException("No model format of id \"" + id + "\" for metamodel " + name); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @param factoryName a format name ("XMI", "UML")
	 * @return the format
	 * @throws NoSuchFactoryException if the metamodel has no format of that name
	 */
	public MiaResourceFactory getFactoryByName(final String factoryName) throws NoSuchFactoryException {
		for (final MiaResourceFactory factory : getFactories()) {
			if (factory.getName().equals(factoryName)) {
				return factory;
			}
		}
		throw new NoSuchFactoryException("No model format named \"" + factoryName + "\" for metamodel " + name); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The default format is the one the metamodel's bundle registers, or XMI when it registers
	 * none.
	 * 
	 * @return the default format
	 * @throws AmbiguousFactoryException if the bundle registers several formats
	 */
	public MiaResourceFactory getFactoryDefault() throws AmbiguousFactoryException {
		final List<MiaResourceFactory> all = getFactories();
		// Only XMI plus at most one own format is allowed. More than two entries means the
		// bundle's own formats compete. Example: [XMI, UML] gives UML, [XMI] gives XMI, and [XMI,
		// A, B] throws.
		if (all.size() > 2) {
			throw new AmbiguousFactoryException("Metamodel " + name + " has several model formats: " + all.subList(1, all.size())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The last entry is the bundle's only format, or XMI when the bundle has none.
		return all.get(all.size() - 1);
	}

	/**
	 * @return the resolver that finds, in a model, the element with the same URI fragment as an
	 *         element of another copy of that model
	 */
	public ModelElementResolver getModelElementResolver() {
		return FRAGMENT_RESOLVER;
	}

	@Override
	public boolean equals(final Object object) {
		// Identity is the root package's namespace URI, so definitions built by two repositories
		// for the same package are equal.
		return object instanceof MetamodelDefinition
				&& rootPackage.getNsURI().equals(((MetamodelDefinition) object).rootPackage.getNsURI());
	}

	@Override
	public int hashCode() {
		// Uses the same key as equals.
		return rootPackage.getNsURI().hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
