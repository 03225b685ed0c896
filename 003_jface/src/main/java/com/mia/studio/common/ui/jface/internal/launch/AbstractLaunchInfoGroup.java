package com.mia.studio.common.ui.jface.internal.launch;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Abstract base class for custom UI groups in the launch configuration dialog.
 */
public abstract class AbstractLaunchInfoGroup extends Group implements
        ILaunchInfoGroup {

    protected static final int HISTORY_LIMIT = 5;

    private static SubMonitor currentUIThreadMonitor;

    private final ILaunchConfigurationDialog fDialog;
    private boolean fDirtyable;
    private final Map<String, List<String>> fKeyToHistoryMap;

    /**
     * Built from this during field initialization, before the constructor body and createContent
     * run.
     */
    protected final ILaunchInfoGroup self = WorkbenchUtil.synchronize(
                                                                ILaunchInfoGroup.class,
                                                                this
                                                             );

    /**
     * Records the monitor of the runnable currently running in the UI thread,
     * or null when none is running.
     * 
     * @param value
     *            the current monitor
     */
    private static void setRunningInUIThread(final SubMonitor value) {
        currentUIThreadMonitor = value;
    }


    /**
     * Add a value to a list stored in a launch configuration working copy. The
     * list is sorted with the most recent values first. Existing entries are
     * removed.
     * 
     * @param cfg
     *            the launch configuration working copy
     * @param attributeName
     *            the name of the attribute stored in the working copy
     * @param element
     *            the value to add
     * @param limit
     *            limit of list size
     */
    public static void addToList(
                                  final ILaunchConfigurationWorkingCopy cfg,
                                  final String attributeName,
                                  final String element,
                                  final int limit
    ) {
        try {
            final List<String> list = new ArrayList<String>( cfg.getAttribute( attributeName,
                                                                               Collections.<String> emptyList() ) );

            // An existing equal entry is moved to the front, so the list never holds duplicates;
            // for [a,b,c] adding b gives [b,a,c].
            final int idx = list.indexOf( element );
            if( idx > -1 ) {
                list.remove( idx );
            }
            list.add( 0, element );

            // A limit of zero or less keeps every entry; otherwise entries from the tail are
            // dropped, e.g. limit 2 turns [d,a,b,c] into [d,a].
            if( limit > 0 ) {
                for( int i = list.size(); i > limit; i-- ) {
                    list.remove( i - 1 );
                }
            }
            cfg.setAttribute( attributeName, list );
        } catch( final CoreException e ) {
            DebugUtils.debug( MiaCommonUiJfacePlugin.getDefault(), e.getMessage() );
        }
    }

    /**
     * Constructor
     * 
     * @param parent
     *            the parent composite
     * @param style
     *            the style to apply to this composite
     * @param dialog
     *            the launch configuration dialog that is using this group
     */
    public AbstractLaunchInfoGroup(
                                    final Composite parent,
                                    final int style,
                                    final ILaunchConfigurationDialog dialog
    ) {
        super( parent, style );

        fDialog = dialog;
        fKeyToHistoryMap = new HashMap<String, List<String>>();

        // Runs before this constructor returns and before subclass field initializers, so
        // createContent overrides must not rely on subclass fields being set.
        createContent();
    }

    /**
     * @see com.mia.studio.common.ui.jface.internal.launch.ILaunchInfoGroup#isDirtyable()
     */
    public boolean isDirtyable() {
        return fDirtyable;
    }

    /**
     * @see com.mia.studio.common.ui.jface.internal.launch.ILaunchInfoGroup#setDirtyable(boolean)
     */
    @Override
    public void setDirtyable(final boolean dirtyable) {
        this.fDirtyable = dirtyable;
    }

    /**
     * Runs a {@link IRunnableWithProgress} on the {@link ILaunchConfigurationDialog}. If the
     * dialog is not currently visible to the user this method will instead
     * switch to a background thread when forking, or run directly otherwise.
     * A non-forked call made while a runnable is already running in the UI
     * thread reuses that runnable's progress monitor.
     * 
     * @param fork
     *            true if the operation is to be performed in a separate thread
     * @param cancelable
     *            true if the operation can be canceled
     * @param runnable
     *            the operation to execute
     */
    protected void run(final boolean fork,
                       final boolean cancelable,
                       final IRunnableWithProgress runnable) {
        try {
            // A non-forked call made while runInDialog is already executing in the UI thread falls
            // to the else branch and reuses that monitor instead of opening a nested dialog run.
            if( fork || currentUIThreadMonitor == null ) {
                if( isVisible() ) {
                    runInDialog(fork, cancelable, runnable);
                } else if( fork ) {
                    forkRun( runnable );
                } else {
                    runnable.run( new NullProgressMonitor() );
                }
            } else {
                // Resets the shared monitor to 1000 units and hands all of it to the nested
                // runnable, so each nested call consumes whatever remained.
                currentUIThreadMonitor.setWorkRemaining( 1000 );
                runnable.run( currentUIThreadMonitor.newChild( 1000 ) );
            }
        } catch( final InvocationTargetException e ) {
            ( ( TitleAreaDialog )getDialog() ).setErrorMessage( e.getTargetException()
                                                                    .getMessage() );
            MiaStudioLogger.logWarning( e.getTargetException(),
                                        MiaCommonUiJfacePlugin.getDefault());
        } catch( final InterruptedException e ) {
            DebugUtils.debug( MiaCommonUiJfacePlugin.getDefault(), e.getMessage() );
        }
    }

    private void forkRun(final IRunnableWithProgress runnable) {
        final Job job = new Job( "Intializing launch config" ) {

            @Override
            protected IStatus run(final IProgressMonitor monitor) {
                IStatus status = Status.OK_STATUS;
                try {
                    runnable.run( monitor );
                } catch( final InvocationTargetException ex ) {
                    status = new Status( IStatus.ERROR,
                                         "com.mia.studio.common.ui.jface",
                                         ex.getMessage(),
                                         ex );
                } catch( final InterruptedException e ) {
                    // do Nothing
                }
                return status;
            }
        };
        job.setSystem( true );
        job.schedule();
        // Added after schedule, so the listener is attached after the job has been scheduled.
        job.addJobChangeListener(new JobChangeAdapter() {

            @Override
            public void done(final IJobChangeEvent event) {
                final IStatus result = event.getResult();
                // Cancellation via InterruptedException returns OK, so only
                // InvocationTargetException failures reach the dialog.
                if( !result.isOK() ) {
                    // done runs in the job's thread, so the dialog is updated in the UI thread.
                    getDisplay().asyncExec( new Runnable() {
                        public void run() {
                            ( ( TitleAreaDialog )getDialog() ).setErrorMessage( result.getMessage() );
                        }
                    } );
                    MiaStudioLogger.logWarning( result.getException(),
                                                MiaCommonUiJfacePlugin.getDefault() );
                }
            }
        });
    }

    private void runInDialog(
                              final boolean fork,
                              final boolean cancelable,
                              final IRunnableWithProgress runnable
    ) throws InvocationTargetException, InterruptedException {
        getDialog().run( fork, cancelable, new IRunnableWithProgress() {
            public void run(final IProgressMonitor monitor)
                    throws InvocationTargetException, InterruptedException {
                final SubMonitor subMonitor = SubMonitor.convert( monitor, 1000);
                if( !fork ) {
                    // Only a non-forked run executes in the UI thread, so only it is recorded for
                    // nested calls to reuse.
                    setRunningInUIThread( subMonitor );
                }
                try {
                    runnable.run( subMonitor );
                } finally {
                    // Cleared even on failure so a later call is not routed to a finished monitor.
                    setRunningInUIThread( null );
                }
            }
        } );
    }



    /**
     * Allows the {@link AbstractLaunchInfoGroup} to install any listeners it needs on its
     * controls. These listeners should pass any change events to the given
     * listener.
     */
    protected abstract void internalInstallChangeListener(Listener listener);

    /**
     * Allow the {@link AbstractLaunchInfoGroup} to initialize from a launch configuration.
     * 
     * @param configuration
     *            the {@link ILaunchConfiguration} to read from
     * @throws CoreException
     *             - on error
     */
    protected abstract void internalInitializeFrom(ILaunchConfiguration configuration) throws CoreException;

    /**
     * Returns the launch configuration dialog using this group.
     * 
     * @return the launch configuration dialog that uses this group
     */
    public final ILaunchConfigurationDialog getDialog() {
        return fDialog;
    }

    /**
     * Allows subclassing of this SWT widget.
     */
    protected void checkSubclass() {
    // Do nothing to check.
    }

    /**
     * Action to pick a URI from history.
     * 
     * @param historyKey
     *            the key to use to store the history in association with the
     *            configuration
     * @param toolBar
     *            the tool bar widget
     * @param source
     *            the tool item that initiated the action
     * @param target
     *            the text field to receive the value
     */
    protected final void actionSelectFromHistory(
                                                  final String historyKey,
                                                  final Control toolBar,
                                                  final ToolItem source,
                                                  final Text target
    ) {
        final List<String> history = new ArrayList<String>( getHistory( historyKey ) );
        // The value already in the field is not offered again; no menu appears when nothing else
        // remains.
        history.remove( target.getText() );

        if( !history.isEmpty() ) {
            final Menu menu = new Menu( toolBar.getParent() );
            for( final String entry : history ) {
                final MenuItem item = new MenuItem( menu, SWT.PUSH );
                item.setText( entry );
                item.addListener( SWT.Selection, new Listener() {
                    public void handleEvent(final Event event) {
                        target.setText( entry );
                    }
                } );
            }
            final Rectangle rect = source.getBounds();
            // Places the popup just below the tool item, converted from tool bar to display
            // coordinates.
            Point loc = new Point( rect.x, rect.y + rect.height );
            loc = toolBar.toDisplay( loc );
            menu.setLocation( loc.x, loc.y );
            menu.setVisible( true );
        }
    }


    /**
     * Clear the entire history map.
     */
    protected void clearHistoryMap() {
        fKeyToHistoryMap.clear();
    }

    /**
     * Retrieve the history associated with the given key.
     * 
     * @param historyKey
     *            the key to use to store the history in association with the
     *            configuration
     * @return the history associated with the given key
     */
    protected List<String> getHistory(final String historyKey) {
        List<String> history = fKeyToHistoryMap.get( historyKey );
        if( history == null ) {
            history = Collections.emptyList();
        } else {
            // Callers get a read-only view; the stored list itself stays changeable by whoever
            // passed it to storeHistory.
            history = Collections.unmodifiableList( history );
        }
        return history;
    }

    /**
     * Store the given history.
     * 
     * @param historyKey
     *            the key to use to store the history in association with the
     *            configuration
     * @param history
     *            value to store
     */
    protected void storeHistory(final String historyKey,
                                final List<String> history) {
        // Null keys or lists are ignored, leaving any earlier history for that key in place.
        if( history != null && historyKey != null ) {
            fKeyToHistoryMap.put( historyKey, history );
        }
    }

    protected ToolItem createBrowseFileItem(
                                             final ToolBar toolBar,
                                             final Text fileText,
                                             final String historyKey,
                                             final boolean directoryOnly,
                                             final String message,
                                             final String... extensions
    ) {
        return LaunchUIHelper.createBrowseFileItem( toolBar,
                                                    fileText,
                                                    directoryOnly,
                                                    message,
                                                    new Listener() {
                                                        public void handleEvent(final Event event) {
                                                            // The file item skips the history menu for empty
                                                            // keys, while the resource item below checks only
                                                            // for null.
                                                            if( !TextUtil.isEmpty( historyKey ) ) {
                                                                final ToolItem toolItem = ( ToolItem )event.widget;
                                                                actionSelectFromHistory( historyKey,
                                                                                         toolBar,
                                                                                         toolItem,
                                                                                         fileText );
                                                            }
                                                        }
                                                    },
                                                    extensions );
    }

    protected ToolItem createBrowseResourceItem(
                                                 final ToolBar toolBar,
                                                 final Text resourceText,
                                                 final String historyKey,
                                                 final boolean containerOnly,
                                                 final String message
    ) {

        return LaunchUIHelper.createBrowseResourceItem( toolBar,
                                                        resourceText,
                                                        containerOnly,
                                                        message,
                                                        new Listener() {

                                                            public void handleEvent(
                                                                                     final Event event
                                                            ) {
                                                                if( historyKey != null ) {
                                                                    final ToolItem toolItem = ( ToolItem )event.widget;
                                                                    actionSelectFromHistory( historyKey,
                                                                                             toolBar,
                                                                                             toolItem,
                                                                                             resourceText );
                                                                }
                                                            }
                                                        });

    }

    @Override
    public final void installChangeListener(final Listener listener) {
        internalInstallChangeListener(new Listener() {
            @Override
            public void handleEvent(final Event event) {
                // Change events are dropped while initializeFrom is loading values, so loading
                // does not mark the configuration dirty.
                if (isDirtyable()) {
                    listener.handleEvent(event);
                }
            }
        });
    }

    @Override
    public final void initializeFrom(final ILaunchConfiguration config) throws CoreException {
        // The finally block re-enables change reporting even when loading throws.
        setDirtyable(false);
        try {
            internalInitializeFrom(config);
        } finally {
            setDirtyable(true);
        }
    }

}
