/*
 * Serves Scriptor requests on one background daemon thread. Callers enqueue Requestors, and the
 * thread polls the queue every 250 ms. It builds the shared Scriptor on the first request that
 * finds none and hands that same instance to each later requestor. The synchronous getters wrap a
 * SyncRequestor and block until the thread answers. Building a scriptor first fills missing
 * command-line properties from the common UI preference node, then creates the Scriptor with a
 * license listener and registers an authority filter for it. close stops the loop and closes the
 * shared scriptor.
 */
package com.mia.studio.transformation.core.artefact.utils.internal;

import com.mia.core.lm.MiaConfiguration;
import com.mia.core.lm.ToolLmConnectionListener;
import com.mia.studio.common.core.artefact.internal.utils.AuthorityFilterHelper;
import com.mia.studio.common.core.internal.utils.CommandLine;
import com.mia.studio.common.core.internal.utils.CommandLineException;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.core.internal.MiaStudioTransformationCorePlugin;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

import scriptor.trans.Scriptor;
import scriptor.trans.env.EnvironmentManager;

public class ScriptorFactory implements IScriptorFactory {

    /**
     * Preference node that supplies command-line defaults.
     */
    private static final String CMS_COMMON_UI_JFACE_PLUGIN_ID = "com.mia.studio.common.ui.jface";

    /**
     * License-manager callbacks: chooses a configuration and logs failures, while open, close and
     * refuse events are ignored.
     */
    private final class DefaultToolLmConnectionListener implements ToolLmConnectionListener {

	public DefaultToolLmConnectionListener() {

	}

	@Override
	public MiaConfiguration getSelectedConfiguration(List<MiaConfiguration> aConf) {
	    MiaConfiguration bestConf = null;
	    // Sorts the caller's list in place by MiaConfiguration's natural order, then keeps the
	    // first available entry. For example, sorted [c1 unavailable, c2 available, c3 available]
	    // yields c2; with no available entry the result is null.
	    Collections.sort(aConf);
	    for (MiaConfiguration conf : aConf) {
		if (bestConf == null && conf.getAvailable()) {
		    bestConf = conf;
		}
	    }
	    return bestConf;
	}

	@Override
	public void opened(String aMessage) {

	}

	@Override
	public void failed(String aMessage) {
	    MiaStudioLogger.logError("Mia-Studio License Manager Error \n" + aMessage, MiaStudioTransformationCorePlugin.getDefault());
	}

	@Override
	public void closed(String aMessage) {

	}

	@Override
	public void refused(String aMessage) {

	}
    }

    private final Object fLock = new Object();

    /**
     * Unbounded, so offer never rejects a request; requests are served one at a time in arrival
     * order.
     */
    private final BlockingQueue<Requestor> fRequestorQueue = new LinkedBlockingQueue<IScriptorFactory.Requestor>();

    /**
     * Set by close and checked by both the worker loop and the restart logic.
     */
    private boolean fClosed;

    /**
     * Shared scriptor, assigned on the worker thread in basicNewScriptor and cleared by close.
     */
    protected Scriptor fScriptor;

    public ScriptorFactory() {
	startRequestorDaemon();
    }

    protected final void startRequestorDaemon() {

	final Thread thread = new Thread(new Runnable() {

	    @Override
	    public void run() {
		try {
		    requestorLoop();
		} catch (final Throwable ex) {
		    // If the loop throws, the failure is logged as a warning and a new daemon thread is
		    // started unless the factory is closed.
		    MiaStudioLogger.logWarning(ex, MiaStudioTransformationCorePlugin.getDefault());
		    // Re-try
		    if (!isClosed()) {
			startRequestorDaemon();
		    }
		}
	    }
	});
	thread.setName("MiaT-ScriptorRequestLoop");
	// Daemon, so the thread does not keep the JVM alive.
	thread.setDaemon(true);
	thread.start();
    }

    protected void requestorLoop() {

	while (!isClosed()) {
	    Requestor requestor = null;
	    try {
		// The 250 ms timeout makes an idle loop re-check isClosed at that interval; an interrupt
		// is ignored and the loop polls again.
		requestor = fRequestorQueue.poll(250, TimeUnit.MILLISECONDS);
	    } catch (final InterruptedException ie) {
	    }
	    if (requestor != null) {
		CommandLine commandLine = requestor.getCommandLine();
		// A requestor may return no command line; an empty one is used instead.
		if (commandLine == null) {
		    commandLine = new CommandLine(new String[0]);
		}
		Throwable error = null;

		// The requestor's command line only matters here. Once fScriptor is set, later command
		// lines are ignored, and while it stays null each new request tries again.
		if (fScriptor == null) {
		    try {
			basicNewScriptor(commandLine, new DefaultToolLmConnectionListener());
		    } catch (final Throwable ex) {
			error = ex;
		    }
		}

		// Covers a creation that finished without setting fScriptor, so the requestor gets
		// onFailure instead of onSuccess with null.
		if (error == null && fScriptor == null) {
		    error = new CoreException(new Status(Status.ERROR, "com.mia.studio.transformation.core", "Unable to acquire scriptor"));
		}
		if (error == null) {
		    requestor.onSuccess(fScriptor);
		} else {
		    requestor.onFailure(error);
		}
	    }
	}
    }

