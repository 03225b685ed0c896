/*
 * Connects an external generation API to Eclipse launch configurations. generateFromLauncher looks
 * up an existing launch by its configuration name. When a workbench is running it opens the Run
 * dialog; otherwise it validates the configuration and launches it directly. launchGenerationUnit
 * resolves the caller's objects against the loaded model and picks or creates a unit-launch
 * configuration for the model URI. It then registers the objects and the chosen steps with
 * IGenerationUnitDataManager under the id stored in the configuration's "generationUnitDataID"
 * attribute, and opens the Run dialog. Both generation entry points check the license first, and
 * all dialogs run on the display thread through syncExec.
 */
package com.mia.studio.generation.ui.jface.internal.openapi;

import com.mia.common.util.IteratorUtils;
import com.mia.gen.util.MetaobjectUtil;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.RepositoryFactory;
import com.mia.modelResolution.ModelElementResolver;
import com.mia.openapi.ideAdapter.IDEGenerationAdapter;
import com.mia.openapi.oem.EngineException;
import com.mia.resource.MiaResource;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.dialog.ComboCheckedTreeSelectionDialog;
import com.mia.studio.generation.core.MiaStudioGenerationCorePlugin;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.core.internal.fs.util.DefaultActionViewConfig;
import com.mia.studio.generation.core.internal.fs.util.IActionViewConfig;
import com.mia.studio.generation.core.internal.launch.GenerationLaunchUtils;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;
import com.mia.studio.generation.ui.jface.internal.viewers.pkg.ActionLabelProvider;
import com.mia.studio.generation.ui.jface.internal.viewers.pkg.ActionsContentProvider;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

import scriptor.generic.Scriptor;
import scriptor.generic.generation.IGenerationUnitData;
import scriptor.generic.generation.IGenerationUnitDataManager;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.internal.GenerationUnitConfiguration;

/**
 * Declares no fields and keeps every helper static, so instances share only the platform
 * singletons: the launch manager, IScriptorFactory.INSTANCE and
 * IGenerationUnitDataManager.INSTANCE.
 */
public class BasicIDEGenerationAdapter implements IDEGenerationAdapter {

	// =========================
	// = PUBLIC API
	// =========================

	@Override
	public void generateFromLauncher(String launcherName, boolean waitTaskEnd) throws EngineException {

		// Runs before any lookup, so an unlicensed call fails with EngineException without
		// touching the launch manager.
		checkLicences();

		try {
			final ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
			ILaunch launch = null;
			// Scans the launches the manager currently holds, not the stored configurations, and
			// keeps the first whose configuration name equals launcherName exactly.
			for (ILaunch lc : manager.getLaunches()) {
				if (launcherName.equals(lc.getLaunchConfiguration().getName())) {
					launch = lc;
					break;
				}
			}

			if (launch != null) {
				if (PlatformUI.isWorkbenchRunning()) {
					// User interface is available: let the user review the configuration

					openLaunchConfigDialog(launch.getLaunchConfiguration());
				} else {
					// Launcher used in automatic mode

					final String canBeLaunched = GenerationLaunchUtils.canBeLaunched(launch.getLaunchConfiguration());
					// canBeLaunched returns null for a valid configuration; any other string is an
					// error description and is appended to the exception message.
					if (canBeLaunched == null) {
						// The launch configuration is correctly defined and can be launched
						GenerationLaunchUtils.launchGeneration(IScriptorFactory.INSTANCE.getScriptor(), launch, waitTaskEnd);
					} else {
						throw new EngineException(MessageFormat
								.format("The launch configuration \"{0}\" has errors and cannot be launched : \n\t-{1}",
										launcherName, canBeLaunched));
					}
				}
			} else {
				throw new EngineException(MessageFormat.format("No such launch configuration \"{0}\"", launcherName));
			}
		} catch (final CoreException ex) {
			// CoreException and IOException are logged as errors and rethrown wrapped, so callers
			// only ever see EngineException.
			MiaStudioLogger.logError(ex, MiaStudioGenerationCorePlugin.getDefault());
			throw new EngineException(ex.getMessage(), ex);
		} catch (final IOException ex) {
			MiaStudioLogger.logError(ex, MiaStudioGenerationCorePlugin.getDefault());
			throw new EngineException(ex.getMessage(), ex);
		} catch (final InterruptedException ex) {
			// An interrupted wait is logged only as a warning, but it is still rethrown as
			// EngineException.
			MiaStudioLogger.logWarning(ex, MiaStudioGenerationCorePlugin.getDefault());
			throw new EngineException(ex.getMessage(), ex);
		}
	}

