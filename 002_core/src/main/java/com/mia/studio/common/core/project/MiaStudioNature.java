package com.mia.studio.common.core.project;

import com.mia.studio.common.core.internal.utils.IProjectUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Eclipse {@link IProjectNature} implementation for a Mia-Studio project.
 * <br>
 * <dl>
 * <dt><strong>Restricted access:</strong></dt>
 * <dd>This class is part of the tooling internal implementation. Users should never
 * access it directly. Their can change without notice in future versions of the product.</dd>
 * </dl>
 */
public class MiaStudioNature implements IProjectNature {
	
	/**
	 * <strong>Client API Constant<strong><br>
	 * <p>The Mia-Studio {@link IProjectNature} identifier.</p><br>
	 * <dl>
	 * <dt><strong>Restricted access:</strong></dt>
	 * <dd>This field is part of the tooling client API. Users can refer to it but 
	 * must not write it.</dd>
	 * </dl>
	 */
	public static final String NATURE_ID = "com.mia.studio.common.core.MiaStudioNature"; //$NON-NLS-1$
	
	/**
	 * Creates an {@link MiaStudioNature} instance with a <code>null</code>
	 * project.
	 */
	public MiaStudioNature() {
		// No project is attached until setProject is called, so configure fails on a fresh
		// instance.
		project = null;
	}
	
	/**
	 * Configures the current nature.
	 * 
	 * @exception CoreException
	 *                Thrown when there was a failure to add builders
	 *                automatically
	 */
	public void configure() throws CoreException {
		// A null project here is reported as a CoreException rather than failing later inside the
		// builder utilities.
		if (project == null) {
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.common.core", //$NON-NLS-1$
					"Cannot configure an empty project")); //$NON-NLS-1$
		}
		// Builders are added first, then the generated source folder is declared, then the virtual
		// store link is created; each step works on the project set just before.
		IProjectUtils.addMiaStudioBuilders(project);
		IProjectUtils.declareGeneratedSourceFolder(project);
		IProjectUtils.createVirtualStoreLink(project);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void deconfigure() throws CoreException {
		// Only the builders are removed; the source folder declaration and the store link added by
		// configure are left in place.
		IProjectUtils.removeMiaStudioBuilders(project);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public IProject getProject() {
		return project;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setProject(final IProject project) {
		// Only records the project: the platform calls setProject each time it instantiates the
		// nature, and configure only when the nature is added.
		this.project = project;
	}
	
	/**
	 * An {@link IProject} instance.
	 */
	private IProject project;
	
}
