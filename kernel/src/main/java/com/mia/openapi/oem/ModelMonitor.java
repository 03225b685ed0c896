package com.mia.openapi.oem;

/**
 * Follows the reading or writing of a model.
 */
public interface ModelMonitor extends ProgressMonitor {
}
