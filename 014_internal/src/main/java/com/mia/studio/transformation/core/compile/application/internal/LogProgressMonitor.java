/*
 * Prints task names to standard output, one line each, with ">" for tasks and ">>" for subtasks,
 * ignoring all work amounts.
 */
package com.mia.studio.transformation.core.compile.application.internal;

import org.eclipse.core.runtime.NullProgressMonitor;

public class LogProgressMonitor extends NullProgressMonitor {

	@Override
	public void beginTask(final String name, final int totalWork) {
		System.out.printf("> %s\n", name);
	}

	@Override
	public void setTaskName(final String name) {
		System.out.printf("> %s\n", name);
	}

	@Override
	public void subTask(final String name) {
		System.out.printf(">> %s\n", name);
	}

}
