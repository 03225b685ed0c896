package scriptor.trans.rules;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.resource.VisibilityKind;

/**
 * Finds what the body of a service names: the services it may call, the variables of its rule's
 * context and the metaclasses of its unit's models.
 */
public class ServiceBuilderHelper {

	private final Service fService;

	public ServiceBuilderHelper(final Service service) {
		fService = service;
	}

	/**
	 * @param name
	 *            a service name
	 * @return the services of that name in the service's scope, nearest first; a service of another
	 *         provider is visible unless it is private or the system service of a rule part
	 */
	public List<Service.FindResult> findServices(final String name) {
		// Services come in scope order, and the list is empty when no service has the name.
		List<Service.FindResult> result = new ArrayList<Service.FindResult>();
		// Stops a service reached through more than one provider of the scope from being listed
		// twice.
		List<Service> found = new ArrayList<Service>();
		for (ServiceProvider provider : fService.getScope()) {
			for (Service service : provider.getServices()) {
				if (service.getName().equals(name) && !found.contains(service)) {
					found.add(service);
					// A service of the caller's own provider is visible whatever its visibility.
					boolean visible = provider == fService.getContainer()
							|| service.getVisibility() != VisibilityKind.PRIVATE && service.getVisibility() != VisibilityKind.SYSTEM;
					result.add(new Service.FindResult(service, visible));
				}
			}
		}
		return result;
	}

	/**
	 * @param name
	 *            a variable name
	 * @return the variable of that name in the context of the service's rule, or null for a
	 *         service outside a rule
	 */
	public Variable findLocalVariable(final String name) {
		ServiceProvider container = fService.getContainer();
		// Only the query or action of a rule has a rule context, so a service of a unit gets null.
		return container instanceof QARulePart ? ((QARulePart) container).getRule().getContext().findVariable(name) : null;
	}

	/**
	 * @param modelID
	 *            the ID of a model the service's unit declares
	 * @param name
	 *            the name of a metaclass of its metamodel
	 * @return the metaclass, or null when the model, its metamodel or the metaclass is unknown
	 */
	public EClass findMetaObject(final String modelID, final String name) {
		// A null name, or a unit that declares no models, gives null.
		if (fService.getUnit() instanceof ModelDeclarationUnit && name != null) {
			for (ModelDeclaration declaration : ((ModelDeclarationUnit) fService.getUnit()).getAllModelDeclarations()) {
				// A declaration of that ID without a metamodel is skipped, and the search goes on.
				MetamodelDefinition metamodel = declaration.getName().equals(modelID) ? declaration.getMetaModel() : null;
				if (metamodel != null) {
					// The first declaration of that ID with a metamodel decides; a failed lookup
					// gives null and tries no other declaration.
					try {
						return metamodel.getMetaObject(name);
					} catch (Exception ex) {
						return null;
					}
				}
			}
		}
		return null;
	}
}
