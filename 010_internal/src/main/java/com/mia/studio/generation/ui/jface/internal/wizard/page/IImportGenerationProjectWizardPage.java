package com.mia.studio.generation.ui.jface.internal.wizard.page;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Wizard page to import an Mia-Studio Generation Project.
 */
public interface IImportGenerationProjectWizardPage {

  /**
   * Gets the path to the archive file or folder to import.
   * 
   * @return the value of the field "sourceProjectPath".
   */
  String getSourceProjectPath();

  /**
   * Defines the path to the archive file or folder to import.
   * 
   * @param sourceProjectPath
   *          the value to set the field "sourceProjectPath".
   */
  void setSourceProjectPath(String sourceProjectPath);

  /**
   * Gets the target project in which resources should be imported.
   * 
   * @return the target project
   */
  IProject getTargetProject();

  /**
   * Defines the target project in which resources should be imported.
   * 
   * @param targetProject
   *          the target project to set
   */
  void setTargetProject(IProject targetProject);

  /**
   * Indicates if we allow to overwrite a resource.
   * 
   * @param overwriteWithoutConfirmation
   *          <code>true</code> to allow overwriting without confirmation., <code>false</code> either
   */
  void setOvewriteWithoutConfirmation(boolean overwriteWithoutConfirmation);

  /**
   * Indicates if the user has allowed to overwrite a resource.
   * 
   * @return <code>true</code> if overwriting is allowed without confirmation, <code>false</code> either
   */
  boolean isOverwriteWithoutConfirmation();

  /**
   * Defines whether all resources in the project should be selected or not.
   * 
   * @param newSelectionState
   *          <code>true</code> if all resources should be selected, <code>false</code> otherwise
   */
  void setAllSelections(boolean newSelectionState);

  /**
   * Returns the selected resource paths.
   * 
   * @return a collection of paths
   */
  List<IPath> getSelectedResources();

  /**
   * Get the metamodel to replace in imported artefacts.
   * 
   * @return the metamodel name.
   */
  String getMetamodel();

}
