package com.mia.studio.generation.ui.jface.internal.wizard.page;

import org.eclipse.core.resources.IFile;

/**
 * Explains functionalities provided by a wizard page that aims to create a new Mia-Studio Profile.
 */
public interface INewMiaStudioProfileWizardPage extends INewMiaStudioGenerationArtefactWizardPage {

  /**
   * Gets the profile file selected by the user.
   * 
   * @return The profile's file
   */
  IFile getProfileFile();

  /**
   * Gets the name of the Profile.
   * 
   * @return The Profile name
   */
  String getProfileName();

  /**
   * Defines the name of the Profile.
   * 
   * @param profileName
   *          The profile name
   */
  void setProfileName(String profileName);

}