	@Override
	public String launchGenerationUnit(final String metamodel, final String modelURI, final Collection<Object> objects,
			boolean waitTaskEnd) throws EngineException {
		String result = null;

		// Open Launch Configuration Dialog needs to have an UI running
		if (!PlatformUI.isWorkbenchRunning()) {
			// Checked before the license, so a headless caller gets this message even when it is
			// also unlicensed.
			throw new EngineException("Mia-Studio user interface is not opened");
		}

		checkLicences();

		try {
			// Resolution comes first, so a non-EObject in objects aborts before any configuration
			// is read or created.
			final List<EObject> eObjects = resolveEObjects(metamodel, modelURI, objects);

			final List<ILaunchConfiguration> usableConfigs = new ArrayList<>();
			final ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
			final ILaunchConfigurationType configType = manager
					.getLaunchConfigurationType("com.mia.studio.generation.core.unitLaunch");
			for (final ILaunchConfiguration cfg : manager.getLaunchConfigurations(configType)) {
				// A configuration's model is read from "modelManagerSelectedURI", falling back to
				// "model" when that is absent. For example, a configuration holding only
				// model="a.uml" matches modelURI "a.uml", and the comparison is exact string
				// equality.
				if (modelURI.equals(cfg.getAttribute("modelManagerSelectedURI",
						cfg.getAttribute("model", (String) null)))) {
					usableConfigs.add(cfg);
				}
			}

			// Zero matches and several matches both create a fresh configuration; only a single
			// unambiguous match is reused.
			if (usableConfigs.isEmpty()) {
				result = newGenerationUnitLaunch(metamodel, modelURI, eObjects);
			} else if (usableConfigs.size() == 1) {
				final ILaunchConfiguration config = usableConfigs.get(0);
				// The reused configuration's name is returned even if the user later cancels step
				// selection.
				result = config.getName();
				updateGenerationUnitObjectAndLaunch(metamodel, modelURI, config, eObjects);
			} else {
				result = newGenerationUnitLaunch(metamodel, modelURI, eObjects);
			}

			return result;
		} catch (final CoreException ex) {
			MiaStudioLogger.logError(ex, MiaStudioGenerationCorePlugin.getDefault());
			throw new EngineException(ex.getMessage(), ex);
		} catch (final IOException ex) {
			MiaStudioLogger.logError(ex, MiaStudioGenerationCorePlugin.getDefault());
			throw new EngineException(ex.getMessage(), ex);
		}
	}

	// =========================
	// = PRIVATE METHODS
	// =========================

	private static void checkLicences() throws EngineException {
		// The license passes when either the architect flag or the enterprise flag is set.
		if (!IScriptorFactory.INSTANCE.isLicenseArchitect() && !IScriptorFactory.INSTANCE.isLicenseEnterprise()) {
			throw new EngineException("The current Mia-Studio license does not allow to launch generation");
		}
	}

