/*
 * Shows the package element selected in a master package editor inside a single tab, using an
 * embedded editor chosen by element type. openElementEditor closes any previous embedded editor
 * and then creates a scenario editor, a template editor, a macro editor on the action's generated
 * Java file, or a read-only text editor. It wraps the result in an EmbeddedEditorContext and
 * builds the tab content around it. Macro editors are real workbench editors opened and then
 * hidden through a chain of dynamic proxies over the site, page and navigation history, so history
 * marks point at this part. Dirty state, saves, undo contexts, action handlers and context menus
 * of the embedded editor are forwarded to this part. closeElementEditor must run before another
 * element is opened and on dispose, because it saves a dirty embedded editor and schedules the job
 * that closes it.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.util.IBodyAware;
import com.mia.studio.common.core.util.IRegistration;
import com.mia.studio.common.core.util.ISourceFileAware;
import com.mia.studio.common.core.util.JobActivityWaiter;
import com.mia.studio.common.ui.jface.internal.editor.text.SafeElementStateListener;
import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.common.ui.jface.internal.viewers.SelectionProviderWrapper;
import com.mia.studio.generation.core.compilation.IPackageCompiler;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.template.TemplateEditor;
import com.mia.studio.generation.ui.jface.internal.editor.text.ActionDocumentProvider;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationViewUtils;
import com.mia.studio.generation.ui.jface.internal.view.script.IScriptReferences;
import com.mia.studio.generation.ui.jface.internal.view.script.ScriptsView;
import com.mia.studio.kernel.compiler.CompileException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewerExtension6;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.IUndoManagerExtension;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.AnnotationModelEvent;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelListener;
import org.eclipse.jface.text.source.IAnnotationModelListenerExtension;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.INavigationHistory;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.operations.UndoRedoActionGroup;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IElementStateListener;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.Template;

public class PackageElementEditorPart extends AbstractPackageInnerEditor {

    /**
     * Adapts one MOFAction to ISourceFileAware, with the generate flag fixed at construction and
     * forwarded to getSourceFile on every call. A CompileException is rewrapped as a CoreException
     * with ERROR status, so callers of TextUtil only have to handle CoreException.
     */
    static class ActionSourceFileProvider implements ISourceFileAware {
        private final MOFAction fAction;
        private final boolean fGenerate;

        public ActionSourceFileProvider(MOFAction action, boolean generate) {
            fAction = action;
            fGenerate = generate;
        }

        /* (non-Javadoc)
         * @see com.mia.studio.common.core.util.ISourceFileAware#getSourceFile()
         */
        @Override
        public IFile getSourceFile() throws CoreException {
            try {
                // createScriptEditorContent always passes false here; updateActionVisibleRegion
                // passes whatever flag its caller chose.
                return fAction.getSourceFile(fGenerate);
            } catch (CompileException ex) {
                throw new CoreException(new Status(
                        IStatus.ERROR,
                        "com.mia.studio.generation.ui.jface", //$NON-NLS-1$
                        ex.getMessage(),
                        ex));
            }
        }
    }

    /**
     * Registered on the annotation model of each macro or template editor by
     * installAnnotationModelListener. Each newly added annotation of the JDT error type is handed
     * to updateAnnotationPosition, which moves it relative to the embedded editor's highlight
     * range.
     */
    class AnnotationModelListener implements IAnnotationModelListener, IAnnotationModelListenerExtension {

        private static final String JAVA_ERROR_ANNOTATION = "org.eclipse.jdt.ui.error"; //$NON-NLS-1$

        @Override
        public void modelChanged(AnnotationModelEvent event) {
            // Only added annotations are looked at; changed and removed ones are ignored, and an
            // event that adds nothing leaves the model untouched.
            final Annotation[] annotations= event.getAddedAnnotations();
            if (annotations.length > 0)
                annotationAdded(event.getAnnotationModel(), annotations);
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.text.source.IAnnotationModelListener#modelChanged(org.eclipse.jface.text.source.IAnnotationModel)
         */
        @Override
        public void modelChanged(IAnnotationModel model) {
            // Routes the older model-only callback through the event-based one, so both callbacks
            // share the same filtering.
            modelChanged(new AnnotationModelEvent(model));
        }

        private void annotationAdded(IAnnotationModel model, Annotation[] annotations) {
            for (Annotation annotation : annotations) {
                // The match is on the type string, so warnings, tasks and any other annotation
                // type are left where the model put them.
                if (JAVA_ERROR_ANNOTATION.equals(annotation.getType())) {
                    final Position pos = model.getPosition(annotation);
                    // The cast requires the listened model to be a concrete AnnotationModel; any
                    // other implementation would raise a ClassCastException here.
                    updateAnnotationPosition((AnnotationModel) model, annotation, pos);
                }
            }
        }

    }

    /**
     * Receives document provider events for every text editor this part creates. It is always used
     * through the SafeElementStateListener in fEltStateListener, which safeRun mutes during saves.
     * Dirty changes are relayed to this part, and content replacement of a MOFAction file reloads
     * the visible region in the background.
     */
    class ElementStateListener implements IElementStateListener {

        /* (non-Javadoc)
         * @see org.eclipse.ui.texteditor.IElementStateListener#elementMoved(java.lang.Object, java.lang.Object)
         */
        @Override
        public void elementMoved(Object originalElement, Object movedElement) {
            // nothing here
        }

        /* (non-Javadoc)
         * @see org.eclipse.ui.texteditor.IElementStateListener#elementDirtyStateChanged(java.lang.Object, boolean)
         */
        @Override
        public void elementDirtyStateChanged(Object element, boolean isDirty) {
            // isDirty on this part reads the embedded editor, so firing PROP_DIRTY here is enough
            // for the master editor to pick up the new state.
            dirtyStateChanged();
        }

        /* (non-Javadoc)
         * @see org.eclipse.ui.texteditor.IElementStateListener#elementDeleted(java.lang.Object)
         */
        @Override
        public void elementDeleted(Object element) {
            // nothing here
        }

        /* (non-Javadoc)
         * @see org.eclipse.ui.texteditor.IElementStateListener#elementContentReplaced(java.lang.Object)
         */
        @Override
        public void elementContentReplaced(Object element) {
            // Only file-backed inputs are handled, the same condition under which
            // elementContentAboutToBeReplaced switched redraw off, so the two stay paired.
            if (element instanceof FileEditorInput) {
                final IFile file = ((FileEditorInput)element).getFile();
                // take care to read-only files
                if (file.isReadOnly()) {
                    try {
                        IFileUtils.setReadOnly(file, false);
                    } catch (CoreException ex) {
                        DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex.getMessage());
                    }
                }
                // reload action body
                final PackageElement packageElement = getEditorInput().getPackageElement();
                if (packageElement instanceof MOFAction) {
                    // The visible region is recomputed in a workspace job, so reading the action's
                    // source file does not run on the event thread.
                    final WorkspaceJob job = new WorkspaceJob("") { //$NON-NLS-1$
                        /* (non-Javadoc)
                         * @see org.eclipse.core.resources.WorkspaceJob#runInWorkspace(org.eclipse.core.runtime.IProgressMonitor)
                         */
                        @Override
                        public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                            try {
                                // Passes false as the generate flag, whereas createMacroEditor
                                // opened the file with getSourceFile(true).
                                updateActionVisibleRegion((MOFAction) packageElement, false);
                            } finally {
                                // The finally block undoes the redraw-off and wait-cursor state
                                // set in elementContentAboutToBeReplaced, even when updating the
                                // visible region throws.
                                final Control control = getTextWidget();
                                if (control != null && !control.isDisposed()) {
                                    // Widget calls have to run on the display thread, hence the
                                    // asyncExec from the job thread.
                                    getSite().getShell().getDisplay().asyncExec(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The text widget may already be disposed when the
                                            // runnable runs, for example if the element editor was
                                            // closed in the meantime.
                                            if (control.isDisposed()) return;
                                            control.setRedraw(true);
                                            // The saved cursor is removed from the control data
                                            // once restored, so the next replacement cycle stores
                                            // a fresh one.
                                            final Cursor cursor = (Cursor) control.getData(OLD_CURSOR);
                                            if (cursor != null) {
                                                control.setCursor(cursor);
                                                control.setData(OLD_CURSOR, null);
                                            }
                                        }
                                    });
                                }
                            }
                            return Status.OK_STATUS;
                        }
                    };
                    // As a system job it runs without a progress entry in the UI.
                    job.setSystem(true);
                    job.schedule();
                }
            }
        }

        /* (non-Javadoc)
         * @see org.eclipse.ui.texteditor.IElementStateListener#elementContentAboutToBeReplaced(java.lang.Object)
         */
        @Override
        public void elementContentAboutToBeReplaced(Object element) {
            // This is the first half of a pair: it saves the current cursor under OLD_CURSOR,
            // switches redraw off and shows a wait cursor. It only acts for MOFAction elements that
            // come from a FileEditorInput, the only case elementContentReplaced undoes.
            final Control control = getTextWidget();
            if (control != null
                    && element instanceof FileEditorInput
                    && getEditorInput().getPackageElement() instanceof MOFAction) {
                control.setData(OLD_CURSOR, control.getCursor());
                control.setRedraw(false);
                control.setCursor(new Cursor(control.getDisplay(), SWT.CURSOR_WAIT));
            }
        }

    }
    /**
     * Handler for the site proxy returned by getInternalSite, which is given to the macro,
     * template and read-only editors. Every call goes to the real site except the no-argument
     * getPage, which returns a page proxy. That way, navigation-history calls made by the embedded
     * editor end up in PageProxy.
     */
    protected class SiteProxy implements InvocationHandler {
        private final IEditorSite fSite;
        private IWorkbenchPage fPage;

        public SiteProxy(IEditorSite site) {
            fSite = site;
        }

        public IEditorSite getSite() {
            return fSite;
        }

        public IWorkbenchPage getPage() {
            if (fPage == null) {
                // Built once per SiteProxy and cached; createProxy makes it implement every
                // interface of the real page's class.
                fPage = PackageElementEditorPart.<IWorkbenchPage>createProxy(
                        fSite.getPage().getClass(),
                        new PageProxy(fSite.getPage()));

            }
            return fPage;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object result;

            // Checking both the name and the empty parameter list keeps any overloaded getPage
            // going to the real site.
            if ("getPage".equals(method.getName()) //$NON-NLS-1$
                    && (method.getParameterTypes().length == 0)) {
                result = getPage();
            } else {
                result = method.invoke(fSite, args);
            }
            return result;
        }
    }

    /**
     * Forwards every page call to the real page except the no-argument getNavigationHistory, which
     * returns a cached NavigationHistoryProxy instead of the real history.
     */
    protected class PageProxy implements InvocationHandler {

        private final IWorkbenchPage fPage;
        private INavigationHistory fHistory;

        public PageProxy(IWorkbenchPage page) {
            fPage = page;
        }

        public IWorkbenchPage getPage() {
            return fPage;
        }

        public INavigationHistory getNavigationHistory() {
            if (fHistory == null) {
                // The real history is fetched only on first use and wrapped a single time.
                INavigationHistory originalHistory = fPage.getNavigationHistory();
                fHistory = PackageElementEditorPart.<INavigationHistory>createProxy(
                        originalHistory.getClass(),
                        new NavigationHistoryProxy(originalHistory));

            }
            return fHistory;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {

            Object result = null;

            // Every other method, including other overloads, goes straight to the real page
            // through reflection.
            if (isGetNavigationHistory(method)) {
                result = getNavigationHistory();
            } else {
                result = method.invoke(fPage, args);
            }
            return result;
        }

        public boolean isGetNavigationHistory(Method method) {
            if ("getNavigationHistory".equals(method.getName()) //$NON-NLS-1$
                    && (method.getParameterTypes().length == 0)) {

                return true;
            }
            return false;
        }

    }

    /**
     * Rewrites markLocation(IEditorPart) so the location is always recorded for this
     * PackageElementEditorPart instead of the embedded editor that made the call. The passed
     * editor is ignored and null is returned, matching the void result. All other history methods
     * pass through unchanged.
     */
    protected class NavigationHistoryProxy implements InvocationHandler {

        private final INavigationHistory fHistory;

        public NavigationHistoryProxy(INavigationHistory history) {
            fHistory = history;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            Object result = null;
            if (isMarkLocation(method)) {
                fHistory.markLocation(PackageElementEditorPart.this);
            } else {
                result = method.invoke(fHistory, args);
            }
            return result;
        }
        /**
         * Requires exactly one parameter of type IEditorPart, the workbench markLocation
         * signature; other methods with the same name are forwarded.
         */
        private boolean isMarkLocation(Method method) {
            if ("markLocation".equals(method.getName()) //$NON-NLS-1$
                    && method.getParameterTypes().length == 1
                    && IEditorPart.class.equals(method.getParameterTypes()[0])) {
                return true;
            }
            return false;
        }
    }

    /**
     * Pairs one embedded editor with the package element it shows and with the state listeners to
     * mute while it is written. Running it as a job, scheduled through dispose, saves a dirty Java
     * editor and closes the workbench editors on the same input. It then mutes the listeners and
     * disposes the embedded editor on the UI thread. safeRun wraps saves and refreshes with the
     * listeners muted.
     */
    class EmbeddedEditorContext extends Job {

        private final PackageElement fElement;
        private final IEditorPart fEditor;
        private List<SafeElementStateListener> fStateListeners;

        public EmbeddedEditorContext(IEditorPart editor, PackageElement element, List<SafeElementStateListener> stateListener) {
            // The element's name is read here, so the element must not be null; openElementEditor
            // only builds a context for a non-null element.
            super(MessageFormat.format("Closing editor of {0}", element.getName())); //$NON-NLS-1$
            fEditor = editor;
            fElement = element;
            fStateListeners = stateListener;
        }

        /**
         * For text editors, the list is replaced by the one TextUtil.convertStateListeners
         * returns; otherwise it keeps the value given to the constructor, which is null from
         * openElementEditor.
         */
        public void convertStateListeners() {
            if (fEditor instanceof ITextEditor) {
                fStateListeners = TextUtil.convertStateListeners((ITextEditor)fEditor);
            }
        }

        /* (non-Javadoc)
         * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
         */
        @Override
        protected IStatus run(IProgressMonitor monitor) {
            // run executes on a job thread; only the close and dispose calls below are posted to
            // the display thread.
            final IWorkbenchPage page = getEditorSite().getPage();
            final IEditorInput input = fEditor.getEditorInput();
            // Saving first means the close below, which passes false for saving, does not drop
            // edits made in a Java editor.
            ensureJavaEditorNotDirty(page);
            // then close the Java editor
            if (input instanceof IFileEditorInput) {
                // MATCH_INPUT finds the hidden workbench editor createMacroEditor opened on the
                // same source file, plus any other editor open on that input.
                final IEditorReference[] references = page.findEditors(input, null, IWorkbenchPage.MATCH_INPUT);
                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        page.closeEditors(references, false);
                    }
                });
            }
            // Listeners are muted before disposal, so tearing down the editor raises no dirty or
            // content events back into this part.
            if (fStateListeners != null) {
                for (SafeElementStateListener listener : fStateListeners) {
                    listener.setListening(false);
                }
            }

            TextUtil.removeInternalStateListeners(fEditor);
            // syncExec keeps the job running until the editor has been disposed on the UI thread.
            PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                public void run() {
                    fEditor.dispose();
                }
            });
            return Status.OK_STATUS;
        }
        /**
         * @return the editor
         */
        public IEditorPart getEditor() {
            return fEditor;
        }

        /**
         * @return the element
         */
        public PackageElement getElement() {
            return fElement;
        }

        /**
         * Runs a save or refresh with every element state listener muted, then waits for
         * auto-refresh and auto-build jobs before unmuting them. Resource events from those jobs,
         * if they finish within SAFE_RUNNABLE_WORKSPACE_JOIN_TIMEOUT, therefore reach muted
         * listeners. Progress has 150 units: 50 for the runnable and 100 for the wait.
         */
        public void safeRun(IRunnableWithProgress runnable, IProgressMonitor monitor) {
            // The fEditor and list checks guard only the per-editor listeners; this part's own
            // listener is muted in every case.
            if (fEditor != null && fStateListeners != null) {
                for (SafeElementStateListener listener : fStateListeners) {
                    listener.setListening(false);
                }
            }

            getElementStateListener().setListening(false);
            try {

                SubMonitor subMonitor = SubMonitor.convert(monitor);
                subMonitor.beginTask("...", 150); //$NON-NLS-1$
                runnable.run(subMonitor.newChild(50));

                JobActivityWaiter.waitForActivity(
                        Arrays.asList(ResourcesPlugin.FAMILY_AUTO_REFRESH,
                                ResourcesPlugin.FAMILY_AUTO_BUILD),
                        SAFE_RUNNABLE_WORKSPACE_JOIN_TIMEOUT,
                        subMonitor.newChild(100));

            } catch (Exception ex) {
                DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex.getMessage());
                return;
            } finally {
                if (fStateListeners != null) {
                    for (SafeElementStateListener listener : fStateListeners) {
                        listener.setListening(true);
                    }
                }
                getElementStateListener().setListening(true);
                // monitor may be null, as ensureJavaEditorNotDirty passes; SubMonitor.convert
                // accepts null.
                if (monitor != null) monitor.done();
            }
        }

        /**
         * Nothing is disposed directly: scheduling the job runs run in the background, so the
         * editor is closed after closeElementEditor has already returned.
         */
        public void dispose() {
            this.setSystem(true);
            this.schedule();
        }

        /**
         * Only a dirty editor that isJavaEditor accepts is saved; clean editors and other editor
         * kinds are left as they are.
         */
        public void ensureJavaEditorNotDirty(final IWorkbenchPage page) {
            // but first trigger a save !
            if (fEditor.isDirty() && PackageElementEditorPart.isJavaEditor(fEditor)) {
                // The save runs on the UI thread and is waited for, so the refresh below sees the
                // saved content.
                PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        page.saveEditor(getEditor(), false);
                    }
                });
                // refresh the (now synchronized !) java file
                if (fElement instanceof MOFAction) {
                    // For actions, the refresh runs through safeRun with a null monitor, so the
                    // state listeners stay muted while the saved file is reloaded from disk.
                    safeRun(new IRunnableWithProgress() {

                        @Override
                        public void run(IProgressMonitor monitor)
                                throws InvocationTargetException,
                                InterruptedException {
                            try {
                                IFile file = ((MOFAction) getElement()).getSourceFile(true);
                                if (file != null) {
                                    // Depth 1 (DEPTH_ONE) on a file refreshes just that file; the
                                    // join then waits for manual refresh jobs, and any failure is
                                    // only logged.
                                    file.refreshLocal(1, null);
                                    Job.getJobManager().join(ResourcesPlugin.FAMILY_MANUAL_REFRESH, null);
                                }
                            } catch (Exception ex) {
                                DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex.getMessage());
                            }
                        }

                    }, null);
                }

            }
        }
    }

    /**
     * Key under which the text widget's previous cursor is stored between
     * elementContentAboutToBeReplaced and the deferred restore in elementContentReplaced.
     */
    protected static final String OLD_CURSOR = ElementStateListener.class.getName() + ".oldCursor"; //$NON-NLS-1$

    public static final String EDITOR_ID = "com.mia.studio.generation.ui.jface.editors.packageElementContainer";	//$NON-NLS-1$
    /**
     * Timeout used when waiting for workspace jobs in a safe run.
     */
    private static final long SAFE_RUNNABLE_WORKSPACE_JOIN_TIMEOUT = 10000l;
    private CTabFolder fFolder;
    private CTabItem fTabItem;
    /**
     * Context of the element currently shown, or null when none is open; getEmbeddedEditor and
     * most methods treat null as having no editor.
     */
    private EmbeddedEditorContext fEmbeddedContext;
    /**
     * A single wrapped listener shared by every text editor this part creates; safeRun switches it
     * off and on around saves.
     */
    private final SafeElementStateListener fEltStateListener;
    private final AnnotationModelListener fAnnotationModelListener = new AnnotationModelListener();

    /**
     * Installed as the site's selection provider in init; its delegate is switched to the embedded
     * text editor's provider in basicUpdateActionBars and cleared in closeElementEditor.
     */
    private final SelectionProviderWrapper fSelectionProvider;
    /**
     * Lazily created proxy site returned by getInternalSite.
     */
    private IEditorSite fInternalSite;

    /**
     * Next one force re-open package element
     */
    private boolean fForceReopenNextSelection;
    /**
     * Holds the handle that removes the listener added by installTitleUpdater; it is null when no
     * title listener is installed.
     */
    private IRegistration fTitleUpdateRegistration;

    public PackageElementEditorPart() {
        super();
        fEltStateListener = new SafeElementStateListener(new ElementStateListener());
        fSelectionProvider = new SelectionProviderWrapper();
    }

    /**
     * Called by doInnerSave once the saved Java file's modification stamp has advanced. The
     * embedded undo history is discarded first, so undo cannot step back across the save. The user
     * code section of the saved file is then copied into the action's body through
     * TextUtil.retrieveUserCode, and the visible region is recomputed.
     */
    protected void actionSaved(final MOFAction action, IFile actionJavaFile) {
        clearEmbeddedUndoContext();
        TextUtil.retrieveUserCode(actionJavaFile, new IBodyAware() {
            @Override
            public void setBody(String newObject) {
                action.getCode().setBody(newObject);
            }
        });
        updateActionVisibleRegion(action, false);
    }

    /**
     * Reports clean when there is no input, the input is read-only or no embedded editor is open,
     * whatever the embedded editor's own state.
     */
    @Override
    public boolean isDirty() {
        boolean dirty = false;
        if (getEditorInput() != null && !getEditorInput().isReadOnly()) {
            final IEditorPart editor = getEmbeddedEditor();
            dirty = (editor != null && editor.isDirty());
        }
        return dirty;
    }

    @Override
    public void init(IEditorSite site, IEditorInput input)
        throws PartInitException {
        super.init(site, input);
        // The wrapper is installed only once, here; later changes only swap its delegate.
        site.setSelectionProvider(fSelectionProvider);
    }

    /**
     * Builds a section holding a tab folder with one tab that every embedded editor reuses.
     * Without a master editor, no controls are created.
     */
    public void createPartControl(Composite parent) {
        if (getMasterEditor() != null) {
            final Section section = getToolkit().createSection(parent, ExpandableComposite.SHORT_TITLE_BAR);
            fFolder = new CTabFolder(section, SWT.BORDER);
            section.setClient(fFolder);
            fTabItem = new CTabItem(fFolder, SWT.NONE);
            fFolder.setSelection(fTabItem);
            getToolkit().adapt(fFolder);
            setControl(fFolder);
        }
    }

    /**
     * Fills the single tab with a new composite holding the embedded editor's controls, then hooks
     * activation and dirty forwarding. For Java macro editors it restricts the visible region. It
     * tags the editor's control with the master editor, element and this part, and finishes text
     * editors in scriptEditorContentInitialized.
     */
    protected void createScriptEditorContent(
            String elementName,
            final IEditorPart elementEditorPart,
            final PackageElement packageElement) {
        fTabItem.setText(elementName);
        final Composite client = getMasterEditor().getToolkit().createComposite(fFolder, SWT.NONE);
        // A 2-pixel margin on each side separates the editor from the tab border.
        final FillLayout clientLayout = new FillLayout();
        clientLayout.marginHeight = 2;
        clientLayout.marginWidth = 2;
        client.setLayout(clientLayout);
        elementEditorPart.createPartControl(client);
        fTabItem.setControl(client);
        installActivationStrategy(client);
        // Each embedded editor gets its own listener, so its dirty changes become PROP_DIRTY on
        // this part.
        elementEditorPart.addPropertyListener(new IPropertyListener() {
            @Override
            public void propertyChanged(Object source, int propId) {
                if (IEditorPart.PROP_DIRTY == propId) {
                    dirtyStateChanged();
                }
            }
        });
        // The visible region is restricted only when all three hold: a file input, a Java editor
        // and a MOFAction element, using generate false.
        if (elementEditorPart.getEditorInput() instanceof IFileEditorInput
                && isJavaEditor(elementEditorPart)
                && getEditorInput().getPackageElement() instanceof MOFAction) {
            ITextEditor javaEditor = (ITextEditor) elementEditorPart;
            TextUtil.updateUserVisibleRegion(
                    javaEditor, new ActionSourceFileProvider(
                            (MOFAction) getEditorInput().getPackageElement(),
                            false));
        }
        // The data keys are class names, so code that only has the widget can get back to the
        // master editor, the element and this part.
        Control editorControl = elementEditorPart.getAdapter(Control.class);
        if (editorControl != null) {
            editorControl.setData(IPackageEditor.class.getName(), getMasterEditor());
            editorControl.setData(PackageElement.class.getName(), packageElement);
            editorControl.setData(PackageElementEditorPart.class.getName(), this);
        }
        if (elementEditorPart instanceof ITextEditor) {
            scriptEditorContentInitialized((ITextEditor) elementEditorPart, client, packageElement);
        }
    }
    /**
     * Walks the control tree with an explicit stack. When the embedded editor is a text editor,
     * only StyledText widgets get the activation hook; otherwise every control does. For example,
     * a composite holding a ruler canvas and a StyledText hooks just the StyledText for a text
     * editor, but all three controls for a scenario editor.
     */
    private void installActivationStrategy(Control parent) {
        Stack<Control> stack = new Stack<Control>();
        stack.push(parent);
        boolean inTextEditor = (getEmbeddedEditor() instanceof ITextEditor);
        while(!stack.isEmpty()) {
            Control ctrl = stack.pop();
            if (!inTextEditor || ctrl instanceof StyledText) {
                PackageEditor.hookActivationStrategy(this, ctrl);
            }
            if (ctrl instanceof Composite) {
                for (Control child : ((Composite) ctrl).getChildren()) {
                    stack.add(child);
                }
            }
        }
    }

    /**
     * Called right after a macro or template editor is created; without a document provider or
     * annotation model no listener is added, and JDT error annotations are then not repositioned.
     */
    protected final void installAnnotationModelListener(ITextEditor textEditor) {
        final IDocumentProvider provider = textEditor.getDocumentProvider();
        if (provider != null) {
            IAnnotationModel model = provider.getAnnotationModel(
                    textEditor.getEditorInput());
            if (model != null) {
                model.addAnnotationModelListener(fAnnotationModelListener);
            }
        }
    }

    /**
     * Resets the tab to the no-selection text and removes its control, then refreshes the actions
     * view of the package explorer. Does nothing once the folder is disposed.
     */
    protected void scriptEditorPartClosed() {
        if (!fFolder.isDisposed()) {
            fTabItem.setText(Messages.PackageEditor_NoScriptSelected);
            fTabItem.setControl(null);
            fFolder.layout(true);
            PackageNavigatorEditorPart part = null;
            if (getMasterEditor() != null) {
                part = getMasterEditor().getPackageExplorer();
            }
            if (part != null) {
                part.getActionsView().getViewer().refresh(true);
            }
        }
    }

    /**
     * Ignores a null element. Otherwise it reopens only when the force flag or parameter is set,
     * nothing is open, or the element differs by equals from the one shown. For example, selecting
     * the same action twice without force changes nothing on the second call except resetting the
     * flag.
     */
    public void openElementEditor(PackageElement packageElement, boolean force) {
        if (packageElement != null
                && (fForceReopenNextSelection
                || fEmbeddedContext == null
                || force
                || !packageElement.equals(fEmbeddedContext.getElement()))) {
            setPartName(packageElement.toString());
            // Closing comes before setPackageElement below, because the save in closeElementEditor
            // reads the old element from the input and then clears it.
            closeElementEditor();
            IEditorPart embeddedEditor = null;
            final PackageEditorInput editorInput = getMasterEditor().getPackageEditorInput();
            editorInput.setPackageElement(packageElement);
            String editorTitle = packageElement.getName();
            boolean isMacroEditor = false;
            // Scenarios get a ScenarioEditor. Non-system actions in a writable package get a
            // TemplateEditor for templates and a macro editor otherwise. System actions, or any
            // action in a read-only package, get the read-only text editor.
            if (packageElement instanceof Scenario) {
                embeddedEditor = createScenarioEditor((Scenario) packageElement);
            } else if (packageElement instanceof MOFAction) {
                // Actions are titled by their textual signature instead of their name;
                // installTitleUpdater keeps that title current.
                editorTitle = ((MOFAction) packageElement).getTextualSignature();
                if (!packageElement.isSystem()
                        && !getEditorInput().isReadOnly()) {
                    if (packageElement instanceof Template) {
                        embeddedEditor = createTemplateEditor(getInternalSite(), (Template) packageElement);
                    } else {
                        embeddedEditor = createMacroEditor((MOFAction) packageElement, getInternalSite());
                        isMacroEditor = true;
                    }
                } else {
                    embeddedEditor = createReadOnlyTextEditor(getInternalSite());
                }
                installTitleUpdater(packageElement);
            }
            // The listener list starts as null; only macro editors receive the converted
            // listeners.
            fEmbeddedContext = new EmbeddedEditorContext(embeddedEditor, packageElement, null);
            if (isMacroEditor) {
                // IDE.openEditor returns an editor already open on the file if there is one, so a
                // Java editor the user left dirty is saved and its file refreshed before the tab
                // is built.
                fEmbeddedContext.convertStateListeners();
                fEmbeddedContext.ensureJavaEditorNotDirty(getEditorSite().getPage());
            }
            createScriptEditorContent(editorTitle, embeddedEditor, packageElement);

            // Failures while showing resolvable errors, setting the status line or revealing the
            // element are only logged; the editor stays open.
            try {
                getMasterEditor().showResolvableError(packageElement);
                // The status line reads as the package name, a dash, then the element's string
                // form.
                getEditorSite().getActionBars().getStatusLineManager().setMessage(MessageFormat.format("{0} - {1}", packageElement.getPackage().getName(), packageElement.toString())); //$NON-NLS-1$
                getMasterEditor().actionShowInProjectExplorer();
            } catch (Exception ex) {
                DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex.getMessage());
            }
        }
        // Cleared on every call, even when nothing was reopened, so the flag affects only one
        // selection.
        fForceReopenNextSelection = false;
    }

    /**
     * Unregisters any previous title listener, then adds one to the element that sets the tab
     * title to the action's textual signature on every property change. The new registration
     * removes the listener from the element and clears the field when unregistered.
     */
    private void installTitleUpdater(final PackageElement packageElement) {
        if (fTitleUpdateRegistration != null) fTitleUpdateRegistration.unregister();
        PropertyChangeListener listener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (packageElement instanceof MOFAction) {
                    setEmbeddedEditorTitle(((MOFAction)packageElement).getTextualSignature());
                }
            }
        };
        packageElement.addPropertyChangeListener(listener);
        setTitleUpdateRegistration(new IRegistration() {
            @Override
            public void unregister() {
                packageElement.removePropertyChangeListener(listener);
                setTitleUpdateRegistration(null);
            }
        });

    }

    protected final void setTitleUpdateRegistration(IRegistration registration) {
        fTitleUpdateRegistration = registration;
    }

    /**
     * Posted to the display thread, so property listeners fired from other threads can call it;
     * the runnable checks the same tab item it captured.
     */
    protected final void setEmbeddedEditorTitle(final String title) {
        if (fTabItem != null && !fTabItem.isDisposed()) {
            final CTabItem item = fTabItem;
            fTabItem.getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    if (!item.isDisposed()) item.setText(title);
                }});
        }
    }

    /**
     * Opens the action's source file, from getSourceFile(true), in a normal workbench editor on
     * the internal site's page without activating it, then hides it so it shows only inside the
     * tab. Any failure, including an editor that is not an ITextEditor, becomes an
     * IllegalStateException.
     */
    protected ITextEditor createMacroEditor(MOFAction action, IEditorSite iEditorSite) {
        ITextEditor textEditor;
        try {
            final IFile sourceFile = action.getSourceFile(true);
            final IWorkbenchPage page = iEditorSite.getPage();
            final IEditorPart editor = IDE.openEditor(page, sourceFile, false);
            final IEditorReference[] references = page.findEditors(editor.getEditorInput(), null, IWorkbenchPage.MATCH_INPUT);

            // Only the first matching reference is hidden.
            page.hideEditor(references[0]);
            textEditor = (ITextEditor) editor;
            installElementStateChangeListener(textEditor);
            installAnnotationModelListener(textEditor);
            return textEditor;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unlike the text editors, the scenario editor is initialised with this part's real site, with
     * read-only taken from the package input. Each dirty change refreshes the scenario in the
     * actions view and retitles the tab with the scenario's current name.
     */
    protected IEditorPart createScenarioEditor(final Scenario scenario) {
        final ScenarioEditor editor = new ScenarioEditor();
        try {
            editor.init(
                    getEditorSite(),
                    new ScenarioEditorInput(scenario, getEditorInput().isReadOnly()));
        } catch (PartInitException e) {
            throw new IllegalStateException(e);
        }
        editor.addPropertyListener(new IPropertyListener() {
            @Override
            public void propertyChanged(Object source, int propId) {
                if (IEditorPart.PROP_DIRTY == propId) {
                    getMasterEditor().getPackageExplorer().getActionsView().getViewer().refresh(scenario, true);
                    fTabItem.setText(editor.getEditorInput().getScenario().getName());
                }
            }
        });
        return editor;
    }

    protected void installElementStateChangeListener(ITextEditor textEditor) {
        // Requires the editor to have a document provider; the shared safe listener is added to
        // it.
        textEditor.getDocumentProvider().addElementStateListener(fEltStateListener);
    }

    /**
     * Only text editors are updated; for any other embedded editor this does nothing.
     */
    protected void updateActionVisibleRegion(MOFAction action, boolean generate) {
        if (getEmbeddedEditor() instanceof ITextEditor) {
            TextUtil.updateUserVisibleRegion(
                    (ITextEditor) getEmbeddedEditor(),
                    new ActionSourceFileProvider(action, generate));
        }
    }

    /**
     * Builds a TemplateEditor on the internal site with this part's input and attaches both
     * listeners. Exceptions are logged: the editor is returned even when init fails, and null is
     * returned only if construction fails.
     */
    protected ITextEditor createTemplateEditor(
            IEditorSite iEditorSite,
            Template template) {
        ITextEditor newEditor = null;
        try {
            newEditor = new TemplateEditor(template);
            newEditor.init(iEditorSite, getEditorInput());
            installElementStateChangeListener(newEditor);
            installAnnotationModelListener(newEditor);
        } catch (Exception e) {
            MiaStudioLogger.logError(e, e.getMessage(), GenerationUiJfacePlugin.getDefault());
        }
        return newEditor;
    }

    /**
     * Returns a TextEditor whose document provider is an ActionDocumentProvider that reports every
     * element as unmodifiable and read-only, so the text cannot be edited. An init failure is
     * logged and the editor is still returned.
     */
    protected final ITextEditor createReadOnlyTextEditor(IEditorSite iEditorSite) {

        ITextEditor newEditor = new TextEditor() {
            @Override
            protected void setDocumentProvider(IEditorInput textInput) {
                setDocumentProvider(new ActionDocumentProvider() {

                    @Override
                    public boolean isModifiable(Object element) {
                        return false;
                    }

                    @Override
                    public boolean isReadOnly(Object element) {
                        return true;
                    }
                });
            }
        };
        try {
            newEditor.init(iEditorSite, getEditorInput());
        } catch (PartInitException e) {
            MiaStudioLogger.logError(e, e.getMessage(), GenerationUiJfacePlugin.getDefault());
        }
        return newEditor;
    }

    /**
     * Drops the embedded editor's undo context from the package undo context and saves a dirty
     * editor after marking the master dirty. It then schedules the context job that closes the
     * editor and resets the tab. The selection delegate and the input's element are cleared even
     * when nothing was open.
     */
    public void closeElementEditor() {
        if (fEmbeddedContext != null) {
            // The undo context is read before the context is disposed, since it comes from the
            // embedded editor.
            final IUndoContext undoContext = getCurrentEditorUndoContext();
            if (undoContext != null) getUndoContext().removeMatch(undoContext);
            final IEditorPart embeddedEditor = getEmbeddedEditor();
            if (embeddedEditor != null && embeddedEditor.isDirty()) {
                getMasterEditor().markDirty(true);
                // doInnerSave needs fEmbeddedContext, so the save has to happen before the field
                // is cleared below.
                doInnerSave(null);
            }
            fEmbeddedContext.dispose();
            // The editor itself is disposed later by the job, but from here on getEmbeddedEditor
            // returns null.
            fEmbeddedContext = null;
            scriptEditorPartClosed();
        }
        fSelectionProvider.setProvider(null);
        if (getEditorInput() != null) getEditorInput().setPackageElement(null);
    }

    protected static boolean isJavaEditor(IEditorPart editor) {
        return EmbeddedEditorKinds.isJavaEditor(editor);
    }

    /**
     * Fired by the element state listener and by the property listener on each embedded editor;
     * observers then query isDirty again.
     */
    protected void dirtyStateChanged() {
        firePropertyChange(IEditorPart.PROP_DIRTY);
    }

    public void packageSaved() {
    }

    /**
     * On platforms that DebugUtils.isJunoOrGreater accepts, the embedded editor is activated in
     * the page first. Focus is then forced on its control after a 50 ms timer, skipping it if the
     * control was disposed by then.
     */
    @Override
    public void setFocus() {
        final IEditorPart embeddeEditor = getEmbeddedEditor();
        if (embeddeEditor != null) {
            if (DebugUtils.isJunoOrGreater()) {
                getSite().getPage().activate(embeddeEditor);
            }
            final Control control = embeddeEditor.getAdapter(Control.class);
            if (control != null) {
                control.getDisplay().timerExec(50, new Runnable() {
                    @Override
                    public void run() {
                        if (!control.isDisposed()) {
                            control.forceFocus();
                        }
                    }
                });
            }
        }
    }

    /**
     * Passes the embedded text editor's highlight range to TextUtil together with the annotation's
     * position; non-text editors are ignored.
     */
    protected void updateAnnotationPosition(AnnotationModel model, Annotation annotation, Position pos) {
        if (getEmbeddedEditor() instanceof ITextEditor) {
            TextUtil.updateAnnotationPosition(model, annotation, pos,
                    ((ITextEditor) getEmbeddedEditor()).getHighlightRange());
        }
    }

    /**
     * For a StyledText widget, it stores an action-provider editor on the widget and installs the
     * context menu updater. On platforms DebugUtils.isJunoOrGreater accepts, it also adds a Ctrl+S
     * key listener. For every text editor it then updates the action bars, wraps the standard edit
     * actions in InnerAction, installs SaveAction and sets the default font.
     */
    protected void scriptEditorContentInitialized(
            ITextEditor textEditor,
            final Control control,
            final PackageElement packageElement) {
        final Control textWidget = textEditor.getAdapter(Control.class);
        if (textWidget instanceof StyledText) {
            if (textEditor instanceof ActionDocumentProvider.ActionProvider) {
                textWidget.setData(ActionDocumentProvider.ActionProvider.class.getName(), textEditor);
            }
            installMenuUpdater(textEditor, textWidget, packageElement);
            if (DebugUtils.isJunoOrGreater()) {
                control.addKeyListener(new KeyListener() {
                    @Override
                    public void keyReleased(KeyEvent evt) {
                        // 0x40000 is the value of SWT.CTRL; a release of 's' with Ctrl held runs a
                        // SaveAction only while this part is dirty.
                        final int ctrl = 0x40000;
                        if (((evt.stateMask & ctrl) == ctrl)
                                &&(evt.keyCode == 's')
                                && isDirty()) {
                            new SaveAction().run();
                        }
                    }
                    @Override
                    public void keyPressed(KeyEvent arg0) {
                    }
                });
            }
        }
        // Action bars are refreshed first, so the selection provider and undo handlers already
        // point at the new text editor.
        basicUpdateActionBars(getEditorSite());
        interceptAction(textEditor,
                ITextEditorActionConstants.CUT,
                ActionFactory.CUT.getCommandId(),
                "Cut"); //$NON-NLS-1$
        interceptAction(textEditor,
                ITextEditorActionConstants.COPY,
                ActionFactory.COPY.getCommandId(),
                "Copy"); //$NON-NLS-1$
        interceptAction(textEditor,
                ITextEditorActionConstants.PASTE,
                ActionFactory.PASTE.getCommandId(),
                "Paste"); //$NON-NLS-1$
        interceptAction(textEditor,
                ITextEditorActionConstants.DELETE,
                ActionFactory.DELETE.getCommandId(),
                "Delete"); //$NON-NLS-1$
        interceptAction(textEditor,
                ITextEditorActionConstants.PROPERTIES,
                ActionFactory.PROPERTIES.getCommandId(),
                "Properties"); //$NON-NLS-1$
        interceptAction(textEditor,
                ITextEditorActionConstants.UNDO,
                ActionFactory.UNDO.getCommandId(),
                "Undo"); //$NON-NLS-1$
        interceptAction(textEditor,
                ITextEditorActionConstants.REDO,
                ActionFactory.REDO.getCommandId(),
                "Redo"); //$NON-NLS-1$

        TextUtil.setAction(textEditor, ActionFactory.SAVE, new SaveAction());

        ViewUtils.setDefaultFont(textEditor);
    }

    /**
     * Wraps the given text editor action into an inner action.
     */
    private void interceptAction(
            ITextEditor textEditor,
            String id, String commandId, String title) {
        // Missing actions are skipped and an action that is already an InnerAction is left alone,
        // so calling this again never wraps twice.
        final IAction action = textEditor.getAction(id);
        if (action != null && !(action instanceof InnerAction)) {
            final InnerAction unAction = new InnerAction(action);
            // The command id links the wrapper to the workbench key bindings, and the title
            // replaces the action's label.
            unAction.setActionDefinitionId(commandId);
            unAction.setText(title);
            textEditor.setAction(id, unAction);
        }
    }

    /**
     * Returns null when no editor is open or when its control is not a StyledText.
     */
    protected StyledText getTextWidget() {
        StyledText textWidget = null;
        final IEditorPart part = getEmbeddedEditor();
        if (part != null
                && part.getAdapter(Control.class) instanceof StyledText) {
            textWidget = (StyledText) getEmbeddedEditor().getAdapter(Control.class);
        }
        return textWidget;

    }

    /**
     * Builds two cascade items at the top of the context menu: one listing references and one
     * going to each action the current MOFAction may call at the cursor. Items from an earlier
     * showing are found through menu data keys and disposed first. Both are inserted at index 0,
     * so the go-to item ends above the references item.
     */
    protected final void installGoToMenu(final Menu parentMenu, final PackageElement element) {
        if (element instanceof MOFAction) {
            // getTextWidget is used without a null check; this method is only reached from the
            // menu installed on a StyledText.
            Point textSelection = getTextWidget().getSelectionRange();
            // The selection start is tried first and the caret offset is the fallback; for
            // example, with 120 to 130 selected and the caret at 130, offset 120 is tried and then
            // 130.
            Collection<MOFAction> calledActions = ((MOFAction) element).getPotentialCalledActionsAt(textSelection.x);
            if (calledActions.isEmpty()) {
                calledActions = ((MOFAction) element).getPotentialCalledActionsAt(getTextWidget().getCaretOffset());
            }
            final Map<String, Listener> goToActions = new HashMap<String, Listener>();
            final Map<String, Listener> showReferencesActions = new HashMap<String, Listener>();
            // Entries are keyed by their label, so two actions with the same label collapse into
            // one, the later winning; HashMap iteration leaves item order unspecified.
            for (final Object object : calledActions) {

                goToActions.put(
                        GenerationViewUtils.getQualifiedDisplayName((PackageElement)object),
                        new Listener() {

                            @Override
                            public void handleEvent(Event event) {
                                IEditorUtils.INSTANCE.openPackageEditorFor((PackageElement) object);
                            }
                        });

                showReferencesActions.put(String.valueOf(object), new Listener() {

                    @Override
                    public void handleEvent(Event event) {
                        IScriptReferences references = getMasterEditor().
                                computeScriptReferences ((PackageElement) object, IScriptReferences.RefType.DeclarationOfThis);
                        ScriptsView.showReferencesView(getSite().getWorkbenchWindow().getActivePage(), references);
                    }
                });
            }
            if (!showReferencesActions.isEmpty()) {
                final Menu showReferencesMenu = new Menu(parentMenu.getShell(), SWT.DROP_DOWN);
                // The stored item from the previous showing is disposed, so repeated showings keep
                // one references cascade instead of stacking them.
                MenuItem showReferencesItem = (MenuItem) parentMenu.getData(PackageElementEditorPart.class.getName() + ".showReferencesItem"); //$NON-NLS-1$
                if (showReferencesItem != null) {
                    showReferencesItem.dispose();
                }
                showReferencesItem = new MenuItem(parentMenu, SWT.CASCADE, 0);
                parentMenu.setData(PackageElementEditorPart.class.getName() + ".showReferencesItem", showReferencesItem);	//$NON-NLS-1$
                showReferencesItem.setText(Messages.PackageElementEditorPart_ShowReferencedScript);
                showReferencesItem.setMenu(showReferencesMenu);
                for (Map.Entry<String, Listener> entry : showReferencesActions.entrySet()) {
                    MenuItem menuItem = new MenuItem(showReferencesMenu, SWT.PUSH);
                    menuItem.setText(entry.getKey());
                    menuItem.addListener(SWT.Selection, entry.getValue());
                }
            }

            if (!goToActions.isEmpty()) {
                final Menu gotoMenu = new Menu(parentMenu.getShell(), SWT.DROP_DOWN);
                // Uses the same dispose-and-replace scheme as the references item, under its own
                // data key.
                MenuItem gotoItem = (MenuItem) parentMenu.getData(PackageElementEditorPart.class.getName() + ".gotoItem"); //$NON-NLS-1$
                if (gotoItem != null) {
                    gotoItem.dispose();
                }
                gotoItem = new MenuItem(parentMenu, SWT.CASCADE, 0);
                parentMenu.setData(PackageElementEditorPart.class.getName() + ".gotoItem", gotoItem);	//$NON-NLS-1$
                gotoItem.setText(Messages.PackageElementEditorPart_MenuGoToLabel);
                gotoItem.setMenu(gotoMenu);
                for (Map.Entry<String, Listener> entry : goToActions.entrySet()) {
                    MenuItem menuItem = new MenuItem(gotoMenu, SWT.PUSH);
                    menuItem.setText(entry.getKey());
                    menuItem.addListener(SWT.Selection, entry.getValue());
                }
            }
        }
    }

    /**
     * Performs the same called-action lookup for a JFace contribution manager. It appends submenus
     * at the end instead of inserting them at the top, with one separator before whichever group
     * comes first. The manager is updated only when something was added.
     */
    protected final void installGoToMenu(final IContributionManager manager) {
        PackageElement element = getEditorInput().getPackageElement();
        if (element instanceof MOFAction) {
            Point textSelection = getTextWidget().getSelectionRange();
            Collection<MOFAction> calledActions = ((MOFAction) element).getPotentialCalledActionsAt(textSelection.x);
            if (calledActions.isEmpty()) {
                calledActions = ((MOFAction) element).getPotentialCalledActionsAt(getTextWidget().getCaretOffset());
            }
            final Map<String, Runnable> goToActions = new HashMap<String, Runnable>();
            final Map<String, Runnable> showReferencesActions = new HashMap<String, Runnable>();
            for (final Object object : calledActions) {

                goToActions.put(
                        GenerationViewUtils.getQualifiedDisplayName((PackageElement) object),
                        new Runnable() {

                            @Override
                            public void run() {
                                IEditorUtils.INSTANCE.openPackageEditorFor((PackageElement) object);
                            }
                        });

                showReferencesActions.put(String.valueOf(object), new Runnable() {

                    @Override
                    public void run() {
                        IScriptReferences references = getMasterEditor().
                                computeScriptReferences ((PackageElement) object, IScriptReferences.RefType.DeclarationOfThis);
                        ScriptsView.showReferencesView(getSite().getWorkbenchWindow().getActivePage(), references);
                    }
                });
            }
            if (!showReferencesActions.isEmpty()) {
                manager.add(new Separator());
                IMenuManager showRefMenu = new MenuManager(Messages.PackageElementEditorPart_ShowReferencedScript);
                manager.add(showRefMenu);
                for (final Map.Entry<String, Runnable> entry : showReferencesActions.entrySet()) {
                    IAction action = new Action(entry.getKey()) {
                        /* (non-Javadoc)
                         * @see org.eclipse.jface.action.Action#run()
                         */
                        @Override
                        public void run() {
                            entry.getValue().run();
                        }
                    };
                    showRefMenu.add(action);
                }
            }

            if (!goToActions.isEmpty()) {
                // The separator is added here only when the references group did not already add
                // one.
                if (showReferencesActions.isEmpty()) manager.add(new Separator());
                IMenuManager goToMenu = new MenuManager(Messages.PackageElementEditorPart_MenuGoToLabel);
                manager.add(goToMenu);
                for (final Map.Entry<String, Runnable> entry : goToActions.entrySet()) {
                    IAction action = new Action(entry.getKey()) {
                        /* (non-Javadoc)
                         * @see org.eclipse.jface.action.Action#run()
                         */
                        @Override
                        public void run() {
                            entry.getValue().run();
                        }
                    };
                    goToMenu.add(action);
                }
            }
            if (!showReferencesActions.isEmpty() || !goToActions.isEmpty()) {
                manager.update(true);
            }
        }
    }

    /**
     * Each menu detection adds a listener to the control's current menu that rebuilds the go-to
     * items whenever the menu is shown. Because installGoToMenu disposes the previous items,
     * repeated rebuilds still leave one pair of cascades. The control must have a menu by the time
     * the menu is detected.
     */
    protected void installMenuUpdater(
            final IEditorPart editor,
            final Control control,
            final PackageElement packageElement) {
        control.addMenuDetectListener(new MenuDetectListener() {
            @Override
            public void menuDetected(MenuDetectEvent evt) {
                control.getMenu().addMenuListener(new MenuListener() {

                    @Override
                    public void menuShown(MenuEvent menuEvt) {
                        installGoToMenu((Menu) menuEvt.getSource(), packageElement);
                    }

                    @Override
                    public void menuHidden(MenuEvent menuEvt) {
                    }
                });
            }
        });
    }

    @Override
    public void dispose() {
        // The closing flag is set before closeElementEditor, which may save; then the package undo
        // context is disposed before the superclass dispose.
        setClosing(true);
        closeElementEditor();
        final PackageEditionUndoContext undoContext = getUndoContext();
        if (undoContext != null) {
            undoContext.dispose();
        }
        super.dispose();
    }

    /**
     * Points the selection wrapper at the text editor's selection provider and registers one
     * SaveAction under both the SAVE id and its command id. When the embedded editor exposes an
     * undo context, it adds undo and redo handlers for it, with pruneHistory false.
     */
    @Override
    protected void basicUpdateActionBars(IEditorSite site) {
        if (getEmbeddedEditor() instanceof ITextEditor) {
            fSelectionProvider.setProvider(((ITextEditor) getEmbeddedEditor()).getSelectionProvider());
        }
        final IActionBars actionBars = site.getActionBars();
        SaveAction saveAction = new SaveAction();
        actionBars.setGlobalActionHandler(ActionFactory.SAVE.getId(), saveAction);
        actionBars.setGlobalActionHandler(ActionFactory.SAVE.getCommandId(), saveAction);
        final IUndoContext undoContext = getCurrentEditorUndoContext();
        if (undoContext != null) {
            final UndoRedoActionGroup undoRedoActionGroup = new UndoRedoActionGroup(site, undoContext, false);
            undoRedoActionGroup.fillActionBars(actionBars);
        }
    }

    /**
     * Reads the undo context of the embedded text editor by reflection.
     */
    private IUndoContext getCurrentEditorUndoContext() {
        IUndoContext undoContext = null;
        final IEditorPart embeddedEditor = getEmbeddedEditor();
        if (embeddedEditor instanceof AbstractTextEditor) {
            try {
                // getUndoContext is a private method of AbstractTextEditor, reached by reflection
                // on that class so any subclass works; any failure is logged and null is returned.
                final Method method = AbstractTextEditor.class.getDeclaredMethod("getUndoContext"); //$NON-NLS-1$
                method.setAccessible(true);
                undoContext = (IUndoContext) method.invoke(embeddedEditor);
            } catch (Exception ex) {
                DebugUtils.debug(
                        GenerationUiJfacePlugin.getDefault(),
                        "[{0}] no undo context found on {1} : {2}", //$NON-NLS-1$
                        this.getClass().getSimpleName(),
                        embeddedEditor.getClass().getSimpleName(),
                        ex.getLocalizedMessage());
            }
        }
        return undoContext;
    }

    /**
     * The line index is zero-based, as IDocument.getLineInformation expects, and the selection
     * covers the line without its delimiter; for example, 0 selects the first line. An
     * out-of-range line is only logged.
     */
    public void gotoLine(int line) {
        final IEditorPart part = getEmbeddedEditor();
        if (part instanceof ITextEditor) {
            final ITextEditor editor = (ITextEditor)part;
            final ISourceViewer viewer = TextUtil.getSourceViewer(editor);
            if (viewer != null) {
                final IDocument document = viewer.getDocument();
                try {
                    final IRegion region = document.getLineInformation(line);
                    viewer.setSelectedRange(region.getOffset(), region.getLength());
                } catch (BadLocationException ex) {
                    DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex.getMessage());
                }
            }
        }
    }


    /**
     * Saves the embedded editor through safeRun and compares the file's modification stamp before
     * and after the save. For example, a stamp of 5 before and 6 after counts as written, and for
     * an action the body is read back through actionSaved. The old body is captured first so
     * markModifiedActions can compare. Without an open context nothing happens.
     */
    @Override
    public void doInnerSave(IProgressMonitor monitor) {
        if (fEmbeddedContext != null) {
            IFile moffFile = null;
            IEditorInput input = getEmbeddedEditor().getEditorInput();
            if (input instanceof IFileEditorInput) {
                moffFile = ((IFileEditorInput)input).getFile();
            }
            if (moffFile != null) {
                try {
                    // The file is made writable before the write; a failure is ignored and the
                    // save is still attempted.
                    IFileUtils.setReadOnly(moffFile, false);
                } catch (CoreException e) {
                    // do nothing
                }
            }
            // Long.MAX_VALUE is only a placeholder; the comparison below runs only when a file
            // exists, in which case the real stamp was read.
            long lastModified = Long.MAX_VALUE;
            if (moffFile != null) {
                lastModified = moffFile.getModificationStamp();
            }
            final PackageElement pkgElement = getEditorInput().getPackageElement();

            String oldBody = null;
            if (pkgElement instanceof MOFAction) {
                oldBody = ((MOFAction)pkgElement).getCode().getBody();
            }

            fEmbeddedContext.safeRun(new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor monitor)
                        throws InvocationTargetException, InterruptedException {
                    getEmbeddedEditor().doSave(monitor);
                }
            }, monitor);
            if (moffFile != null) {
                if (lastModified < moffFile.getModificationStamp()) {
                    if (pkgElement instanceof MOFAction) {
                        actionSaved((MOFAction) pkgElement, moffFile);
                    }
                }
            }
            if (pkgElement instanceof MOFAction) {
                markModifiedActions(pkgElement, oldBody);
            }
            // The master is marked dirty after every inner save, whether or not anything changed.
            getMasterEditor().markDirty(true);
        }
    }

    /**
     * Creates a modified-action marker when the action body changed.
     */
    private static void markModifiedActions(final PackageElement pkgElement, String oldBody) {
        // A marker is created only when both bodies are non-null and differ; for example, an old
        // body "a" and a new body "b" creates one, while null or equal bodies create none.
        String newBody = ((MOFAction)pkgElement).getCode().getBody();
        if (oldBody != null
                && newBody != null
                && !newBody.equals(oldBody)) {
            try {
                IPackageCompiler.INSTANCE.createMarker(
                        (MOFAction) pkgElement,
                        "com.mia.studio.generation.core.markers.modified_action"); //$NON-NLS-1$
            } catch (CoreException e) {
                MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
            }
        }
    }

    /**
     * Looks up an action in this order: this part's own actions, the embedded text editor's
     * action, then the global handler on the embedded editor's site.
     */
    @Override
    public IAction getAction(String actionID) {
        IAction action = super.getAction(actionID);
        if (action == null) {
            final IEditorPart embeddedEditor = getEmbeddedEditor();
            if (embeddedEditor instanceof ITextEditor) {
                action = ((ITextEditor) embeddedEditor).getAction(actionID);
            }
            if (action == null && embeddedEditor != null) {
                action = embeddedEditor.getEditorSite().getActionBars().getGlobalActionHandler(actionID);
            }
        }
        return action;
    }

    /**
     * Created once and cached; every embedded editor built on it shares the same site, page and
     * history proxies.
     */
    protected final IEditorSite getInternalSite() {
        if (fInternalSite == null) {
            fInternalSite = PackageElementEditorPart.<IEditorSite>createProxy(
                    getEditorSite().getClass(),
                    new SiteProxy(getEditorSite()));
        }
        return fInternalSite;
    }
    /**
     * @return the eltStateListener
     */
    protected final SafeElementStateListener getElementStateListener() {
        return fEltStateListener;
    }

    /**
     * @return the embeddedContext
     */
    protected final EmbeddedEditorContext getEmbeddedContext() {
        return fEmbeddedContext;
    }

    /**
     * @return the embeddedEditor
     */
    protected final IEditorPart getEmbeddedEditor() {
        // Returns null when no element is open.
        IEditorPart part = null;
        if (fEmbeddedContext != null) {
            part = fEmbeddedContext.getEditor();
        }
        return part;
    }

    /**
     * Creates a proxy implementing all interfaces of the given class and its super classes.
     */
    @SuppressWarnings("unchecked")
    protected static <T> T createProxy(Class<?> targetClass, InvocationHandler handler) {
        List<Class<?>> interfaces = new UniqueEList<Class<?>>();
        Stack<Class<?>> stack = new Stack<Class<?>>();
        stack.add(targetClass);
        while (!stack.isEmpty()) {
            Class<?> aClass = stack.pop();
            // The starting class is itself added only if it is an interface; for a concrete class,
            // only what it implements is collected.
            if (aClass.isInterface()) {
                interfaces.add(aClass);
            }
            for (Class<?> extendedInterface : aClass.getInterfaces()) {
                stack.push(extendedInterface);
            }
            final Class<?> superClass = aClass.getSuperclass();
            if (superClass != null
                    && !Object.class.equals(superClass)) {
                stack.push(superClass);
            }
        }
        // The proxy is defined in the class loader of EmbeddedEditorKinds, which must be able to
        // see every collected interface.
        return (T) Proxy.newProxyInstance(
                EmbeddedEditorKinds.class.getClassLoader(),
                interfaces.toArray(new Class[interfaces.size()]),
                handler);
    }

    /**
     * openElementEditor consumes this flag and resets it on its next call.
     */
    public void setForceReopenNextSelection(boolean forceReopen) {
        fForceReopenNextSelection = forceReopen;
    }
    /**
     * Disposes every undo and redo operation recorded under the embedded viewer's undo context in
     * the workbench operation history. The final false keeps the context itself usable for later
     * edits. It does nothing unless the viewer and undo manager support these extensions.
     */
    protected void clearEmbeddedUndoContext() {
        final ISourceViewer sourceViewer = TextUtil.getSourceViewer(getEmbeddedEditor());
        if (sourceViewer instanceof ITextViewerExtension6) {
            final IUndoManager undoManager = ((ITextViewerExtension6)sourceViewer).getUndoManager();
            if (undoManager instanceof IUndoManagerExtension) {
                final IUndoContext undoContext = ((IUndoManagerExtension)undoManager).getUndoContext();
                if (undoContext != null) {
                    IOperationHistory operationHistory = getSite().getWorkbenchWindow().getWorkbench().getOperationSupport().getOperationHistory();
                    operationHistory.dispose(undoContext, true, true, false);
                }
            }
        }
    }
}
