package com.mia.studio.generation.core.artefact.utils.internal;

import com.mia.internal.core.resource.ProjectUnitLock;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactFilter;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.PluginUtils;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackageSystem;
import com.mia.studio.generation.artefact.metamodel.generation.MSProfile;
import com.mia.studio.generation.core.MiaStudioGenerationCorePlugin;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.core.internal.registries.GenerationWSPackageRegistry;
import com.mia.studio.generation.core.internal.registries.GenerationWSProfileRegistry;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import scriptor.generic.io.PackageReader;
import scriptor.generic.io.PackageWriter;
import scriptor.generic.io.ProfileWriter;
import scriptor.generic.io.internal.DefaultResourceReaderFactory;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.profiles.BasicProfile;

/**
 * Generation-specific facade over IArtefactUtils.INSTANCE: most queries are combined with
 * GENERATION_ARTIFACT_FILTER or adaptFilter so only generation artefacts are returned. The writers
 * are created lazily and reused.
 */
public class GenerationArtefactUtils implements IGenerationArtefactUtils {
	
	private PackageWriter fPackageWriter;
	private ProfileWriter fProfileWriter;
	
	/**Returns all the accessible generation artefacts, if any, from a given Mia Studio artefact,
	 * excluding the artefacts of its own bundle.
	 * An accessible artefact is:
	 * <ul>
	 * <li>virtually accessible, if a gnh path can be found without duplication
	 * <li>accessible at runtime
	 * </ul>
	 * @param msArtefact Is the artefact whose bundle symbolic name is used
	 * @param progressMonitor the {@linkplain IProgressMonitor} instance
	 * @return the list of accessible artefacts, possibly empty.
	 */
	@Override
	public List<MSArtefact> computeAccessibleArtefacts (final MSArtefact msArtefact, final IProgressMonitor progressMonitor) {
		IArtefactFilter symbolicNameFilter = new IArtefactFilter.SymbolicName (msArtefact.getBundleSymbolicName());
		IArtefactFilter logicalNameFilter = new IArtefactFilter.LogicalName (msArtefact.getBundleSymbolicName());
		// Excludes only artefacts whose symbolic name and logical name both equal the given bundle
		// symbolic name; an artefact matching just one of them is kept.
		IArtefactFilter notSymbolicNameFilter = new IArtefactFilter.Not (new IArtefactFilter.And (new IArtefactFilter[]{symbolicNameFilter, logicalNameFilter}));
		IArtefactFilter problematicsArtefactsFilter = new IArtefactFilter.And (new IArtefactFilter[]{GENERATION_ARTIFACT_FILTER, notSymbolicNameFilter});
		// Calls the base utility directly, so adaptFilter is not applied; the generation filter is
		// already part of the combined filter.
		return IArtefactUtils.INSTANCE.computeAccessibleArtefacts(msArtefact.getBundleSymbolicName(), problematicsArtefactsFilter, progressMonitor);
	}
	
	/**Returns all the accessible generation artefacts, if any, from a given gna symbolic name.
	 * An accessible artefact is:
	 * <ul>
	 * <li>virtually accessible, if a gnh path can be found without duplication
	 * <li>accessible at runtime
	 * </ul>
	 * @param bundleSymbolicName Is the bundle symbolic name of type {@linkplain MSArtefact}
	 * @param progressMonitor the {@linkplain IProgressMonitor} instance
	 * @return the list of accessible artefacts, possibly empty.
	 */
	@Override
	public List<MSArtefact> computeAccessibleArtefacts (final String bundleSymbolicName, final IProgressMonitor progressMonitor) {
		return IArtefactUtils.INSTANCE.computeAccessibleArtefacts(bundleSymbolicName, GENERATION_ARTIFACT_FILTER, progressMonitor);
	}
	
	/**Returns the input stream of a Mia artefact. The input stream should be closed manually when no more required 
	 * @param artefact Should not be <code>null</code>
	 * @return the input stream or <code>null</code>
	 * @throws IOException
	 */
	@Override
	public InputStream getInputStream (final MSArtefact artefact) throws CoreException, IOException {
		InputStream input;
		if (artefact instanceof MSPackageSystem) {
			// A package system has no stream of its own, so an empty stream is returned rather
			// than null, and readers see zero bytes.
			input = new ByteArrayInputStream( new byte[0]);
		} else {
			input = IArtefactUtils.INSTANCE.getInputStream(artefact);
		}
		return input;
	}

