package com.mia.studio.common.core.internal.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Writes errors, warnings and informations to the Eclipse log of the given plug-in, with the
 * plug-in's symbolic name as the status plug-in id.
 */
public final class MiaStudioLogger
{
	private MiaStudioLogger()
	{
		// should never been invoked
	}

	public static void logError( Throwable throwable, Plugin plugin )
	{
		log( IStatus.ERROR, throwable, null, plugin );
	}

	public static void logError( String message, Plugin plugin )
	{
		log( IStatus.ERROR, null, message, plugin );
	}

	public static void logError( Throwable throwable, String message, Plugin plugin )
	{
		log( IStatus.ERROR, throwable, message, plugin );
	}

	public static void logWarning( Throwable throwable, Plugin plugin )
	{
		log( IStatus.WARNING, throwable, null, plugin );
	}

	public static void logWarning( String message, Plugin plugin )
	{
		log( IStatus.WARNING, null, message, plugin );
	}

	public static void logWarning( Throwable throwable, String message, Plugin plugin )
	{
		log( IStatus.WARNING, throwable, message, plugin );
	}

	public static void logInfo( Throwable throwable, Plugin plugin )
	{
		log( IStatus.INFO, throwable, null, plugin );
	}

	public static void logInfo( String message, Plugin plugin )
	{
		log( IStatus.INFO, null, message, plugin );
	}

	/**
	 * Without a message, the throwable's message (or its class name) is logged. A plug-in that is
	 * not started (null, as getDefault() returns before start and after stop) has no log, so the
	 * entry goes to the standard error stream instead.
	 */
	private static void log( int severity, Throwable throwable, String message, Plugin plugin )
	{
		String text = message;
		if ( text == null && throwable != null )
		{
			// e.g. a NullPointerException without a message is logged as
			// "java.lang.NullPointerException".
			text = throwable.getMessage() != null ? throwable.getMessage() : throwable.getClass().getName();
		}
		// getBundle is also null for a Plugin instance whose start was never called.
		if ( plugin == null || plugin.getBundle() == null )
		{
			// Prints "null" when neither a message nor a throwable is given.
			System.err.println( text );
			if ( throwable != null )
			{
				throwable.printStackTrace();
			}
		}
		else
		{
			// The plug-in's bundle symbolic name is used as the status plug-in id.
			plugin.getLog().log( new Status( severity, plugin.getBundle().getSymbolicName(), text, throwable ) );
		}
	}
}
