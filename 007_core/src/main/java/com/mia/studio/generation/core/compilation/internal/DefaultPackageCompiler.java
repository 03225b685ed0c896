/*
 * Compiles the actions of a package into source code inside a workspace container and uses markers
 * on the package's artefact file to track which actions need work. Each generateActionCode variant
 * resolves a container and calls generateJava. generateJava picks actions through
 * findModifiedActions, runs clean to delete sources recorded by REMOVED_ACTION markers, compiles
 * each action, leaves POST_JDT_ACTION markers and refreshes the container. A marker identifies an
 * action by name, parameter count, meta object name and category: createMarker writes these
 * attributes, and findAction and removeMarker read them back. Registered listeners are notified at
 * each step, and any exception they throw is logged rather than propagated.
 */
package com.mia.studio.generation.core.compilation.internal;

import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.IFolderUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.util.IRegistration;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.MiaStudioGenerationCorePlugin;
import com.mia.studio.generation.core.compilation.CompilationMarkerConstants;
import com.mia.studio.generation.core.compilation.ICompilationListener;
import com.mia.studio.generation.core.compilation.ICompilationResult;
import com.mia.studio.generation.core.compilation.IPackageCompiler;
import com.mia.studio.generation.core.internal.messages.Messages;
import com.mia.studio.kernel.compiler.CompileException;
import com.mia.studio.kernel.compiler.IActionCompiler;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;

/**
 * Cette classe fournit l'implémentation permettant de compiler l'ensemble des
 * actions d'un paquetage.
 * 
 * @see com.mia.studio.generation.core.compilation.IPackageCompiler#generateActionCode(scriptor.generic.kernel.Package,
 *      IFolder, IProgressMonitor)
 * @see com.mia.studio.generation.core.compilation.IPackageCompiler#generateActionCode(scriptor.generic.kernel.Package,
 *      IProject, IProgressMonitor)
 */
public class DefaultPackageCompiler implements IPackageCompiler {
	/**
	 * Marker attribute keys shared by the writers and readers of markers; renaming one makes
	 * markers already on files unreadable by findAction and removeMarker.
	 */
	private static final String ATTR_NAME = "name";
	private static final String ATTR_PARAM_COUNT = "parameterCount";
	private static final String ATTR_META_OBJ = "metaObject";
	private static final String ATTR_CATEGORY = "category";
	private static final String ATTR_SOURCE_PATH = "sourcePath";
	private static final String ATTR_FULL_BUILD = "fullBuild";
	private static final String ATTR_VIRTUAL_PATH = "virtualResourcePath";

	/**
	 * A copy-on-write list lets a listener unregister while a fire method is iterating; each loop
	 * walks a snapshot of the list.
	 */
	private final List<ICompilationListener> fListeners = new CopyOnWriteArrayList<ICompilationListener>();

