/*
 * Builds the launch-configuration group that pairs each load or write element of a transformation
 * scenario with a model URI, a reader factory and four boolean options, shown in a two-column
 * table. A scenario artefact is read into a BasicScenario, and one ElementMapping is created for
 * each scenario element. That list is the viewer input and also the source of the per-option
 * string lists. performApply writes those lists into launch attributes, index-aligned with the
 * scenario elements, and internalInitializeFrom rebuilds the mappings from the named artefact and
 * reads the lists back by the same index. createContent must run before setArtefact or clearInfos,
 * because updateViewerInput uses the viewer without a null check.
 */
package com.mia.studio.transformation.ui.jface.internal.launch;

import com.mia.common.util.Strings;
import com.mia.itmf.modelmanager.core.IModelManager;
import com.mia.itmf.modelmanager.core.IModelManagerFactory;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MetamodelRepository;
import com.mia.resource.MiaResource;
import com.mia.resource.VisibilityKind;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.dialog.ModelSelectionDialog;
import com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchInfoGroup;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import scriptor.trans.Scriptor;
import scriptor.trans.io.UnitElementType;
import scriptor.trans.io.model.BasicModelDeclaration;
import scriptor.trans.io.model.BasicScenario;
import scriptor.trans.io.model.BasicScenarioElement;
import scriptor.trans.io.model.BasicScenarioIOElement;
import scriptor.trans.io.model.BasicUnitModelFactory;

/**
 * Holds the mapping list, scenario and viewer as shared state; the list order must match
 * fScenario.getElements() because every stored option list is positional.
 */
