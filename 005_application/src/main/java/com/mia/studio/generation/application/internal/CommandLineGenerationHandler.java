/*
 * Reports generation failures to a console and keeps the first one so a batch caller can read it
 * afterwards through getFirstError. It never asks for generation to be aborted.
 */
package com.mia.studio.generation.application.internal;

import com.mia.core.console.Console;

import java.io.File;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.generation.GenerationErrorHandler;
import scriptor.generic.kernel.MOFAction;

public class CommandLineGenerationHandler implements GenerationErrorHandler {
   private final Console console;
   /**
    * Null until the first failure or interruption; later ones are still reported but never replace
    * it.
    */
   private Throwable     firstError;

   public CommandLineGenerationHandler(Console console) {
      this.console = console;
   }

   @Override
   public boolean isGenerationAborted() {
      return false;
   }

   @Override
   public void generationFailed(MOFAction scenario, EObject model, File traceFile, Throwable throwable) {
      console.submitRequest(throwable.getMessage());
      // Only the first error is kept, so a caller sees the earliest cause rather than the last.
      if (firstError == null) {
         firstError = throwable;
      }
   }

   @Override
   public void generationInterrupted(MOFAction scenario, EObject model, File traceFile, Exception throwable) {
      // Interruptions go through the same path as failures, so they are reported and can become
      // the first error.
      generationFailed(scenario, model, traceFile, throwable);
   }

   @Override
   public void generationCanceled(MOFAction scenario, EObject model, File traceFile) {
      // Cancellation is only reported, not recorded, so getFirstError stays null if nothing else
      // failed.
      console.submitRequest("[BATCH] Canceled Generation on file \"" + traceFile);
   }

   public Throwable getFirstError() {
      return firstError;
   }

}
