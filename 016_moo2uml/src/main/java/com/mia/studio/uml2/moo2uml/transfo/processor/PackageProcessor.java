/*
 * Builds a UML package tree from package elements. processPackages sends each o:Package to
 * processPackage and each o:Shortcut to the shortcut processor. processPackage makes the package
 * through the overridable instantiatePackage and nests it under its parent. It then runs
 * processChildren, which sets properties and sends each child collection to the processor the
 * context supplies for that kind, including packages again for nesting.
 */
package com.mia.studio.uml2.moo2uml.transfo.processor;

import com.mia.studio.uml2.moo2uml.metamodel.moo.MooHelper;
import com.mia.studio.uml2.moo2uml.metamodel.uml.UmlHelper;
import com.mia.studio.uml2.moo2uml.transfo.context.ProcessingContext;

import org.eclipse.gmt.modisco.xml.Element;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.UMLFactory;

public class PackageProcessor {

	
	public void processPackages(Element xmlPackagesElement, Package umlParentPackage, ProcessingContext context) {

		for(Element e : MooHelper.getChildrenElements(xmlPackagesElement)) {
			String eltName = e.getName();
			
			if("o:Package".equals(eltName)) {
				processPackage(e, umlParentPackage, context);
			} else if("o:Shortcut".equals(eltName)) {
				context.getShortcutProcessor().processShortcut(e, context);
			}
		}
	}

	/**
	 * Factory hook; ModelProcessor overrides it to return a Model, so processPackage itself need
	 * not change.
	 */
	protected Package instantiatePackage() {
		return UMLFactory.eINSTANCE.createPackage();
	}
	
	public void processPackage(Element xmlPackageElement, Package umlParentPackage, ProcessingContext context) {
		
		Package umlPackage = instantiatePackage();
		// Nesting happens before the children are processed, so every nested element and delegated
		// processor sees a package already placed in the tree.
		umlPackage.setNestingPackage(umlParentPackage);
		// The Id attribute is read here and passed down because processChildren needs it when
		// a:ObjectID registers the package.
		String xmlId = MooHelper.getAttributeValue(xmlPackageElement, "Id");		
		processChildren(xmlPackageElement, xmlId, umlPackage, context);
	}

	/**
	 * children-processing part factored out for sharing purpose between PackageProcessor and ModelProcessor
	 * (the latter needs to process a targetModel subelement)
	 */
	protected void processChildren(Element xmlPackageElement, String xmlId, Package umlPackage, ProcessingContext context) {
		
		// Remembers the applied stereotype, so a:ExtendedAttributesText is applied only if
		// a:Stereotype came earlier among the children.
		Stereotype umlStereotype = null;
		
		for(Element e : MooHelper.getChildrenElements(xmlPackageElement)) {
			String eltName = e.getName();
			
			// properties
			if("a:Name".equals(eltName)) {
				UmlHelper.setName(umlPackage, MooHelper.getChildTextAsString(e));
			}
			else if("a:Comment".equals(eltName)) {
				UmlHelper.setComment(umlPackage, MooHelper.getChildrenTextAsString(e));
			} 
			else if("a:ObjectID".equals(eltName)) {
				context.addUmlElement(xmlId, MooHelper.getChildTextAsString(e), umlPackage);
			}
			else if("a:Stereotype".equals(eltName)) {
				umlStereotype = UmlHelper.applyStereotype(umlPackage, MooHelper.getChildTextAsString(e), context);
			}
			// children
			else if("c:Packages".equals(eltName)) {
				// Nested packages go through the context's package processor, not this instance,
				// so their instantiatePackage comes from that processor.
				context.getPackageProcessor().processPackages(e, umlPackage, context);
			}
			else if("c:Classes".equals(eltName)) {
				context.getClassProcessor().processClasses(e, umlPackage, context);
			}
			else if("c:Interfaces".equals(eltName)) {
				context.getInterfaceProcessor().processInterfaces(e, umlPackage, context);
			}
			else if("c:Associations".equals(eltName)) {
				context.getAssociationProcessor().processAssociations(e, umlPackage, context);
			}
			else if("c:Dependencies".equals(eltName)) {
				context.getDependencyProcessor().processDependencies(e, umlPackage, context);
			}
			else if("c:Generalizations".equals(eltName)) {
				context.getGeneralizationProcessor().processGeneralizations(e, umlPackage, context);
			}
			else if("c:ObjectLanguage".equals(eltName)) {
				context.getObjectLanguageProcessor().processObjectLanguage(e, umlPackage, context);
			}
			else if("a:ExtendedAttributesText".equals(eltName)) {
				if(umlStereotype != null) {
					context.getExtendedAttributesTextProcessor().processExtendedAttributesText(umlPackage, umlStereotype, MooHelper.getChildrenExtendedAttributeTextAsString(e), context);
				}
			}
		}
	}
	
}
