/*
 * Answers Eclipse expression property tests about a receiver object. For the scriptor kernel
 * properties it checks only the receiver's type; for package and profile files it also checks
 * whether a workspace generation artefact is registered for the file. test picks one branch by
 * property name, then, when an expected value is supplied, compares its boolean answer against
 * that value. isRegisteredMSArtefact finds the bundle symbolic name of the file's project and asks
 * IGenerationArtefactUtils for the matching workspace artefact.
 */
package com.mia.studio.generation.core.internal.propertytester;

import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.Template;

/**
 * Property tester for scriptor package elements and package/profile files.
 */
public class PackageElementPropertyTester extends PropertyTester {

	/**
	 * Property names matched by test; any other property name leaves the result false before the
	 * expected-value comparison.
	 */
	public static final String IS_CATEGORY = "isCategory";
	public static final String IS_METAOBJECT = "isMetaObject";
	public static final String IS_MACRO = "isMacro";
	public static final String IS_SERVICE = "isService";
	public static final String IS_TEXT_TEMPLATE = "isTextTemplate";
	public static final String IS_FILE_TEMPLATE = "isFileTemplate";
	public static final String IS_SCENARIO = "isScenario";
	public static final String IS_PROFILE_FILE = "isProfileFile";
	public static final String IS_PACKAGE_FILE = "isPackageFile";

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.expressions.PropertyTester#test(java.lang.Object, java.lang.String,
	 * java.lang.Object[], java.lang.Object)
	 */
	public boolean test(final Object receiver, final String property, final Object[] args, final Object expectedValue) {
		boolean result = false;
		if (IS_CATEGORY.equals(property)) {
			result = receiver instanceof Category;
		} else if (IS_METAOBJECT.equals(property)) {
			result = receiver instanceof MetaObjectFacade;
		} else if (IS_MACRO.equals(property)) {
			// MacroService is excluded here and matched by isService, so a service answers true to
			// isService but not to isMacro.
			result = receiver instanceof Macro && !(receiver instanceof MacroService);
		} else if (IS_SERVICE.equals(property)) {
			result = receiver instanceof MacroService;
		} else if (IS_TEXT_TEMPLATE.equals(property)) {
			// Same split as for macros: a FileTemplate answers only isFileTemplate, never
			// isTextTemplate.
			result = receiver instanceof Template && !(receiver instanceof FileTemplate);
		} else if (IS_FILE_TEMPLATE.equals(property)) {
			result = receiver instanceof FileTemplate;
		} else if (IS_SCENARIO.equals(property)) {
			result = receiver instanceof Scenario;
		} else if (IS_PACKAGE_FILE.equals(property)) {
			// The extension check is case-sensitive, so a file ending in ".PKG" gives false; a
			// file with no extension has a null extension, and "pkg".equals(null) is false.
			if (receiver instanceof IFile && "pkg".equals(((IFile) receiver).getFileExtension()))
				result = isRegisteredMSArtefact((IFile) receiver);
		}
		else if (IS_PROFILE_FILE.equals(property)) {
			if (receiver instanceof IFile && "prf".equals(((IFile) receiver).getFileExtension()))
				result = isRegisteredMSArtefact((IFile) receiver);
		}

		// For example, with result false and expectedValue Boolean.FALSE this returns true; an
		// expected value that is not a Boolean, such as the String "true", never equals a Boolean,
		// so the answer is false.
		if (expectedValue != null) {
			result = Boolean.valueOf(result).equals(expectedValue);
		}
		return result;
	}

	/**
	 * Checks whether the file is a known workspace generation artefact of its project's bundle.
	 * 
	 * @param receiver the file to check
	 * @return true if a workspace artefact exists for the file
	 */
	private static boolean isRegisteredMSArtefact(IFile receiver) {
		boolean result = false;
		try {
			// A CoreException from the bundle lookup or from the artefact lookup lands in the
			// catch, so the file counts as not registered.
			String bundleName = IProjectUtils.getBundleSymbolicName(receiver.getProject());
			MSGenerationArtefact artifact = (MSGenerationArtefact) IGenerationArtefactUtils.INSTANCE.getWorkspaceArtefact(bundleName, receiver);
			result = artifact != null;
		} catch (CoreException e) {
			result = false;
		}
		return result;
	}
	

}
