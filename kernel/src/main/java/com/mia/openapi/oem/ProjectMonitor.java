package com.mia.openapi.oem;

/**
 * Follows the loading of a project, one step per artefact.
 */
public interface ProjectMonitor extends ProgressMonitor {
}
