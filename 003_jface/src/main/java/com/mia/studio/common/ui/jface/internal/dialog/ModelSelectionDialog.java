/*
 * Wraps a ModelSelectionWidget in a JFace dialog so a caller can preset a model URI, a metamodel,
 * a format ID and the refresh, save and move-elements options, open the dialog, and read the
 * user's choices back afterwards. The setters only store values in fields; initialize() pushes
 * them into the widget once the dialog area is built. Every change reported by the widget
 * re-validates the model URI and enables or disables OK. On OK, okPressed copies the widget's
 * state back into the same fields, so the getters report the confirmed choices after the dialog
 * closes.
 */
package com.mia.studio.common.ui.jface.internal.dialog;

import com.mia.common.util.Strings;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MiaResourceFactory;
import com.mia.metamodel.NoSuchFactoryException;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.launch.LaunchUIHelper;
import com.mia.studio.common.ui.jface.internal.launch.ModelSelectionWidget;
import com.mia.studio.common.ui.jface.internal.project.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/** 
 * Dialog that allows the user to select a model and a given model format.
 */
public class ModelSelectionDialog extends Dialog {

	/**
	 * Created in createDialogArea and null before that, so anything that reads the widget,
	 * including the public getSelectedFactory, must run only once the dialog contents exist.
	 */
	private ModelSelectionWidget fModelSelectionWidget;

    private MetamodelDefinition metamodel;
    private String fSelectedModelURI;
    /**
     * Read only in initialize, where it is looked up in the metamodel to preselect a format.
     */
    private String fInitialFactoryID;
    private boolean fSelectionWithITMFModelManager;
    /**
     * These three presets reach the widget only when model-manager selection is on; after OK they
     * hold the widget's answers.
     */
    private boolean fRefreshModel;
    private boolean fSaveModel;
    private boolean fWriteByMovingElements;
	private MiaResourceFactory fSelectedFactory;
    /**
     * The can* flags are applied once in initialize, so changing them after the dialog is open has
     * no effect on the widget.
     */
    private boolean canRefreshModel;
    private boolean canSaveModel;
    /**
     * Final because they are handed to the ModelSelectionWidget constructor and decide which
     * buttons it builds.
     */
    private final boolean fRenderSaveModelButton;
    private final boolean fRenderMoveElementsDuringSaveButton;
    private boolean canWriteByMovingElements;

    public ModelSelectionDialog(Shell parentShell, boolean renderSaveModelButton, boolean renderMoveElementsDuringSaveButton)  {
        super(parentShell);
        fRenderSaveModelButton = renderSaveModelButton;
        fRenderMoveElementsDuringSaveButton = renderMoveElementsDuringSaveButton;
    }
    
    /**
     * The shorter constructors pass false for each omitted render flag.
     */
    public ModelSelectionDialog(Shell parentShell, boolean renderSaveModelButton)  {
        this(parentShell, renderSaveModelButton, false);
    }
    
	public ModelSelectionDialog(Shell parentShell)  {
        this(parentShell, false);
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override 
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
        newShell.setText(Messages.ModelSelectionDialog_DialogTitle);
	}
	
    @Override
    protected Control createContents(Composite parent) {
        // The superclass builds the dialog area before the button bar, so the OK button exists
        // only after this call returns, and its first enabled state is set here.
        Control control = super.createContents(parent);
        updateButtons();
        return control;
    }
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        Composite root = new Composite(container, SWT.NONE);
        root.setLayout(new GridLayout(5, false));
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        // Keeps the root at least 600 pixels wide while letting it grow with the shell.
        gridData.minimumWidth = 600;
        root.setLayoutData(gridData);
	
        fModelSelectionWidget = new ModelSelectionWidget(root, true, fRenderSaveModelButton, fRenderMoveElementsDuringSaveButton);
        fModelSelectionWidget.createContents();
        // Each widget change re-runs validation, keeping OK in step with the current URI.
        fModelSelectionWidget.internalInstallChangeListener(new Listener() {
            public void handleEvent(Event event) {
                updateButtons();
            }
        });

