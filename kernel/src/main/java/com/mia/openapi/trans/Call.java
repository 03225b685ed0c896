package com.mia.openapi.trans;

/**
 * A call of a service by name with its arguments, as service code writes it:
 * {@code manager.invoke(new Call("name", arg1, arg2))}.
 */
public class Call {

	private final String serviceName;

	private final Object[] arguments;

	/**
	 * @param serviceName the service to call
	 * @param arguments its arguments
	 */
	public Call(final String serviceName, final Object... arguments) {
		this.serviceName = serviceName;
		// The varargs array is kept as given: empty with no arguments, null only when null is
		// passed explicitly.
		this.arguments = arguments;
	}

	/**
	 * @return the service to call
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * @return its arguments
	 */
	public Object[] getArguments() {
		return arguments;
	}
}
