/*
 * Stand-in for the modisco XML model, which no registry serves: a small working replacement
 * (own code) with only the members that com.mia.studio.uml2.moo2uml calls.
 */
package org.eclipse.gmt.modisco.xml.resource;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;

/**
 * Creates resources that load any XML file into the {@link org.eclipse.gmt.modisco.xml.XmlPackage}
 * model.
 */
public class GenericXMLResourceFactoryImpl extends ResourceFactoryImpl {

	@Override
	public Resource createResource(URI uri) {
		return new GenericXMLResourceImpl(uri);
	}
}
