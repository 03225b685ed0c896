package scriptor.generic.packages;

/**
 * A text template, called from other templates with [[name]].
 */
public class BasicScript extends BasicAction {

	/**
	 * @return the kind written in package files for this element.
	 */
	public static String kind() {
		// This is the kind stored in package files, not the one shown (see getRealKind).
		return "Template"; //$NON-NLS-1$
	}

	@Override
	public String getKind() {
		return kind();
	}

	@Override
	public String getRealKind() {
		// This is the name shown, while getKind gives the name stored.
		return "Text Template"; //$NON-NLS-1$
	}
}
