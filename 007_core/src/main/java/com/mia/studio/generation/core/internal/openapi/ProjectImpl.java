/*
 * Presents a loaded kernel project through the Project interface. setProject attaches the kernel
 * project and takes a snapshot of its public scenarios as ScenarioImpl wrappers, which
 * getScenarios and getScenario then return. remove detaches the delegate, after which the
 * accessors guarded by checkRemoved throw, and reload loads the same bundle again through the
 * engine.
 */
package com.mia.studio.generation.core.internal.openapi;

import com.mia.common.util.IteratorUtils;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.openapi.oem.EngineException;
import com.mia.openapi.oem.Project;
import com.mia.openapi.oem.ProjectMonitor;
import com.mia.openapi.oem.Scenario;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.kernel.ProjectUnit;

class ProjectImpl implements Project
{
	private final GenerationEngineImpl engine;
	private scriptor.generic.kernel.Project delegate;
	/**
	 * Snapshot taken in setProject; scenarios added to the kernel project later are not seen until
	 * setProject runs again.
	 */
	private Scenario[] publicScenarios;
	
	ProjectImpl(GenerationEngineImpl engine)
	{
		this.engine = engine;
	}
	
	protected void setProject(scriptor.generic.kernel.Project delegate)
	{
		this.delegate = delegate;
		// Only scenarios with public visibility are wrapped.
		this.publicScenarios = toArray(delegate.getScenarios(VisibilityKind.PUBLIC));
	}
	
	private void checkRemoved()
	{
		// A project counts as removed when its delegate is null; guarded accessors throw an
		// unchecked exception here instead of failing on the null delegate.
		if (isRemoved())
			throw new RuntimeException("This project is removed");
	}
	
	protected static Scenario[] toArray(Iterator<scriptor.generic.kernel.Scenario> scenarios)
	{
		List<scriptor.generic.kernel.Scenario> values = IteratorUtils.toList(scenarios);
		return toArray(values);
	}
	
	protected static Scenario[] toArray(List<scriptor.generic.kernel.Scenario> values)
	{
		Scenario[] result = new Scenario[values.size()];
		for(int i=0; i<result.length; ++i)
			result[i] = new ScenarioImpl(values.get(i));
		return result;
	}
	
	public String getName()
	{
		checkRemoved();
		return delegate.getName();
	}

	public String getBundleSymbolicName()
	{
		checkRemoved();
		return delegate.getBundleSymbolicName();
	}

	public MetamodelDefinition[] getMetaModels()
	{
		checkRemoved();
		return new MetamodelDefinition[] {delegate.getMetamodelDefinition()};
	}

	@Deprecated
	public File[] getProjectElementFiles()
	{
		throw new UnsupportedOperationException("Project.getProjectElementFiles() can not be computed since Mia-Studio 9.0.0. Please use Project.getProjectElementArtefacts()");
	}
	
	public Scenario[] getScenarios()
	{
		checkRemoved();
		return publicScenarios;
	}

	public Scenario getScenario(String name)
	{
		checkRemoved();
		Scenario result = null;
		// The loop never stops early, so if two scenarios share a name the later one is returned;
		// no match gives null.
		for(int i=0; i<publicScenarios.length; ++i)
		{
			String scnName = publicScenarios[i].getName();
			if (scnName.equals(name))
				result = publicScenarios[i];
		}
		return result;
	}

	public boolean isRemoved()
	{
		if(delegate == null)
			return true;
		return false;
	}
	
	public void remove()
	{
		// The delegate is cleared after removal, so a second call to remove does nothing.
		if (delegate != null)
		{
			delegate.remove();
			delegate = null;
		}
	}
	
	public void reload(ProjectMonitor monitor) throws EngineException
	{
		if (isRemoved())
		  throw new EngineException("This project is removed and can't be reloaded");
		// The bundle name must be read before remove, because afterwards getBundleSymbolicName
		// would throw through checkRemoved.
		String bundle = getBundleSymbolicName();
		remove();
		engine.loadProject0(bundle, monitor);
	}
	
	@Override
	public String toString()
	{
		// Unlike getName, this does not throw on a removed project.
		String result = null;
		if (isRemoved())
		{
			result = "<removed>";
		} 
		else
		{
			result = getName();
		}
		return result;
	}
	
	
	/**
	 * Fixed pair holding the bundle symbolic name and path of one project unit's artefact.
	 */
	private class ArtefactImpl implements Artefact
	{
		private final String bundleSymbolicName;
		private final String path;
		
		public ArtefactImpl(String bundleSymbolicName, String path)
		{
			super();
			this.bundleSymbolicName = bundleSymbolicName;
			this.path = path;
		}

		@Override
		public String getBundleSymbolicName()
		{
			return bundleSymbolicName;
		}

		@Override
		public String getPath()
		{
			return path;
		}
		
		
	}
	
	@Override
	public Artefact[] getProjectElementArtefacts()
	{
		List<Artefact> artefacts = new ArrayList<Artefact>();
		// Adds one artefact per project unit, in the delegate's iteration order.
		Iterator<ProjectUnit> itPr = delegate.getProjectUnits();
		while(itPr.hasNext())
		{
			ProjectUnit unit = itPr.next();
			artefacts.add(new ArtefactImpl(unit.getArtefact().getBundleSymbolicName(), unit.getArtefact().getPath()));
		}
		
		return artefacts.toArray(new Artefact[artefacts.size()]);
	}	
	
}