	/**
	 * Deletes the generated sources of actions recorded by REMOVED_ACTION markers, notifies
	 * listeners, then deletes each marker. Nothing happens when the package has no artefact or the
	 * artefact has no workspace file.
	 */
	private void clean(IContainer actionContainer, Package pkg,
			DefaultCompilationResult result, IProgressMonitor monitor)
			throws CoreException {

		MSPackage artefact = pkg.getArtefact();
		if (artefact != null) {
			IFile file = IArtefactUtils.INSTANCE.getWorkspaceFile(artefact);
			if (file != null) {
				try {
					// A CompileException raised here or in the loop becomes a CoreException
					// carrying the plug-in id and the original message.
					IFolder folder = IActionCompiler.INSTANCE
							.getCompileActionFolder(actionContainer, pkg
									.getName(), true);

					// Clean removed actions resources
					IMarker[] markers = file.findMarkers(
							CompilationMarkerConstants.REMOVED_ACTION, true,
							IResource.DEPTH_INFINITE);

					// One unit of work per marker; each branch below consumes exactly one unit,
					// through newChild(1) or worked(1).
					SubMonitor subMonitor = SubMonitor.convert(monitor,
							markers.length);

					for (IMarker marker : markers) {
						// Listeners are notified before the marker is deleted, because
						// fireActionRemoved reads the virtual path from the marker.
						fireActionRemoved(folder.getProject(), marker);

						// The attribute holds only a file name, as stored by
						// customizeRemoveMarker, so it is resolved relative to the package's
						// action folder.
						String sourcePath = marker.getAttribute(
								ATTR_SOURCE_PATH, null);

						if (sourcePath != null) {
							IFile sourceFile = folder.getFile(sourcePath);

							if (sourceFile.exists()) {
								sourceFile
										.delete(true, subMonitor.newChild(1));
							} else {
								subMonitor.worked(1);
							}

							// Checked after each marker: once the folder is empty the package is
							// reported obsolete, and UniqueEList keeps the name once even if
							// several markers pass this check.
							if (IFolderUtils.isEmpty(folder)) {
								result.addObseletePackage(pkg.getJavaName());
							}
						} else {
							subMonitor.worked(1);
						}

						// The marker is deleted in every branch, so a removed action is cleaned
						// once.
						marker.delete();
					}
				} catch (CompileException e) {
					throw new CoreException(new Status(IStatus.ERROR,
							"com.mia.studio.generation.core", e
									.getMessage(), e));
				}
			}
		}
	}

	/**
	 * Runs a whole compilation of one package into the given container and collects new packages,
	 * obsolete packages and per-action errors.
	 */
	private ICompilationResult generateJava(Package aPackage,
			IContainer actionContainer, IProgressMonitor monitor)
			throws CoreException {
		DefaultCompilationResult result = new DefaultCompilationResult();

		// Paired with firePackageDone in the finally block, so listeners get the done event even
		// when compilation throws.
		firePackageStarted(aPackage);
		try {
			aPackage.setActionContainer(actionContainer);

			Collection<MOFAction> actions = findModifiedActions(aPackage);
			// A full build is when the selection has as many actions as the package, e.g. 5 of 5
			// when no modified marker exists; an empty package with an empty selection also
			// counts, since 0 equals 0.
			boolean isFullBuild = actions.size() == aPackage.getActions()
					.size();

			// Total work is one unit for clean, one for the refresh and one per action, e.g. 4
			// actions give 6.
			SubMonitor subMonitor = SubMonitor.convert(monitor,
					actions.size() + 2);
			subMonitor.beginTask(MessageFormat.format(
					Messages.PackageBuilder_BuildingItem, aPackage.getName()),
					actions.size());

			clean(actionContainer, aPackage, result, subMonitor.newChild(1));

			// On a full build one POST_JDT_ACTION marker with fullBuild set stands for every
			// action; otherwise each compiled action gets its own marker inside the loop.
			if (isFullBuild) {
				IFile file = IArtefactUtils.INSTANCE
						.getWorkspaceFile(aPackage.getArtefact());

				if (file != null) {
					IMarker marker = file
							.createMarker(CompilationMarkerConstants.POST_JDT_ACTION);
					marker.setAttribute(ATTR_FULL_BUILD, true);
				}

			}

			// After clean, remaining work is reset to one unit per action, consumed by worked(1)
			// in the loop.
			subMonitor.setWorkRemaining(actions.size());
			for (MOFAction action : actions) {
				fireActionStarted(action);
				try {
					action.compile();
					if (!isFullBuild) {
						createMarker(action,
								CompilationMarkerConstants.POST_JDT_ACTION);
					}
					result.addNewPackage(getActionPackageName(action));
				} catch (Exception ex) {
					result.reportError(action, ex);
				} finally {
					// actionDone is fired in finally, so every actionStarted is matched even when
					// compile throws.
					fireActionDone(action);
				}

				subMonitor.worked(1);
			}

			// Refreshes the whole container so the workspace sees the files written by the
			// compiled actions.
			actionContainer.refreshLocal(IResource.DEPTH_INFINITE, subMonitor
					.newChild(1));

			return result;
		} finally {
			// done is called on the caller's monitor even on failure; a null monitor is skipped.
			if (monitor != null) {
				monitor.done();
			}

			firePackageDone(aPackage);
		}
	}

