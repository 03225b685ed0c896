package com.mia.studio.generation.ui.jface.internal.wizard.page;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MetamodelRepository;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.widgets.AbstractGenerationArtefactInfoGroup;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * This class define the creation of extended package wizard page.
 */
public class NewMiaStudioExtendedPackageWizardPage extends NewMiaStudioPackageWizardPage {

	/**
	 * The extended {@link MSPackage}.
	 */
	private final MSPackage fExtendedPackage;

	/**
	 * Constructor of {@code NewMiaStudioExtendedPackageWizardPage}.
	 * 
	 * @param selection
	 *            the workspace selection
	 */
	public NewMiaStudioExtendedPackageWizardPage(IStructuredSelection selection, MSPackage extendedPackage) {
		super(selection);
		fExtendedPackage = extendedPackage;
	}

	@Override
	public void createControl(Composite parent) {
		// Restrictions are applied after super has built all widgets, so the recursive disable
		// reaches them.
		super.createControl(parent);
		// We disable the possibility to choose to be extensible or not
		getPackageInfoGroup().setPackageExtensionActivationEnable(false);
		// We disable all widgets as default values and information are based
		// on extended package
		setNotEnabled(getControl());
	}

	/**
	 * Limits the choice to the extended package's metamodel and the metamodels that use it. Runs
	 * in the UI thread (fork false) and cannot be cancelled.
	 */
	@Override
	protected void loadMetamodels(final Runnable whenFinished) {
		try {
			getContainer().run(false, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException,
						InterruptedException {
					monitor.beginTask(
							Messages.NewMiaStudioGenerationArtefactWizardPage_Loading_Metamodels,
							IProgressMonitor.UNKNOWN);
					try {
						MetamodelRepository repository = IScriptorFactory.INSTANCE.getScriptor()
								.getMetaModelRepository();
						MetamodelDefinition metamodel = repository.getMetamodel(fExtendedPackage
								.getMetamodelName());
						List<MetamodelDefinition> metamodels = new ArrayList<MetamodelDefinition>();
						// The extended package's metamodel is always first in the list.
						metamodels.add(metamodel);
						// We add all metamodels that extend the original one
						for (MetamodelDefinition otherMetamodel : repository.getMetamodels()) {
							// Identity comparison excludes the base metamodel so it is not listed
							// twice.
							if ((metamodel != otherMetamodel)
									&& (otherMetamodel.getUsedMetamodels().contains(metamodel))) {
								metamodels.add(otherMetamodel);
							}
						}
						getPackageInfoGroup().setAvailableMetamodels(metamodels);
						if (whenFinished != null) {
							whenFinished.run();
						}
					} catch (Exception e) {
						throw new InvocationTargetException(e);
					} finally {
						monitor.done();
					}
				}
			});
		} catch (InvocationTargetException cause) {
			MiaStudioLogger.logError(cause.getTargetException(), GenerationUiJfacePlugin.getDefault());
			this.setErrorMessage(Messages.NewMiaStudioGenerationArtefactWizardPage_MetamodelRepositoryAccessError);
		} catch (InterruptedException cause) {
			// Loading interrupted: nothing to do
		}
	}

	@Override
	protected void postInitialization() {
		// super should be called in first
		super.postInitialization();
		// Update packageInfoGroup with default values
		getPackageInfoGroup().setExtensiblePackages(Collections.singletonList(fExtendedPackage));
		getPackageInfoGroup().setExtendedPackage(fExtendedPackage);
	}

	/**
	 * Overridden as a no-op so the base page cannot replace the fixed package list.
	 */
	@Override
	protected void recomputeAccessiblePackages(String bundleSymbolicName) {
		// Nothing to recompute: packages are fixed by the extended package
	}

	/**
	 * Set the control not enabled.
	 * 
	 * @param control
	 *            the control
	 */
	private static void setNotEnabled(Control control) {
		// Info groups and their contents stay enabled; they are skipped entirely.
		if (!(control instanceof AbstractGenerationArtefactInfoGroup)) {
			if (control instanceof Composite) {
				// A Tree is disabled itself and its children are still walked.
				if (control instanceof Tree) {
					control.setEnabled(false);
				}
				Control[] children = ((Composite) control).getChildren();
				// Composites made of a single label and text pair are left as they are
				if (!(children.length == 2 && children[0] instanceof Label && children[1] instanceof Text)) {
					for (Control child : children) {
						setNotEnabled(child);
					}
				}
			} else {
				control.setEnabled(false);
			}
		}
	}

}
