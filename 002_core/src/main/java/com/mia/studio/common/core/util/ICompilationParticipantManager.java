package com.mia.studio.common.core.util;

import com.mia.studio.common.core.internal.utils.CompilationParticipantManager;

import java.util.List;

/**
 * <strong>Client API</strong><br>
 * A {@link ICompilationParticipantManager} manages list of {@link ICompilationParticipant}.
 * <br>
 * <dl>
 * <dt><strong>Restricted access:</strong></dt>
 * <dd>This interface is part of the tooling client API. Users can refer
 * to it but must not implement it.</dd>
 * </dl>
 * @see ICompilationParticipant
 */
public interface ICompilationParticipantManager {
  
  /**
   * <strong>Client API Constant<strong><br>
   * <em>Singleton</em> instance of the {@link CompilationParticipantManager}.
   */
  ICompilationParticipantManager INSTANCE = new CompilationParticipantManager();
  
  /**
   * <strong>Client API<strong><br>
   * Add an {@link ICompilationParticipant} to the list.
   * @param participant An {@link ICompilationParticipant} instance
   * @return the registration
   */
  IRegistration install(ICompilationParticipant participant);
  
  /**
   * <strong>Client API<strong><br>
   * @return The list of all {@link ICompilationParticipant} instances
   * installed.
   */
  List<ICompilationParticipant> getAllParticipants();
  
}
