/*
 * Backs a launch configuration group in which the user picks individual model elements for unit
 * generation, on top of the model selection handled by ModelInfoGroup. The chosen meta-object and
 * the model URI determine which objects are offered. A checkbox dialog lists instances of that
 * meta-object from the model, which is loaded through the model manager and then cached in fModel.
 * Chosen elements are kept in an ordered list that the ElementsListWidget displays. That list is
 * restored from, and saved to, both the launch configuration (as element URI strings) and a
 * generation unit data entry registered under an ID stored in the configuration. Edits to the list
 * fire the change listener installed through internalInstallChangeListener, and validation
 * warnings appear next to the model and element controls.
 */
package com.mia.studio.generation.ui.jface.internal.launch.unit;

import com.mia.common.util.Strings;
import com.mia.gen.util.MiaGenEcoreUtil;
import com.mia.itmf.modelmanager.core.IModelManager;
import com.mia.itmf.modelmanager.core.IModelManagerFactory;
import com.mia.itmf.modelmanager.core.exception.ModelManagerException;
import com.mia.resource.ConnectorException;
import com.mia.resource.MiaEcoreUtil;
import com.mia.resource.MiaResource;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.launch.LaunchUIHelper;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.launch.ModelInfoGroup;
import com.mia.studio.generation.ui.jface.internal.launch.unit.widget.ElementsListWidget;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ListSelectionDialog;

import scriptor.generic.Scriptor;
import scriptor.generic.generation.IGenerationUnitData;
import scriptor.generic.generation.IGenerationUnitDataManager;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectLoadingHandler;

public class UnitModelInfoGroup extends ModelInfoGroup implements IUnitModelInfoGroup {

    /**
     * The list of the selected element in the current model
     */
    private final List<EObject>      fSelectedModelElements = new ArrayList<EObject>();


    /**
     * The viewer in charge of rendering the selected modelements
     */
    protected ElementsListWidget     fModelElementsViewer;

    /**
     * The label provider for the list items
     */
    private ILabelProvider           fModelElementsLabelProvider;

    /**
     * The selected metaobject for the dialog
     */
    private MetaObjectFacade         fMetaObject;

    private String                   fBundleSymbolicName;

    private String                   fUnitDataID;

    /**
     * Cache of the loaded model: set by loadModelFromManager or taken from unit data, and reset to
     * null by modelChanged when the model URI changes.
     */
    private MiaResource              fModel;

    /**
     * Last listener given to internalInstallChangeListener; notifyChange fires it after each list
     * edit.
     */
    private Listener                 fChangeListener;

    /**
     * Takes a Boolean as viewer input only as a flag for whether subtype instances are included;
     * getElements ignores the input object and queries the model each time.
     */
    class ModelElementContentProvider implements IStructuredContentProvider {

        private Boolean fWithSubTypes;

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            if (newInput instanceof Boolean) {
                // A new Boolean input (sent by the dialog checkbox) changes the flag, and any
                // other input resets it to false.
                fWithSubTypes = (Boolean) newInput;
            } else {
                fWithSubTypes = false;
            }
        }

