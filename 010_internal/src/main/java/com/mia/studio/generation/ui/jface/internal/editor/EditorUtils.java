/*
 * Implements the editor utilities that open, find and drive package editors in the workbench.
 * Lookups go through one lazily built EditorTracker. On first use the tracker is hooked to the
 * active window's part service, and from then on it keys open editors by their edited artefact. To
 * open a package editor, the code first asks the tracker for an editor with the same key and
 * activates it. Otherwise it opens a multi-page editor whose navigator and content panes share one
 * input, and in both cases it reveals the requested element. Actions from another bundle are first
 * mapped to their counterpart in that bundle's own loaded package. Generated Java file names are
 * decoded back into meta object, action name and parameter count.
 */
package com.mia.studio.generation.ui.jface.internal.editor;

import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditor;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditorInput;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageInnerEditor;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.PackageEditor;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.PackageEditorInput;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiEditorInput;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectLoadingHandler;
import scriptor.generic.kernel.ProjectManager;
import scriptor.generic.kernel.Scenario;

/**
 * Final implementation of the {@link IEditorUtils} interface. The methods implemented here can then be used to save
 * and/or retrieve an artefact inside the editors map as well as the methods offering a syntax reduction of the
 * {@link IEditorUtils#INSTANCE} methods and features.
 * 
 */
final class EditorUtils implements IEditorUtils {
    /** Editor tracker. */
    private EditorTracker editorTracker;

