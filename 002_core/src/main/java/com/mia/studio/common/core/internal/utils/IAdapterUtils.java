/*
 * Converts an object to a requested type by trying a direct cast, then the object's own
 * getAdapter, then the platform adapter manager. The first non-null result wins, and the result is
 * null when none applies.
 */
package com.mia.studio.common.core.internal.utils;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

public final class IAdapterUtils 
{
	private IAdapterUtils()
	{
		// should never been invoked
	}

	public static <T> T adapt( Object object, Class<T> adapterType ) 
	{
		T adapter = null;

		if ( adapterType.isInstance( object ) == true )
		{
			adapter = (T) object;
		}
		else if ( object instanceof IAdaptable == true )
		{
			Object value = ( (IAdaptable) object ).getAdapter( adapterType );

			// The isInstance check keeps a wrongly typed adapter from passing the unchecked cast.
			if ( value != null && adapterType.isInstance( value ) == true )
			{
				adapter = (T) value;
			}
		}

		if ( adapter == null )
		{
			adapter = Platform.getAdapterManager().getAdapter( object, adapterType );
		}

		return adapter;
	}
}
