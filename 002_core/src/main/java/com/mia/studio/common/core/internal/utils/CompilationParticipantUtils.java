package com.mia.studio.common.core.internal.utils;

import com.mia.studio.common.core.MiaCommonCorePlugin;
import com.mia.studio.common.core.util.ICompilationParticipant;
import com.mia.studio.common.core.util.ICompilationParticipantManager;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Notifies every registered compilation participant of a project's build or clean phase. Each fire
 * method fetches the current participant list from the shared manager and calls the matching
 * callback on each participant in list order. An exception from one participant is logged and the
 * loop continues, so a failing participant does not keep the rest from being notified. These
 * methods only relay events; the order of phases is decided by whoever calls them.
 */
public final class CompilationParticipantUtils
{
	private CompilationParticipantUtils()
	{
		// should never been invoked
	}

	public static void fireAboutToBuild( IProject project )
	{
		for ( ICompilationParticipant participant : getParticipants() )
		{
			try
			{
				participant.aboutToBuild( project );
			} 
			catch ( Exception ex )
			{
				MiaStudioLogger.logError( ex, MiaCommonCorePlugin.getDefault() );
			}
		}
	}

	public static void fireBuildFinished( IProject project )
	{
		for ( ICompilationParticipant participant : getParticipants() )
		{
			try
			{
				participant.buildFinished( project );
			} 
			catch ( Exception ex )
			{
				MiaStudioLogger.logError( ex, MiaCommonCorePlugin.getDefault() );
			}
		}
	}

	public static void fireCleanStarting( IProject project )
	{
		for ( ICompilationParticipant participant : getParticipants() )
		{
			try
			{
				participant.cleanStarting( project );
			} 
			catch ( Exception ex )
			{
				MiaStudioLogger.logError( ex, MiaCommonCorePlugin.getDefault() );
			}
		}
	}

	public static void fireBuildStarting( IProject project )
	{
		for ( ICompilationParticipant participant : getParticipants() )
		{
			try
			{
				participant.buildStarting( project );
			} 
			catch ( Exception ex )
			{
				MiaStudioLogger.logError( ex, MiaCommonCorePlugin.getDefault() );
			}
		}
	}

	/**
	 * Fetched on every fire call, so each event sees the participants installed at that moment.
	 */
	private static List<ICompilationParticipant> getParticipants()
	{
		return ICompilationParticipantManager.INSTANCE.getAllParticipants();
	}
}
