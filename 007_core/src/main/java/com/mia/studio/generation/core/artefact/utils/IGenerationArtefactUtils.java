package com.mia.studio.generation.core.artefact.utils;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactFilter;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.artefact.metamodel.generation.MSProfile;
import com.mia.studio.generation.core.artefact.utils.internal.GenerationArtefactUtils;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;

import scriptor.generic.io.PackageReader;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.profiles.BasicProfile;

/**Defines utility methods to handle Mia generation artefacts from any Eclipse component.
 */
public interface IGenerationArtefactUtils extends IArtefactUtils {
	
	/**Artefact filter to keep only generation artefacts. */
	IArtefactFilter GENERATION_ARTIFACT_FILTER = new IArtefactFilter.Default() {
		// Matches by type, so subtypes such as packages and profiles pass this filter too.
		@Override
		public boolean accept(final MSArtefact artefact) {
			return artefact instanceof MSGenerationArtefact;
		}
	};
	
	/**Artefact filter to keep only packages from generation artefacts. */
	IArtefactFilter PACKAGE_FILTER = new IArtefactFilter.Default() {
		@Override
		public boolean accept(final MSArtefact artefact) {
			// A subset of GENERATION_ARTIFACT_FILTER; adaptFilter relies on that to skip wrapping
			// these constants.
			return artefact instanceof MSPackage;
		}
	};
	
	/**Artefact filter to keep only profiles from generation artefacts. */
	IArtefactFilter PROFILE_FILTER = new IArtefactFilter.Default() {
		@Override
		public boolean accept(final MSArtefact artefact) {
			// Like PACKAGE_FILTER, a subset of GENERATION_ARTIFACT_FILTER, so adaptFilter passes
			// it through unchanged.
			return artefact instanceof MSProfile;
		}
	};
	
	/**A singleton instance of this interface. */
	IGenerationArtefactUtils INSTANCE = new GenerationArtefactUtils();
	
	/**The qualified name to access symbolic name of the bundle containing an artifact managed by this utility class.*/
	QualifiedName SYMBOLIC_NAME = new QualifiedName (IGenerationArtefactUtils.class.getName(),"bundleSymbolicName");
	
	/**The qualified name to access the name of an artifact managed by this utility class.*/
	QualifiedName ARTIFACT_NAME = new QualifiedName (IGenerationArtefactUtils.class.getName(),"artifactName");
		
	/**The qualified name to access the metamodel of an artifact managed by this utility class.*/
	QualifiedName METAMODEL = new QualifiedName (IGenerationArtefactUtils.class.getName(),"metamodel");	
	
	/**Returns the package artefacts, only those of the workspace if <code>workspaceOnly</code> is true.*/
	List<MSPackage> getPackageArtefacts(boolean workspaceOnly);

	/**Computes the accessible packages from a given gnh symbolic name
	 * @param bundleSymbolicName
	 * Should not be <code>null</code>
	 * @param progressMonitor
	 * Is the monitor to report some progress
	 * @return A list of accessible package definitions
	 */
	List<MSPackage> computeAccessiblePackages(String bundleSymbolicName, IProgressMonitor progressMonitor);
	
	
	/**Computes the accessible packages from a given gnh symbolic name
	 * @param bundleSymbolicName Should not be <code>null</code>
	 * @param metamodel is the type of metamodel
	 * @param progressMonitor Is the monitor to report some progress
	 * @return A list of accessible package artefacts
	 */
	List<MSPackage> computeAccessiblePackages(String bundleSymbolicName, MetamodelDefinition metamodel, IProgressMonitor progressMonitor);	
	
	/**Computes the accessible profiles from a given gnh symbolic name
	 * @param bundleSymbolicName
	 * Should not be <code>null</code>
	 * @param progressMonitor
	 * Is the monitor to report some progress
	 * @return A list of accessible profile definitions
	 */
	List<MSProfile> computeAccessibleProfiles(String bundleSymbolicName, IProgressMonitor progressMonitor);
		
	/**Computes the accessible profiles from a given gnh symbolic name
	 * @param bundleSymbolicName Should not be <code>null</code>
	 * @param metamodel is the type of metamodel
	 * @param progressMonitor Is the monitor to report some progress
	 * @return A list of accessible profile artefacts
	 */
	List<MSProfile> computeAccessibleProfiles(String bundleSymbolicName, MetamodelDefinition metamodel, IProgressMonitor progressMonitor);
	
	/**Registers a generation Artefact received as an argument in the plugin.xml of the project it contains.
	 * It is necessary when a package is created from the Wizard or converted from its kind by extension.
	 * Its won't override a conflicting declaration
	 * @param artefactFile
	 * Is the resource declaration to add in the extension point document
	 * @return The created generation artefact.
	 * @throws IllegalArgumentException if the argument is <code>null</code> or its extension is not valid.
	 * @throws CoreException
	 */
	MSGenerationArtefact registerNewArtefact(IResource artefactFile) throws CoreException;
	
	/**Unregisters an artifact definition the generation extensions point.
	 * @param artefactFile Should not be <code>null</code>
	 * @throws CoreException
	 */
	void unregisterArtefact(IResource artefactFile) throws CoreException;
	
	/**Reads a package from a generation artefact stream definition declaration using default metamodels.
	 * @param artefactDefinition Should not be <code>null</code>
	 * @param allowedElements Is the list of elements useful for the metamodels importer.
	 * @return The read package instance
	 * @throws CoreException
	 */
	BasicPackage readPackage(MSPackage artefactDefinition, PackageReader.ElementType... allowedElements) throws CoreException;
	
	/**Reads a profile from a generation artefact stream definition declaration using default metamodels.
	 * @param artefactDefinition 
	 * Should not be <code>null</code>
	 * @return The read profile instance
	 * @throws CoreException
	 */
	BasicProfile readProfile(MSProfile artefactDefinition) throws CoreException;
	
	/**Writes a package into the given workspace file.
	 * @param pkg the package to write
	 * @param resource the target file
	 * @throws CoreException 
	 * @throws IOException 
	 */
	void writePackage(BasicPackage pkg, IFile resource) throws IOException, CoreException;
	
	/**Writes a profile into the given workspace file.
	 * @param profile the profile to write
	 * @param resource the target file
	 * @throws CoreException 
	 * @throws IOException 
	 */
	void writeProfile(BasicProfile profile, IFile resource) throws IOException, CoreException;
}
