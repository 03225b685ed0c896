package com.mia.studio.common.core.artefact.utils;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An authority-based extension for {@link IArtefactUtils}
 * 
 */
public interface IArtefactUtilsExtension {

	/**
	 * Compute the response of accessibles artefacts without taking care if the artefact has been refused by the <code>authoring</code> filter.
	 * 
	 * @see #computeAccessibleArtefacts(Object, String, IProgressMonitor)
	 */
	<T extends MSArtefact> List<T> computeAccessibleArtefacts(Object authority, MSArtefact context, IProgressMonitor monitor);

	/**
	 * Computes all accessibles artefacts without taking care if the artefact
	 * has been refused by the <code>authoring</code> filter.
	 * <br/>
	 * <b>WARNING</b>: It is not recommended to use this method intensively as it does not use any cache.
	 * Please consider using the methods from the {@link IArtefactProjectChecker} instead.
	 * 
	 * @param authority a non-<code>null</code> {@link Object} identifying the controller of the artefact
	 * @param type The type of artefacts to retrieve
	 * @param monitor The progress monitor that can be used to cancel the execution
	 * @return The artefact list of artefacts having the given type and their dependents if any
	 */
	<T extends MSArtefact> List<T> computeAccessibleArtefacts(Object authority, String type, IProgressMonitor monitor);

	/**
	 * Computes all accessibles artefacts without taking care if the artefact
	 * has been refused by the <code>authoring</code> filter.
	 * <br/>
	 * <b>WARNING</b>: It is not recommended to use this method intensively as it does not use any cache.
	 * Please consider using the methods from the {@link IArtefactProjectChecker} instead.
	 * 
	 * @param authority a non-<code>null</code> {@link Object} identifying the controller of the artefact
	 * @param type The type of artefacts to retrieve
	 * @param filter the filter to apply on the found artefacts (this filter is added
	 *            to an {@link IArtefactFilter.IgnoreDuplicates} filter in any case)
	 * @param monitor The progress monitor that can be used to cancel the execution
	 * @return The artefact list of artefacts having the given type and their dependents if any
	 */
	<T extends MSArtefact> List<T> computeAccessibleArtefacts(Object authority, String type, IArtefactFilter filter, IProgressMonitor monitor);
	
	/**
	 * Return all the artefacts that respect the conditions, and that
	 * are accepted by the given filter. It only return distinct artefacts
	 * in case of two artefacts having the same qualified name (plugin.id + >>| + native name) 
	 * but different path (please refer to the path of {@link MSArtefact}), it will be returned
	 * an invalid {@link MSArtefact}.
	 * <br />
	 * This method collects all artefacts present in all plugin.xml files of
	 * the workspace as well as the artefacts present in the dependencies of the workspace
	 * (which are Eclipse platform specific). This method <b>MUST NOT BE USED to find artefact reference</b>
	 * but:
	 * <ul>
	 * <li>Management of artefacts (like dependency, filtering...)</li>
	 * <li>Code insight for artefacts (for example in the properties view)</li>
	 * </li>
	 * <li>Testing (for example to test that all the artefacts present in
	 * plugin.xml files of a project are present into the OSGI service registry</li>
	 * <ul>
	 * </p>
	 * <b>WARNING: We strongly advice that every artefact that are created during
	 * tests are marked as temporary</b>
	 * by using the following code :
	 * <pre><code>
	 * myArtefact.setTemporary(true)
	 * </code></pre>
	 * <p>
	 * This is necessary because other tests can call this method and this
	 * methods must not get these tempory created artefacts.<br/>
	 * </p>
	 * 
	 * @param authority a non-<code>null</code> {@link Object} identifying the controller of the artefact
	 * @param includeExcluded If set to <code>true</code> then the list of
	 *            artefacts found does not include the artefacts that are
	 *            excluded because of their authoring manager.
	 *            <p>
	 *            For example, if set to <code>false</code>, some pages and
	 *            commands are not retrieved because they are excluded by their
	 *            authoring manager. If false, then all artefact will be
	 *            returned
	 *            </p>
	 * @param filter the filter to apply on the found artefacts (the authoring
	 * filter is NOT taken into account)
	 * @return a list of distinct artefacts (duplicated and invalid artefacts are removed from the list)
	 */
	<T extends MSArtefact> List<T> findAllArtefacts(Object authority, boolean includeExcluded, IArtefactFilter filter);
	