        @Override
        public Object[] getElements(Object inputElement) {

            // The flag is null until inputChanged has run, so null is treated as false.
            boolean withSubTypes = (fWithSubTypes == null) ? false : (boolean) fWithSubTypes;
            List<EObject> eObjects = getAvailableObjects(withSubTypes);

            return eObjects.toArray(new Object[0]);
        }

    }

    /**
     * Checkbox list dialog for choosing elements, with a read-only type field and a subtypes
     * checkbox shown above the list.
     */
    class ModelElementSelectionDialog extends ListSelectionDialog {

        private Button fWithSubTypesButton;

        public ModelElementSelectionDialog(Shell parentShell,
                Object input, IStructuredContentProvider contentProvider, ILabelProvider labelProvider,
                String message) {
            super(parentShell, input, contentProvider, labelProvider, message);
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            
            // The container is added to the parent before super.createDialogArea, so the type row
            // and checkbox sit above the list created by the superclass.
            final Composite container = new Composite(parent, SWT.NONE);
            container.setLayout(new GridLayout(3, false));
            container.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

            LaunchUIHelper.renderIcon(container, ImageUtils.getMetaObjectImage());
            LaunchUIHelper.renderLabel(container, Messages.UnitModelInfoGroup_Type);
            
            final Text fTypeField = LaunchUIHelper.renderFileText(container, false, null, SWT.BORDER | SWT.READ_ONLY);
            GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
            fTypeField.setLayoutData(gridData);
            
            // Needs a meta-object to be set; the add link is only enabled when getMetaObject() is
            // non-null.
            fTypeField.setText(getMetaObject().getMetaObject().getName());

            fWithSubTypesButton = new Button(container, SWT.CHECK);
            fWithSubTypesButton.setText(Messages.UnitModelInfoGroup_WithSubtypesObjects);
            gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
            fWithSubTypesButton.setLayoutData(gridData);
            fWithSubTypesButton.addListener(SWT.Selection, new Listener() {

                @Override
                public void handleEvent(Event event) {
                    // A fresh Boolean input makes the content provider update its flag and reload
                    // the elements from the model.
                    getViewer().setInput(withSubTypes());
                }
            });

            Control composite = super.createDialogArea(parent);
            getViewer().setComparator(new ViewerComparator());
            getViewer().addFilter(new ViewerFilter() {

                @Override
                public boolean select(Viewer viewer, Object parentElement, Object element) {

                    // Hides elements that are already in the selected list, so they cannot be
                    // added twice through the dialog.
                    return !getSelectedModelElements().contains(element);
                }
            });

            return composite;
        }

        public boolean withSubTypes() {
            if (fWithSubTypesButton != null) {

                if (fWithSubTypesButton.getSelection()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public CheckboxTableViewer getViewer() {
            return super.getViewer();
        }
    }

    public UnitModelInfoGroup(Composite parent, int style,
            ILaunchConfigurationDialog dialog,
            ILaunchConfigurationTab tab) {
        super(parent, style, dialog, tab);
    }

    @Override
    public void createContent() {
        super.createContent();

        // Enables the element links only when a model path is given and a meta-object has been
        // chosen, because the dialog needs both.
        fModelSelectionWidget.internalInstallChangeListener(new Listener() {

            @Override
            public void handleEvent(Event event) {
                fModelElementsViewer.setEnabledAllLinks(validateModel() && getMetaObject() != null);
            }
        });

        createObjectsField(this);
    }

    /**
     * Create the model elements list widget
     */
    protected void createObjectsField(Composite container) {
        // Icon, label and warning label fill three grid cells, which is why the list spans
        // numColumns - 3 columns.
        LaunchUIHelper.renderIcon(container, GenerationImageUtils.getImage("icons/full/obj16/model.gif"));
        LaunchUIHelper.renderLabel(container, Messages.UnitModelInfoGroup_ObjectFieldLabel);

        final Label warning = LaunchUIHelper.renderWarningLabel(container);
        GridLayout containerLayout = (GridLayout) container.getLayout();

        fModelElementsViewer = new ElementsListWidget(container, new ArrayContentProvider(),
                getOrCreateModelElementsLabelProvider()) {

            @Override
            public void actionElementDown() {
                modelElementsDown();
            }

            @Override
            public void actionElementUp() {
                modelElementsUp();
            }

            @Override
            public void actionRemove() {
                removeModelElements();
                // Re-checks after each add or remove so the empty-list warning appears or clears
                // at once.
                validateSelectedObjects();
            }

            @Override
            public void actionAdd() {
                addModelElements();
                validateSelectedObjects();
            }
        };
        // Stores the warning label on the list control under this key, where
        // LaunchUIHelper.showWarning can look it up for that control.
        fModelElementsViewer.getViewer().getControl().setData(LaunchUIHelper.class.getName() + ".warningLabel", warning);
        // Starts disabled until the model-selection listener finds a valid model and a
        // meta-object.
        fModelElementsViewer.setEnabledAllLinks(false);
        fModelElementsViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, containerLayout.numColumns - 3, 1));
    }

    /**
     * Get or create a label provider for the model elements list
     */
    protected final ILabelProvider getOrCreateModelElementsLabelProvider() {
        // Created lazily and then reused, so the main list and the selection dialog share one
        // provider.
        if (fModelElementsLabelProvider == null) {
            fModelElementsLabelProvider = new LabelProvider() {

                @Override
                public String getText(Object element) {
                    return MiaEcoreUtil.toString((EObject) element);
                }

                @Override
                public Image getImage(Object element) {
                    return ImageUtils.getModelImage();
                }
            };
        }
        return fModelElementsLabelProvider;
    }

    protected void addModelElements() {
        // Boolean.FALSE as input means the dialog first lists only direct instances, without
        // subtypes.
        ModelElementSelectionDialog dialog = new ModelElementSelectionDialog(getShell(), Boolean.FALSE,
                new ModelElementContentProvider(), getOrCreateModelElementsLabelProvider(),
                Messages.UnitModelInfoGroup_ModelElemetSelectionDialogDescription);
        dialog.setTitle(Messages.UnitModelInfoGroup_ModelElemetSelectionDialogTitle);
        dialog.setHelpAvailable(false);
        dialog.setBlockOnOpen(true);
        if (dialog.open() == Dialog.OK) {
            Object[] result = dialog.getResult();
            // Checked elements are appended in the dialog's result order after the existing ones.
            for (Object element : result) {
                fSelectedModelElements.add((EObject) element);
            }
            // The same list instance is set again as input so the viewer shows the new content.
            fModelElementsViewer.getViewer().setInput(fSelectedModelElements);
            notifyChange();
        }
    }

    /**
     * Remove the selected elements from the modelelements list
     */
    protected void removeModelElements() {
        ISelection selection = fModelElementsViewer.getViewer().getSelection();
        // Empty or non-structured selections change nothing and fire no notification.
        if ((selection instanceof IStructuredSelection) && !selection.isEmpty()) {
            for (Object element : ((IStructuredSelection) selection).toArray()) {
                fSelectedModelElements.remove(element);
            }
            fModelElementsViewer.getViewer().setInput(fSelectedModelElements);
            notifyChange();
        }
    }

    /**
     * Move the selected element in the modelelements list up
     */
    protected void modelElementsUp() {
        ISelection selection = fModelElementsViewer.getViewer().getSelection();
        if ((selection instanceof IStructuredSelection) && !selection.isEmpty()) {
            // Handles the selection in its order; e.g. with [A,B,C] and B,C selected, B gives
            // [B,A,C], then C gives [B,C,A]. An element at index 0 stays where it is.
            for (Iterator<?> it = ((IStructuredSelection) selection).iterator(); it.hasNext();) {
                EObject element = (EObject) it.next();
                int idx = fSelectedModelElements.indexOf(element);
                if (idx > 0) {
                    fSelectedModelElements.remove(element);
                    fSelectedModelElements.add(idx - 1, element);
                }
            }
            fModelElementsViewer.getViewer().setInput(fSelectedModelElements);
            notifyChange();
        }
    }

    /**
     * Move the selected element in the modelelements list down
     */
    protected void modelElementsDown() {
        ISelection selection = fModelElementsViewer.getViewer().getSelection();
        if ((selection instanceof IStructuredSelection) && !selection.isEmpty()) {
            Object[] elements = ((IStructuredSelection) selection).toArray();
            // Goes backwards so adjacent selected elements keep their relative order; e.g. [A,B,C]
            // with A,B selected: B gives [A,C,B], then A gives [C,A,B]. Going forwards, B would be
            // moved back over A.
            for (int i = elements.length - 1; i >= 0; i--) {
                EObject element = (EObject) elements[i];
                int idx = fSelectedModelElements.indexOf(element);
                // The last element cannot move further down and is left in place.
                if (idx < fSelectedModelElements.size() - 1) {
                    fSelectedModelElements.remove(element);
                    fSelectedModelElements.add(idx + 1, element);
                }
            }
            fModelElementsViewer.getViewer().setInput(fSelectedModelElements);
            notifyChange();
        }
    }

    /**
     * Loads the model if needed and returns the instances of the current meta-object by its
     * qualified name, including subtype instances when withSubTypes is true. The result is an
     * empty list when no project can be loaded or when loading fails.
     */
    public final List<EObject> getAvailableObjects(final boolean withSubTypes) {
        // One-element array so the anonymous runnable can hand its result back to the enclosing
        // method.
        final Object[] result = {Collections.emptyList()};
        run(false, false, new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor();
                    Project project = getProject(scriptor);
                    if (project != null) {
                        MiaResource model = loadModelFromManager(scriptor, project, monitor);
                        if (withSubTypes) {
                            result[0] = MiaGenEcoreUtil.getAllInstancesOfType(getMetaObject().getMetaObjectQualifiedName(), model, project);
                        } else {
                            result[0] = MiaGenEcoreUtil.getAllInstancesOfClass(getMetaObject().getMetaObjectQualifiedName(), model, project);
                        }
                    }
                } catch (CoreException e) {
                    MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
                } catch (NoSuchMetaObjectException e) {
                    MiaStudioLogger.logWarning(e, GenerationUiJfacePlugin.getDefault());
                }
            }
        });
        return (List<EObject>) result[0];
    }

    /**
     * Loads the project named by the bundle symbolic name
     * @return The project or null
     */
    protected final Project getProject(Scriptor scriptor) {
        Project project = null;
        // With no bundle symbolic name, no project is loaded and callers treat the null result as
        // having nothing available.
        if (!Strings.isEmpty(getBundleSymoblicName())) {
            project = scriptor.getProjectManager().loadProject(getBundleSymoblicName(), ProjectLoadingHandler.NULL_HANDLER);
        }
        return project;
    }

    protected final MiaResource loadModelFromManager(Scriptor scriptor, Project project, IProgressMonitor aMonitor) throws CoreException {
        // Loads only once and then returns the cached fModel until modelChanged or
        // internalInitializeFrom replaces or clears it.
        if (fModel == null) {
            SubMonitor monitor = SubMonitor.convert(aMonitor);
            URI uri = getURI();
            // Progress is split over 100 units: 20 to get the manager, 50 when the resource has to
            // be opened, and 20 at the end.
            monitor.beginTask(MessageFormat.format(Messages.UnitModelInfoGroup_LoadingModel, uri), 100);
    
            try {
                // get model manager;
                IModelManager modelManager = IModelManagerFactory.DEFAULT.getOrCreateModelManager();
                monitor.worked(20);
                Resource resource = modelManager.getLoadedResource(uri);
                // A resource the manager already holds is reused; otherwise it is opened from the
                // URI.
                if (resource == null) {
                    resource = modelManager.open(uri);
                    monitor.worked(50);
                } else if (refreshModelBeforeGeneration()) {
                    // remove existing model
                    modelManager.undoChangesSinceLastSave(resource);
                    MiaResource oldModel = scriptor.getMiaResourceSet().getModelByURI(resource.getURI());
                    if (oldModel != null) {
                        scriptor.getMiaResourceSet().removeModel(oldModel);
                    }
                }
                fModel = scriptor.getMiaResourceSet().getOrAddModelFromResource(resource, getMetamodel());
                if (project != null) {
                    // Assign Stereotypes and Tagged Values
                    project.getMMScriptsContainer().reaffectMetaObjectsWithProfiles(fModel);
                }
                monitor.worked(20);
            } catch (ModelManagerException e) {
                // Both model-manager and connector failures are wrapped in an ERROR CoreException
                // that keeps the original message and cause.
                throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.generation.core", e.getMessage(), e));
            } catch (ConnectorException e) {
                throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.generation.core", e.getMessage(), e));
            }
        }
        return fModel;
    }

    /**
     * Turns the model manager selection into an EMF URI: a path to an existing file gives a file
     * URI built from its absolute path, and any other text is parsed as a URI. It returns null
     * when nothing is selected.
     */
    public URI getURI() {
        URI modelURI = null;
        String uriStr = getModelManagerSelectedURI();
        if (uriStr != null) {
            File file = new File(uriStr);
            if (file.exists()) {
                modelURI = URI.createFileURI(file.getAbsolutePath());
            } else {
                modelURI = URI.createURI(uriStr);
            }
        }
        return modelURI;
    }

    @Override
    public boolean validate() {
        // Each check runs only if the earlier ones passed, so at most one new warning is shown per
        // call.
        boolean valid = super.validate();
        if (valid) {
            valid = validateModel();
        }
        if (valid) {
            valid = validateSelectedObjects();
        }
        return valid;
    }
    
    protected boolean validateModel() {
        boolean valid = true;
        String modelURI = getModelURI();
        String modelManagerURI = getModelManagerSelectedURI();
        boolean selectionWithModelManager = selectionWithModelManager();
        // The pattern matches a whole string of zero or more whitespace characters, so "" and "  "
        // both count as missing. Which path is checked depends on whether the selection is made
        // through the model manager.
        if (selectionWithModelManager && (modelManagerURI == null || modelManagerURI.matches("\\s*"))) {
            valid = false;
        } else if (!selectionWithModelManager && (modelURI == null || modelURI.matches("\\s*"))) {
            valid = false;
        } 
        Control modelControl = fModelSelectionWidget.getModelManagerControl();
        if (!valid) {
            // Shows the required-path message at level 4 on the model manager control, or clears
            // the message when the model is valid.
            LaunchUIHelper.showWarning(modelControl, Messages.ModelInfoGroup_ModePathRequired, 4);
        } else {
            LaunchUIHelper.showWarning(modelControl, null, IMessageProvider.NONE);
        }
        return valid;
    }

    protected boolean validateSelectedObjects() {
        boolean valid = true;
        // An empty selection is invalid and puts a warning on the list control; a non-empty one
        // clears that warning.
        if (fSelectedModelElements.isEmpty()) {
            LaunchUIHelper.showWarning(fModelElementsViewer.getViewer().getControl(), Messages.UnitModelInfoGroup_NoElementSelectedWarning,
                    4);
            valid = false;
        } else {
            LaunchUIHelper.showWarning(fModelElementsViewer.getViewer().getControl(), null, IMessageProvider.NONE);
        }
        return valid;
    }

    @Override
    public void setEnabledAllLinks(boolean aFlag) {
        // The model is re-validated here, so links stay disabled (and the model warning is
        // refreshed) even when the caller passes true.
        fModelElementsViewer.setEnabledAllLinks(aFlag && validateModel());
    }

    @Override
    public void setMetaObject(MetaObjectFacade metaObject) {
        fMetaObject = metaObject;
        if (fMetaObject == null) {
            // reset selection list
            clearSelectedModelElements();
        } else if (fSelectedModelElements != null && !fSelectedModelElements.isEmpty()) {
            // Only the first selected element is checked; if it is not an instance of the new
            // meta-object, the whole list is cleared.
            if (!fMetaObject.getMetaObject().isInstance(fSelectedModelElements.get(0))) {
                // reset selection list
                clearSelectedModelElements();
            }
        }
    }

    @Override
    public MetaObjectFacade getMetaObject() {
        return fMetaObject;
    }

    @Override
    public void internalInitializeFrom(ILaunchConfiguration config) throws CoreException {
        super.internalInitializeFrom(config);
        IGenerationUnitData unitData = null;
        String unitDataId = null;
        try {
            // A failed read is only logged and is treated like a missing ID.
            unitDataId = config.getAttribute("generationUnitDataID", (String) null);
        } catch (CoreException ex) {
            MiaStudioLogger.logWarning(ex, GenerationUiJfacePlugin.getDefault());
        }
        fUnitDataID = unitDataId;
        unitData = IGenerationUnitDataManager.INSTANCE.getData(fUnitDataID);
        if (unitData != null) {
            // Registered unit data with objects takes precedence; when it has none, or no data is
            // registered, the elements are rebuilt from the URIs in the configuration.
            if (unitData.getObjects().isEmpty()) {
                internalInitializeModelElementsFrom(config);
            } else {
                setSelectedModelElements(unitData.getObjects());
            }
            // The model from the unit data replaces fModel, including any model that was just
            // cached while the elements were rebuilt.
            fModel = unitData.getModel();
        } else {
            internalInitializeModelElementsFrom(config);
        }

        fModelElementsViewer.getViewer().setInput(fSelectedModelElements);
        // Puts the model's URI back into the model manager selection so the model field matches
        // the restored elements.
        if (fModel != null && fModel.getURI() != null) {
            setModelManagerSelectedURI(fModel.getURI().toString());
        }
    }

    @Override
    public void setSelectedModelElements(List<EObject> objects) {
        // Copies the argument before clearing, so passing the live selected list itself still
        // keeps its elements. A null or empty argument leaves the list empty.
        List<EObject> newElements = (objects == null) ? null : new ArrayList<EObject>(objects);
        fSelectedModelElements.clear();
        if (newElements != null && !newElements.isEmpty()) {
            fSelectedModelElements.addAll(newElements);
        }
    }

    /**
     * Rebuilds the selection by comparing the stored URI strings with the URIs of all instances of
     * the meta-object, subtypes included. The result follows the order in which instances are
     * found, not the stored order, and stored URIs with no matching object are dropped.
     */
    private void internalInitializeModelElementsFrom(ILaunchConfiguration config)
            throws CoreException {
        List<String> uris = config.getAttribute("selected_model_elements", new ArrayList<String>());
        List<URI> uRIs = new ArrayList<URI>();
        for (String uri : uris) {
            uRIs.add(URI.createURI(uri));
        }
        List<EObject> availableObjects = getAvailableObjects(true);
        fSelectedModelElements.clear();
        for (EObject eObject : availableObjects) {
            URI uri = EcoreUtil.getURI(eObject);
            if (uRIs.contains(uri)) {
                fSelectedModelElements.add(eObject);
            }
        }
    }

    @Override
    public void performApply(ILaunchConfigurationWorkingCopy config) {
        super.performApply(config);
        // Element URIs are written first so the configuration keeps the selection even without
        // registered unit data.
        config.setAttribute("selected_model_elements", getSelectedModelElementsURIs());
        IGenerationUnitData unitData = null;
        String unitDataId = null;
        try {
            unitDataId = config.getAttribute("generationUnitDataID",
                    (String) null);
        } catch (CoreException ex) {
            MiaStudioLogger.logWarning(ex, GenerationUiJfacePlugin.getDefault());
        }
        // A configuration without an ID gets a new random UUID, which is saved back so later reads
        // find the same entry.
        if (unitDataId == null) {
            unitDataId = UUID.randomUUID().toString();
            config.setAttribute("generationUnitDataID", unitDataId);
        }
        unitData = IGenerationUnitDataManager.INSTANCE.getData(unitDataId);
        if (unitData == null) {
            // New entries get an empty element list, while existing entries keep their elements.
            // Both receive a read-only view of the live selected list, so later edits to it show
            // through that view.
            IGenerationUnitDataManager.INSTANCE.register(unitDataId, Collections.<scriptor.generic.kernel.PackageElement> emptyList(),
                    Collections.unmodifiableList(fSelectedModelElements), fModel);
        } else {
            IGenerationUnitDataManager.INSTANCE.register(unitDataId, unitData.getElements(),
                    Collections.unmodifiableList(fSelectedModelElements), fModel);
        }
    }

    @Override
    public void internalInstallChangeListener(Listener listener) {
        super.internalInstallChangeListener(listener);
        fChangeListener = listener;
    }

    protected final void notifyChange() {
        if (fChangeListener != null) {
            // An empty Event is passed because the listener is only told that something changed.
            fChangeListener.handleEvent(new Event());
        }
    }

    public String getBundleSymoblicName() {
        return fBundleSymbolicName;
    }

    public void setBundleSymbolicName(String aBundleSymbolicName) {
        fBundleSymbolicName = aBundleSymbolicName;
    }

    @Override
    protected void modelURIChanged() {
        modelChanged();
    }

    protected final void modelChanged() {
        // Runs only when registered unit data exists for the current ID; then a new URI different
        // from the registered model's URI, or no registered model at all, drops the cached model
        // and the selection.
        if (fUnitDataID != null) {
            IGenerationUnitData data = IGenerationUnitDataManager.INSTANCE.getData(fUnitDataID);
            if (data != null) {
                URI newURI = getURI();
                URI oldURI = null;
                if (data.getModel() != null) {
                    oldURI = data.getModel().getURI();
                }
                // the model has changed
                if (oldURI == null || !oldURI.equals(newURI)) {
                    fModel = null;
                    clearSelectedModelElements();
                }
            }
        }
    }

    @Override
    public void clearSelectedModelElements() {
        // Null checks allow this to be called before createObjectsField has built the viewer, e.g.
        // from setMetaObject.
        if (fSelectedModelElements != null) {
            fSelectedModelElements.clear();
        }
        if (fModelElementsViewer != null) {
            fModelElementsViewer.getViewer().setInput(Collections.emptyList());
        }
    }

    @Override
    public List<EObject> getSelectedModelElements() {
        // Returns the live list, so changes made by callers change this group's selection
        // directly.
        return fSelectedModelElements;
    }

    @Override
    public List<String> getSelectedModelElementsURIs() {
        // Uses EcoreUtil.getURI for each element, so the strings can be matched again by
        // internalInitializeModelElementsFrom.
        List<String> modelElementsURIs = new ArrayList<String>();
        if (getSelectedModelElements() != null) {
            for (EObject eObject : getSelectedModelElements()) {
                modelElementsURIs.add(EcoreUtil.getURI(eObject).toString());
            }
            return modelElementsURIs;
        }
        return modelElementsURIs;
    }



}
