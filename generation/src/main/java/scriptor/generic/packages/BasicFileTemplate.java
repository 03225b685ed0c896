package scriptor.generic.packages;

/**
 * A file template: its text becomes a file whose name is given by its filename property.
 */
public class BasicFileTemplate extends BasicAction {

	/**
	 * @return the kind written in package files for this element.
	 */
	public static String kind() {
		return "FileTemplate"; //$NON-NLS-1$
	}

	@Override
	public String getKind() {
		return kind();
	}

	@Override
	public String getRealKind() {
		// This is the kind shown to users. It differs from the kind written in files, which has no
		// space.
		return "File Template"; //$NON-NLS-1$
	}
}
