package com.mia.studio.transformation.ui.jface.internal.propertypage;

import com.mia.common.util.Strings;
import com.mia.studio.common.artefact.metamodel.catalog.IArtefactsCatalogManager;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.util.JobActivityWaiter;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeFactory;
import com.mia.studio.common.ui.jface.internal.navigator.viewer.NodeLabelProvider;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchUtil;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;
import com.mia.studio.transformation.ui.jface.internal.wizard.operation.ReferenceUpdateOperation;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.navigator.CommonNavigator;

import scriptor.trans.io.WriterFactory;
import scriptor.trans.io.model.BasicProjectUnit;
import scriptor.trans.rules.Project;

/**
 * {@link IWorkbenchPropertyPage} implementation for identification of
 * {@link MSTransformationArtefact} containing definition of single
 * {@link BasicProjectUnit}.
 *
 */
@SuppressWarnings("restriction")
public class ArtifactPropertyPage extends PropertyPage implements IArtifactPropertyPage {

	/**
	 * View id used to find the Project Explorer to refresh after a save.
	 */
	private static final String PROJECT_EXPLORER = "org.eclipse.ui.navigator.ProjectExplorer";

	// The input text fields
	private Text fNameText;
	private Text fDescriptionText;

	// Object awaiting change.
	private BasicProjectUnit fModel;

	/**
	 * A reference to This Binded to the api to leverage the use of encapsulated
	 * Calling operations to external resource
	 */
	protected final IArtifactPropertyPage self = WorkbenchUtil
			.synchronize(IArtifactPropertyPage.class, this);

	@Override
	protected Control createContents(Composite parent) {
		final Composite container = new Composite(parent, SWT.NONE);
		// Two columns give a label and a field on each row.
		container.setLayout(new GridLayout(2, false));

		// Add the name composite
		createNameSection(container);

		// Add the description
		createDescriptionSection(container);

		return container;
	}

	private void createDescriptionSection(Composite container) {
		final Label label = new Label(container, SWT.RIGHT);
		label.setText(Messages.ArtifactPropertyPage_DocumentationLabel);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

		fDescriptionText = TransformationViewHelper.createText(container, SWT.WRAP | SWT.BORDER);
		// The description grabs the extra space in both directions, so the box grows with the
		// page.
		fDescriptionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		try {
			// A null documentation leaves the field empty, because SWT Text rejects a null text.
			if (getModel().getDocumentation() != null) {
				fDescriptionText.setText(getModel().getDocumentation());
			}
		} catch (CoreException e) {
			// Load failures are logged and the field stays empty, so the page still opens.
			MiaStudioLogger.logError(e, TransformationUiJfacePlugin.getDefault());
		}
	}

	private void createNameSection(Composite container) {
		final Label label = new Label(container, SWT.RIGHT);
		label.setText(Messages.ArtifactPropertyPage_NameLabel);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		fNameText = TransformationViewHelper.createText(container, SWT.BORDER);
		fNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		try {
			fNameText.setText(getModel().getName());
		} catch (CoreException e) {
			MiaStudioLogger.logError(e, TransformationUiJfacePlugin.getDefault());
		}

	}

	/**
	 * @return the {@link BasicProjectUnit} represented in the PropertyPage.
	 * @throws CoreException
	 *             if this method fails. Reasons include:
	 *             <ul>
	 *             <li>This PropertyPage isn't bound to a IFile, which is needed
	 *             to query the
	 *             {@link ITransformationArtefactUtils#getWorkspaceArtefact(String, org.eclipse.core.resources.IFile)}
	 *             .</li>
	 *             <li>There is an I/O problem with the model file</li>
	 *             </ul>
	 */
	private BasicProjectUnit getModel() throws CoreException {
		// Read once and cached, so performOk edits the same instance the fields were filled from.
		if (fModel == null) {

			final IFile file = IAdapterUtils.adapt(getElement(), IFile.class);
			final MSTransformationArtefact msArtifact = (MSTransformationArtefact) ITransformationArtefactUtils.INSTANCE
					.getWorkspaceArtefact(IProjectUtils.getBundleSymbolicName(file.getProject()), file);
			fModel = ITransformationArtefactUtils.INSTANCE.readContent(msArtifact);
		}
		return fModel;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		// Returning false keeps the property dialog open with the error shown.
		boolean result = true;

		try {
			boolean nameChanged = false;
			boolean documentationChanged = false;

			final BasicProjectUnit model = getModel();
			final IFile file = IAdapterUtils.adapt(getElement(), IFile.class);

			final String newName = fNameText.getText();

			// An empty name is rejected and nothing is saved.
			if (Strings.isEmpty(newName)) {
				result = false;
				setErrorMessage(Messages.ArtifactPropertyPage_NameIsMandatory);
			} else {
				// Captured before setName, because the rename refactoring needs the old name to
				// find references.
				final String oldName = model.getName();
				final String newDocumentation = fDescriptionText.getText();

				// perform the save operation and refresh the label
				if (!Strings.isEmpty(newName) && !newName.equals(oldName)) {
					// rename
					nameChanged = true;
					model.setName(newName);

				}

				// Empty documentation is ignored, so clearing the field keeps the stored text.
				if (!Strings.isEmpty(newDocumentation) && !newDocumentation.equals(model.getDocumentation())) {
					// change documentation
					documentationChanged = true;
					model.setDocumentation(newDocumentation);
				}

				// save the changes
				if (nameChanged || documentationChanged) {
					// The file is written only when the name or documentation actually changed.
					doSave(file, model, nameChanged, oldName);
				}
			}

		} catch (Exception ex) {
			// Any failure, including a failed or interrupted save, is reported and logged, and the
			// dialog stays open.
			result = false;
			// The cached model may hold unsaved values, so it is read again on the next attempt.
			fModel = null;
			setErrorMessage(Messages.ArtifactPropertyPage_UnableToApplyChanges);
			MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
		}

		return result;
	}