	@Override
	public List<MSPackage> computeAccessiblePackages(String bundleSymbolicName, MetamodelDefinition metamodel, IProgressMonitor progressMonitor) {
		// Packages are further restricted to the given metamodel; this goes straight to the base
		// utility, bypassing adaptFilter.
		IArtefactFilter artefactFilters = new IArtefactFilter.And(new IArtefactFilter[] { PACKAGE_FILTER, new MetamodelDefinitionFilter(metamodel)});
		return IArtefactUtils.INSTANCE.computeAccessibleArtefacts(bundleSymbolicName, artefactFilters, progressMonitor);
	}

	@Override
	public List<MSProfile> computeAccessibleProfiles(String bundleSymbolicName, MetamodelDefinition metamodel, IProgressMonitor progressMonitor) {
		IArtefactFilter artefactFilters = new IArtefactFilter.And(new IArtefactFilter[] { PROFILE_FILTER,  new MetamodelDefinitionFilter(metamodel)});
		return IArtefactUtils.INSTANCE.computeAccessibleArtefacts(bundleSymbolicName, artefactFilters, progressMonitor);
	}
	
	@Override
	public MSArtefact getWorkspaceArtefact(String bundleSymbolicName, IFile file) {
		return IArtefactUtils.INSTANCE.findOneArtefact( false, new IArtefactFilter.And(new IArtefactFilter[] { 
				GENERATION_ARTIFACT_FILTER, 
				new IArtefactFilter.SymbolicName (bundleSymbolicName),
				new IArtefactFilter.Path(file.getProjectRelativePath().toString())
			}));
	}
	
	@Override
	public List<MSPackage> computeAccessiblePackages(String bundleSymbolicName, IProgressMonitor progressMonitor) {
		// Goes through this class's INSTANCE, so the override below applies adaptFilter, which
		// leaves PACKAGE_FILTER unwrapped.
		return INSTANCE.computeAccessibleArtefacts(bundleSymbolicName, PACKAGE_FILTER, progressMonitor);
	}
	
	@Override
	public List<MSProfile> computeAccessibleProfiles(String bundleSymbolicName, IProgressMonitor progressMonitor) {
		return INSTANCE.computeAccessibleArtefacts(bundleSymbolicName, PROFILE_FILTER, progressMonitor);
	}
	
	@Override
	public MSArtefact findArtefact(final String bundleSymbolicName, final String artefactLogicalName) {
		return IArtefactUtils.INSTANCE.findOneArtefact(false, new IArtefactFilter.And(new IArtefactFilter[]{GENERATION_ARTIFACT_FILTER, new IArtefactFilter.SymbolicName(bundleSymbolicName), new IArtefactFilter.LogicalName(artefactLogicalName)}));
	}
	
	@Override
	public <T extends MSArtefact> T findArtefactWithoutAuthoringFilter(String bundleSymbolicName, String artefactLogicalName) {
		return IArtefactUtils.INSTANCE.findOneArtefactWithoutAuthoringFilter(false, new IArtefactFilter.And(new IArtefactFilter[]{
				GENERATION_ARTIFACT_FILTER, new IArtefactFilter.SymbolicName(bundleSymbolicName), new IArtefactFilter.LogicalName(artefactLogicalName)}));
	}
	
	@Override
	public IFile getWorkspaceFile(MSArtefact artefact) {
		return IArtefactUtils.INSTANCE.getWorkspaceFile(artefact);
	}
	
	@Override
	public List<MSPackage> getPackageArtefacts(boolean workspaceOnly) {
		return findAllArtefacts(workspaceOnly, PACKAGE_FILTER);
	}
	
	/**Returns the generation artefacts of the workspace declared in the given bundle.
	 * @param bundleSymbolicName is the bundle symbolic name
	 * @return A list of workspace generation artefacts
	 */
	@Override
	public List<MSArtefact> getWorkspaceArtefacts(final String bundleSymbolicName) {
		return IArtefactUtils.INSTANCE.findAllArtefacts(true, new IArtefactFilter.And(new IArtefactFilter[]{GENERATION_ARTIFACT_FILTER, new IArtefactFilter.SymbolicName(bundleSymbolicName)}));
	}
	
