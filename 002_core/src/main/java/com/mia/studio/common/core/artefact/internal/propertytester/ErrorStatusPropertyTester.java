/*
 * Answers property tests about an error status: each of the three property names checks whether
 * the receiver equals the matching ErrorStatus constant, and any other property name yields false.
 */
package com.mia.studio.common.core.artefact.internal.propertytester;

import com.mia.studio.common.core.internal.utils.ErrorStatus;

import org.eclipse.core.expressions.PropertyTester;

/**
 * A Class which represents the property tester for the error status of an
 * element.
 * 
 */
public class ErrorStatusPropertyTester extends PropertyTester {

  
  public static final String IS_WARNING_STATUS = "isWarningStatus";
  public static final String IS_ERROR_STATUS = "isErrorStatus";
  public static final String IS_CORRECT_STATUS = "isCorrectStatus";

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object,
   * java.lang.String, java.lang.Object[], java.lang.Object)
   */
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    boolean result = false;
    if(IS_WARNING_STATUS.equals(property)){
      result = ErrorStatus.Warning.equals(receiver);
    } else if(IS_ERROR_STATUS.equals(property)){
      result = ErrorStatus.Error.equals(receiver);
    } else if(IS_CORRECT_STATUS.equals(property)){
      result = ErrorStatus.Correct.equals(receiver);
    }
    // When an expected value is given, the result is compared with it; isErrorStatus on an Error
    // receiver with expected value false therefore returns false.
    if (expectedValue != null) {
      result = Boolean.valueOf(result).equals(expectedValue);
    }
    return result;
  }

}
