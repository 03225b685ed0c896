package com.mia.studio.common.core.artefact.utils;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.internal.utils.ArtefactUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A class with some useful methods to work with artefacts.
 * 
 */
public interface IArtefactUtils {

	/**
	 * The unique instance of this type
	 */
	IArtefactUtils INSTANCE = new ArtefactUtils();

	/**
	 * Compute the response of accessibles artefacts without taking care if the artefact has been refused by the <code>authoring</code> filter.
	 * 
	 * @see #computeAccessibleArtefacts(String, IProgressMonitor)
	 */
	<T extends MSArtefact> List<T> computeAccessibleArtefacts(MSArtefact context, IProgressMonitor monitor);

	/**
	 * Computes all accessibles artefacts without taking care if the artefact
	 * has been refused by the <code>authoring</code> filter.
	 * <br/>
	 * <b>WARNING</b>: It is not recommended to use this method intensively as it does not use any cache.
	 * Please consider using the methods from the {@link IArtefactProjectChecker} instead.
	 * 
	 * @param type The type of artefacts to retrieve
	 * @param monitor The progress monitor that can be used to cancel the execution
	 * @return The artefact list of artefacts having the given type and their dependents if any
	 */
	<T extends MSArtefact> List<T> computeAccessibleArtefacts(String type, IProgressMonitor monitor);

	/**
	 * Computes all accessibles artefacts without taking care if the artefact
	 * has been refused by the <code>authoring</code> filter.
	 * <br/>
	 * <b>WARNING</b>: It is not recommended to use this method intensively as it does not use any cache.
	 * Please consider using the methods from the {@link IArtefactProjectChecker} instead.
	 * 
	 * @param type The type of artefacts to retrieve
	 * @param filter the filter to apply on the found artefacts (this filter is added
	 * to an {@link IArtefactFilter.IgnoreDuplicates} filter in any case)
	 * @param monitor The progress monitor that can be used to cancel the execution
	 * @return The artefact list of artefacts having the given type and their dependents if any
	 */
	<T extends MSArtefact> List<T> computeAccessibleArtefacts(String type, IArtefactFilter filter, IProgressMonitor monitor);

	/**
	 * Get contents of the artefact as an {@link InputStream}
	 * 
	 * @param artefact the artefact to read
	 * @return <code>InputStream</code>
	 * @throws CoreException
	 * @throws IOException
	 */
	public InputStream getInputStream(MSArtefact artefact) throws CoreException, IOException;
	
	/**
	 * Given the type is can retrieve an {@link MSArtefact} from its path.
	 * The path must locate an {@link IFile} and the checksum of the located 
	 * {@link IFile} must match the checksum of the {@link MSArtefact}.
	 * If the checksum is corrupted (if the source file located by the path has beeen modified) then the {@link MSArtefact}
	 * will not be returned.
	 * 
	 * @param type The type of the artefact to retrieve
	 * @param path The path of the artefact
	 * @return the {@link MSArtefact} of the given type or <code>null</code> if the artefact cannot be found,
	 * if the source file is not an {@link IFile} or if the checksum of the source file has been corrupted
	 */
	public <T extends MSArtefact> T getWorkspaceArtefact(String type, IFile path);
	
	/**
	 * Get the list of all artefacts of given type that are present in the workspace.
	 * The method only returns artefacts whose path locates an {@link IFile} with the 
	 * checksum being equals to the checksum of the artefact.
	 * The returned {@link MSArtefact}s are limited to a type.
	 * 
	 * @param type A String giving the artefact type
	 * @return A list of artefacts of the given type that are declared in plugin.xml files of the workspace
	 * @see IArtefactUtils#getArtefacts(String)
	 */
	public <T extends MSArtefact> List<T> getWorkspaceArtefacts(String type);

	/**
	 * Get the list of all the artefacts that have been excluded using the given filter.
	 * In any case, the returned artefacts are also excluded by the <code>authorizing</code> filter.
	 * 
	 * <br/>
	 * <b>WARNING</b>: In order to work, the filter <b>MUST</b> implements the {@link ICachedArtefactFilter} interface.
	 * If the filter do not implements this interface or is different than an {@link IArtefactFilter.IgnoreDuplicates}
	 * of a {@link ICachedArtefactFilter} then this method will always returns an empty list.
	 * 
	 * @param artefactType A String giving the artefact type
	 * @param filter the filter to apply
	 * @return The list of all the artefacts that have been excluded using the given filter.
	 */
	public <T extends MSArtefact> List<T> getWorkspaceExcludedArtefacts(final String artefactType, final IArtefactFilter filter);