	/**
	 * Takes the class name up to its last dot, e.g. "a.b.Foo" gives "a.b"; a name with no dot
	 * makes lastIndexOf return -1 and substring throw.
	 */
	private static String getActionPackageName(MOFAction action) {
		String className = action.getCode().getJavaClassName();
		return className.substring(0, className.lastIndexOf('.'));
	}

	/**
	 * {@inheritDoc}
	 */
	public ICompilationResult generateActionCode(Package aPackage,
			IFolder actionFolder, IProgressMonitor monitor)
			throws CoreException {
		return generateJava(aPackage, actionFolder, monitor);
	}

	/**
	 * {@inheritDoc}
	 */
	public ICompilationResult generateActionCode(Package aPackage,
			IProject project, IProgressMonitor monitor) throws CoreException {
		// The code goes into the project's generated sources folder instead of the project root.
		IContainer actionContainer = IProjectUtils
				.getGeneratedSourcesFolder(project);

		return generateJava(aPackage, actionContainer, monitor);
	}

	/**
	 * {@inheritDoc}
	 */
	public ICompilationResult generateActionCode(Package aPackage,
			File outputFolder, IProgressMonitor monitor) throws CoreException {
		// A null path or a path that is not an existing directory is rejected before any workspace
		// change.
		if (outputFolder == null || !outputFolder.isDirectory()) {
			throw new IllegalArgumentException(MessageFormat.format(
					"No such directory {0}", outputFolder));
		}

		IContainer actionContainer = getActionContainer(outputFolder);
		// A project whose location differs from the output directory is one created by
		// getActionContainer; an existing project located at the directory gives false and is
		// kept.
		boolean isTempProject = actionContainer instanceof IProject
				&& !Path.fromOSString(outputFolder.getAbsolutePath()).equals(
						actionContainer.getLocation());
		ICompilationResult result = ICompilationResult.EMPTY;
		try {
			// For a project, including a temporary one, the code goes to its generated sources
			// folder; any other container is cast to a folder.
			if (actionContainer instanceof IProject) {
				IFolder folder = IProjectUtils
						.getGeneratedSourcesFolder((IProject) actionContainer);
				result = generateActionCode(aPackage, folder, monitor);
			} else {
				result = generateActionCode(aPackage,
						(IFolder) actionContainer, monitor);
			}
		} finally {
			// Only a project created by getActionContainer is deleted; an existing workspace
			// project located at the directory is kept. Deleting it removes only the link, while
			// the linked directory and its files stay in place.
			if (isTempProject) {
				actionContainer.delete(true, null);
			}
		}

		return result;
	}

	/**
	 * Returns the workspace container of the directory, or a temporary
	 * project linked to it when the directory is not in the workspace.
	 */
	private static IContainer getActionContainer(File outputDir)
			throws CoreException {
		// Stays null when the lookup throws; the exception is only logged and the directory is
		// treated as outside the workspace.
		IContainer container = null;

		IPath outDirPath = Path.fromOSString(outputDir.getAbsolutePath());
		try {
			container = IFolderUtils
					.getWorkspaceContainerFromPath(outDirPath);
		} catch (Exception ex) {
			MiaStudioLogger.logWarning(ex, MiaStudioGenerationCorePlugin
					.getDefault());
		}
		if (container == null || !container.exists()) {

			// A random UUID as the name keeps the temporary project apart from existing projects.
			IProject tempProject = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(UUID.randomUUID().toString());

			tempProject.create(null);
			tempProject.open(null);

			container = tempProject;
			// The link must not exist yet, so only its parent folders are created.
			IFolder folder = tempProject.getFolder(new Path(
					IProjectUtils.MIA_STUDIO_FOLDER_NAME)
					.append(IProjectUtils.GENERATED_SRC_FOLDER_PATH));
			IFolderUtils.createFolder((IFolder) folder.getParent());
			// The linked folder maps the output directory into the temporary project, so the
			// workspace writes land in that directory.
			folder.createLink(outDirPath, IResource.ALLOW_MISSING_LOCAL, null);
		}

		return container;
	}

