package com.mia.studio.common.core.util;

import org.eclipse.core.runtime.IAdaptable;

/**
 * <p>
 * Wrap an object to expose it as an {@link IAdaptable} instance.
 * </p><br>
 * Example :<br>
 *
 * <pre>
 * <CODE>
 * IAdaptable adaptable = new AdaptableWrapper&lt;IResource&gt;(iResourceObject);
 * IProject project = (IProject) adaptable.getAdapter(IProject.class);
 * </CODE>
 * </pre>
 *
 * @param <T>
 *          An existing java type
 */
public class AdaptableWrapper<T> implements IAdaptable {
  
  /**
   * An object pointer.
   */
  private final T fObject;
  
  /**
   * Constructor.
   * @param object the wrapped object
   */
  public AdaptableWrapper(T object) {
    super();
    this.fObject = object;
  }
  
  /**
   * {@inheritDoc}
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public Object getAdapter(Class adapter) {
    Object result = null;
    // The wrapped object is returned only when it is an instance of the requested type; no other
    // adaptation is tried, and a null wrapped object always yields null.
    if (adapter.isInstance(fObject)) {
      result = fObject;
    }
    return result;
  }
}
