package scriptor.generic.packages;

/**
 * A property of an action (pre-condition, pre-action, post-action, post-write action, file name,
 * begin or end tag): its name is the property name, its source the property's text.
 */
public class BasicProperty extends BasicAction {

	public static String kind() {
		return "Property"; //$NON-NLS-1$
	}

	@Override
	public String getKind() {
		return kind();
	}

	@Override
	public String getRealKind() {
		// Same text as kind(), so shown kind and file kind agree.
		return "Property"; //$NON-NLS-1$
	}
}