	private static List<EObject> resolveEObjects(final String metamodelName, final String modelURI,
			Collection<Object> objects) throws CoreException, IOException, EngineException {
		List<EObject> eObjects = new ArrayList<>(objects.size());
		// The model is loaded once and shared by the resolution of every object.
		final Resource model = loadModel(modelURI, metamodelName);
		MetamodelDefinition metamodel = RepositoryFactory.INSTANCE.createMetamodelRepository()
				.getMetamodel(metamodelName);
		for (Object object : objects) {
			if (object instanceof EObject) {
				// Each object is replaced by its resolved counterpart in the loaded model, and
				// input order is preserved.
				eObjects.add(resolveElement(metamodel, (EObject) object, model));
			} else {
				throw new EngineException("Invalid objects for unit generation");
			}
		}
		return eObjects;
	}

	private static void updateGenerationUnitObjectAndLaunch(final String metamodel, final String modelURI,
			final ILaunchConfiguration config, List<EObject> eObjects) throws CoreException {
		final String unitDataId = config.getAttribute("generationUnitDataID", (String) null);

		GenerationUnitConfiguration unitConfig = new GenerationUnitConfiguration(config,
				IScriptorFactory.INSTANCE.getScriptor());
		Project project = unitConfig.getProject();
		EClass applicableType;
		// With a project, the type is the common meta object of all eObjects. Without one, the
		// first object's EClass is used, which requires eObjects to be non-empty.
		if (project != null) {
			applicableType = MetaobjectUtil.getCommonMetaObject(project, eObjects).getMetaObject();
		} else {
			applicableType = eObjects.get(0).eClass();
		}
		IGenerationUnitData generationData = IGenerationUnitDataManager.INSTANCE.getData(unitDataId);

		// A one-element array lets the Runnable inside selectSteps report a cancel back to this
		// frame.
		final boolean[] canceled = new boolean[1];

		// Get data from GenerationUnitData
		List<PackageElement> steps;

		// Not defined
		if (generationData == null) {
			// No data is registered under this id yet, so the user must pick the steps.
			steps = selectSteps(config, applicableType, canceled);
		} else {

			// Defined but not with the requested generation action
			steps = generationData.getElements();
			// Stored steps are reused only if every one applies to applicableType; otherwise the
			// user chooses again.
			if (!stepsMatch(steps, applicableType)) {
				steps = selectSteps(config, applicableType, canceled);
			}
		}

		// On cancel nothing is registered and the Run dialog is not opened.
		if (!canceled[0]) {
			final MiaResource model = loadModel(modelURI, metamodel);
			// The data is keyed by the configuration's own id, so the launch can find these steps,
			// objects and model.
			IGenerationUnitDataManager.INSTANCE.register(unitDataId, steps, eObjects, model);

			openLaunchConfigDialog(config);
		}
	}

	private static boolean stepsMatch(final List<PackageElement> steps, final EClass applicableType) {
		// An empty list yields false, so empty stored steps always trigger selection. For example,
		// steps [A:Class, B:Class] with type Class give true, while [A:Class, B:Package] stop at B
		// with false.
		boolean result = !steps.isEmpty();
		if (result) {
			for (final PackageElement step : steps) {
				result = applicableType.equals(step.getMetaObjectFacade().getMetaObject());
				if (!result) {
					break;
				}
			}
		}
		return result;
	}

