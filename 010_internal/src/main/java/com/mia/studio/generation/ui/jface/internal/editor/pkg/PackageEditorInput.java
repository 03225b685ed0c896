/*
 * Serves as the workbench editor input for a scenario package, built from a workspace file, an
 * MSPackage artefact or an already loaded package plus a selection. The package, artefact, file
 * and Scriptor are derived lazily and cached, and getPackage and getArtefact call checkState
 * before deriving, so an error recorded in the status makes them throw. Load errors go through
 * reportError into fStatus, and a non-OK status switches the input to read-only. Resource deltas
 * and package property events close the open editor when its package is removed. The selected meta
 * object, category and element are saved as persistent properties on the package file and restored
 * from them.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg;

import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchUtil;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackageSystem;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.core.util.PackageElementReference;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.text.ActionDocumentProvider;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationViewUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.texteditor.IDocumentProvider;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.Template;

/**
 * Acts both as the editor input and as its own resource delta visitor and package listener, so the
 * object that tracks the selection also reacts to removal.
 */
public class PackageEditorInput implements IPackageEditorInput, 
IResourceChangeListener, IResourceDeltaVisitor, PropertyChangeListener {
    // The properties that are stored in the specified pkgfile to save the editor state
    private static final QualifiedName PROP_METAOBJECT = new QualifiedName(PackageEditorInput.class.getName(),
            "selectedMetaObject");
    private static final QualifiedName PROP_CATEG_NAME = new QualifiedName(PackageEditorInput.class.getName(),
            "selectedCategory");
    private static final QualifiedName PROP_ELEMENT_NAME = new QualifiedName(PackageEditorInput.class.getName(),
            "selectedElementName");
    /**
     * Stored as a decimal string; -1 marks an element that is not a MOFAction, which makes the
     * restore path look up a scenario by name instead of an action signature.
     */
    private static final QualifiedName PROP_PARAM_COUNT = new QualifiedName(PackageEditorInput.class.getName(),
            "selectedElementParametersCount");

    // The input can be a file editor input or a MIA Studio package
    private final IFileEditorInput fInput;

    // The current scenario package
    private scriptor.generic.kernel.Package fPackage;

    // Cached values ------------------------------------------
    private MetaObjectFacade fMetaObject;
    /**
     * Null until getCategories creates an empty list; only the first category is used by
     * getAdapter and saveProperties.
     */
    private List<Category> fCategories;
    /**
     * Held through a PackageElementReference, whose resolution can throw IllegalStateException;
     * getPackageElement turns that into null.
     */
    private PackageElementReference fPackageElement;
    private IDocumentProvider fDocumentProvider;
    private Scriptor fScriptor;

    /**
     * Cached artefact, taken from the constructor, from the loaded package, or resolved from the
     * package file's project.
     */
    private MSPackage fArtefact;
    //  The status of this editor input
    private IStatus fStatus;
    /**
     * Created on first request and reused.
     */
    private IPersistableElement fPersistable;
    private IFile fPkgFile;
    /**
     * Set by checkState: true while the status is not OK, false after a successful check;
     * isReadOnly tests it first.
     */
    private boolean fForceReadOnly;

    /**
     * Returns the id under which the workbench looks up the element factory when it recreates this
     * input from a memento; saving is delegated to that factory.
     */
    private class Persistable implements IPersistableElement {
        public void saveState(IMemento memento) {
            PackageEditorInputFactory.INSTANCE.saveElement(PackageEditorInput.this, memento);
        }
        public String getFactoryId() {
            return "com.mia.studio.generation.ui.jface.elementFactory.packageEditorInput";
        }
    }


    /**
     * Only the artefact is known; the package is loaded on the first getPackage call.
     */
    public PackageEditorInput(MSPackage artefact) {
        Assert.isNotNull(artefact);
        fArtefact = artefact;
        fInput = null;
    }

    /**
     * The package must be non-null because the listener is added to it right away; a null element
     * leaves nothing selected.
     */
    public PackageEditorInput(
            scriptor.generic.kernel.Package aPackage,
            MetaObjectFacade aMetaObject,
            List<Category> categories,
            PackageElement packageElement) {
        fPackage = aPackage;
        fCategories = categories;
        fMetaObject = aMetaObject;
        if (packageElement != null) {
            fPackageElement = new PackageElementReference(packageElement);
        }

        // Listen to package changes to keep the editor synchronized
        fPackage.addPropertyChangeListener(this);
        fInput = null;
    }

    /**
     * Package, artefact and file are all derived lazily from the file of this input.
     */
    public PackageEditorInput(IFileEditorInput  packageInput) {
        fInput = packageInput;
    }

    /**
     * The element-type branches are tested before the generic PackageElement branch, so a request
     * for a type the element is not an instance of falls through to the platform adapter manager.
     * Category returns only the first category, and an empty list also falls through. IResource
     * returns the cached field, which stays null until getPackageFile has found a file.
     */
    public Object getAdapter(Class adapter) {
        Object result = null;
        if (ActionDocumentProvider.class.equals(adapter)) {
            if (fDocumentProvider == null) {
                fDocumentProvider = new ActionDocumentProvider();
            }
            result = fDocumentProvider;

        } else if (MacroService.class.equals(adapter) &&
                getPackageElement() instanceof MacroService) {
            result = getPackageElement();

        } else if (Macro.class.equals(adapter) &&
                getPackageElement() instanceof Macro) {
            result = getPackageElement();

        } else if (FileTemplate.class.equals(adapter) &&
                getPackageElement() instanceof FileTemplate) {
            result = getPackageElement();

        } else if (Template.class.equals(adapter) &&
                getPackageElement() instanceof Template) {
            result = getPackageElement();

        } else if (Scenario.class.equals(adapter) &&
                getPackageElement() instanceof Scenario) {
            result = getPackageElement();

        } else if (PackageElement.class.equals(adapter)) {
            result = getPackageElement();

        } else if (Category.class.equals(adapter) &&
                !getCategories().isEmpty()) {
            result = getCategories().get(0);

        } else if (MetaObjectFacade.class.equals(adapter)) {
            result = getMetaObject();

        } else if (IResource.class.equals(adapter)) {
            result = fPkgFile;
        } else {
            result = Platform.getAdapterManager().getAdapter(this, adapter);
        }
        return result;
    }

    /*
     * @see org.eclipse.ui.IEditorInput#exists()
     */
    public boolean exists() {
        // Only file-backed inputs can report true.
        if (fInput != null && fInput.exists()) {
            return true;
        }
        return false;
    }

    /*
     * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor() {
        return GenerationImageUtils.getImageDescriptor("icons/full/obj16/package_obj.gif");
    }

    public String getName() {
        String name = null;

        // Checking the status first avoids loading when an error is already known; getPackage can
        // itself record a new error through reportError.
        if (getStatus().isOK()) {
            scriptor.generic.kernel.Package pkg = getPackage();

            if (pkg != null) {
                name = pkg.getName();
                if (pkg.isSystem()) {
                    // A system package also shows its metamodel definition, e.g. name "core" with
                    // definition "uml" gives "core[uml]".
                    name = MessageFormat.format("{0}[{1}]", name, pkg.getMetamodelDefinition());
                }
            }
        } else if (fInput != null) {
            // On a bad status the file name is still shown when the input is file based.
            name = fInput.getFile().getName();
        }
        if (name == null) {
            name = Messages.PackageEditorInput_InvalidInput;
        }
        return name;
    }

    public IPersistableElement getPersistable() {
        if (fPersistable == null) {
            fPersistable = new Persistable();
        }
        return fPersistable;
    }

    /*
     * @see org.eclipse.ui.IEditorInput#getToolTipText()
     */
    public String getToolTipText() {
        String tooltip = "";
        if (getStatus().isOK()) {
            MSArtefact artefact = getArtefact();
            if (artefact != null) {
                // Builds "bundle#name"; String.valueOf turns a null bundle name into the text
                // "null".
                tooltip = new StringBuilder(String.valueOf(artefact.getBundleSymbolicName())).append('#').append(artefact.getName()).toString();
            }
        }
        return tooltip;
    }

    public PackageElement getPackageElement() {
        PackageElement result = null;

        if (fPackageElement != null) {
            try {
                result = fPackageElement.getPackageElement();
            } catch (IllegalStateException ex) {
                // An unresolvable reference is logged at debug level and reported as no selection.
                DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex.getMessage());
            }
        }
        return result;
    }

    public void setPackageElement(PackageElement element) {
        if (element == null) {
            fPackageElement = null;
        } else {
            fPackageElement = new PackageElementReference(element);
        }
    }

    protected void  setPackage(scriptor.generic.kernel.Package packaje) {
        fPackage = packaje;
    }

    public  scriptor.generic.kernel.Package getPackage() {
        if (fPackage == null) {
            // Called outside the try, so a non-OK status propagates to the caller as an
            // IllegalStateException instead of being reported again.
            checkState();
            MSPackage msPackage = getArtefact();
            try {
                if (msPackage == null) {
                    IFile file = fInput.getFile();
                    // Thrown inside the try so that it is caught below and recorded in fStatus,
                    // which makes the next checkState fail.
                    throw new IllegalStateException(MessageFormat.format(Messages.PackageEditorInput_InvalidPackageFile, file));
                }
                loadPackage(msPackage);
                if (fPackage == null) {
                    throw new IllegalStateException("The file has not been loaded yet in project image");
                }
                // Registered only after a successful load, and only once, since later calls find
                // fPackage set.
                fPackage.addPropertyChangeListener(this);
            } catch (InterruptedException e) {
                // An interrupted load leaves the package null without recording an error, so a
                // later call tries again.
                fPackage = null;
            } catch (Exception e) {
                String itemID = "";
                if (msPackage != null) {
                    itemID = msPackage.getName();
                } else if (fInput != null) {
                    itemID = fInput.getName();
                }
                // Any other failure, including the IllegalStateExceptions above, is added to
                // fStatus and the method returns null.
                reportError(e, new StringBuilder("ErrorState while loading package " ).append( itemID ).toString());
            }
        }
        return fPackage;
    }

    private void loadPackage(MSPackage msPackage)
            throws CoreException, InvocationTargetException, InterruptedException {
        scriptor.generic.kernel.Package pkg = GenerationViewUtils.loadPackage(getScriptor(), msPackage);
        setPackage(pkg);
    }

    public List<Category> getCategories() {
        if (fCategories == null) {
            fCategories = new ArrayList<Category>();
        }
        // Callers get a read-only view; changes go through setCategories, and a null list passed
        // there is replaced by an empty one on the next read.
        return Collections.unmodifiableList(fCategories);
    }
    // The packageelement may be not related with the new categories
    public void setCategories(List<Category> categories) {
        // Clearing the element keeps it from pointing into a category that is no longer selected.
        fCategories = categories;
        setPackageElement(null);
    }

    public MetaObjectFacade getMetaObject() {
        return fMetaObject;
    }

    // The packageelement may be not related with the metaobject
    public void setMetaObject(MetaObjectFacade aMetaObject) {
        MetaObjectFacade oldMeta = fMetaObject;
        fMetaObject = aMetaObject;
        // Categories are cleared only when a previous non-null meta object is replaced by a
        // different one; the first assignment from null keeps them.
        if (oldMeta != null && !oldMeta.equals(fMetaObject)) {
            setCategories(Collections.<Category>emptyList());
        }
    }

    public Scriptor getScriptor() throws CoreException {
        if (fScriptor == null) {
            // Obtained once from the factory and reused for loading and for the artefact check in
            // getStatus.
            fScriptor = IScriptorFactory.INSTANCE.getScriptor();
        }
        return fScriptor;
    }

    public IFile getPackageFile() {
        // Sources are tried in order: the editor input's file, the artefact's workspace file, then
        // the loaded package's artefact. A null result is not cached, so the lookup repeats on the
        // next call.
        if (fPkgFile == null) {
            IFile result = null;
            if (fInput != null) {
                result = fInput.getFile();
            }
            if (result == null && fArtefact != null) {
                result = IGenerationArtefactUtils.INSTANCE.getWorkspaceFile(fArtefact);
            }
            if (result == null && fPackage != null && fPackage.getArtefact() != null) {
                result = IGenerationArtefactUtils.INSTANCE.getWorkspaceFile(fPackage.getArtefact());
            }
            fPkgFile = result;
        }
        return fPkgFile;
    }

    public MSPackage getArtefact() {
        if (fArtefact == null) {
            // Can throw when the status is not OK, which also affects callers such as isReadOnly
            // and hashCode.
            checkState();
            if (fPackage != null && fPackage.getArtefact() != null) {
                fArtefact = fPackage.getArtefact();
            } else {
                IFile file = getPackageFile();
                if (file != null) {
                    // Without a loaded package the artefact is resolved from the bundle symbolic
                    // name of the MIA Studio project containing the file.
                    IProject project = IProjectUtils.getMiaStudioContainerProject(file);
                    if (project != null) {
                        try {
                            String bundleSymbolicName = IProjectUtils.getBundleSymbolicName(project);
                            fArtefact = (MSPackage) IGenerationArtefactUtils.INSTANCE.getWorkspaceArtefact(bundleSymbolicName, file);
                        } catch (CoreException e) {
                            // On failure the artefact stays null and the status now carries the
                            // CoreException's status.
                            reportError(e, null);
                        }
                    }
                }
            }
        }
        return fArtefact;
    }

    private void reportError(Throwable error, String prefixMsg) {
        IStatus newStatus = null;

        // A CoreException keeps its own status; other errors are wrapped, with an
        // InvocationTargetException unwrapped to its target so the real cause is shown.
        if (error instanceof CoreException) {
            newStatus = ((CoreException) error).getStatus();
        } else {
            Throwable rawError = error;
            if (error instanceof InvocationTargetException) {
                rawError = ((InvocationTargetException) error).getTargetException();
            }
            newStatus = new Status(IStatus.ERROR, "com.mia.studio.generation.ui.jface",
                    new StringBuilder(String.valueOf(prefixMsg)).append( " : " ).append( rawError.getMessage()).toString(), rawError);

        }
        // The first error is stored as is; the second turns fStatus into a MultiStatus holding
        // both, and later ones are appended to it.
        if (fStatus == null) {
            fStatus = newStatus;
        } else {
            if (!(fStatus instanceof MultiStatus)) {
                MultiStatus mStatus = new MultiStatus("com.mia.studio.generation.ui.jface", IStatus.ERROR, Messages.PackageEditorInput_InvalidInput, null);
                mStatus.add(fStatus);
                mStatus.add(newStatus);
                fStatus = mStatus;

            } else {
                ((MultiStatus) fStatus).add(newStatus);
            }
        }
    }

    public IStatus getStatus() {
        IStatus result = null;

        if (fStatus == null) {
            // Only an artefact that is not yet loaded is checked with the Scriptor. That result is
            // cached even when OK, so the check runs once; a CoreException from getScriptor is
            // returned without caching. Other inputs report OK until an error is recorded.
            if (fArtefact != null &&
                    fPackage == null) {
                try {
                    fStatus = getScriptor().canUseArtefact(fArtefact);
                    result = fStatus;
                } catch (CoreException ex) {
                    result = ex.getStatus();
                }
            } else {
                result = Status.OK_STATUS;
            }
        } else {
            result = fStatus;
        }
        return result;
    }

    // Forces read-only mode and throws when the input status is not OK
    private void checkState() {
        IStatus state = getStatus();
        if (!state.isOK()) {
            fForceReadOnly = true;
            throw new IllegalStateException(getException(state));

        }
        // A passing check clears any earlier forced read-only mode.
        fForceReadOnly = false;
    }


    private static Throwable getException(IStatus state) {
        Throwable exception = null;

        if (state instanceof MultiStatus) {
            // Picks the first child that has an exception; if none has one the result is null and
            // checkState throws without a cause.
            for (IStatus statusChild : ((MultiStatus) state).getChildren()) {
                if (statusChild.getException() != null) {
                    exception = statusChild.getException();
                    break;
                }

            }
        } else {
            exception = state.getException();
        }
        return exception;
    }

    /*
     * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
     */
    public void resourceChanged(IResourceChangeEvent event) {
        // Only file-backed inputs react, because visit compares against the editor input's file.
        if (fInput != null && event.getDelta() != null) {
            try {
                event.getDelta().accept(PackageEditorInput.this);
            } catch (CoreException e) {
                MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
            }
        }
    }

    /*
     * @see org.eclipse.core.resources.IResourceDeltaVisitor#visit(IResourceDelta)
     */
    public boolean visit(IResourceDelta delta) throws CoreException {
        IFile file = getPackageFile();
        // Keeps descending while a package file exists, and stops at the resource that is the
        // input's file.
        boolean traverse = file != null;

        if (file != null && fInput.getFile().equals(delta.getResource())) {
            if (delta.getKind() == IResourceDelta.REMOVED) {
                IPackageEditor editor = IEditorUtils.INSTANCE.findPackageEditor(this);
                if (editor != null) {
                    editor = WorkbenchUtil.synchronize(IPackageEditor.class, editor);
                    // A deleted file closes the editor with false passed to close.
                    editor.close(false);
                }
            }
            traverse = false;
        }
        return traverse;
    }

    // called by pkg itself
    public void propertyChange(PropertyChangeEvent evt) {
        // Only events from the current package count; a "removed" property closes the editor,
        // passing true to close, unlike the file deletion path.
        if (evt.getSource().equals(fPackage)) {
            if (evt.getPropertyName().equals("removed")) {
                IPackageEditor editor = IEditorUtils.INSTANCE.findPackageEditor(this);
                if (editor != null) {
                    editor = WorkbenchUtil.synchronize(IPackageEditor.class, editor);
                    editor.close(true);
                }
            }
        }
    }

    public boolean isReadOnly() {
        // Read-only when the status forced it, for system packages, or when no workspace file
        // backs the input.
        if (fForceReadOnly || getArtefact() instanceof MSPackageSystem ||
                getPackageFile() == null) {
            return true;
        }
        return false;
    }


    public void saveProperties() throws CoreException {
        IFile file = getPackageFile();

        // Meta object, category and element are written only when present, so values saved earlier
        // stay on the file when the current one is missing; the parameter count is always written.
        if (file != null) {
            if (getMetaObject() != null) {
                file.setPersistentProperty(PROP_METAOBJECT, getMetaObject().getMetaObjectUnambiguousName());
            }
            if (!getCategories().isEmpty()) {
                Category category = getCategories().get(0);
                file.setPersistentProperty(PROP_CATEG_NAME, category.getName());
            }
            if (getPackageElement() != null) {
                file.setPersistentProperty(PROP_ELEMENT_NAME, getPackageElement().getName());
            }
            // -1 marks an element that is not a MOFAction, e.g. a scenario; a MOFAction with two
            // parameters stores "2".
            int paramCount = -1;
            if (getPackageElement() instanceof MOFAction) {
                paramCount = ((MOFAction) getPackageElement()).getParameters().length;
            }
            file.setPersistentProperty(PROP_PARAM_COUNT, String.valueOf(paramCount));
        }
    }

    public void updateFromProperties() throws CoreException {
        IFile file = getPackageFile();

        if (file != null) {
            String categoryName = file.getPersistentProperty(PROP_CATEG_NAME);
            String metaObjectName = file.getPersistentProperty(PROP_METAOBJECT);
            String elementName = file.getPersistentProperty(PROP_ELEMENT_NAME);

            scriptor.generic.kernel.Package pkg = getPackage();
            MetaObjectFacade metaObject = null;
            Category category = null;
            PackageElement element = null;

            // The selection is rebuilt as a chain, meta object by name, then category, then
            // element, and stops at the first link that cannot be resolved.
            if (metaObjectName != null && pkg != null) {
                try {
                    metaObject = pkg.getMetamodelScriptsManager().getMetaObjectFacade(metaObjectName);

                } catch (NoSuchMetaObjectException e) {
                    DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), e.getMessage());
                }
            }
            if (categoryName != null && metaObject != null) {
                category = metaObject.getCategory(categoryName);
            }
            if (category != null && elementName != null) {
                String paramCountStr = file.getPersistentProperty(PROP_PARAM_COUNT);
                int paramCount = -1;
                try {
                    // A missing property makes Integer.valueOf fail; the exception is logged and
                    // the count stays -1.
                    paramCount = Integer.valueOf(paramCountStr);
                } catch (Exception ex) {
                    DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex.getMessage());
                }
                if (paramCount == -1) {
                    // With -1, the first scenario whose name matches is taken; otherwise the
                    // action is looked up by name and parameter count, e.g. "2" gives
                    // Signature(name, 2).
                    for (Iterator<Scenario> it = category.getScenarios().iterator(); it.hasNext() && element == null;) {
                        Scenario scn = it.next();
                        if (elementName.equals(scn.getName())) {
                            element = scn;
                        }
                    }
                } else {
                    element = category.getAction(new ManageableAction.Signature(elementName, paramCount));
                }
            }
            if (element != null) {
                // Order matters: setMetaObject may clear the categories and setCategories clears
                // the element, so the element has to be set last.
                setMetaObject(element.getMetaObjectFacade());
                setCategories(Arrays.asList(element.getCategory()));
                setPackageElement(element);
            }
        }
    }



    @Override
    public int hashCode() {
        // The hash depends only on the artefact, and getArtefact can throw when the status is not
        // OK.
        MSArtefact artefact = getArtefact();
        final int prime = 31;
        int result = 1;
        result = prime * result + ((artefact == null) ? 0 : artefact.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (this == obj) {
            result = true;

        } else if (obj == null) {
            result = false;

        } else if (getClass() != obj.getClass()) {
            result = false;

        } else {
            // Two inputs are equal when their loaded packages are equal; both packages may be
            // loaded here, and both null also counts as equal.
            PackageEditorInput other = (PackageEditorInput) obj;
            scriptor.generic.kernel.Package pkg = getPackage();
            scriptor.generic.kernel.Package otherPkg = other.getPackage();

            result = safeEquals(pkg, otherPkg);
        }
        return result;
    }

    /**
     * Treats two nulls as equal and otherwise uses the first object's equals.
     */
    private static boolean safeEquals(Object obj1, Object obj2) {
        if ((obj1 == null && obj2 == null)
                || (obj1 != null && obj1.equals(obj2))) {
            return true;
        }
        return false;

    }
}
