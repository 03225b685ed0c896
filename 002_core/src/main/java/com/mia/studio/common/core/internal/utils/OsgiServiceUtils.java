package com.mia.studio.common.core.internal.utils;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * OSGi services helpers.
 */
public final class OsgiServiceUtils
{
	private OsgiServiceUtils()
	{
		// should never been invoked
	}

	/**
	 * Registers the service under the name of its interface, so that an
	 * {@link com.mia.studio.common.core.util.OsgiServiceProvider} of that interface finds it.
	 * The registration lasts until the registering bundle stops.
	 * 
	 * @param serviceInterface the interface the service is published under
	 * @param context the context of the registering bundle
	 * @param service the service implementation
	 * @return the registration
	 */
	public static <T> ServiceRegistration<T> registerOsgiService( Class<T> serviceInterface, BundleContext context, T service )
	{
		// Registered with no properties, so a lookup can select the service only by its interface
		// name.
		return context.registerService( serviceInterface, service, null );
	}
}
