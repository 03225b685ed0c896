package com.mia.studio.common.core.util;

import java.text.MessageFormat;
import java.util.NoSuchElementException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;
import org.osgi.framework.ServiceReference;

/**
 * <strong>Client API</strong><br>
 * A generic front-end class that provides an OSGi service from a simple type
 * {@link String} containing its interface Class name.
 * <br>
 * <dl>
 * <dt><strong>Restricted access:</strong></dt>
 * <dd>This class is part of the tooling internal implementation. Users should never
 * access directly it. This interface can change without notice in future versions of the product.</dd>
 * </dl>
 *
 * @param <T> an java type
 */
public class OsgiServiceProvider<T> {

  private final String fServiceInterface;

  private final BundleContext fContext;

  private ServiceReference fServiceRef;

  private T fService;

  private boolean fReleased;

  private class ReleaseListener implements BundleListener {

    public ReleaseListener() {
    }

    public void bundleChanged(BundleEvent event) {
      if (event.getType() == BundleEvent.STOPPING && fContext.getBundle().equals(event.getBundle())) {
        release();
      }
    }
  };

  public OsgiServiceProvider(BundleContext context, String interfaceName) {
    fContext = context;
    // The listener is registered before the interface name is set, which the listener does not
    // need; a null context fails here.
    fContext.addBundleListener(new ReleaseListener());
    fServiceInterface = interfaceName;
    fReleased = false;
  }

  public OsgiServiceProvider(BundleContext context, Class<T> interfaceClass) {
    this(context, interfaceClass.getName());
  }

  /**
   * Unlike the bundle provider, failures here are unchecked exceptions.
   */
  public T getService() {
    if (fReleased) {
      throw new RuntimeException("The service has already been released"); //$NON-NLS-1$
    }

    if (fServiceRef == null) {
      fServiceRef = fContext.getServiceReference(fServiceInterface);
    }

    if (fServiceRef != null) {
      // The service is fetched again on each call once a reference is known.
      fService = (T) fContext.getService(fServiceRef);
    }

    if (fService == null) {
      throw new NoSuchElementException(MessageFormat.format("Service not found : {0}", fServiceInterface)); //$NON-NLS-1$
    }

    return fService;
  }

  /**
   * After this, getService always throws; the provider cannot be reused.
   */
  public void release() {
    if (fServiceRef != null) {
      fContext.ungetService(fServiceRef);
    }
    fServiceRef = null;
    fService = null;
    fReleased = true;
  }
}
