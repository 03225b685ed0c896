package scriptor.trans.rules;

import java.util.Collections;
import java.util.List;

import scriptor.trans.rules.internal.AbstractResolvable;

/**
 * The import of a service set by a unit, by the service set's name: its public services become
 * callable from the unit.
 */
public class ServiceSetImport extends AbstractResolvable {

	private final ProjectUnit fContainer;

	public ServiceSetImport(final ProjectUnit container, final String serviceSetName) {
		super(serviceSetName);
		fContainer = container;
	}

	public static String kind() {
		return "import"; //$NON-NLS-1$
	}

	public static List<String> kinds() {
		return Collections.singletonList(kind());
	}

	public String getKind() {
		return kind();
	}

	public ProjectUnit getContainer() {
		return fContainer;
	}

	/** The imported service set, or null when the project has none of that name. */
	public ServiceSet getServiceSet() {
		// The service set is looked up by name on each call, so renaming or adding a service set
		// changes the result.
		return fContainer.getProject() == null ? null : fContainer.getProject().getServiceSet(getName());
	}

	@Override
	public boolean isReadOnly() {
		return fContainer.isReadOnly();
	}

	@Override
	public void remove() {
		// The unit drops the import before it is marked removed and the removed event fires.
		fContainer.removeImport(this);
		super.remove();
	}
}
