package com.mia.studio.common.core.internal.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;

/**
 * Represents input arguments to the concrete Application launched.
 * 
 * The default implementation of this class merges two sets of arguments:
 * <ol>
 * <li>Specified arguments (default arguments);</li>
 * <li>Command-line arguments (see {@link Platform#getApplicationArgs()}).</li>
 * </ol>
 * These sets are merged based on their index so that default arguments always precedes command-line arguments.
 * 
 * It is possible that one of the arguments will be replaced after the instance of the class is built. In such case
 * default value is going to be replaced by an actual one.
 * 
 */
public class CommandLine
{
    /**
     * Key enabling the silent mode (see {@link #isSilentMode()})
     **/
    public final static String KEY_SILENT_MODE = "silent";

    /**
     * Key enabling the engine mode (see {@link #isEngineMode()})
     */
    public final static String KEY_ENGINE_MODE = "engine";

    /**
     * Static key (constant default value) used to identify path to the local metamodel directory (which is used as
     * metamodels stub).
     */
    public final static String KEY_MIA_LM_DIRECTORY = "mia.lm.directory";

    public final static String KEY_MIA_LM_SERVER_ADDRESS = "mia.lm.serverAddress";
    
    public final static String KEY_MIA_USER_DIRECTORY = "mia.user.directory";

	private Properties fCommandLine;

	private File fMiaDirectory;

    /**
     * Merge two arrays of string arguments Result of merge is the copy of previous two arrays: arg1, than arg2 
     * 
     * @param args1
     * @param args2
     * @return merged array of string arguments
     */
    public static String[] mergeArgs( String[] args1, String[] args2 )
    {
        // Throws NullPointerException if either array is null; the result is a fresh array, args1
        // first.
        String[] args = new String[args1.length + args2.length];
        System.arraycopy(args1, 0, args, 0, args1.length);
        System.arraycopy(args2, 0, args, args1.length, args2.length);
        return args;
    }
    
	/**
	 * Constructor that merges the given arguments, the application arguments and system properties
	 * 
	 * @param arguments
	 *            additional arguments
	 */
	public CommandLine( String... arguments )
	{
	    // Get currently running application arguments
	    String[] args = mergeArgs( arguments, Platform.getApplicationArgs() );

		// Parsing comes before system properties so that arguments always override a system
		// property of the same name.
		parse( args );

		// Add system properties not already set
		loadSystemProperties();	
	}

    /**
     * Copy system properties filtered by "mia" keyword regardless of their context.
     */
    private void loadSystemProperties()
    {
        Properties properties = System.getProperties();
        Enumeration<?> e = properties.propertyNames();
        while (e.hasMoreElements())
        {
            String propertyName = (String) e.nextElement();
            // Matching is a case-insensitive substring test, so any property name containing "mia"
            // anywhere is copied, but only when no argument set it already.
            if (propertyName.toLowerCase().contains("mia") && getProperty(propertyName) == null)
            {
                setProperty(propertyName, properties.getProperty(propertyName));
            }
        }
    }    
	
	/**
	 * Parse arguments and store as properties to be used
	 * 
	 * @param args
	 *            arguments to parse
	 */
	private void parse( String... args )
	{
		fCommandLine = new Properties();

		// An odd count drops the last argument, since it has no value to pair with.
		int length = (args.length % 2 == 0) ? args.length : args.length - 1;

		// The bound is length - 1, so the loop reads whole key/value pairs; for 4 args i takes 0
		// and 2.
		for(int i=0; i< length - 1 ;)
		{
			String key = args[i++];
			
			// Always remove "-" from key
			if( key.startsWith( "-" ) )
				key = key.substring( 1 );
			
			String value = args[i++];
			
			// First occurrence wins, so default arguments passed to the constructor take
			// precedence over later application arguments with the same key.
			if( getProperty( key ) == null )
				setProperty( key, value );
		}
	}
	
	/**
	 * @see Properties#load(java.io.InputStream)
	 */
	public void load( InputStream istream ) throws IOException
	{
		// Loaded entries overwrite existing keys, unlike parse, which keeps the first value.
		fCommandLine.load( istream );
	}
	
	/**
	 * Get property
	 * 
	 * @param name
	 *            the property name to get
	 * 
	 * @return property value or null if not found
	 */
	public String getProperty( String name )
	{
		return fCommandLine.getProperty( name );
	}

	/**
	 * Set property
	 * 
	 * @param name
	 *            the property name to set
	 * 
	 * @param value
	 *            the property value to set
	 * 
	 * @warning: Changing the value of the property do NOT change the value
	 *           passed to the JRE or other running application.
	 */
	public void setProperty( String name, String value )
	{
		fCommandLine.setProperty( name, value );
	}

	/**
	 * Get property as boolean
	 * 
	 * @param name
	 *            the property name to get
	 * 
	 * @return property value as boolean. False value represents boolean value other then "true" or value is absent.
	 */
	public boolean getBooleanProperty( String name )
	{
	    // Case-insensitive "true" gives true; null or any other text gives false.
	    return Boolean.valueOf( fCommandLine.getProperty( name ) );
	}

	/**
	 * Get property as existing file
	 * 
	 * @param name
	 *            the property name to get
	 * 
	 * @return property value as File (if both property value and file path are not null, file exist and it is
	 *         directory, or null if not found
	 */
	public File getFileProperty( String name )
	{
	    String path = getProperty(name);
	    File result = null;
	    if(path != null) result = IFileUtils.resolveFile( path );

	    // Only an existing directory is returned; a path to a plain file also yields null.
	    return ( result != null && result.isDirectory() ) ? result : null;
	}	
	
	/**
	 * Get property names used by this instance
	 */
	public Iterator<String> getPropertyNames()
	{
		final Enumeration<?> enumeration = fCommandLine.propertyNames();
		
		// The view reflects the property names at call time and cannot remove entries.
		return new Iterator<String>()
			{
				public boolean hasNext()
				{
					return enumeration.hasMoreElements();
				}

				public String next()
				{
					return (String) enumeration.nextElement();
				}

				public void remove()
				{
					throw new UnsupportedOperationException();
				}
			};
	}

	/**
	 * Nothing in this class assigns fMiaDirectory, so this returns null unless set elsewhere.
	 */
	public File getMIADirectory() 
	{
		return fMiaDirectory;
	}
    /**
    * Helper method for usage "silent mode"
    * 
    * @return true if silent mode was ordered at launch
    */
    public boolean isSilentMode()
    {
        String silentMode = getProperty(CommandLine.KEY_SILENT_MODE);

        if(silentMode != null && Boolean.valueOf(silentMode))
            return true;

        return false;
    }
    
    /**
    * Helper method for usage "engine mode"
    * 
    * @return true if engine mode was ordered at launch
    */
    public boolean isEngineMode()
    {
        String engineMode = getProperty(CommandLine.KEY_ENGINE_MODE);

        if(engineMode != null && Boolean.valueOf(engineMode))
            return true;

        return false;
    }    

    /**
     * Get path to the local metamodel directory dedicated to the case of distant unavailable remote metamodel repository
     * 
     * @return valid directory or null if there is no such property or value is invalid
     */
    public File getLmDirectory()
    {
        return getFileProperty(CommandLine.KEY_MIA_LM_DIRECTORY);
    }

    /**
     * Get local metamodel repository server address
     * @return address or null if there is no
     */
    public String getLmServerAddress()
    {
        return getProperty(CommandLine.KEY_MIA_LM_SERVER_ADDRESS);
    }
    
    public File getUserDirectory()
    {
        return getFileProperty(CommandLine.KEY_MIA_USER_DIRECTORY);
    }
    
}
