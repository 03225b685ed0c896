/*
 * Reports project loading progress to a console for batch runs and keeps the first loading error
 * for the caller to read through getFirstError. It never reports a cancel request, and on an
 * interruption the shown code only logs and records the error, never throwing AbortedException
 * itself. Only per-artefact start and completion, interruptions and resolution start produce
 * output; the other callbacks do nothing.
 */
package com.mia.studio.generation.application.internal;

import com.mia.core.console.Console;
import com.mia.core.util.AbortedException;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;

import scriptor.generic.kernel.ProjectLoadingException;
import scriptor.generic.kernel.ProjectLoadingHandler;

public class CommandLineProjectLoadingHandler implements ProjectLoadingHandler {
   private final Console console;
   /**
    * Null until the first interrupted load; later interruptions are logged but do not replace it.
    */
   private Throwable     firstError;

   public CommandLineProjectLoadingHandler(Console console) {
      this.console = console;
   }

   @Override
   public void loadingStarted(String projectPathname, int artifactsNbr) {
   }

   @Override
   public void loadingFinished() {
   }

   @Override
   public boolean isCanceled() {
      // Batch loading has no user to cancel it, so this always answers false.
      return false;
   }

   @Override
   public void loadingCompleted(MSGenerationArtefact mso) {
      console.submitRequest("[BATCH] End loading artefact \"" + mso);
   }

   @Override
   public void loadingFinished(MSGenerationArtefact mso) {
   }

   @Override
   public void loadingInterrupted(MSGenerationArtefact mso, ProjectLoadingException pe) throws AbortedException {
      // Every interruption's message is submitted to the console, but only the first exception is
      // stored below.
      console.submitRequest(pe.getMessage());
      if (firstError == null) {
         firstError = pe;
      }
   }

   @Override
   public void loadingStarted(MSGenerationArtefact mso) {
      console.submitRequest("[BATCH] Start loading artefact \"" + mso + "\"...");
   }

   public Throwable getFirstError() {
      return firstError;
   }

   @Override
   public void resolutionStarted(String projectName) {
      console.submitRequest("[BATCH] Starting status resolution");
   }

}
