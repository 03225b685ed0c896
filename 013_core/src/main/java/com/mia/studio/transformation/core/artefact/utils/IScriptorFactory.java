/*
 * Declares how callers obtain the shared Scriptor: either asynchronously, by handing a Requestor
 * to getScriptor(Requestor), or by blocking. SyncRequestor turns the callback into a blocking
 * wait. In the ScriptorFactory behind INSTANCE, a worker thread reads the requestor's command line
 * and then calls onSuccess or onFailure once per request.
 */
package com.mia.studio.transformation.core.artefact.utils;

import com.mia.studio.common.core.internal.utils.CommandLine;
import com.mia.studio.common.core.internal.utils.CommandLineException;
import com.mia.studio.transformation.core.artefact.utils.internal.ScriptorFactory;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.CoreException;

import scriptor.trans.Scriptor;

/**
 * <p>
 * Factory of {@link Scriptor} objects.
 * Each factory object works on a dedicated daemon thread that initializes only one scriptor.
 * The scriptor is kept until the factory is closed with {@link #close()}.
 * </p>
 */
public interface IScriptorFactory {

    /**
     * Callback for getScriptor(Requestor); getCommandLine is read on the factory's worker thread
     * before either result callback runs.
     */
    interface Requestor {

	CommandLine getCommandLine();

	void onSuccess(Scriptor anScriptor);

	void onFailure(Throwable throwable);

    }

    static class SyncRequestor implements IScriptorFactory.Requestor {

	private final CommandLine fCommandLine;

	private Scriptor fScriptor;

	private Throwable fError;

	/**
	 * Count of one, so the first onSuccess or onFailure releases every thread waiting in await.
	 */
	private final CountDownLatch fMonitor = new CountDownLatch(1);

	public SyncRequestor(final CommandLine aCommandLine) {
	    fCommandLine = aCommandLine;
	}

	public SyncRequestor() {
	    // An empty argument array; ScriptorFactory later fills the properties it lacks from user
	    // preferences.
	    this(new CommandLine(new String[0]));
	}

	@Override
	public void onSuccess(final Scriptor anScriptor) {
	    fScriptor = anScriptor;
	    fMonitor.countDown();
	}

	@Override
	public void onFailure(final Throwable throwable) {
	    fError = throwable;
	    fMonitor.countDown();
	}

	public Scriptor getScriptor() {
	    return fScriptor;
	}

	public Throwable getError() {
	    return fError;
	}

	/**
	 * Can return when the timeout expires with no callback, leaving both getScriptor and getError
	 * null, so callers must check both.
	 */
	public void await(final long timeout, final TimeUnit unit) throws InterruptedException {
	    fMonitor.await(timeout, unit);
	}

	public void await() throws InterruptedException {
	    fMonitor.await();
	}

	@Override
	public CommandLine getCommandLine() {
	    return fCommandLine;
	}
    }

    /**
     * Process-wide factory; constructing it starts the worker thread at once.
     */
    IScriptorFactory INSTANCE = new ScriptorFactory();

    void getScriptor(Requestor anRequestor);

    Scriptor getScriptor() throws CoreException;

    Scriptor getScriptor(boolean aForceCreation) throws CoreException;

    Scriptor getScriptor(CommandLine aCommandLine) throws CoreException;

    Scriptor newScriptor(CommandLine aCommandLine) throws IOException, CommandLineException, CoreException;

    void close();
}
