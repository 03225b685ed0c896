package com.mia.studio.common.core.util;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 *
 * Scheduling rule that doesn't conflict with identical rules.
 *
 */
public class NonConflictingRule implements ISchedulingRule {

  /**
   * Rule`s Id.
   */
  private final Object fObject;
  
  /**
   * Constructor.
   * @param theObject the rule's id
   */
  public NonConflictingRule(Object theObject) {
    fObject = theObject;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
   public boolean contains(ISchedulingRule rule) {
    // Two rules match only when they hold the very same id object; equal but distinct ids do not
    // match.
    if (rule instanceof NonConflictingRule && fObject == ((NonConflictingRule)rule).fObject) {
      return true;
    }
    return false;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isConflicting(ISchedulingRule rule) {
    // Conflicting is the same test as containing, so two jobs using rules with the same id never
    // run together.
    return contains(rule);
  }
}
