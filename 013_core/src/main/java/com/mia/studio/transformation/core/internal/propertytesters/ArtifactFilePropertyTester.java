/*
 * Tells whether a workspace file is a registered scenario, rule set or service set artefact. The
 * property name picks which registry's file extension is expected, and only when the file's
 * extension matches is the artefact looked up for the bundle of the file's project. The outcome is
 * then compared with the expected value if one is given.
 */
package com.mia.studio.transformation.core.internal.propertytesters;

import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.core.internal.registries.TransformationRuleSetRegistry;
import com.mia.studio.transformation.core.internal.registries.TransformationScenarioRegistry;
import com.mia.studio.transformation.core.internal.registries.TransformationServiceSetRegistry;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Mia Artifact extension files property tester.<br>
 * <p>Files handled by this tester are :<ul>
 * <li>.scn : scenario extension files</li>
 * <li>.rst : rule set extension files</li>
 * <li>.sst : service set extension files</li>
 * </ul>
 */
public class ArtifactFilePropertyTester extends PropertyTester {
  
  public static final String IS_SCENARIO_FILE = "isScenarioFile"; //$NON-NLS-1$
  public static final String IS_RULESET_FILE = "isRuleSetFile"; //$NON-NLS-1$
  public static final String IS_SSET_FILE = "isServiceSetFile"; //$NON-NLS-1$
  
  public boolean test(Object receiver, String property, Object[] args,
      Object expectedValue) {
    boolean result = false;
    // Receivers that are not IFiles and unknown property names leave the result false.
    if ((receiver instanceof IFile)) {
      IFile file = (IFile)receiver;
      if (IS_SCENARIO_FILE.equals(property)) {
        if (TransformationScenarioRegistry.FILE_EXTENSION.equals(file.getFileExtension())) {
          result = isRegisteredMSArtefact(file);
        }
      } else if (IS_RULESET_FILE.equals(property))  {
        if (TransformationRuleSetRegistry.FILE_EXTENSION.equals(file.getFileExtension())) {
          result = isRegisteredMSArtefact(file);
        }
      } else if (IS_SSET_FILE.equals(property))  {
        if (TransformationServiceSetRegistry.FILE_EXTENSION.equals(file.getFileExtension())) {
          result = isRegisteredMSArtefact(file);
        }
      }
    } 
    
    // The comparison only matches a Boolean: with result true, an expected Boolean.TRUE gives
    // true, but an expected String "true" gives false.
    if (expectedValue != null) {
      result = Boolean.valueOf(result).equals(expectedValue);
    }
    
    return result;
  }
  
  private static boolean isRegisteredMSArtefact(IFile receiver) {
    boolean result = false;
    
    try {
      String bundleName = IProjectUtils.getBundleSymbolicName(receiver.getProject());
      // A non-null artefact for the file means it is registered.
      MSTransformationArtefact artifact = (MSTransformationArtefact) ITransformationArtefactUtils.INSTANCE.getWorkspaceArtefact(bundleName, receiver);
      
      result = artifact != null;
    } catch (CoreException e) {
      // A CoreException while finding the bundle name or the artefact counts as not registered.
      result = false;
    }
    
    return result;
  }              
}
