/*
 * Locates a project unit by project name and unit name through a ProjectManager and caches the
 * unit it finds. The project is looked up again on every call, but the unit is looked up again
 * only when the cache is empty or the cached unit is removed. A missing project or unit is
 * reported as a CoreException.
 */
package com.mia.studio.transformation.core.internal.util;

import com.mia.studio.transformation.core.internal.messages.Messages;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import scriptor.trans.rules.Project;
import scriptor.trans.rules.ProjectManager;
import scriptor.trans.rules.ProjectUnit;

public class ProjectUnitReference
{
	private final ProjectManager fProjectManager;
	private final String fProjectName;
	private final String fUnitName;
	private ProjectUnit fUnit;

	public ProjectUnitReference( ProjectManager projectManager, String projectName, String unitName )
	{
		this.fProjectManager = projectManager;
		this.fProjectName = projectName;
		this.fUnitName = unitName;
	}

	public ProjectUnitReference( ProjectUnit unit )
	{
		this( unit.getProject().getManager(), unit.getProject().getName(), unit.getName() );
	}

	public ProjectManager getProjectManager()
	{
		return fProjectManager;
	}

	public String getProjectName()
	{
		return fProjectName;
	}

	public String getUnitName()
	{
		return fUnitName;
	}

	/**
	 * Not cached: each call asks the manager again and throws if no project has that name.
	 */
	public Project getProject() throws CoreException
	{
		Project project = getProjectManager().getProject( fProjectName );
		if( project == null ) { throw new CoreException( new Status( IStatus.ERROR, "com.mia.studio.transformation.core", MessageFormat.format( Messages.ProjectUnitElementReference_NoSuchProject, fProjectName ) ) ); }
		return project;
	}

	/**
	 * Returns the cached unit while it is still present, and otherwise resolves the project and
	 * then the unit.
	 */
	public ProjectUnit getUnit() throws CoreException
	{
		if( this.fUnit == null || this.fUnit.isRemoved() )
		{
			// Clearing first leaves no removed unit behind if getProject throws.
			fUnit = null;
			Project project = getProject();
			fUnit = project.getUnit( fUnitName );
			// The message arguments are the unit name and the project name.
			if( fUnit == null ) { throw new CoreException( new Status( IStatus.ERROR, "com.mia.studio.transformation.core", MessageFormat.format( Messages.ProjectUnitElementReference_NoSuchUnit, fUnitName, this.fProjectName ) ) ); }
		}
		return fUnit;
	}
}
