package com.mia.studio.common.core.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Utility class used to wait projects activity before moving to next step.
 * <br><br>
 * <dl>
 * <dt><strong>Restricted access:</strong></dt>
 * <dd>This class is part of the tooling internal implementation. Users should never
 * access directly it. This interface can change without notice in future versions of the product.</dd>
 * </dl>
 *
 */
public class JobActivityWaiter {

  /**
  * Create a new waiter for the given job families.
  *
  * @param jobFamilies job families that the waiter will wait for
  * @param timeout  maximum number of milliseconds to wait per invocation of
  *        {@link #startWaiting(IProgressMonitor)}
  */
  public JobActivityWaiter(final List<Object> jobFamilies, long timeout) {
    // The timeout is a budget in milliseconds shared by the thread start and the join of every
    // family in one call.
    fTimeout = timeout;
    if (jobFamilies == null) {
      fFamilies = Collections.<Object>emptyList();
    } else {
      // The families are copied, so later changes to the caller's list do not affect this waiter.
      fFamilies = Collections.unmodifiableList(new LinkedList<Object>(jobFamilies));
    }
  }

  /**
   * Wait for Jobs in other threads to finish. Blocks until all Jobs in the list of
   * provided families are finished, or the timeout is reached, or the calling thread is
   * interrupted. If the waiting thread could not be started within the timeout, an
   * {@link InterruptedException} is thrown.
   *
   * Note: The list of job families is passed at creation time.
   * Note: Each time the waiter is used, the timeout is reset.
   *
   * @param monitor progress monitor
   * @return an IStatus containing information about all errors thrown while waiting.
   */
  public IStatus startWaiting(final IProgressMonitor monitor) throws InterruptedException {

    // Filled by the waiting thread; it is read after the end latch or after the timeout.
    final List<Throwable> errors = new LinkedList<Throwable>();

    final CountDownLatch startMonitor = new CountDownLatch(1);
    final CountDownLatch endMonitor   = new CountDownLatch(1);

    // Joins run on a separate thread so the caller can stop waiting when the timeout expires,
    // while the thread may keep running.
    Thread thread = new Thread(new Runnable() {
      public void run() {
        try {
          // Signals that the thread really started, so its start-up delay is charged against the
          // timeout.
          startMonitor.countDown();

          for (Object family : getFamilies()) {
            // The cancel flag is checked only between families; a join already in progress is not
            // broken off.
            if (isCanceled()) break;
            try {
              Job.getJobManager().join(family, monitor);
            } catch (Throwable thr) {
              errors.add(thr);
            }
          }
        } finally {
          endMonitor.countDown();
        }
      }
    });
    thread.setName("Mia-Studio Activity Waiter"); //$NON-NLS-1$
    thread.start();

    try {
      long timeBefore = System.currentTimeMillis();
      startMonitor.await(fTimeout, TimeUnit.MILLISECONDS);
      long timeElapsed = System.currentTimeMillis() - timeBefore;

      // If the start alone used up the whole budget, the call fails instead of waiting with a
      // negative time.
      if (timeElapsed > fTimeout) {
        throw new InterruptedException();
      }

      // Only the time left is used here: a 1000 ms timeout with 50 ms spent starting leaves 950 ms
      // for all joins. A timeout here returns the errors seen so far without any signal.
      endMonitor.await(fTimeout - timeElapsed, TimeUnit.MILLISECONDS);

      return createReturnStatus(errors);

    } finally {
      // Set on every exit, so the thread stops before its next family; this also makes a waiter
      // usable for one call only.
      fCanceled = true;
    }
  }

  protected final List<Object> getFamilies() {
    return fFamilies;
  }

  protected final boolean isCanceled() {
    return fCanceled;
  }

  private static IStatus createReturnStatus(final List<Throwable> errors) {
    IStatus status = null;

    // No errors, or a null list, give the shared OK status.
    if (errors != null && !errors.isEmpty()) {
      int size = errors.size();
      Throwable thr = errors.get(0);

      status = new Status(IStatus.ERROR, "com.mia.studio.common.core", thr.getMessage(), thr); //$NON-NLS-1$

      for (int i = 1; i < size; i++) {
        thr = errors.get(i);
        IStatus subStatus = new Status(IStatus.ERROR, "com.mia.studio.common.core", thr.getMessage(), thr); //$NON-NLS-1$

        // The first error stays a plain Status; once a second error arrives it is wrapped in a
        // MultiStatus that takes the first error's message and code.
        if (status.isMultiStatus()) {
          ((MultiStatus) status).add(subStatus);

        } else {
          MultiStatus newStatus = new MultiStatus("com.mia.studio.common.core", status.getCode(), status.getMessage(), null); //$NON-NLS-1$
          newStatus.add(status);
          newStatus.add(subStatus);
          status = newStatus;
        }
      }
    } else {
      status = Status.OK_STATUS;
    }
    return status;
  }

  /** Waits for all build and refresh jobs to finish */
  public static IStatus waitForWorkspaceActivity(long timeout, IProgressMonitor monitor) throws InterruptedException {
    return new JobActivityWaiter(Arrays.asList(
        ResourcesPlugin.FAMILY_AUTO_BUILD,
        ResourcesPlugin.FAMILY_MANUAL_BUILD,
        ResourcesPlugin.FAMILY_MANUAL_REFRESH,
        ResourcesPlugin.FAMILY_AUTO_REFRESH
      ),
      timeout
    ).startWaiting(monitor);
  }

  /** Waits for all Auto-build and Manual-build jobs to finish */
  public static IStatus waitForWorkspaceBuildActivity(long timeout, IProgressMonitor monitor) throws InterruptedException {
    return new JobActivityWaiter(Arrays.asList(
        ResourcesPlugin.FAMILY_AUTO_BUILD,
        ResourcesPlugin.FAMILY_MANUAL_BUILD
      ),
      timeout
    ).startWaiting(monitor);
  }

  /** Waits for all Manual-refresh and Auto-refresh jobs to finish */
  public static IStatus waitForWorkspaceRefreshActivity(long timeout, IProgressMonitor monitor) throws InterruptedException {
    return new JobActivityWaiter(Arrays.asList(
        ResourcesPlugin.FAMILY_MANUAL_REFRESH,
        ResourcesPlugin.FAMILY_AUTO_REFRESH
      ),
      timeout
    ).startWaiting(monitor);
  }

  /** Waits for the given list of job families to finish. */
  public static IStatus waitForActivity(List<Object> jobFamilies, long timeout, IProgressMonitor monitor) throws InterruptedException {
    return new JobActivityWaiter(jobFamilies, timeout).startWaiting(monitor);
  }

  private boolean fCanceled;
  private final long fTimeout;
  private final List<Object> fFamilies;

}
