/*
 * Lets a type report its current ErrorStatus: Correct, Warning or Error.
 */
package com.mia.studio.common.core.internal.utils;

public interface IErrorStatusAware
{
	ErrorStatus getErrorStatus();
}
