package com.mia.studio.transformation.ui.jface.internal.launch;

import com.mia.common.io.Files;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchExportInfoGroup;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.internal.launch.ILaunchProperties;
import com.mia.studio.transformation.internal.launch.ILaunchPropertiesFactory;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.emf.common.util.URI;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import scriptor.trans.rules.Project;
import scriptor.trans.rules.Scenario;
import scriptor.trans.rules.ScenarioIOElement;
import scriptor.trans.rules.ScenarioLoadModel;

/**
 * Defines the export group of a transformation launch configuration.
 * 
 */
public class TransformationExportInfoGroup extends AbstractLaunchExportInfoGroup
{
  /**
   * Created on first use and reused, so the map returned to the base class is the same object on
   * every call.
   */
  private Map<String, Object> contextVariables;

  /**
   * Creation of a {@link TransformationExportInfoGroup}.
   */
  public TransformationExportInfoGroup(Composite parent, int style, ILaunchConfigurationDialog dialog)
  {
    super(parent, style, dialog);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean isCommunity()
  {
    boolean isCommunity = true;
    
    try
    {
      // Any failure to read the edition is logged and treated as community.
      isCommunity = IScriptorFactory.INSTANCE.getScriptor().getEdition().getDistribution().isCommunity();
    }
    catch (CoreException e)
    {
      DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), e.getMessage());
    }
    
    return isCommunity;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getScenarioName()
  {
    String scenarioName = null;
    
    if (exportAsJunitTest())
    {
      // One fixed name per export kind; the Maven file is the default when neither JUnit nor
      // command line is chosen.
      scenarioName = "Transformation JUnit Call";
    }
    else if (exportAsCmdLine())
    {
      scenarioName = "Transformation Command Line";
    }
    else
    {
      scenarioName = "Transformation Maven Configuration File";
    }
    
    return scenarioName;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean validate()
  {
    return true;
  }
  
  @Override
  public void performApply(ILaunchConfigurationWorkingCopy config)
  {
    // NOTHING TO DO
  }

  @Override
  protected void internalInstallChangeListener(Listener listener)
  {
    // NOTHING TO DO
  }

  @Override
  protected void internalInitializeFrom(ILaunchConfiguration config) throws CoreException
  {
    // NOTHING TO DO
  }
 
  /**
   * {@inheritDoc}
   * @see com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchExportInfoGroup#getContextVariables()
   */
  @Override
  protected Map<String, Object> getContextVariables()
  {
    if (contextVariables == null)
    {
      contextVariables = new HashMap<String, Object>();
    }
    
    // scenario models and their directions
    contextVariables.put("modelsDirection", getModelsDirection());
    contextVariables.put("models", getModels());
    
    return contextVariables;
  }

  /**
   * Returns the list of model URIs
   * @return - The list of model URIs
   */
  private List<String> getModels()
  {
    List<String> result = new ArrayList<String>();
    Scenario scenario = getScenarioFromLaunchConfig();
    int index = 0;
    List<String> modelURIs = getModelURIsFromLaunchConfiguration();
    StringBuilder modelURI;
    
    // Without a scenario or without configured model URIs the list is empty.
    if (scenario != null && ! modelURIs.isEmpty())
    {
      // The model URI list is indexed in the same order as the scenario IO elements; elements
      // beyond the last URI are skipped.
      for (Iterator<ScenarioIOElement> i = scenario.getIOScenarioElements(); i.hasNext() && index < modelURIs.size(); )
      {
        modelURI = new StringBuilder();
        // Load models become "-read#" entries and all others "-write#", e.g. the first loaded
        // model gives: -read#0.uri "file:/abs/in.xmi".
        modelURI.append(i.next() instanceof ScenarioLoadModel ? "-read#" : "-write#");
        modelURI.append(index);
        modelURI.append(".uri \"");
        modelURI.append(getAbsolutpathFromURI(modelURIs.get(index)));
        modelURI.append("\"");
        
        result.add(modelURI.toString());
        index++;
      }

      return result;
    }

    return result;
  }
  
  /**
   * Returns the list of model direction
   * @return - The list of model direction
   */
  private List<String> getModelsDirection()
  {
    List<String> result = new ArrayList<String>();
    Scenario scenario = getScenarioFromLaunchConfig();
    
    if (scenario != null)
    {
      for (Iterator<ScenarioIOElement> i = scenario.getIOScenarioElements(); i.hasNext(); )
      {
        // Same order and same load-versus-other test as getModels, so direction i belongs to model
        // i.
        if (i.next() instanceof ScenarioLoadModel)
        {
          result.add("IN");
        }
        else
        {
          result.add("OUT");
        }
      }

      return result;
    }

    return result;
  }

  /**
   * Returns the scenario corresponding to the launch configuration
   * @return - the scenario corresponding to the launch configuration
   */
  private Scenario getScenarioFromLaunchConfig()
  {
    Scenario scenario = null;
    
    try
    {
      ILaunchProperties properties = ILaunchPropertiesFactory.INSTANCE.create(getConfiguration());
      Project project = IScriptorFactory.INSTANCE.getScriptor().getProjectManager().getProject(properties.getBundleSymbolicName());
      // A CoreException is only logged and gives a null scenario, which callers read as "no
      // models".
      scenario = project.getScenario(properties.getScenarioName());
    }
    catch (CoreException e)
    {
      DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), e.getMessage());
    }
    
    return scenario;
  }

  /**
   * Returns the list of model URIs defined in the launch configuration
   * @return - The list of model URIs defined in the launch configuration
   */
  private List<String> getModelURIsFromLaunchConfiguration()
  {
    // Falls back to an empty list when the URIs cannot be read, so callers need no null check.
    List<String> modelURIs = Collections.emptyList();
    ILaunchProperties properties = ILaunchPropertiesFactory.INSTANCE.create(getConfiguration());
    
    try
    {
      modelURIs = properties.getModelURIs();
    }
    catch (CoreException e)
    {
      DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), e.getMessage());
    }
    
    return modelURIs;
  }

  /**
   * Returns the absolute file URI corresponding to a URI, URL or relative path
   * @param uri The URI, URL or Workspace path
   * @return The absolute file URI, or the given value if it cannot be resolved
   */
  private static String getAbsolutpathFromURI(String uri)
  {
    String result = uri;
    File file = Files.resolveFile(uri);
    
    if (file != null)
    {
      // Paths that cannot be resolved are returned unchanged rather than dropped.
      result = URI.createFileURI(file.getAbsolutePath()).toString();
    }
    
    return result;
  }
}