	/**
	 * Ajoute un marqueur sur l'action
	 * <code>action</code>
	 * 
	 * @param action
	 *            l'action à marquer
	 * @param markerId
	 *            l'identifiant du marqueur à ajouter
	 * @return Le marqueur crée.
	 * @throws CoreException
	 *             Une erreur est survenue lors de l'ajout du marqueur.
	 * @see org.eclipse.core.resources.IMarker.getAttribute(ATTR_SOURCE_PATH,
	 *      String)
	 */
	public IMarker createMarker(MOFAction action, String markerId)
			throws CoreException {
		// Stays null for system actions, actions with no package or artefact, or an artefact with
		// no workspace file; callers get no marker then.
		IMarker marker = null;

		if (!action.isSystem() && action.getPackage() != null
				&& action.getPackage().getArtefact() != null) {
			MSArtefact artefact = action.getPackage()
					.getArtefact();
			IFile file = IArtefactUtils.INSTANCE.getWorkspaceFile(artefact);
			if (file != null) {
				marker = file.createMarker(markerId);
				marker.setAttribute(ATTR_NAME, action.getName());
				// The parameter count is stored with the name so overloads stay apart; findAction
				// rebuilds the same name and count pair as a signature.
				marker.setAttribute(ATTR_PARAM_COUNT, action.getParameters().length);
				marker.setAttribute(ATTR_META_OBJ, action
						.getMetaObjectFacade().getMetaObjectUnambiguousName());
				marker.setAttribute(ATTR_CATEGORY, action.getCategory()
						.getName());
				// Only REMOVED_ACTION markers get source and virtual paths, which clean and
				// fireActionRemoved need once the action itself is gone.
				if (CompilationMarkerConstants.REMOVED_ACTION.equals(markerId)) {
					customizeRemoveMarker(marker, action);
				}
			}
		}

		return marker;
	}

