package com.mia.studio.transformation.ui.jface.internal.search;

import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkingSet;

import scriptor.trans.io.UnitElementType;
import scriptor.trans.io.model.BasicProjectUnit;

/**
 * Provides implementations of {@link ITransformationSearchScope} for various scopes
 * 
 *
 */
public final class TransformationSearchScopeFactory {
	/**
	 * The resource visitor used to discover packages
	 * 
	 *
	 */
	private static class ArtifactDiscoverer implements IResourceVisitor {
		/**
		 * UniqueEList ignores an artefact already present, so one reached both as a single file
		 * and through its project's accessible artefacts is listed only once.
		 */
		private final List<MSTransformationArtefact> fArtifacts = new UniqueEList<MSTransformationArtefact>();
		private final List<String> fProcessedBundles = new LinkedList<String>();
		
		private static boolean isUnitFile(IResource resource) {
			String ext = resource.getFileExtension();
			if("scn".equals(ext) || "rst".equals(ext) || "sst".equals(ext)) {
				return true;
			} else {
				return false;
			}
		}
		
		@Override
		public boolean visit(IResource resource) throws CoreException {
			boolean result = true;
			// Only files with the scn, rst or sst extensions are turned into artefacts; other
			// files are passed over, while folders return true and are descended into.
			if(resource instanceof IFile && isUnitFile(resource)) {
				String bundleSymbolicName = IProjectUtils.getBundleSymbolicName(resource.getProject());
				MSTransformationArtefact artefact = (MSTransformationArtefact) ITransformationArtefactUtils.INSTANCE.getWorkspaceArtefact(
						bundleSymbolicName, 
						(IFile) resource);
				// A unit file with no matching workspace artefact is skipped rather than added as
				// null.
				if(artefact != null) {
					fArtifacts.add(artefact);
				}
			} else if(resource instanceof IProject) {
				// Returning false stops descent into the project: its whole accessible artefact
				// set is taken at once, so its files need not be visited one by one.
				result = false;
				String symbolicName = IProjectUtils.getBundleSymbolicName((IProject) resource);
				// fProcessedBundles is only read here and nothing is ever added to it, so this
				// check lets every project through.
				if(!fProcessedBundles.contains(symbolicName)) {
					fArtifacts.addAll(ITransformationArtefactUtils.INSTANCE.computeAccessibleArtefacts(symbolicName, new NullProgressMonitor()));
				}
			}
			return result;
		}
		
		public List<MSTransformationArtefact> getPackages() {
			return Collections.unmodifiableList(fArtifacts);
		}
		
	}
	
	/**
	 * A search scope using PE units
	 * 
	 *
	 */
	private static class PESearchScope implements ITransformationSearchScope {
		private final IResource[] fRoots;
		private final ArtifactDiscoverer fDiscoverer;
		
		public PESearchScope(IResource... roots) {
			fRoots = roots;
			fDiscoverer = new ArtifactDiscoverer();
		}
		
		private List<MSTransformationArtefact> discover() throws CoreException {
			// Discovery runs only while nothing has been found, so a scope whose roots yield no
			// artefacts walks the roots again on every call.
			if(fDiscoverer.getPackages().isEmpty()) {
				for(IResource resource : fRoots) {
					// Closed projects and resources that no longer exist are skipped, because
					// accept() would fail on them.
					if(resource.isAccessible()) {
						resource.accept(fDiscoverer);
					}
				}
			}
			return fDiscoverer.getPackages();
		}
		
		@Override
		public void visitUnits(ISearchScopeVisitor visitor) throws CoreException {
			for(MSTransformationArtefact artefact : discover()) {
				// Each artefact's content is read again on every visit; results are not cached
				// between searches.
				BasicProjectUnit basicUnit = ITransformationArtefactUtils.INSTANCE.readContent(artefact, new UnitElementType[0]);
				visitor.visitUnit(artefact, basicUnit);
			}
		}
	}
	
	/**
	 * This scope implementation relies only on a collection of {@link MSTransformationArtefact}s
	 * 
	 *
	 */
	private static class DirectScope implements ITransformationSearchScope {
		private final List<MSTransformationArtefact> fCandidates;
		
		public DirectScope(List<MSTransformationArtefact> candidates) {
			// The list is kept as given, so changes the caller makes to it later change what this
			// scope visits.
			fCandidates = candidates;
		}
		