	@Override
	public List<MSArtefact> getWorkspaceExcludedArtefacts(final String bundleSymbolicName, final IArtefactFilter filter) {
		return IArtefactUtils.INSTANCE.getWorkspaceExcludedArtefacts(bundleSymbolicName, new IArtefactFilter.And(new IArtefactFilter[] {GENERATION_ARTIFACT_FILTER, filter}));
	}
	
	@Override
	public MSGenerationArtefact registerNewArtefact(IResource artefactFile) throws CoreException {
		if (artefactFile == null) {
			throw new IllegalArgumentException("The argument should not be null");
		}
		MSGenerationArtefact result = null;
		
		// The extension decides the extension point: "pkg" for packages, "prf" for profiles; the
		// comparison is case-sensitive and anything else is rejected.
		if ("pkg".equals(artefactFile.getFileExtension())) {
			// The final false is passed so that an existing conflicting declaration is not
			// overridden, as documented in the interface.
			PluginUtils.registerInPluginXML(artefactFile.getProject(), 
					"com.mia.studio.generation.core.generation_package", "package", 
					new String[] {"file"}, new String[] {artefactFile.getProjectRelativePath().toString()}, 
					false);
			// The cast assumes the resource is a file; a folder named with this extension would
			// fail here with ClassCastException.
			result =GenerationWSPackageRegistry.INSTANCE.createMSPackage((IFile) artefactFile);
		} else if ("prf".equals(artefactFile.getFileExtension())) {
			PluginUtils.registerInPluginXML(artefactFile.getProject(), 
					"com.mia.studio.generation.core.generation_profile", "profile", 
					new String[] {"file"}, new String[] {artefactFile.getProjectRelativePath().toString()}, 
					false);
			result = GenerationWSProfileRegistry.INSTANCE.createMSProfile((IFile) artefactFile);
		} else {
			throw new IllegalArgumentException(MessageFormat.format("{0} is not a valid generation artifact", artefactFile));
		}
		return result;
	}	
	
	@Override
	public void unregisterArtefact(IResource resource) throws CoreException {
		if (resource == null) {
			throw new IllegalArgumentException("The argument should not be null");
		}
		// Unlike registration, a resource with another extension is silently ignored.
		if ("pkg".equals(resource.getFileExtension())) {
			PluginUtils.unregisterFromPluginXML(resource.getProject(), 
					"com.mia.studio.generation.core.generation_package", "package", 
					new String[] {"file"}, new String[] {resource.getProjectRelativePath().toString()});
		} else if ("prf".equals(resource.getFileExtension())) {
			PluginUtils.unregisterFromPluginXML(resource.getProject(), 
					"com.mia.studio.generation.core.generation_profile", "profile", 
					new String[] {"file"}, new String[] {resource.getProjectRelativePath().toString()});
		}
	}
	
	/**Returns all the accessible artefacts, if any, from a given Mia bundle symbolic name whose artefact
	 * match the given filter, restricted to generation artefacts.
	 * An accessible artefact is:
	 * <ul>
	 * <li>virtually accessible, if a gnh path can be found without duplication
	 * <li>accessible at runtime
	 * </ul>
	 * @param bundleSymbolicName Is the bundle symbolic name of type {@linkplain MSArtefact}
	 * @param filter define the pattern of the artefact to get
	 * @param progressMonitor the {@linkplain IProgressMonitor} instance
	 * @return the list of accessible artefacts, possibly empty.
	 */
	@Override
	public List<MSArtefact> computeAccessibleArtefacts (final String bundleSymbolicName, final IArtefactFilter filter, IProgressMonitor progressMonitor) {
		return IArtefactUtils.INSTANCE.computeAccessibleArtefacts(bundleSymbolicName, adaptFilter(filter), progressMonitor);
	}
	
	@Override
	public <T extends MSArtefact> List<T> findAllArtefacts(final boolean workspaceOnly, final IArtefactFilter filter) {
		return IArtefactUtils.INSTANCE.findAllArtefacts(workspaceOnly, adaptFilter(filter));
	}
	
	@Override
	public <T extends MSArtefact> List<T> findAllArtefactsWithoutRegisteredAuthoring(final boolean workspaceOnly, final IArtefactFilter filter) {
		return IArtefactUtils.INSTANCE.findAllArtefactsWithoutRegisteredAuthoring(workspaceOnly, adaptFilter(filter));
	}

