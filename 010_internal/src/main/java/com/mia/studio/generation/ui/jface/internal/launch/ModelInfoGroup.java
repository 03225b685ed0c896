package com.mia.studio.generation.ui.jface.internal.launch;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MiaResourceFactory;
import com.mia.metamodel.NoSuchFactoryException;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.internal.utils.PluginUtils;
import com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchInfoGroup;
import com.mia.studio.common.ui.jface.internal.launch.LaunchUIHelper;
import com.mia.studio.common.ui.jface.internal.launch.ModelSelectionWidget;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.launch.api.IModelInfoGroup;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.emf.common.util.URI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Tab group in the launch configuration property page allowing to specify the  metamodel to use,
 * the format for the xml asset, the path to the xml asset on disk or in the model manager.
 *  
 */
public class ModelInfoGroup extends AbstractLaunchInfoGroup implements IModelInfoGroup {

	private Text fMetamodelText;
	
	/**
	 * UI widget responsible for the "model behavior" part
	 */
	protected ModelSelectionWidget fModelSelectionWidget;
	
	/**
	 * The tab that owns this group. performApply compares it with the dialog's active tab.
	 */
	private final ILaunchConfigurationTab fTab;
	
	
	public ModelInfoGroup(Composite parent, int style, ILaunchConfigurationDialog dialog, ILaunchConfigurationTab ownerTab) {
		super(parent, style, dialog);
		this.fTab = ownerTab;
	}
	
	public ILaunchConfigurationTab getTab() {
		return fTab;
	}
	
