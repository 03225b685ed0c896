/*
 * Wizard page that imports elements from a .prj project file into a workspace container. The path
 * typed or browsed by the user is validated on each change and, when valid, becomes the input of a
 * checkbox table whose content provider reads the file as a ProjectImage and lists its profile and
 * package elements, but only when the repository knows the file's metamodel. Completion needs the
 * base checks, a valid path and at least one checked row, and getSelectedResources turns checked
 * rows into absolute paths. The target container defaults to the resources folder of the project
 * holding the initial selection, and browsing containers only accepts paths that resolve to a
 * project through IProjectUtils. createSourceGroup and createOptionsGroup must run before any
 * method that touches the widgets.
 */
package com.mia.studio.generation.ui.jface.internal.wizard.page;

import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.IProjectUiUtils;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.viewers.ProjectElementLabelProvider;

import java.io.File;
import java.io.IOException;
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

import scriptor.generic.kernel.ProjectImage;

public class ImportGenerationProjectWizardPage extends WizardResourceImportPage implements
		IImportGenerationProjectWizardPage {

	/**
	 * Caches the listed elements for the current input path, so the .prj file is read once per
	 * input rather than on every refresh.
	 */
	private class ProjectContentProvider implements IStructuredContentProvider {

		private String projectPath;
		/**
		 * Null means not yet loaded for the current input; inputChanged resets it so the next
		 * getElements call rereads the new file.
		 */
		private List<ProjectImage.Element> contents;
		private String metamodel;

		public ProjectContentProvider() {
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			projectPath = (String) newInput;
			contents = null;
		}

		/**
		 * The list is created before the try block, so an unreadable file or an unknown metamodel
		 * yields an empty array, not null, along with a page error message; a CoreException is
		 * only logged and also leaves the list empty.
		 */
		public Object[] getElements(Object inputElement) {
			if (contents == null) {
				contents = new ArrayList<ProjectImage.Element>();
				try {
					ProjectImage image = new ProjectImage(new File(projectPath));
					// Recorded even when the repository does not know the name, so getMetamodel
					// can still report it after the error.
					metamodel = image.getAttribute("metaModel");
					if (IScriptorFactory.INSTANCE.getScriptor().getMetaModelRepository()
							.getMetamodel(metamodel) != null) {
						for (ProjectImage.Element element : image.getElements()) {
							String elementType = element.getType();
							// Any other element type in the file is left out of the table.
							if ("profile".equals(elementType) || "package".equals(elementType)) {
								contents.add(element);
							}
						}
					} else {
						setErrorMessage(Messages.ImportGenerationProjectWizardPage_0 + metamodel
								+ Messages.ImportGenerationProjectWizardPage_1);
					}
				} catch (IOException e) {
					setErrorMessage(Messages.ImportGenerationProjectWizardPage_InvalidSourceProjectPath);
				} catch (CoreException e) {
					MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
				}
			}
			return contents.toArray();
		}

		/**
		 * Null until getElements has run for some input.
		 */
		public String getMetamodel() {
			return metamodel;
		}

	}

	/**
	 * Created in createSourceGroup and createOptionsGroup; null before the page's control is
	 * built.
	 */
	private Text txtSourceProject;
	private CheckboxTableViewer resourceViewer;
	private Button btnOverrideExisitingResource;

	/**
	 * Constructor of {@code ImportGenerationProjectWizardPage}.
	 */
	public ImportGenerationProjectWizardPage(IStructuredSelection selection) {
		this(ImportGenerationProjectWizardPage.class.getSimpleName(), selection);
	}

	/**
	 * Constructor of {@code ImportGenerationProjectWizardPage}.
	 */
	public ImportGenerationProjectWizardPage(String pageName,
			IStructuredSelection selection) {
		// The base page receives an empty selection; the given selection is only used below to
		// work out the default container.
		super(pageName, new StructuredSelection());

		this.setTitle(Messages.ImportGenerationProjectWizardPage_Title);
		this.setDescription(Messages.ImportGenerationProjectWizardPage_Description);
		this.setImageDescriptor(IProjectUiUtils.getProjectWizardIconDescriptor());

		IResource resource = ViewUtils.getResourceFromSelection(selection);
		IFolder defaultContainer = null;
		if (resource != null) {
			IProject miaProject = IProjectUtils.getMiaStudioContainerProject(resource);
			if (miaProject != null) {
				try {
					defaultContainer = IProjectUtils.getMiaStudioResourcesFolder(miaProject);
				} catch (CoreException e) {
					MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
				}
			}
		}
		// The folder's location is made relative to the workspace root location, e.g. root /ws and
		// folder /ws/proj/res give "proj/res". With no selected resource, no enclosing project or
		// a failed folder lookup, the field is set to null.
		this.setContainerFieldValue(defaultContainer == null
				? null
				: defaultContainer.getLocation()
						.makeRelativeTo(ResourcesPlugin.getWorkspace().getRoot().getLocation())
						.toString());
	}

	/**
	 * The null check allows calling this before the table exists; completion is recomputed either
	 * way because it depends on how many rows are checked.
	 */
	public void setAllSelections(boolean allSelection) {
		if (resourceViewer != null) {
			resourceViewer.setAllChecked(allSelection);
		}
		setPageComplete(determinePageCompletion());
	}

	/**
	 * Takes a snapshot of the checked rows now; each path is built lazily on get, with backslashes
	 * turned into slashes, e.g. C:\w\a.prj becomes C:/w/a.prj. As an AbstractList without add or
	 * set, the list cannot be modified.
	 */
	public List<IPath> getSelectedResources() {
		final Object[] resources = resourceViewer.getCheckedElements();
		return new AbstractList<IPath>() {
			@Override
			public IPath get(int index) {
				return Path.fromOSString(((ProjectImage.Element) resources[index])
						.getFile()
						.getAbsolutePath()
						.replace('\\', '/'));
			}

			@Override
			public int size() {
				return resources.length;
			}
		};
	}

	@Override
	protected void createSourceGroup(Composite parent) {

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		// Three columns: label, path field and browse button; the table and the selection buttons
		// below span all three.
		GridLayout gl_container = new GridLayout(3, false);
		gl_container.verticalSpacing = 10;
		gl_container.horizontalSpacing = 10;
		container.setLayout(gl_container);

		CLabel lblFromProjectFile = new CLabel(container, SWT.NONE);
		lblFromProjectFile.setText(Messages.ImportGenerationProjectWizardPage_lblFromProjectFile_text);

		// Text widget to set file path
		txtSourceProject = new Text(container, SWT.BORDER);
		txtSourceProject.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// SWT calls Modify listeners in the order added, so the page's own handler runs first,
		// then the path check and table reload on every keystroke.
		txtSourceProject.addListener(SWT.Modify, this);
		txtSourceProject.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				sourceProjectPathChange();
			}
		});

		// Browse button
		Button btnBrowseSource = new Button(container, SWT.NONE);
		btnBrowseSource.setText(Messages.ImportGenerationProjectWizardPage_Browse);
		btnBrowseSource.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				browseSourceProject();
			}
		});

		Composite centerPane = new Composite(container, SWT.NONE);
		centerPane.setLayout(new FillLayout(SWT.HORIZONTAL));
		centerPane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

		// List resources content
		resourceViewer = CheckboxTableViewer
				.newCheckList(centerPane, SWT.BORDER | SWT.FULL_SELECTION);
		resourceViewer.setContentProvider(new ProjectContentProvider());
		resourceViewer.setLabelProvider(new ProjectElementLabelProvider());
		resourceViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				setPageComplete(determinePageCompletion());
				getContainer().updateButtons();
			}
		});

		Composite selectionButtonPane = new Composite(container, SWT.NONE);
		selectionButtonPane.setLayout(new GridLayout(2, false));
		selectionButtonPane.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		Button btnSelectAll = new Button(selectionButtonPane, SWT.NONE);
		btnSelectAll.setText(Messages.ImportGenerationProjectWizardPage_btnSelectAll_text);
		btnSelectAll.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				setAllSelections(true);
				// Forwards the click to the page's own handler as well, after the checks have
				// changed.
				ImportGenerationProjectWizardPage.this.handleEvent(event);
			}
		});

		Button btnDeselectAll = new Button(selectionButtonPane, SWT.NONE);
		btnDeselectAll.setText(Messages.ImportGenerationProjectWizardPage_btnDeselectAll_text);
		btnDeselectAll.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				setAllSelections(false);
				ImportGenerationProjectWizardPage.this.handleEvent(event);
			}
		});
	}

	@Override
	protected void createOptionsGroup(Composite parent) {
		// Its state is what isOverwriteWithoutConfirmation reports.
		btnOverrideExisitingResource = new Button(parent, SWT.CHECK);
		btnOverrideExisitingResource.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnOverrideExisitingResource.setText(Messages.ImportGenerationProjectWizardPage_btnOverrideExisitingResource_text);
	}

	@Override
	protected ITreeContentProvider getFileProvider() {
		// No tree providers are supplied; the source list comes from the checkbox table instead.
		return null;
	}

	@Override
	protected ITreeContentProvider getFolderProvider() {
		return null;
	}

	protected void sourceProjectPathChange() {
		// An invalid path leaves the table's previous input in place; the check has already set
		// the message.
		if (checkSourceProjectPath()) {
			resourceViewer.setInput(getSourceProjectPath());
			setPageComplete(determinePageCompletion());
		}
	}

	/**
	 * Accepts only a non-empty path to an existing regular file whose name ends in ".prj"
	 * (case-sensitive, so "a.PRJ" fails). Problems are shown with setMessage, not as an error
	 * message.
	 */
	protected boolean checkSourceProjectPath() {
		String path = getSourceProjectPath();
		boolean result = true;
		if (path == null || path.length() == 0) {
			setMessage(Messages.ImportGenerationProjectWizardPage_MissingSourceProjectPath);
			result = false;
		} else {
			File file = new File(path);
			if (!file.isFile() || !path.endsWith(".prj")) {
				setMessage(Messages.ImportGenerationProjectWizardPage_InvalidSourceProjectPath);
				result = false;
			}
		}
		return result;
	}

	@Override
	protected boolean determinePageCompletion() {
		// Order matters: base checks, then the path, then at least one checked row; the message is
		// cleared only when all three pass.
		boolean valid = super.determinePageCompletion();
		if (valid) {
			valid = checkSourceProjectPath();
		}
		if (valid && getSelectedResources().isEmpty()) {
			setMessage(Messages.ImportGenerationProjectWizardPage_NothingToImport);
			valid = false;
		} else if (valid) {
			setMessage(null);
		}
		return valid;
	}

	@Override
	protected IPath queryForContainer(IContainer initialSelection, String msg, String title) {
		ContainerSelectionDialog dialog = new ContainerSelectionDialog(getControl().getShell(),
				initialSelection, allowNewContainerName(), msg);
		if (title != null) {
			dialog.setTitle(title);
		}
		// Paths that do not resolve to a project through IProjectUtils are refused, keeping the OK
		// button disabled for them.
		dialog.setValidator(new ISelectionValidator() {
			public String isValid(Object selection) {
				String errorMessage = null;
				if (selection instanceof IPath) {
					if (IProjectUtils.getMiaStudioProject((IPath) selection) == null) {
						errorMessage = Messages.ImportGenerationProjectWizardPage_NotAMiaStudioProject;
					}
				}
				return errorMessage;
			}
		});
		dialog.showClosedProjects(false);
		dialog.open();
		Object[] result = dialog.getResult();
		IPath path = null;
		// Cancelling gives no result, so null is returned; a single chosen container is mapped to
		// its project's resources folder, relative to the workspace root like the constructor's
		// default.
		if (result != null && result.length == 1) {
			IProject project = IProjectUtils.getMiaStudioProject((IPath) result[0]);
			try {
				path = IProjectUtils.getMiaStudioResourcesFolder(project)
						.getLocation()
						.makeRelativeTo(ResourcesPlugin.getWorkspace().getRoot().getLocation());
			} catch (CoreException cause) {
				// Do nothing, just return null
			}
		}
		return path;
	}

	public String getSourceProjectPath() {
		return txtSourceProject.getText();
	}

	public void setSourceProjectPath(String projectPath) {
		txtSourceProject.setText(projectPath);
		// Only a valid path reaches the table; buttons are refreshed either way so the wizard
		// reflects the new state.
		if (checkSourceProjectPath()) {
			resourceViewer.setInput(projectPath);
		}
		getContainer().updateButtons();
	}

	public IProject getTargetProject() {
		IProject result = null;
		// Null when the container field is empty, giving a null project.
		IPath path = getContainerFullPath();
		if (path != null) {
			result = IProjectUtils.getMiaStudioProject(path);
		}
		return result;
	}

	public void setTargetProject(IProject project) {
		// A null project leaves the container field unchanged.
		if (project != null) {
			// Uses the project's workspace path, so the container field resolves within the
			// workspace.
			setContainerFieldValue(project.getFullPath().toString());
		}
	}

	@Override
	public void setOvewriteWithoutConfirmation(boolean newValue) {
		btnOverrideExisitingResource.setSelection(newValue);
	}

	@Override
	public boolean isOverwriteWithoutConfirmation() {
		return btnOverrideExisitingResource.getSelection();
	}

	protected final void browseSourceProject() {
		FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
		// Limits the dialog to .prj files, matching checkSourceProjectPath.
		fileDialog.setFilterExtensions(new String[] { "*.prj" }); //$NON-NLS-1$
		String oldSourceProject = getSourceProjectPath();
		if (oldSourceProject != null) {
			File file = new File(oldSourceProject);
			// The current path only seeds the dialog's folder and file name when it names an
			// existing file.
			if (file.isFile()) {
				fileDialog.setFilterPath(file.getParent());
				fileDialog.setFileName(file.getName());
			}
		}
		String newSourceProject = fileDialog.open();
		// Null means the dialog was cancelled, so the current path stays.
		if (newSourceProject != null) {
			setSourceProjectPath(newSourceProject);
		}
	}

	public String getMetamodel() {
		// Relies on the content provider set in createSourceGroup; returns the name read on the
		// last load, or null before any.
		return ((ProjectContentProvider) resourceViewer.getContentProvider()).getMetamodel();
	}

}
