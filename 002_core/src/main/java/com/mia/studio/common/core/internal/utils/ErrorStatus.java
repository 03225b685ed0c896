/*
 * Three levels reported through IErrorStatusAware, declared from Correct to Error.
 */
package com.mia.studio.common.core.internal.utils;

public enum ErrorStatus 
{
	Correct, Warning, Error;
}
