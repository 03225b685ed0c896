package com.mia.studio.generation.ui.jface.internal.view.results;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.text.LineSeparator;
import com.mia.studio.common.ui.jface.internal.text.StyleRangeManager;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchUtil;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.view.tracestep.handlers.ShowWhitespacesHandler;
import com.mia.studio.generation.ui.jface.internal.viewers.tracestep.resultsection.TraceErrorMouseManager;
import com.mia.studio.generation.ui.jface.internal.viewers.tracestep.resultsection.TraceErrorSourcePartitioner;
import com.mia.studio.generation.ui.jface.internal.viewers.tracestep.resultsection.TraceErrorSourceViewerConfiguration;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.FindReplaceAction;

import scriptor.generic.common.GenerationResult;
import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.BuildResult;
import scriptor.generic.generation.CodePortion;
import scriptor.generic.generation.GeneratedCode;
import scriptor.generic.generation.UserCode;
import scriptor.generic.kernel.internal.IGenerationLaunchConstants;

/**
 * The file result view : displays a {@link BuildResult}.
 */
public class FileResultView extends ViewPart implements IFileResultView {

    /** Standard highlight color, for generated code. */
    private static final Color   HIGHLIGHT_COLOR_1 = new Color(null, 152, 220, 152);

    /** Standard highlight color, for user code. */
    private static final Color   HIGHLIGHT_COLOR_2 = ViewUtils.brighter(FileResultView.HIGHLIGHT_COLOR_1, 0.05f);

    /** Standard highlight color, for tags. */
    private static final Color   TAG_COLOR         = new Color(null, 255, 206, 153);

    /** Multi-page container. */
    private PageBook             fContainer;

    /** Actions of this view. */
    private Map<String, IAction> fActions;

    /** Associated file result. */
    private GenerationResult     fResult;

    /** File viewer. */
    private TextViewer           fViewer;

    /** Job listener clearing this view, registered in init. */
    private JobChangeAdapter     fJobListener;

    /**
     * {@inheritDoc}
     * <p>
     * Registers a job listener that clears this view when a scenario generation job is about to run.
     * </p>
     */
    @Override
    public void init(final IViewSite site) throws PartInitException {
        super.init(site);

        // clears view when launching a new job.
        fJobListener = new JobChangeAdapter() {

            @Override
            public void aboutToRun(final IJobChangeEvent event) {
                // The listener runs on whatever thread starts the job, so the view is reached
                // through WorkbenchUtil.synchronize rather than called directly.
                if (event.getJob().belongsTo(IGenerationLaunchConstants.FAMILY_SCENARIO_GENERATION)) {
                    // Passing null clears the view: show(null) disposes the viewer and creates no
                    // new page.
                    WorkbenchUtil.synchronize(IFileResultView.class, FileResultView.this).show(null);
                }
            }
        };
        Job.getJobManager().addJobChangeListener(fJobListener);
    }

    /** {@inheritDoc} */
    @Override
    public void dispose() {
        if (fJobListener != null) {
            Job.getJobManager().removeJobChangeListener(fJobListener);
            fJobListener = null;
        }
        super.dispose();
    }