	private static List<PackageElement> selectSteps(final ILaunchConfiguration config, final EClass applicableType,
			final boolean[] canceled) throws CoreException {
		boolean hasArtifact = false;
		try {
			// Both attributes must be present. A read failure is logged and treated as "no
			// artifact", which returns an empty list without a dialog and leaves canceled false.
			hasArtifact = config.getAttribute("bundleSymbolicName", (String) null) != null
					&& config.getAttribute("packageName", (String) null) != null;
		} catch (final CoreException ex) {
			// Log a warning but continue
			MiaStudioLogger.logWarning(ex, GenerationUiJfacePlugin.getDefault());
		}
		if (hasArtifact) {
			final GenerationUnitConfiguration unitConfig = new GenerationUnitConfiguration(config,
					IScriptorFactory.INSTANCE.getScriptor());

			MetaObjectFacade metaObject;
			try {
				metaObject = unitConfig.getProject().getMMScriptsContainer()
						.getMetaObjectFacade(applicableType.getName());
			} catch (Exception ex) {
				// Any failure locating the meta object is rewrapped as a CoreException carrying
				// this plugin's id.
				throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.generation.ui.jface", ex.getMessage(), ex));
			}

			// The applicable type is saved into the configuration before the dialog opens, so it
			// persists even if the user cancels.
			ILaunchConfigurationWorkingCopy workingCopy = config.getWorkingCopy();
			workingCopy.setAttribute("applicableType",
					metaObject.getMetaObjectUnambiguousName());
			workingCopy.doSave();

			final DefaultActionViewConfig viewConfig = new DefaultActionViewConfig();
			// The tree shows private scripts but hides inherited actions.
			viewConfig.setCanSeePrivateScripts(true);
			viewConfig.setShowInheritedActions(false);
			viewConfig.setMetaObject(metaObject);
			viewConfig.setCategories(IteratorUtils.toList(metaObject.getCategories()));

			Iterator<Package> packages = unitConfig.getProject().getPackages();
			final Package firstPkg;
			// Only the first package is preselected. A project without packages leaves the combo
			// unselected and the view config's packages unset.
			if (packages.hasNext()) {
				Package pkg = packages.next();
				viewConfig.setPackages(Collections.singletonList(pkg));
				firstPkg = pkg;
			} else {
				firstPkg = null;
			}

			// An array slot carries the dialog result out of the Runnable. It defaults to an empty
			// array, so a cancel produces an empty step list.
			final Object[][] result = new Object[][] { new Object[0] };
			final IWorkbench workbench = PlatformUI.getWorkbench();
			// syncExec runs on the UI thread and, with the dialog blocking on open, returns only
			// after the user closes it.
			workbench.getDisplay().syncExec(new Runnable() {

				@Override
				public void run() {
					Shell shell = workbench.getActiveWorkbenchWindow().getShell();
					shell.forceActive();
					ComboCheckedTreeSelectionDialog dialog = createStepSelectionDialog(shell, viewConfig);

					dialog.setComboInput(IteratorUtils.toList(unitConfig.getProject().getPackages()));
					if (firstPkg != null) {
						dialog.setComboSelection(firstPkg);
					}

					if (dialog.open() == Window.OK) {
						result[0] = dialog.getResult();
					} else {
						canceled[0] = true;
					}
				}
			});

			List<PackageElement> elements = new ArrayList<>();
			// Only PackageElement entries are kept; any other checked tree node is dropped.
			for (Object obj : result[0]) {
				if (obj instanceof PackageElement) {
					elements.add((PackageElement) obj);
				}
			}
			return Collections.unmodifiableList(elements);
		} else {
			return Collections.emptyList();
		}
	}

	// =========================
	// = UI
	// =========================

	@SuppressWarnings("synthetic-access")
	protected static ComboCheckedTreeSelectionDialog createStepSelectionDialog(final Shell shell,
			final DefaultActionViewConfig viewConfig) {

		// Mutates the viewConfig shared with the caller: a Package input replaces the configured
		// packages, so choosing another package in the combo rebuilds the tree for that package.
		class SelectionContentProvider extends ActionsContentProvider {

			public SelectionContentProvider(final IActionViewConfig viewCfg) {
				super(viewCfg);
			}

			@Override
			public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
				super.inputChanged(viewer, oldInput, newInput);
				if (newInput instanceof Package) {
					viewConfig.setPackages(Collections.singletonList((Package) newInput));
					basicSetInput(DEFAULT_INPUT);
				}
			}

			@Override
			public Object[] getElements(final Object inputElement) {
				// A null input yields an empty array.
				Object[] elements = new Object[0];
				if (inputElement instanceof Package) {
					viewConfig.setPackages(Collections.singletonList((Package) inputElement));
					// After the packages are switched, the elements are fetched for DEFAULT_INPUT
					// rather than for the package object itself.
					elements = super.getElements(DEFAULT_INPUT);
				} else if (inputElement != null) {
					elements = super.getElements(inputElement);
				}
				return elements;
			}
		}