	/**
	 * Each attribute has its own try block, so failing to read one still lets the other be set; on
	 * failure the attribute is simply absent.
	 */
	private static void customizeRemoveMarker(IMarker marker, MOFAction action) {
		// SOURCE PATH
		try {
			IFile sourceFile = action.getSourceFile(false);
			if (sourceFile != null) {
				marker.setAttribute(ATTR_SOURCE_PATH, sourceFile.getName());
			}
		} catch (Exception e) {
		}

		// VIRTUAL RESOURCE PATH
		try {
			IPath virtualPath = action.getVirtualLocation();
			// A path with zero segments is not stored, so fireActionRemoved skips notification for
			// it.
			if (virtualPath != null && virtualPath.segmentCount() > 0) {
				marker.setAttribute(ATTR_VIRTUAL_PATH, virtualPath.toString());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Cherche les actions ayant un marqueur donné associé
	 * 
	 * @param aPackage
	 * @param markerId
	 * @param remove
	 *            <code>true</code> supprime les markers trouvés
	 * @return La collection des actions après recherche, jamais
	 *         <code>null</code>.
	 */
	public Collection<MOFAction> findActionsByMarker(Package aPackage,
			String markerId, boolean remove) {
		// A set, so several markers resolving to the same action yield it once.
		Collection<MOFAction> actions = new HashSet<MOFAction>();

		MSPackage artefact = aPackage.getArtefact();
		if (artefact != null) {
			IFile file = IArtefactUtils.INSTANCE.getWorkspaceFile(artefact);
			if (file != null && file.exists()) {
				try {
					IMarker[] markers = file.findMarkers(markerId, true,
							IResource.DEPTH_INFINITE);

					// Any POST_JDT_ACTION marker with fullBuild set makes the result every action;
					// with remove, only those full-build markers are deleted here and per-action
					// markers stay.
					boolean fullActionsModified = false;
					if (CompilationMarkerConstants.POST_JDT_ACTION
							.equals(markerId)) {
						for (IMarker marker : markers) {
							if (marker.getAttribute(ATTR_FULL_BUILD, false)) {
								fullActionsModified = true;

								if (remove) {
									marker.delete();
								}
							}
						}
					}

					if (!fullActionsModified) {
						for (IMarker marker : markers) {
							MOFAction action = findAction(aPackage, marker);

							if (action != null) {
								actions.add(action);
							}

							// Markers that resolve to no action are still deleted when remove is
							// true.
							if (remove) {
								marker.delete();
							}
						}
					} else {
						actions = aPackage.getActions();
					}
				} catch (CoreException e) {
					// On failure the actions gathered so far are returned.
					MiaStudioLogger.logWarning(e, MiaStudioGenerationCorePlugin
							.getDefault());
				}
			}
		}

		return Collections.unmodifiableCollection(actions);
	}

	/**
	 * Selects actions to compile: none without an artefact; those named by MODIFIED_ACTION
	 * markers, which are consumed; otherwise none when REMOVED_ACTION markers exist, so only clean
	 * runs; otherwise all actions. E.g. 3 actions and one resolvable modified marker give 1
	 * action.
	 */
	public final Collection<MOFAction> findModifiedActions(Package aPackage) {
		Collection<MOFAction> result = null;

		MSPackage artefact = aPackage.getArtefact();
		if (artefact == null) {
			result = Collections.emptyList();
		} else {
			Collection<MOFAction> actions = findActionsByMarker(aPackage,
					CompilationMarkerConstants.MODIFIED_ACTION, true);
			if (!actions.isEmpty()) {
				result = actions;
			}

			if (result == null) {
				IFile file = IArtefactUtils.INSTANCE.getWorkspaceFile(artefact);
				boolean hasOtherCompileTaskMarkers = false;
				try {
					// Subtypes are excluded here, unlike the other marker lookups; a missing file
					// counts as no markers.
					hasOtherCompileTaskMarkers = file != null
							&& file.findMarkers(CompilationMarkerConstants.REMOVED_ACTION, false,
									IResource.DEPTH_INFINITE).length > 0;
				} catch (CoreException ex) {
					MiaStudioGenerationCorePlugin
							.getDefault().getLog().log(ex.getStatus());
				}

				if (hasOtherCompileTaskMarkers) {
					result = Collections.emptyList();
				} else {
					result = aPackage.getActions();
				}
			}
		}

		return result;
	}

	/**
	 * Resolves a marker back to an action; yields null when the meta object name is absent or
	 * unknown (logged), or the category is absent or not found. A missing parameter count reads as
	 * -1.
	 */
	public static final MOFAction findAction(Package aPackage, IMarker marker) {
		String name = marker.getAttribute(ATTR_NAME, null);
		int paramCount = marker
				.getAttribute(ATTR_PARAM_COUNT, -1);
		String categoryName = marker.getAttribute(
				ATTR_CATEGORY, null);
		String metaObjectName = marker.getAttribute(
				ATTR_META_OBJ, null);

		MOFAction action = null;
		MetaObjectFacade metaObject = null;
		Category category = null;

		if (metaObjectName != null) {
			try {
				metaObject = aPackage.getMetamodelScriptsManager()
						.getMetaObjectFacade(metaObjectName);
			} catch (NoSuchMetaObjectException e) {
				MiaStudioLogger.logError(e, MiaStudioGenerationCorePlugin
						.getDefault());
			}
		}

		if (metaObject != null && categoryName != null) {
			category = metaObject.getCategory(categoryName);
		}

		if (category != null) {
			action = category.getAction(new ManageableAction.Signature(name,
					paramCount));
		}

		return action;
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeMarker(MOFAction action, String markerId)
			throws CoreException {
		IFile file = null;

		MSArtefact artefact = action.getPackage()
				.getArtefact();
		if (artefact != null) {
			file = IArtefactUtils.INSTANCE.getWorkspaceFile(artefact);
		}

		if (file != null) {
			IMarker[] markers = file.findMarkers(markerId, true,
					IResource.DEPTH_INFINITE);
			for (IMarker marker : markers) {

				String name = marker.getAttribute(ATTR_NAME,
						null);
				int paramCount = marker.getAttribute(
						ATTR_PARAM_COUNT, -1);
				String categoryName = marker.getAttribute(
						ATTR_CATEGORY, null);
				String metaObjectName = marker.getAttribute(
						ATTR_META_OBJ, null);
				// Every marker matching all four attributes is deleted; a marker missing the name
				// or category fails the comparison and is kept.
				if (action.getName().equals(name)
						&& action.getCategory().getName().equals(categoryName) && action
						.getMetaObjectFacade().getMetaObjectUnambiguousName()
						.equals(metaObjectName) && action.getParameters().length == paramCount) {
					marker.delete();
				}

			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public IRegistration addListener(final ICompilationListener listener) {
		// A null listener is not registered and yields a null handle, which callers must check
		// before unregistering.
		IRegistration registration = null;

		if (listener != null) {
			fListeners.add(listener);
			registration = new IRegistration() {
				public void unregister() {
					fListeners.remove(listener);
				}
			};
		}

		return registration;
	}

	/**
	 * Each listener has its own try block, so one failing listener neither stops the others nor
	 * the compilation.
	 */
	private void firePackageStarted(Package aPackage) {
		for (ICompilationListener listener : fListeners) {
			try {
				listener.packageStarted(aPackage);
			} catch (Exception ex) {
				MiaStudioLogger.logError(ex, MiaStudioGenerationCorePlugin
						.getDefault());
			}
		}
	}

	private void firePackageDone(Package aPackage) {
		for (ICompilationListener listener : fListeners) {
			try {
				listener.packageDone(aPackage);
			} catch (Exception ex) {
				MiaStudioLogger.logError(ex, MiaStudioGenerationCorePlugin
						.getDefault());
			}
		}
	}

	private void fireActionStarted(MOFAction anAction) {
		for (ICompilationListener listener : fListeners) {
			try {
				listener.actionStarted(anAction);
			} catch (Exception ex) {
				MiaStudioLogger.logError(ex, MiaStudioGenerationCorePlugin
						.getDefault());
			}
		}
	}

	private void fireActionDone(MOFAction anAction) {
		for (ICompilationListener listener : fListeners) {
			try {
				listener.actionDone(anAction);
			} catch (Exception ex) {
				MiaStudioLogger.logError(ex, MiaStudioGenerationCorePlugin
						.getDefault());
			}
		}
	}

	/**
	 * Listeners are notified only when the marker carries a virtual path, resolved as a folder of
	 * the action folder's project.
	 */
	private void fireActionRemoved(IProject project, IMarker marker) {
		String virtualPath = marker.getAttribute(
				ATTR_VIRTUAL_PATH, null);

		if (virtualPath != null) {
			IResource virtualResource = project.getFolder(new Path(virtualPath));

			for (ICompilationListener listener : fListeners) {
				try {
					listener.actionRemoved(virtualResource);
				} catch (Exception ex) {
					MiaStudioLogger.logError(ex, MiaStudioGenerationCorePlugin
							.getDefault());
				}
			}
		}
	}
}