        // Runs after the widget's controls exist, since initialize writes straight into them.
        initialize();
        return container;
	}
	
	private void initialize() {
	    // Model-manager presets are applied only when the caller chose that mode.
	    if (fSelectionWithITMFModelManager) {
	        if (!Strings.isEmpty(fSelectedModelURI)) {
	            fModelSelectionWidget.setModelManagerSelectedURI(fSelectedModelURI);
	        }
	        fModelSelectionWidget.setRefreshModelBeforeUse(fRefreshModel);
	        fModelSelectionWidget.setSaveModelAfterTransformation(fSaveModel);
	        fModelSelectionWidget.setWriteByMovingElements(fWriteByMovingElements);
	    } 
	    // When this is off, the else branch forces model-manager selection regardless of
	    // fSelectionWithITMFModelManager.
	    if (LaunchUIHelper.isModelOldSelectionTypeEnabled()) {
	        fModelSelectionWidget.setSelectionWithModelManager(fSelectionWithITMFModelManager);
	        fModelSelectionWidget.metamodelChanged(metamodel);
	        // The format ID is looked up in the metamodel, so it is applied only after the widget
	        // has been told of that metamodel.
	        setSelectedFactoryByID(fInitialFactoryID);

	        // A plain model URI is set only outside model-manager mode, where the URI was already
	        // given to the manager selection above.
	        if (!Strings.isEmpty(fSelectedModelURI) && !fSelectionWithITMFModelManager) {
	            fModelSelectionWidget.setModelURI(fSelectedModelURI);
	        }
	    } else {
	        fModelSelectionWidget.setSelectionWithModelManager(true);
	    }
	    fModelSelectionWidget.enableRefreshModelButton(canRefreshModel);
	    fModelSelectionWidget.enableSaveModelAfterTransformation(canSaveModel);
	    fModelSelectionWidget.enableWriteByMovingElements(canWriteByMovingElements);
	}
	
	@Override
	protected void okPressed() {
        // The result is ignored; the call only caches the widget's format in fSelectedFactory.
        getSelectedFactory();
        saveSelectedModelURI();
        saveUseITMFModelManager();
        saveRefreshModel();
        saveModelWriteOptoins();

		// The superclass closes the dialog, so the widget state must be copied into fields before
		// this call.
		super.okPressed();
	}
	
	/**
	 * Enable or disable OK button depending on wether data is valid.
	 */
	protected void updateButtons() {
		Button button = getButton(IDialogConstants.OK_ID);
		// The button is absent while the dialog area is being built, so change events fired then
		// are ignored.
		if (button != null){
			button.setEnabled(validateModel());
		} 
	}

    private void saveSelectedModelURI() {
	    // Takes the URI from whichever source the widget is currently set to use.
	    if (fModelSelectionWidget.getSelectionWithModelManager())  {
	        fSelectedModelURI = fModelSelectionWidget.getModelManagerSelectedURI();
	    } else {
	        fSelectedModelURI = fModelSelectionWidget.getModelURI();
	    }
    }

    public void setSelectedModelURI(String modelURI) {
        fSelectedModelURI = modelURI;
    }
    
    public String getSelectedModelURI() {
        return fSelectedModelURI;
    }
    
    public void setMetamodel(MetamodelDefinition metamodel) {
        this.metamodel = metamodel;
    }
    
    public void setInitialFactoryID(String fInitialFactoryID) {
        this.fInitialFactoryID = fInitialFactoryID;
    }
    
    public String getSelectedFactoryID() {
        String result = null;
        // getSelectedFactory refreshes the cache first; null means neither the widget nor any
        // earlier call supplied a format.
        if (getSelectedFactory() != null) {
            result = fSelectedFactory.getId();
        }
        return result;
    }
		
    public MiaResourceFactory getSelectedFactory() {
    	// A null widget format leaves the last cached factory in place, so after the format is
    	// cleared the previous factory is still returned.
    	if(fModelSelectionWidget.getFormat() != null) {
    		fSelectedFactory = fModelSelectionWidget.getFormat();
    	}
        return fSelectedFactory;
    }
    
    private void setSelectedFactoryByID(String factoryID) {
        MiaResourceFactory factory  = null;
        // An empty ID or missing metamodel leaves the widget's format untouched.
        if (!Strings.isEmpty(factoryID) && metamodel != null) {
            try {
                factory = metamodel.getFactory(factoryID);
            } catch (NoSuchFactoryException e) {
                // A missing factory is only logged as a warning, and the dialog opens with
                // whatever format the widget already has.
                MiaStudioLogger.logWarning(e, MiaCommonUiJfacePlugin.getDefault());
            }
        }
        if (factory != null) {
            fModelSelectionWidget.setFormat(factory);
        }
    }

    public void setSelectionWithITMFModelManager(boolean useITMFModelManager) {
        fSelectionWithITMFModelManager = useITMFModelManager;
    }

    public boolean isUseITMFModelManager() {
        return fSelectionWithITMFModelManager;
    }

    private void saveUseITMFModelManager() {
        fSelectionWithITMFModelManager = fModelSelectionWidget.getSelectionWithModelManager();

    }

    public void setRefreshModel(boolean refreshModel) {
        fRefreshModel = refreshModel;
    }

    private boolean validateModel() {
        boolean valid = true;
        String modelURI = fModelSelectionWidget.getModelURI();
        String modelManagerURI = fModelSelectionWidget.getModelManagerSelectedURI();
        boolean selectionWithModelManager = fModelSelectionWidget.getSelectionWithModelManager();

        if (selectionWithModelManager) {
            // The pattern must match the whole string, so "" and "   " are rejected while " a.xmi"
            // passes.
            if (modelManagerURI == null || modelManagerURI.matches("\\s*")) {
                valid = false;
            }
        } else {
            if (modelURI == null || modelURI.matches("\\s*")) {
                valid = false;
            }
        }

        // The message is attached to the model-manager control in both modes.
        Control modelControl = fModelSelectionWidget.getModelManagerControl();

        if (!valid) {
            LaunchUIHelper.showWarning(modelControl, Messages.ModelSelectionDialog_ModePathRequired, 4);
        } else {
            // Clears any earlier warning once the URI is valid.
            LaunchUIHelper.showWarning(modelControl, null, IMessageProvider.NONE);
        }

        return valid;
    }

	private void saveRefreshModel() {
        fRefreshModel = fModelSelectionWidget.shouldRefreshModelBeforeUse();
        // Also records whether the widget allowed refreshing, so a later initialize re-applies the
        // same enablement.
        canRefreshModel = fModelSelectionWidget.refreshModelAllowed();
    }
	
	private void saveModelWriteOptoins() {
	    fSaveModel = fModelSelectionWidget.shouldSaveModelAfterTransformation();
	    fWriteByMovingElements = fModelSelectionWidget.shouldWriteByMovingElements();
	}

    public boolean shouldRefreshModelBeforeUse() {
        return fRefreshModel;
    }

    /**
     * Takes effect only if called before the dialog contents are created, since initialize reads
     * it once.
     */
    public void enableRefreshModel(boolean enabled) {
        canRefreshModel = enabled;
    }
    
    public boolean isRefreshModelEnabled() {
        return canRefreshModel;
    }
    
    public boolean shouldSaveModelAfterTransformation() {
        return fSaveModel;
    }
    
    public boolean shouldWriteByMovingElements() {
    	return fWriteByMovingElements;
    }
    
    public void enableSaveModel(boolean enabled) {
    	canSaveModel = enabled;
    }
    
    public void enableWriteByMovingElements(boolean enabled) {
    	canWriteByMovingElements = enabled;
    }

    public void setSaveModel(boolean value) {
    	fSaveModel = value;
    }

    public void setMoveElementsDuringSave(boolean value) {
    	fWriteByMovingElements  =value;
    }

}
