package scriptor.trans.rules;

import java.util.Arrays;
import java.util.List;

import com.mia.resource.VisibilityKind;

import scriptor.trans.rules.internal.AbstractFactory;

/**
 * Creates the services of one language; its kind is what unit files store.
 */
public abstract class ServiceFactory extends AbstractFactory {

	protected ServiceFactory(final String kind, final String name) {
		super(kind, name);
	}

	/**
	 * @return the factories of the languages: Java, MIA-TL, RL-TL
	 */
	public static List<ServiceFactory> getFactories() {
		// A new fixed-size list on each call, in this order. getFactory returns the first factory
		// whose kind matches.
		return Arrays.asList(scriptor.trans.rules.java.JavaService.FACTORY, scriptor.trans.rules.miatl.MIAService.FACTORY,
				scriptor.trans.rules.rltl.RLService.FACTORY);
	}

	/**
	 * @param kind
	 *            a kind, compared ignoring case
	 * @return its factory, or null
	 */
	public static ServiceFactory getFactory(final String kind) {
		for (ServiceFactory factory : getFactories()) {
			// A null kind matches no factory, so it gives null.
			if (factory.getKind().equalsIgnoreCase(kind)) {
				return factory;
			}
		}
		return null;
	}

	/** The body of a new service. */
	public abstract String getDefaultBody();

	/**
	 * Creates a service of this language.
	 */
	public abstract Service createService(ServiceProvider container, String name, Service.Parameter[] parameters,
			TypeKind returnType, String body, VisibilityKind visibility);
}