		public DirectScope(MSTransformationArtefact... candidates) {
			// Arrays.asList wraps the varargs array as a fixed-size list backed by it, so later
			// writes to the caller's array show up in this scope.
			fCandidates = Arrays.asList(candidates);
		}
		
		@Override
		public void visitUnits(ISearchScopeVisitor visitor) throws CoreException {
			for(MSTransformationArtefact artefact : fCandidates) {
				BasicProjectUnit basicUnit = ITransformationArtefactUtils.INSTANCE.readContent(artefact, new UnitElementType[0]);
				visitor.visitUnit(artefact, basicUnit);
			}
		}
		
	}
	
	private TransformationSearchScopeFactory() {
		// Hidden constructor
	}
	
	/**
	 * Creates a workspace scope instance
	 * @return
	 * 		A search scope for workspace resources
	 * @throws CoreException
	 * 		If the scope creation failed
	 */
	public static ITransformationSearchScope createWorkspaceScope() throws CoreException {
		// The workspace root's members are its projects, so each root takes the project branch of
		// the discoverer.
		return new PESearchScope(ResourcesPlugin.getWorkspace().getRoot().members());
	}
	
	/**
	 * Creates a working sets scope
	 * @param selectedWorkingSets
	 * 		The working sets
	 * @return
	 * 		The search scope
	 */
	public static ITransformationSearchScope createWorkingSetScope(final IWorkingSet[] selectedWorkingSets) {
		List<IResource> candidates = new ArrayList<IResource>();
		for(IWorkingSet workingSet : selectedWorkingSets) {
			for(IAdaptable adaptable : workingSet.getElements()) {
				// Working set elements that do not adapt to a resource, or that are closed or
				// missing, are dropped here.
				IResource resource = IAdapterUtils.adapt(adaptable, IResource.class);
				if(resource != null && resource.isAccessible()) {					
					candidates.add(resource);
				}
			}
		}
		IResource[] scopeElements = new IResource[candidates.size()];
		return new PESearchScope(candidates.toArray(scopeElements));
	}
	
	/**
	 * Creates an empty search scope
	 * @return
	 * 		An empty search scope
	 */
	public static ITransformationSearchScope createEmptyScope() {
		// No roots means discover() always returns an empty list, so visitUnits never calls the
		// visitor.
		return new PESearchScope();
	}
	
	/**
	 * Creates a search scope for the given project names
	 * @param selectedProjectNames
	 * 		The selected project names
	 * @return
	 * 		The search scope corresponding to the given project names
	 */
	public static ITransformationSearchScope createProjectsScope(final String[] selectedProjectNames) {
		List<IResource> resources = new ArrayList<IResource>();
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		for(String projectName : selectedProjectNames ) {
			IProject project = root.getProject(projectName);
			// Names of projects without the Mia Studio nature, including names with no project
			// behind them, give no scope root.
			if(IProjectUtils.hasMiaStudioNature(project)) {
				resources.add(project);
			}
		}
		IResource[] candidates = new IResource[resources.size()];
		return new PESearchScope(resources.toArray(candidates));
	}
	
	/**
	 * Creates a search scope from the resources of a selection
	 * @param selection
	 * 		The selection
	 * @return
	 * 		The search scope corresponding to the resources of the given selection
	 */
	public static ITransformationSearchScope createSelectionScope(ISelection selection) {
		List<IResource> candidates = new ArrayList<IResource>();
		if(selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			for(Object object : structuredSelection.toArray()) {
				IResource resource = IAdapterUtils.adapt(object, IResource.class);
				// Unlike the working set scope, accessibility is not checked here; discover()
				// skips inaccessible roots later.
				if(resource != null) {
					candidates.add(resource);
				}
			}
		}
		IResource[] roots = new IResource[candidates.size()];
		return new PESearchScope(candidates.toArray(roots));
	}
	
	/**
	 * Creates an instance of #TransformationSearchScopeFactory.DirectScope with the given packages and returns it
	 * @param artefacts
	 * 		The transformation packages
	 * @return
	 * 		The direct scope
	 */
	public static ITransformationSearchScope createScope(MSTransformationArtefact...artefacts) {
		return new DirectScope(artefacts);
	}
	
	/**
	 * Creates an instance of #TransformationSearchScopeFactory.DirectScope with the given packages and returns it
	 * @param artefacts
	 * 		The transformation packages
	 * @return
	 * 		The direct scope
	 */
	public static ITransformationSearchScope createScope(List<MSTransformationArtefact> artefacts) {
		return new DirectScope(artefacts);
	}
	
}
