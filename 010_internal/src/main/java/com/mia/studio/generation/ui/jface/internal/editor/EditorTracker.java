package com.mia.studio.generation.ui.jface.internal.editor;

import com.mia.common.util.Strings;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.ui.jface.views.ResolutionErrorView;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackageSystem;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditor;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditorInput;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Tracks the package editors.
 * 
 * Workbench part "key" is based on the edited artefact : <br/>
 * <code> bundlesymbolicname:name </code> for a package, <br/>
 * <code> System[metamodel name] </code> for a package system. <br/>
 * Editors whose artefact is unknown share a single key.
 * 
 */
public class EditorTracker implements IPartListener {
    /** For tracking purpose. */
    private static final String UNKNOW_ARTEFACT_KEY = "#UnknowArtefactEditor"; //$NON-NLS-1$

    /**
     * Map containing identifying string (Artefact / Meta-artefact) and editor.
     */
    private final Map<String, IWorkbenchPart> artefactToEditorMap = Collections
        .synchronizedMap(new HashMap<String, IWorkbenchPart>());

    /**
     * {@inheritDoc}
     */
    @Override
    public void partActivated(final IWorkbenchPart part) {
        // Activating a package editor refreshes the resolution error view for the package that
        // editor shows.
        if (part instanceof IPackageEditor) {
            final IPackageEditor editor = (IPackageEditor) part;
            ResolutionErrorView.showResolvable(editor.getPackageEditorInput().getPackage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void partBroughtToTop(final IWorkbenchPart part) {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void partClosed(final IWorkbenchPart part) {
        // Untracking recomputes the key from the editor input. The entry is removed only if that
        // input still yields the key it had when it was opened.
        if (part instanceof IPackageEditor) {
            untrack((IPackageEditor) part);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void partDeactivated(final IWorkbenchPart part) {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void partOpened(final IWorkbenchPart part) {
        if (part instanceof IPackageEditor) {
            track((IPackageEditor) part);
        }
    }

    /**
     * Care should be taken calling the method until the {@link IPackageEditorInput} has not been fully constructed
     * throwing exceptions.
     * 
     * @param input represent the package editor wanted. (should be constructed with a fully qualified file or artifact).
     * @return the package editor represented by the {@link IPackageEditorInput} or null f not found.
     */
    @SuppressWarnings("unchecked")
    public <T extends IWorkbenchPart> T findEditor(final IPackageEditorInput input) {
        String key = null;
        try {
            // Any exception raised while building the key makes the lookup return null instead of
            // propagating.
            key = getKey(input);
        }
        catch (final Exception e) {
            DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), e.getMessage());
        }

        T editor = null;
        if (key != null) {
            // The unchecked cast lets callers pick the part type they expect; a wrong type fails
            // at the caller's assignment, not here.
            editor = (T) artefactToEditorMap.get(key);
        }
        return editor;
    }

    /**
     * Package editor key method.
     * 
     * @param input the input representing the package editor wanted.
     * @return the tracking key of the editor represented by the package editor input.
     */
    private static String getKey(final IPackageEditorInput input) {
        MSArtefact msArtefact = null;
        try {
            // An input that is not yet fully built throws IllegalStateException here; that case
            // falls back to the shared unknown key.
            msArtefact = input.getArtefact();
        }
        catch (final IllegalStateException ex) {
            DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex.getMessage());
        }

        String key = null;

        if (msArtefact != null) {
            key = getKey(msArtefact);
        }

        // All editors whose artefact cannot be resolved share this one key, so tracking a second
        // one replaces the first in the map.
        if (Strings.isEmpty(key)) {
            key = UNKNOW_ARTEFACT_KEY;
        }

        return key;
    }

    /**
     * Computes the key for an artefect.
     * 
     * @param msArtefact the artefact.
     * @return the key for the artefact.
     */
    private static String getKey(final MSArtefact msArtefact) {
        final StringBuilder key = new StringBuilder();
        if (msArtefact instanceof MSPackageSystem) {
            key.append("System["); //$NON-NLS-1$
            // Package systems are keyed by metamodel name alone. For metamodel "M", the key is
            // "System[M]".
            key.append(((MSPackageSystem) msArtefact).getMetamodelName());
            key.append(']');
        }
        else {
            // Other artefacts are keyed as bundle:name. For bundle "b" and name "p", the key is
            // "b:p".
            key.append(msArtefact.getBundleSymbolicName());
            key.append(':');
            key.append(msArtefact.getName());
        }

        return key.toString();
    }

    /**
     * Saves in the map a package editor and its tracking key.
     * 
     * @param editor the package editor to be tracked.
     */
    public void track(final IPackageEditor editor) {
        final String key = getKey(editor.getPackageEditorInput());
        if (key != null) {
            // put replaces any editor already stored under the same key, so only the most recently
            // opened one can be found.
            artefactToEditorMap.put(key, (IWorkbenchPart) editor);
        }
    }

    /**
     * Untrack a package editor.
     * 
     * @param editor Editor to untrack.
     */
    public void untrack(final IPackageEditor editor) {
        artefactToEditorMap.remove(getKey(editor.getPackageEditorInput()));
    }

    /**
     * Tells whether at least one package editor is tracked.
     * 
     * @return true if a package editor is opened.
     */
    public boolean packageEditorOpened() {
        return !artefactToEditorMap.isEmpty();
    }
}
