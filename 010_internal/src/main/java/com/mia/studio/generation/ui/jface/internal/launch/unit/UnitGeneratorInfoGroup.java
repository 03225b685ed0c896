/*
 * Drives the unit generator section of a launch configuration tab, where the user picks one
 * applicable metamodel type and builds an ordered list of scripts for it. Setting the combo input
 * makes ApplicableTypeContentProvider load the project's MetamodelScriptsManager and list its meta
 * object facades. Picking a type enables the list's links and empties the script list. addScripts
 * opens a package-filtered dialog whose tree comes from computeSelectablePackageElements, grouped
 * into ScriptsContainer nodes by kind. internalInitializeFrom and performApply move the type, the
 * script names and a generation unit data id between this group and the launch configuration.
 * fSelectedPackageElements is the single shared list behind the viewer, the getters and the
 * registered unit data.
 */
package com.mia.studio.generation.ui.jface.internal.launch.unit;

import com.mia.common.util.Strings;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.internal.utils.StringUtils;
import com.mia.studio.common.ui.jface.internal.dialog.ComboCheckedTreeSelectionDialog;
import com.mia.studio.common.ui.jface.internal.launch.LaunchUIHelper;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.launch.GeneratorInfoGroup;
import com.mia.studio.generation.ui.jface.internal.launch.unit.widget.ElementsListWidget;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;
import com.mia.studio.generation.ui.jface.internal.viewers.pkg.ActionLabelProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

import scriptor.generic.generation.IGenerationUnitData;
import scriptor.generic.generation.IGenerationUnitDataManager;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroCondition;
import scriptor.generic.kernel.MacroPostWriteAction;
import scriptor.generic.kernel.MacroPostaction;
import scriptor.generic.kernel.MacroPreAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectLoadingHandler;

/**
 * Extends the generic generator group: the package and scenario fields are given empty bodies, and
 * a scripts list with its own validation is added.
 */
