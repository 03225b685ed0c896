package com.mia.studio.common.core.util;

/**
 * An interface used to mark java code bodies.
 * <br>
 * <dl>
 * <dt><strong>Restricted access:</strong></dt>
 * <dd>This interface is part of the tooling client API. Users can refer to
 * to it but must not implement it.</dd>
 * </dl>
 *
 */
public interface IBodyAware {
  
  /**
   * <strong>Client API<strong><br>
   * Setter method for the body.
   * @param body the body to set.
   */
  void setBody(String body);
  
}
