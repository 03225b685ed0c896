/*
 * Lets the user copy or move a list of package elements into a chosen project, package,
 * meta-object and category, and rename the element when there is exactly one. The four combos
 * cascade: a container selection fills the package combo, a package selection loads that package's
 * meta-object facades, and a meta-object selection fills the category combo. Edits to the new name
 * and category changes re-validate the name against the target package and enable or disable OK.
 * On OK the dialog builds a transfer operation, combined with a rename or a duplicate transfer
 * when needed, and runs it as an undoable operation in the package editor's context, if one is
 * open.
 */
package com.mia.studio.generation.ui.jface.internal.dialog;

import com.mia.common.util.IteratorUtils;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.dialog.IDialog;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.core.internal.launch.GenerationLaunchUtils;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.dnd.PackageElementDNDSupport;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditor;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.PackageEditorInput;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.AbstractPackageEditionOperation;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.CompositePackageEditionOperation;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.PackageElementTransferOperation;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.RenamePackageElementOperation;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationViewUtils;
import com.mia.studio.generation.ui.jface.internal.wizard.NewMiaStudioPackageWizard;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.DuplicateNameException;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.ProjectLoadingHandler;
import scriptor.generic.kernel.Scenario;

/**
 * Besides the usual OK and Cancel buttons, the dialog can be driven through IDialog, whose commit
 * and cancel take the same paths as the buttons.
 */
