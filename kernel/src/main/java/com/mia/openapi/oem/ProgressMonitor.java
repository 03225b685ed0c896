package com.mia.openapi.oem;

/**
 * Follows a long engine task and may cancel it.
 */
public interface ProgressMonitor {

	/**
	 * @param name the task that starts
	 */
	void startTask(String name);

	/**
	 * @param name the task that starts
	 * @param workCount the number of steps it will report through {@link #worked(String)}
	 */
	void startTask(String name, int workCount);

	/**
	 * @param message the step just done
	 */
	void worked(String message);

	/** The task is over. */
	void endTask();

	/** @return true if the task must stop */
	boolean isCancelled();

	/** @param cancelled true to ask the task to stop */
	void setCancelled(boolean cancelled);
}
