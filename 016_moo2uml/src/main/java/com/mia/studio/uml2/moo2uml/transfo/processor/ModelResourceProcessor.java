package com.mia.studio.uml2.moo2uml.transfo.processor;

import com.mia.studio.uml2.moo2uml.metamodel.moo.MooHelper;
import com.mia.studio.uml2.moo2uml.metamodel.uml.UmlHelper;
import com.mia.studio.uml2.moo2uml.transfo.context.ProcessingContext;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.gmt.modisco.xml.Element;
import org.eclipse.gmt.modisco.xml.Root;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.Profile;
import org.eclipse.uml2.uml.UMLFactory;

public class ModelResourceProcessor {

	
	
	/**
	 * Loads one .moo, .xol or .xem file into its own UML resource, skipping files already
	 * processed, missing files and unsupported extensions.
	 */
	public void processModelResource(URI xmlModelUri, ProcessingContext context) {

		
		
		// processing only supported file extensions
		String fileExtension = xmlModelUri.fileExtension();

		// processing only once a .xol, .xem or .moo;
		// if the current resource has been already processed => skip it
		if(!context.powerAmcAlreadyProcessedModel(xmlModelUri)) {
			
			// if the referenced resource does not exist => skip it
			File modelFile = new File(xmlModelUri.toFileString());

			if(!modelFile.exists()) {
			
				StringBuilder sb = new StringBuilder();
				sb.append("Model [").append(modelFile.getName()).append("] does not exist => Resource [").append(xmlModelUri.toFileString()).append("] will not be processed.");
				context.log(sb.toString());
				
			// if the file extension is not supported => skip it
			} else if(! MooHelper.isSupportedExtension(fileExtension)) {
				
				StringBuilder sb = new StringBuilder();
				sb.append("File extension [").append(fileExtension).append("] is not supported => Resource [").append(xmlModelUri.toFileString()).append("] will not be processed.");
				context.log(sb.toString());
				
			} else {
				
				// getResource with true already loads the resource; the later load call with empty
				// options does nothing more on a resource that is loaded.
				Resource xmlResource	= context.getMooResourceSet().getResource(xmlModelUri, true);
				Resource umlResource = null;

				try {

					Map<String, Object> options = new HashMap<String, Object>();
					
					xmlResource.load(options);
					
					// An empty XML resource produces no UML resource and no finalize call.
					if(!xmlResource.getContents().isEmpty()) {
						
						
						URI umlUri = context.getTargetURI(xmlModelUri);
						umlResource = context.getUmlResourceSet().createResource(umlUri);
						// Marked modified so that the new resource counts as changed even before
						// content is added.
						umlResource.setModified(true);
						
						// Only the first root object is converted; any further contents are
						// ignored.
						Root xmlRoot = (Root) xmlResource.getContents().get(0);
						

						processModel(xmlRoot, umlResource, context);
					}


				} catch (IOException e) {
					e.printStackTrace();
					discardUmlResource(umlResource, xmlModelUri, e, context);
				} catch (Exception e) {
					e.printStackTrace();
					discardUmlResource(umlResource, xmlModelUri, e, context);
				}
			}
		}
	}
		

	
	private void discardUmlResource(Resource umlResource, URI xmlModelUri, Exception e, ProcessingContext context) {
		context.log("Resource [" + xmlModelUri.toFileString() + "] could not be processed: " + e);
		if(umlResource != null) {
			umlResource.unload();
			context.getUmlResourceSet().getResources().remove(umlResource);
		}
	}

	/**
	 * process the metamodel occurrence (xmlRoot) to complete the corresponding UML metamodel occurrence in the target UML resource
	 * @param xmlRoot: metamodel occurrence to be processed, either from moo, xem or xol file
	 * @param umlResource: target UML resource where the root package is to be created
	 * @param context: processing context
	 * @return the created root package, or null if the file extension is not handled
	 */
	private Package processModel(Root xmlRoot, Resource umlResource, ProcessingContext context) {

		// Stays null for any extension other than moo, xol or xem, but
		// finalizeCurrentModelResourceProcessing still runs.
		Package umlRootPackage = null;
		try {

		String fileExtension = xmlRoot.eResource().getURI().fileExtension();
		
		// processing .moo files
		if("moo".equals(fileExtension)) {
			
			umlRootPackage = UMLFactory.eINSTANCE.createModel();

			
			// The model is named after the file, for example models/shop.moo gives "shop".
			UmlHelper.setName(umlRootPackage, xmlRoot.eResource().getURI().trimFileExtension().lastSegment());
			
			umlResource.getContents().add(umlRootPackage);
			
			processMooFile(xmlRoot, umlRootPackage, context);
			
		
		} else if("xol".equals(fileExtension) ||
	   		"xem".equals(fileExtension)) {
			umlRootPackage = UMLFactory.eINSTANCE.createProfile();
			umlResource.getContents().add(umlRootPackage);
			
			processProfileFile(xmlRoot, umlRootPackage, context);
			
			// if nothing has been created in the profile => mark the resource as not modified
			if(umlRootPackage.getOwnedElements().isEmpty()) {
				umlResource.setModified(false);
			}
		}

		} finally {
			context.finalizeCurrentModelResourceProcessing();
		}
		
		return umlRootPackage;

	}

	
	
	private void processMooFile(Root xmlRoot, Package umlRootPackage, 
			ProcessingContext context) {

		// The expected layout is root, then a single object element, then its children element,
		// which holds the o:Model entries.
		Element rootObjectElt = MooHelper.getChildElement(xmlRoot);
		Element childrenElt = MooHelper.getChildElement(rootObjectElt);
		
		List<Element> models = MooHelper.getChildrenElements(childrenElt, "o:Model");
		
		for(Element m : models) {
			// Each o:Model is nested in the single root Model created for the file.
			context.getModelProcessor().processPackage(m, umlRootPackage, context);
		}
	}
	
	
	private void processProfileFile(Root xmlRoot, Package umlRootPackage,
			ProcessingContext context) {
		
		/*
		 * .xem / .xol file processing
		 */

		// <a:Name>ObjectLanguage</a:Name>
		Element mainElt = MooHelper.getChildElement(xmlRoot);

		// The profile is named from the a:Name text of the main element.
		Element objectLanguageNameElt = MooHelper.getChildElement(mainElt, "a:Name");
		UmlHelper.setName(umlRootPackage, MooHelper.getChildTextAsString(objectLanguageNameElt));

		Element categoriesElt = MooHelper.getChildElement(mainElt, "c:Categories");
				

		Element profileElt = MooHelper.getChildElement(categoriesElt, "o:ProfileTargetItem");
		// A file without o:ProfileTargetItem leaves the profile empty, and the caller then clears
		// the modified flag.
		if(profileElt != null) {
			context.getProfileProcessor().processProfile(profileElt, (Profile) umlRootPackage, context);
		}
	}

	
}
