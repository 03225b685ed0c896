/*
 * Declares workspace operations on transformation artefacts, reached through the shared INSTANCE
 * backed by TransformationArtefactUtils. It lists the scenarios, rule sets and service sets found
 * from a provider configuration node string. It registers and unregisters the artefact for a
 * workspace resource, and reads or writes an artefact's content as a BasicProjectUnit.
 */
package com.mia.studio.transformation.core.artefact.utils;

import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.core.artefact.utils.internal.TransformationArtefactUtils;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import scriptor.trans.io.UnitElementType;
import scriptor.trans.io.model.BasicProjectUnit;

public interface ITransformationArtefactUtils extends IArtefactUtils {

    public static final ITransformationArtefactUtils INSTANCE = new TransformationArtefactUtils();

    /**
     * The three compute methods share one signature shape, a configuration node string and a
     * progress monitor, and each returns a list of one artefact kind.
     */
    public List<MSTransformationScenario> computeAccessibleScenarios(final String aDflProviderConfigurationNode, final IProgressMonitor anProgressMonitor);

    public List<MSRuleSet> computeAccessibleRuleSets(final String aDflProviderConfigurationNode, final IProgressMonitor anProgressMonitor);

    public List<MSServiceSet> computeAccessibleServiceSets(final String aDflProviderConfigurationNode, final IProgressMonitor anProgressMonitor);

    /**
     * Returns the artefact model for the given resource; failures surface as CoreException rather
     * than a null result.
     */
    public MSTransformationArtefact registerNewArtefact(final IResource anArtefactResource) throws CoreException;

    public void unregisterArtefact(final IResource anArtefactResource) throws CoreException;

    /**
     * Takes the UnitElementType values to read and returns a BasicProjectUnit, the same type
     * writeContent accepts, so a part that was read can be written back.
     */
    public BasicProjectUnit readContent(final MSTransformationArtefact anArtefact, final UnitElementType... anUnitElementTypes) throws CoreException;

    public void writeContent(final MSTransformationArtefact anArtefact, final BasicProjectUnit aProjectUnitPart) throws CoreException;
}
