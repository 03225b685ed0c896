/*
 * Creates TransformationEngineImpl instances from a command line built from an optional lm
 * directory, an optional user directory and extra arguments, and passes along the activation code
 * set beforehand. Each newFactory overload ignores its directories and returns a fresh factory.
 * Every newEngine overload funnels into the three-argument form. That form refuses to build once
 * shutdown has set the isShutdown flag, and nothing clears the flag again.
 */
package com.mia.studio.transformation.core.internal.openapi;

import com.mia.openapi.oem.EngineException;
import com.mia.openapi.oem.TransformationEngine;
import com.mia.openapi.oem.TransformationEngineFactory;
import com.mia.studio.common.core.internal.utils.CommandLine;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public final class DefaultTransformationEngineFactory extends
		TransformationEngineFactory
{

	/**
	 * Null until setActivationCode is called. Each engine gets the value current when it is
	 * created, so set it before calling newEngine.
	 */
	private String activationCode;

	private boolean isShutdown = false;

	public static TransformationEngineFactory newFactory()
			throws EngineException
	{
		return new DefaultTransformationEngineFactory();
	}

	public static TransformationEngineFactory newFactory(
			final File miaDirectory) throws EngineException
	{
		return new DefaultTransformationEngineFactory();
	}

	public static TransformationEngineFactory newFactory(
			final File miaDirectory, final File lmDirectory)
			throws EngineException
	{
		return new DefaultTransformationEngineFactory();
	}

	private DefaultTransformationEngineFactory() throws EngineException
	{
	}

	/**
	 * Each directory becomes a key and value pair in a fixed order, placed before the extra
	 * arguments. For example, lm directory /a, no user directory and args {"-x"} give
	 * ["mia.lm.directory", "/a", "-x"]. Null directories or args are simply left out.
	 */
	private static CommandLine createCommandLine(final File lmDirectory,
			final File miaUserDirectory, final String[] adArgs)
			throws EngineException
	{
		final List<String> args = new LinkedList<String>();
		if (lmDirectory != null)
		{
			args.add("mia.lm.directory"); //$NON-NLS-1$
			args.add(lmDirectory.getAbsolutePath());
		}
		if (miaUserDirectory != null)
		{
			args.add("mia.user.directory"); //$NON-NLS-1$
			args.add(miaUserDirectory.getAbsolutePath());
		}
		if (adArgs != null)
			for (final String anAdArg : adArgs)
				args.add(anAdArg);
		return new CommandLine(args.toArray(new String[args.size()]));
	}

	@Override
	public TransformationEngine newEngine() throws EngineException
	{
		// Passes an empty array rather than null, though createCommandLine accepts both.
		return newEngine(null, null, new String[0]);
	}

	@Override
	public TransformationEngine newEngine(final File lmDirectory)
			throws EngineException
	{
		return newEngine(lmDirectory, null, new String[0]);
	}

	@Override
	public void setActivationCode(final String code)
	{
		activationCode = code;
	}

	@Override
	public TransformationEngine newEngine(final File lmDirectory,
			final String[] args) throws EngineException
	{
		return newEngine(lmDirectory, null, args);
	}

	@Override
	public TransformationEngine newEngine(final File lmDirectory,
			final File miaUserDirectory, final String[] args)
			throws EngineException
	{
		// Checked on each call, so engines created before shutdown are not touched by it.
		if (isShutdown)
			throw new EngineException(
					"The engine factory has been shutdown and cannot instantiate new engine."); //$NON-NLS-1$
		return new TransformationEngineImpl(createCommandLine(lmDirectory,
				miaUserDirectory, args), activationCode);
	}

	@Override
	public void shutdown() throws EngineException
	{
		try
		{
			isShutdown = true;
		}
		catch (final Exception e)
		{
			throw new EngineException(
					"Internal Error, please contact support@vendor.example\n" //$NON-NLS-1$
							+ e.toString(), e);
		}
	}
}
