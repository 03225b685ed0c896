/*
 * Supplies artefact filters for transformation artefacts. Four shared, stateless filters test the
 * artefact's class with instanceof and are exposed through static accessors. metamodelExists
 * builds a filter per scriptor that also requires every metamodel named by the artefact to resolve
 * in that scriptor's metamodel repository, and falls back to IArtefactFilter.NONE when the
 * repository cannot be obtained.
 */
package com.mia.studio.transformation.core.artefact.utils;

import com.mia.metamodel.MetamodelRepository;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.FilterFactory;
import com.mia.studio.common.core.artefact.utils.IArtefactFilter;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.core.internal.MiaStudioTransformationCorePlugin;

import scriptor.trans.Scriptor;

public class TransformationFilterFactory extends FilterFactory {

    /**
     * Each filter overrides only accept on IArtefactFilter.Default; instanceof means subclasses of
     * the tested type pass as well.
     */
    public static final IArtefactFilter TRANSFORMATION_ARTIFACT_FILTER = new IArtefactFilter.Default() {
	@Override
	public boolean accept(final MSArtefact anArtefact) {
	    return anArtefact instanceof MSTransformationArtefact;
	}
    };

    public static final IArtefactFilter SCENARIO_FILTER = new IArtefactFilter.Default() {
	@Override
	public boolean accept(final MSArtefact anArtefact) {
	    return anArtefact instanceof MSTransformationScenario;
	}
    };

    public static final IArtefactFilter RULE_SET_FILTER = new IArtefactFilter.Default() {
	@Override
	public boolean accept(final MSArtefact anArtefact) {
	    return anArtefact instanceof MSRuleSet;
	}
    };

    public static final IArtefactFilter SERVICE_SET_FILTER = new IArtefactFilter.Default() {
	@Override
	public boolean accept(final MSArtefact anArtefact) {
	    return anArtefact instanceof MSServiceSet;
	}
    };

    /**
     * The class is used through its static members; the protected constructor still allows
     * subclasses.
     */
    protected TransformationFilterFactory() {

    }

    public static IArtefactFilter isTransformationArtefact() {
	return TRANSFORMATION_ARTIFACT_FILTER;
    }

    public static IArtefactFilter isScenario() {
	return SCENARIO_FILTER;
    }

    public static IArtefactFilter isRuleSet() {
	return RULE_SET_FILTER;
    }

    public static IArtefactFilter isServiceSet() {
	return SERVICE_SET_FILTER;
    }

    public static IArtefactFilter metamodelExists(final Scriptor aScriptor) {
	// NONE is kept when the scriptor is null, when its repository is null, or when fetching the
	// repository throws; the exception is logged, not rethrown.
	IArtefactFilter filter = IArtefactFilter.NONE;
	if (aScriptor != null) {
	    try {
		final MetamodelRepository repository = aScriptor.getEnvironmentManager().getMetaModelRepository();
		if (repository != null) {
		    // The filter captures this repository object and queries it on every accept call.
		    filter = new IArtefactFilter.Default() {
			@Override
			public boolean accept(final MSArtefact anArtefact) {
			    // Rejects non-transformation artefacts, then rejects at the first metamodel name
			    // the repository cannot resolve. For example, names [A, B] where only A resolves
			    // give false after B is checked. An artefact that lists no metamodels is accepted.
			    boolean accepted = anArtefact instanceof MSTransformationArtefact;
			    if (accepted) {
				for (String metaModelName : ((MSTransformationArtefact) anArtefact).getMetaModels()) {
				    if (repository.getMetamodel(metaModelName) == null) {
					accepted = false;
					break;
				    }
				}
			    }
			    return accepted;
			}
		    };
		}
	    } catch (final Exception e) {
		MiaStudioLogger.logError(e, MiaStudioTransformationCorePlugin.getDefault());
	    }
	}
	return filter;
    }
}
