/*
 * Fills in the generation-specific hooks that AbstractLaunchExportInfoGroup calls: whether the
 * running edition is community, and which scenario name matches the chosen export mode. The other
 * hooks do nothing: they add no widgets, read and write no configuration attributes, report no
 * validation problems and return no context variables.
 */
package com.mia.studio.generation.ui.jface.internal.launch;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchExportInfoGroup;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

/**
 * The Generation specific form page that get display at the top of
 * the launching page when exporting
 * 
 */
public class GenerationExportInfoGroup extends AbstractLaunchExportInfoGroup {

  /**
   * Constructor
   * @param parent
   * @param style
   * @param dialog
   */
  public GenerationExportInfoGroup( final Composite parent, final int style, final ILaunchConfigurationDialog dialog ) {
    super(parent, style, dialog);
  }

  /**
   * @return true when community edition
   */
  @Override
  protected boolean isCommunity() {
    // Starts as true so that a failed edition lookup leaves the group treated as community.
    boolean isCommunity=true;
    try {
      isCommunity =  IScriptorFactory.INSTANCE.getScriptor().getEdition().getDistribution().isCommunity();
    }
    catch( final CoreException e ) {
      DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), e.getMessage());
    }
    return isCommunity;
  }
  
  /**
   * @return the scenario name
   */
  @Override
  protected String getScenarioName(){
    String scenarioName=null;
    // The checks run in order: JUnit export wins over command-line export, and when neither is
    // chosen the Maven configuration name is returned.
    if( exportAsJunitTest()) {
      scenarioName="Generation Junit Call";
    }
    else if ( exportAsCmdLine()) {
      scenarioName= "Generation Command Line";
    }
    else {
      scenarioName="Generation Maven Configuration File";
    }
    return scenarioName;
  }

  
  @Override
  public boolean validate() {
    // This group adds no inputs of its own to check.
    return true;
  }

  @Override
  public void performApply( final ILaunchConfigurationWorkingCopy config ) {
  }

  @Override
  protected void internalInstallChangeListener( final Listener listener ) {
  }

  @Override
  protected void internalInitializeFrom( final ILaunchConfiguration config ) throws CoreException {
  }

  @Override
  protected Map<String, Object> getContextVariables() {
    // Returns null rather than an empty map: no generation context variables are supplied.
    return null;
  }

 
}