	public void createContent() {
		setText(MessageFormat.format("  {0}  ", Messages.ModelInfoGroup_GroupTitle)); //$NON-NLS-1$
		GridLayout layout = new GridLayout(5, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		setLayout(layout);
		
		// The metamodel field is built before fModelSelectionWidget is assigned. Its listener
		// reads the widget only when an event arrives, not when it is created.
		this.createMetamodelField(this);
		
		this.fModelSelectionWidget = new ModelSelectionWidget(this, true) {

			@Override
			protected void modelURIChanged(URI newURI) {
				ModelInfoGroup.this.modelURIChanged();
			}
			
		};
		fModelSelectionWidget.createContents();
	}
	
	
	/**
	 * To implement to generate some specific behaviour depending on the modelURI change
	 */
	protected void modelURIChanged() {
		
	}

	protected void createMetamodelField(Composite container) {
		// Label fulfilling grid
		LaunchUIHelper.renderIcon(container, ImageUtils.getMetaObjectImage());
		// Label
		LaunchUIHelper.renderLabel(container, Messages.ModelInfoGroup_MetamodelLabel);
		
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				fModelSelectionWidget.metamodelChanged(getMetamodel());
			}
		};
		fMetamodelText = LaunchUIHelper.renderFileText(container, true, listener, SWT.BORDER | SWT.READ_ONLY);
		fMetamodelText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
	}
	
	/**
	 * Returns the metamodel id as chosen by the user
	 * @return the metamodel id as chosen by the user
	 */
	public String getMetamodelName() {
		return this.fMetamodelText.getText();
	}
	
	/**
	 * Sets the metamodel id of the metamodel used in the generation
	 * @param metamodel the metamodel id of the metamodel used in the generation
	 * @throws IllegalArgumentException if metamodel is null
	 */
	public void setMetamodel(String metamodel) {
		checkArgument(metamodel);
		this.fMetamodelText.setText(metamodel);
	}

	
	/**
	 * Return the accessible format fulfilling the id
	 * @param formatID a format id
	 * @return A {@link MiaResourceFactory} if found or null
	 */
	public MiaResourceFactory getAccessibleFormat(String formatID) {
		// Returns the first accessible format whose id equals formatID. A null id or no match
		// gives null.
		MiaResourceFactory format = null;
		if(formatID != null) {
			for(MiaResourceFactory fmt : getAccessibleFormats()) {
				if(formatID.equals(fmt.getId())) {
					format = fmt;
					break;
				}
			}
		}
		
		return format;
	}
	
	/**
	 * checks that argument is not null, if null throws IllegalArgumentException.
	 * @param argument the object to test
	 * @throws IllegalArgumentException if argument is null.
	 */
	private static void checkArgument(Object argument) {
		if(argument == null) throw new IllegalArgumentException("Argument must not be null"); //$NON-NLS-1$
	}
	
	/**
	 * The metamodel text is set from the stored id even if the lookup below fails. A CoreException
	 * from that lookup propagates to the caller.
	 */
	public void internalInitializeFrom(final ILaunchConfiguration config) throws CoreException {
		/*
		 * Propagate to the metamodel selection widget but read the metamodel in scriptor in
		 * order to check that it has not disappeared.
		 */
		MetamodelDefinition metamodel = null;
		String metamodelID = config.getAttribute("metamodel", (String)null); //$NON-NLS-1$
		if(metamodelID != null) {
			this.setMetamodel(metamodelID);
			metamodel = IScriptorFactory.INSTANCE.getScriptor().getMetaModelRepository().getMetamodel(metamodelID);
		} 
		
		// Model, potential old attribute, between selection with model manager or not
		if (LaunchUIHelper.isModelOldSelectionTypeEnabled()) {
			// Unless the old selection type is enabled, model manager selection is forced on
			// whatever the configuration stores.
			boolean useModelManager = config.getAttribute("selectionWithModelManager", true); //$NON-NLS-1$
			setSelectionWithModelManager(useModelManager);
		} else {
			setSelectionWithModelManager(true);
		}
		
		// Refresh model
		this.setRefreshModelBeforeGeneration(config.getAttribute("refreshModelBeforeGeneration", false)); //$NON-NLS-1$
		this.setRefreshModelBeforeGenerationAllowed(config.getAttribute("refreshModelBeforeGenerationAllowed", true)); //$NON-NLS-1$
		
		String formatID = config.getAttribute("format", (String)null); //$NON-NLS-1$
		
		MiaResourceFactory format = null;
		/*
		 * If formatID is not null, get the format from the metamodel.
		 */
		if(metamodel != null && formatID != null) {
			try {
				format = metamodel.getFactory(formatID);
			} catch (NoSuchFactoryException e) {
				MiaStudioLogger.logWarning(e, GenerationUiJfacePlugin.getDefault());
			}
		}
		
		if(format != null) {
			setFormat(format);
		}
		
		// Missing model attributes become empty strings, which validateModel then reports as a
		// missing path.
		setModelURI(config.getAttribute("model", "")); //$NON-NLS-1$ //$NON-NLS-2$
		
		setModelManagerSelectedURI(config.getAttribute("modelManagerSelectedURI", "")); //$NON-NLS-1$ //$NON-NLS-2$
		
		this.fModelSelectionWidget.setHistoryItems(config.getAttribute("modelHistory", Collections.<String, String>emptyMap())); //$NON-NLS-1$
	}
	
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		config.setAttribute("metamodel", getMetamodelName()); //$NON-NLS-1$
		config.setAttribute("selectionWithModelManager", selectionWithModelManager()); //$NON-NLS-1$
		config.setAttribute("model", getModelURI()); //$NON-NLS-1$
		config.setAttribute("modelManagerSelectedURI", getModelManagerSelectedURI()); //$NON-NLS-1$
		config.setAttribute("refreshModelBeforeGeneration", refreshModelBeforeGeneration()); //$NON-NLS-1$
		// The allowed flag is written only while the owning tab is active. Otherwise the stored
		// value is left unchanged.
		if(getDialog().getActiveTab() == this.getTab()) {
			config.setAttribute("refreshModelBeforeGenerationAllowed", refreshModelBeforeGenerationAllowed()); //$NON-NLS-1$
		}
		
		MiaResourceFactory format = getFormat();
		
		// Without a format, neither the format id nor the model history is written.
		if(format != null) {
			config.setAttribute("format", format.getId()); //$NON-NLS-1$
			
			try {
				@SuppressWarnings("unchecked")
				Map<String, String> map = new HashMap<String, String>(config.getAttribute("modelHistory", Collections.<String, String>emptyMap())); //$NON-NLS-1$
				String modelsListPresent = map.get(format.getId());
				List<String> modelList = null;
				if(modelsListPresent != null) {
					modelList = new ArrayList<String>(Arrays.asList(modelsListPresent.split(";"))); //$NON-NLS-1$
				}
				if(modelList == null) {
					modelList = new ArrayList<String>();
				} else {
					//move on the top
					modelList.remove(getModelURI());
				}
				// The current URI is moved or inserted at the front, then the list is cut from the
				// end to five entries. Example: "a;b;c;d;e" with current c becomes "c;a;b;d;e";
				// with current f it becomes "f;a;b;c;d".
				modelList.add(0, getModelURI());
				//We keep a history of 5 elements
				for(int i = modelList.size() ; i > 5 ; i--) {
					modelList.remove(i-1);
				}
				StringBuilder builder = new StringBuilder();
				for(String model : modelList) {
					if(builder.length() > 0) {
						builder.append(";");		 //$NON-NLS-1$
					}
					builder.append(model);
				}
				map.put(format.getId(), builder.toString());
				config.setAttribute("modelHistory", map); //$NON-NLS-1$
			} catch (CoreException e) {
				// A failure to read the history is only traced. The format id set above stays
				// written.
				DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), e.getMessage());
			}
		}
	}

	
	public void internalInstallChangeListener(Listener listener) {
		this.fMetamodelText.addListener(SWT.Modify, listener);
		//Propagate to the model selection widget
		this.fModelSelectionWidget.internalInstallChangeListener(listener);
	}

	
	/**
	 * validateModel runs first so its warning is refreshed on every call. Each warning is cleared
	 * when its own check passes, and either failure makes the result false.
	 */
	public boolean validate() {
		boolean isvalid = validateModel();
		MetamodelDefinition metamodel = getMetamodel();
		/*
		 * Warn users if they tried to use a duplicated metamodel.
		 */
		if(metamodel != null && PluginUtils.isDuplicatePlugin(metamodel.getDeclaringBundle())) {
			LaunchUIHelper.showWarning(fMetamodelText, Messages.ModelInfoGroup_DuplicateMetamodel, 4);
			isvalid= false;
		} else {
			LaunchUIHelper.showWarning(fMetamodelText, null, 0);
		}
		
		return isvalid;
	}
	
	private boolean validateModel() {
		boolean isValid = true;
		
		String path = getModelURI();
		String modelPath = getModelManagerSelectedURI();
		boolean isSelectByMM = selectionWithModelManager();
		
		//Check the selected model depending on the (MM or file xml loaded) selection mode.
		if(isSelectByMM) {
			// The pattern must match the whole string, so empty and blank-only values both fail.
			// Only the URI for the current selection mode is checked. The warning always goes on
			// the model manager control.
			if(modelPath == null || modelPath.matches("\\s*")) { //$NON-NLS-1$
				isValid = false;
			}
		} else {
			if(path == null || path.matches("\\s*")) { //$NON-NLS-1$
				isValid = false;
			}
		}
		
		Control c = fModelSelectionWidget.getModelManagerControl();
		if(!isValid) {
			LaunchUIHelper.showWarning(c, Messages.ModelInfoGroup_ModePathRequired, 4);
		} else {
			LaunchUIHelper.showWarning(c, null, 0);
		}
		
		return isValid;
	}
	
	/**
	 * Returns the selected metamodel
	 * @return the selected metamodel
	 */
	public MetamodelDefinition getMetamodel() {
		String metamodelID = getMetamodelName();
		MetamodelDefinition metamodel = null;
		// An empty name returns null without a lookup. A CoreException from the lookup is logged
		// as a warning and also yields null.
		if(metamodelID != null && metamodelID.length() > 0) {
			try {
				metamodel = IScriptorFactory.INSTANCE.getScriptor().getMetaModelRepository().getMetamodel(metamodelID);
			} catch (CoreException ex) {
				//In that case the metamodel is not installed anymore and its return value will be null
				//That does not raise a fatal error we log it as a warning
				MiaStudioLogger.logWarning(ex, GenerationUiJfacePlugin.getDefault());
			}
		}
		
		return metamodel;
	}
	
	/**
	 * Returns the format/factory to use in generation	
	 * @return the format/factory to use in generation
	 */
	public MiaResourceFactory getFormat() {
		return this.fModelSelectionWidget.getFormat();
	}
	
	/**
	 * Sets the format/factory to use in generation	
	 * @param format to use
	 */
	public void setFormat(MiaResourceFactory format) {
		this.fModelSelectionWidget.setFormat(format);
	}
	
	/**
	 * Returns the model uri as chosen by user, if model manager bases selection is running then return the selected item.
	 * @return the model uri as chosen by user, if model manager bases selection is running then return the selected item.
	 */
	@Deprecated
	public String getModelURI() {
		return this.fModelSelectionWidget.getModelURI();
	}
	
	/**
	 * Sets the model uri to consider in generation if model manager is not used.
	 * @param modelPath the model uri to consider in generation
	 */
	@Deprecated
	public void setModelURI(String modelPath) {
		this.fModelSelectionWidget.setModelURI(modelPath);
	}
	
	public List<MiaResourceFactory> getAccessibleFormats() {
		return this.fModelSelectionWidget.getAccessibleFormats();
	}
	
	/**
	 * Returns the model uri chose in the model manager selection if any otherwise null
	 * @return the model uri chose in the model manager selection if any otherwise null
	 */
	public String getModelManagerSelectedURI() {
		return this.fModelSelectionWidget.getModelManagerSelectedURI();
	}
	
	/**
	 * Sets the model uri to consider in generation if model manager is used.
	 * @param modelPath the model uri to consider in generation
	 */
	public void setModelManagerSelectedURI(String modelPath) {
		this.fModelSelectionWidget.setModelManagerSelectedURI(modelPath);
	}
	
	public boolean selectionWithModelManager() {
		return this.fModelSelectionWidget.getSelectionWithModelManager();
	}
	
	public void setSelectionWithModelManager(boolean choice) {
		this.fModelSelectionWidget.setSelectionWithModelManager(choice);
	}
	
	public void setRefreshModelBeforeGeneration(boolean choice) {
		this.fModelSelectionWidget.setRefreshModelBeforeUse(choice);
	}
	
	public boolean refreshModelBeforeGeneration() {
		return this.fModelSelectionWidget.shouldRefreshModelBeforeUse();
	}
	
	public boolean refreshModelBeforeGenerationAllowed() {
		return this.fModelSelectionWidget.refreshModelAllowed();
	}

	public void setRefreshModelBeforeGenerationAllowed(boolean choice) {
		this.fModelSelectionWidget.enableRefreshModelButton(choice);
	}

}
