/*
 * Contract for a view that keeps past generations with their results, steps to the next or a
 * chosen generation, and clears them.
 */
package com.mia.studio.generation.ui.jface.internal.view.history;

import java.util.List;

public interface IGenerationHistoryManager {
	
	public void addGeneration(String generationId, List <?> results);
    public void removeAllGenerations();
    public void setViewerInput(String generationId, boolean isScriptorExtender);
    public void displayNextGeneration();
    public void displaySelectedGeneration(String generationId);
    public void setHistoryStackCapacity();
}
