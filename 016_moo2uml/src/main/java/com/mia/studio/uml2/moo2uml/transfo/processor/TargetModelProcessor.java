/*
 * Loads the model resources referenced by a MOO target models element. The text of each
 * o:TargetModel's a:TargetModelURL is turned into a URI by the context and handed to the context's
 * model resource processor.
 */
package com.mia.studio.uml2.moo2uml.transfo.processor;

import com.mia.studio.uml2.moo2uml.metamodel.moo.MooHelper;
import com.mia.studio.uml2.moo2uml.transfo.context.ProcessingContext;

import org.eclipse.emf.common.util.URI;
import org.eclipse.gmt.modisco.xml.Element;

public class TargetModelProcessor {

	/**
	 * This is matched against the URL text by exact string equality.
	 */
	private static final String CURRENT_FILE_REF = "file:///.";
	
	
	public void processTargetModels(
			final Element xmlTargetModelsElement,
			final org.eclipse.uml2.uml.Package umlParentPackage,
			final ProcessingContext context) {
		
		
		String eltName;
		for (final Element e : MooHelper.getChildrenElements(xmlTargetModelsElement)) {
			eltName = e.getName();
			
			if ("o:TargetModel".equals(eltName)) {
				processTargetModel(e, umlParentPackage, context);
			}
		}
	}
	
	private void processTargetModel(
			final Element xmlTargetModelElement,
			final org.eclipse.uml2.uml.Package umlParentPackage,
			final ProcessingContext context) {

		
		String eltName;
		// Each a:TargetModelURL child is handled on its own, so a target model with several URLs
		// loads each of them.
		for (final Element e : MooHelper.getChildrenElements(xmlTargetModelElement)) {
			eltName = e.getName();
			
			if ("a:TargetModelURL".equals(eltName)) {
				final String modelPath = MooHelper.getChildTextAsString(e);
				
				// The current file is not loaded again as a separate model resource
				if ( !CURRENT_FILE_REF.equals(modelPath)) {
					final URI modelUri = context.buildSourceUri(modelPath);
					
					// A path the context cannot turn into a URI yields null and is skipped without
					// any log entry.
					if (modelUri != null) {
						context.getModelResourceProcessor().processModelResource(modelUri, context);
					}
				}
			}
		}
		
	}
	
}
