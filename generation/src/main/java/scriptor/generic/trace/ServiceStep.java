package scriptor.generic.trace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.MOFAction;

/**
 * The call of a service (a Java action) on an object: what it returned.
 */
public class ServiceStep extends TraceActionStep {

	/**
	 * Null when the service returned null.
	 */
	private Class<?> returnType;

	/**
	 * Empty until a value is set, never null.
	 */
	private Collection<EObject> returnedObjects = Collections.emptyList();

	public ServiceStep(final MOFAction action, final EObject object, final List<Object> parameters) {
		super(action, object, parameters);
	}

	/**
	 * @return the class of the value returned, <code>null</code> when it returned nothing.
	 */
	public Class<?> getReturnType() {
		return returnType;
	}

	/**
	 * @return the model objects returned: the value, or the elements of a returned collection or
	 *         array, that are model objects.
	 */
	public Collection<EObject> getReturnedObjects() {
		return returnedObjects;
	}

	/**
	 * Keeps the class of the value returned and the model objects in it.
	 */
	public void setReturnedValue(final Object value) {
		// This is the runtime class of the value, not the service's declared return type.
		returnType = value == null ? null : value.getClass();
		// A primitive array is not an Object[], so it counts as one value like any other. A null
		// value becomes a one-element list holding null, which ends up as no model object.
		Collection<?> values = value instanceof Collection ? (Collection<?>) value
				: value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
		// A new list on each call, so a value set earlier is not merged in.
		returnedObjects = new ArrayList<EObject>();
		for (Object element : values) {
			// Values that are not model objects (text, numbers, nulls) are dropped here, but the
			// value's class is still kept in returnType.
			if (element instanceof EObject) {
				returnedObjects.add((EObject) element);
			}
		}
	}
}
