package com.mia.studio.common.core.util;

/**
 * <strong>Client API</strong><br>
 * Track a registration for a {@link ICompilationParticipant}
 * <br>
 * <dl>
 * <dt><strong>Restricted access:</strong></dt>
 * <dd>This interface is part of the tooling client API. Users can refer
 * to it but must not implement it.</dd>
 * </dl>
 * @see ICompilationParticipant
 */
public interface IRegistration {
  
  /** <strong>Client API<strong><br>
   * Unregister a {@link ICompilationParticipant}.
   */
  void unregister();
  
}
