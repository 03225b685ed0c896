/*
 * Runs one conversion. It loads the PowerAMC properties and the bundled metaclass mappings into a
 * single Properties object and builds a ProcessingContext. The context's model resource processor
 * then walks the MOO file, pending shortcut targets are resolved, and every modified UML resource
 * is saved as UTF-8.
 */
package com.mia.studio.uml2.moo2uml.transfo;

import com.mia.studio.uml2.moo2uml.metamodel.moo.MooHelper;
import com.mia.studio.uml2.moo2uml.transfo.context.ProcessingContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;

public class Moo2UmlInjector {
	
	private static final String RESOURCE_ENCODING = "UTF-8"; 
	
	public void run (File mooFile, File poweramcPropertiesFile) {
		ProcessingContext.logInfo("Conversion starts.");
		
		MooHelper.initMooEnv();
		
		ResourceSet umlResourceSet = null;
		// The UML resource set is created only when the Eclipse platform is running; otherwise
		// only a message is logged.
		if (Platform.isRunning()) {
			umlResourceSet = new ResourceSetImpl(); 
		} else {
			ProcessingContext.logInfo("Conversion must be launched through Eclipse context.");
		}
		
		try {
			Properties mooProperties = new Properties(); 
			mooProperties.load(new FileInputStream(poweramcPropertiesFile.getAbsolutePath()));
			
			// Loaded second into the same Properties object, so a key present in both files takes
			// its value from the bundled resource.
			mooProperties.load(getClass().getClassLoader().getResourceAsStream("metaclassMappings.properties"));// directly loaded from plugin jar
			URI mooFileUri = URI.createURI(mooFile.toURI().toString());
			ProcessingContext context = new ProcessingContext(mooFileUri, mooProperties, umlResourceSet);
			context.getModelResourceProcessor().processModelResource(mooFileUri, context);
			// Called once, after the whole MOO file has been processed, so shortcut targets can
			// resolve against elements from every model resource loaded.
			context.finalizeInjectionProcessing();			
			
			//save resources
			Map<String,Object> options = new HashMap<String,Object>();
			 options.put(XMLResource.OPTION_ENCODING, RESOURCE_ENCODING);
			
			for (Iterator<Resource> ite=context.getUmlResourceSet().getResources().iterator(); ite.hasNext();) {				
				Resource res = ite.next();
				// Only resources marked modified are written. The primitive types resource is
				// marked modified by ProcessingContext's constructor, so it is always among them.
				if (res.isModified()) {
					ProcessingContext.logInfo("Saving "+res.getURI().toFileString());
					res.save(options);
					ProcessingContext.logInfo("Done.");
				}				
			}
			ProcessingContext.logInfo("Conversion ends.");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
