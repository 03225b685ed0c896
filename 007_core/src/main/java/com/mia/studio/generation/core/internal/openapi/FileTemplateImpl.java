/*
 * Wraps a scriptor kernel file template as the open API FileTemplate, forwarding the name and
 * documentation to it. toString returns the name.
 */
package com.mia.studio.generation.core.internal.openapi;

import com.mia.openapi.oem.FileTemplate;

/**
 * The {@link FileTemplate} implementation.
 */
public class FileTemplateImpl implements FileTemplate {

  private final scriptor.generic.kernel.FileTemplate delegate;

  FileTemplateImpl(final scriptor.generic.kernel.FileTemplate fileTemplate) {
    this.delegate = fileTemplate;
  }

  /**
   * Gives this package and subclasses access to the wrapped kernel template.
   */
  protected scriptor.generic.kernel.FileTemplate getFileTemplate() {
    return this.delegate;
  }

  @Override
  public String getName() {
    return delegate.getName();
  }

  @Override
  public String getDocumentation() {
    return delegate.getDocumentation();
  }
  
  @Override
  public String toString() {
  	return getName();
  }
}