    /**
     * {@inheritDoc}
     */
    @Override
    public EditorTracker getTracker() {
        // The tracker is built once and reused, and the listener registration below is attempted
        // only on that first call.
        if (editorTracker == null) {
            editorTracker = new EditorTracker();
            IPartService partService = null;

            final IWorkbench workbench = PlatformUI.getWorkbench();
            IWorkbenchWindow window = null;
            if (workbench != null) {
                window = workbench.getActiveWorkbenchWindow();
            }
            if (window != null) {
                partService = window.getPartService();
            }

            // Without a part service the tracker is still returned, but partOpened and partClosed
            // never reach it. Lookups then find nothing unless track is called directly.
            if (partService == null) {
                MiaStudioLogger.logWarning("Unable to locate the part service, editor tracking will be disable.", //$NON-NLS-1$
                        GenerationUiJfacePlugin.getDefault());
            }
            else {
                partService.addPartListener(editorTracker);
            }
        }

        return editorTracker;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IPackageEditor getActivePackageEditor() {
        IPackageEditor pkgEditor = null;

        final IEditorPart editorPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .getActiveEditor();
        // An IPackageInnerEditor is resolved to its master editor, so either kind of active editor
        // yields the same package editor; any other active editor, or none, yields null.
        if (editorPart instanceof IPackageEditor) {
            pkgEditor = (IPackageEditor) editorPart;
        }
        else if (editorPart instanceof IPackageInnerEditor) {
            pkgEditor = ((IPackageInnerEditor) editorPart).getMasterEditor();
        }

        return pkgEditor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IPackageEditor openPackageEditorFor(final PackageElement action) {
        // Resolves the element to the copy that can be edited. Null means the project could not be
        // loaded or no matching action or scenario was found, and then nothing is opened.
        final PackageElement editableAction = getBaseEditablePackageElement(action);
        IPackageEditor result = null;
        if (editableAction == null) {
            MiaStudioLogger.logError("Could not retrieve Package and PackageElement to open in package editor for action : " + action, //$NON-NLS-1$
                    GenerationUiJfacePlugin.getDefault());
        }
        else {
            // The editor input is built from the element's own package and meta object facade,
            // with its single category wrapped in a list.
            result = openPackageEditorFor(editableAction.getPackage(), editableAction.getMetaObjectFacade(), Arrays
                .asList(editableAction.getCategory()), editableAction);
        }
        return result;
    }

    /**
     * Try to retrieve an editor according to the artefact metamodel, metacomponent and category. If none exist, create
     * the editor displaying given element.
     * 
     * @param aPackage the package containing the wanted element.
     * @param aMetaObject the meta object containing the wanted element.
     * @param aCategory the category of the wanted element.
     * @param packageElement the element to be revealed when opening the editor or on focus.
     * @return the package editor displaying given element.
     */
    private IPackageEditor openPackageEditorFor(final scriptor.generic.kernel.Package aPackage,
            final MetaObjectFacade aMetaObject, final List<Category> aCategory, final PackageElement packageElement) {
        // The element is stored in the input so that the found or newly opened editor can reveal
        // it.
        final PackageEditorInput pkgInput = new PackageEditorInput(aPackage, aMetaObject, aCategory, packageElement);
        return openPackageEditor(pkgInput);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IPackageEditor openPackageEditor(final IPackageEditorInput pkgInput) {
        // The tracker key comes from the input's artefact, not its element. Asking for another
        // element of an already open package therefore reuses that editor and only reveals the new
        // element.
        PackageElement toReveal = pkgInput.getPackageElement();
        // Attempt to find the package editor.
        // The package editor must own an input that has the same properties.
        PackageEditor editor = (PackageEditor) findPackageEditor(pkgInput);

        if (editor == null) {
            // An input without an element is refreshed from its stored properties to find one. Any
            // failure there is only debug-logged, including an input that is not a
            // PackageEditorInput, and the editor opens without revealing anything.
            if (toReveal == null) {
                try {
                    ((PackageEditorInput) pkgInput).updateFromProperties();
                    toReveal = pkgInput.getPackageElement();
                }
                catch (final Exception ex) {
                    // no element to reveal, continue anyway...
                    DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex.getMessage());
                }
            }

            // Both panes receive the same input object. The first two ids name the navigator and
            // element container editors, and the last id names the enclosing package editor.
            try {
                // Open the editor
                // - use a multi editor input that provide navigation pane and element content pane
                final IEditorPart openedEditor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                    .getActivePage(),
                        new MultiEditorInput(new String[] {
                            "com.mia.studio.generation.ui.jface.editors.packageNavigator", "com.mia.studio.generation.ui.jface.editors.packageElementContainer" }, //$NON-NLS-1$ //$NON-NLS-2$
                            new IEditorInput[] { pkgInput, pkgInput }),
                        "com.mia.studio.generation.ui.jface.packageEditor"); //$NON-NLS-1$

                // If the workbench returns some other editor type, editor stays null and nothing
                // is revealed.
                if (openedEditor instanceof PackageEditor) {
                    editor = (PackageEditor) openedEditor;
                }
            }
            catch (final PartInitException e) {
                // An editor that fails to initialize is logged as a warning and the method returns
                // null.
                MiaStudioLogger.logWarning(e, e.getMessage(), GenerationUiJfacePlugin.getDefault());
                // stop silently
            }
        }
        else {
            // Activate the editor
            editor.getSite().getPage().activate(editor);
        }

        // Revealing runs both for an editor found and activated and for one just opened.
        if ((editor != null) && (toReveal != null)) {
            editor.revealPackageElement(toReveal, true);
        }

        return editor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IPackageEditor openPackageEditorFromPath(final IPath path) {
        // A path that maps to no artefact file falls back to the smallest workspace file for that
        // path.
        IFile file = IFileUtils.getArtefactFileFromPath(path);
        if (file == null) {
            file = IFileUtils.getSmallestWorkspaceFileFromPath(path);
        }

        final IFileEditorInput input = new FileEditorInput(file);
        final PackageEditorInput pkgInput = new PackageEditorInput(input);
        return openPackageEditor(pkgInput);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IPackageEditor findPackageEditor(final IPackageEditorInput input) {
        // All lookups share the one tracker, so they can return only editors it has tracked since
        // it was registered.
        return getTracker().findEditor(input);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IPackageEditor findPackageEditor(final MSPackage artifact) {
        // Each overload wraps its argument in a PackageEditorInput only to compute the tracker
        // key.
        return findPackageEditor(new PackageEditorInput(artifact));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IPackageEditor findPackageEditor(final IFile artefactResource) {
        return findPackageEditor(new PackageEditorInput(new FileEditorInput(artefactResource)));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IPackageEditor findPackageEditor(final PackageElement element) {
        // The element is mapped to its package's artefact, so any element of an open package finds
        // that package's editor.
        return findPackageEditor(new PackageEditorInput(element.getPackage().getArtefact()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void closeAllEditors(final boolean save) {
        // Closes every editor of the active page, not only package editors; save decides whether
        // dirty editors are saved.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(save);
    }

    /**
     * Retrieve the editable action, the real action that can be edited.
     * 
     * @param askedAction the action
     * @return the real action.
     */
    private static PackageElement getBaseEditablePackageElement(final PackageElement askedAction) {
        PackageElement editableAction = null;
        // System elements, and elements whose project bundle equals the package artefact's bundle,
        // are edited as they are. Any other element is looked up again in the package loaded from
        // the artefact's own bundle.
        if (askedAction.isSystem()) {
            editableAction = askedAction;
        }
        else {
            final MSPackage artefact = askedAction.getPackage().getArtefact();
            final String artefactBundle = artefact.getBundleSymbolicName();

            if (askedAction.getPackage().getProject().getBundleSymbolicName().equals(artefactBundle)) {
                editableAction = askedAction;
            }
            else {
                scriptor.generic.kernel.Package pkg = null;
                try {
                    // Load failures are logged and leave pkg null, so the method returns null.
                    pkg = loadPackage(artefact);
                }
                catch (final CoreException e) {
                    MiaStudioLogger.logError(e, e.getMessage(), GenerationUiJfacePlugin.getDefault());
                }
                catch (final InvocationTargetException e) {
                    MiaStudioLogger.logError(e, e.getMessage(), GenerationUiJfacePlugin.getDefault());
                }
                catch (final InterruptedException e) {
                    MiaStudioLogger.logWarning(e, e.getMessage(), GenerationUiJfacePlugin.getDefault());
                }

                if (pkg != null) {
                    // The counterpart is matched by signature or scenario name, not by identity.
                    editableAction = getBasePackageElement(askedAction, pkg);
                }
            }
        }

        return editableAction;
    }

    /**
     * Retrieve the package of the artefact.
     * 
     * @param msPackage The artefact containing the package.
     * @return the package
     * @throws CoreException if something wrong occurs during the loading.
     */
    private static scriptor.generic.kernel.Package loadPackage(final MSPackage msPackage) throws CoreException,
            InvocationTargetException, InterruptedException {
        final ProjectManager projectManager = IScriptorFactory.INSTANCE.getScriptor().getProjectManager();
        // The project is looked up by the package artefact's bundle symbolic name, and the loading
        // dialog appears only when none is loaded yet.
        Project loadedProject = projectManager.getProject(msPackage.getBundleSymbolicName());
        if (loadedProject == null) {
            // Project is not known
            final ProgressMonitorDialog dialog = new ProgressMonitorDialog(PlatformUI.getWorkbench().getDisplay()
                .getActiveShell());
            // With fork and cancelable both false, loading runs in the UI thread under a modal
            // progress dialog that cannot be cancelled. Exceptions from the runnable reach the
            // caller.
            dialog.run(false, false, new IRunnableWithProgress() {
                @Override
                public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    projectManager.loadProject(msPackage, new ProjectLoadingHandler.BasicHandler2(monitor));
                }
            });

            // The project is fetched again after loading, since the value returned by loadProject
            // is not kept here.
            loadedProject = projectManager.getProject(msPackage.getBundleSymbolicName());
        }

        return loadedProject.getPackage(msPackage);
    }

    /**
     * Extract the base package element from the package name.
     * 
     * @param askedAction The name of the package element.
     * @param basePackage the package from which the package element whould be extracted.
     * @return the extracted package element.
     */
    private static PackageElement getBasePackageElement(final PackageElement askedAction,
            final scriptor.generic.kernel.Package basePackage) {
        PackageElement editableAction = null;

        if (askedAction instanceof MOFAction) {
            // A MOFAction is matched by signature and a Scenario by name. When several match, the
            // first one the collection yields is taken, and any other element type gives null.
            final Collection<MOFAction> actions = basePackage.getActions(((MOFAction) askedAction).getSignature());
            if ((actions != null) && !actions.isEmpty()) {
                editableAction = actions.iterator().next();
            }
        }
        else if (askedAction instanceof Scenario) {
            final List<Scenario> scenaris = basePackage.getScenarios(((Scenario) askedAction).getName());
            if ((scenaris != null) && !scenaris.isEmpty()) {
                editableAction = scenaris.iterator().next();
            }
        }

        return editableAction;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IStatus openPackageEditor(final IFile file) {
        // The status starts as OK and is replaced only on failure. A file that is neither a
        // package artefact nor a generated Java file still returns OK without opening anything.
        IStatus status = Status.OK_STATUS;
        String bundleSymbolicName = null;
        MSArtefact artefact = null;
        try {
            bundleSymbolicName = IProjectUtils.getBundleSymbolicName(file.getProject());
            artefact = IGenerationArtefactUtils.INSTANCE.getWorkspaceArtefact(bundleSymbolicName, file);
        }
        catch (final Exception ex) {
            // A failed lookup sets an error status but does not stop the method. artefact stays
            // null, and the Java-file branch still runs if the bundle name was found.
            status = new Status(IStatus.ERROR, "com.mia.studio.generation.ui.jface", MessageFormat.format( //$NON-NLS-1$
                    Messages.EditorUtils_InvalidPackageEditorInput, file));
        }

        if (artefact instanceof MSPackage) {
            openPackageEditor(new PackageEditorInput((MSPackage) artefact));
        }
        else if ((bundleSymbolicName != null) && "java".equals(file.getLocation().getFileExtension())) { //$NON-NLS-1$
            try {
                final String packageName = file.getPersistentProperty(MOFAction.PROPERTY_PACKAGE);
                scriptor.generic.kernel.Package pkg = null;
                if (packageName != null) {
                    final MSPackage msPackage = (MSPackage) IGenerationArtefactUtils.INSTANCE.findArtefact(
                            bundleSymbolicName, packageName);
                    pkg = IScriptorFactory.INSTANCE.getScriptor().getProjectManager()
                        .loadProject(msPackage, ProjectLoadingHandler.NULL_HANDLER).getPackage(msPackage);
                }

                if (pkg != null) {
                    // No line is passed, so the editor only reveals the action.
                    gotoAction(pkg, file.getLocation().lastSegment(), null);
                }
            }
            catch (final CoreException e) {
                // A CoreException keeps its own status, and any other exception is wrapped in an
                // error status.
                status = e.getStatus();
            }
            catch (final Exception ex) {
                status = new Status(IStatus.ERROR, "com.mia.studio.generation.ui.jface", ex.getMessage(), ex); //$NON-NLS-1$
            }
        }

        return status;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void gotoAction(final scriptor.generic.kernel.Package aPackage, final String path, final Integer line) {
        // Decode the path to find metaObject and action name.
        final int index1 = path.lastIndexOf("__"); //$NON-NLS-1$

        String name = null;
        String metaObject = null;
        int paramCount = 0;
        // A trailing '_' plus digits is read as the parameter count; the greedy first group keeps
        // any earlier underscores in the name.
        final Pattern actionSignatureWithParamPattern = Pattern.compile("(.+)(_)(\\d+)$"); //$NON-NLS-1$
        // A path with no "__" leaves name and metaObject null, and nothing is opened. Example:
        // "a_b__Class__run_2_x.java" has its last "__" before "run". metaObject becomes
        // "a_b__Class", then "a_b:Class", then "a.b:Class". The last '_' sits before "x.java", so
        // nameWithParams is "run_2", which the pattern splits into name "run" and paramCount 2.
        if (index1 > -1) {
            // Order matters: "__" becomes ':' before single underscores become dots, otherwise the
            // separator would turn into two dots.
            metaObject = path.substring(0, index1).replaceAll("__", ":").replace('_', '.'); //$NON-NLS-1$ //$NON-NLS-2$

            final int index2 = path.lastIndexOf('_');
            final String nameWithParams = path.substring(index1 + 2, index2);
            final Matcher matcher = actionSignatureWithParamPattern.matcher(nameWithParams);

            if (matcher.matches()) {
                name = matcher.group(1);
                paramCount = matcher.group(3) == null ? 0 : Integer.valueOf(matcher.group(3));
            }
            else {
                // Without a trailing count, the whole segment is the name and paramCount stays 0.
                name = nameWithParams;
            }

        }

        // Restore the '$' separator of the special action suffixes.
        if ((name != null) && (metaObject != null)) {
            // A known suffix after the last underscore gets its '$' back, so "run_Precondition"
            // becomes "run$Precondition"; the escaped dollar in the replacement is a literal
            // character between the two groups.
            gotoAction(aPackage, metaObject, name.replaceAll(
                    "(.+)_(Filename|Postaction|BeginTag|EndTag|Precondition|PreAction)", "$1\\$$2"), paramCount, line); //$NON-NLS-1$//$NON-NLS-2$
        }
    }

    /**
     * Opens the package editor on the given action and moves to the given line.
     * 
     * @param aPackage the package containing the action.
     * @param metaObject the meta object of the action.
     * @param name the action name.
     * @param paramCount the number of parameters of the action.
     * @param line the one-based line to go to, or null.
     */
    public void gotoAction(final scriptor.generic.kernel.Package aPackage, final String metaObject, final String name,
            final int paramCount, final Integer line) {
        // An unknown meta object is only debug-logged and leaves action null, so nothing opens.
        MOFAction action = null;
        try {
            action = aPackage.getMetamodelScriptsManager().getMetaObjectFacade(metaObject)
                .getAction(new ManageableAction.Signature(name, paramCount));
        }
        catch (final NoSuchMetaObjectException e) {
            DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), e.getMessage());
        }

        if (action != null) {
            // Opening goes through IEditorUtils.INSTANCE, which first maps the action to its
            // editable copy.
            final IPackageEditor editor = IEditorUtils.INSTANCE.openPackageEditorFor(action);
            if (editor != null && line != null) {
                editor.gotoLine(line - 1);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IEditorPart getActiveWorkbenchEditor() {
        // Each step is null-checked, so a missing workbench, window, page or active editor yields
        // null.
        IEditorPart part = null;
        final IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window = null;
        IWorkbenchPage page = null;
        if (workbench != null) {
            window = workbench.getActiveWorkbenchWindow();
        }
        if (window != null) {
            page = window.getActivePage();
        }
        if (page != null) {
            part = page.getActiveEditor();
        }
        return part;
    }
}
