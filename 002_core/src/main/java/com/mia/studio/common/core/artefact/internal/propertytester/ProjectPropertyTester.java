package com.mia.studio.common.core.artefact.internal.propertytester;

import com.mia.studio.common.core.internal.utils.IProjectUtils;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;

/**
 * A Class which represents the property tester for the nature of a
 * project.
 * 
 */
public class ProjectPropertyTester extends PropertyTester {

  
  public static final String HAS_MIA_NATURE = "hasMiaStudioNature";

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object,
   * java.lang.String, java.lang.Object[], java.lang.Object)
   */
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    boolean result = false;
    if(HAS_MIA_NATURE.equals(property)){
      // A receiver that is not an IProject yields false, never a ClassCastException.
      result = receiver instanceof IProject && IProjectUtils.hasMiaStudioNature((IProject) receiver);
    }
    // Unlike the error-status tester, a non-Boolean expectedValue is ignored here rather than
    // forcing false.
    if (expectedValue instanceof Boolean) {
      result = Boolean.valueOf(result).equals(expectedValue);
    }
    return result;
  }

}
