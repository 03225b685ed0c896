/*
 * Launches a generation unit for the package element adapted from the handler info and hands the
 * launch result back as the command result.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.handler;

import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.UnitGenerateOperation;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;

import scriptor.generic.kernel.PackageElement;

public class GenerateHandler extends AbstractPackageEditionHandler {

  @Override
  public Object doExecute(ExecutionEvent event, IAdaptable info) throws ExecutionException {
    // Get the macro to execute.
    PackageElement macro = getAdapter(info, PackageElement.class);
    // A null element from the adapter is passed on as is, since doExecute adds no check of its
    // own.
    return UnitGenerateOperation.launchGenerationUnit(macro);
  }

}
