/*
 * Debug logging, status aggregation and runtime version checks for plugins. The debug overloads
 * write an INFO entry to the plugin's log, prefixed with the calling class and method found by
 * walking the stack, and only when the platform or the plugin is in debug mode. The aggregate and
 * createStatus methods fold several statuses or exceptions into one IStatus, using a MultiStatus
 * once there is more than one. The version checks compare the org.eclipse.core.runtime bundle
 * version through compareVersion.
 */
package com.mia.studio.common.core.internal.utils;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

public final class DebugUtils
{
	/**
	 * Stack index of the caller. Frame 0 is Thread.getStackTrace, 1 is getCallerLocation, 2 is the
	 * debug method, and 3 is the code that called debug.
	 */
	private final static int CALLER = 3;

	private DebugUtils()
	{
		// should never been invoked
	}

	public static void debug( Plugin plugin )
	{
		// When neither flag is set, nothing is logged and the stack walk is skipped.
		if 
		( 
			Platform.inDebugMode() || plugin.isDebugging() 
		)
		{
			String location = getCallerLocation( 0 );

			basicDebug( plugin, location );
		}
	}

	public static void debug( Plugin plugin, String message )
	{
		if 
		( 
			Platform.inDebugMode() || plugin.isDebugging() 
		)
		{
			String location = getCallerLocation( 0 );

			basicDebug( plugin, location + ": " + message );
		}
	}

	/**
	 * Places firstArg ahead of the rest, so {0} is firstArg and {1} is otherArgs[0]. For example,
	 * "{0} of {1}" with 3 and 5 gives "3 of 5". The message is formatted even when debugging is
	 * off.
	 */
	public static void debug( Plugin plugin, String message, Object firstArg, Object... otherArgs )
	{
		Object[] allArgs = new Object[otherArgs.length + 1];
		allArgs[0] = firstArg;
		
		System.arraycopy( otherArgs, 0, allArgs, 1, otherArgs.length );
		
		debug( plugin, MessageFormat.format( message, allArgs ) );
	}

	private static String getCallerLocation( int stackOffset )
	{
		StackTraceElement traceElement = Thread.currentThread().getStackTrace()[CALLER + stackOffset];

		return traceElement.getClassName() + '.' + traceElement.getMethodName();
	}

	private static void basicDebug( Plugin plugin, String message )
	{
		// The entry's plugin id is the bundle's symbolic name.
		plugin.getLog().log( new Status( IStatus.INFO, plugin.getBundle().getSymbolicName(), message ) );
	}

    /**
     * Aggregate multiple instances of IStatus into a single one.
     *  
     * The aggregate takes code, message and exception of the first non OK-status.
     * 
     * @return an aggregate status.
     */
    public static IStatus aggregate(IStatus... allStatus)
    {
        IStatus result;
        int code = IStatus.OK;
        String msg = "";
        Throwable error = null;
        MultiStatus report = null;
        String pluginId = null;

        // Special case
        if (allStatus.length == 0)
        {
            result = Status.OK_STATUS;
        }
        // Degenerated case of single status
        else if (allStatus.length == 1)
        {
            // A single status is returned unchanged, not wrapped in a MultiStatus.
            result = allStatus[0];
        }
        else
        {

            for(IStatus st:allStatus)
            {
                // The plugin id comes from the first status, whether or not it is OK.
                if(pluginId == null)
                    pluginId = st.getPlugin();
                
                // If every status is OK, the loop ends without a break, and the MultiStatus keeps
                // code OK and an empty message.
                if (!st.isOK())
                {
                    // include all the info of the first seen status
                    code = st.getCode();
                    error = st.getException();
                    msg = st.getMessage();
                    break;
                }
            }
            
            report = new MultiStatus(pluginId, code, msg, error);
            
            // All statuses are added as children, OK ones included. MultiStatus.add raises the
            // severity to the worst child, so OK, WARNING, ERROR gives ERROR severity, while code
            // and message still come from the WARNING.
            for(IStatus st:allStatus)
            {
                report.add(st);
            }
            
            result = report;
        }
        
        return result;
    }

    /**
     * True from runtime bundle 3.8.0 upward. For example, 3.7.9 gives a minor difference of 7 - 8
     * < 0 and returns false.
     */
    public static boolean isJunoOrGreater()
    {
        if(compareVersion(Platform.getBundle(Platform.PI_RUNTIME).getVersion(), new Version("3.8")) >= 0)
            return true;
        
        return false;
    }

    public static boolean isPriorMars()
    {
        // Inclusive of every 3.10.x runtime bundle, whatever its micro or qualifier.
        if (compareVersion( Platform.getBundle( Platform.PI_RUNTIME ).getVersion(), new Version( "3.11" ) ) < 0)
            return true;

        return false;
    }
    
    /**
     * Compares major, then minor, then micro by subtraction, then the qualifier as a plain string,
     * and returns the first nonzero result; only its sign matters. For example, 3.10.2 against
     * 3.11 gives 10 - 11 = -1. Identical references give 0, even when both are null.
     */
    public static int compareVersion(Version version, Version other)
    {
        int result = 0;
        if (version != other)
        {
            result = version.getMajor() - other.getMajor();
            if (result == 0)
            {
                result = version.getMinor() - other.getMinor();
                if (result == 0)
                {
                    result = version.getMicro() - other.getMicro();
                    if (result == 0)
                    {
                        result = version.getQualifier().compareTo(other.getQualifier());
                    }
                }
            }
        }
        return result;
     }

    /** 
     * Takes list of exceptions and makes an Error MultiStatus
     */
    public static IStatus createStatus( String pluginId, List<? extends Throwable> errors )
    {
    	// Stays null until the first error, which becomes a plain Status.
    	IStatus status = null;

    	for ( Throwable error : errors )
    	{
	        IStatus errorStatus = new Status( IStatus.ERROR, pluginId, error.getMessage(), error );
	        
	        if ( status == null )
	        {
	        	status = errorStatus;
	        }
	        else if ( status.isMultiStatus() )
	        {
	        	( (MultiStatus) status ).add( errorStatus );
	        }
	        else
	        {
	        	// On the second error, both are wrapped in a MultiStatus that copies the first
	        	// error's code, message and exception. Later errors are added to it.
	        	MultiStatus newStatus = new MultiStatus( pluginId, status.getCode(), status.getMessage(), status.getException() );
	            
	        	newStatus.add( status );
	            newStatus.add( errorStatus );

	            status = newStatus;
	        }
        }
    	
    	// An empty list yields OK_STATUS rather than null.
    	if ( status == null )
    	{
    		status = Status.OK_STATUS;
    	}
        
        return status;
    }
}