	private void doSave(final IFile file, final BasicProjectUnit model, final boolean renamed, final String oldName)
			throws InvocationTargetException, InterruptedException {
		// Forked and not cancelable: the work runs off the UI thread and cannot be stopped once
		// started.
		final ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
		dialog.run(true, false, new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor pMonitor) throws InvocationTargetException, InterruptedException {
				final SubMonitor monitor = SubMonitor.convert(pMonitor);
				// 100 units in all: 30 for the first join, 10 for reference updates and 50 for the
				// build.
				monitor.beginTask(Messages.ArtifactPropertyPage_UpdatingArtifactAttributes, 100);

				try {
					// create NodeFactory clean cache.
					NodeLabelProvider.invalidateCache();
					// Caches are cleared before writing so labels and catalog lookups reload the
					// renamed unit.
					NodeFactory.INSTANCE.invalidateCache();
					// and clean the scriptor artifact catalog.
					IArtefactsCatalogManager.INSTANCE.invalidateWorkspaceArtefactsCache();

					WriterFactory.createBasicWriter().write(model, file);

					// join workspace to make sure the operation of realizing
					// the
					// change is performed.
					joinWorkspace(monitor.newChild(30));

					// Reference updates, cache discard and rebuild happen only on rename; a
					// documentation-only change just writes and waits.
					if (renamed) {

						final String bundleSymbolicName = IProjectUtils.getBundleSymbolicName(file.getProject());

						// refactor if the project has references
						final List<MSTransformationArtefact> artifacts = ITransformationArtefactUtils.INSTANCE
								.getArtefacts(bundleSymbolicName);

						// perform the refactoring if there are other referenced
						// this refactoring is used within this
						// same project to update referring references.
						if (!artifacts.isEmpty()) {

							// compute safe reference
							MSTransformationArtefact artefact = (MSTransformationArtefact) ITransformationArtefactUtils.INSTANCE
									.findArtefact(bundleSymbolicName, model.getName());
							ReferenceUpdateOperation.RenamedUnit refactoring = new ReferenceUpdateOperation.RenamedUnit(
									oldName, artefact);
							new ReferenceUpdateOperation(artifacts, Collections.singletonList(refactoring))
									.run(monitor.newChild(10));
						}

						// clean cache
						final Project project = IScriptorFactory.INSTANCE.getScriptor().getProjectManager()
								.getProject(bundleSymbolicName);
						// Drops the cached project image so the full build starts from the renamed
						// unit.
						if (project != null) {
							IScriptorFactory.INSTANCE.getScriptor().getProjectManager()
									.discardProjectImage(project);
						}

						// then rebuild the whole project
						file.getProject().build(IncrementalProjectBuilder.FULL_BUILD, 
								monitor.newChild(50));
					}

					// force monitor completion
					monitor.setWorkRemaining(100);

					// join workspace
					joinWorkspace(monitor.newChild(100));

				} catch (Exception e) {
					// Wrapped so dialog.run rethrows it to performOk, which reports it.
					throw new InvocationTargetException(e);
				} finally {
					// Always ends the monitor. The explorer refresh that follows runs only when no
					// exception was thrown.
					pMonitor.done();
				}

				// makes project explorer refresh, synchronised with the UI thread
				self.refreshProjectInExplorer(file);
			}
		});
	}

	/**
	 * Signals to refresh the project item in the workspace view.
	 * 
	 * @param element
	 */
	@Override
	public void refreshProjectInExplorer(final Object element) {
		// If the Project Explorer is not open, findView returns null and nothing is refreshed.
		IViewPart viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(PROJECT_EXPLORER);
		// The true flag updates labels too, so a renamed unit shows its new name.
		if (viewPart instanceof CommonNavigator) {
			((CommonNavigator) viewPart).getCommonViewer().refresh(element, true);
		}
	}

	/**
	 * Waits at most 20000 ms (20 s) for workspace jobs. Cancellation and interruption are
	 * swallowed, so the save carries on.
	 */
	protected static void joinWorkspace(final IProgressMonitor monitor) {
		try {
			JobActivityWaiter.waitForWorkspaceActivity(20000L, monitor);
		} catch (OperationCanceledException e) {
			// eat cancellation.
		} catch (InterruptedException e) {
			// eat interruption.
		}
	}
}
