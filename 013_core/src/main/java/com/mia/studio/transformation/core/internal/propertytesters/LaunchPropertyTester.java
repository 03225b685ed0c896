/*
 * Answers whether a receiver, either a launch configuration or a launch, is a transformation
 * launch by asking TransformationLaunchHelper about its configuration.
 */
package com.mia.studio.transformation.core.internal.propertytesters;

import com.mia.studio.transformation.core.internal.launch.TransformationLaunchHelper;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

public class LaunchPropertyTester extends PropertyTester {
  /** Startup property to evaluate : returns true if the test property is a transformation launch  */
  public static final String PROP_IS_LAUNCH = "isTransformationLaunch"; //$NON-NLS-1$
  
  public boolean test(Object receiver, String property, Object[] args,
      Object expectedValue) {
    boolean value = false;
    if (PROP_IS_LAUNCH.equals(property)) {
      ILaunchConfiguration config = null;
      if (receiver instanceof ILaunchConfiguration) {
        config = (ILaunchConfiguration)receiver;
      } else if (receiver instanceof ILaunch) {
        // A launch without a configuration leaves config null, so the property is false.
        config = ((ILaunch)receiver).getLaunchConfiguration();
      }
      value = (config != null) && TransformationLaunchHelper.isTransformationLaunch(config);
    }
    
    if (expectedValue != null) {
      // The expected value goes through String.valueOf, so Boolean.TRUE and "true" both mean true;
      // with value false and an expected "no", false equals false and the test returns true.
      value = Boolean.valueOf(String.valueOf(expectedValue)).booleanValue() == value;
    }
    
    return value;
  }
}
