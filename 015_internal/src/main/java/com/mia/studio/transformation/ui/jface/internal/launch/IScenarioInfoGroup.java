package com.mia.studio.transformation.ui.jface.internal.launch;

import com.mia.studio.common.ui.jface.internal.launch.ILaunchInfoGroup;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;

import java.util.List;

/**
 * The information about the transformation scenario to be run.
 *
 */
public interface IScenarioInfoGroup extends ILaunchInfoGroup {
    
    /**
     * @return the scenario. May be null
     */
    MSTransformationScenario getScenario();
    
    /**
     * Select a given scenario from the given list.
     * The transformation scenario is a copy of the artefact metamodel that declares it.
     * @param aScenario
     */
    void setScenario(MSTransformationScenario aScenario);
    
    /**
     * Get the possible identifiers of the selected scenario.
     */
    String getBundleSymbolicName();
    
    /**
     * Select a bundle identified by the given bundle id.
     * @param anIdentifier the id of an accessible bundle. May be null
     */
    void setBundleSymbolicName(String anIdentifier);
    
    /**
     * Get the possible identifiers of the metamodel scenarios made accessible (installed) by artefact bundles
     */
    List<String> getAccessibleBundleSymbolicNames();
    
    /**
     * Set the possible identifiers of the metamodel scenarios made accessible (installed) by artefact bundles
     * @param symbolicNames a non null collection of identifiers of artefact bundles. May be empty.
     */
    void setAccessibleBundleSymbolicNames(List<String> symbolicNames);
    
    /**
     * Scenarios offered for selection.
     */
    void setAccessibleScenarios(List<MSTransformationScenario> aScenario);
    List<MSTransformationScenario> getAccessibleScenarios();
    /**
     * Looks up an offered scenario by its identifier.
     */
    MSTransformationScenario getAccessibleScenario(String aScenarioId);
            
    /**
     * @return true if the scenario to be run should search only within artefacts
     * that are present in the workspace. 
     */
    boolean isWorkspaceOnly();
    
    /**
     * Set whether the scenario to be run should search only within artefacts
     * that are present in the workspace.
     * @param aValue
     */
    void setWorkspaceOnly(boolean aValue);
    
    
}
