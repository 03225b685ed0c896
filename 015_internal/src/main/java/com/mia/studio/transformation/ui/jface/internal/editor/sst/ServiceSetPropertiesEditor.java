/*
 * Provides an editor page that lists and edits the metamodels declared by a service set, either on
 * its own or embedded under a master AbstractUnitEditor. init accepts a service set input or a
 * file input, and createPartControl builds a MetamodelDeclarationGroup only when the unit's
 * project exists and is not removed, then fills it from the unit. The group tracks added and
 * removed declarations; these drive isDirty, and doSave applies them to the service set, adds the
 * metamodels' bundles to the project and reloads the group. When embedded, the master supplies the
 * part name, the save action, the selection provider and error display, so setMaster must be
 * called before init and createPartControl.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.sst;

import com.mia.common.Resolvable;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.internal.utils.PluginUtils;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchActionInspector;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.AbstractResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.AbstractUnitEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.IEmbeddableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.action.DelegateAction;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.widgets.MetamodelDeclarationGroup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.osgi.framework.Bundle;

import scriptor.trans.rules.Project;
import scriptor.trans.rules.ServiceSet;
import scriptor.trans.rules.ServiceSetMetaModel;

public class ServiceSetPropertiesEditor extends AbstractResolvableEditor implements IEmbeddableEditor {
	
	/**
	 * Stays null when the unit has no project or its project is removed, and every method except
	 * doSave checks for that.
	 */
	private MetamodelDeclarationGroup fMetamodelGroup;
	private IUndoContext fUndoContext;
	/**
	 * A non-null master marks the page as embedded; init, createPartControl and the selection and
	 * save wiring all branch on it.
	 */
	private AbstractUnitEditor fMaster;
	
	public ServiceSetPropertiesEditor() {
		super();
	}
	
	@Override
	public boolean isEmbedded() {
		if (fMaster != null) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public void setMaster(AbstractUnitEditor editor) {
		fMaster = editor;
	}
	
	@Override
	public AbstractUnitEditor getMaster() {
		return fMaster;
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		ServiceSetEditorInput unitInput = null;
		// The input passes this test as an IServiceSetEditorInput and is then cast to
		// ServiceSetEditorInput; a plain file input is wrapped, and any other input fails with
		// PartInitException.
		if (input instanceof IServiceSetEditorInput) {
			unitInput = (ServiceSetEditorInput) input;
		} else if (input instanceof IFileEditorInput) {
			unitInput = new ServiceSetEditorInput((IFileEditorInput) input);
		}
		
		if (unitInput == null) {
			throw new PartInitException(Messages.ServiceSetPropertiesEditor_InvalidEditorInput);
		}
		
		setInput(unitInput);
		
		setSite(site);
		// An embedded page leaves the part name to its master.
		if (fMaster == null) {
			setPartName(unitInput.getName());
		}
	}
	
	@Override
	public ServiceSetEditorInput getResolvableEditorInput() {
		// Returns null when the input is not a ServiceSetEditorInput, for example before init has
		// run.
		ServiceSetEditorInput sstEditorInput = null;
		IEditorInput editorInput = super.getEditorInput();
		if (editorInput instanceof ServiceSetEditorInput) {
			sstEditorInput = (ServiceSetEditorInput) editorInput;
		}
		return sstEditorInput;
	}
	
	@Override
	public void setFocus() {
		// The metamodel group is built by createPartControl; when the project is missing or
		// removed the group is null and no focus is forced.
		if (fMetamodelGroup != null) {
			fMetamodelGroup.getViewer().getTable().forceFocus();
		}
	}
	
	@Override
	public void setUndoContext(IUndoContext undoContext) {
		fUndoContext = undoContext;
	}
	
	@Override
	public IUndoContext getUndoContext() {
		return fUndoContext;
	}

	@Override
	public void revealElement(Resolvable element, boolean refreshLabels) {
	}
	
	@Override
	public void doSave(IProgressMonitor monitor) {
		// With no pending additions or removals nothing is written.
		if (isDirty()) {
			ServiceSet serviceSet = getResolvableEditorInput().getUnit();
			// Removals are collected first and applied in a second loop, so the loop over
			// getMetaModels() does not change that collection while it is still iterating it.
			List<ServiceSetMetaModel> removedMetaModels = new ArrayList<ServiceSetMetaModel>();
			for (ServiceSetMetaModel metaModel : serviceSet.getMetaModels()) {
				if (fMetamodelGroup.getRemovedDeclarations().contains(metaModel.getMetaModel())) {
					removedMetaModels.add(metaModel);
				}
			}
			for (ServiceSetMetaModel metaModel : removedMetaModels) {
				serviceSet.removeMetaModel(metaModel);
			}
			
			// auto add of metamodel's bundle
			importMetamodelBundles(serviceSet);
			
			// Bundles are imported before the metamodels are added, and each metamodel is added by
			// its name.
			for (MetamodelDefinition metamodel : fMetamodelGroup.getAddedDeclarations()) {
				serviceSet.addMetaModel(metamodel.getName());
			}
			
			serviceSet.clearImportSet();
			
			// Reloads the group from the service set as it now stands.
			initContents();
		}
	}
	
	private void importMetamodelBundles(ServiceSet serviceSet) {
		if (fMetamodelGroup != null) {
			// Collects the symbolic name of the declaring bundle of each added metamodel;
			// metamodels without a declaring bundle are skipped. For example, two added
			// metamodels, one with no bundle, yield a list of one name.
			List<String> bundleToImports = new ArrayList<String>();
			IProject project = serviceSet.getProject().getResource();
			for (MetamodelDefinition metamodel : fMetamodelGroup.getAddedDeclarations()) {
				final Bundle bundle = metamodel.getDeclaringBundle();
				if (bundle != null) {
					bundleToImports.add(bundle.getSymbolicName());
				}
			}
			
			// A missing project resource or an empty list skips the update, and a failure is only
			// logged as a warning, so the save still goes ahead.
			if (project != null && !bundleToImports.isEmpty()) {
				try {
					PluginUtils.addRequiredBundles(project, bundleToImports);
				} catch (Exception ex) {
					MiaStudioLogger.logWarning(ex, TransformationUiJfacePlugin.getDefault());
				}
			}
		}
	}

	@Override
	public boolean isDirty() {
		// Dirty exactly when the group holds at least one added or removed declaration; without a
		// group the page is never dirty.
		if (fMetamodelGroup != null && (!fMetamodelGroup.getRemovedDeclarations().isEmpty() || !fMetamodelGroup.getAddedDeclarations().isEmpty())) {
			return true;
		}

		return false;
	}

	@Override
	public void createPartControl(Composite parent) {
		// Every change in the group fires dirtyStateChanged, so the workbench asks isDirty again.
		Listener modifyListener = new Listener() {
			public void handleEvent(Event event) {
				dirtyStateChanged();
			}
		};
		
		final FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		Composite container = toolkit.createComposite(parent, SWT.NONE);
		// A single column with no margins, so the declaration group fills the page.
		GridLayout containerLayout = new GridLayout(1, false);
		containerLayout.marginHeight = 0;
		containerLayout.marginWidth = 0;
		container.setLayout(containerLayout);

		// Declaration section
		createDeclarationSection(container, modifyListener, toolkit);
		
		// Initialize contents
		initContents();
		
		// Actions
		createActions();
		
		// The created widgets use the toolkit's colors, so it is disposed together with the container.
		container.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				toolkit.dispose();
			}
		});
		
		if (fMaster != null) {
			// When embedded, the workbench action ids are visited with an interceptor built from
			// this page's action support and the master.
			WorkbenchActionInspector.visitActionIDs(new DelegateAction.Interceptor(getActionSupport(), fMaster));
		}
	}

	private void initContents() {
		if (fMetamodelGroup != null) {
			List<MetamodelDefinition> metaModels = new ArrayList<MetamodelDefinition>();
			for (ServiceSetMetaModel metaModel : getResolvableEditorInput().getUnit().getMetaModels()) {
				metaModels.add(metaModel.getMetaModel());
			}
			fMetamodelGroup.setDeclarations(metaModels);
		}
	}
	
	@Override
	public IAction createSaveAction() {
		IAction action = null;
		// A standalone page uses the inherited save action, and an embedded page uses its
		// master's.
		if (getMaster() == null) {
			action = super.createSaveAction();
		} else {
			action = getMaster().createSaveAction();
		}
		return action;
	}
	
	private void createDeclarationSection(Composite container, Listener modifyListener, FormToolkit toolkit) {
		ServiceSet unit = getResolvableEditorInput().getUnit();
		
		Project project = null;
		if (unit != null) {
			project = unit.getProject();
		}
		
		// The group is only created for an existing project that has not been removed; otherwise
		// the page stays empty.
		if (project != null && !project.isRemoved()) {
			MetamodelDeclarationGroup declarationGroup = new MetamodelDeclarationGroup(
					project.getManager().getScriptor().getEnvironmentManager(), getResolvableEditorInput().isReadOnly());
			fMetamodelGroup = declarationGroup;
			Control control = fMetamodelGroup.createContent(container, toolkit); 
			control.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			fMetamodelGroup.addModifyListener(modifyListener);

			final ColumnViewer declarationViewer = fMetamodelGroup.getViewer();
			// On focus the declaration viewer becomes the selection provider: the site's when
			// standalone, or the one behind the master's wrapper when embedded.
			declarationViewer.getControl().addListener(SWT.FocusIn, new Listener() {
				@Override
				public void handleEvent(Event event) {
					// Force selection provider refresh
					if (getMaster() == null) {
						getSite().setSelectionProvider(declarationViewer);
					} else {
						getMaster().getSelectionProviderWrapper().setProvider(declarationViewer);
					}
				}
			});
			
			if (fMaster != null) {
				// When embedded, the master's selection-provider switcher is also hooked onto the
				// control's activation events.
				ViewUtils.hookListenerOnEvents(fMaster.createSelectionProviderSwitcher(this, "ServiceSet-MetaModelDeclarationGroup", fMetamodelGroup.getViewer()), control, CONTROL_ACTIVATION_EVENTS); //$NON-NLS-1$
			}
			
			// The save shortcut on the table runs createSaveAction's result, so inside a master it
			// saves through the master.
			ViewUtils.overrideShortcut(fMetamodelGroup.getViewer().getControl(),
					ActionFactory.SAVE.getCommandId(), createSaveAction(), false);
		}
	}
	
	@Override
	public void refreshLabels() {
		if (fMetamodelGroup != null) {
			fMetamodelGroup.getViewer().refresh(true);
		}
	}
	
	@Override
	public boolean isControlDisposed() {
		// Delegates to the master, so this needs an embedded page with its master set.
		return getMaster().isControlDisposed();
	}
	
	@Override
	public void showResolvableError(Resolvable resolvable) {
		// Errors are shown by the master editor, which must be set.
		getMaster().showResolvableError(resolvable);
	}

}
