package com.mia.studio.common.core.internal.builder;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface defining an artefact builder.
 */
public interface IArtefactBuilder {

    /**
     * Triggered when a new artefact has been added to the project.
     * 
     * @param resource the resource that has been added
     * @param monitor a progress monitor
     * @exception CoreException if this method fails.
     */
    void artefactAdded(IResource resource, IProgressMonitor monitor) throws CoreException;

    /**
     * Triggered when an artefact has been deleted from the project.
     * 
     * @param resource the resource that has been deleted
     * @param monitor a progress monitor
     * @exception CoreException if this method fails.
     */
    void artefactDeleted(IResource resource, IProgressMonitor monitor) throws CoreException;

    /**
     * Triggered when an artefact has been changed.
     * 
     * @param artefactFile the changed artefact
     * @param timestamp the modification stamp of the artefact resource
     * @param bundle the project of the artefact
     * @param monitor a progress monitor
     * @exception CoreException if this method fails.
     */
    void artefactChanged(MSArtefact artefactFile, long timestamp, IProject bundle, IProgressMonitor monitor)
            throws CoreException;

    /**
     * Detects if the resource has to be built by the project builder.
     * 
     * @param resource the checked resource
     * @return true if the resource will be built
     */
    boolean isValidArtefactFile(IResource resource);

    /**
     * Build the passed artefact.
     * 
     * @param artefactFile the artefact to build
     * @param monitor progress monitor
     * @exception CoreException if this method fails.
     */
    void buildArtefact(MSArtefact artefactFile, IProgressMonitor monitor) throws CoreException;

    /**
     * Called when the plugin.xml file has been modified or added during a build.
     * 
     * @param bundle the bundle
     * @param monitor the progress monitor
     * @return the list of artefacts built in this function
     * @exception CoreException if this method fails.
     */
    List<MSArtefact> pluginXMLChanged(IProject bundle, IProgressMonitor monitor) throws CoreException;

    /**
     * Removes the obsolete source folders of the project.
     * 
     * @param bundle the bundle
     * @param monitor the progress monitor
     * @exception CoreException if this method fails.
     */
    void removeObsoleteSourceFolders(IProject bundle, IProgressMonitor monitor) throws CoreException;

    /**
     * Is the artefact builder concerned by this project?
     * 
     * @param bundle the bundle
     * @return true if the artefact builder is interested with the project
     */
    boolean isActive(IProject bundle);
}
