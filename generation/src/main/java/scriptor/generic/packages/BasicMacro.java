package scriptor.generic.packages;

/**
 * A macro: a template whose text is kept as a macro library entry.
 */
public class BasicMacro extends BasicAction {

	/**
	 * @return the kind written in package files for this element.
	 */
	public static String kind() {
		return "Macro"; //$NON-NLS-1$
	}

	@Override
	public String getKind() {
		return kind();
	}

	@Override
	public String getRealKind() {
		// Unlike file templates, the shown kind and the file kind are the same text.
		return "Macro"; //$NON-NLS-1$
	}
}
