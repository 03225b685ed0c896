/*
 * Creates stereotypes in a UML profile from MOO stereotype items, each extending one given
 * metaclass. processStereotypes picks out the o:StereotypeTargetItem children, and
 * processStereotype builds each one and registers it in the context by name and by Id. It then
 * descends into the stereotype's categories. Extended attribute categories go to the context's
 * extended attribute processor, and nested stereotype categories come back to processStereotypes
 * with the new stereotype as parent. Recursion therefore follows the nesting depth of the source
 * document, and every level shares the same metaclass.
 */
package com.mia.studio.uml2.moo2uml.transfo.processor;

import com.mia.studio.uml2.moo2uml.metamodel.moo.MooHelper;
import com.mia.studio.uml2.moo2uml.metamodel.uml.UmlHelper;
import com.mia.studio.uml2.moo2uml.transfo.context.ProcessingContext;

import org.eclipse.gmt.modisco.xml.Element;
import org.eclipse.uml2.uml.Generalization;
import org.eclipse.uml2.uml.Profile;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.UMLFactory;

public class StereotypeProcessor {

	public void processStereotypes(final Element xmlStereotypesElement, final Profile umlProfile,
			final Stereotype umlParentStereotype, final org.eclipse.uml2.uml.Class metaClass, final ProcessingContext context) {
		

		String eltName;
		for (final Element e : MooHelper.getChildrenElements(xmlStereotypesElement)) {
			eltName = e.getName();
			
			if ("o:StereotypeTargetItem".equals(eltName)) {
				processStereotype(e, umlProfile, umlParentStereotype, metaClass, context);
			}
		}
	}
	
	private void processStereotype(final Element xmlStereotypeElement, final Profile umlProfile, 
			final Stereotype umlParentStereotype, final org.eclipse.uml2.uml.Class metaClass, 
			final ProcessingContext context) {
		

		String stereotypeName = null;
		String comment = null;
		String objectId = null;
		// Stereotypes are always created as non-abstract.
		final boolean isAbstract = false;
		
		final String xmlId = MooHelper.getAttributeValue(xmlStereotypeElement, "Id");
		
		String eltName;
		for (final Element e : MooHelper.getChildrenElements(xmlStereotypeElement)) {
			eltName = e.getName();
			
			if ("a:Name".equals(eltName)) {
				stereotypeName = MooHelper.getChildTextAsString(e);
			} 
			else if ("a:Comment".equals(eltName)) {
				comment = MooHelper.getChildrenTextAsString(e);
			}
			else if ("a:ObjectID".equals(eltName)) {
				objectId = MooHelper.getChildTextAsString(e);
			}
		}
		
		// A stereotype item without an a:Name child produces nothing, and its nested categories
		// are not visited either.
		if (stereotypeName != null) {
			
			// The metaclass reference is created once per profile; later stereotypes on the same
			// metaclass reuse it.
			if (umlProfile.getMetaclassReference(metaClass) == null) {
				umlProfile.createMetaclassReference(metaClass);
			}
			
			final Stereotype umlStereotype = umlProfile.createOwnedStereotype(stereotypeName, isAbstract);
			// The extension is created with isRequired set to false, so the stereotype is optional
			// on instances of the metaclass.
			umlStereotype.createExtension(metaClass, false);
			UmlHelper.setComment(umlStereotype, comment);
			
			context.addStereotype(stereotypeName, umlStereotype);
			context.addUmlElement(xmlId, objectId, umlStereotype);
			
			// Only nested stereotypes have a parent; the generalization names the parent as
			// general and the new stereotype as specific.
			if (umlParentStereotype != null) {
				final Generalization umlGeneralization = UMLFactory.eINSTANCE.createGeneralization();
				umlGeneralization.setGeneral(umlParentStereotype);
				umlGeneralization.setSpecific(umlStereotype);
			}
			
			final Element categoriesElt = MooHelper.getChildElement(xmlStereotypeElement, "c:Categories");
			if (categoriesElt != null) {
				
				for (final Element typedCatElt : MooHelper.getChildrenElements(categoriesElt, "o:TypedCategoryTargetItem")) {
					final Element catTypeElt = MooHelper.getChildElement(typedCatElt, "a:TypePublicName");
					final String catType = MooHelper.getChildTextAsString(catTypeElt);
					
					if ("ExtendedAttributeTargetItem".equals(catType)) {
						final Element subCategoriesElt = MooHelper.getChildElement(typedCatElt, "c:Categories");
						context.getExtendedAttributeProcessor().processExtendedAttributes(subCategoriesElt, umlStereotype, context);
					}
					else if ("StereotypeTargetItem".equals(catType)) {
						final Element subCategoriesElt = MooHelper.getChildElement(typedCatElt, "c:Categories");
						context.getStereotypeProcessor().processStereotypes(subCategoriesElt, umlProfile, umlStereotype, metaClass, context);
					}
				}
			}
		}
	}
	
}
