package com.mia.studio.transformation.ui.jface.internal.launch;

import com.mia.studio.common.ui.jface.internal.launch.IMiaToolLaunchTab;

/**
 * The report tab of a launch configuration of a transformation.
 *
 */
public interface ITransformationReportTab extends IMiaToolLaunchTab {
    
    /**
     * The group defining how traces and metrics are exported.
     */
    ITraceExportInfoGroup getExportInfos();

}
