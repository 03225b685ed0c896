/*
 * Scans the children of an object-language element and forwards only o:Shortcut entries to the
 * context's shortcut processor; o:Package entries and all other children are skipped, and the
 * given package receives nothing.
 */
package com.mia.studio.uml2.moo2uml.transfo.processor;

import com.mia.studio.uml2.moo2uml.metamodel.moo.MooHelper;
import com.mia.studio.uml2.moo2uml.transfo.context.ProcessingContext;

import org.eclipse.gmt.modisco.xml.Element;
import org.eclipse.uml2.uml.Package;

public class ObjectLanguageProcessor {


	
	public void processObjectLanguage(Element xmlObjectLanguageElement, Package umlParentPackage, ProcessingContext context) {

		for(Element e : MooHelper.getChildrenElements(xmlObjectLanguageElement)) {
			String eltName = e.getName();
			
			if(!"o:Package".equals(eltName)) {
				
				if("o:Shortcut".equals(eltName)) {
					context.getShortcutProcessor().processShortcut(e, context);
				}
			}
		}
	}
}
