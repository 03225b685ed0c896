package com.mia.studio.generation.ui.jface.internal.wizard.page;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.core.internal.utils.annotation.NoSync;

import org.eclipse.core.runtime.IPath;

/**
 * Explains functionalities provided by a wizard page that aims to create a new Mia-Studio generation artefact.
 */
public interface INewMiaStudioGenerationArtefactWizardPage {

  /**
   * Defines the Metamodel used to create the artefact.
   * 
   * @param metamodel
   *          The Metamodel
   */
  void setMetamodel(MetamodelDefinition metamodel);

  /**
   * Gets the Metamodel used to create the artefact.
   * 
   * @return The Metamodel
   */
  MetamodelDefinition getMetamodel();

  /**
   * Gets the documentation used while creating artefact.
   * 
   * @return The documentation
   */
  String getDocumentation();

  /**
   * Defines the documentation used while creating artefact.
   * 
   * @param documentation
   *          The documentation
   */
  void setDocumentation(String documentation);

  /**
   * Returns the name of the new file entered by the user.
   * 
   * @return the name of the new file entered by the user, with any required extension; <code>null</code> if there is none
   */
  String getFileName();

  /**
   * Sets the file name of this page taking into account the necessary extension.
   * 
   * @param name
   *          the name to set for this file
   */
  void setFileName(String name);

  /**
   * Gets the container of the artefact, the selected folder in which the new Model is defined.<br/> This can be a folder inside a Mia-Studio project or
   * directly the Mia-Studio project root`.
   * 
   * @return The container full path
   */
  IPath getContainerFullPath();

  /**
   * Sets the container of the artefact ; this is the place where the artefact will be defined.<br/> This can be a folder inside a Mia-Studio
   * project.
   * 
   * @param newContainerFullPath
   *          The path of the selected folder in which the new model is defined
   */
  void setContainerFullPath(IPath newContainerFullPath);

  /**
   * Waits until this artefact wizard page is ready to use by the caller.
   * 
   * @param timeout
   *          Milliseconds to allow for the page to initialize completely
   * @throws InterruptedException
   *           if such an exception has been thrown while waiting for the initialization to occur
   */
  @NoSync
  void waitUntilInitialized(long timeout) throws InterruptedException;

}
