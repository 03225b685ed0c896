package scriptor.trans.rules;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the services a service may call, by name.
 */
public class ServiceBuilderHelper {

	private final Service fService;

	public ServiceBuilderHelper(final Service service) {
		fService = service;
	}

	/**
	 * @param name
	 *            a service name
	 * @return the services of that name visible from the service, nearest first
	 */
	public List<Service> findServices(final String name) {
		List<Service> result = new ArrayList<Service>();
		for (ServiceProvider provider : fService.getScope()) {
			for (Service service : provider.getServices()) {
				if (service.getName().equals(name) && !result.contains(service)) {
					result.add(service);
				}
			}
		}
		return result;
	}
}
