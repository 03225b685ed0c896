/*
 * Exposes a scriptor GlobalContext through the EngineContext interface, forwarding each call to
 * the delegate; getDelegate hands the wrapped object back to internal code.
 */
package com.mia.studio.transformation.core.internal.openapi;

import com.mia.openapi.oem.EngineContext;
import com.mia.openapi.trans.GlobalContext;

import java.util.ArrayList;
import java.util.List;

class EngineContextImpl implements EngineContext
{
	private final GlobalContext fDelegate;

	EngineContextImpl(final GlobalContext delegate)
	{
		fDelegate = delegate;
	}

	public void clear()
	{
		fDelegate.clear();
	}

	public List<String> getVariableNames()
	{
		// Returns a new list, so callers can change it without changing the delegate's own name
		// collection.
		return new ArrayList<String>(fDelegate.getVariableNames());
	}

	public Object getValue(final String variableName)
	{
		return fDelegate.getValue(variableName);
	}

	public void remove(final String name)
	{
		fDelegate.remove(name);
	}

	public void setValue(final String name, final Object value)
	{
		fDelegate.setValue(name, value);
	}

	public GlobalContext getDelegate()
	{
		return fDelegate;
	}

}
