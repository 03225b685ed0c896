package com.mia.studio.transformation.ui.jface.internal.wizard.page;

import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.IProjectUiUtils;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;
import com.mia.studio.transformation.ui.jface.internal.viewers.ProjectElementLabelProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionValidator;
import org.eclipse.ui.dialogs.WizardResourceImportPage;

import scriptor.trans.io.ProjectUnitReader;
import scriptor.trans.io.ReaderFactory;
import scriptor.trans.io.UnitElementType;
import scriptor.trans.io.model.BasicModelDeclaration;
import scriptor.trans.io.model.BasicModelDeclarationUnit;
import scriptor.trans.io.model.BasicProjectUnit;
import scriptor.trans.io.model.BasicServiceSet;
import scriptor.trans.rules.ProjectImage;
import scriptor.trans.rules.ProjectImage.Element;

/**
 * Wizard pages to select the resources to be imported in a target project
 * 
 * @generated NOT
 */
public class ImportTransformationProjectWizardPage extends WizardResourceImportPage implements
		IImportTransformationProjectWizardPage {

	private Text txtSourceProject;
	private CheckboxTableViewer resourceViewer;
	private Button btnOverrideExisitingResource;

	private class ProjectContentProvider implements IStructuredContentProvider {

		private String projectPath;
		private String errorMessage;
		private List<Element> contents;

		private final UnitElementType[] USEFUL_INFOS = { //
		UnitElementType.Scenario, //
				UnitElementType.ServiceSet, //
				UnitElementType.RuleSet,//
				UnitElementType.MetaModels, //
				UnitElementType.MetaModel//
				};

		/**
		 * Creates a new <code>ImportTransformationProjectWizardPage.ProjectContentProvider</code>
		 */
		public ProjectContentProvider() {
			super();
		}

		/**
		 * {@inheritDoc} <br/>
		 */
		public void dispose() {
			// nothing to do as we only use local variables
		}

		/**
		 * {@inheritDoc} <br/>
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			projectPath = (String) newInput;
			contents = null;
		}

		/**
		 * {@inheritDoc} <br/>
		 */
		public Object[] getElements(Object inputElement) {
			if (contents == null) {
				contents = new ArrayList<Element>();
				try {
					ProjectImage projectImage = new ProjectImage(IScriptorFactory.INSTANCE.getScriptor(), new File(projectPath));
					for (Element imageElement : projectImage.getElements()) {
						// check that the element is a transformation artefact
						String elementType = imageElement.getType();
						if ("Scenario".equals(elementType) || "Service Set".equals(elementType) || "Rule Set".equals(elementType)) {
							if (useAvailableMetamodels(imageElement)) {
								contents.add(imageElement);
							} else {
								contents.clear();
								setErrorMessage(errorMessage);
								break;
							}
						} else {
							continue;
						}
					}
				} catch (IOException e) {
					setErrorMessage(Messages.ImportTransformationProjectWizardPage_InvalidProjectFile);
				} catch (CoreException e) {
					setErrorMessage(Messages.ImportTransformationProjectWizardPage_UnexpecteErrorWhileReadingPrjFile);
					MiaStudioLogger.logError(e, TransformationUiJfacePlugin.getDefault());
				}
			}
			return contents.toArray();
		}

		/**
		 * Return true if all the metamodels needed by the element can be used by the scriptor
		 * 
		 * @param imageElement
		 *            the element which is inspected
		 * @return true if all needed metamodels are available
		 * @throws IOException
		 *             if an error occurred when reading the element
		 * @throws CoreException
		 */
		private boolean useAvailableMetamodels(Element imageElement) throws IOException, CoreException {
			boolean useAvailableMetamodels = true;

			// create a reader for the given element
			List<String> usedMetaModels = new UniqueEList<String>();
			IPath elementPath = Path.fromOSString(imageElement.getFile().getAbsolutePath().replace('\\', '/'));
			File elementFile = elementPath.toFile();
			ProjectUnitReader reader = ReaderFactory.createReader(elementFile);
			InputStream inputStream = new FileInputStream(elementPath.toFile());
			try {
				// read the element
				BasicProjectUnit element = reader.read(inputStream, IScriptorFactory.INSTANCE.getScriptor(), USEFUL_INFOS);

				// a service set stores the used metamodels in its own reference
				if (!"Service Set".equals(imageElement.getType())) {
					for (BasicModelDeclaration modelDeclaration : ((BasicModelDeclarationUnit) element).getModelDeclarations()) {
						usedMetaModels.add(modelDeclaration.getMetaModel());
					}
				} else {
					usedMetaModels = ((BasicServiceSet) element).getMetaModels();
				}

				for (String usedMetaModel : usedMetaModels) {
					if (IScriptorFactory.INSTANCE.getScriptor().getEnvironmentManager().getMetamodel(usedMetaModel) == null) {
						this.errorMessage = Messages.ImportTransformationProjectWizardPage_ImportTransformationProjectWizardPage_UnavailableMetaModel1
								+ usedMetaModel
								+ Messages.ImportTransformationProjectWizardPage_ImportTransformationProjectWizardPage_UnavailableMetaModel2
								+ Messages.ImportTransformationProjectWizardPage_UnavailableMetaModel3;
						useAvailableMetamodels = false;
						break;
					}
				}

			} finally {
				inputStream.close();
			}
			return useAvailableMetamodels;
		}

	};

	/**
	 * Creates a new <code>ImportTransformationProjectWizardPage.ImportTransformationProjectWizardPage</code>
	 * 
	 * @param initialSelection
	 */
	public ImportTransformationProjectWizardPage(IStructuredSelection initialSelection) {
		this(ImportTransformationProjectWizardPage.class.getSimpleName(), initialSelection);
	}

	/**
	 * Creates a new <code>ImportTransformationProjectWizardPage.ImportTransformationProjectWizardPage</code>
	 * 
	 * @param pageName
	 * @param initialSelection
	 */
	public ImportTransformationProjectWizardPage(String pageName, IStructuredSelection initialSelection) {
		super(pageName, new StructuredSelection());
		setTitle(Messages.ImportTransformationProjectWizardPage_Title);
		setDescription(Messages.ImportTransformationProjectWizardPage_Description);
		setImageDescriptor(IProjectUiUtils.getProjectWizardIconDescriptor());

		IFolder defaultContainer = null;
		IResource resource = ViewUtils.getResourceFromSelection(initialSelection);
		if (resource != null) {
			IProject project = IProjectUtils.getMiaStudioContainerProject(resource);
			if (project != null) {
				try {
					defaultContainer = IProjectUtils.getMiaStudioResourcesFolder(project);
				} catch (CoreException e) {
					MiaStudioLogger.logError(e, TransformationUiJfacePlugin.getDefault());
				}
			}
		}
		setContainerFieldValue(defaultContainer == null ? null
				: defaultContainer.getLocation().makeRelativeTo(ResourcesPlugin.getWorkspace().getRoot().getLocation()).toString());
	}

	/**
	 * Change the selection status of all elements in the {@link #resourceViewer}
	 * 
	 * @param allSelection
	 *            true to select all elements, false to deselect all elements
	 */
	public void setAllSelections(boolean allSelection) {
		if (resourceViewer != null) {
			resourceViewer.setAllChecked(allSelection);
		}
		setPageComplete(determinePageCompletion());
	}

	/**
	 * Retrieve all the {@link IPath paths} related to the selected {@link Element elements} in the {@link #resourceViewer}
	 * 
	 * @return a {@link List} of {@link IPath paths}
	 */
	public List<IPath> getSelectedResources() {
		final Object[] resources = resourceViewer.getCheckedElements();
		return new AbstractList<IPath>() {
			@Override
			public IPath get(int index) {
				return Path.fromOSString(((Element) resources[index]).getFile().getAbsolutePath().replace('\\', '/'));
			}

			@Override
			public int size() {
				return resources.length;
			}
		};
	}

	/**
	 * Initialize the group where user has to select source project and/or files
	 * 
	 * @param parent
	 *            the parent {@link Composite}
	 */
	protected void createSourceGroup(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		GridLayout gl_container = new GridLayout(3, false);
		gl_container.verticalSpacing = 10;
		gl_container.horizontalSpacing = 10;
		container.setLayout(gl_container);

		CLabel lblFromProjectFile = new CLabel(container, SWT.NONE);
		lblFromProjectFile.setText(Messages.ImportTransformationProjectWizardPage_FromProjectFile);

		txtSourceProject = TransformationViewHelper.createText(container, SWT.BORDER);
		txtSourceProject.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtSourceProject.addListener(SWT.Modify, this);
		txtSourceProject.addListener(SWT.Modify, new Listener() {

			public void handleEvent(Event event) {
				sourceProjectPathChange();
			}
		});

		Button btnBrowseSource = new Button(container, SWT.NONE);
		btnBrowseSource.setText(Messages.ImportTransformationProjectWizardPage_Browse);
		btnBrowseSource.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				browseSourceProject();
			}
		});

		// initialize center pane which contains the list of
		// elements available in the project
		Composite centerPane = new Composite(container, SWT.NONE);
		centerPane.setLayout(new FillLayout(SWT.HORIZONTAL));
		centerPane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		resourceViewer = CheckboxTableViewer.newCheckList(centerPane, SWT.BORDER | SWT.FULL_SELECTION);
		resourceViewer.setContentProvider(new ProjectContentProvider());
		resourceViewer.setLabelProvider(new ProjectElementLabelProvider());
		resourceViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				setPageComplete(determinePageCompletion());
				getContainer().updateButtons();
			}
		});

		// create the buttons to select all or deselect all elements
		Composite selectionButtonPane = new Composite(container, SWT.NONE);
		selectionButtonPane.setLayout(new GridLayout(2, false));
		selectionButtonPane.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		Button btnSelectAll = new Button(selectionButtonPane, SWT.NONE);
		btnSelectAll.setText(Messages.ImportTransformationProjectWizardPage_SelectAll);
		btnSelectAll.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				setAllSelections(true);
				ImportTransformationProjectWizardPage.this.handleEvent(event);
			}
		});

		Button btnDeselectAll = new Button(selectionButtonPane, SWT.NONE);
		btnDeselectAll.setText(Messages.ImportTransformationProjectWizardPage_DeselectAll);
		btnDeselectAll.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				setAllSelections(false);
				ImportTransformationProjectWizardPage.this.handleEvent(event);
			}
		});
	}

	/**
	 * {@inheritDoc} <br/>
	 */
	protected void createOptionsGroup(Composite parent) {
		// do not create any import options except this one
		btnOverrideExisitingResource = new Button(parent, SWT.CHECK);
		btnOverrideExisitingResource.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnOverrideExisitingResource.setText(Messages.ImportTransformationProjectWizardPage_OverrideWithoutWarning);
	}

	/**
	 * {@inheritDoc} <br/>
	 */
	protected ITreeContentProvider getFileProvider() {
		// not needed as the source files are imported
		return null;
	}

	/**
	 * {@inheritDoc} <br/>
	 */
	protected ITreeContentProvider getFolderProvider() {
		// not needed as the source files are imported
		return null;
	}

	/**
	 * React when the path of the source project has been changed
	 */
	protected void sourceProjectPathChange() {
		if (checkSourceProjectPath()) {
			resourceViewer.setInput(getSourceProjectPath());
		}
	}

	/**
	 * Checks that the path of the source project is defined and that it refers a proper file
	 * 
	 * @return true if path is ok
	 */
	protected boolean checkSourceProjectPath() {
		String path = getSourceProjectPath();
		boolean valid = true;
		if (path == null || path.length() == 0) {
			setMessage(Messages.ImportTransformationProjectWizardPage_MissingSourcePath);
			valid = false;
		} else {
			File file = new File(path);
			if (!file.isFile() || !path.endsWith(".prj")) { //$NON-NLS-1$
				setMessage(Messages.ImportTransformationProjectWizardPage_InvalidSourcePath);
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * {@inheritDoc} <br/>
	 */
	@Override
	protected boolean determinePageCompletion() {
		// check container and container name
		boolean valid = super.determinePageCompletion();

		// check resource to import
		if (valid) {
			valid = checkSourceProjectPath();
		}
		if (valid && getSelectedResources().isEmpty()) {
			setMessage(Messages.ImportTransformationProjectWizardPage_NothingToImport);
			valid = false;
		} else if (valid && !getSelectedResources().isEmpty()) {
			setMessage(null);
		}
		return valid;
	}

	/**
	 * Open a dialog to select a {@link IProject mia-studio project}
	 */
	@Override
	protected IPath queryForContainer(IContainer initialSelection, String msg, String title) {
		ContainerSelectionDialog dialog = new ContainerSelectionDialog(getControl().getShell(), initialSelection, allowNewContainerName(), msg);
		if (title != null) {
			dialog.setTitle(title);
		}
		dialog.setValidator(new ISelectionValidator() {
			public String isValid(Object selection) {
				String errorMessage = null;
				if (selection instanceof IPath) {
					IProject project = IProjectUtils.getMiaStudioProject((IPath) selection);
					if (project == null) {
						errorMessage = Messages.ImportTransformationProjectWizardPage_NotAMiaStudioProject;
					}
				}
				return errorMessage;
			}
		});
		dialog.showClosedProjects(false);
		dialog.open();
		Object[] result = dialog.getResult();
		IPath path = null;
		if (result != null && result.length == 1) {
			IProject project = IProjectUtils.getMiaStudioProject((IPath) result[0]);
			try {
				path = IProjectUtils.getMiaStudioResourcesFolder(project)
						.getLocation()
						.makeRelativeTo(ResourcesPlugin.getWorkspace().getRoot().getLocation());
			} catch (CoreException e) {
				// project must be valid here
			}
		}
		return path;
	}

	/**
	 * {@inheritDoc} <br/>
	 */
	public String getSourceProjectPath() {
		return txtSourceProject.getText();
	}

	/**
	 * {@inheritDoc} <br/>
	 */
	public void setSourceProjectPath(String projectPath) {
		txtSourceProject.setText(projectPath);
		if (checkSourceProjectPath()) {
			resourceViewer.setInput(projectPath);
		}
		getContainer().updateButtons();
	}

	/**
	 * {@inheritDoc} <br/>
	 */
	public IProject getTargetProject() {
		IProject project = null;
		IPath fullPath = getContainerFullPath();
		if (fullPath != null) {
			project = IProjectUtils.getMiaStudioProject(fullPath);
		}
		return project;
	}

	/**
	 * {@inheritDoc} <br/>
	 */
	public void setTargetProject(IProject project) {
		if (project != null) {
			setContainerFieldValue(project.getFullPath().toPortableString());
		}
	}

	/**
	 * {@inheritDoc} <br/>
	 */
	public void setOvewriteWithoutConfirmation(boolean newValue) {
		btnOverrideExisitingResource.setSelection(newValue);
	}

	/**
	 * {@inheritDoc} <br/>
	 */
	public boolean isOverwriteWithoutConfirmation() {
		return btnOverrideExisitingResource.getSelection();
	}

	/**
	 * Open a file dialog to select the {@link IProject project} from which elements must be imported
	 */
	protected final void browseSourceProject() {
		FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
		fileDialog.setFilterExtensions(new String[] { "*.prj" }); //$NON-NLS-1$
		String oldSourceProject = getSourceProjectPath();
		if (oldSourceProject != null) {
			File file = new File(oldSourceProject);
			if (file.isFile()) {
				fileDialog.setFilterPath(file.getParent());
				fileDialog.setFileName(file.getName());
			}
		}
		String newSourceProject = fileDialog.open();
		if (newSourceProject != null) {
			setSourceProjectPath(newSourceProject);
		}
	}
}
