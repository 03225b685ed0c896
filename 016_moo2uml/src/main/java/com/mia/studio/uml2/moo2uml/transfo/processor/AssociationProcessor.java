package com.mia.studio.uml2.moo2uml.transfo.processor;

import com.mia.studio.uml2.moo2uml.metamodel.moo.MooHelper;
import com.mia.studio.uml2.moo2uml.metamodel.uml.UmlHelper;
import com.mia.studio.uml2.moo2uml.transfo.context.ProcessingContext;
import com.mia.studio.uml2.moo2uml.transfo.context.Reference;
import com.mia.studio.uml2.moo2uml.transfo.context.ReferenceResolutionKind;
import com.mia.studio.uml2.moo2uml.transfo.objectref.ObjectRef;
import com.mia.studio.uml2.moo2uml.transfo.objectref.ReferenceKind;

import org.eclipse.emf.ecore.EReference;
import org.eclipse.gmt.modisco.xml.Element;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;

/**
 * AssociationProcessor.
 */
public class AssociationProcessor {

	/**
	 * Traite un Element XML contenant des associations et tous leurs descendants.
	 * 
	 * @param xmlAssociationsElement
	 * @param umlParentPackage
	 * @param context
	 */
	public void processAssociations(Element xmlAssociationsElement, org.eclipse.uml2.uml.Package umlParentPackage, ProcessingContext context) {
		
		for(Element e : MooHelper.getChildrenElements(xmlAssociationsElement)) {
			String eltName = e.getName();
			if("o:Association".equals(eltName)) {
				processAssociation(e, umlParentPackage, context);
			} else if("o:Shortcut".equals(eltName)) {
				// Raccourcis non traités
			}
		}

	}
	
	/**
	 * Traite une assocation MOO.
	 * 
	 * @param xmlAssociationElement
	 * @param umlParentPackage
	 * @param context
	 */
	private void processAssociation(Element xmlAssociationElement, org.eclipse.uml2.uml.Package umlParentPackage, ProcessingContext context) {
		
		// The association is added to the package before its children are read, so it already has
		// an owner when the ObjectID registers it in the context.
		Association umlAssociation = UMLFactory.eINSTANCE.createAssociation();
		umlParentPackage.getPackagedElements().add(umlAssociation);
		
		Property umlPropertyA = UMLFactory.eINSTANCE.createProperty();
		umlPropertyA.setAssociation(umlAssociation);
		Property umlPropertyB = UMLFactory.eINSTANCE.createProperty();
		umlPropertyB.setAssociation(umlAssociation);

		// Extraire l' xmlId de l'assocation
		String xmlId = MooHelper.getAttributeValue(xmlAssociationElement, "Id");
		
		// Stereotype 
		Stereotype umlStereotype = null;
		
		// Object1
		ObjectRef obj1Ref = null;
		
		// Object2
		ObjectRef obj2Ref = null;
		
		// Explorer les descendants pour compléter l'association
		for(Element e : MooHelper.getChildrenElements(xmlAssociationElement)) {
			String eltName = e.getName();
			if("a:Name".equals(eltName)) {
				// Name
				UmlHelper.setName(umlAssociation, MooHelper.getChildTextAsString(e));
			} else if("a:Comment".equals(eltName)) {
				// Comment
				UmlHelper.setComment(umlAssociation, MooHelper.getChildrenTextAsString(e));
			} else if("a:ObjectID".equals(eltName)) {
				// ObjectID
				context.addUmlElement(xmlId, MooHelper.getChildTextAsString(e), umlAssociation);
			} else if("a:Stereotype".equals(eltName)) {
				// Stereotype
				umlStereotype = UmlHelper.applyStereotype(umlAssociation, MooHelper.getChildTextAsString(e), context);
			} else if("a:RoleAName".equals(eltName)) {
				// RoleA Name
				UmlHelper.setName(umlPropertyA, MooHelper.getChildTextAsString(e));
				// A named role becomes navigable, and processContainment reads that flag, so a
				// role name must come before its c:Object element in the XML for the end to be
				// owned by the class and not by the association.
				umlPropertyA.setIsNavigable(true);
			} else if("a:RoleAIndicator".equals(eltName)) {
				// RoleA Indicator
				UmlHelper.setAggregation(umlPropertyB, MooHelper.getChildTextAsString(e));
			} else if("a:RoleAMultiplicity".equals(eltName)) {
				// RoleA Multiplicity
				UmlHelper.setMultiplicity(umlPropertyA, MooHelper.getChildTextAsString(e));
			} else if("a:RoleANavigability".equals(eltName)) {
				// RoleA Navigability
				umlPropertyA.setIsNavigable(!"0".equals(MooHelper.getChildTextAsString(e)));
			} else if("a:RoleBName".equals(eltName)) {
				// RoleB Name
				UmlHelper.setName(umlPropertyB, MooHelper.getChildTextAsString(e));
				umlPropertyB.setIsNavigable(true);
			} else if("a:RoleBIndicator".equals(eltName)) {
				// RoleB Indicator
				UmlHelper.setAggregation(umlPropertyA, MooHelper.getChildTextAsString(e));
			} else if("a:RoleBMultiplicity".equals(eltName)) {
				// RoleB Multiplicity
				UmlHelper.setMultiplicity(umlPropertyB, MooHelper.getChildTextAsString(e));
			} else if("a:RoleBNavigability".equals(eltName)) {
				// RoleB Navigability
				umlPropertyB.setIsNavigable(!"0".equals(MooHelper.getChildTextAsString(e)));
			} else if("c:Object1".equals(eltName)) {
				// obj1
				obj1Ref = MooHelper.getObjectRef(e);
				// Containment du role A
				processContainment(obj1Ref, umlPropertyA, umlAssociation, context);
			} else if("c:Object2".equals(eltName)) {
				// obj2
				obj2Ref = MooHelper.getObjectRef(e);
				// Containment du role B
				processContainment(obj2Ref, umlPropertyB, umlAssociation, context);
			} else if("a:ExtendedAttributesText".equals(eltName) && umlStereotype != null) {
				// Extended Attributes
				context.getExtendedAttributesTextProcessor().processExtendedAttributesText(umlAssociation, umlStereotype, 
						MooHelper.getChildrenExtendedAttributeTextAsString(e), context);
			} else {
				// Non traité
			}
		}

		// Traiter les références de type
		processType(obj2Ref, umlPropertyA, context);
		processType(obj1Ref, umlPropertyB, context);
		
	}

