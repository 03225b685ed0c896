package com.mia.studio.transformation.ui.jface.internal.wizard.page;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * The specific page of the main project import wizard
 * this page will display the resources that can be imported
 *
 */
public interface IImportTransformationProjectWizardPage {
	
	/**
	 * Selects or remove all resources depending on the flag
	 * @param isChecked a flag indicating whether all resources must be selected ot not
	 */
	void setAllSelections(boolean isChecked);
	
	/**
	 * Find the list of resources which are selected
	 * 
	 * @return the selected resources
	 */
	List<IPath> getSelectedResources();

	/**
	 * Returns the source project path
	 * @return the project path
	 */
	String getSourceProjectPath();

	/**
	 * Sets the source project path
	 * @param sourceProjectPath the project path
	 */
	void setSourceProjectPath(String sourceProjectPath);

	/**
	 * Returns the targeted project
	 * @return the targeted project
	 */
	IProject getTargetProject();

	/**
	 * Sets the targeted project
	 * @param targetProject the targeted project
	 */
	void setTargetProject(IProject targetProject);
	
	/**
	 * Sets a flag indicating whether or a resource can be imported even if it already
	 * exists in the targeted project. If this flag is set to <code>false</code> then
	 * the import of conflicting resources is refused
	 * 
	 * @param overwriteWithoutConfirmation
	 *            a flag indicating whether or not a resource can be imported
	 *            even if it already exists in the targeted project
	 */
	void setOvewriteWithoutConfirmation(boolean overwriteWithoutConfirmation);

	/**
	 * Returns a flag indicating whether or a resource can be imported even if it already
	 * exists in the targeted project. If this flag is set to <code>false</code> then
	 * the import of conflicting resources is refused
	 * 
	 * @return a flag indicating whether or not a resource can be imported even if it already
	 * exists in the targeted project
	 */
	public boolean isOverwriteWithoutConfirmation();
}
