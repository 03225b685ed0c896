package scriptor.trans.rules.internal;

/**
 * Base of the factories of services, queries and actions: a kind (the language, as stored in unit
 * files) and a name shown to users.
 */
public abstract class AbstractFactory {

	private final String fKind;

	private final String fName;

	protected AbstractFactory(final String kind, final String name) {
		fKind = kind;
		fName = name;
	}

	public String getKind() {
		return fKind;
	}

	public String getName() {
		return fName;
	}

	@Override
	public String toString() {
		// Returns the name shown to users, so a factory prints by it.
		return fName;
	}
}
