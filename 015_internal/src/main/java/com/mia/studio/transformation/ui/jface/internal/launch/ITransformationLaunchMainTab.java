package com.mia.studio.transformation.ui.jface.internal.launch;

import com.mia.studio.common.ui.jface.internal.launch.ILaunchInfoGroup;
import com.mia.studio.common.ui.jface.internal.launch.IMiaToolLaunchTab;

/**
 * The main tab of a launch configuration of a transformation.
 *
 */
public interface ITransformationLaunchMainTab extends IMiaToolLaunchTab {
    
    /**
     * The groups managed by this tab
     * @return a non null but possibly empty array of groups. Never null
     */
    ILaunchInfoGroup[] getInfoGroups();
    
    /**
     * The group holding the scenario to run and the bundles it may come from.
     */
    IScenarioInfoGroup getScenarioInfos();
    
    /**
     * The group defining the attributes that can be configured to define how 
     * traces are generated
     * @return a non null trace info group. Never null
     */
    ITracesInfoGroup getTraceInfos();
    
    /**
     * The group defining the attributes of the execution that can be configured. 
     * @return a non null option info group. Never null
     */
    IOptionsInfoGroup getOptionInfos();
    
    /**
     * The group defining the attributes of scenario input and output elements. 
     * @return a non null model mapping info group. Never null
     */
    IModelMappingInfoGroup getModelMappingInfos();
    
}