	/**
	 * Find the artefact given its bundle symbolic name and its logical name. Returns
	 * <code>null</code> if the artefact was not found.
	 * <br/>
	 * This method invokes the <code>findOneArtefact(Object, boolean, IArtefactFilter)</code> method with a 
	 * symbolic name and a simple native name filters and registers for the authoring issue (and
	 * {@link FilterFactory#any()} will be always returned if this is canceled.
	 * 
	 * @param nativeName
	 * @param symbolicName
	 * @return artefact corresponding to the given name or <code>null</code> if the artefact was not found
	 * @see #findOneArtefact(Object, boolean, IArtefactFilter)
	 */
	<T extends MSArtefact> T findArtefact(final Object authority, final String nativeName, final String symbolicName);
	
	/**
	 * Return the only one artefact that respect the conditions above, and that
	 * is accepted by the given filter. The authoring manager is in any case taken into account
	 * but the update filter is not.
	 * 
	 * @param authority a non-<code>null</code> {@link Object} identifying the controller of the artefact
	 * @param includeExcluded <p>
	 *            If set to <code>true</code> then the list of artefacts found does not include
	 *            the artefacts that are excluded because of their authoring manager.
	 *            If no authoring manager is given then it only apply its default rules on the found artefact.
	 *            </p>
	 * 			<p>
	 *            For example, if set to <code>false</code>, some pages and
	 *            commands are not retrieved because they are excluded by their
	 *            authoring manager. If false, then all artefact will be
	 *            returned
	 *            </p>
	 * @param filter the filter to apply on the found artefacts (the authoring
	 * filter is NOT taken into account)
	 * @return A single instance of an artefact or <code>null</code> if the artefact cannot be found   
	 * registered
	 * @see #findAllArtefacts(Object, boolean, IArtefactFilter)
	 */
	<T extends MSArtefact> T findOneArtefact(Object authority, boolean includeExcluded, IArtefactFilter filter);
	
	/**
	 * Given the type is can retrieve an {@link MSArtefact} from its path.
	 * The path must locate an {@link IFile} and the checksum of the located 
	 * {@link IFile} must match the checksum of the {@link MSArtefact}.
	 * If the checksum is corrupted (if the source file located by the path has beeen modified) then the {@link MSArtefact}
	 * will not be returned.
	 * 
	 * @param authority a non-<code>null</code> {@link Object} identifying the controller of the artefact
	 * @param type The type of the artefact to retrieve
	 * @param path The path of the artefact
	 * @return the {@link MSArtefact} of the given type or <code>null</code> if the artefact cannot be found,
	 * if the source file is not an {@link IFile} or if the checksum of the source file has been corrupted
	 */
	public <T extends MSArtefact> T getWorkspaceArtefact(Object authority, String type, IFile path);
	
	/**
	 * Get the list of all artefacts of given type that are present in the workspace.
	 * The method only returns artefacts whose path locates an {@link IFile} with the 
	 * checksum being equals to the checksum of the artefact.
	 * The returned {@link MSArtefact}s are limited to a type.
	 * 
	 * @param authority a non-<code>null</code> {@link Object} identifying the controller of the artefact
	 * @param type A String giving the artefact type
	 * @return A list of artefacts of the given type that are declared in plugin.xml files of the workspace
	 * @see IArtefactUtils#getArtefacts(String)
	 */
	public <T extends MSArtefact> List<T> getWorkspaceArtefacts(final Object authority, final String type);
	
}
