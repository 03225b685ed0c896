package scriptor.trans.rules;

import java.util.List;

/**
 * Holds services: a unit (rule set, service set) or the query or action of a rule.
 */
public interface ServiceProvider {

	String getName();

	Project getProject();

	List<Service> getServices();

	/** The unit the provider belongs to. */
	ProjectUnit getUnit();
}
