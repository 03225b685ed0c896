/*
 * Turns a workspace file into its generation artefact when the platform asks for one. getAdapter
 * loads the artefact through getArtefact and returns it only if it is an instance of the requested
 * type. getArtefact catches every exception, logs a debug message and returns null.
 */
package com.mia.studio.generation.ui.jface.internal.adapter;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.artefact.metamodel.generation.MSProfile;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;

import java.text.MessageFormat;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts workspace files with extension pkg or prf to the generation artefact types listed in
 * ADAPTERS_TYPE.
 */
public class ArtefactFileAdapterFactory implements IAdapterFactory {

	/**
	 * The platform asks this factory only for the types returned by getAdapterList, which is this
	 * array.
	 */
	private static final Class<?>[] ADAPTERS_TYPE = new Class<?>[] {
			MSPackage.class, MSGenerationArtefact.class, MSProfile.class };

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		T result = null;
		// Any MSArtefact subtype passes this check, not only the types in ADAPTERS_TYPE.
		if (MSArtefact.class.isAssignableFrom(adapterType)) {
			final MSArtefact artefact = getArtefact(adaptableObject);
			// Only an artefact of the requested type is returned: a request for MSProfile on a
			// package file gives null.
			if (artefact != null && adapterType.isInstance(artefact)) {
				result = adapterType.cast(artefact);
			}
		}
		return result;
	}

	public static MSArtefact getArtefact(final Object object) {
		MSArtefact result = null;
		try {
			if (object instanceof IFile) {
				final IFile file = (IFile) object;
				// The extension is compared without a dot and with case, so a file ending in PKG
				// is skipped; a file with no extension gives null, which the list does not
				// contain.
				if (Arrays.asList("pkg", "prf").contains(file.getFileExtension())) { //$NON-NLS-1$ //$NON-NLS-2$
					// The artefact is looked up under the bundle symbolic name of the file's
					// project.
					result = IArtefactUtils.INSTANCE.getWorkspaceArtefact(
							IProjectUtils.getBundleSymbolicName(file.getProject()), file);
				}
			}
		} catch (Exception e) {
			// Nothing is rethrown, so callers get null both for a file that fails to load and for
			// a file that is not an artefact.
			DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), MessageFormat.format(
					"Unable to adapt {0} to MSArtefact", object)); //$NON-NLS-1$
		}
		return result;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return ADAPTERS_TYPE;
	}

}
