/*
 * Exposes a scriptor GlobalContext as an EngineContext by forwarding each call to the one wrapped
 * context, so a variable set through either view is visible through the other.
 */
package com.mia.studio.generation.core.internal.openapi;

import com.mia.openapi.oem.EngineContext;

import java.util.ArrayList;
import java.util.List;

import scriptor.generic.kernel.GlobalContext;

/**
 * An {@link EngineContext} delegating to a {@link GlobalContext}.
 */
class EngineContextImpl implements EngineContext {

  private final GlobalContext delegate;

  EngineContextImpl(final GlobalContext delegate) {
    this.delegate = delegate;
  }

  @Override
  public void clear() {
    this.delegate.clear();
  }

  @Override
  public List<String> getVariableNames() {
    // The key set is copied into a new list, so callers can change the returned list without
    // touching the context.
    return new ArrayList<String>(this.delegate.keySet());
  }

  @Override
  public Object getValue(final String variableName) {
    return this.delegate.getValue(variableName);
  }

  @Override
  public void remove(final String name) {
    this.delegate.remove(name);
  }

  @Override
  public void setValue(final String name, final Object value) {
    this.delegate.setValue(name, value);
  }

}
