package scriptor.trans.view;

import com.mia.view.browser.metamodel.MetaModelBrowserDialog;

import scriptor.trans.Scriptor;

/**
 * How the browsers of the engine present metamodels: classes by name, unless the system property
 * "mia.browser.sortByName" is "false".
 */
public class BrowserPreferences implements MetaModelBrowserDialog.Preferences {

	/** The system property that tells whether classes are listed by name. */
	public static final String SORT_BY_NAME = "mia.browser.sortByName"; //$NON-NLS-1$

	private final Scriptor fScriptor;

	public BrowserPreferences(final Scriptor scriptor) {
		fScriptor = scriptor;
	}

	public Scriptor getScriptor() {
		return fScriptor;
	}

	/**
	 * Only the exact value "false", in any case, turns sorting off; an unset property or any other
	 * value keeps classes sorted by name.
	 */
	public boolean isSortedByName() {
		// The property is read on every call, so changing it at run time takes effect on the next
		// query.
		return !"false".equalsIgnoreCase(System.getProperty(SORT_BY_NAME)); //$NON-NLS-1$
	}
}
