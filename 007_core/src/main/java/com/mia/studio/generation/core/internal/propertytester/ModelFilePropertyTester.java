package com.mia.studio.generation.core.internal.propertytester;

import com.mia.itmf.modelmanager.core.utils.PlatformResourceUtils;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.NoSuchFactoryException;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.core.MiaStudioGenerationCorePlugin;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Property tester to check if a file is a model file.
 */
public class ModelFilePropertyTester extends PropertyTester {

	public static final String IS_MODEL_FILE = "isModelFile";

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.expressions.PropertyTester#test(java.lang.Object, java.lang.String,
	 * java.lang.Object[], java.lang.Object)
	 */
	public boolean test(final Object receiver, final String property, final Object[] args, final Object expectedValue) {
		// Stays false for anything that is not an IFile; the property name and expected value are
		// not consulted, so this answers only "is model file".
		boolean result = false;
		if (receiver instanceof IFile) {
			IFile file = (IFile) receiver;
			try {
				// first, check if the workspace resource is a model resource.
				result = PlatformResourceUtils.isResource((IFile) receiver);
				if (!result) {
					// if not, check that the file extension is handled by a metamodel...
					String extension = file.getFileExtension();
					// Each metamodel overwrites result, so the outcome reflects only the last
					// metamodel in the repository, not whether any of them matched.
					for (MetamodelDefinition metamodel : IScriptorFactory.INSTANCE.getScriptor()
							.getMetaModelRepository().getMetamodels()) {
						try {
							// The factory is looked up first by a "*.ext" pattern, then by the
							// bare extension; a file without an extension yields "*.null" and
							// "null".
							result = metamodel.getFactory("*." + extension) != null;
						} catch (NoSuchFactoryException nsfe) {
							try {
								result = metamodel.getFactory(extension) != null;
							} catch (NoSuchFactoryException nsfei) {
								DebugUtils.debug(MiaStudioGenerationCorePlugin.getDefault(), nsfei.getMessage());
							}
						}
					}
				}
			} catch (CoreException ce) {
				// A CoreException from the resource check or the scriptor lookup is logged as a
				// warning and the test answers false.
				MiaStudioLogger.logWarning(ce, MiaStudioGenerationCorePlugin.getDefault());
			}
		}
		return result;
	}
}
