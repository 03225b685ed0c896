/*
 * Builds search scopes of two kinds. PESearchScope walks workspace resources to find package
 * artefacts, and DirectScope visits a list of packages given up front. Both kinds read each
 * package before handing it and its artefact to the visitor. The static factory methods turn the
 * workspace, working sets, project names or a UI selection into resource roots for a
 * PESearchScope. A package list or array becomes a DirectScope instead.
 */
package com.mia.studio.generation.ui.jface.internal.search;

import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;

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

import scriptor.generic.io.PackageReader;
import scriptor.generic.io.internal.DefaultResourceReaderFactory;
import scriptor.generic.packages.BasicPackage;

public final class PackageElementSearchScopeFactory {

	/**
	 * Resource visitor that collects package artefacts. For a ".pkg" file it looks up that file's
	 * artefact. For a project it adds every package reachable from the project's bundle and does
	 * not descend into the project's members.
	 */
	private static class ArtifactDiscoverer implements IResourceVisitor {

		private final List<MSPackage> fArtifacts;
		private final List<String> fProcessedBundles;

		public ArtifactDiscoverer() {
			// UniqueEList drops repeats, so a package reachable from several projects is listed
			// once.
			fArtifacts = new UniqueEList<MSPackage>();
			fProcessedBundles = new LinkedList<String>();
		}

		@Override
		public boolean visit(IResource resource) throws CoreException {
			// Returning true for folders and other resources lets the walk descend to find ".pkg"
			// files below them.
			boolean result = true;
			if (resource instanceof IFile
					&& "pkg".equals(resource
							.getFileExtension())) {
				String bundleSymbolicName = IProjectUtils
						.getBundleSymbolicName(resource.getProject());
				MSPackage artefact = (MSPackage) IGenerationArtefactUtils.INSTANCE
						.getWorkspaceArtefact(bundleSymbolicName,
								(IFile) resource);
				// A package file with no registered artefact is skipped rather than added as null.
				if (artefact != null) {
					fArtifacts.add(artefact);
				}
			} else if (resource instanceof IProject) {
				// The project's packages come from the bundle-level computation, so its files are
				// not walked one by one.
				result = false;
				String symbolicName = IProjectUtils
						.getBundleSymbolicName(((IProject) resource));
				if (!fProcessedBundles.contains(symbolicName)) {
					List<MSPackage> pkgs = IGenerationArtefactUtils.INSTANCE
							.computeAccessiblePackages(symbolicName,
									new NullProgressMonitor());
					fArtifacts.addAll(pkgs);
				}
			}
			return result;
		}

		public List<MSPackage> getPackages() {
			return Collections.unmodifiableList(fArtifacts);
		}

	}

	/**
	 * Scope over resource roots whose packages are found on first use by an ArtifactDiscoverer
	 * that belongs to the scope.
	 */
	private static class PESearchScope implements IPackageElementSearchScope {

		private final IResource[] fRoots;
		private final ArtifactDiscoverer fDiscoverer;

		public PESearchScope(final IResource... roots) {
			fRoots = roots;
			fDiscoverer = new ArtifactDiscoverer();
		}

		private List<MSPackage> discover() throws CoreException {
			// Discovery runs only while nothing has been found, so a filled list is reused on
			// later visits, but a scope that found nothing walks its roots again on each call.
			if (fDiscoverer.getPackages().isEmpty()) {
				for (IResource resource : fRoots) {
					// Closed or missing resources are skipped, because accept would fail on them.
					if (resource.isAccessible()) {
						resource.accept(fDiscoverer);
					}
				}
			}
			return fDiscoverer.getPackages();
		}

		@Override
		public void visitPackages(ISearchScopeVisitor visitor)
				throws CoreException {
			// Each package is read again on every visit; only the list of artefacts is cached.
			for (MSPackage msPackage : discover()) {
				BasicPackage basicPackage = IGenerationArtefactUtils.INSTANCE
						.readPackage(msPackage, new PackageReader.ElementType[0]);
				visitor.visitPackage(msPackage, basicPackage);
			}
		}

	}

