package com.mia.studio.generation.ui.jface.internal.wizard.page;

import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;

import org.eclipse.core.resources.IFile;

/**
 * Explains functionalities provided by a wizard page that aims to create a new Mia-Studio Package.
 */
public interface INewMiaStudioPackageWizardPage extends INewMiaStudioGenerationArtefactWizardPage {

  /**
   * Gets the Package file selected by the user.
   * 
   * @return The Package file
   */
  IFile getPackageFile();

  /**
   * Gets the name of the package.
   * 
   * @return The Package name
   */
  String getPackageName();

  /**
   * Defines the package name.
   * 
   * @param packageName
   *          The name of the package
   */
  void setPackageName(String packageName);

  /**
   * Defines the package to extend from.
   * 
   * @param extendedPackage
   *          The extended package
   */
  void setExtendedPackage(MSPackage extendedPackage);

  /**
   * Gets the package to extend from.
   * 
   * @return The extended package
   */
  MSPackage getExtendedPackage();

}
