package com.mia.studio.common.core.util;

import com.mia.studio.common.core.MiaCommonCorePlugin;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleException;
import org.osgi.framework.BundleListener;
import org.osgi.framework.ServiceReference;

/**
 * <strong>Client API</strong><br><br>
 * <dl>
 * <dt><strong>Restricted access:</strong></dt>
 * <dd>This class is part of the tooling internal implementation. Users should never
 * access directly it. This interface can change without notice in future versions of the product.</dd>
 * </dl>
 *
 * Provides {@link BundleContext} and a service from an OSGi {@link BundleContext}
 *
 * Automatically activates the bundle behind {@link OsgiBundleServiceProvider#fContext}
 * and uses the Service interface Class instance to look up the service in
 * {@link OsgiBundleServiceProvider#getService()}
 *
 * @param <T> the service type
 */
public class OsgiBundleServiceProvider<T> {

  private final Class<T> fServiceInterface;

  private final String fSymbolicName;

  private BundleContext fContext;

  private ServiceReference fServiceRef;

  private T fService;

  private boolean fReleased;

  /**
   * Clears the cached service when the provider's own bundle is stopping.
   */
  private class ReleaseListener implements BundleListener {

    public ReleaseListener() {
    }

    public void bundleChanged(BundleEvent event) {
      if (event.getType() == BundleEvent.STOPPING && fSymbolicName.equals(event.getBundle().getSymbolicName())) {
        try {
          release();
        } catch (CoreException e) {
          MiaStudioLogger.logError(e, MiaCommonCorePlugin.getDefault());
        }
      }
    }
  };

  public OsgiBundleServiceProvider(String symbolicName, Class<T> interfaceClass) {
    fSymbolicName = symbolicName;
    fServiceInterface = interfaceClass;
    fReleased = false;
  }

  private static void throwError(String message) throws CoreException {
    throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.common.core", message)); //$NON-NLS-1$
  }

  public T getService() throws CoreException {
    if (fReleased) {
      throwError("The service has already been released"); //$NON-NLS-1$
    }

    if (fServiceRef == null) {
      // The reference is looked up once and reused until release.
      fServiceRef = getBundleContext().getServiceReference(fServiceInterface.getName());
    }

    if (fServiceRef != null) {
      // getService is called again on each use, so the service is taken from the framework once
      // more per call on the same reference.
      fService = (T) getBundleContext().getService(fServiceRef);
    }

    if (fService == null) {
      throwError(MessageFormat.format("Service \"{0}\" not found", fServiceInterface.getName())); //$NON-NLS-1$
    }

    return fService;
  }

  /**
   * After release every getService call fails; a new provider is needed to get the service again.
   */
  public void release() throws CoreException {
    if (fServiceRef != null) {
      getBundleContext().ungetService(fServiceRef);
    }
    fServiceRef = null;
    fService = null;
    // Clearing the context means a later getBundleContext looks the bundle up again and adds
    // another listener.
    fContext = null;
    fReleased = true;
  }

  public BundleContext getBundleContext() throws CoreException {
    if (fContext == null) {
      Bundle bundle = Platform.getBundle(fSymbolicName);

      if (bundle == null) {
        // throwError always throws, so the code after it does not run with a null bundle.
        throwError("bundle " + fSymbolicName); //$NON-NLS-1$

      } else if (bundle.getState() != Bundle.ACTIVE) {
        // A bundle that is not active is started before its context is read, which activates it as
        // a side effect of the lookup.
        try {
          bundle.start();
        } catch (BundleException ex) {
          throwError(ex.getMessage());
        }
      }

      if (bundle != null) {
        fContext = bundle.getBundleContext();
        // A new listener is added each time the context is fetched again, never removed.
        fContext.addBundleListener(new ReleaseListener());
      }
    }
    return fContext;
  }
}
