/*
 * Wraps a kernel scenario for the Scenario interface, passing name and documentation through and
 * ordering scenarios by name.
 */
package com.mia.studio.generation.core.internal.openapi;

import com.mia.openapi.oem.Scenario;
import com.mia.openapi.oem.TransformationContext;

class ScenarioImpl implements Scenario
{
	private final scriptor.generic.kernel.Scenario delegate;
	
	ScenarioImpl(scriptor.generic.kernel.Scenario delegate)
	{
		this.delegate = delegate;
	}
	
	protected scriptor.generic.kernel.Scenario getScenario()
	{
		return delegate;
	}

	public String getName()
	{
		return delegate.getName();
	}
	
	public String getDocumentation()
	{
		return delegate.getDocumentation();
	}

	public int compareTo(Object object)
	{
		// Compares this scenario's name with the other object's toString, ignoring case, so
		// "Alpha" and "alpha" compare as equal.
		return this.toString().compareToIgnoreCase(object.toString());
	}
	
	@Override
	public String toString()
	{
		return getName();
	}

	public TransformationContext createTransformationContext()
	{
		// This always throws; the wrapper cannot build a transformation context.
		throw new UnsupportedOperationException("Can't use this scenario with Mia-Transformation");
	}
}