	/**
	 * Find the list of artefacts given a type
	 * 
	 * @param artefactType the artefact type to find (like <code>ID_AUTHORING_ARTEFACT_TYPE</code>)
	 * @return the list of artefacts corresponding to the given type that are
	 *         present into the Eclipse platform. It returns a set of
	 *         duplicated-free
	 *         artefacts (see the <code>MSArtefact.equals()</code> method to
	 *         understand how artefacts are compared)
	 * @see #findAllArtefacts(boolean, IArtefactFilter)
	 */
	<T extends MSArtefact> List<T> getArtefacts(String artefactType);

	/**
	 * Find the artefact given its bundle symbolic name and its logical name. Returns
	 * <code>null</code> if the artefact was not found.
	 * <br/>
	 * This method invokes the <code>findOneArtefact(boolean, IArtefactFilter)</code> method with a 
	 * symbolic name and a simple native name filters and registers for the authoring issue (and
	 * {@link FilterFactory#any()} will be always returned if this is canceled.</br>
	 * 
	 * @param nativeName
	 * @param symbolicName
	 * @return artefact corresponding to the given name or <code>null</code> if the artefact was not found
	 * @see #findOneArtefact(boolean, IArtefactFilter)
	 * 
	 */
	public <T extends MSArtefact> T findArtefact(final String nativeName, final String symbolicName);

	/**
	 * Find the artefact given its bundle symbolic name and its logical name. Returns
	 * <code>null</code> if the artefact was not found.
	 * <br/>
	 * This method invokes the <code>findOneArtefact(boolean, IArtefactFilter)</code> method with a 
	 * symbolic name and a simple native name filters and WITHOUT registering for the authoring (and
	 * {@link FilterFactory#any()} will be always returned).</br>
	 * 
	 * @param nativeName
	 * @param symbolicName
	 * @return artefact corresponding to the given name or <code>null</code> if the artefact was not found
	 * @see #findOneArtefact(boolean, IArtefactFilter)
	 * 
	 */
	public <T extends MSArtefact> T findArtefactWithoutAuthoringFilter(final String nativeName, final String symbolicName);

	/**
	 * Given an {@link MSArtefact} return the {@link IFile} corresponding to the path pointed by the {@link MSArtefact}.
	 * @param artefact The {@link MSArtefact} to look its {@link IFile}
	 * @return The {@link IFile} or <code>null</code> if the {@link IFile} cannot be located
	 */
	IFile getWorkspaceFile(MSArtefact artefact);

	/**
	 * Return all the artefacts that respect the conditions above, and that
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
	 * @return a list of distinct artefacts. If an artefact's path is invalid,
	 * then the {@link MSArtefact} is not added in the retrieved list.
	 */
	<T extends MSArtefact> List<T> findAllArtefacts(boolean includeExcluded, IArtefactFilter filter);

	/**
	 * Find all the artefacts that are registered into the OSGI's service registry
	 * without taking care of the registered authoring.
	 * The method behavior is the same as {@link #findAllArtefacts(boolean, IArtefactFilter)}
	 * 
	 * @see #findAllArtefacts(boolean, IArtefactFilter)
	 */
	<T extends MSArtefact> List<T> findAllArtefactsWithoutRegisteredAuthoring(boolean includeExcluded, IArtefactFilter filter);
	
	/**
	 * Return the only one artefact that respect the conditions above, and that
	 * is accepted by the given filter. The authoring manager is in any case taken into account
	 * but the update filter is not.
	 * 
	 * @param includeExcluded <p>
	 *            If set to <code>true</code> then the list of artefacts found does not include
	 *            the artefacts that are excluded because of their authoring manager.
	 *            If no authoring manager is given then it only apply its default rules on the found artefact.
	 * 			</p>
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
	 * @see #findAllArtefacts(boolean, IArtefactFilter)
	 */
	<T extends MSArtefact> T findOneArtefact(boolean includeExcluded, IArtefactFilter filter);

	/**
	 * Return the only one artefact that respect the conditions above, and that
	 * is accepted by the given filter. The authoring manager is NOT taken into account
	 * neither the update filter.
	 * 
	 * @param includeExcluded <p>
	 *            If set to <code>true</code> then the list of entities found is nor filtered regarding the entity registration.
	 *            If set to <code>false</code>, then it only apply its default rules to the entity.
	 *            </p>
	 * @param filter the filter to apply on the found artefacts
	 * @return A single instance of an artefact or <code>null</code> if the artefact cannot be found   
	 * registered
	 * @see #findAllArtefacts(boolean, IArtefactFilter)
	 */
	<T extends MSArtefact> T findOneArtefactWithoutAuthoringFilter(boolean includeExcluded, IArtefactFilter filter);
	
	/**
	 * Create a platform URI for the given artefact. it works on the workspace only has this method 
	 * uses the URI of the physical source file on the disk.
	 * Thus, if the source file does not belong to the workspace, then this method will return
	 * <code>null</code>.
	 * @param artefact
	 * @return a URI or <code>null</code> if the method cannot create the URI (if the source file
	 * does not belong to the workspace.
	 */
	URI getPlatformURI (final MSArtefact artefact);
}