	/**
	 * Regle la containment du membre d'association.
	 * 
	 * @param ownerRef
	 * @param umlProperty
	 * @param umlAssociation
	 * @param context
	 */
	private void processContainment(ObjectRef ownerRef, Property umlProperty, Association umlAssociation, ProcessingContext context) {
		// A navigable end is owned by the referenced classifier, and any other end is owned by the
		// association. With a navigable end and a null owner ref, the property stays without an
		// owner.
		if(umlProperty.isNavigable()) {
			// Membre contenu par le propriétaire référencé
			if(ownerRef != null) {
				EReference eReference; 
				// Interfaces hold attributes through their own feature; every other kind,
				// shortcuts included, goes to StructuredClassifier owned attributes.
				if(ReferenceKind.INTERFACE.equals(ownerRef.getRefKind())) {
					eReference = UMLPackage.eINSTANCE.getInterface_OwnedAttribute();
				} else {
					eReference = UMLPackage.eINSTANCE.getStructuredClassifier_OwnedAttribute();
				}
				// FROM_REFERENCE: the resolved owner takes this property into its feature, unlike
				// the type link, which is set on the property itself.
				ReferenceResolutionKind resKind = ReferenceResolutionKind.FROM_REFERENCE;
				context.processReference(new Reference(umlProperty, eReference, ownerRef, resKind));
			}
		} else {
			// Membre contenu par l'association
			umlAssociation.getOwnedEnds().add(umlProperty);
		}
	}

	/**
	 * Regle la référence de type du membre d'association.
	 * 
	 * @param typeRef
	 * @param umlProperty
	 * @param context
	 */
	private void processType(ObjectRef typeRef, Property umlProperty, ProcessingContext context) {

		if(typeRef != null) {
			EReference typeReference = UMLPackage.eINSTANCE.getTypedElement_Type();
			context.processReference(new Reference(umlProperty, typeReference, typeRef, ReferenceResolutionKind.TO_REFERENCE));
		}

	}

}
