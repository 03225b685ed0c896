/*
 * Declares a single accessor for an implementer's workspace source file, which may fail with
 * CoreException.
 */
package com.mia.studio.common.core.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public interface ISourceFileAware {
  
  IFile getSourceFile() throws CoreException;
  
}
