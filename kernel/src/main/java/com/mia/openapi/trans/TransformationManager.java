package com.mia.openapi.trans;

/**
 * Given to every service: calls the other services of the transformation, by name (without
 * arguments) or through a {@link Call}. The typed variants convert the result.
 */
public interface TransformationManager {

	/**
	 * @param serviceName a service without parameters
	 * @return its result
	 */
	Object invoke(String serviceName);

	/**
	 * @param call a service call
	 * @return its result
	 */
	Object invoke(Call call);

	/** @param serviceName a service without parameters @return its boolean result */
	boolean getBoolean(String serviceName);

	/** @param call a service call @return its boolean result */
	boolean getBoolean(Call call);

	/** @param serviceName a service without parameters @return its string result */
	String getString(String serviceName);

	/** @param call a service call @return its string result */
	String getString(Call call);

	/** @param serviceName a service without parameters @return its integer result */
	int getInt(String serviceName);

	/** @param call a service call @return its integer result */
	int getInt(Call call);

	/** @param serviceName a service without parameters @return its float result */
	float getFloat(String serviceName);

	/** @param call a service call @return its float result */
	float getFloat(Call call);
}
