/*
 * Keeps the shared list of compilation participants. The list is loaded lazily from the extension
 * registry on first use, and callers can then add and remove participants at runtime. Every change
 * to the list happens under the static lock. Readers get an unmodifiable view of the same list,
 * not a copy.
 */
package com.mia.studio.common.core.internal.utils;

import com.mia.studio.common.core.MiaCommonCorePlugin;
import com.mia.studio.common.core.util.ICompilationParticipant;
import com.mia.studio.common.core.util.ICompilationParticipantManager;
import com.mia.studio.common.core.util.IRegistration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.RegistryFactory;

public class CompilationParticipantManager implements ICompilationParticipantManager
{
	/**
	 * Extension point id, looked up under the com.mia.studio.common.core namespace.
	 */
	public static final String EXTENSION = "compilation_participant";

	private volatile List<ICompilationParticipant> participants;

	public static final Object PARTICIPANTS_ACCESS_LOCK = new Object();

	/**
	 * Calls getAllParticipants first so the registry-declared participants are loaded before the
	 * new one is appended; without it the field could still be null. The returned registration
	 * removes this participant by equality, one occurrence per call, so a participant installed
	 * twice needs two unregisters.
	 */
	public IRegistration install( final ICompilationParticipant participant )
	{
		synchronized ( PARTICIPANTS_ACCESS_LOCK )
		{
			getAllParticipants();

			participants.add( participant );

			return new IRegistration()
			{
				public void unregister()
				{
					synchronized ( PARTICIPANTS_ACCESS_LOCK )
					{
						participants.remove( participant );
					}
				}
			};
		}
	}

	public List<ICompilationParticipant> getAllParticipants()
	{
		// The null check is repeated inside the lock, so only one thread builds the list, and it is
		// published only once fully loaded.
		if ( participants == null )
		{
			synchronized ( PARTICIPANTS_ACCESS_LOCK )
			{
				if ( participants != null )
				{
					return Collections.unmodifiableList( participants );
				}

				List<ICompilationParticipant> loaded = new ArrayList<ICompilationParticipant>();

				for ( IConfigurationElement element : RegistryFactory.getRegistry().getConfigurationElementsFor(
					"com.mia.studio.common.core", EXTENSION ) )
				{
					try
					{
						// Instantiates the class named by each element's "class" attribute. An
						// element that fails with CoreException is logged and skipped, so the
						// other participants still load.
						ICompilationParticipant participant = (ICompilationParticipant) element.createExecutableExtension( "class" );

						loaded.add( participant );
					} 
					catch ( CoreException ex )
					{
						MiaStudioLogger.logError(ex, MiaCommonCorePlugin.getDefault() );
					}
				}

				participants = loaded;
			}
		}

		return Collections.unmodifiableList( participants );
	}
}
