package com.mia.studio.transformation.ui.jface.internal.editor.util;

import com.mia.common.Resolvable;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditorInput;
import com.mia.studio.transformation.ui.jface.internal.editor.ITransformationEditorHelper;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.IRuleSetEditorInput;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.RuleSetEditorInput;
import com.mia.studio.transformation.ui.jface.internal.editor.scn.IScenarioEditorInput;
import com.mia.studio.transformation.ui.jface.internal.editor.scn.ScenarioEditorInput;
import com.mia.studio.transformation.ui.jface.internal.editor.sst.IServiceSetEditorInput;
import com.mia.studio.transformation.ui.jface.internal.editor.sst.ServiceSetEditorInput;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiEditorInput;

import scriptor.trans.rules.QARulePart;
import scriptor.trans.rules.Rule;
import scriptor.trans.rules.RuleSet;
import scriptor.trans.rules.Scenario;
import scriptor.trans.rules.ScenarioElement;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.ServiceSet;
import scriptor.trans.rules.ServiceSetImport;

/**
 * 
 * Provides utility methods to open and search for already open editors. An editor can be found
 * either via a {@link Resolvable} element (like a service or rule) or via the adapted editor input
 * class. This class is able to create an adapted input for each resolvable.
 */
public class TransformationEditorHelper implements ITransformationEditorHelper {

    /**
     * Created lazily by getTracker, so read it only through that method; it stays null until the
     * first lookup or open.
     */
    private EditorTracker fEditorTracker;

    /**
     * Provides access to the tracker.
     * 
     * @return the tracker
     */
    public EditorTracker getTracker() {
        // Lazy setup installs the tracker once, on first use; later calls reuse the same instance,
        // so install runs at most once per helper.
        if (fEditorTracker == null) {
            fEditorTracker = new EditorTracker();
            fEditorTracker.install();
        }
        return fEditorTracker;
    }

    /**
     * Tries to find an open editor for the provided resolvable input object by asking the
     * editor tracker.
     * 
     * @param resolvableEditorInput the resolvable input
     * @return the found editor, <code>null</code> otherwise
     */
    public <T extends IResolvableEditor> T findEditor(final IResolvableEditorInput resolvableEditorInput) {
        return getTracker().findEditor(resolvableEditorInput);
    }

    /**
     * Returns the ID of the editor the input can be opened by.
     * 
     * @param input a resolvable editor input
     * @return the ID of the editor the input can be opened by, or <code>null</code> if we do not
     *         know it
     */
    private static String getEditorID(final IResolvableEditorInput input) {
        // Stays null for any input type not listed below, which makes openEditor skip opening
        // altogether.
        String editorID = null;
        if (input instanceof IRuleSetEditorInput) {
            editorID = "com.mia.studio.transformation.ui.jface.editor.ruleSet_2";

        } else if (input instanceof IServiceSetEditorInput) {
            editorID = "com.mia.studio.transformation.ui.jface.editor.serviceSet_2";

        } else if (input instanceof IScenarioEditorInput) {
            editorID = "com.mia.studio.transformation.ui.jface.editor.scenario_2";
        }

        return editorID;
    }

    /**
     * Find or open an editor for the provided input object.
     * 
     * @param input the resolvable input object
     */
    public <T extends IResolvableEditor> T openEditor(final IResolvableEditorInput input) {
        // Read before the lookup so an existing editor can still be told which element to reveal.
        Resolvable toReveal = input.getElement();
        IResolvableEditor editor = findEditor(input);

        if (editor == null) {
            // Only an input without an element is restored; restore failures are logged at debug
            // level and the editor still opens without a reveal target.
            if (toReveal == null) {
                try {
                    input.restore();
                    toReveal = input.getElement();
                } catch (CoreException ex) {
                    DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), ex.getMessage());
                }
            }

