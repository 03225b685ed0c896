package scriptor.generic;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The line separator a generation writes its files with: the system's one, or a fixed one.
 */
public final class SystemLineSeparator {

	/** The separator of the system the generation runs on. */
	public static final SystemLineSeparator DEFAULT = new SystemLineSeparator("Default", System.lineSeparator()); //$NON-NLS-1$

	/** "\r\n". */
	public static final SystemLineSeparator WINDOWS = new SystemLineSeparator("Windows", "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$

	/** "\n". */
	public static final SystemLineSeparator UNIX = new SystemLineSeparator("Unix", "\n"); //$NON-NLS-1$ //$NON-NLS-2$

	/** "\r". */
	public static final SystemLineSeparator MAC = new SystemLineSeparator("Mac", "\r"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Declared after the four constants on purpose: static fields initialise in order, and listing
	 * them earlier would fill the list with nulls. DEFAULT first is the order callers see.
	 */
	private static final List<SystemLineSeparator> VALUES = Collections.unmodifiableList(Arrays.asList(DEFAULT, WINDOWS,
			UNIX, MAC));

	private final String name;

	private final String separator;

	private SystemLineSeparator(final String name, final String separator) {
		this.name = name;
		this.separator = separator;
	}

	/**
	 * @return the name a launch configuration stores.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the characters that end a line.
	 */
	public String getSeparator() {
		return separator;
	}

	/**
	 * @return the separators, the default one first.
	 */
	public static List<SystemLineSeparator> getPossibleValues() {
		return VALUES;
	}

	/**
	 * @return the separator of that name, the default one for an unknown name.
	 */
	public static SystemLineSeparator valueOf(final String name) {
		for (SystemLineSeparator value : VALUES) {
			// Case-sensitive; a null name matches nothing and yields DEFAULT.
			if (value.name.equals(name)) {
				return value;
			}
		}
		return DEFAULT;
	}

	/**
	 * Writes a text with this separator at the end of its lines.
	 */
	public String apply(final String text) {
		// "\r\n" is collapsed first so it becomes one break, not two. Example: "a\r\nb\rc" becomes
		// "a\nb\nc", then "a\r\nb\r\nc" with WINDOWS. A null text throws.
		return text.replace("\r\n", "\n").replace('\r', '\n').replace("\n", separator); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public String toString() {
		return name;
	}
}
