/*
 * Adapter factory that turns workspace files with extension scn, rst or sst into the
 * transformation artefact they hold. The artefact is loaded through IArtefactUtils using the
 * bundle symbolic name of the file's project. getAdapter hands the artefact back only when its
 * runtime class fits the requested adapter type, and returns null otherwise.
 */
package com.mia.studio.transformation.ui.jface.internal.adapter;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;

import java.text.MessageFormat;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdapterFactory;

public class ArtefactFileAdapterFactory implements IAdapterFactory {

	/**
	 * The adapter types this factory declares to the platform through getAdapterList.
	 */
	private static final Class<?>[] ADAPTERS_TYPE = new Class<?>[] {
			MSRuleSet.class, MSTransformationArtefact.class,
			MSServiceSet.class, MSTransformationScenario.class };

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		Object result = null;
		// Two checks apply: the requested type must be an MSArtefact subtype, and the loaded
		// artefact must be an instance of it. For example, requesting MSRuleSet for a .scn file
		// whose artefact is a scenario yields null.
		if (MSArtefact.class.isAssignableFrom(adapterType)) {
			final MSArtefact artefact = getArtefact(adaptableObject);
			if (artefact != null
					&& adapterType.isAssignableFrom(artefact.getClass())) {
				result = artefact;
			}
		}
		return result;
	}

	public static MSArtefact getArtefact(final Object object) {
		MSArtefact result = null;
		try {
			if (object instanceof IFile) {
				final IFile file = (IFile) object;
				// The extension match is case-sensitive, and a file with no extension does not
				// match.
				if (Arrays.asList("scn", "rst", "sst").contains(file.getFileExtension())) {
						result = IArtefactUtils.INSTANCE.getWorkspaceArtefact(
								IProjectUtils.getBundleSymbolicName(file.getProject()), 
								file);					
				}
			}
		} catch (Exception e) {
			// Any failure while loading is only recorded at debug level, and the method then
			// returns null.
			DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(), MessageFormat.format(
					"Unable to adapt {0} to MSArtefact", object));
		}
		return result;
	}

	public Class[] getAdapterList() {
		return ADAPTERS_TYPE;
	}

}
