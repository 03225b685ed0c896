/*
 * Records a shortcut in the context by pairing the element's Id attribute with the text of each
 * a:TargetID child; other children are ignored, and a shortcut with no a:TargetID records nothing.
 */
package com.mia.studio.uml2.moo2uml.transfo.processor;

import com.mia.studio.uml2.moo2uml.metamodel.moo.MooHelper;
import com.mia.studio.uml2.moo2uml.transfo.context.ProcessingContext;

import org.eclipse.gmt.modisco.xml.Element;

public class ShortcutProcessor {

	
	public void processShortcut(final Element xmlElement, final ProcessingContext context) {
		
		final String xmlId = MooHelper.getAttributeValue(xmlElement, "Id");

		String eltName;
		for (final Element e : MooHelper.getChildrenElements(xmlElement)) {
			eltName = e.getName();
			
			if ("a:TargetID".equals(eltName)) {
				context.addShortcut(xmlId, MooHelper.getChildTextAsString(e));
			} 
		}
	}
	
}
