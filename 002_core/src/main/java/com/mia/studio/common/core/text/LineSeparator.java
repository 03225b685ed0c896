package com.mia.studio.common.core.text;

public enum LineSeparator {
	
	/**
	 * The DEFAULT text comes from the running JVM, so it equals one of the other entries on common
	 * platforms.
	 */
	DEFAULT("System default", System.getProperty("line.separator")),          //$NON-NLS-1$//$NON-NLS-2$
	WINDOWS("Windows", "\r\n"),                                               //$NON-NLS-1$//$NON-NLS-2$
	OS2("OS/2", "\r\n"),                                                      //$NON-NLS-1$//$NON-NLS-2$
	UNIX("Linux/Unix/Solaris", "\n"),                                         //$NON-NLS-1$//$NON-NLS-2$
	MAC("Mac", "\r");                                                         //$NON-NLS-1$//$NON-NLS-2$
	
	/**
	 * Display name for the enumeration.
	 */
	private final String fName;
	
	/**
	 * Represents the character(s) used for the specific value.
	 */
	private final String fLineSeparator;
	
	/**
	 * Getter method for fName.
	 * 
	 * @return the fName.
	 */
	public String getName() {
		return fName;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param separator
	 *            String for the line separator.
	 * @param name
	 *            Display name
	 */
	private LineSeparator(final String name, final String separator) {
		this.fName = name;
		this.fLineSeparator = separator;
	}
	
	/**
	 * Returns the Strings for the line separator.
	 * 
	 * @return String for the line separator.
	 */
	public String getText() {
		return fLineSeparator;
	}
	
	/**
	 * Converts a text to this line separator.
	 * 
	 * @param text
	 *            text to be converted.
	 * @return converted text
	 */
	public String convert(final String text) {
		String resultatDecode = text;
		if (text != null) {
			// Every other entry is first replaced with "\n" in declaration order, then "\n" with
			// this one's text; replaceAll reads each separator as a regular expression.
			for (LineSeparator lineSeparator: values()) {
				if (!this.equals(lineSeparator)) {
					// When converting to UNIX, a "\r\n" is first replaced by "\n" and then no lone
					// "\r" is left to touch; to MAC, "\r\n" becomes "\n" before the final "\r"
					// step.
					resultatDecode = resultatDecode.replaceAll(lineSeparator.getText(), "\n");
				}
			}
			resultatDecode = resultatDecode.replaceAll("\n", this.getText());
		}
		return resultatDecode;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.fName;
	}
	
	/**
	 * Return a LineSeparator from its name.
	 * 
	 * @param name
	 *            the String name of the LineSeparator
	 * @return the LineSeparator or DEFAULT by default
	 */
	public static LineSeparator fromString(final String name) {
		// valueOf expects the constant name such as UNIX, not the display name; it throws for an
		// unknown name, which then gives DEFAULT.
		LineSeparator result = null;
		try {
			result = valueOf(name);
		} catch (IllegalArgumentException e) {
			// unknown name
		}
		if (result == null) {
			result = DEFAULT;
		}
		return result;
	}
}