public class UnitGeneratorInfoGroup extends GeneratorInfoGroup implements
		IUnitGeneratorInfoGroup {
	/**
	 * Tree root node in the selection dialog that gathers package elements of one kind under a
	 * label; addElement ignores an element already present by equals.
	 */
	static class ScriptsContainer {

		private final String Kind;
		private List<PackageElement> elements;

		public ScriptsContainer(String kind) {
			super();
			Kind = kind;
			elements = new ArrayList<PackageElement>();
		}

		public String getKind() {
			return Kind;
		}

		public List<PackageElement> getElements() {
			return elements;
		}

		public void addElement(PackageElement element) {
			if (!elements.contains(element)) {
				elements.add(element);
			}
		}

		/**
		 * Replaces the list reference, so later addElement duplicate checks run against the
		 * caller's list.
		 */
		public void setElements(List<PackageElement> elements) {
			this.elements = elements;
		}
	}

	/**
	 * The input must be a Map, whose values become the roots, or a List; a null input yields no
	 * elements.
	 */
	static class ActionContentProvider implements ITreeContentProvider {

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public Object[] getElements(Object inputElement) {
			Object[] elements = new Object[0];
			if (inputElement instanceof Map<?, ?>) {
				elements = ((Map<?, ?>) inputElement).values().toArray();
			} else if (inputElement != null) {
				elements = ((List<?>) inputElement).toArray();
			}
			return elements;
		}

		/**
		 * Called for root nodes, which are ScriptsContainer instances when the input is the
		 * kind-to-container map built by computeSelectablePackageElements.
		 */
		public Object[] getChildren(Object parentElement) {
			return ((ScriptsContainer) parentElement).getElements().toArray();
		}

		/**
		 * The tree has only two levels and is never navigated upward, so no parent is reported.
		 */
		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			return (element instanceof ScriptsContainer);
		}
	}

	/**
	 * Container nodes show their kind as text together with a kind image; script elements fall
	 * back to ActionLabelProvider.
	 */
	static class ElementLabelProvider extends ActionLabelProvider {

		public Image getImage(Object element) {
			Image image = null;
			if (element instanceof ScriptsContainer) {
				image = GenerationImageUtils
						.getKindsImage(((ScriptsContainer) element).getKind(),
								false);
			} else {
				image = super.getImage(element);
			}
			return image;
		}

		public String getText(Object object) {
			String text;
			if (object instanceof ScriptsContainer) {
				text = ((ScriptsContainer) object).getKind();
			} else {
				text = super.getText(object);
			}
			return text;
		};
	}

	/**
	 * Non-static because it needs getMetamodelScriptsManager. When a manager loads, the viewer
	 * input is ignored and all meta object facades are listed. When none loads, a MissingItem
	 * input is shown alone, so a stored type name stays visible.
	 */
	class ApplicableTypeContentProvider implements IStructuredContentProvider {

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public Object[] getElements(Object inputElement) {
			Object[] result;
			// Each refresh of the combo reloads the project through the progress runner.
			final MetamodelScriptsManager manager = getMetamodelScriptsManager();
			if (manager == null) {
				if (inputElement instanceof MissingItem) {
					result = new Object[] { inputElement };
				} else {
					result = new Object[0];
				}
			} else {
				result = manager.getMetaObjectFacades().toArray();
			}
			return result;
		}
	}

	private ComboViewer fApplicableTypeViewer;

	/**
	 * Kept in user order and mutated in place, never reassigned; the same instance is the viewer
	 * input, the getter result and the list registered in performApply.
	 */
	protected final List<PackageElement> fSelectedPackageElements = new ArrayList<PackageElement>();

	protected ElementsListWidget fScriptsViewer;

	private List<MSPackage> fAccessiblePackages;

	private MSPackage fCurrentPackage;

	/**
	 * Null until internalInstallChangeListener runs, and notifyChange does nothing while it is
	 * null.
	 */
	private Listener fChangeListener;

	public UnitGeneratorInfoGroup(Composite parent, int style,
			ILaunchConfigurationDialog dialog) {
		super(parent, style, dialog);
	}

	/**
	 * The scripts field is added after the base content so it can rely on the container's
	 * GridLayout being in place.
	 */
	public void createContent() {
		super.createContent();
		createScriptsField(this);
	}

	protected void createApplicableTypeField(final Composite container) {
		LaunchUIHelper.renderIcon(container, ImageUtils.getMetaObjectImage());
		LaunchUIHelper
				.renderLabel(
						container,
						Messages.LaunchGeneratorGroup_ApplicableTypeLabel);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		fApplicableTypeViewer = LaunchUIHelper.createComboViewer(container,
				false, gridData, true);
		// Empty label that fills the trailing grid cell of the type row.
		new Label(container, SWT.NONE);
		fApplicableTypeViewer
				.setContentProvider(new ApplicableTypeContentProvider());
		fApplicableTypeViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				String text;
				if (element instanceof MetaObjectFacade) {
					text = ((MetaObjectFacade) element)
							.getMetaObjectUnambiguousName();
				} else {
					text = super.getText(element);
				}
				return text;
			}
		});
		fApplicableTypeViewer.setComparator(new ViewerComparator());
		// The first listener resets the script list when the type changes; the second reports a
		// warning while a MissingItem is selected.
		fApplicableTypeViewer
				.addPostSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						applicableTypeChanged(event);
					}
				});
		fApplicableTypeViewer
				.addPostSelectionChangedListener(new MissingItemWarningSupport(
						fApplicableTypeViewer.getControl()));

	}

	protected void createScriptsField(final Composite container) {
		LaunchUIHelper.renderIcon(container, GenerationImageUtils
				.getImage("icons/full/obj16/macro.gif"));
		LaunchUIHelper
				.renderLabel(container,
						Messages.UnitGeneratorInfoGroup_ScriptsLabel);
		// The warning label is stored on the list control under a key built from LaunchUIHelper's
		// class name, so LaunchUIHelper.showWarning in validate can reach it.
		final Label warning = LaunchUIHelper.renderWarningLabel(container);
		final GridLayout containerLayout = (GridLayout) container.getLayout();
		fScriptsViewer = new ElementsListWidget(container,
				new ArrayContentProvider(), new ElementLabelProvider()) {
			@Override
			public void actionElementDown() {
				scriptsDown();
			}

			@Override
			public void actionElementUp() {
				scriptsUp();
			}

			@Override
			public void actionRemove() {
				removeScripts();
				// Adding or removing can change whether the list is empty, so the warning is
				// refreshed at once; moving items up or down cannot, so those actions skip
				// validate.
				validate();
			}

			@Override
			public void actionAdd() {
				addScripts();
				validate();
			}
		};
		fScriptsViewer.getViewer().getControl()
				.setData(LaunchUIHelper.class.getName() + ".warningLabel",
						warning);
		// Links stay disabled until applicableTypeChanged sees a selected type and a bundle
		// symbolic name.
		fScriptsViewer.setEnabledAllLinks(false);
		// The three cells taken by the icon, the label and the warning are subtracted; with a
		// five-column layout the list spans two.
		fScriptsViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, containerLayout.numColumns - 3, 1));
	}

	/**
	 * The combo preselects the current package, or the first accessible package when none is set.
	 * Only leaf results are kept, because container nodes can appear among the checked items.
	 * Duplicates cannot occur, since the dialog offers only elements not already selected.
	 */
	protected void addScripts() {
		final List<MSPackage> packages = getAccessiblePackages();
		final ComboCheckedTreeSelectionDialog dialog = createScriptsSelectionDialog();
		dialog.setComboInput(packages);
		MSPackage msPackage = getPackage();
		if (msPackage == null && !packages.isEmpty()) {
			msPackage = packages.get(0);
		}
		if (msPackage != null) {
			dialog.setComboSelection(msPackage);
		}
		if (dialog.open() == Dialog.OK) {
			for (Object element : dialog.getResult()) {
				if (!(element instanceof ScriptsContainer)) {
					fSelectedPackageElements.add((PackageElement) element);
				}
			}
			// The list object itself does not change, so the input is reset to make the viewer
			// show the edit.
			fScriptsViewer.getViewer().setInput(fSelectedPackageElements);
			notifyChange();
		}
	}

	protected void removeScripts() {
		ISelection selection = fScriptsViewer.getViewer().getSelection();
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			Object[] selected = ((IStructuredSelection) selection).toArray();
			for (Object element : selected) {
				// Removal uses equals and drops the first match for each selected item.
				fSelectedPackageElements.remove(element);
			}
			fScriptsViewer.getViewer().setInput(fSelectedPackageElements);
			notifyChange();
		}
	}

	/**
	 * Each selected item moves up one place, in selection order. For [A, B, C] with only C
	 * selected, C at index 2 moves to index 1, giving [A, C, B]. An item already at index 0 stays
	 * where it is.
	 */
	protected final void scriptsUp() {
		ISelection selection = fScriptsViewer.getViewer().getSelection();
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			for (Iterator<?> it = ((IStructuredSelection) selection).iterator(); it
					.hasNext();) {
				PackageElement element = (PackageElement) it.next();
				int idx = fSelectedPackageElements.indexOf(element);
				if (idx > 0) {
					fSelectedPackageElements.remove(element);
					fSelectedPackageElements.add(idx - 1, element);
				}
			}
			fScriptsViewer.getViewer().setInput(fSelectedPackageElements);
			notifyChange();
		}
	}

	protected final void scriptsDown() {
		ISelection selection = fScriptsViewer.getViewer().getSelection();
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			Object[] elements = ((IStructuredSelection) selection).toArray();
			// Walks the selection backwards so that lower items move first. For [A, B, C] with A
			// and B selected, B moves to give [A, C, B], then A moves to give [C, A, B]. The last
			// item never moves.
			for (int i = elements.length - 1; i >= 0; i--) {
				PackageElement element = (PackageElement) elements[i];
				int idx = fSelectedPackageElements.indexOf(element);
				if (idx < fSelectedPackageElements.size() - 1) {
					fSelectedPackageElements.remove(element);
					fSelectedPackageElements.add(idx + 1, element);
				}
			}
			fScriptsViewer.getViewer().setInput(fSelectedPackageElements);
			notifyChange();
		}
	}

	/**
	 * Blocks on open, so addScripts reads the result only after the dialog closes. Changing the
	 * package in the combo replaces the tree input with that package's kind-grouped map. The
	 * comparator orders the kind groups Scenarios, File Templates, Text Templates, Macros,
	 * Services; other nodes get category 0, and labels sort entries inside each category.
	 */
	private ComboCheckedTreeSelectionDialog createScriptsSelectionDialog() {
		final ComboCheckedTreeSelectionDialog dialog = new ComboCheckedTreeSelectionDialog(
				getShell(), new ElementLabelProvider(),
				new ActionContentProvider());
		dialog.setTitle(Messages.UnitGeneratorInfoGroup_AddSscriptsDialogTitle);
		// The literal "Scripts" is appended to the localized message.
		dialog.setMessage(Messages.UnitGeneratorInfoGroup_AddSscriptsDialogMsg
				+ "Scripts");
		dialog.setComboIcon(GenerationImageUtils
				.getImage("icons/full/obj16/package_obj.gif"));
		dialog.setComboLabel(Messages.LaunchGeneratorGroup_PackageLabel);
		dialog.setComboComparator(new ViewerComparator());
		dialog.setBlockOnOpen(true);
		dialog.setContainerMode(true);
		dialog.setHelpAvailable(false);
		dialog.setComboLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Combo entries are expected to be MSArtefact instances, such as the MSPackage
				// list passed in by addScripts.
				final MSArtefact artefact = (MSArtefact) element;
				return artefact.getName();
			}
		});
		dialog.addComboPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				dialog.setInput(computeSelectablePackageElements((MSPackage) ((IStructuredSelection) event
						.getSelection()).getFirstElement()));
			}
		});
		dialog.setComparator(new ViewerComparator() {
			public int category(Object element) {
				int cat = 0;
				if (element instanceof ScriptsContainer) {
					String kind = ((ScriptsContainer) element).getKind();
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
			};
		});
		return dialog;
	}

	/**
	 * Accepts the "Macro" kind only when the element is none of the condition, pre-action,
	 * post-action or post-write-action macro types.
	 */
	private static boolean isMacro(PackageElement element) {
		return "Macro".equals(element.getKind())
				&& !(element instanceof MacroCondition)
				&& !(element instanceof MacroPreAction)
				&& !(element instanceof MacroPostaction)
				&& !(element instanceof MacroPostWriteAction);
	}

	/**
	 * The cast relies on isAccessibleAction having already checked that the element is a
	 * MOFAction; Text Template actions that are properties are excluded.
	 */
	private static boolean isTextTemplate(PackageElement element) {
		return "Text Template".equals(element.getKind())
				&& !((MOFAction) element).isProperty();
	}

	/**
	 * Only parameterless MOFActions are offered, of kind File Template or Service, a non-property
	 * Text Template, or a plain Macro.
	 */
	protected static boolean isAccessibleAction(PackageElement element) {
		return element instanceof MOFAction
				&& !((MOFAction) element).hasParameters()
				&& ("File Template".equals(element.getKind())
						|| "Service".equals(element.getKind())
						|| isTextTemplate(element) || isMacro(element));
	}

	/**
	 * Returns the container for this kind, creating and registering it on first use.
	 */
	protected static ScriptsContainer getScriptsContainer(
			Map<String, ScriptsContainer> scripts, String kind) {
		ScriptsContainer container = scripts.get(kind);
		if (container == null) {
			container = new ScriptsContainer(kind);
			scripts.put(kind, container);
		}
		return container;
	}

	/**
	 * Returns null when nothing is selected or when the selection is an unresolved MissingItem.
	 */
	public MetaObjectFacade getApplicableMetaObject() {
		MetaObjectFacade metaObject = null;
		final Object object = ((IStructuredSelection) fApplicableTypeViewer
				.getSelection()).getFirstElement();
		if (object instanceof MetaObjectFacade) {
			metaObject = (MetaObjectFacade) object;
		}
		return metaObject;
	}

	public List<PackageElement> getSelectedPackageElements() {
		return fSelectedPackageElements;
	}

	/**
	 * Non-empty script list is the only rule checked here; passing null text with 0 clears a
	 * warning shown earlier.
	 */
	public boolean validate() {
		boolean valid = true;
		if (fSelectedPackageElements.isEmpty()) {
			LaunchUIHelper.showWarning(fScriptsViewer.getViewer().getControl(),
					Messages.UnitGeneratorInfoGroup_ScriptsRequired,
					4);
			valid = false;
		} else {
			LaunchUIHelper.showWarning(fScriptsViewer.getViewer().getControl(),
					null, 0);
		}
		return valid;
	}

	/**
	 * Scripts are tied to the meta object of the previous type, so the list is emptied.
	 * notifyChange is not called here, because the listener added in internalInstallChangeListener
	 * already reacts to the same combo selection.
	 */
	protected void applicableTypeChanged(SelectionChangedEvent event) {
		fScriptsViewer.setEnabledAllLinks(!event.getSelection().isEmpty()
				&& !Strings.isEmpty(getBundleSymbolicName()));
		fSelectedPackageElements.clear();
		fScriptsViewer.getViewer().setInput(fSelectedPackageElements);
	}

	public void showSelectedPackageElements() {
		fScriptsViewer.getViewer().setInput(fSelectedPackageElements);
	}

	/**
	 * Returns the MissingItem's name when the type could not be resolved, so performApply in the
	 * base class can still write back the stored value.
	 */
	public String getApplicableType() {
		String result = null;
		final Object object = ((IStructuredSelection) fApplicableTypeViewer
				.getSelection()).getFirstElement();
		if (object instanceof MetaObjectFacade) {
			result = ((MetaObjectFacade) object).getMetaObjectUnambiguousName();
		} else if (object instanceof MissingItem) {
			result = ((MissingItem) object).getName();
		}
		return result;
	}

	public boolean isApplyToSubTypes() {
		return false;
	}

	/**
	 * With a manager, the matching facade is selected, and an unknown type only logs a warning and
	 * leaves the selection as it was. Without one, the type becomes a MissingItem that serves as
	 * both input and selection, and ApplicableTypeContentProvider then lists only that item.
	 */
	public void setApplicableType(String type) {
		final MetamodelScriptsManager manager = getMetamodelScriptsManager();
		if (manager != null) {
			try {
				final MetaObjectFacade metaObject = manager
						.getMetaObjectFacade(type);
				fApplicableTypeViewer
						.setSelection(new StructuredSelection(metaObject));
			} catch (NoSuchMetaObjectException ex) {
				// the type does not exist in the metamodel currently
				// associated to the scripts module
				MiaStudioLogger.logWarning(ex,
						GenerationUiJfacePlugin.getDefault());
			}
		} else {
			// the type cannot be validated while the metamodel scripts manager
			// cannot be instantiated
			MissingItem item = new MissingItem(type, null);
			fApplicableTypeViewer.setInput(item);
			fApplicableTypeViewer.setSelection(new StructuredSelection(item));
		}
	}

	/**
	 * Suppresses the base package field; the package is instead chosen in the dialog's combo.
	 */
	protected void createPackageField(Composite container) {
		// do nothing
	}

	protected void createScenarioField(Composite container) {
		// do nothing
	}

	/**
	 * Null is stored as an empty list, so addScripts can call isEmpty and get without a null
	 * check.
	 */
	public void setAccessiblePackages(List<MSPackage> msPackages) {
		if (msPackages == null) {
			fAccessiblePackages = Collections.<MSPackage> emptyList();
		} else {
			fAccessiblePackages = msPackages;
		}
	}

	public List<MSPackage> getAccessiblePackages() {
		if (fAccessiblePackages == null) {
			fAccessiblePackages = Collections.<MSPackage> emptyList();
		}
		return fAccessiblePackages;
	}

	public MSPackage getPackage() {
		return fCurrentPackage;
	}

	public void setPackage(MSPackage msPackage) {
		fCurrentPackage = msPackage;
	}

	/**
	 * Keeps elements of the selected meta object that belong to the given package, are accessible
	 * actions and are not selected yet, grouped by getKinds. Any failure while iterating is
	 * logged, and the containers filled up to that point are returned. The returned map cannot be
	 * modified.
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, ScriptsContainer> computeSelectablePackageElements(
			MSPackage msPackage) {
		final Map<String, ScriptsContainer> containers = new HashMap<String, ScriptsContainer>();
		final MetaObjectFacade metaObject = getApplicableMetaObject();
		if (metaObject != null) {
			try {
				for (PackageElement element : metaObject.getPackageElements()) {
					if (msPackage.equals(element.getPackage().getArtefact())
							&& isAccessibleAction(element)
							&& !fSelectedPackageElements.contains(element)) {
						getScriptsContainer(containers, element.getKinds())
								.addElement(element);
					}
				}
			} catch (Exception ex) {
				MiaStudioLogger.logError(ex,
						GenerationUiJfacePlugin.getDefault());
			}
		}
		return Collections.unmodifiableMap(containers);
	}

	/**
	 * The single-slot array is the holder the anonymous runnable writes into, and it is read after
	 * run returns. Returns null when the project cannot be loaded or has no scripts container;
	 * loading errors are logged, not thrown.
	 */
	protected MetamodelScriptsManager getMetamodelScriptsManager() {
		final MetamodelScriptsManager[] manager = new MetamodelScriptsManager[1];
		run(false, false, new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				try {
					final Project project = IScriptorFactory.INSTANCE
							.getScriptor()
							.getProjectManager()
							.loadProject(getBundleSymbolicName(),
									new ProjectLoadingHandler.BasicHandler2(
											monitor));
					if (project != null) {
						manager[0] = project.getMMScriptsContainer();
					}
				} catch (Exception ex) {
					MiaStudioLogger.logError(ex,
							GenerationUiJfacePlugin.getDefault());
				}
			}
		});
		return manager[0];
	}

	protected final void notifyChange() {
		if (fChangeListener != null) {
			fChangeListener.handleEvent(new Event());
		}
	}

	/**
	 * Combo changes call the listener directly, while list edits reach it through fChangeListener
	 * in notifyChange.
	 */
	public void internalInstallChangeListener(final Listener listener) {
		super.internalInstallChangeListener(listener);
		// listen to changes on applicable type
		ISelectionChangedListener changeListener = new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				listener.handleEvent(new Event());
			}
		};
		fApplicableTypeViewer.addPostSelectionChangedListener(changeListener);
		fChangeListener = listener;
	}

	protected void bundleSymbolicNameChanged(String bundleSymbolicName,
			MSPackage preservingArtifact) {
		super.bundleSymbolicNameChanged(bundleSymbolicName, preservingArtifact);
		// Skipped during initialization because internalInitializeFrom sets the input and
		// selection from the configuration itself. Otherwise the type list is reloaded and the
		// first shown entry is selected, which in turn empties the scripts.
		if (!isInitializing()) {
			this.fApplicableTypeViewer.setInput(bundleSymbolicName);
			final Object object = fApplicableTypeViewer.getElementAt(0);
			if (object != null) {
				fApplicableTypeViewer.setSelection(new StructuredSelection(
						object));
			}
		}
	}

	/**
	 * Copies into the shared list without refreshing the viewer; callers such as
	 * internalInitializeFrom reset the viewer input afterwards.
	 */
	public void setSelectedPackageElements(List<PackageElement> elements) {
		fSelectedPackageElements.clear();
		if (elements != null) {
			fSelectedPackageElements.addAll(elements);
		}
	}

	/**
	 * Each name is resolved against the loaded project, and only actions whose meta object equals
	 * the currently selected type are kept. The applicable type must therefore be set first.
	 * Several actions with the same name and type are all added.
	 */
	public void setSelectedPackageElementsNames(List<String> names)
			throws CoreException {
		fSelectedPackageElements.clear();

		String projectName = getBundleSymbolicName();
		if (StringUtils.isEmpty(projectName)
				|| names == null || names.isEmpty()) {
			return;
		}

		Project prj = IScriptorFactory.INSTANCE.getScriptor()
				.getProjectManager().getProject(projectName);
		for (String scriptName : names) {
			Collection<MOFAction> actions = prj.getActions(scriptName);
			for (MOFAction action : actions) {
				if (action.getMetaObjectFacade().equals(
						getApplicableMetaObject())) {
					fSelectedPackageElements.add(action);
				}
			}
		}
	}

	public void internalInitializeFrom(ILaunchConfiguration config)
			throws CoreException {
		// The base class runs first so that getBundleSymbolicName below returns the configured
		// project.
		super.internalInitializeFrom(config);

		this.fApplicableTypeViewer.setInput(getBundleSymbolicName());
		final String applicableType = config.getAttribute(
				"applicableType", (String) null);

		if (applicableType != null) {
			// The type must be selected before the scripts, since name resolution filters by the
			// selected meta object.
			setApplicableType(applicableType);
		}

		IGenerationUnitData unitData = null;
		String unitDataId = config.getAttribute(
				"generationUnitDataID",
				(String) null);

		if (unitDataId != null) {
			unitData = IGenerationUnitDataManager.INSTANCE.getData(unitDataId);
		}

		// Registered unit data takes precedence over the stored script names and keeps the exact
		// element instances.
		if (unitData != null) {
			setSelectedPackageElements(unitData.getElements());
		} else {
			final List<String> names = config.getAttribute(
					"selected_scripts",
					new ArrayList<String>());
			setSelectedPackageElementsNames(names);
		}
		this.fScriptsViewer.getViewer().setInput(fSelectedPackageElements);
	}

	public void performApply(ILaunchConfigurationWorkingCopy config) {
		super.performApply(config);
		// Names are always written, so a configuration whose unit data is no longer registered can
		// still be restored through setSelectedPackageElementsNames.
		config.setAttribute("selected_scripts",
				getSelectedPackageElementsNames());

		IGenerationUnitData unitData = null;

		String unitDataId = null;
		try {
			unitDataId = config.getAttribute(
					"generationUnitDataID",
					(String) null);
		} catch (CoreException ex) {
			// A failed read is only logged; the id stays null, so a new one is generated below.
			MiaStudioLogger.logWarning(ex, GenerationUiJfacePlugin.getDefault());
		}

		if (unitDataId == null) {
			// A random UUID gives each configuration its own unit data entry in the manager.
			unitDataId = UUID.randomUUID().toString();
			config.setAttribute(
					"generationUnitDataID",
					unitDataId);
		}
		unitData = IGenerationUnitDataManager.INSTANCE.getData(unitDataId);

		// A new entry starts with no objects and a null model; an existing entry keeps its objects
		// and model and takes the new element list. The unmodifiable wrapper is a view, so later
		// edits to the shared list show through it.
		if (unitData == null) {
			IGenerationUnitDataManager.INSTANCE.register(unitDataId,
					Collections.unmodifiableList(fSelectedPackageElements),
					Collections.emptyList(), null);
		} else {
			IGenerationUnitDataManager.INSTANCE.register(unitDataId,
					Collections.unmodifiableList(fSelectedPackageElements),
					unitData.getObjects(), unitData.getModel());
		}
	}

	/**
	 * Names follow list order, which matches the order of the user's edits.
	 */
	public List<String> getSelectedPackageElementsNames() {
		List<String> scriptNames = new ArrayList<String>();
		if (fSelectedPackageElements != null) {
			for (PackageElement script : fSelectedPackageElements) {
				scriptNames.add(script.getName());
			}
			return scriptNames;
		}

		return scriptNames;
	}
}