    @Override
    public void getScriptor(final Requestor anRequestor) {
	// Returns at once; the callback runs later on the worker thread.
	fRequestorQueue.offer(anRequestor);
    }

    @Override
    public Scriptor getScriptor() throws CoreException {
	return getScriptor(true);
    }

    @Override
    public Scriptor getScriptor(final boolean aForceCreation) throws CoreException {
	Scriptor scriptor = fScriptor;
	// With aForceCreation false, this only reads the current field and may return null.
	if (scriptor == null && aForceCreation) {
	    scriptor = getScriptor(new CommandLine(new String[0]));
	}
	return scriptor;
    }

    @Override
    public Scriptor getScriptor(final CommandLine aCommandLine) throws CoreException {
	final SyncRequestor requestor = new SyncRequestor(aCommandLine);
	getScriptor(requestor);
	try {
	    // Waits with no timeout until the worker answers. Interruption and creation errors are
	    // both rethrown as CoreException with the plugin id.
	    requestor.await();
	} catch (final InterruptedException ex) {
	    throw new CoreException(new Status(Status.ERROR, "com.mia.studio.transformation.core", ex.getMessage(), ex));
	}
	if (requestor.getError() != null) {
	    final Throwable error = requestor.getError();
	    throw new CoreException(new Status(Status.ERROR, "com.mia.studio.transformation.core", error.getMessage(), error));
	}
	return requestor.getScriptor();
    }

    protected void basicNewScriptor(CommandLine aCommandLine, ToolLmConnectionListener toolListener) {

	// Defaults are filled before EnvironmentManager reads the command line, so properties already
	// given on the command line win over preferences.
	setCommandLineDefaultsFromUserPreferencePage(aCommandLine);

	fScriptor = new Scriptor(EnvironmentManager.createManager(aCommandLine), MiaStudioTransformationCorePlugin.getDefault().getLogManager(aCommandLine.getUserDirectory()),
		toolListener, null);
	// Registered after fScriptor is assigned, with the new instance passed to the filter.
	AuthorityFilterHelper.registerFilter(new TransformationAuthorityFilter(fScriptor));
    }

    private static void setCommandLineDefaultsFromUserPreferencePage(final CommandLine anCommandLine) {
	setCommandLineProperty(anCommandLine, "mia.user.directory");
	setCommandLineProperty(anCommandLine, "mia.lm.directory");
	setCommandLineProperty(anCommandLine, "mia.lm.serverAddress");
	setCommandLineProperty(anCommandLine, "mia.distribution");
	setCommandLineProperty(anCommandLine, "mia.edition");
	setCommandLineProperty(anCommandLine, "mia.logs.lifeDuration");
	setCommandLineProperty(anCommandLine, "mia.logs.lifeDurationUnit");
    }

    private static void setCommandLineProperty(final CommandLine anCommandLine, final String aPropertyName) {
	// Only properties absent from the command line are filled; a null preference value leaves the
	// property unset.
	if (anCommandLine.getProperty(aPropertyName) == null) {
	    String propertyValue = getMiaStudioPreferencePageProperty(aPropertyName);
	    if (propertyValue != null) {
		anCommandLine.setProperty(aPropertyName, propertyValue);
	    }
	}
    }

    private static String getMiaStudioPreferencePageProperty(String key) {
	IEclipsePreferences prefs = new InstanceScope().getNode(CMS_COMMON_UI_JFACE_PLUGIN_ID);
	IEclipsePreferences defaultPrefs = new InstanceScope().getNode("/default/" + CMS_COMMON_UI_JFACE_PLUGIN_ID);
	String result = null;
	if (prefs != null) {
	    // falls back to the default node when the instance node has no value
	    result = prefs.get(key, defaultPrefs.get(key, null));
	}
	return result;
    }

    @Override
    public Scriptor newScriptor(final CommandLine aCommandLine) throws IOException, CommandLineException, CoreException {

	// Builds a separate scriptor on the calling thread on every call. It is not stored in
	// fScriptor, so close does not close it, but it gets its own license listener and authority
	// filter registration.
	Scriptor scriptor = null;

	setCommandLineDefaultsFromUserPreferencePage(aCommandLine);

	scriptor = new Scriptor(EnvironmentManager.createManager(aCommandLine), MiaStudioTransformationCorePlugin.getDefault().getLogManager(aCommandLine.getUserDirectory()),
		new DefaultToolLmConnectionListener(), null);
	AuthorityFilterHelper.registerFilter(new TransformationAuthorityFilter(scriptor));

	return scriptor;
    }

    public boolean isClosed() {
	return fClosed;
    }

    @Override
    public void close() {
	// The first call sets the flag under fLock, closes the shared scriptor and clears the field,
	// and later calls do nothing. The worker loop ends at its next isClosed check, within about
	// one poll period.
	if (!fClosed) {
	    synchronized (fLock) {
		fClosed = true;

		if (fScriptor != null) {
		    fScriptor.close();
		    fScriptor = null;
		}
	    }
	}
    }

}
