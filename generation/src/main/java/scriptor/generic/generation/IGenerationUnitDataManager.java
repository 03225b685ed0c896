package scriptor.generic.generation;

import com.mia.resource.MiaResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.PackageElement;

/**
 * Keeps the data of the unit generations by the id their launch configurations hold.
 */
public interface IGenerationUnitDataManager {

	/** The shared instance. */
	IGenerationUnitDataManager INSTANCE = new IGenerationUnitDataManager() {

		// ConcurrentHashMap takes no null key, so register needs an id while getData and
		// discardData accept null.
		private final Map<String, IGenerationUnitData> data = new ConcurrentHashMap<String, IGenerationUnitData>();

		public IGenerationUnitData getData(final String id) {
			return id == null ? null : data.get(id);
		}

		public void register(final String id, final List<PackageElement> elements, final List<EObject> objects,
				final MiaResource model) {
			// Lists are copied at registration; the model is kept as given.
			final List<PackageElement> elementsCopy = new ArrayList<PackageElement>(elements);
			final List<EObject> objectsCopy = new ArrayList<EObject>(objects);
			// Replaces any data already under that id.
			data.put(id, new IGenerationUnitData() {
				public List<PackageElement> getElements() {
					return elementsCopy;
				}

				public List<EObject> getObjects() {
					return objectsCopy;
				}

				public MiaResource getModel() {
					return model;
				}
			});
		}

		public void discardData(final String id) {
			if (id != null) {
				data.remove(id);
			}
		}
	};

	/**
	 * @return the data registered under that id, <code>null</code> when none.
	 */
	IGenerationUnitData getData(String id);

	/**
	 * Registers (or replaces) the data of an id; the lists are copied.
	 */
	void register(String id, List<PackageElement> elements, List<EObject> objects, MiaResource model);

	void discardData(String id);
}