	@Override
	public MSArtefact findOneArtefact(final boolean workspaceOnly, final IArtefactFilter aFilter) {
		return IArtefactUtils.INSTANCE.findOneArtefact(workspaceOnly, adaptFilter(aFilter));
	}
	
	@Override
	public <T extends MSArtefact> T findOneArtefactWithoutAuthoringFilter(final boolean workspaceOnly, final IArtefactFilter aFilter) {
		return IArtefactUtils.INSTANCE.findOneArtefactWithoutAuthoringFilter(workspaceOnly, adaptFilter(aFilter));
	}
	
	/**Restricts the given filter to generation artefacts, unless it already is one of the generation filters. */
	private static IArtefactFilter adaptFilter (final IArtefactFilter aFilter) {
		IArtefactFilter filter;
		// A null filter means all generation artefacts.
		if (aFilter == null) {
			filter = GENERATION_ARTIFACT_FILTER;
		} else if(GENERATION_ARTIFACT_FILTER.equals(aFilter) || PACKAGE_FILTER.equals(aFilter) || PROFILE_FILTER.equals(aFilter)) {
			filter = aFilter;
		} else {
			// Any other filter is combined with the generation filter, so callers cannot widen
			// results beyond generation artefacts.
			filter = new IArtefactFilter.And(new IArtefactFilter[] {GENERATION_ARTIFACT_FILTER, aFilter});
		}
		return filter;
	}
	
	@Override
	public BasicPackage readPackage (final MSPackage msPackage, final PackageReader.ElementType... allowedElements) throws CoreException {
		BasicPackage result = null;
		
		InputStream input = null;
		IStatus status = Status.OK_STATUS;
		try { 
			input = getInputStream(msPackage); 
			result = readPackage(input, allowedElements);
		} catch (IOException ex) {
			status = new Status(IStatus.ERROR, MiaStudioGenerationCorePlugin.PLUGIN_ID, ex.getMessage(), ex);
		}
		// The stream is closed whether reading succeeded or not; a failed close is only traced
		// because the read result is already known.
		if (input != null) {
			try { 
				input.close(); 
			} catch (IOException ex) {
				DebugUtils.debug(MiaStudioGenerationCorePlugin.getDefault(), ex.getMessage());
			}	
		}
		// An I/O error takes precedence over the missing-result error below.
		if (!status.isOK()) throw new CoreException(status);
		// A reader returning null is turned into an error, so this method never returns null.
		if (result == null) throw new CoreException (new Status(IStatus.ERROR, MiaStudioGenerationCorePlugin.PLUGIN_ID, MessageFormat.format("No such package {0}:{1}", msPackage.getBundleSymbolicName(), msPackage.getName())));
		return result;
	}	
	
	@Override
	public BasicProfile readProfile (final MSProfile msProfile) throws CoreException {
		BasicProfile result = null;
		
		InputStream input = null;
		IStatus status = Status.OK_STATUS;
		try { input = getInputStream(msProfile); 
			result = readProfile(input);
		} catch (IOException ex) {
			status = new Status(IStatus.ERROR, MiaStudioGenerationCorePlugin.PLUGIN_ID, ex.getMessage(), ex);
		}
		if (input != null) {
			try { 
				input.close(); 
			} catch (IOException ex) {
				DebugUtils.debug(MiaStudioGenerationCorePlugin.getDefault(), ex.getMessage());
			}	
		}
		// Same order as readPackage: an I/O failure is reported before a null result.
		if (!status.isOK()) throw new CoreException(status);
		if (result == null) throw new CoreException (new Status(IStatus.ERROR, MiaStudioGenerationCorePlugin.PLUGIN_ID, MessageFormat.format("No such profile {0}:{1}", msProfile.getBundleSymbolicName(), msProfile.getName())));
		return result;
	}	
	
	private static BasicPackage readPackage (final InputStream input, final PackageReader.ElementType... allowedElements) throws IOException {
		// A new reader factory is created on every call, so no reader state is shared between
		// reads.
		return new DefaultResourceReaderFactory().createPackageReader().fileIn(input, allowedElements);
	}
	