    /**
     * Creates the result view for this file.
     * 
     * @param action
     *            The BuildResult associated to this file.
     */
    private void createResultView(final BuildResult action) {
        // The new viewer is a page of the PageBook; the old page is disposed by clear() before
        // this is called from show().
        final TextViewer viewer = new TextViewer(fContainer, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.setEditable(false);
        // Content is read-only text, converted to Unix line separators when it comes from a script
        // or an output, so offsets from the code portions line up with the document.
        viewer.setDocument(new Document(FileResultView.getContent(action)));

        // sets the viewer.
        fViewer = viewer;
        // The viewer must be configured before highlighting, and fViewer must be set first,
        // because highlightPortions and createUserStyle read the document through fViewer.
        configureViewer(viewer);
        ShowWhitespacesHandler.update(viewer);

        // highlights.
        if (action instanceof BuildFileScriptResult) {
            // Only script results carry code portions; a plain BuildResult is shown without
            // highlight.
            highlightPortions(((BuildFileScriptResult) action).getCodePortions());
        }
    }

    /**
     * Configures the viewer.
     * 
     * @param viewer
     *            The viewer to configure.
     */
    private void configureViewer(final TextViewer viewer) {
        // changes the viewed page.
        fContainer.showPage(viewer.getControl());

        // creates specific find-replace actions.
        ViewUtils.overrideShortcut(viewer.getTextWidget(), ActionFactory.FIND.getCommandId(), fActions.get(ActionFactory.FIND.getId()),
                false);

        // creates the context menu.
        final Control control = viewer.getTextWidget();
        // A fresh menu manager per viewer, since each viewer's text widget is disposed on clear()
        // together with its menu.
        final MenuManager mgr = new MenuManager();
        final Menu menu = mgr.createContextMenu(control);
        control.setMenu(menu);

        // adds fixed actions to the manager.
        mgr.setRemoveAllWhenShown(true);
        // With remove-all-when-shown, the menu is emptied before each display, so this listener
        // must refill it every time.
        mgr.addMenuListener(new IMenuListener() {

            @Override
            public void menuAboutToShow(final IMenuManager manager) {
                fillPopupMenu(manager);
            }
        });

        // Fills the menu once up front so its actions exist before the first display.
        fillPopupMenu(mgr);
    }

    /** {@inheritDoc} */
    @Override
    public void createPartControl(final Composite parent) {
        // Actions are created after the container, and before any viewer, because configureViewer
        // looks up the find action in fActions.
        fContainer = new PageBook(parent, SWT.NONE);
        createActions();
    }

    /**
     * Fills the manager with actions of this view.
     * 
     * @param manager
     *            Menu manager to fill.
     */
    protected final void fillPopupMenu(final IMenuManager manager) {
        for (final IAction action : fActions.values()) {
            manager.add(action);
        }
        manager.update();
    }

    /**
     * Creates actions for this view.
     */
    private void createActions() {
        // creates global actions.
        fActions = new HashMap<String, IAction>();
        // The global handler set here lets the workbench Find command reach this view through
        // getAdapter(IFindReplaceTarget).
        final IActionBars actionBars = getViewSite().getActionBars();

        // creates the find action.
        final FindReplaceAction findAction = new FindReplaceAction(JFaceResources.getBundle(), "Editor.FindReplace", this); //$NON-NLS-1$
        findAction.setText(Messages.FileResultView_FindText);

        // sets this action as the global 'find' for all the views managed by the workbench.
        actionBars.setGlobalActionHandler(ActionFactory.FIND.getId(), findAction);

        // creates another find action, which will only be activated on the editor.
        final IAction findActionWrap = new Action() {

            // Updates the find action first so it picks up the current find-replace target of the
            // viewer shown now.
            @Override
            public void run() {
                findAction.update();
                findAction.run();
            }
        };

        findActionWrap.setText(Messages.FileResultView_FindText);
        findActionWrap.setActionDefinitionId(ActionFactory.FIND.getId());
        fActions.put(ActionFactory.FIND.getId(), findActionWrap);

        // creates the 'browse in step' action.
        final IAction browseStep = new Action() {

            @Override
            public void run() {
                actionFindTraceStep();
            }
        };

        // The same id is used as action id, command id and map key, and is the command run by
        // actionFindTraceStep.
        browseStep.setId("com.mia.studio.generation.ui.jface.commands.findTraceStepFromResult"); //$NON-NLS-1$
        browseStep.setActionDefinitionId("com.mia.studio.generation.ui.jface.commands.findTraceStepFromResult"); //$NON-NLS-1$
        browseStep.setText(Messages.FileResultView_FindTraceStep);
        fActions.put("com.mia.studio.generation.ui.jface.commands.findTraceStepFromResult", browseStep); //$NON-NLS-1$

        // refreshes the action bars.
        actionBars.updateActionBars();
    }

    /** {@inheritDoc} */
    @Override
    public void setFocus() {
        if (fViewer != null && !fViewer.getControl().isDisposed()) {
            fViewer.getControl().setFocus();
        }
    }

    /** {@inheritDoc} */
    @Override
    public IDocument getDocument() {
        IDocument doc = null;

        if (fViewer != null) {
            doc = fViewer.getDocument();
        }
        return doc;
    }

    /** {@inheritDoc} */
    @Override
    public void setSelection(final int offset, final int length) {
        if (fViewer != null) {
            fViewer.setSelection(new TextSelection(offset, length), true);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void actionFindTraceStep() {
        // Runs the command through the handler service so the handler registered for it decides
        // the target; any failure is only logged.
        final IHandlerService service = getSite().getService(IHandlerService.class);
        try {
            service.executeCommand("com.mia.studio.generation.ui.jface.commands.findTraceStepFromResult", new Event()); //$NON-NLS-1$
        } catch (final ExecutionException e) {
            MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
        } catch (final NotDefinedException e) {
            MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
        } catch (final NotEnabledException e) {
            MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
        } catch (final NotHandledException e) {
            MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
        }
    }

    /** {@inheritDoc} */
    @Override
    public void show(final GenerationResult file) {
        // Clears first so the previous viewer is disposed and fResult reset, even when the new
        // result is null or of an unsupported type.
        clear();

        // assigns current result.
        fResult = file;

        // computes the page to display.
        if (file != null && file.hasError()) {
            // files with errors.
            createErrorView(fContainer, file);
        } else if (file instanceof BuildResult) {
            // files with a result.
            createResultView((BuildResult) file);
        }

        // refreshes layout.
        if (fContainer != null) {
            // The parent is laid out again so the page just created or removed is sized.
            fContainer.getParent().layout();
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * Resets the current result and disposes the current viewer.
     * </p>
     * 
     * @see com.mia.studio.generation.ui.jface.internal.view.results.IFileResultView#clear()
     */
    @Override
    public void clear() {
        // resets associated data.
        fResult = null;

        // clear viewer (and associated data).
        if (fViewer != null) {
            // Disposing the text widget frees the viewer's control; the viewer itself is dropped
            // by nulling the field.
            fViewer.getTextWidget().dispose();
            fViewer = null;
        }
    }

    /**
     * Adds highlight for each portion of code.
     * 
     * @param codePortions
     *            List of code portions to highlight.
     */
    private void highlightPortions(final List<CodePortion> codePortions) {
        // Styles are collected first and applied to the viewer at once after the loop.
        final StyleRangeManager ranges = new StyleRangeManager();

        final int size = codePortions.size();
        for (int i = 0; i < size; i++) {
            final CodePortion portion = codePortions.get(i);

            CodePortion previous = null;
            CodePortion next = null;
            if (i > 0) {
                // retrieves the previous portion.
                previous = codePortions.get(i - 1);
            }
            // The first portion has no previous and the last has no next; both stay null.
            if (i < size - 1) {
                // retrieves the next portion.
                next = codePortions.get(i + 1);
            }

            // Any portion that is not UserCode is cast to GeneratedCode; another subtype would
            // throw ClassCastException.
            if (portion instanceof UserCode) {
                // specific 'user' highlight.
                createUserStyle(ranges, (UserCode) portion, FileResultView.HIGHLIGHT_COLOR_2);
            } else {
                // standard 'generated' highlight.
                FileResultView.createGeneratedStyle(ranges, (GeneratedCode) portion, FileResultView.HIGHLIGHT_COLOR_1, previous, next);
            }
        }

        // APPLIES STYLES.
        ranges.apply(fViewer);
    }

    /**
     * Creates a style range for a generated code.
     * 
     * @param style
     *            Manager for style ranges.
     * @param portion
     *            The associated code portion
     * @param background
     *            The target background color.
     * @param previous
     *            The previous code portion, or <code>null</code>.
     * @param next
     *            The next code portion, or <code>null</code>.
     */
    private static void createGeneratedStyle(final StyleRangeManager style, final GeneratedCode portion, final Color background,
            final CodePortion previous, final CodePortion next) {
        final StyleRange range = new StyleRange();

        // Range covers the end index exclusive: start 10, end 25 gives length 15.
        range.start = portion.getStartIndex();
        range.length = portion.getEndIndex() - portion.getStartIndex();
        range.background = background;

        // excludes the tags of the adjacent user codes from the range.
        if (previous instanceof UserCode) {
            final UserCode code = (UserCode) previous;
            // A generated portion right after user code may begin with that user code's end tag;
            // the tag is cut off here so it keeps the tag color.
            if (portion.getContent().startsWith(code.getEndTag())) {
                range.start += code.getEndTag().length();
                range.length -= code.getEndTag().length();
            }
        }
        if (next instanceof UserCode) {
            final UserCode code = (UserCode) next;
            if (portion.getContent().endsWith(code.getStartTag())) {
                // Likewise a trailing start tag of the next user code is trimmed from the end, so
                // the length shrinks by the tag length.
                range.length -= code.getStartTag().length();
            }
        }

        style.addStyle(range);
    }

    /**
     * Creates a style range for a user code.
     * 
     * @param style
     *            Manager for style ranges.
     * @param portion
     *            The associated code portion
     * @param color
     *            The target background color.
     */
    private void createUserStyle(final StyleRangeManager style, final UserCode portion, final Color color) {
        // Tags are searched in the displayed text, so this relies on fViewer holding the document
        // built from the same result.
        final String text = getDocument().get();

        // start tag.
        final int startTagIndex = text.lastIndexOf(portion.getStartTag(), portion.getStartIndex());
        // The start tag is the last occurrence at or before the portion start; if none is found,
        // no tag range is added.
        if (startTagIndex > -1) {
            StyleRange range = new StyleRange();
            range.start = startTagIndex;
            range.length = portion.getStartTag().length();
            range.background = FileResultView.TAG_COLOR;
            style.addStyle(range);
        }

        // actual text.
        StyleRange range = new StyleRange();
        range.start = portion.getStartIndex();
        range.length = portion.getEndIndex() - portion.getStartIndex();
        range.background = color;
        style.addStyle(range);

        // stop tag.
        final int endTagIndex = text.indexOf(portion.getEndTag(), portion.getEndIndex());
        if (endTagIndex > -1) {
            range = new StyleRange();
            range.start = endTagIndex;
            range.length = portion.getEndTag().length();
            range.background = FileResultView.TAG_COLOR;
            style.addStyle(range);
        }
    }

    /**
     * Retrieves content for the viewer.
     * 
     * @param file
     *            Origin file result.
     * @return The (non-null) file content.
     */
    private static String getContent(final GenerationResult file) {
        // Returns an empty string for results that are not BuildResults, for an unreadable script
        // content, or for a null output.
        final StringBuilder text = new StringBuilder();

        if (file instanceof BuildResult) {
            final BuildResult result = (BuildResult) file;

            if (result.hasError()) {
                // For failed results the stack trace of the error is displayed instead of the
                // content.
                final StringWriter writer = new StringWriter();
                result.getError().printStackTrace(new PrintWriter(writer));
                text.append(writer.getBuffer());
            } else if (result instanceof BuildFileScriptResult) {
                try {
                    text.append(LineSeparator.UNIX.convert(((BuildFileScriptResult) result).getContent()));
                } catch (final IOException ex) {
                    MiaStudioLogger.logError(ex, GenerationUiJfacePlugin.getDefault());
                }
            } else {
                // other results : displays their output.
                final Object content = result.getOutput();
                if (content != null) {
                    text.append(LineSeparator.UNIX.convert(String.valueOf(content)));
                }
            }
        }

        return text.toString();
    }

    /** {@inheritDoc} */
    @SuppressWarnings("rawtypes")
    @Override
    public Object getAdapter(final Class adapter) {
        Object object = null;

        // The viewer's find target is exposed only while a viewer exists; otherwise the default
        // adapter lookup is used.
        if (IFindReplaceTarget.class.equals(adapter) && fViewer != null) {
            object = fViewer.getFindReplaceTarget();
        } else {
            object = super.getAdapter(adapter);
        }

        return object;
    }

    /** {@inheritDoc} */
    @Override
    public GenerationResult getFileResult() {
        return fResult;
    }

    /** {@inheritDoc} */
    @Override
    public TextSelection getSelection() {
        // Assumes a viewer is shown; fViewer is null after clear() or before any show().
        TextSelection selection = (TextSelection) fViewer.getSelection();

        if (selection.getLength() == 0) {
            // gets the document size.
            final int docLength = getDocument().getLength();
            // An empty document keeps the empty selection, since no character exists to select.
            if (docLength > 0) {
                // selects one character close to the caret.
                int offset = fViewer.getTextWidget().getCaretOffset();

                // At the end of the text, the caret has no character after it, so the selection
                // moves back one: length 40 and caret 40 selects offset 39.
                if (offset == docLength) {
                    // at the end.
                    offset--;
                }
                selection = new TextSelection(getDocument(), offset, 1);
            }
        }

        return selection;
    }

    /** {@inheritDoc} */
    @Override
    public void actionToggleShowWhitespaceCharacters(final boolean show) {
        if (fViewer != null) {
            ShowWhitespacesHandler.update(fViewer, show);
        }
    }

    /**
     * Creates the error display for this file result.
     * 
     * @param parent
     *            The parent widget.
     * @param result
     *            The invalid generation result.
     * @return The text widget of the created error viewer.
     */
    private Composite createErrorView(final Composite parent, final GenerationResult result) {
        // creates document.
        final Document document = new Document();
        // The document content is set before the partitioner is installed, and the document is
        // given to the viewer last, after the mouse manager.
        document.set(FileResultView.getContent(result));

        // creates viewer.
        final SourceViewer viewer = new SourceViewer(parent, null, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.configure(new TraceErrorSourceViewerConfiguration());
        viewer.getTextWidget().setFont(JFaceResources.getTextFont());
        // configureViewer shows this page and builds its menu and find shortcut.
        configureViewer(viewer);

        scriptor.generic.kernel.Package pkg = null;
        if (result instanceof BuildResult) {
            pkg = ((BuildResult) result).getAction().getPackage();
        }
        // The package of the failed action is stored on the text widget under the Package class
        // name, or null when the result is not a BuildResult.
        viewer.getTextWidget().setData(scriptor.generic.kernel.Package.class.getName(), pkg);

        TraceErrorSourcePartitioner.install(document);
        TraceErrorMouseManager.install(viewer);
        viewer.setDocument(document);
        fViewer = viewer;
        return viewer.getTextWidget();
    }
}
