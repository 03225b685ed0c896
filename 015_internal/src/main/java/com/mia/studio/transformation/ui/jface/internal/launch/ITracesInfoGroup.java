/*
 * Launch group holding four trace-generation flags, each a setter and getter pair. The interface
 * itself sets no precedence or exclusivity among them; implementations decide how the flags
 * combine.
 */
package com.mia.studio.transformation.ui.jface.internal.launch;

import com.mia.studio.common.ui.jface.internal.launch.ILaunchInfoGroup;

/**
 * A group of information about the kind of traces to generate.
 *
 */
public interface ITracesInfoGroup extends ILaunchInfoGroup {
    
    void setGenerateTraceWithSegmentsAndFilters(boolean aValue);
    boolean generateTraceWithSegmentsAndFilters();
    
    void setGenerateTraceWithFilters(boolean aValue);
    boolean generateTraceWithFilters();

    void setGenerateTrace(boolean aValue);
    boolean generateTrace();
    
    void setGenerateCompleteTrace(boolean aValue);
    boolean generateCompleteTrace();
    
	
}