		class SelectionLabelProvider extends ActionLabelProvider {

			private final SelectionContentProvider contentProvider;

			public SelectionLabelProvider(final SelectionContentProvider contentProvider) {
				this.contentProvider = contentProvider;
			}

			/**
			 * Decides whether a kind node has children by asking the content provider for that
			 * kind's children.
			 */
			@Override
			protected boolean thereAreChildrenOfKind(final String kind) {
				if (contentProvider.getChildren(kind).length > 0) {
					return true;
				}
				return false;
			}
		}

		final SelectionContentProvider contentProvider = new SelectionContentProvider(viewConfig);
		final ComboCheckedTreeSelectionDialog dialog = new ComboCheckedTreeSelectionDialog(shell,
				new SelectionLabelProvider(contentProvider), new SelectionContentProvider(viewConfig)) {
			@Override
			protected Control createDialogArea(final Composite parent) {
				// Brings the dialog's shell to the front as its area is built.
				getShell().forceActive();
				return super.createDialogArea(parent);
			}
		};

		dialog.setTitle(Messages.BasicIDEGenerationAdapter_StepsSelectionDialogTitle);
		dialog.setMessage(Messages.BasicIDEGenerationAdapter_StepsSelectionDialogMessage);
		dialog.setComboIcon(GenerationImageUtils.getImage("icons/full/obj16/package_obj.gif"));
		dialog.setComboLabel(Messages.LaunchGeneratorGroup_PackageLabel);
		// The combo entries are sorted by the default ViewerComparator, that is, by label.
		dialog.setComboComparator(new ViewerComparator());
		// Makes open() return only after the dialog closes, which selectSteps relies on to read
		// the result.
		dialog.setBlockOnOpen(true);
		dialog.setContainerMode(false);
		dialog.setHelpAvailable(false);
		dialog.setComboLabelProvider(new LabelProvider() {
			@Override
			public String getText(final Object element) {
				// Assumes the combo holds only Package objects. For example, package "core" in
				// project "app" is shown as "core (app)".
				Package pkg = (Package) element;
				return String.format("%s (%s)", pkg.getName(), pkg.getProject().getName()); //$NON-NLS-1$
			}
		});

