package scriptor.generic.generation;

import com.mia.resource.MiaResource;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

import scriptor.generic.Scriptor;
import scriptor.generic.common.ILaunchable;
import scriptor.generic.kernel.internal.GenerationUnitImpl;

/**
 * Creates the generation managers and tells its listeners of each new one: the event's source is
 * the factory, its old value the previous manager and its new value the new one.
 */
public interface IGenerationManagerFactory {

	/** The name of the property whose changes the listeners hear. */
	String PROPERTY_GENERATION_MANAGER = "generationManager"; //$NON-NLS-1$

	/** The shared instance. */
	IGenerationManagerFactory INSTANCE = new IGenerationManagerFactory() {

		private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

		// Guarded by the factory's lock; only the swap below touches it.
		private GenerationManager current;

		public GenerationManager createInstance(final Scriptor scriptor, final ILaunchable launch, final MiaResource model) {
			// A unit with no output directory gets the engine's configured one before its manager
			// is made.
			if (launch instanceof GenerationUnitImpl && launch.getGenerationDirectory() == null) {
				((GenerationUnitImpl) launch).setGenerationDirectory(new File(scriptor.getProperties().getGenerationDirectory()));
			}
			GenerationManager result = new GenerationManager(launch, model, scriptor);
			GenerationManager old;
			// Swapped under the lock so two creations at once each see a distinct previous
			// manager.
			synchronized (this) {
				old = current;
				current = result;
			}
			// Fired outside the lock; the first event's old value is null, and since every manager
			// is new the event is never suppressed as unchanged.
			listeners.firePropertyChange(PROPERTY_GENERATION_MANAGER, old, result);
			return result;
		}

		public void addListener(final PropertyChangeListener listener) {
			listeners.addPropertyChangeListener(listener);
		}
	};

	/**
	 * Creates the manager of a generation and makes it the current one.
	 * @param launch what is generated: a scenario, a unit or a launch configuration of either.
	 * @param model the model generated from.
	 */
	GenerationManager createInstance(Scriptor scriptor, ILaunchable launch, MiaResource model);

	void addListener(PropertyChangeListener listener);
}
