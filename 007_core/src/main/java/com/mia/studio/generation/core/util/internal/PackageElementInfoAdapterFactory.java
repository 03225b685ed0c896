/*
 * Turns a PackageElementInfo back into a live PackageElement. It finds the artefact for the bundle
 * and package, loads its project through the scriptor project manager, and walks from the package
 * to the meta object and then the category. The element is then matched in that category. A null
 * result means the element could not be found.
 */
package com.mia.studio.generation.core.util.internal;

import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.MiaStudioGenerationCorePlugin;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.core.util.ActionInfo;
import com.mia.studio.generation.core.util.PackageElementInfo;

import org.eclipse.core.runtime.IAdapterFactory;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectLoadingHandler;
import scriptor.generic.kernel.Scenario;

public class PackageElementInfoAdapterFactory implements IAdapterFactory {

	@Override
	public Object getAdapter(final Object adaptableObject, final Class adapterType) {
		Object adapter = null;

		// Only a PackageElementInfo adapted to PackageElement is handled; every other pair returns
		// null.
		if (PackageElement.class.equals(adapterType) && (adaptableObject instanceof PackageElementInfo)) {
			adapter = findPackageElement((PackageElementInfo) adaptableObject);
		}

		return adapter;
	}

	private static PackageElement findPackageElement(final PackageElementInfo info) {
		PackageElement element = null;

		final String bundleSymbolicName = info.getBundleSymbolicName();
		final String packageName = info.getPackageName();
		final String metaObjectName = info.getMetaObject();
		final String categoryName = info.getCategory();

		MSGenerationArtefact artefact = null;

		// If the bundle or package name is missing, artefact stays null and the instanceof check
		// below fails, so null is returned.
		if ((bundleSymbolicName != null) && (packageName != null)) {
			artefact = (MSGenerationArtefact) IArtefactUtils.INSTANCE.findArtefact(bundleSymbolicName, packageName);
		}

		// The project is loaded only for MSPackage artefacts that name both a meta object and a
		// category.
		if ((artefact instanceof MSPackage) && (metaObjectName != null) && (categoryName != null)) {
			try {
				final Project project = IScriptorFactory.INSTANCE.getScriptor().getProjectManager().loadProject(artefact, ProjectLoadingHandler.NULL_HANDLER);
				final scriptor.generic.kernel.Package pkg = project.getPackage((MSPackage) artefact);
				final MetaObjectFacade metaObject = pkg.getMetamodelScriptsManager().getMetaObjectFacade(metaObjectName);
				final Category category = metaObject.getCategory(categoryName);

				element = findPackageElement(category, info);
			} catch (Exception exception) {
				MiaStudioLogger.logError(exception, MiaStudioGenerationCorePlugin.getDefault());
			}
		}

		return element;
	}

	/**
	 * Matches a scenario by name alone; for any other kind, it matches an action by name and
	 * parameter count and then checks the kind.
	 */
	private static PackageElement findPackageElement(final Category category, final PackageElementInfo info) {
		PackageElement element = null;

		final String elementName = info.getName();

		if (elementName != null) {
			if ("Scenario".equals(info.getKind())) {
				for (final Scenario scenario : category.getScenarios()) {
					if (elementName.equals(scenario.getName())) {
						element = scenario;
						// Stops at the first scenario with the name.
						break;
					}
				}
			} else {
				// The count stays 0 for a plain PackageElementInfo or for an ActionInfo without a
				// parameter list, so only zero-parameter actions can match then.
				int parameterCount = 0;
				if (info instanceof ActionInfo && ((ActionInfo) info).getParameters() != null) {
					parameterCount = ((ActionInfo) info).getParameters().size();
				}
				final PackageElement foundElement = category.getAction(new ManageableAction.Signature(elementName, parameterCount));

				// A null kind in the info accepts whatever action was found; otherwise the kinds
				// must be equal.
				if ((foundElement != null) && ((info.getKind() == null) || info.getKind().equals(foundElement.getKind()))) {
					element = foundElement;
				}
			}
		}

		return element;
	}

	@Override
	public Class[] getAdapterList() {
		return new Class[] {
				PackageElement.class
		};
	}

}