public class ModelMappingInfoGroup extends AbstractLaunchInfoGroup implements
		IModelMappingInfoGroup {
	/**
	 * Cell editor for one row; its button opens a ModelSelectionDialog set up from the row's
	 * current settings and returns the user's choices as a six-string array.
	 */
	private class ModelCellEditor extends DialogCellEditor {
		/**
		 * Row whose settings seed the dialog; it is fixed at construction, so
		 * ModelEditingSupport.getCellEditor builds a new editor for each edit.
		 */
		private final ElementMapping fEditedElement;

		public ModelCellEditor(final Composite parent,
				final ElementMapping element) {
			super(parent);
			fEditedElement = element;
		}

		/**
		 * Decides whether the save option may be offered for a URI. An empty URI (per
		 * Strings.isEmpty) returns true; otherwise the model manager must manage the URI and
		 * report it as neither read-only nor transient. Example: a managed, writable,
		 * non-transient URI gives true, and the same URI marked read-only gives false.
		 */
		private boolean canBeSave(final String uriStr) {
			boolean result = Strings.isEmpty(uriStr);
			if (!result) {
				final URI uri = URI.createURI(uriStr);
				final IModelManager modelMgr = IModelManagerFactory.DEFAULT
						.getOrCreateModelManager();

				result = modelMgr.isManaged(uri) && !modelMgr.isReadOnly(uri)
						&& !modelMgr.isTransient(uri);
			}

			return result;
		}

		@Override
		protected Object openDialogBox(final Control cellEditorWindow) {
			// Any element that is not a load element is treated as written, and that flag is
			// passed as both boolean arguments of the dialog.
			final boolean isWrite = !fEditedElement.getElement().isLoad();
			final ModelSelectionDialog dialog = new ModelSelectionDialog(
					cellEditorWindow.getShell(), isWrite, isWrite);
			dialog.setBlockOnOpen(true);
			// When no metamodel is resolved, the dialog is left without one instead of being given
			// null.
			final MetamodelDefinition metaModel = getMetaModel(fEditedElement);
			if (metaModel != null) {
				dialog.setMetamodel(metaModel);
			}
			final String uri = fEditedElement.getUri();
			dialog.setSelectedModelURI(uri);
			dialog.setInitialFactoryID(fEditedElement.getReader());
			// Model-manager selection starts on if the row already uses it or has no URI yet, so a
			// fresh row opens in that mode.
			dialog.setSelectionWithITMFModelManager(fEditedElement
					.useITMFModelManager()
					|| Strings.isEmpty(fEditedElement.getUri()));
			// Refresh is pre-checked for written and in-out models whatever the stored flag says,
			// but only load and in-out rows may toggle it. Example: a plain write row shows
			// refresh as set but disabled.
			dialog.setRefreshModel(fEditedElement.refreshModelBeforeUse()
					|| isWrite || fEditedElement.isInOutModel());
			dialog.enableRefreshModel(fEditedElement.getElement().isLoad()
					|| fEditedElement.isInOutModel());
			dialog.setSaveModel(fEditedElement.saveModelAfterTransformation());
			dialog.setMoveElementsDuringSave(fEditedElement
					.moveElementsDuringSave());

			// Saving is offered only for written or in-out models, and only when canBeSave accepts
			// the row's current URI.
			final boolean canSave = (isWrite || fEditedElement.isInOutModel())
					&& canBeSave(uri);
			dialog.enableSaveModel(canSave);
			dialog.enableWriteByMovingElements(isWrite
					|| fEditedElement.isInOutModel());

			Object result = null;
			if (dialog.open() == Window.OK) {
				// The array positions are fixed and read back by ModelEditingSupport.setValue: 0
				// is the factory ID, 1 the URI, 2 refresh, 3 model-manager use, 4 save and 5 move
				// elements. The booleans travel as "true"/"false" strings.
				result = new String[] { dialog.getSelectedFactoryID(),
						dialog.getSelectedModelURI(),
						String.valueOf(dialog.shouldRefreshModelBeforeUse()),
						String.valueOf(dialog.isUseITMFModelManager()),
						String.valueOf(dialog.shouldSaveModelAfterTransformation()),
						String.valueOf(dialog.shouldWriteByMovingElements()) };
			} else {
				// Cancelling tells the viewer the edit ended without a value, and the null result
				// leaves the row as it was.
				fireCancelEditor();
			}

			return result;
		}
	}

	/**
	 * Editing support for the model column; every row is editable and changes are written straight
	 * into the ElementMapping.
	 */
	private class ModelEditingSupport extends EditingSupport {

		/**
		 * @param viewer
		 */
		public ModelEditingSupport(final ColumnViewer viewer) {
			super(viewer);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.EditingSupport#canEdit(java.lang.Object)
		 */
		@Override
		protected boolean canEdit(final Object element) {
			return true;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.EditingSupport#getCellEditor(java.lang.
		 * Object)
		 */
		@Override
		protected CellEditor getCellEditor(final Object element) {
			// A fresh editor per call binds it to the row being edited.
			return new ModelCellEditor((Composite) getViewer().getControl(),
					(ElementMapping) element);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.EditingSupport#getValue(java.lang.Object)
		 */
		@Override
		protected Object getValue(final Object element) {
			// The URI string is only the editor's starting value; the dialog reads the row's other
			// settings itself.
			return ((ElementMapping) element).getUri();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.EditingSupport#setValue(java.lang.Object,
		 * java.lang.Object)
		 */
		@Override
		protected void setValue(final Object element, final Object value) {
			// Only the array produced by ModelCellEditor is applied. Boolean.valueOf turns
			// anything but a case-insensitive "true", including null, into false.
			if (value instanceof String[]) {
				final String[] values = (String[]) value;
				((ElementMapping) element).setUri(values[1]);
				((ElementMapping) element).setReader(values[0]);
				((ElementMapping) element).setRefreshModelBeforeUse(Boolean
						.valueOf(values[2]));
				((ElementMapping) element).setUseITMFModelManager(Boolean
						.valueOf(values[3]));
				((ElementMapping) element).setSaveModelAfterTransformation(Boolean
						.valueOf(values[4]));
				((ElementMapping) element).setMoveElementsDuringSave(Boolean
						.valueOf(values[5]));
				// Refreshing the single row redraws both of its columns, including the red marker
				// on load rows.
				getViewer().refresh(element);

				// Tells the installed listener that the configuration changed.
				notifyChange();
			}
		}

	}

	/**
	 * Parts of the scenario requested from readContent; readMappingInfos needs the scenario
	 * elements and getMetaModels needs the model declarations from among them.
	 */
	private final static UnitElementType[] USEFUL_INFOS = {
			UnitElementType.Scenario, UnitElementType.LoadModel,
			UnitElementType.WriteModel, UnitElementType.ScenarioElements,
			UnitElementType.Models, UnitElementType.Model };

	/**
	 * Viewer listing the models
	 */
	private TableViewer fMappingViewer;
	/**
	 * Scenario for which the model are listed
	 */
	private BasicScenario fScenario;
	/**
	 * Mapping being edited
	 */
	private List<ElementMapping> fMapping;

	/**
	 * Listener notified when the mapping changes
	 */
	private Listener fChangeListener;

	public ModelMappingInfoGroup(final Composite parent, final int style,
			final ILaunchConfigurationDialog dialog) {
		super(parent, style, dialog);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchInfoGroup
	 * #createContent()
	 */
	@Override
	public void createContent() {
		// The title is padded with two spaces on each side.
		setText(MessageFormat.format("  {0}  ", //$NON-NLS-1$
				Messages.ModelMappingInfoGroup_GroupTitle));
		final GridLayout groupLayout = new GridLayout(1, false);
		groupLayout.marginHeight = 8;
		groupLayout.marginWidth = 8;
		setLayout(groupLayout);

		// Column widths come from a TableColumnLayout, which is set on a composite that holds only
		// the table.
		final Composite tableContainer = new Composite(this, SWT.NONE);
		final TableColumnLayout layout = new TableColumnLayout();
		tableContainer.setLayout(layout);
		tableContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		// MULTI selection lets the Delete key clear several rows at once.
		fMappingViewer = new TableViewer(tableContainer, SWT.FULL_SELECTION | SWT.MULTI);
		fMappingViewer.getTable().setHeaderVisible(true);
		fMappingViewer.getTable().setLinesVisible(true);
		fMappingViewer.setContentProvider(new ArrayContentProvider());
		// Releasing Delete clears the URI, reader and refresh flag of every selected row.
		fMappingViewer.getControl().addListener(SWT.KeyUp, new Listener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse
			 * .swt.widgets .Event)
			 */
			@Override
			public void handleEvent(final Event event) {
				if (SWT.DEL == event.keyCode) {
					clearSelectedEntries();
				}

			}
		});

		// The call order sets the display order, element first and model second; only the model
		// column gets editing support.
		createElementColumn(layout);
		createModelColumn(layout);

		// Limits editor activation so that a single click only selects a row.
		final ColumnViewerEditorActivationStrategy activationStrategy = new ColumnViewerEditorActivationStrategy(
				fMappingViewer) {
			@Override
			protected boolean isEditorActivationEvent(
					final ColumnViewerEditorActivationEvent event) {
				// Editing starts on Tab traversal, a double-click, a programmatic request or the
				// Enter key; any other key or a plain click returns false. Example: Enter opens
				// the dialog, Space does not.
				if (event.eventType != ColumnViewerEditorActivationEvent.TRAVERSAL
						&& event.eventType != ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
						&& event.eventType != ColumnViewerEditorActivationEvent.PROGRAMMATIC
						&& (event.eventType != ColumnViewerEditorActivationEvent.KEY_PRESSED || event.keyCode != SWT.CR)) {
					return false;
				}

				return true;
			}
		};
		// Horizontal tabbing moves between the editable cells of the same row.
		TableViewerEditor.create(fMappingViewer, activationStrategy,
				ColumnViewerEditor.TABBING_HORIZONTAL);
	}

	/**
	 * @param layout
	 */
	private void createModelColumn(final TableColumnLayout layout) {
		// Builds the model column at half the table width by weight; it shows the mapping's text,
		// or a gray prompt when that text is empty.
		final TableViewerColumn columnViewer = new TableViewerColumn(
				fMappingViewer, SWT.CENTER);
		columnViewer.getColumn().setText(Messages.ModelMappingInfoGroup_ModelLabel);
		layout.setColumnData(columnViewer.getColumn(), new ColumnWeightData(50, false));
		columnViewer.setLabelProvider(new StyledCellLabelProvider() {
			@Override
			public void update(final ViewerCell cell) {
				final ElementMapping mapping = (ElementMapping) cell
						.getElement();
				// ElementMapping.toString supplies the display text, and an empty result switches
				// the cell to the prompt.
				String str = mapping.toString();
				if (Strings.isEmpty(str)) {
					str = Messages.ModelMappingInfoGroup_ClickToSelect;
					// The gray range covers the whole prompt and keeps the cell's background.
					final StyleRange range = new StyleRange(0, str.length(),
							cell.getItem().getDisplay()
							.getSystemColor(SWT.COLOR_GRAY), cell
							.getBackground());
					cell.setStyleRanges(new StyleRange[] { range });
				}else{
					// An empty range array clears any gray styling left from an earlier draw of
					// this cell.
					cell.setStyleRanges(new StyleRange[0]);
				}
				cell.setText(str);
			}
		});
		columnViewer.setEditingSupport(new ModelEditingSupport(fMappingViewer));
	}

	/**
	 * @param layout
	 */
	private void createElementColumn(final TableColumnLayout layout) {
		// Builds the element column: a load or write label and icon followed by the model ID,
		// drawn red when a load element has no URI yet.
		final TableViewerColumn columnViewer = new TableViewerColumn(
				fMappingViewer, SWT.CENTER);
		columnViewer.getColumn().setText(Messages.ModelMappingInfoGroup_ScenarioElementLabel);
		columnViewer.setLabelProvider(new StyledCellLabelProvider() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.jface.viewers.StyledCellLabelProvider#update(org.eclipse
			 * .jface.viewers.ViewerCell)
			 */
			@Override
			public void update(final ViewerCell cell) {
				final ElementMapping mapping = (ElementMapping) cell
						.getElement();
				final StringBuilder text = new StringBuilder();
				if (mapping.getElement().isLoad()) {
					text.append(Messages.ModelMappingInfoGroup_Load);
					cell.setImage(TransformationImageUtils
							.getImage("icons/full/eview16/scenario_load_model.gif")); //$NON-NLS-1$
				} else {
					text.append(Messages.ModelMappingInfoGroup_Write);
					cell.setImage(TransformationImageUtils
							.getImage("icons/full/eview16/scenario_write_model.gif")); //$NON-NLS-1$
				}
				// Example: a load element with model ID "in" shows the Load message, a space, then
				// "in".
				text.append(' ');
				text.append(mapping.getElement().getModelID());

				String str = text.toString();
				cell.setText(str);

				// Red marks exactly the rows that validate rejects; write rows may stay empty
				// without being flagged.
				if (Strings.isEmpty(mapping.getUri()) && mapping.getElement().isLoad()) {
					final StyleRange style = new StyleRange(0, str.length(), cell.getControl()
							.getDisplay().getSystemColor(SWT.COLOR_RED), cell.getBackground());
					cell.setStyleRanges(new StyleRange[] { style });
				} else {
					cell.setStyleRanges(new StyleRange[0]);
				}

				super.update(cell);
			}
		});
		layout.setColumnData(columnViewer.getColumn(), new ColumnWeightData(50,
				false));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchInfoGroup
	 * #performApply(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	@Override
	public void performApply(final ILaunchConfigurationWorkingCopy config) {
		// These attribute names must match the ones read in internalInitializeFrom; each list
		// holds one entry per mapping, in table order.
		config.setAttribute("mia.transformation.modelURIMappings", getModelURIs()); //$NON-NLS-1$
		config.setAttribute("mia.transformation.modelReaderMappings", getModelReaders()); //$NON-NLS-1$
		config.setAttribute("mia.transformation.modelRefreshOptions", //$NON-NLS-1$
				getModelRefreshOptions());
		config.setAttribute("mia.transformation.modelSaveOptions", //$NON-NLS-1$
				getModelRefreshOptions());
		config.setAttribute("mia.transformation.modelUseInMemoryOptions", //$NON-NLS-1$
				getInMemoryOptions());
		config.setAttribute("mia.transformation.modelSaveOptions", getModelSaveOptions()); //$NON-NLS-1$
		config.setAttribute("mia.transformation.writeModelByMovingElements", getMoveElementsDuringSaveOptions()); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mia.studio.transformation.ui.jface.internal.launch.IModelMappingInfoGroup
	 * #getInMemoryOptions()
	 */
	@Override
	public List<String> getInMemoryOptions() {
		// Each option getter walks the mapping list in order and returns an unmodifiable list of
		// "true"/"false" strings, so index i refers to scenario element i.
		final List<String> result = new ArrayList<String>(basicGetMapping()
				.size());
		for (final ElementMapping mapping : basicGetMapping()) {
			result.add(String.valueOf(mapping.useITMFModelManager()));
		}
		return Collections.unmodifiableList(result);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mia.studio.transformation.ui.jface.internal.launch.IModelMappingInfoGroup
	 * #getModelRefreshOptions()
	 */
	@Override
	public List<String> getModelRefreshOptions() {
		final List<String> result = new ArrayList<String>(basicGetMapping()
				.size());
		for (final ElementMapping mapping : basicGetMapping()) {
			result.add(String.valueOf(mapping.refreshModelBeforeUse()));
		}
		return Collections.unmodifiableList(result);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mia.studio.transformation.ui.jface.internal.launch.IModelMappingInfoGroup
	 * #getModelSaveOptions()
	 */
	@Override
	public List<String> getModelSaveOptions() {
		final List<String> result = new ArrayList<String>(basicGetMapping()
				.size());
		for (final ElementMapping mapping : basicGetMapping()) {
			result.add(String.valueOf(mapping.saveModelAfterTransformation()));
		}
		return Collections.unmodifiableList(result);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mia.studio.transformation.ui.jface.internal.launch.IModelMappingInfoGroup
	 * #getMoveElementsDuringSaveOptions()
	 */
	@Override
	public List<String> getMoveElementsDuringSaveOptions() {
		final List<String> result = new ArrayList<String>(basicGetMapping().size());
		for (final ElementMapping mapping : basicGetMapping()) {
			result.add(String.valueOf(mapping.moveElementsDuringSave()));
		}
		return Collections.unmodifiableList(result);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mia.studio.transformation.ui.jface.internal.launch.IModelMappingInfoGroup
	 * #getModelReaders()
	 */
	@Override
	public List<String> getModelReaders() {
		// Null readers become empty strings so the stored list keeps its positions, and
		// getModelURIs does the same for URIs. On reload these entries come back as empty strings
		// rather than null.
		final List<String> readers = new ArrayList<String>(basicGetMapping()
				.size());
		for (final ElementMapping mapping : basicGetMapping()) {
			final String value = mapping.getReader();
			if (value == null) {
				readers.add(""); //$NON-NLS-1$
			} else {
				readers.add(value);
			}
		}

		return Collections.unmodifiableList(readers);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mia.studio.transformation.ui.jface.internal.launch.IModelMappingInfoGroup
	 * #getModelURIs()
	 */
	@Override
	public List<String> getModelURIs() {
		final List<String> uris = new ArrayList<String>(basicGetMapping()
				.size());
		for (final ElementMapping mapping : basicGetMapping()) {
			final String value = mapping.getUri();
			if (value == null) {
				uris.add(""); //$NON-NLS-1$
			} else {
				uris.add(value);
			}
		}

		return Collections.unmodifiableList(uris);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchInfoGroup
	 * #validate()
	 */
	@Override
	public boolean validate() {
		// Only load elements need a URI: the first load row with an empty URI makes the group
		// invalid, and write rows never do. With no mappings the result is true.
		boolean valid = true;
		for (final ElementMapping mapping : basicGetMapping()) {
			if (Strings.isEmpty(mapping.getUri()) && mapping.getElement().isLoad()) {
				valid = false;
				break;
			}
		}

		return valid;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchInfoGroup
	 * #internalInstallChangeListener(org.eclipse.swt.widgets.Listener)
	 */
	@Override
	protected void internalInstallChangeListener(final Listener listener) {
		// Only one listener is kept, and a later install replaces the earlier one.
		fChangeListener = listener;
	}

	protected final void notifyChange() {
		if (fChangeListener != null) {
			// A bare Event is sent, so listeners learn that something changed but not what.
			fChangeListener.handleEvent(new Event());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchInfoGroup
	 * #internalInitializeFrom
	 * (org.eclipse.debug.core.ILaunchConfiguration)
	 */
	@Override
	protected void internalInitializeFrom(final ILaunchConfiguration config)
			throws CoreException {
		// Existing rows are cleared first, so a configuration without scenario attributes leaves
		// an empty table.
		clearInfos();
		final String bundleSymbolicName = config.getAttribute(
				"mia.transformation.bundleSymbolicName", //$NON-NLS-1$
				(String) null);
		final String artefactName = config
				.getAttribute(
						"mia.transformation.scenarioName", //$NON-NLS-1$
						(String) null);

		// Either attribute is enough to attempt a lookup; when both are missing nothing more is
		// loaded and no error is raised.
		if (bundleSymbolicName != null || artefactName != null){
			final MSArtefact artefact = ITransformationArtefactUtils.INSTANCE
					.findArtefact(bundleSymbolicName, artefactName);
			if (artefact instanceof MSTransformationScenario) {
				// setArtefact rebuilds one mapping per scenario element, and the stored lists
				// below are then applied by position.
				setArtefact((MSTransformationScenario) artefact);

				final List<String> modelURIs = config.getAttribute(
						"mia.transformation.modelURIMappings", //$NON-NLS-1$
						Collections.<String> emptyList());
				// Extra stored entries are ignored and missing ones leave the defaults. Example:
				// three mappings and two stored URIs set rows 0 and 1, while row 2 keeps no URI.
				int index = 0;
				for (final ElementMapping mapping : basicGetMapping()) {
					if (index >= modelURIs.size()) {
						break;
					}
					mapping.setUri(modelURIs.get(index++));
				}
				final List<String> modelReaders = config.getAttribute(
						"mia.transformation.modelReaderMappings", //$NON-NLS-1$
						Collections.<String> emptyList());
				index = 0;
				for (final ElementMapping mapping : basicGetMapping()) {
					if (index >= modelReaders.size()) {
						break;
					}
					mapping.setReader(modelReaders.get(index++));
				}

				final List<String> reloadOptions = config.getAttribute(
						"mia.transformation.modelRefreshOptions", //$NON-NLS-1$
						Collections.<String> emptyList());

				final List<String> saveOptions = config.getAttribute(
						"mia.transformation.modelSaveOptions", //$NON-NLS-1$
						Collections.<String> emptyList());

				final List<String> moveElementsOptions = config.getAttribute(
						"mia.transformation.writeModelByMovingElements", //$NON-NLS-1$
						Collections.<String> emptyList());
				
				// A single pass handles three option lists, because the save and move options need
				// a fallback when an entry is absent.
				index = 0;
				for (final ElementMapping mapping : basicGetMapping()) {
					if (index < reloadOptions.size()) {
						mapping.setRefreshModelBeforeUse(Boolean
								.valueOf(reloadOptions.get(index)));
					}
					// Without a stored save option, write elements default to saving and load
					// elements to not saving. Example: with saveOptions empty, a write row gets
					// true.
					if (index < saveOptions.size()) {
						mapping.setSaveModelAfterTransformation(Boolean
								.valueOf(saveOptions.get(index)));
					} else {
						if (mapping.getElement() != null) {
							mapping.setSaveModelAfterTransformation(!mapping.getElement()
									.isLoad());
						}
					}
					// The move-elements fallback follows the same rule: true for write rows and
					// false for load rows.
					if (index < moveElementsOptions.size()) {
						mapping.setMoveElementsDuringSave(Boolean.valueOf(moveElementsOptions.get(index)));
					} else {
						mapping.setMoveElementsDuringSave(!mapping.getElement()
								.isLoad());
					}
					index++;
				}
				// Refresh redraws rows whose fields changed in place, since setInput already ran
				// inside setArtefact.
				if (fMappingViewer != null) {
					fMappingViewer.refresh();
				}
				final List<String> inMemoryOptions = config
						.getAttribute(
								"mia.transformation.modelUseInMemoryOptions", //$NON-NLS-1$
								Collections.<String> emptyList());
				// The in-memory flags are applied by position, the same way as the URIs.
				index = 0;
				for (final ElementMapping mapping : basicGetMapping()) {
					if (index >= inMemoryOptions.size()) {
						break;
					}
					mapping.setUseITMFModelManager(Boolean
							.valueOf(inMemoryOptions.get(index++)));
				}
				if (fMappingViewer != null) {
					fMappingViewer.refresh();
				}
			}else{
				// A named scenario that cannot be found, or that is not a transformation scenario,
				// fails initialization with both names in the message.
				throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.transformation.ui.jface", //$NON-NLS-1$
						MessageFormat.format(Messages.ModelMappingInfoGroup_MissingScenarioMessage, bundleSymbolicName, artefactName)));
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mia.studio.transformation.ui.jface.internal.launch.IModelMappingInfoGroup
	 * #getUnit()
	 */
	@Override
	public BasicScenario getUnit() {
		return fScenario;
	}

	/**
	 * Sets the transformation artefact for which the model must be selected
	 * 
	 * @param artefact
	 *            the artefact for which the model must be selected
	 */
	public void setArtefact(final MSTransformationScenario artefact) {
		// The order matters: old rows are dropped, new rows are built, and then the viewer is
		// given the list again.
		clearInfos();
		readMappingInfos(artefact);
		updateViewerInput();
	}

	/**
	 * Clears all information about this scenario
	 */
	public void clearInfos() {
		// The same list object is reused, so the viewer input and the later getters all see this
		// one instance.
		basicGetMapping().clear();
		updateViewerInput();
	}

	/**
	 * Read the mapping model from the given artefact
	 * 
	 * @param artefact
	 *            the artefact to read
	 */
	private void readMappingInfos(final MSTransformationScenario artefact) {
		// A null artefact yields an empty scenario, so getUnit returns a non-null scenario after
		// this branch.
		if (artefact == null) {
			fScenario = BasicUnitModelFactory.eINSTANCE.createScenario();
		} else {
			try {
				// If the read fails, the error is logged, fScenario keeps its previous value and
				// no rows are added.
				fScenario = (BasicScenario) ITransformationArtefactUtils.INSTANCE
						.readContent(artefact, USEFUL_INFOS);
				for (final BasicScenarioElement element : fScenario
						.getElements()) {
					final ElementMapping mapping = new ElementMapping();
					// Each scenario element is cast to an input/output element; any other element
					// type would throw ClassCastException here.
					mapping.setElement((BasicScenarioIOElement) element);
					basicGetMapping().add(mapping);
				}
			} catch (final CoreException ex) {
				MiaStudioLogger.logError(ex, TransformationUiJfacePlugin
						.getDefault());
			}
		}
	}

	private void updateViewerInput() {
		// Requires createContent to have run, because fMappingViewer is used unchecked.
		fMappingViewer.setInput(basicGetMapping());
	}

	/**
	 * Returns the mapping between models defined in the scenario and models
	 * that is created by the scenario
	 * 
	 * @return the mapping between models defined in the scenario and models
	 *         that is created by the scenario
	 */
	protected final List<ElementMapping> basicGetMapping() {
		// Lazy creation lets the getters run before any scenario is set; they then see an empty
		// list.
		if (fMapping == null) {
			fMapping = new ArrayList<ElementMapping>();
		}
		return fMapping;
	}

	/* (non-Javadoc)
	 * @see com.mia.studio.transformation.ui.jface.internal.launch.IModelMappingInfoGroup#getMetaModels()
	 */
	@Override
	public List<MetamodelDefinition> getMetaModels() {
		// UniqueEList drops repeated metamodels, so models sharing a metamodel give one entry;
		// declarations whose metamodel is not found are skipped.
		final List<MetamodelDefinition> list = new UniqueEList<MetamodelDefinition>();
		if (fScenario != null) {
			// A failure to reach the repository is logged, and the entries gathered so far are
			// returned.
			try {
				final MetamodelRepository repository = IScriptorFactory.INSTANCE
						.getScriptor().getEnvironmentManager()
						.getMetaModelRepository();

				for (final BasicModelDeclaration modelDecl : fScenario
						.getModelDeclarations()) {
					final MetamodelDefinition metaModel = repository
							.getMetamodel(modelDecl.getMetaModel());
					if (metaModel != null) {
						list.add(metaModel);
					}
				}
			} catch (CoreException e) {
				MiaStudioLogger.logError(e, TransformationUiJfacePlugin
						.getDefault());
			}
		}

		return Collections.unmodifiableList(list);
	}

	protected final MetamodelDefinition getMetaModel(
			final ElementMapping mapping) {
		// Finds the model declaration whose ID matches the element's model ID and resolves its
		// metamodel. The loop runs through every declaration, so if two match, the last one wins.
		// A null model ID, no match or a resolution error all give null.
		MetamodelDefinition result = null;
		final String modelID = mapping.getElement().getModelID();
		if (modelID != null) {
			BasicModelDeclaration declaration = null;
			for (final BasicModelDeclaration modelDecl : getUnit()
					.getModelDeclarations()) {
				if (modelID.equals(modelDecl.getModelID())) {
					declaration = modelDecl;
				}
			}

			if (declaration != null) {
				try {
					result = IScriptorFactory.INSTANCE.getScriptor()
							.getEnvironmentManager()
							.getMetamodel(declaration.getMetaModel());
				} catch (final Exception ex) {
					MiaStudioLogger.logError(ex, TransformationUiJfacePlugin
							.getDefault());
				}
			}
		}

		return result;

	}

	/**
	 * Returns the URIs of the non-system models conforming to the given
	 * metamodel
	 */
	protected final static List<String> getModelURIs(
			final MetamodelDefinition metamodel) {
		// Collects the URIs of loaded models whose metamodel equals the given one, skipping models
		// with system visibility; a null metamodel gives an empty list, and an error returns
		// whatever was gathered before it.
		final List<String> result = new ArrayList<String>();
		if (metamodel != null) {
			try {
				final Scriptor scriptor = IScriptorFactory.INSTANCE
						.getScriptor();
				for (final MiaResource model : scriptor.getMiaResourceSet()
						.getModels()) {
					if (metamodel.equals(model.getMetamodelDefinition())) {
						if (!VisibilityKind.SYSTEM.equals(model.getVisibility())) {
							result.add(model.getURI().toString());
						}
					}
				}
			} catch (final Exception ex) {
				MiaStudioLogger.logError(ex, TransformationUiJfacePlugin
						.getDefault());
			}
		}

		return Collections.unmodifiableList(result);
	}

	/**
	 * Clears entries and notifies listeners
	 */
	protected final void clearSelectedEntries() {
		// Skipped once the table is disposed, so a late key event changes nothing.
		if (fMappingViewer != null && !fMappingViewer.getControl().isDisposed()) {
			final Object[] selected = ((IStructuredSelection) fMappingViewer
					.getSelection()).toArray();
			for (final Object selectedObject : selected) {
				final ElementMapping mapping = (ElementMapping) selectedObject;
				// Only the URI, reader and refresh flag are reset; the element stays, so the row
				// remains and a load row shows its red marker again.
				mapping.setUri(null);
				mapping.setReader(null);
				mapping.setRefreshModelBeforeUse(false);
			}

			fMappingViewer.refresh();
			notifyChange();
		}
	}

	/**
	 * Sets model mapping uri for the model declaration
	 * 
	 * @param element
	 * @param reader
	 * 
	 * @param uri
	 * 
	 * @return the updated mapping
	 */
	public ElementMapping addMapping(final BasicScenarioIOElement element,
			final String reader, final String uri) {
		// Rows stay aligned to scenario element positions. If the element is absent, indexOf gives
		// -1 and get(-1) throws IndexOutOfBoundsException.
		final int index = getUnit().getElements().indexOf(element) ;
		// Pads the list with empty mappings up to the element's index. Example: index 2 on an
		// empty list adds three rows, then row 2 is filled.
		while (basicGetMapping().size() < index + 1) {
			basicGetMapping().add(new ElementMapping());
		}

		final ElementMapping mapping = basicGetMapping().get(index);
		mapping.setUri(uri);
		mapping.setReader(reader);
		// Model-manager selection is on exactly when no reader factory is given.
		mapping.setUseITMFModelManager(reader == null);
		mapping.setElement(element);
		// The viewer may not exist yet or may be disposed; the list is updated either way and the
		// listener is still notified.
		if (fMappingViewer != null && !fMappingViewer.getControl().isDisposed()) {
			fMappingViewer.refresh();
		}
		notifyChange();

		return mapping;

	}
}