public class PackageElementTransferDialog
		extends
			Dialog
		implements
			IDialog {
	/** How many items to display in combos? */
	private static final int VISIBLE_ITEM_COUNT = 4;
	/** Elements to copy / move */
	private final List<PackageElement> fCandidates;
	/** Copy / Move */
	private final boolean fMove;
	/** Target container */
	private ComboViewer fContainerViewer;
	/** Artifact packages */
	private ComboViewer fPackageViewer;
	/** Meta-objects */
	private ComboViewer fMetaObjectViewer;
	/** Categories */
	private ComboViewer fCategoryViewer;
	/** New name */
	private Text fRenameAsText;
	/** Rename as button */
	private Button fRenameButton;
	/** Title label */
	private Label fTitleLabel;
	/** Error label shown for the name entry */
	private Label fNameErrorLabel;

	/**
	 * Constructor.
	 * 
	 * @param parentShell
	 *            shell
	 * @param candidates
	 *            candidates
	 * @param move
	 *            true for move false for copy
	 */
	protected PackageElementTransferDialog(final Shell parentShell,
			final List<PackageElement> candidates, final boolean move) {
		// Only stores the arguments; no widgets exist until open() runs createContents. The
		// candidate list must not be null because createDialogArea calls size() on it, but it may
		// be empty.
		super(parentShell);
		this.fCandidates = candidates;
		this.fMove = move;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createContents(Composite parent) {
		// super.createContents builds the dialog area and the button bar first. configureTitle
		// writes to fTitleLabel and the shell, so it must run after them.
		Control control = super.createContents(parent);
		configureTitle();
		return control;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Four columns: icon, label, combo, then a trailing button or filler. Every row below
		// fills exactly four cells so the rows stay aligned, and the title spans all four.
		GridLayout layout = new GridLayout(4, false);
		layout.marginWidth = 10;
		layout.marginTop = 10;
		layout.marginBottom = 5;
		layout.horizontalSpacing = 8;
		layout.verticalSpacing = 8;
		container.setLayout(layout);
		// All four viewers must exist before any selection is set below, because each viewer's
		// post-selection listener writes into the next viewer in the chain.
		createTitleLabel(container);
		createContainerGroup(container);
		createPackageGroup(container);
		createMetaObjectGroup(container);
		createCategoryGroup(container);
		// The rename row exists only for a single candidate. Otherwise fRenameAsText and
		// fNameErrorLabel stay null, getNewElementName returns null and checkNewName does nothing.
		if (fCandidates.size() == 1) {
			createRenameGroup(container);
		}
		if (fCandidates.size() > 0) {
			PackageElement element = fCandidates.get(0);
			try {
				// A programmatic setSelection notifies the post-selection listeners, so this
				// cascades. The container fills the package combo, which fills the meta-objects,
				// which fill the categories. The three setSelection calls below then override each
				// level with the first candidate's own package, meta-object and category.
				fContainerViewer.setSelection(new StructuredSelection(
						IProjectUtils.getProjectBySymbolicName(element
								.getPackage().getProject()
								.getBundleSymbolicName())));
			} catch (CoreException e) {
				// If the project lookup fails, the package combo is never filled, and the package
				// selection below has nothing to match.
				MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
			}
			fPackageViewer.setSelection(new StructuredSelection(element
					.getPackage().getArtefact()));
			fMetaObjectViewer.setSelection(new StructuredSelection(element
					.getMetaObjectFacade()));
			fCategoryViewer.setSelection(new StructuredSelection(element
					.getCategory()));
		} else {
			// With no candidates, nothing has selected a container yet, so the package input is
			// normally still null. This is why the null check is needed before picking the first
			// package.
			List<?> list = (List<?>) fPackageViewer.getInput();
			if (list != null && !list.isEmpty()) {
				fPackageViewer.setSelection(new StructuredSelection(list.get(0)));
			}
		}
		return container;
	}

	/**
	 * Create title label.
	 * 
	 * @param container
	 *            container
	 */
	private void createTitleLabel(final Composite container) {
		fTitleLabel = new Label(container, SWT.NONE);
		// The span is read from the layout, so the title keeps covering the whole row if the
		// column count changes.
		fTitleLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true,
				false, ((GridLayout) container.getLayout()).numColumns, 1));
	}

	/**
	 * Create group renaming group.
	 * 
	 * @param container
	 *            container
	 */
	private void createRenameGroup(final Composite container) {
		// A one-element array lets the listener reach a label that is created after it, since a
		// captured local must be effectively final. The listener fires only on user clicks, by
		// which time label[0] is set.
		final Label[] label = new Label[1];
		fRenameButton = new Button(container, SWT.CHECK);
		fRenameButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false,
				false));
		// Toggling only enables the text and its label. Validation runs on the next text edit or
		// category change, and getNewElementName ignores the text while it is disabled.
		fRenameButton.addListener(SWT.Selection, new Listener() {
			/**
			 * {@inheritDoc}
			 */
			public void handleEvent(final Event event) {
				boolean selection = fRenameButton.getSelection();
				fRenameAsText.setEnabled(selection);
				label[0].setEnabled(selection);
			}
		});
		label[0] = createLabel(container,
				Messages.PackageElementTransferDialog_RenameToLabel);
		// Label and text start disabled, so by default the dialog transfers without renaming.
		label[0].setEnabled(false);
		fRenameAsText = new Text(container, SWT.BORDER);
		fRenameAsText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		fRenameAsText.setEnabled(false);
		// Each edit of the new name re-validates it against the target package and updates OK and
		// the error marker.
		fRenameAsText.addModifyListener(new ModifyListener() {
			/**
			 * {@inheritDoc}
			 */
			public void modifyText(final ModifyEvent evt) {
				checkNewName();
			}
		});
		// Starts empty. checkNewName puts an error image and tooltip on it when the name is
		// rejected. Its layout data, created by createLabel, is adjusted in place.
		fNameErrorLabel = createLabel(container, "");
		fNameErrorLabel.setForeground(GenerationViewUtils.getColorTextError());
		GridData gridData = (GridData) fNameErrorLabel.getLayoutData();
		gridData.verticalAlignment = SWT.CENTER;
		gridData.horizontalAlignment = SWT.LEFT;
	}

	/**
	 * Create category group.
	 * 
	 * @param container
	 *            container
	 */
	private void createCategoryGroup(final Composite container) {
		createIcon(container, GenerationImageUtils
				.getImage("icons/full/eview16/category.gif"));
		createLabel(container, MessageFormat.format("{0} :", "Category"));
		fCategoryViewer = new ComboViewer(container, SWT.BORDER
				| SWT.READ_ONLY);
		fCategoryViewer.setContentProvider(new ArrayContentProvider());
		fCategoryViewer.setLabelProvider(new LabelProvider());
		fCategoryViewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));
		fCategoryViewer.setComparator(new ViewerComparator());
		// The category is part of the action declaration checked in checkNewName, so changing it
		// can make a name valid or invalid.
		fCategoryViewer
				.addPostSelectionChangedListener(new ISelectionChangedListener() {
					/**
					 * {@inheritDoc}
					 */
					public void selectionChanged(
							final SelectionChangedEvent event) {
						checkNewName();
					}
				});
		configureVisibleItemCount(fCategoryViewer);
		// Opens the new-category flow for the meta-object selected at that moment (see
		// actionNewCategory).
		createButton(container, GenerationImageUtils
				.getNewImage("icons/full/eview16/category.gif"),
				Messages.PackageElementTransferDialog_AddCategoryToolTip,
				new Listener() {
					/**
					 * {@inheritDoc}
					 */
					public void handleEvent(final Event event) {
						actionNewCategory();
					}
				});
	}

	/**
	 * Create metaObject group.
	 * 
	 * @param container
	 *            container
	 */
	private void createMetaObjectGroup(final Composite container) {
		createIcon(container, ImageUtils.getMetaObjectImage());
		createLabel(container, Messages.PackageElementTransferDialog_TypeLabel);
		fMetaObjectViewer = new ComboViewer(container, SWT.BORDER
				| SWT.READ_ONLY);
		fMetaObjectViewer.setContentProvider(new ArrayContentProvider());
		fMetaObjectViewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));
		fMetaObjectViewer.setLabelProvider(new LabelProvider());
		// Refills the category combo from the newly selected meta-object and selects its first
		// category. That selection in turn triggers checkNewName through the category listener.
		fMetaObjectViewer
				.addPostSelectionChangedListener(new ISelectionChangedListener() {
					/**
					 * {@inheritDoc}
					 */
					public void selectionChanged(
							final SelectionChangedEvent event) {
						MetaObjectFacade metaObject = (MetaObjectFacade) ((IStructuredSelection) event
								.getSelection()).getFirstElement();
						// The categories come as an iterator and are converted to an array for
						// ArrayContentProvider.
						Object[] objects = IteratorUtils.toArray(metaObject
								.getCategories());
						fCategoryViewer.setInput(objects);
						if (objects.length > 0) {
							// objects[0] is the first category in iteration order. Because the
							// comparator sorts by label, it may not be the top row shown.
							fCategoryViewer.setSelection(new StructuredSelection(objects[0]));
						}
					}
				});
		fMetaObjectViewer.setComparator(new ViewerComparator());
		configureVisibleItemCount(fMetaObjectViewer);
		// Filler cell completing the four-column row.
		createLabel(container, "");
	}

	/**
	 * Create package group.
	 * 
	 * @param container
	 *            container
	 */
	private void createPackageGroup(final Composite container) {
		createIcon(container, GenerationImageUtils
				.getImage("icons/full/obj16/package_obj.gif"));
		createLabel(container,
				Messages.PackageElementTransferDialog_PackageLabel);
		fPackageViewer = new ComboViewer(container, SWT.BORDER
				| SWT.READ_ONLY);
		fPackageViewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));
		fPackageViewer.setContentProvider(new ArrayContentProvider());
		// Items are the MSArtefact packages returned for the selected project and are shown by
		// name only.
		fPackageViewer.setLabelProvider(new LabelProvider() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public String getText(final Object element) {
				MSArtefact artefact = (MSArtefact) element;
				return artefact.getName();
			}
		});
		fPackageViewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));
		fPackageViewer
				.addPostSelectionChangedListener(new ISelectionChangedListener() {
					/**
					 * {@inheritDoc}
					 */
					public void selectionChanged(final SelectionChangedEvent event) {
						// A new package means a new metamodel, so the meta-object and category
						// combos are reloaded.
						packageSelectionChanged();
					}
				});
		configureVisibleItemCount(fPackageViewer);
		// Opens the new-package wizard; on success the new package is selected (see
		// actionNewPackage).
		createButton(container, GenerationImageUtils
				.getImage("icons/full/etool16/newpack_wiz.gif"),
				Messages.PackageElementTransferDialog_CreateNewPackageToolTip,
				new Listener() {
					/**
					 * {@inheritDoc}
					 */
					public void handleEvent(final Event event) {
						actionNewPackage();
					}
				});
	}

	/**
	 * Create container group.
	 * 
	 * @param container
	 *            container
	 */
	private void createContainerGroup(final Composite container) {
		Image image = GenerationImageUtils
				.getImage("icons/full/etool16/open.gif");
		// The combo's icon gets a logo overlay in its top-right corner to mark containers.
		image = ImageUtils.addLogoOverlay("icons/full/etool16/open.gif", image,
				IDecoration.TOP_RIGHT);
		createIcon(container, image);
		createLabel(container,
				Messages.PackageElementTransferDialog_ContainerLabel);
		fContainerViewer = new ComboViewer(container, SWT.BORDER
				| SWT.READ_ONLY);
		fContainerViewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));
		fContainerViewer.setContentProvider(new ArrayContentProvider());
		// Shows each project by its bundle symbolic name. If the name cannot be read, the error is
		// logged and the row shows "problem".
		fContainerViewer.setLabelProvider(new LabelProvider() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public String getText(final Object element) {
				IProject prj = (IProject) element;
				try {
					return IProjectUtils.getBundleSymbolicName(prj);
				} catch (CoreException e) {
					MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
				}
				return "problem";
			}
		});
		fContainerViewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));
		fContainerViewer.setInput(IProjectUtils.getMiaStudioProjects());
		fContainerViewer
				.addPostSelectionChangedListener(new ISelectionChangedListener() {
					/**
					 * {@inheritDoc}
					 */
					public void selectionChanged(final SelectionChangedEvent event) {
						// Switching project reloads the package list and tries to keep the same
						// package name (see containerSelectionChanged).
						containerSelectionChanged(event);
					}
				});
		configureVisibleItemCount(fContainerViewer);
		createLabel(container, "");
	}

	/**
	 * Sets the number of items visible in the drop-down of the given viewer
	 * to {@link #VISIBLE_ITEM_COUNT}.
	 * 
	 * @param v
	 *            viewer
	 */
	private static void configureVisibleItemCount(final ComboViewer v) {
		// A ComboViewer may wrap either a Combo or a CCombo. These are separate SWT classes with
		// no shared setter, hence the two tests; any other control is left unchanged.
		Control control = v.getControl();
		if (control instanceof Combo) {
			((Combo) control).setVisibleItemCount(VISIBLE_ITEM_COUNT);
		} else if (control instanceof CCombo) {
			((CCombo) control).setVisibleItemCount(VISIBLE_ITEM_COUNT);
		}
	}

	/**
	 * Notifies that the artifact selection has changed.
	 */
	protected final void packageSelectionChanged() {
		// Does nothing while no package is selected. getPackage loads the scriptor project for the
		// selected artefact on each call.
		MSPackage artifact = getArtifact();
		if (artifact != null) {
			Collection<MetaObjectFacade> metaObjects = Collections
					.emptyList();
			try {
				metaObjects = getPackage().getMetamodelScriptsManager()
						.getMetaObjectFacades();
				// ArrayContentProvider takes the array as input; the collection is copied into an
				// exactly sized Object[] for it.
				Object[] array = new Object[metaObjects.size()];
				metaObjects.toArray(array);
				fMetaObjectViewer.setInput(array);
				// A meta-object is preselected only when there are candidates. With none, no
				// meta-object and no categories are chosen here.
				if (array.length > 0 && fCandidates.size() > 0) {
					PackageElement element = fCandidates.get(0);
					// Looks up, in the target package's metamodel, the facade for the first
					// candidate's meta-object. For example, moving an element whose meta-object
					// also exists in the target selects that facade; otherwise the first facade in
					// the array is used.
					MetaObjectFacade metaObject = getPackage()
							.getMetamodelScriptsManager().getMetaObjectFacade(
									element.getMetaObjectFacade()
											.getMetaObject());
					if (metaObject != null) {
						fMetaObjectViewer.setSelection(new StructuredSelection(
								metaObject));
					} else {
						fMetaObjectViewer.setSelection(new StructuredSelection(
								array[0]));
					}
				}
			} catch (Exception e) {
				// Any failure, such as a project that cannot be loaded, is logged, and the combos
				// keep whatever state they reached.
				MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
			}
		}
	}

	/**
	 * Notifies that the container selection has changed.
	 * 
	 * @param event
	 *            event
	 */
	protected final void containerSelectionChanged(
			final SelectionChangedEvent event) {
		// The package selected before the switch must be read now, because setInput below replaces
		// the list and its selection.
		MSPackage preservingArtifact = (MSPackage) ((IStructuredSelection) fPackageViewer
				.getSelection()).getFirstElement();
		Object selection = ((IStructuredSelection) event
				.getSelection()).getFirstElement();
		IProject prj = (IProject) selection;
		List<MSPackage> packages = new ArrayList<MSPackage>();
		try {
			String bundleSymbolicName = IProjectUtils
					.getBundleSymbolicName(prj);
			packages = GenerationLaunchUtils.getLaunchableArtefacts(bundleSymbolicName);
		} catch (CoreException e) {
			MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
			// A failed name lookup is treated as a project with no packages, which later disables
			// OK.
			packages = Collections.emptyList();
		}
		fPackageViewer.setInput(packages);
		MSPackage preselectArtifact = null;
		boolean homonym = false;
		// Matches by name, not identity, since packages from another project are different
		// objects. For example, "core" selected in project A stays selected on switching to B only
		// if B also has a package named "core".
		if (preservingArtifact != null) {
			for (MSPackage pack : packages) {
				if (pack.getName().equals(preservingArtifact.getName())) {
					preselectArtifact = pack;
					homonym = true;
					break;
				}
			}
		}
		// During the first selection in createDialogArea the button bar does not exist yet and
		// getButton returns null, hence the null checks. OK is re-enabled on each switch and
		// disabled again only when the new project has no packages.
		Button okButton = getButton(OK);
		if (okButton != null) {
			okButton.setEnabled(true);
		}
		if (homonym) {
			// This selection fires packageSelectionChanged, which reloads meta-objects and
			// categories for the chosen package.
			fPackageViewer.setSelection(new StructuredSelection(
					preselectArtifact));
		} else if (!packages.isEmpty()) {
			fPackageViewer.setSelection(new StructuredSelection(packages.get(0)));
		} else {
			if (packages.isEmpty() && okButton != null) {
				okButton.setEnabled(false);
			}
		}
	}

	/**
	 * Create icon.
	 * 
	 * @param container
	 *            container
	 * @param image
	 *            image
	 */
	private static void createIcon(final Composite container, final Image image) {
		// Fixed-size, centred cell so icons do not stretch with the column.
		Label icon = new Label(container, SWT.NONE);
		icon.setImage(image);
		icon.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
	}

	/**
	 * Create label.
	 * 
	 * @param container
	 *            container
	 * @param text
	 *            text
	 * @return label
	 */
	private static Label createLabel(final Composite container, final String text) {
		// Left-aligned and not grabbing space. Callers may change the returned label's GridData in
		// place.
		Label label = new Label(container, SWT.NONE);
		label.setText(text);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		return label;
	}

	/**
	 * Create button.
	 * 
	 * @param container
	 *            container
	 * @param image
	 *            button image
	 * @param tooltip
	 *            tooltip
	 * @param listener
	 *            listener
	 */
	private static void createButton(final Composite container,
			final Image image, final String tooltip, final Listener listener) {
		// The listener is attached to SWT.Selection, so it runs on each press of the push button.
		Button button = new Button(container, SWT.PUSH);
		button.setImage(image);
		button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		button.addListener(SWT.Selection, listener);
		button.setToolTipText(tooltip);
	}

	/**
	 * {@inheritDoc}
	 */
	public void commit() {
		// Runs the same path as pressing OK, including building and executing the operation.
		okPressed();
	}

	/**
	 * {@inheritDoc}
	 */
	public void cancel() {
		// Closes the dialog as Cancel does; no operation is run.
		cancelPressed();
	}

	/**
	 * Configure the label.
	 */
	private void configureTitle() {
		// The mode chosen at construction decides both the in-dialog title label and the shell
		// title. The shell title also labels any composite operation built in okPressed.
		if (fMove) {
			setTitle(Messages.PackageElementTransferDialog_MoveScriptsMessage);
			getShell().setText(
					Messages.PackageElementTransferDialog_MoveScriptsTitle);
		} else {
			setTitle(Messages.PackageElementTransferDialog_CopyScriptsMessage);
			getShell().setText(
					Messages.PackageElementTransferDialog_CopyScriptsTitle);
		}
	}

	/**
	 * Generate action for a new package.
	 */
	protected final void actionNewPackage() {
		// Blocks until the wizard closes. Only a finished wizard that returns a package changes
		// the selection.
		NewMiaStudioPackageWizard wizard = new NewMiaStudioPackageWizard();
		WizardDialog dialog = new WizardDialog(getShell(), wizard);
		dialog.setBlockOnOpen(true);

		if (dialog.open() == WizardDialog.OK) {
			MSPackage artifact = wizard.getResult();
			if (artifact != null) {
				try {
					// The project must be selected first, because its listener loads the package
					// list that the new package is then selected from.
					fContainerViewer.setSelection(new StructuredSelection(
							IProjectUtils.getProjectBySymbolicName(artifact
									.getBundleSymbolicName())));
				} catch (CoreException e) {
					MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
				}
				fPackageViewer.setSelection(new StructuredSelection(artifact));
			}
		}
	}

	/**
	 * Generate action for a new category.
	 */
	protected final void actionNewCategory() {
		// A category can only be added for a selected meta-object; without one the button does
		// nothing.
		MetaObjectFacade metaObject = getMetaObject();
		if (metaObject != null) {
			// The editor found for the selected package, or null, is handed to the new-category
			// dialog.
			IPackageEditor editor = IEditorUtils.INSTANCE
					.findPackageEditor(new PackageEditorInput(getArtifact()));
			Category category = GenerationViewUtils
					.showNewCategoryDialog(getShell(), metaObject, editor);
			if (category != null) {
				// Only when no package editor is open is the package saved straight to its
				// workspace file here.
				if (editor == null && getArtifact() != null) {
					IFile file = IArtefactUtils.INSTANCE
							.getWorkspaceFile(getArtifact());
					try {
						getPackage().save(file);
					} catch (Exception e) {
						MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
					}
				}
				// Reloads categories as a list so the new one is present before it is selected.
				// Selecting it also re-runs checkNewName.
				fCategoryViewer.setInput(IteratorUtils.toList(metaObject
						.getCategories()));
				fCategoryViewer
						.setSelection(new StructuredSelection(category));
			}
		}
	}

	/**
	 * Get package.
	 * 
	 * @return package
	 * @throws CoreException
	 *             exception
	 */
	protected final Package getPackage() throws CoreException {
		// Returns null when no package is selected. Otherwise it asks the scriptor project manager
		// to load the artefact's project, with the null loading handler, and returns that
		// artefact's package. It is called on each name check and meta-object reload.
		MSPackage artifact = getArtifact();
		Package pkg = null;
		if (artifact != null) {
			pkg = IScriptorFactory.INSTANCE.getScriptor().getProjectManager()
					.loadProject(artifact, ProjectLoadingHandler.NULL_HANDLER)
					.getPackage(artifact);
		}
		return pkg;
	}

	/**
	 * Get selected artifact.
	 * 
	 * @return artifact
	 */
	public MSPackage getArtifact() {
		// Null before the package combo exists or while it has no selection. The three selection
		// getters all follow this pattern.
		MSPackage artifact = null;
		if (fPackageViewer != null) {
			artifact = (MSPackage) ((IStructuredSelection) fPackageViewer
					.getSelection()).getFirstElement();
		}
		return artifact;
	}

	/**
	 * Get selected metaObject.
	 * 
	 * @return metaObject
	 */
	public MetaObjectFacade getMetaObject() {
		// Same pattern as getArtifact for the meta-object combo.
		MetaObjectFacade metaObject = null;
		if (fMetaObjectViewer != null) {
			metaObject = (MetaObjectFacade) ((IStructuredSelection) fMetaObjectViewer
					.getSelection()).getFirstElement();
		}
		return metaObject;
	}

	/**
	 * Returns the selected category.
	 * 
	 * @return category
	 */
	public Category getCategory() {
		// Same pattern as getArtifact for the category combo.
		Category category = null;
		if (fCategoryViewer != null) {
			category = (Category) ((IStructuredSelection) fCategoryViewer
					.getSelection()).getFirstElement();
		}
		return category;
	}

	/**
	 * Returns the new name filled on the editor.
	 * <p>
	 * return the trimmed name, <code>null</code> otherwise.
	 */
	public String getNewElementName() {
		// Returns null when there is no rename row (several candidates), the text is disposed
		// after the dialog closes, the check box is off, or the text is blank. For example, "  foo
		// " gives "foo".
		String name = null;
		if (fRenameAsText != null && !fRenameAsText.isDisposed()
				&& fRenameAsText.isEnabled()
				&& fRenameAsText.getText().trim().length() > 0) {
			name = fRenameAsText.getText().trim();
		}
		return name;
	}

	/**
	 * The new name entered has been modified. Check whether this new declaration
	 * already exists.
	 */
	private void checkNewName() {
		// Runs only when the rename row exists and is enabled. This also keeps the
		// fCandidates.get(0) below within range.
		if (fNameErrorLabel != null && fRenameAsText.isEnabled()) {
			PackageElement element = fCandidates.get(0);
			String msg = null;
			try {
				Package pkg = getPackage();
				// Scenarios are checked by meta-object and name. Actions are checked as a full
				// declaration that keeps the original parameters and return type but uses the
				// selected category and the new name.
				if (pkg != null && element instanceof Scenario) {
					pkg.checkScenarioDeclaration(getMetaObject(),
							fRenameAsText.getText());
				} else if (pkg != null && element instanceof MOFAction) {
					MOFAction action = (MOFAction) element;
					pkg.checkDeclaration(new ManageableAction.Declaration(getCategory(),
							fRenameAsText.getText(), action.getDeclaration()
									.getParameters(), action.getDeclaration()
									.getReturnType()));
				}
			} catch (DuplicateNameException ex) {
				// Duplicate or invalid names become the error message shown on the field.
				msg = ex.getMessage();
			} catch (IllegalArgumentException ex) {
				msg = ex.getMessage();
			} catch (CoreException ex) {
				// A package that cannot be loaded is only logged for debugging and does not count
				// as a name error.
				DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex.getMessage());
			}
			Button okButton = getButton(OK);
			if (okButton != null) {
				// OK requires both a valid name and a selected target package.
				okButton.setEnabled(msg == null && getArtifact() != null);
			}
			Image image = null;
			String tooltip = "";
			Color foreground = null;
			// No error restores the normal list colour and clears the tooltip. An error shows the
			// error icon, red text and the message as tooltip on both the label and the text.
			if (msg == null) {
				foreground = fRenameAsText.getDisplay().getSystemColor(
						SWT.COLOR_LIST_FOREGROUND);
			} else {
				tooltip = msg;
				image = GenerationImageUtils
						.getImage("icons/full/ovr16/error.gif");
				foreground = GenerationViewUtils.getColorTextError();
			}
			fNameErrorLabel.setImage(image);
			fNameErrorLabel.setToolTipText(tooltip);
			fRenameAsText.setForeground(foreground);
			fRenameAsText.setToolTipText(tooltip);
			// Re-layout is needed because adding or removing the image changes the label's size.
			fNameErrorLabel.getParent().layout(true);
		}
	}

	/**
	 * Set the title label.
	 * 
	 * @param title
	 *            title
	 */
	public final void setTitle(final String title) {
		// Needs fTitleLabel, so it works only after createDialogArea. The re-layout lets the label
		// fit the new text's length.
		fTitleLabel.setText(title);
		fTitleLabel.getParent().layout(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void okPressed() {
		try {
			// Uses the open editor for the target package as undo context, or null when none is
			// open.
			IAdaptable context = IEditorUtils.INSTANCE
					.findPackageEditor(getArtifact());
			AbstractPackageEditionOperation operation = null;
			Package targetPackage = getPackage();
			String newName = getNewElementName();
			// Rename path: transfer the single candidate, then rename it in the target. The two
			// steps are combined into one composite, labelled with the shell title, so a single
			// undo reverts both.
			if (newName != null) {
				operation = new PackageElementTransferOperation(targetPackage,
						getCategory(), fCandidates, fMove, false, false);
				RenamePackageElementOperation renameOp = new RenamePackageElementOperation(
						getCategory(), newName, fCandidates.get(0));
				CompositePackageEditionOperation compositeOp = new CompositePackageEditionOperation(
						getShell().getText());
				compositeOp.add(operation);
				compositeOp.add(renameOp);
				operation = compositeOp;
			} else {
				// Without a rename, filterElements splits the candidates for the target package
				// and category. The elements reported as already existing are read right after it.
				List<PackageElement> candidates = PackageElementDNDSupport
						.filterElements(targetPackage, getCategory(),
								fCandidates, fMove);
				List<PackageElement> elementsToDuplicate = PackageElementDNDSupport
						.getElementsAlreadyExist();
				operation = new PackageElementTransferOperation(targetPackage,
						getCategory(), candidates, fMove, false, false);
				// Elements that already exist get a second transfer whose last flag is set. Both
				// transfers are combined into one undoable composite.
				if (!elementsToDuplicate.isEmpty()) {
					PackageElementTransferOperation duplicateOperation = new PackageElementTransferOperation(
							targetPackage, getCategory(),
							elementsToDuplicate, fMove, false, true);
					CompositePackageEditionOperation compositeOp = new CompositePackageEditionOperation(
							getShell().getText());
					compositeOp.add(operation);
					compositeOp.add(duplicateOperation);
					operation = compositeOp;
				}
			}
			operation.setEditionContext(context);
			// With no editor open, the operation is told to ignore the missing context.
			operation.setIgnoreContext(context == null);
			ViewUtils.runUndoableOperation(operation, null, context);
			// The dialog closes only after the operation ran. On either exception the error is
			// logged and the dialog stays open.
			super.okPressed();
		} catch (CoreException e) {
			MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
		} catch (ExecutionException e) {
			MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
		}
	}

	/**
	 * Open for copy
	 * 
	 * @param shell shell
	 * @param packageElements elements to copy
	 */
	public static void openCopy(final Shell shell,
			final List<PackageElement> packageElements) {
		// Blocks until the dialog closes. The copy itself happens in okPressed, so nothing is
		// returned to the caller.
		open(shell, packageElements, false);
	}

	/**
	 * Open for move
	 * 
	 * @param shell shell
	 * @param packageElements elements to move
	 */
	public static void openMove(final Shell shell,
			final List<PackageElement> packageElements) {
		// Same as openCopy, but the candidates are moved instead of copied.
		open(shell, packageElements, true);
	}

	/**
	 * Open dialog.
	 * 
	 * @param shell
	 *            shell
	 * @param packageElements
	 *            package elements
	 * @param move
	 *            true for move false for copy
	 */
	private static void open(final Shell shell,
			final List<PackageElement> packageElements, final boolean move) {
		PackageElementTransferDialog dialog = new PackageElementTransferDialog(
				shell, packageElements, move);
		// Blocking open means this returns only once the dialog has been committed or cancelled.
		dialog.setBlockOnOpen(true);
		dialog.open();
	}

}
