package com.mia.studio.transformation.application.internal;

import com.mia.core.console.AbstractConsole;

import java.io.PrintStream;
import java.util.Date;

/**
 * A basic console for text logging.<br>
 */
public class BatchConsole extends AbstractConsole {

	private final PrintStream buffer;
	private boolean enabled;
	private boolean visible;

	/**
	 * Default constructor
	 * @param aBuffer the console buffer
	 */
	public BatchConsole(PrintStream aBuffer){
		buffer = aBuffer;
		enabled = true;
		visible = true;
	}

	/**
	 * @see com.mia.core.console.Console#clear()
	 */
	public void clear() {
	}

	/**
	 * @see com.mia.core.console.Console#close()
	 */
	public void close() {
		// Closing also closes the stream passed in, which may be System.out.
		buffer.close();
	}

	/**
	 * @see com.mia.core.console.Console#getContent()
	 */
	public Object getContent() {
		return null;
	}

	/**
	 * @see com.mia.core.console.Console#isEnabled()
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @see com.mia.core.console.Console#isVisible()
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * @see com.mia.core.console.Console#setEnabled(boolean)
	 */
	public void setEnabled(boolean aValue) {
		enabled = aValue;
	}

	/**
	 * @see com.mia.core.console.Console#setVisible(boolean)
	 */
	public void setVisible(boolean aValue) {
		visible = aValue;
	}

	/**
	 * @see com.mia.core.console.Console#submitRequest(java.lang.String, java.lang.Object)
	 */
	public void submitRequest(String aMessage, Object aParam) {
		// The request text is ignored; only the parameter is printed.
		write (aParam);
	}

	/**
	 * @see com.mia.core.console.Console#write(java.lang.Object)
	 */
	public void write(Object aValue) {
		// Null values and writes while disabled are dropped silently; the visible flag is never
		// checked, so a hidden console still prints.
		if ((aValue != null) && (isEnabled())) {
			String message = String.valueOf(aValue);
			String prompt = getPrompt();
			// Every inner line break gets its own fresh timestamped prompt, so a stack trace
			// prints as many prefixed lines; trim() removes leading and trailing blank lines
			// first.
			message = message.trim().replace("\n", "\n"+ getPrompt());
			buffer.print(prompt);
			buffer.println (message);
			// Flushing after each message keeps output in step with other writers on the same
			// stream.
			buffer.flush();
		}
	}

	/**
	 * Get the beginning prompt of the line message.
	 * @return the message prompt
	 */
	private static String getPrompt() {
		return String.format("[%s][BATCH] ", new Date());
	}


}
