package com.mia.studio.generation.core.artefact.utils;

import com.mia.studio.common.core.internal.utils.CommandLine;
import com.mia.studio.common.core.internal.utils.CommandLineException;
import com.mia.studio.generation.core.artefact.utils.internal.ScriptorFactory;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;

import scriptor.generic.Scriptor;

/**
 * Supplies Scriptor instances for generation work; the shared INSTANCE is closed when the core
 * plugin stops.
 */
public interface IScriptorFactory {
	
	/**
	 * A single shared factory; any scriptor it caches lives until close is called.
	 */
	IScriptorFactory INSTANCE = new ScriptorFactory();
	
	/**Returns a Scriptor instance using a default Mia user directory path, if one can be found.
	 * @return the scriptor instance or null if no valid preference exist
	 * @throws CoreException 
	 */
	public abstract Scriptor getScriptor() throws CoreException;
	
	/**Returns a Scriptor instance using a default Mia user directory path, if one can be found.
	 * @param lock is true if the generation engine is locked during generation
	 * @return the scriptor instance or null if no valid preference exist
	 * @throws CoreException 
	 */
	public abstract Scriptor getScriptor(boolean lock) throws CoreException;
	
	/**Returns a Scriptor instance using the OEM mode if a default Mia user directory path exists, null otherwise.
	 * @param cmd effectively activates OEM mode if not null
	 * @return the scriptor instance or null if no valid preference exist
	 * @throws CoreException 
	 */
	public abstract Scriptor getScriptor(CommandLine cmd) throws CoreException;
	
	/**
	 * Unlike the getScriptor variants, this declares IOException and CommandLineException, which
	 * come from handling the command line.
	 */
	public abstract Scriptor newScriptor(CommandLine cmd) throws IOException, CommandLineException, CoreException;
	
	/**If the scriptor field has been already initialized, close it. */
	public abstract void close();
	
	/**Returns the user directory specified in Mia Studio preferences, or null if this preference returns is null or empty. */
	public abstract String getMiaStudioUserDirectoryPreference();
	
	/**Return true if a valid Architect license has been deployed on user machine. */
	public abstract boolean isLicenseArchitect();
	
	/**Return true if a valid Enterprise license has been deployed on user machine. */
	public abstract boolean isLicenseEnterprise();
}
