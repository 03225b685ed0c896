/*
 * Checked exception that carries the CommandLine it concerns along with a message; its string form
 * is the bare message, without the class name.
 */
package com.mia.studio.common.core.internal.utils;

public class CommandLineException extends Exception
{
	private CommandLine commandLine;
	
	public CommandLineException( CommandLine commandLine, String message )
	{
		super( message );
		
		this.commandLine = commandLine;
	}
	
	public CommandLine getCommandLine()
	{
		return commandLine;
	}
	
	@Override
	public String toString()
	{
		return getMessage();
	}
}