		dialog.addComboPostSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				// The selected package becomes the tree input, which drives the content provider's
				// Package branch.
				dialog.setInput(((IStructuredSelection) event.getSelection()).getFirstElement());
			}
		});

		dialog.setComparator(new ViewerComparator() {
			@Override
			public int category(final Object element) {
				// ViewerComparator sorts by category before label. Scenarios 1, File Templates 2,
				// Text Templates 3, Macros 4 and Services 5 keep that order, and any other element
				// gets 0 and sorts first.
				int cat = 0;
				if (element instanceof String) {
					final String kind = (String) element;
					if ("Scenarios".equals(kind)) {
						cat = 1;
					} else if ("File Templates".equals(kind)) {
						cat = 2;
					} else if ("Text Templates".equals(kind)) {
						cat = 3;
					} else if ("Macros".equals(kind)) {
						cat = 4;
					} else if ("Services".equals(kind)) {
						cat = 5;
					}
				}
				return cat;
			}
		});

		return dialog;
	}

	private static String newGenerationUnitLaunch(final String metamodel, final String modelURI, List<EObject> eObjects)
			throws CoreException {
		final ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		final ILaunchConfigurationType configType = manager
				.getLaunchConfigurationType("com.mia.studio.generation.core.unitLaunch");
		// The configuration is created with a null container and a launch-manager-generated unique
		// name based on "Unit Launch".
		final ILaunchConfigurationWorkingCopy newConfig = configType.newInstance(null,
				manager.generateLaunchConfigurationName("Unit Launch")); //$NON-NLS-1$
		final String result = newConfig.getName();

		// A fresh random id keys this configuration's data in the registry.
		final String unitDataId = UUID.randomUUID().toString();
		final MiaResource model = loadModel(modelURI, metamodel);
		// Associate objects to generation unit data id
		IGenerationUnitDataManager.INSTANCE.register(unitDataId, Collections.<PackageElement> emptyList(), eObjects,
				model);

		// Update launch
		newConfig.setAttribute("generationUnitDataID", unitDataId); //$NON-NLS-1$
		// This URI is what launchGenerationUnit matches on later, so the next call for the same
		// model reuses this configuration.
		newConfig.setAttribute("modelManagerSelectedURI", modelURI); //$NON-NLS-1$

		// The name was captured before saving; the saved configuration returned by doSave is what
		// the dialog receives.
		openLaunchConfigDialog(newConfig.doSave());
		return result;
	}

	/** Load model through the model manager */
	private static MiaResource loadModel(final String modelURI, final String metamodelName) throws CoreException {
		// Uses the Scriptor's own metamodel repository and resource set, unlike resolveEObjects,
		// which builds a new repository.
		final Scriptor scriptorInstance = IScriptorFactory.INSTANCE.getScriptor();
		final MetamodelDefinition metamodel = scriptorInstance.getMetaModelRepository().getMetamodel(metamodelName);
		return GenerationLaunchUtils.loadModelFromManager(scriptorInstance.getMiaResourceSet(), URI.createURI(modelURI), metamodel,
				false, new NullProgressMonitor());
	}

	private static void openLaunchConfigDialog(final ILaunchConfiguration config) {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		// Blocks the calling thread until the dialog call on the UI thread returns.
		workbench.getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				Shell shell = workbench.getActiveWorkbenchWindow().getShell();
				shell.forceActive();
				// Opens the Run launch group with this configuration selected.
				DebugUITools.openLaunchConfigurationDialog(shell, config, IDebugUIConstants.ID_RUN_LAUNCH_GROUP, null);
			}
		});
	}

	/**
	 * Resolves a model element with the metamodel's resolver, if any.
	 *
	 * @param metamodel the metamodel definition providing the resolver
	 * @param elementToResolve the element to resolve
	 * @param resource the resource containing the model element
	 * @return a EObject
	 */
	private static EObject resolveElement(final MetamodelDefinition metamodel, final EObject elementToResolve,
			final Resource resource) {
		EObject element;
		final ModelElementResolver resolver = metamodel.getModelElementResolver();
		// Without a resolver the element is returned unchanged.
		if (resolver == null) {
			element = elementToResolve;
		} else {
			element = resolver.getModelElement(elementToResolve, resource);
		}
		return element;
	}

	// =========================
	// = LAUNCH CONFIGURATION
	// =========================

	@Override
	public List<String> getAvailableLaunchConfigurations(final String metamodel) {
		List<String> list = new ArrayList<>();
		final ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		try {

			// Covers configurations of every type, not only unit launches.
			for (ILaunchConfiguration config : manager.getLaunchConfigurations()) {
				if (isConfigAvailable(config, metamodel)) {
					list.add(config.getName());
				}
			}
		} catch (final CoreException ex) {
			// On failure, the names collected so far are still returned.
			MiaStudioLogger.logError(ex, GenerationUiJfacePlugin.getDefault());
		}
		return Collections.unmodifiableList(list);
	}

	private static boolean isConfigAvailable(final ILaunchConfiguration config, String metamodel) {
		boolean result = false;
		try {
			// A configuration without the attribute reads as the empty default and so does not
			// match a non-empty metamodel name; a null argument never matches.
			result = config.getAttribute("metamodel", "").equals(metamodel);
		} catch (final CoreException ex) {
			// Log a warning but continue
			MiaStudioLogger.logWarning(ex, GenerationUiJfacePlugin.getDefault());
		}
		return result;
	}

}
