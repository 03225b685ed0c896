package com.mia.openapi.oem;

/**
 * A file template of a generation project.
 */
public interface FileTemplate extends GenerationStep {
}
