/*
 * Variant of the package processor that creates a UML Model instead of a plain Package and handles
 * c:TargetModels before the usual children.
 */
package com.mia.studio.uml2.moo2uml.transfo.processor;

import com.mia.studio.uml2.moo2uml.metamodel.moo.MooHelper;
import com.mia.studio.uml2.moo2uml.transfo.context.ProcessingContext;

import org.eclipse.gmt.modisco.xml.Element;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.UMLFactory;

public class ModelProcessor extends PackageProcessor {

	@Override
	protected Package instantiatePackage() {
		return UMLFactory.eINSTANCE.createModel();
	}


	@Override
	protected void processChildren(Element xmlPackageElement, String xmlId, Package umlPackage, ProcessingContext context) {

		// Target models are processed ahead of the generic child loop; the c:TargetModels element
		// matches no branch in that loop, so it is not handled twice.
		Element xmlTargetModelsElement = MooHelper.getChildElement(xmlPackageElement, "c:TargetModels");
		
		if(xmlTargetModelsElement != null) {
			context.getTargetModelProcessor().processTargetModels(xmlTargetModelsElement, umlPackage, context);
		}
		
		super.processChildren(xmlPackageElement, xmlId, umlPackage, context);
	}
	
	
}
