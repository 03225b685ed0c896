/*
 * Holds a project name, unit name, element kind and qualified name so that a rule, service set
 * import or scenario element can be found again later. The element is looked up through a
 * ProjectUnitReference and cached, and it is looked up again once the cached object reports itself
 * removed. Provider and StaticProvider hand out such a reference, the latter always the same fixed
 * one.
 */
package com.mia.studio.transformation.core.internal.util;

import com.mia.common.Resolvable;
import com.mia.common.util.Strings;
import com.mia.studio.transformation.core.internal.messages.Messages;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import scriptor.trans.rules.ProjectManager;
import scriptor.trans.rules.ProjectUnit;
import scriptor.trans.rules.Rule;
import scriptor.trans.rules.RuleSet;
import scriptor.trans.rules.RuleSetCall;
import scriptor.trans.rules.Scenario;
import scriptor.trans.rules.ScenarioElement;
import scriptor.trans.rules.ScenarioLoadModel;
import scriptor.trans.rules.ScenarioRuleSetCall;
import scriptor.trans.rules.ScenarioWriteModel;
import scriptor.trans.rules.ServiceProvider;
import scriptor.trans.rules.ServiceSetImport;

public class ProjectUnitElementReference
{
	/**
	 * Supplies a ProjectUnitElementReference on demand to code that needs one.
	 */
	public static interface Provider
	{
		public ProjectUnitElementReference getRef();
	}

	public static class StaticProvider implements Provider
	{
		private final ProjectUnitElementReference fRef;

		public StaticProvider( Rule rule )
		{
			this.fRef = new ProjectUnitElementReference( rule );
		}

		public StaticProvider( ProjectUnitElementReference ref )
		{
			this.fRef = ref;
		}

		@Override
		public ProjectUnitElementReference getRef()
		{
			return fRef;
		}
	}

	private final ProjectUnitReference fUnitRef;
	private final String fElementQualifiedName;
	private final String fElementKind;
	/**
	 * Cached result of getElement; null until the first lookup and after a lookup fails.
	 */
	private Resolvable fElement;

	public ProjectUnitElementReference( ProjectManager projectManager, String projectName, String unitName, String elementKind, String qualifiedName )
	{
		this.fUnitRef = new ProjectUnitReference( projectManager, projectName, unitName );
		this.fElementKind = elementKind;
		this.fElementQualifiedName = qualifiedName;
	}

	public ProjectUnitElementReference( Rule rule )
	{
		// The unit of a rule is its rule set, so the rule set's name serves as the unit name.
		this( rule.getRuleSet().getProject().getManager(), rule.getRuleSet().getProject().getName(), rule.getRuleSet().getName(), rule.getKind(), rule.getQualifiedName() );
	}

	public ProjectUnitElementReference( ServiceSetImport serviceSetImport )
	{
		// The import's container is cast to ServiceProvider to reach its project; the container
		// itself is the unit.
		this( ( ( ServiceProvider ) serviceSetImport.getContainer() ).getProject().getManager(), ( ( ServiceProvider ) serviceSetImport.getContainer() ).getProject().getName(), serviceSetImport.getContainer().getName(), serviceSetImport.getKind(), serviceSetImport.getName() );
	}

	public ProjectUnitElementReference( ScenarioElement scenarioElement )
	{
		this( scenarioElement.getScenario().getProject().getManager(), scenarioElement.getScenario().getProject().getName(), scenarioElement.getScenario().getName(), scenarioElement.getKind(), scenarioElement.getName() );
	}

	public String getElementKind()
	{
		return fElementKind;
	}

	public String getElementQualifiedName()
	{
		return fElementQualifiedName;
	}

	private ProjectUnit getUnit() throws CoreException
	{
		return fUnitRef.getUnit();
	}

	/**
	 * Returns the cached element unless it is missing or removed, and otherwise resolves it again
	 * by kind. It throws a CoreException when nothing is found or when the kind matches none of
	 * the branches.
	 */
	@SuppressWarnings( "unchecked" )
	public < T extends Resolvable > T getElement() throws CoreException
	{
		if( this.fElement == null || this.fElement.isRemoved() )
		{
			// Clearing first means a removed element is never returned, even when the kind matches
			// no branch.
			fElement = null;
			ProjectUnit unit = getUnit();
			if( ServiceSetImport.kind().equals( fElementKind ) )
			{
				// The qualified name is split into segments separated by a backslash.
				String[] parts = fElementQualifiedName.split( Strings.escapeRegex( "\\" ) );
				// A name such as "A\B" looks up import "B", a single segment "X" looks up "X", and
				// in "A\B\C" only "B" is used.
				fElement = unit.getImport( parts[parts.length == 1 ? 0 : 1] );
			}
			else if( Rule.kind().equals( fElementKind ) || RuleSetCall.kind().equals( fElementKind ) || RuleSet.kind().equals( fElementKind ) )
			{
				String[] parts = fElementQualifiedName.split( Strings.escapeRegex( "\\" ) );
				// Segment 0 stands for the root rule, so the walk starts at index 1. For
				// "Set\Top\Child" it calls getSubRule("Top") and then getSubRule("Child"). If any
				// step yields null, the walk stops and the CoreException below is thrown.
				Rule rule = ( ( RuleSet ) unit ).getRootRule();
				// walk down from the root rule along the remaining path segments
				for( int i = 1; i < parts.length && rule != null; rule = rule.getSubRule( parts[i] ), i++ )
				{
				}
				fElement = rule;
			}
			else if( ScenarioRuleSetCall.kind().equals( fElementKind ) || ScenarioLoadModel.kind().equals( fElementKind ) || ScenarioWriteModel.kind().equals( fElementKind ) )
			{
				fElement = ( ( Scenario ) unit ).getElementByQualifiedName( fElementQualifiedName );
			}
		}
		// The message arguments are the kind, the qualified name and the project name.
		if( fElement == null ) { throw new CoreException( new Status( IStatus.ERROR, "com.mia.studio.transformation.core", MessageFormat.format( Messages.ProjectUnitElementReference_NoSuchResolvable, fElementKind, fElementQualifiedName, fUnitRef.getProjectName() ) ) ); }
		return ( T ) fElement;
	}
}
