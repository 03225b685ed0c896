package scriptor.trans.rules.miatl;

import java.util.Collection;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

/**
 * What a MIA-TL (or RL-TL) body runs against: its variables, the local and global contexts,
 * the services it may invoke and the models it reads and changes.
 */
public interface MIAEnvironment {

	/** The body's variables, parameters included. */
	Map<String, Object> getVariables();

	/**
	 * global picks the global context; otherwise the rule's local context is used.
	 */
	Object getContextValue(boolean global, String name);

	/**
	 * Arguments arrive already evaluated, in call order.
	 */
	Object invoke(String serviceName, Object[] arguments) throws Exception;

	/** Instances of the named metaclass in the models; only direct instances when exact. */
	Collection<EObject> allInstances(String metaClass, boolean exact);

	/** Creates an instance of the named metaclass at the root of the given model. */
	EObject createInstance(String modelID, String metaClass);
}
