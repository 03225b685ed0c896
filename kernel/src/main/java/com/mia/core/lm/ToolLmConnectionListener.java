package com.mia.core.lm;

import java.util.List;

/**
 * Hears the licence connection of a tool, and chooses the configuration to ask for.
 */
public interface ToolLmConnectionListener {

	/**
	 * Chooses the configuration to ask for.
	 * 
	 * @param configurations
	 *            the configurations the licence server holds tokens for; the listener may sort it
	 * @return the chosen configuration, or null for none
	 */
	MiaConfiguration getSelectedConfiguration(List<MiaConfiguration> configurations);

	/**
	 * The licence was granted.
	 * 
	 * @param message
	 *            the server's message
	 */
	void opened(String message);

	/**
	 * The licence was refused.
	 * 
	 * @param message
	 *            the server's message
	 */
	void refused(String message);

	/**
	 * The licence server could not be asked.
	 * 
	 * @param message
	 *            what went wrong
	 */
	void failed(String message);

	/**
	 * The licence was given back.
	 * 
	 * @param message
	 *            a message
	 */
	void closed(String message);
}