	private static BasicProfile readProfile (final InputStream input) throws IOException {
		return new DefaultResourceReaderFactory().createProfileReader().fileIn(input);
	}
	
	@Override
	public <T extends MSArtefact> List<T> getArtefacts(String bundleSymbolicName) {
		return IArtefactUtils.INSTANCE.getArtefacts(bundleSymbolicName);
	}
	
	@Override
	public URI getPlatformURI(MSArtefact artefact){
		return IArtefactUtils.INSTANCE.getPlatformURI(artefact);
	}

	@Override
	public void writePackage(final BasicPackage pkg, final IFile resource) throws IOException, CoreException {
		// The pipe lets setContents consume the output while the job produces it; writing and
		// reading on one thread could block once the pipe buffer fills.
		final PipedInputStream inputStream = new PipedInputStream();
		final PipedOutputStream outputStream = new PipedOutputStream(inputStream);
		// The package is written by a background job while the file reads the other end of the pipe
		Job writerJob = new Job(""){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				IStatus result = Status.OK_STATUS;
				try {
					writePackage(pkg, outputStream);
				} catch (IOException e) {
					result = new Status(IStatus.ERROR, MiaStudioGenerationCorePlugin.PLUGIN_ID, e.getMessage(), e);
				} catch (CoreException e) {
					result = e.getStatus();
				}
				return result;
			}
		};
		writerJob.setSystem(true);
		// Starts the writer after 50 milliseconds; setContents below blocks on the pipe until data
		// or end of stream arrives.
		writerJob.schedule(50);
		try {
			resource.setContents(inputStream, IResource.FORCE, null);
			raiseWriterFailure(writerJob);
		} finally {
			// Closing both ends releases the job should setContents fail before the pipe is
			// drained.
			inputStream.close();
			outputStream.close();
		}
	
	}

	@Override
	public void writeProfile(final BasicProfile profile, final IFile resource) throws IOException, CoreException {
		// Same pipe arrangement as writePackage, so the profile is produced on a job thread while
		// setContents reads.
		final PipedInputStream inputStream = new PipedInputStream();
		final PipedOutputStream outputStream = new PipedOutputStream(inputStream);
		// The profile is written by a background job while the file reads the other end of the pipe
		Job writerJob = new Job(""){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				IStatus result = Status.OK_STATUS;
				try {
					writeProfile(profile, outputStream);
				} catch (IOException e) {
					result = new Status(IStatus.ERROR, MiaStudioGenerationCorePlugin.PLUGIN_ID, e.getMessage(), e);
				} catch (CoreException e) {
					result = e.getStatus();
				}
				return result;
			}
		};
		writerJob.setSystem(true);
		writerJob.schedule(50);
		try {
			resource.setContents(inputStream, IResource.FORCE, null);
			raiseWriterFailure(writerJob);
		} finally {
			inputStream.close();
			outputStream.close();
		}
	}

	/**
	 * Waits for the writer job; an IOException from it is rethrown as is and any other failure
	 * status is raised as a CoreException.
	 */
	private static void raiseWriterFailure(final Job writerJob) throws IOException, CoreException {
		try {
			writerJob.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InterruptedIOException();
		}
		IStatus status = writerJob.getResult();
		if (status != null && status.getException() instanceof IOException) {
			throw (IOException)status.getException(); 
		}
		if (status != null && !status.isOK()) {
			throw new CoreException(status);
		}
	}

	private void writePackage(final BasicPackage bPackage, final OutputStream outputStream) throws CoreException, IOException {
		if (fPackageWriter == null) {
			// Created once and reused for every later package write; getScriptor may return null,
			// which would fail here.
			fPackageWriter = IScriptorFactory.INSTANCE.getScriptor().getResourceWriterFactory().createPackageWriter(ProjectUnitLock.NOT_LOCKED);
		}
		// Writes with the package's own metamodel.
		fPackageWriter.fileOut(bPackage, bPackage.getMetamodel(), outputStream);
	}
	
	private void writeProfile(final BasicProfile bPackage, final OutputStream outputStream) throws CoreException, IOException {
		if (fProfileWriter == null) {
			// Cached like the package writer and built from the same scriptor.
			fProfileWriter = IScriptorFactory.INSTANCE.getScriptor().getResourceWriterFactory().createProfileWriter();
		}
		fProfileWriter.fileOut(bPackage, outputStream);
	}
}