	/**
	 * Scope over exactly the given packages, visited in their given order with no discovery. The
	 * list constructor keeps the caller's list, so later changes to it affect later visits.
	 */
	private static class DirectScope implements IPackageElementSearchScope {

		private final List<MSPackage> fCandidates;

		public DirectScope(final List<MSPackage> candidates) {
			fCandidates = candidates;
		}

		public DirectScope(final MSPackage... packages) {
			fCandidates = Arrays.asList(packages);
		}

		@Override
		public void visitPackages(ISearchScopeVisitor visitor)
				throws CoreException {
			for (MSPackage msPackage : fCandidates) {
				BasicPackage basicPackage = IGenerationArtefactUtils.INSTANCE
						.readPackage(msPackage, new PackageReader.ElementType[0]);
				visitor.visitPackage(msPackage, basicPackage);
			}
		}

	}

	/**
	 * Shared package reader, created on the first getReader call and reused after that.
	 */
	private static PackageReader fReader;

	protected static PackageReader getReader() {
		if (fReader == null) {
			fReader = new DefaultResourceReaderFactory().createPackageReader();
		}
		return fReader;
	}

	private PackageElementSearchScopeFactory() {
	}

	// Workspace
	public static IPackageElementSearchScope createWorkspaceScope()
			throws CoreException {
		// The workspace root's members are projects, so each one goes through the discoverer's
		// project branch.
		return new PESearchScope(ResourcesPlugin.getWorkspace().getRoot()
				.members());
	}

	// Working Set
	public static IPackageElementSearchScope createWorkingSetScope(
			IWorkingSet[] selectedWorkingSets) {
		// Working-set elements that do not adapt to a resource, or that are not accessible, are
		// dropped.
		List<IResource> candidates = new ArrayList<IResource>();
		for (IWorkingSet workingSet : selectedWorkingSets) {
			for (IAdaptable adaptable : workingSet.getElements()) {
				IResource resource = IAdapterUtils.adapt(adaptable,
						IResource.class);
				if (resource != null && resource.isAccessible()) {
					candidates.add(resource);
				}
			}
		}
		IResource[] scopeElements = new IResource[candidates.size()];
		return new PESearchScope(candidates.toArray(scopeElements));
	}

	// Empty
	public static IPackageElementSearchScope createEmptyScope() {
		// With no roots, discovery finds nothing and the visitor is never called.
		return new PESearchScope();
	}

	// Projects
	public static IPackageElementSearchScope createProjectsScope(
			String[] selectedProjectNames) {
		List<IResource> resources = new ArrayList<IResource>();
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		for (String projectName : selectedProjectNames) {
			IProject project = root.getProject(projectName);
			// Only projects with the studio nature are kept as roots.
			if (IProjectUtils.hasMiaStudioNature(project)) {
				resources.add(project);
			}
		}
		IResource[] candidates = new IResource[resources.size()];
		return new PESearchScope(resources.toArray(candidates));
	}

	// Selection
	public static IPackageElementSearchScope createSelectionScope(
			ISelection selection) {
		List<IResource> candidates = new ArrayList<IResource>();
		// A selection that is not structured gives an empty scope; inaccessible selected resources
		// are skipped later, during discovery.
		if (selection instanceof IStructuredSelection) {
			Object[] selected = ((IStructuredSelection) selection).toArray();
			for (Object object : selected) {
				IResource resource = IAdapterUtils.adapt(object,
						IResource.class);
				if (resource != null) {
					candidates.add(resource);
				}
			}
		}
		IResource[] roots = new IResource[candidates.size()];
		return new PESearchScope(candidates.toArray(roots));
	}

	/**
	 * Wraps the given packages directly, so they are searched with no workspace discovery.
	 */
	public static IPackageElementSearchScope createScope(
			MSPackage... msPackages) {
		return new DirectScope(msPackages);
	}

	/**
	 * Keeps the given list as it is, without copying it.
	 */
	public static IPackageElementSearchScope createScope(
			List<MSPackage> msPackages) {
		return new DirectScope(msPackages);
	}
}
