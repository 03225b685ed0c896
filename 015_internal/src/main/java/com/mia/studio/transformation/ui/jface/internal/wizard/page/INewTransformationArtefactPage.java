package com.mia.studio.transformation.ui.jface.internal.wizard.page;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.wizard.IWizardPage;

import scriptor.trans.io.model.BasicProjectUnit;

/**
 * A wizard page used to create transformation artefacts. It is quite important
 * that users of this interface use method {@link #getModel()} to retrieve the
 * managed {@link BasicProjectUnit} since this page manages fields itself, thus
 * a {@link BasicProjectUnit} which has not been retrieved through
 * {@link #getModel()} will not be up to date.
 * <p>
 * 
 * <strong>EXPERIMENTAL</strong> This class or interface has been added
 * experimental reasons
 * </p>
 * 
 */
public interface INewTransformationArtefactPage extends IWizardPage {

	/**
	 * Returns the artefacts which are accessible from the current one
	 * 
	 * @return the artefacts which are accessible from the current one
	 */
	public List<MSArtefact> getAccessibleArtefacts();

	/**
	 * Sets the artefacts which are accessible from the current one
	 * 
	 * @param artefacts
	 *            the artefacts which are accessible from the current one
	 */
	public void setAccessibleArtefacts(List<MSArtefact> artefacts);

	/**
	 * @see TransformationArtefactInfoGroup#getArtefactName()
	 */
	String getArtefactName();

	/**
	 * @see TransformationArtefactInfoGroup#setArtefactName(String)
	 */
	void setArtefactName(String artefactName);

	/**
	 * @see TransformationArtefactInfoGroup#getDocumentation()
	 */
	String getDocumentation();

	/**
	 * @see TransformationArtefactInfoGroup#setDocumentation(String)
	 */
	void setDocumentation(String documentation);

	/**
	 * Returns the file of the artefact to create
	 * 
	 * @return the file of the artefact or <code>null</code> if it is not yet
	 *         valid
	 */
	IFile getArtefactFile();

	/**
	 * Returns the full path that must be used to store the artefact
	 * 
	 * @return the full path that must be used to store the artefact
	 */
	IPath getContainerFullPath();

	/**
	 * Sets the name of the file
	 * 
	 * @param fileName
	 *            the name of the file
	 */
	void setFileName(String fileName);

	/**
	 * Returns the name of the file to create
	 * 
	 * @return the name of the file to create
	 */
	String getFileName();

	/**
	 * Returns the managed model
	 * 
	 * @return the managed model
	 */
	BasicProjectUnit getModel();

	/**
	 * Waits until this page is fully initialized or the timeout is reached. This
	 * method can be used from a non UI thread to wait for UI thread to consider
	 * the page as initialized.
	 * 
	 * @param timeout
	 *            the timeout expressed in ms
	 */
	void waitUntilInitialized(long timeout) throws InterruptedException;
}
