package com.mia.studio.common.ui.jface.internal.utils;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.util.IRegistration;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactContainerNode;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Utility class for user interface component related operations.
 * 
 */
public final class ViewUtils {

    private ViewUtils() {
        ;
    }

    /**
     * Returns the current workbench selection
     * 
     * @param event event for which the workbench selection is returned
     */
    public static IStructuredSelection getSelection(ExecutionEvent event) {
        // The context menu selection takes precedence, then the current selection, then the active
        // part's selection provider.
        ISelection selection = HandlerUtil.getActiveMenuSelection(event);
        if (selection instanceof IStructuredSelection == false) {
            selection = HandlerUtil.getCurrentSelection(event);
        }
        if (selection instanceof IStructuredSelection == false) {
            ISelectionProvider provider = null;
            IWorkbenchPart part = HandlerUtil.getActivePart(event);
            if (part != null) {
                provider = part.getSite().getSelectionProvider();
            }
            if (provider != null) {
                selection = provider.getSelection();
            }
        }
        // Returns null rather than an empty selection when no structured selection is found.
        IStructuredSelection result = null;
        if (selection instanceof IStructuredSelection) {
            result = (IStructuredSelection) selection;
        }
        return result;
    }

    /**
     * Tries to extract resources from the current selection. If the first element can't be extracted as a resource, or if no selection exists,
     * <code>null</code> is returned.
     * 
     * @param aSelection the current selection
     * @return a {@link IResource} object or <code>null</code>.
     */
    public static IResource getResourceFromSelection(ISelection aSelection) {
        IResource resource = null;
        if (aSelection instanceof IStructuredSelection) {
            IStructuredSelection selection = (IStructuredSelection) aSelection;
            if (!selection.isEmpty()) {
                Object selectedObject = selection.getFirstElement();
                if (selectedObject instanceof IResource) {
                    resource = (IResource) selectedObject;
                } else if (selectedObject instanceof IAdaptable) {
                    // An adaptable that gives no resource still falls through to the adapter
                    // manager below.
                    resource = ((IAdaptable) selectedObject).getAdapter(IResource.class);
                } else if (selectedObject instanceof ArtefactContainerNode) {
                    resource = ((ArtefactContainerNode) selectedObject).getResource();
                }
                // Last resort for every first element, including ones already tried above that
                // gave null.
                if (resource == null) {
                    resource = Platform.getAdapterManager().getAdapter(selectedObject, IResource.class);
                }
            }
        }
        return resource;
    }

    /**
     * Executes an {@link IUndoableOperation} against the default operation context.
     * 
     * @param operation the operation to execute
     * @param monitor a progress monitor, or <code>null</code> if progress is not of interest
     * @param info an adaptable to use for providing additional information by clients and implementors (for instance, a UI element, such as
     *            Shell, that can be used by operations to prompt the user), or <code>null</code> if not of interest
     * @exception ExecutionException if the execution failed
     */
    public static IStatus runUndoableOperation(IUndoableOperation operation, IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IOperationHistory history = workbench.getOperationSupport().getOperationHistory();
        // A context is added only when the operation has none, so contexts set by the caller are
        // kept.
        if (operation.getContexts().length == 0) {
            IUndoContext undoContext = null;
            if (info != null) {
                // An undo context adapted from info takes precedence over the workbench default.
                undoContext = IAdapterUtils.adapt(info, IUndoContext.class);
            }
            if (undoContext == null) {
                undoContext = workbench.getOperationSupport().getUndoContext();
            }
            operation.addContext(undoContext);
        }
        return history.execute(operation, monitor, info);
    }

    /**
     * Undo an {@link IUndoableOperation} against the default operation context.
     * 
     * @param operation the operation to execute
     * @param monitor a progress monitor, or <code>null</code> if progress is not of interest
     * @param info an adaptable to use for providing additional information by clients and implementors, or <code>null</code> if not of interest
     * @exception ExecutionException if the execution failed
     */
    public static IStatus undoOperation(IUndoableOperation operation, IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IOperationHistory history = workbench.getOperationSupport().getOperationHistory();
        if (operation.getContexts().length == 0) {
            IUndoContext undoContext = workbench.getOperationSupport().getUndoContext();
            operation.addContext(undoContext);
        }
        return history.undoOperation(operation, monitor, info);
    }

