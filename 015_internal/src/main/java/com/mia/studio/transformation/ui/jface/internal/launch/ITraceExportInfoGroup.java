package com.mia.studio.transformation.ui.jface.internal.launch;

import com.mia.studio.common.ui.jface.internal.launch.ILaunchInfoGroup;

/**
 * A group of information about how to export trace and metrics.
 *
 */
public interface ITraceExportInfoGroup extends ILaunchInfoGroup {
    
    /**
     * Target file names for the trace and metrics export, each paired with a flag saying whether
     * that export happens.
     */
    void setTraceFile(String aFileName);
    String getTraceFile();

    void setMetricsFile(String aFileName);
    String getMetricsFile();
    
    void setExportTrace(boolean aValue);
    boolean shouldExportTrace();

    void setExportMetrics(boolean aValue);
    boolean shouldExportMetrics();

}
