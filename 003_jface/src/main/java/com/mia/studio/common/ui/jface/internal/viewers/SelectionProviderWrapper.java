package com.mia.studio.common.ui.jface.internal.viewers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * This ISelectionProvider wraps another selection provider that may change during it's existence.<br>
 * All attached {@link ISelectionChangedListener}s are kept here and moved over to the currently wrapped provider.
 * 
 */
public class SelectionProviderWrapper implements ISelectionProvider {

  /**
   * Copy-on-write lets registerListeners/unregisterListeners iterate while other threads add or
   * remove listeners.
   */
  private final List<ISelectionChangedListener> fListeners;
  private final Object fLock;

  private ISelectionProvider fProvider;

  public SelectionProviderWrapper() {
    fListeners = new CopyOnWriteArrayList<ISelectionChangedListener>();
    fLock = new Object();
    fProvider = null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
   */
  @Override
  public void addSelectionChangedListener(ISelectionChangedListener listener) {
    if (listener != null) {
      // Kept even without a provider, so the listener is registered when a provider is set later.
      fListeners.add(listener);
      if (fProvider != null) {
        synchronized (fLock) {
          fProvider.addSelectionChangedListener(listener);
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
   */
  @Override
  public ISelection getSelection() {
    // Null while no provider is wrapped.
    ISelection result = null;
    synchronized (fLock) {
      if (fProvider != null) {
        result = fProvider.getSelection();
      }
    }
    return result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
   */
  @Override
  public void removeSelectionChangedListener(ISelectionChangedListener listener) {
    if (listener != null) {
      fListeners.remove(listener);
      if (fProvider != null) {
        synchronized (fLock) {
          fProvider.removeSelectionChangedListener(listener);
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
   */
  @Override
  public void setSelection(ISelection selection) {
    synchronized (fLock) {
      if (fProvider != null) {
        // Without a provider the selection is dropped.
        fProvider.setSelection(selection);
      }
    }
  }

  /**
   * Defines the wrapped selection provider used.<br>
   * All previously registered ISelectionChangedListener will be removed from the previous provider (if any) and reregistered to the new
   * provider (if not <code>null</code>)
   * 
   * @param provider
   *          - the provider to set, may be <code>null</code>
   */
  public void setProvider(ISelectionProvider provider) {
    // Unregistering from the old provider, the swap and registering with the new one happen under
    // one lock, so readers never see a provider with a half-moved listener set.
    synchronized (fLock) {
      if (fProvider != null) {
        // unregister all listeners from the current provider:
        unregisterListeners(fProvider);
      }

      // now register to the new provider
      fProvider = provider;
      if (fProvider != null) {
        registerListeners(fProvider);
      }
    }
  }

  /**
   * Registers all listeners to the given provider
   * 
   * @param provider
   *          - the provider to which all listeners should be registered in the moment
   */
  private void registerListeners(ISelectionProvider provider) {
    // Each listener is added once per setProvider call. Listeners already present on the new
    // provider are added again.
    for (ISelectionChangedListener listener : fListeners) {
      provider.addSelectionChangedListener(listener);
    }
  }

  /**
   * Unregisters all listeners from the given provider
   * 
   * @param provider
   *          - the provider from which all listeners should be removed in the moment
   */
  private void unregisterListeners(ISelectionProvider provider) {
    for (ISelectionChangedListener listener : fListeners) {
      provider.removeSelectionChangedListener(listener);
    }
  }
}
