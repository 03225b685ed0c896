package com.mia.studio.common.core.util;

import org.eclipse.core.resources.IProject;

/**
 * <strong>Client API</strong><br>
 * Provide an interface for starting and ending the compilation of a
 * configuration file.
 * <br>
 * <dl>
 * <dt><strong>Restricted access:</strong></dt>
 * <dd>This interface is part of the tooling client API. Users can refer to it
 * but must not implement it.</dd>
 * </dl>
 * 
 */
public interface ICompilationParticipant {
  
  /**
   * <strong>Client API<strong><br>
   * Method called before build operations performed.
   * @param project the project being built
   */
  void aboutToBuild(IProject project);
  
  /**
   * <strong>Client API<strong><br>
   * Method called at end of build operations.
   * @param project the project being built
   */
  void buildFinished(IProject project);
  
  /**
   * <strong>Client API<strong><br>
   * Method to be invoked before the project build
   * @param project the project being built
   */
  void buildStarting(IProject project);
  
  /**
   * <strong>Client API<strong><br>
   * Method to be invoked before the clean operation
   * @param project the project being cleaned
   */
  void cleanStarting(IProject project);
  
}