    /**
     * Redo an {@link IUndoableOperation} against the default operation context.
     * 
     * @param operation the operation to execute
     * @param monitor a progress monitor, or <code>null</code> if progress is not of interest
     * @param info an adaptable to use for providing additional information by clients and implementors, or <code>null</code> if not of interest
     * @exception ExecutionException if the execution failed
     */
    public static IStatus redoOperation(IUndoableOperation operation, IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IOperationHistory history = workbench.getOperationSupport().getOperationHistory();
        if (operation.getContexts().length == 0) {
            IUndoContext undoContext = workbench.getOperationSupport().getUndoContext();
            operation.addContext(undoContext);
        }
        return history.redoOperation(operation, monitor, info);
    }

    /**
     * Sets the saturation level of the given color to the given factor.
     * 
     * @param color the color to alter
     * @param factor the new saturation value
     * @return a {@link Color} object
     */
    public static Color brighter(Color color, float factor) {
        // Only the saturation is replaced; hue and brightness are kept. The returned color is a
        // new resource owned by the caller.
        float[] HSB = color.getRGB().getHSB();
        HSB[1] = factor;
        RGB rgb = new RGB(HSB[0], HSB[1], HSB[2]);
        return new Color(color.getDevice(), rgb);
    }

    /**
     * Opens the specified view and make it reveal the given selection.
     * 
     * @param viewID the view identifier string
     * @param selection the selection to set
     * @throws PartInitException
     */
    public static void revealInView(String viewID, ISelection selection) throws PartInitException {
        // Requires an active window and page, otherwise this throws a NullPointerException.
        IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(viewID);
        if (part != null) {
            ISelectionProvider selectionProvider = part.getSite().getSelectionProvider();
            if (selectionProvider instanceof TreeViewer) {
                TreeViewer viewer = (TreeViewer) selectionProvider;
                if (selection instanceof TreeSelection) {
                    TreeSelection treeSelection = (TreeSelection) selection;
                    // Each path is revealed first so that tree items that are not yet expanded
                    // exist before the selection is applied.
                    for (TreePath path : treeSelection.getPaths()) {
                        viewer.reveal(path);
                    }
                }
                viewer.setSelection(selection, true);
            } else if (selectionProvider instanceof Viewer) {
                Viewer viewer = (Viewer) selectionProvider;
                viewer.setSelection(selection, true);
            } else if (selectionProvider != null) {
                selectionProvider.setSelection(selection);
            }
        }
    }

