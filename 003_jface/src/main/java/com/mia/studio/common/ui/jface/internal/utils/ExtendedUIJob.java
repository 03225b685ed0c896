package com.mia.studio.common.ui.jface.internal.utils;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.progress.UIJob;

/**
 * Extends the UIJob class for allowing user to re-schedule again the Job on fatal error into the routine.<br>
 * 
 * Example : <code>
 * 
 * private ExtendedUIJob fPendingUiJob = null;
 *  
 * final ExtendedUIJob.Routine jobRoutine = new ExtendedUIJob.Routine() {
 *  protected IStatus updateUI() {*     
 *     ...                  
 *     return fallBack switch {
 *       case Display.SWT_ERROR : 
 *          return ExtendedUIJob.Routine.RESCHEDULE;
 *       default : 
 *          return Status.OK_STATUS;
 *     }
 *   }
 * }
 * if(fPendingUIJob == null) { fPendingUiJob = new ExtendedUIJob(editor.getViewer().getControl(), "updateUi name", jobRoutine); }
 * else { fPendingUiJob.cancel(); }
 * 
 * fPendingUiJob.setSystem(true);
 * fPendingUiJob.setPriority(ViewerJob.LONG);
 * fPendingUiJob.schedule(ExtendedUIJob.DEFAULT_RESCHEDULE_DELAY);
 * 
 * </code>
 * 
 */
public class ExtendedUIJob extends UIJob {

    /**
     * The interface holding the routine evaluate during the synchronous UI update of the job
     * 
     */
    public interface Routine {
        /**
         * The status used to reschedule a job
         */
        public static final IStatus RESCHEDULE = new Status(0, RESCHEDULE_ID, null);

        /**
         * Evaluates a part of or entire UI update in an asynchronous UI thread
         * 
         * @return null to end the update or RESCHEDULE to re-reun the routine in a few moment elapsed
         * @throws InvocationTargetException
         *             if errors occurs in the updating routine
         */
        IStatus updateUI() throws InvocationTargetException;
    }

    /**
     * The reschedule Id constant thrown into and interpreted from the run in UI thread method
     */
    protected static final String RESCHEDULE_ID = new StringBuilder(ExtendedUIJob.class.getSimpleName())
        .append(".reschedule").toString();

    /**
     * The default delay that could elapse before to perform a rescheduled run. Also use as minimum reschedule time.
     */
    public static final long DEFAULT_RESCHEDULE_DELAY = 150L;

    /**
     * Can be null; every use goes through setRedraw and isDisposed, which skip the null case.
     */
    private final Control fControl;

    private final Routine fRoutine;

    /**
     * Never below DEFAULT_RESCHEDULE_DELAY, because the constructor clamps it.
     */
    private final long fDelay;

    /**
     * Construct a job with the given routine evaluated into a same UI context than the control specified in parameter.
     * In case of fatal error, the update routine will be re-executed in a delay evaluated by the reschedule job.
     * 
     * @param control
     *            the control with the same UI context that the update routine, can be null. It allows to pause the
     *            re-draw while the routine is not ended
     * @param routine
     *            the instance defining the routine
     * @param rescheduleDelayInMs
     *            the delay that must elapse before to execute again the routine in case of reschedule is returned.
     */
    public ExtendedUIJob(Control control, Routine routine, long rescheduleDelayInMs) {
        // An empty name is passed so the job has no visible label.
        this(control, "", routine, rescheduleDelayInMs); //$NON-NLS-1$

    }

    /**
     * Constructs a job with routined evaluated into a same UI context than then control.
     * 
     * @param control
     *            the control with the same UI context that the update routine, can be null
     * @param routine
     *            the instance defining the routine
     */
    public ExtendedUIJob(Control control, Routine routine) {
        this(control, "", routine, DEFAULT_RESCHEDULE_DELAY); //$NON-NLS-1$
    }

    /**
     * Constructs a job with routined evaluated into a same UI context than then control and associated to the
     * specified name.
     * 
     * @param control
     *            the control with the same UI context that the update routine, can be null
     * @param name
     *            the name of the job
     * @param routine
     *            the instance defining the routine
     */
    public ExtendedUIJob(Control control, String name, Routine routine) {
        this(control, name, routine, DEFAULT_RESCHEDULE_DELAY);
    }

    /**
     * Creates a new ui job with the given name.
     * 
     * @param name
     *            a human-readable label that will be used for the job
     * @param routine
     *            the routine to evaluate
     * @param rescheduleDelay
     *            the delay that must elapsed before to execute again the job in case a reschedule is required after
     *            execution (could be fatal exception occurs)
     */
    public ExtendedUIJob(Control control, String name, Routine routine, long rescheduleDelay) {
        super(name);

        this.fRoutine = routine;
        this.fControl = control;
        // The delay is clamped to at least DEFAULT_RESCHEDULE_DELAY, so 0 or a negative value
        // becomes 150 ms; for example 100 gives 150 and 400 stays 400.
        this.fDelay = rescheduleDelay > DEFAULT_RESCHEDULE_DELAY ? rescheduleDelay : DEFAULT_RESCHEDULE_DELAY;
    }

    /**
     * Creates a new ui job with {@link #DEFAULT_RESCHEDULE_DELAY}.
     * 
     * @param routine
     *            the routine to evaluate
     */
    public ExtendedUIJob(Routine routine) {
        this(null, routine, DEFAULT_RESCHEDULE_DELAY);
    }

    /**
     * Creates a new ui job with the given name.
     * 
     * @param routine
     *            the routine to evaluate
     * @param rescheduleDelay
     *            the delay that must elapsed before to execute again the job in case of fatal exception
     */
    public ExtendedUIJob(Routine routine, long rescheduleDelay) {
        this(null, "", routine, rescheduleDelay); //$NON-NLS-1$
    }

    /**
     * @see org.eclipse.ui.progress.UIJob#runInUIThread(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public final IStatus runInUIThread(IProgressMonitor monitor) {
        // If the control was disposed while the job waited, it is skipped, so setRedraw is never
        // called on a disposed widget.
        if (isDisposed()) return Status.OK_STATUS;

        // Refresh the UI routine
        setRedraw(false);
        // Redraw stays off while the routine runs, so partial updates are not painted; the finally
        // block turns it back on even when the routine throws.
        try {
            IStatus routineStatus = fRoutine.updateUI();
            // A reschedule is recognised by the plugin id of the returned status, not by identity,
            // so any status whose plugin is RESCHEDULE_ID triggers another run. Null or any other
            // status ends the job.
            if (routineStatus != null && RESCHEDULE_ID.equals(routineStatus.getPlugin())) {
                this.schedule(fDelay);
            }
        } catch (InvocationTargetException e) {
            // Routine failures are only logged as warnings and are never rescheduled; the job
            // still reports OK.
            MiaStudioLogger.logWarning(e.getTargetException(), MiaCommonUiJfacePlugin.getDefault());
        } finally {
            setRedraw(true);
        }
        // OK is returned in every case, so routine failures never reach the job framework as an
        // error status.
        return Status.OK_STATUS;
    }

    private void setRedraw(boolean redraw) {
        if (fControl != null) {
            fControl.setRedraw(redraw);
        }
    }

    private boolean isDisposed() {
        if (fControl != null && fControl.isDisposed()) return true;
        return false;
    }
}
