package scriptor.generic.packages;

/**
 * A service: a Java action returning a value (objects or text) for a meta-object.
 */
public class BasicService extends BasicAction {

	/**
	 * @return the kind written in package files for this element.
	 */
	public static String kind() {
		// This is the kind stored in package files.
		return "Service"; //$NON-NLS-1$
	}

	@Override
	public String getKind() {
		return kind();
	}

	@Override
	public String getRealKind() {
		// Here the shown kind is the same as the stored one.
		return "Service"; //$NON-NLS-1$
	}
}
