/*
 * Wraps a scriptor rules project as an open-API Project. setProject caches one ScenarioImpl per
 * delegate scenario, and later getters read the delegate or that cache. A null delegate means the
 * project is removed, and most getters check this first and throw. remove clears the delegate and
 * calls engine.newProject. reload keeps the bundle name, removes the project, then has the engine
 * load it again under that name with the given monitor.
 */
package com.mia.studio.transformation.core.internal.openapi;

import com.mia.common.util.IteratorUtils;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.openapi.oem.EngineException;
import com.mia.openapi.oem.Project;
import com.mia.openapi.oem.ProjectMonitor;
import com.mia.openapi.oem.Scenario;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import scriptor.trans.rules.IEvaluationContextData;
import scriptor.trans.rules.ModelDeclaration;
import scriptor.trans.rules.ModelDeclarationUnit;
import scriptor.trans.rules.ProjectUnit;
import scriptor.trans.rules.ServiceSet;
import scriptor.trans.rules.ServiceSetMetaModel;
import scriptor.trans.rules.internal.BasicEvaluationContextData;

class ProjectImpl implements Project
{

	private final TransformationEngineImpl engine;
	/**
	 * Null before setProject and after remove; isRemoved tests exactly this.
	 */
	private scriptor.trans.rules.Project fDelegate;
	/**
	 * Filled on each setProject in the delegate's iteration order. getScenarios returns this array
	 * itself, so changes made by callers show in later calls.
	 */
	private Scenario[] scenarios;
	/**
	 * Built on the first request and kept for the life of this object; setProject does not reset
	 * it.
	 */
	private IEvaluationContextData contextData;

	ProjectImpl(final TransformationEngineImpl engine)
	{
		this.engine = engine;
	}

	public void setProject(final scriptor.trans.rules.Project delegate)
	{
		fDelegate = delegate;
		final List<?> values = IteratorUtils.toList(delegate.getScenarios());
		scenarios = new Scenario[values.size()];
		for (int i = 0; i < scenarios.length; i++)
			scenarios[i] = new ScenarioImpl(engine,
					(scriptor.trans.rules.Scenario) values.get(i));
	}

	private void checkRemoved()
	{
		if (isRemoved())
			throw new RuntimeException("This project is removed"); //$NON-NLS-1$
	}

	public String getName()
	{
		checkRemoved();
		return fDelegate.getName();
	}

	public String getDocumentation()
	{
		checkRemoved();
		return fDelegate.getDocumentation();
	}

	public MetamodelDefinition[] getMetaModels()
	{
		checkRemoved();
		// A set, so a metamodel named by several units or declarations appears once. The resulting
		// array follows HashSet iteration and has no defined order.
		final Set<MetamodelDefinition> metaModelFactories = new HashSet<MetamodelDefinition>();
		for (final Iterator<ProjectUnit> i = fDelegate.getProjectUnits(); i
				.hasNext();)
		{
			final ProjectUnit unit = i.next();
			// Only model declaration units and service sets contribute metamodels; other unit
			// kinds are skipped.
			if (unit instanceof ModelDeclarationUnit)
			{
				final ModelDeclarationUnit modelUnit = (ModelDeclarationUnit) unit;
				for (final Iterator<ModelDeclaration> j = modelUnit
						.getAllModelDeclarations().iterator(); j.hasNext();)
				{
					final ModelDeclaration declaration = j.next();
					metaModelFactories.add(declaration.getMetaModel());
				}

			}
			else if (unit instanceof ServiceSet)
			{
				final ServiceSet serviceSet = (ServiceSet) unit;
				for (final Iterator<ServiceSetMetaModel> j = serviceSet
						.getMetaModels().iterator(); j.hasNext();)
				{
					final ServiceSetMetaModel meta = j.next();
					metaModelFactories.add(meta.getMetaModel());
				}
			}
		}

		final MetamodelDefinition[] result = new MetamodelDefinition[metaModelFactories
				.size()];
		metaModelFactories.toArray(result);
		return result;
	}

	@Deprecated
	public File[] getProjectElementFiles()
	{
		checkRemoved();
		return new File[0];
	}

	public Scenario[] getScenarios()
	{
		checkRemoved();
		return scenarios;
	}

	public Scenario[] getReportScenarios()
	{
		checkRemoved();
		return new Scenario[0];
	}

	public Scenario getScenario(final String name)
	{
		checkRemoved();
		Scenario scenario = null;
		// Linear search that returns the first scenario whose name equals the argument, or null
		// when none matches, including for a null argument.
		for (int i = 0; i < scenarios.length; i++)
			if (scenarios[i].getName().equals(name))
			{
				scenario = scenarios[i];
				break;
			}
		return scenario;
	}

	public boolean isRemoved()
	{
		if (fDelegate == null)
			return true;
		return false;
	}

	public void remove()
	{
		// Later calls do nothing, so engine.newProject runs only on the first removal.
		if (this.fDelegate != null)
		{
			this.fDelegate = null;
			this.engine.newProject();
		}
	}

	public void reload(final ProjectMonitor monitor) throws EngineException
	{
		if (isRemoved())
			throw new EngineException(
					"This project is removed and can't be reloaded"); //$NON-NLS-1$
		// remove() clears the delegate, so keep the bundle name first
		final String bundleSymbolicName = this.fDelegate.getBundleSymbolicName();
		remove();
		engine.loadProject0(bundleSymbolicName, monitor);
	}

	@Override
	public String toString()
	{
		final String str;
		if (isRemoved())
			str = "<removed>"; //$NON-NLS-1$
		else
			str = getName();
		return str;
	}

	public String getBundleSymbolicName()
	{
		return this.fDelegate.getBundleSymbolicName();
	}

	/**
	 * Builds one Artefact per project unit. Each of its getters reads the unit's artefact on every
	 * call instead of copying the values.
	 */
	public Artefact[] getProjectElementArtefacts()
	{
		final Object[] units = IteratorUtils.toArray(this.fDelegate
				.getProjectUnits());
		final Artefact[] artefacts = new Artefact[units.length];
		for (int i = 0; i < units.length; i++)
		{
			final ProjectUnit unit = (ProjectUnit) units[i];
			artefacts[i] = new Artefact()
			{
				public String getPath()
				{
					return unit.getArtefact().getPath();
				}

				public String getBundleSymbolicName()
				{
					return unit.getArtefact().getBundleSymbolicName();
				}
			};
		}
		return artefacts;
	}

	public IEvaluationContextData getEvaluationContextData()
	{
		checkRemoved();
		// Built on the first call from the scriptor of the delegate's manager.
		if (this.contextData == null)
			this.contextData = new BasicEvaluationContextData(this.fDelegate
					.getManager().getScriptor());
		return this.contextData;
	}
}
