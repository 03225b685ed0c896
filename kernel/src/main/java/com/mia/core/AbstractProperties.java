package com.mia.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the properties of a tool of the engine.
 */
public abstract class AbstractProperties {

	/**
	 * Splits a property value that lists several values, e.g. "a.uml;b.uml" gives "a.uml" and
	 * "b.uml" for ';'. The values are trimmed and empty ones are dropped.
	 * 
	 * @param value
	 *            the property value, null giving no value
	 * @param separator
	 *            the separator of the values
	 * @return the values, in their order
	 */
	public static List<String> getValues(final String value, final char separator) {
		List<String> result = new ArrayList<String>();
		if (value != null) {
			int start = 0;
			// "<=" reads the value after the last separator: "a;b" reads "a", then "b" from 2 to
			// 3. A trailing ";" or an empty value reads an empty item, which is dropped. The loop
			// ends when start reaches length + 1.
			while (start <= value.length()) {
				int end = value.indexOf(separator, start);
				if (end < 0) {
					end = value.length();
				}
				String item = value.substring(start, end).trim();
				if (item.length() > 0) {
					result.add(item);
				}
				start = end + 1;
			}
		}
		return result;
	}
}