    /**
     * Adds the elements from the given selection that match the given type to the given target list
     * 
     * @param selection the structured selection containing objects to potentially add to the target list
     * @param elementType the type to filter
     * @param candidates the resulting list of elements
     * @return the same list passed as parameter, with matching elements added to it
     */
    public static <T> List<T> collectFromSelection(ISelection selection, Class<T> elementType, List<T> candidates) {
        if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
            for (Object object : ((IStructuredSelection) selection).toArray()) {
                if (elementType.isInstance(object)) {
                    // Unchecked cast is sound because isInstance was checked on the line above.
                    candidates.add((T) object);
                }
            }
        }
        return candidates;
    }

    public static <T> boolean selectionHasElementsOfType(ISelection selection, Class<T> elementType) {
        boolean result = false;
        if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
            for (Object object : ((IStructuredSelection) selection).toArray()) {
                if (elementType.isInstance(object)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Adds the given listener to the given events type for each specified control. If control is a {@link Composite}, listeners are installed on
     * the overall widget tree under the composite, until leaf widget aka non-composite ones are found.
     * <p>
     * This method is particularly useful when dealing with mouse and keyboard events, since you don't need to install listeners on the parent
     * control but rather on all sons of it.
     * </p>
     * 
     * @param listener the listener to add
     * @param control the control on which to add the listener
     * @param eventTypes an array of event type (cf. SWT)
     */
    public static void hookListenerOnEvents(Listener listener, Control control, int... eventTypes) {
        Stack<Control> stack = new Stack<Control>();
        stack.push(control);

        while (!stack.isEmpty()) {
            Control current = stack.pop();
            // Listeners go only on leaves: a composite gets them only when it has no children at
            // the time of the call. Controls created later are not hooked.
            if (current instanceof Composite) {
                for (Control child : ((Composite) current).getChildren()) {
                    stack.push(child);
                }
                if (((Composite) current).getChildren().length == 0) {
                    for (int eventType : eventTypes) {
                        current.addListener(eventType, listener);
                    }
                }
            } else {
                for (int eventType : eventTypes) {
                    current.addListener(eventType, listener);
                }
            }
        }
    }

    /** Event type used for the overridden shortcut Display filter */
    private static final int SHORCUT_OVERRIDE_EVENT = SWT.KeyUp;

    /**
     * Overrides the specified shortcut for the given control.
     * 
     * @param control the control executing the shortcut
     * @param shortcut a command ID, or string to identify a shortcut
     * @param action the action that will be executed if the shortcut matches a pressed key.
     * @param activationOnly if set to true, the action will run only once
     */
    public static void overrideShortcut(Control control, String shortcut, IAction action, final boolean activationOnly) {
        // The filter is installed on the whole display, so it sees key events from every shell and
        // relies on ShortcutAction's focus check.
        final Display display = control.getShell().getDisplay();
        final String dataKey = MessageFormat.format("Mia-Studio_ShortcutOverride[{0}]", shortcut); //$NON-NLS-1$
        // A previous override stored under the same key is removed first, so calling twice for one
        // shortcut never leaves two filters. Its registrations list is not run.
        Object object = control.getData(dataKey);
        if (object instanceof ShortcutAction) {
            display.removeFilter(SHORCUT_OVERRIDE_EVENT, (Listener) object);
        }
        final List<IRegistration> registrations = new ArrayList<IRegistration>();
        final ShortcutAction shortcutAction = new ShortcutAction(control, shortcut, activationOnly, action, registrations);
        display.addFilter(SHORCUT_OVERRIDE_EVENT, shortcutAction);
        control.setData(dataKey, shortcutAction);
        // The registration removes the filter and clears the stored data; ShortcutAction calls it
        // when the control is disposed.
        IRegistration registration = new IRegistration() {
            @Override
            public void unregister() {
                display.removeFilter(SHORCUT_OVERRIDE_EVENT, shortcutAction);
                // setData on a disposed widget throws, so the stored data is cleared only while
                // the control lives.
                if (!control.isDisposed()) {
                    control.setData(dataKey, null);
                }
            }
        };
        registrations.add(registration);
    }

    /**
     * Intercept the given key strokes for the given control.
     * 
     * @param name a non-null string used to identify the incepter in the list of hooks
     * @param control the control executing the shortcut
     * @param action the action that will be executed if the shortcut matches a pressed key.
     * @param activationOnly if set to true, the action will run only once
     * @param strokes the keystrokes to intercept
     */
    public static void interceptKeyStrokes(String name, Control control, IAction action, boolean activationOnly, KeyStroke... strokes) {
        // With no strokes nothing is installed, and any earlier interceptor under the same name
        // stays in place.
        if (strokes.length == 0) {
            return;
        }
        final Display display = control.getShell().getDisplay();
        // This key prefix differs from the one used in overrideShortcut, so a name and a command
        // id that are equal never replace each other.
        final String dataKey = MessageFormat.format("Mia-Studio_ShorcutOverride[{0}]", name); //$NON-NLS-1$
        Object object = control.getData(dataKey);
        if (object instanceof ShortcutAction) {
            display.removeFilter(SHORCUT_OVERRIDE_EVENT, (Listener) object);
        }
        final List<IRegistration> registrations = new ArrayList<IRegistration>();

        final ShortcutAction shortcutAction = new ShortcutAction(control, activationOnly, action, registrations, Arrays.asList(strokes));
        display.addFilter(SHORCUT_OVERRIDE_EVENT, shortcutAction);
        control.setData(dataKey, shortcutAction);
        IRegistration registration = new IRegistration() {
            @Override
            public void unregister() {
                display.removeFilter(SHORCUT_OVERRIDE_EVENT, shortcutAction);
                if (!control.isDisposed()) {
                    control.setData(dataKey, null);
                }
            }
        };
        registrations.add(registration);
    }

    /**
     * Intercept the given key strokes for the given control.
     * 
     * @param name a non-null string used to identify the incepter in the list of hooks
     * @param control the control executing the shortcut
     * @param action the action that will be executed if the shortcut matches a pressed key.
     * @param activationOnly if set to true, the action will run only once
     * @param strokesText the keystrokes to intercept
     * @throws ParseException In case on of the keystroke doesn't match the SWT pattern
     * 
     * @see KeyStroke
     */
    public static void interceptKeyStrokes(String name, Control control, IAction action, boolean activationOnly, String... strokesText) throws ParseException {
        KeyStroke[] strokes = new KeyStroke[strokesText.length];
        for (int i = 0; i < strokes.length; i++) {
            // Fails on the first string that does not parse, before any listener is installed.
            strokes[i] = KeyStroke.getInstance(strokesText[i]);
        }
        interceptKeyStrokes(name, control, action, activationOnly, strokes);
    }

    /**
     * Returns the current selection as a static structured list.
     * 
     * @param event the execution event giving access to the workbench selection
     * @param elementType the type of the elements to keep
     */
    public static <T> List<T> getFromSelection(ExecutionEvent event, Class<T> elementType) {
        List<T> candidates = new ArrayList<T>();

        // A non-structured selection yields no elements.
        ISelection selection = HandlerUtil.getActiveMenuSelection(event);
        if (!(selection instanceof IStructuredSelection) || selection.isEmpty()) {
            selection = HandlerUtil.getCurrentSelection(event);
        }
        collectFromSelection(selection, elementType, candidates);
        // The list is a snapshot, later selection changes do not affect it, and callers cannot
        // modify it.
        return Collections.unmodifiableList(candidates);
    }

    public static void setContentProvider(ComboBoxViewerCellEditor editor, IContentProvider contentProvider) {
        // Looks up the setter reflectively, trying the misspelled name first, then the correct one
        Method method = null;
        try {
            // On failure of both lookups the error is logged and the editor is left without a
            // content provider.
            method = ComboBoxViewerCellEditor.class.getMethod("setContenProvider", IStructuredContentProvider.class); //$NON-NLS-1$
        } catch (Exception e) {
            try {
                method = ComboBoxViewerCellEditor.class.getMethod("setContentProvider", IStructuredContentProvider.class); //$NON-NLS-1$ 
            } catch (Exception ex2) {
                MiaStudioLogger.logError(ex2, MiaCommonUiJfacePlugin.getDefault());
            }
        }
        if (method != null) {
            try {
                method.invoke(editor, contentProvider);
            } catch (Exception ex) {
                MiaStudioLogger.logError(ex, MiaCommonUiJfacePlugin.getDefault());
            }
        }
    }

    public final static String FONT_MIA_TEXT_EDITOR = "com.mia.studio.common.ui.jface.textFont"; //$NON-NLS-1$

    public static Font getTextEditorFont() {
        return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry().get(FONT_MIA_TEXT_EDITOR);
    }

    public static void setDefaultFont(ITextEditor editor) {
        Method fontSetter = null;
        Class<?> clazz = editor.getClass();
        // Walks up the class hierarchy because getDeclaredMethod only sees methods declared by
        // that exact class; each missed level is logged in debug.
        while (fontSetter == null && clazz != null) {
            try {
                fontSetter = clazz.getDeclaredMethod("setFont", ISourceViewer.class, Font.class); //$NON-NLS-1$
            } catch (Exception ex) {
                DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(), ex.getMessage());
            } finally {
                clazz = clazz.getSuperclass();
            }
        }
        if (fontSetter != null) {
            // Needed because the setter found this way may not be public.
            fontSetter.setAccessible(true);
            try {
                fontSetter.invoke(editor, TextUtil.getSourceViewer(editor), getTextEditorFont());
            } catch (Exception ex) {
                DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(), ex.getMessage());
            }
        }
    }

    /**
     * Intercept platform default shortcuts for copy paste on the given text widget.
     * 
     * @param text the text to hijack the copy paste
     * @param copy whether you want to handle copy
     * @param paste whether you want to handle paste
     */
    public static void overrideCopyPasteShortcut(final Text text, boolean copy, boolean paste) {
        if (copy) {
            overrideShortcut(text, ActionFactory.COPY.getCommandId(), new Action() {
                @Override
                public void run() {
                    text.copy();
                }
            }, false);
        }
        if (paste) {
            overrideShortcut(text, ActionFactory.PASTE.getCommandId(), new Action() {
                @Override
                public void run() {
                    if (text.getEditable()) {
                        text.paste();
                    }
                }
            }, false);
        }
    }

    public static KeyStroke getKeyStroke(KeyEvent evt) {
        KeyStroke evtStroke;
        // Lower-case letter key codes are upper-cased so the stroke equals the form used in
        // binding key sequences; other keys are kept as they are.
        if (evt.keyCode >= 'a' && evt.keyCode <= 'z') {
            evtStroke = KeyStroke.getInstance(evt.stateMask, Character.toUpperCase((char) evt.keyCode));
        } else {
            evtStroke = KeyStroke.getInstance(evt.stateMask, evt.keyCode);
        }
        return evtStroke;
    }

}