            final String editorID = getEditorID(input);
            IEditorPart openedEditor = null;
            /*
             * Show EditorUI
             */
            try {
                // Rule set and service set editors are multi-page: the same input is handed to
                // both inner editors, the explorer and the element container, wrapped in one
                // MultiEditorInput opened under the outer editor ID.
                if ("com.mia.studio.transformation.ui.jface.editor.ruleSet_2".equals(editorID)
                        || "com.mia.studio.transformation.ui.jface.editor.serviceSet_2".equals(editorID)) {
                    final MultiEditorInput multiInput = new MultiEditorInput(new String[] {
                            "com.mia.studio.transformation.ui.jface.editor.UnitExplorer",
                            "com.mia.studio.transformation.ui.jface.editor.UnitElementContainer"}, new IEditorInput[] {
                            input, input});
                    openedEditor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                            multiInput, editorID);

                } else if (editorID != null) {
                    // let the IDE open the editor based upon the editor id
                    openedEditor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                            input, editorID);
                }
            } catch (final PartInitException ex) {
                MiaStudioLogger.logWarning(ex, ex.getMessage(), TransformationUiJfacePlugin.getDefault());
            }

            // An opened part that is not an IResolvableEditor is dropped, so the caller gets null
            // even though a part may now be open.
            if (openedEditor instanceof IResolvableEditor) {
                editor = (IResolvableEditor) openedEditor;
            }
        } else {
            // activate the existing editor
            editor.getSite().getPage().activate(editor);
        }

        // now reveal the element that was requested
        if (editor != null && toReveal != null) {
            // Runs for both a newly opened and an activated existing editor; false is passed
            // through unchanged to revealElement.
            editor.revealElement(toReveal, false);
        }

        // Unchecked cast; the caller's T must match the editor type actually opened, or the
        // failure surfaces at the call site.
        return (T) editor;
    }

    /**
     * Find the adapted editor input for a resolvable element.
     * 
     * @param element the element to work on
     * @return the input corresponding to the element, or <code>null</code> if no input can be found
     */
    public IResolvableEditorInput findInput(final Resolvable element) {
        // Maps each model element to the input of the editor that owns it; the element itself is
        // passed as the reveal target where one exists, otherwise the container opens with nothing
        // selected.
        IResolvableEditorInput input = null;
        if (element instanceof Rule) {
            input = new RuleSetEditorInput(((Rule) element).getRuleSet(), element);

        } else if (element instanceof RuleSet) {
            input = new RuleSetEditorInput((RuleSet) element, null);

        } else if (element instanceof ServiceSet) {
            input = new ServiceSetEditorInput((ServiceSet) element, null);

        } else if (element instanceof ServiceSetImport) {
            // resolve the input via its container
            input = findInput(((ServiceSetImport) element).getContainer());

        } else if (element instanceof Service) {
            final Service service = (Service) element;
            // Order matters: a service inside a QA rule part opens its rule, a service placed in a
            // rule set opens that rule set, and only otherwise does its provider service set
            // apply. A service matching none of these yields null.
            if (service.getContainer() instanceof QARulePart) {
                final Rule rule = ((QARulePart) service.getContainer()).getRule();
                input = new RuleSetEditorInput(rule.getRuleSet(), rule);

            } else if (service.getContainer() instanceof RuleSet) {
                input = new RuleSetEditorInput((RuleSet) service.getContainer(), service);

            } else if (service.getProvider() instanceof ServiceSet) {
                input = new ServiceSetEditorInput((ServiceSet) service.getProvider(), service);
            }

        } else if (element instanceof Scenario) {
            input = new ScenarioEditorInput((Scenario) element);

        } else if (element instanceof ScenarioElement) {
            input = new ScenarioEditorInput(((ScenarioElement) element).getScenario());
            ((ScenarioEditorInput) input).setElement(element);

        } else if (element instanceof QARulePart) {
            final QARulePart qaPart = (QARulePart) element;
            input = new RuleSetEditorInput(qaPart.getRule().getRuleSet(), qaPart.getRule());
        }

        return input;
    }

    /**
     * Open an editor for the provided resolvable element.
     * 
     * @param element the element to work on
     */
    public <T extends IResolvableEditor> T openEditorFor(final Resolvable element) {
        // Returns null when no input exists for the element or the opened editor is not
        // resolvable.
        IEditorPart editor = null;

        final IResolvableEditorInput input = findInput(element);
        if (input != null) {
            editor = openEditor(input);
        }

        IResolvableEditor resolvableEditor = null;
        if (editor instanceof IResolvableEditor) {
            resolvableEditor = (IResolvableEditor) editor;
        }

        return (T) resolvableEditor;
    }

    /**
     * Returns the currently active resolvable editor, may return <code>null</code>.
     * 
     * @return the currently active resolvable editor, may return <code>null</code>.
     */
    public <T extends IResolvableEditor> T getActiveResolvableEditor() {
        IResolvableEditor editor = null;
        // Assumes an active window and page exist; with none, the chained calls fail rather than
        // returning null.
        final IEditorPart editorPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .getActiveEditor();
        if (editorPart instanceof IResolvableEditor) {
            editor = (IResolvableEditor) editorPart;
        }

        return (T) editor;
    }

    /**
     * Find the corresponding resolvable editor for a provided resolvable element.
     * 
     * @param resolvable the element to work on
     * @return the found resolvable editor, <code>null</code> otherwise
     */
    public IResolvableEditor findEditor(final Resolvable resolvable) {
        IResolvableEditor editor = null;

        // get the editor input
        final IResolvableEditorInput resolvableEditorInput = findInput(resolvable);

        // based upon the editor input find the opened editor
        if (resolvableEditorInput != null) {
            editor = findEditor(resolvableEditorInput);
        }

        return editor;
    }

    /**
     * Artefact types other than rule set, service set and scenario return null without opening
     * anything.
     */
    public <T extends IResolvableEditor> T openEditor(final MSTransformationArtefact artefact) {
        IResolvableEditor editor = null;
        if (artefact instanceof MSRuleSet) {
            editor = openEditor(new RuleSetEditorInput((MSRuleSet) artefact));
        } else if (artefact instanceof MSServiceSet) {
            editor = openEditor(new ServiceSetEditorInput((MSServiceSet) artefact));
        } else if (artefact instanceof MSTransformationScenario) {
            editor = openEditor(new ScenarioEditorInput((MSTransformationScenario) artefact));
        }
        return (T) editor;
    }

    /**
     * An artefact file is preferred; the smallest workspace file on the path is the fallback.
     */
    public void openEditorFromPath(final IPath path) {
        // get the file (either artefact or workspace file)
        IFile file = IFileUtils.getArtefactFileFromPath(path);
        if (file == null) {
            file = IFileUtils.getSmallestWorkspaceFileFromPath(path);
        }

        // create a FileEditorInput from the IFile
        final IFileEditorInput input = new FileEditorInput(file);
        IResolvableEditorInput resolvableInput = null;

        // create an IResolvableEditorInput (stays null if no match is found)
        if ("rst".equals(path.getFileExtension())) {
            resolvableInput = new RuleSetEditorInput(input);

        } else if ("sst".equals(path.getFileExtension())) {
            resolvableInput = new ServiceSetEditorInput(input);
        }

        // now open the editor
        if (resolvableInput != null) {
            openEditor(resolvableInput);
        }
    }
}
