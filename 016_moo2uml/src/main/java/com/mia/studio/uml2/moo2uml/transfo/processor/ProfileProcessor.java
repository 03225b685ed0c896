/*
 * Fills a UML profile from the metaclass items listed under a MOO profile's c:Categories element.
 * Each metaclass item's name is resolved to a UML metaclass through the context. The stereotype
 * categories beneath it are passed to the context's stereotype processor with that metaclass and
 * no parent stereotype. Once all items are handled, the profile is defined.
 */
package com.mia.studio.uml2.moo2uml.transfo.processor;

import com.mia.studio.uml2.moo2uml.metamodel.moo.MooHelper;
import com.mia.studio.uml2.moo2uml.metamodel.uml.UmlHelper;
import com.mia.studio.uml2.moo2uml.transfo.context.ProcessingContext;

import org.eclipse.gmt.modisco.xml.Element;
import org.eclipse.uml2.uml.Profile;

public class ProfileProcessor {

	
	public void processProfile(final Element xmlProfileElement, final Profile umlProfile, final ProcessingContext context) {

		final Element categoriesElt = MooHelper.getChildElement(xmlProfileElement, "c:Categories");
		
		String eltName;
		for (final Element e : MooHelper.getChildrenElements(categoriesElt)) {
			eltName = e.getName();
			
			if ("o:MetaClassTargetItem".equals(eltName)) {
				processMetaClassTargetItem(e, umlProfile, context);
			}
		}
		
		// define() runs last so that the profile's generated definition covers every stereotype
		// created above.
		umlProfile.define();
	}
	
	private void processMetaClassTargetItem(final Element xmlMetaclassElement, final Profile umlProfile, final ProcessingContext context) {
		final Element nameElt = MooHelper.getChildElement(xmlMetaclassElement, "a:Name");
		final String metaClassName = MooHelper.getChildTextAsString(nameElt);
		
		final org.eclipse.uml2.uml.Class metaClass = UmlHelper.getMetaClass(metaClassName, context);
		if (metaClass != null) {
			String eltName;
			
			// Only c:Categories children whose typed categories have the type StereotypeTargetItem
			// lead to stereotypes; other category types are ignored.
			for (final Element e : MooHelper.getChildrenElements(xmlMetaclassElement)) {
				eltName = e.getName();
				
				if ("c:Categories".equals(eltName)) {
					for (final Element typedCatElt : MooHelper.getChildrenElements(e, "o:TypedCategoryTargetItem")) {
						final Element catTypeElt = MooHelper.getChildElement(typedCatElt, "a:TypePublicName");
						final String catType = MooHelper.getChildTextAsString(catTypeElt);
						
						if ("StereotypeTargetItem".equals(catType)) {
							final Element categoriesElt = MooHelper.getChildElement(typedCatElt, "c:Categories");
							context.getStereotypeProcessor().processStereotypes(categoriesElt, umlProfile, null, metaClass, context);
						}
					}
				}
			}
		}
		else {
			// An unknown metaclass name is logged and every stereotype under it is skipped, while
			// the rest of the profile is still processed.
			final StringBuilder sb = new StringBuilder();
			sb.append("Unable to resolve metaclass [");
			sb.append(metaClassName).append("] from UML metamodel " +
					"=> related stereotypes will be ignored.");
			context.log(sb.toString());
		}
	}
	
}
