package scriptor.trans.rules;

import java.util.List;

import com.mia.resource.VisibilityKind;

/**
 * Holds services: a unit (rule set, service set) or the query or action of a rule.
 */
public interface ServiceProvider {

	String getName();

	/** The name qualified by the owners: the unit's name, or the rule's qualified name and the part. */
	String getQualifiedName();

	Project getProject();

	/**
	 * Only the services the provider declares itself; those of its unit and of imported service
	 * sets are reached through findService.
	 */
	List<Service> getServices();

	/** The unit the provider belongs to. */
	ProjectUnit getUnit();

	/**
	 * Finds a service the provider's services may call, by name and number of parameters: its own
	 * ones first, then those of its unit and of the service sets the unit imports.
	 * 
	 * @param visibility
	 *            the visibility wanted, null for any
	 * @return the service found and whether it has that visibility, or null
	 */
	Service.FindResult findService(String name, int parameterCount, VisibilityKind visibility);
}
