package scriptor.trans.trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A model element as it was when a trace step saw it: the values of its features then. Attribute
 * values are kept with their type; referenced elements are kept as they are.
 */
public class TracedMIAObject {

	/**
	 * A value with its type.
	 */
	public static class TypeValue {

		private final EClassifier fType;

		private final Object fValue;

		public TypeValue(final EClassifier type, final Object value) {
			fType = type;
			fValue = value;
		}

		public EClassifier getType() {
			return fType;
		}

		public Object getValue() {
			return fValue;
		}

		@Override
		public String toString() {
			return String.valueOf(fValue);
		}
	}

	private final EObject fOriginalObject;

	private final Map<EStructuralFeature, Object> fValues = new LinkedHashMap<EStructuralFeature, Object>();

	public TracedMIAObject(final EObject object) {
		fOriginalObject = object;
		for (EStructuralFeature feature : object.eClass().getEAllStructuralFeatures()) {
			// Unset features are not kept, so getFeatureValue gives null for them, as for an
			// unknown feature.
			if (!object.eIsSet(feature)) {
				continue;
			}
			Object value = object.eGet(feature);
			if (feature.isMany()) {
				List<Object> values = new ArrayList<Object>();
				// The list is copied, so later changes to the element's list do not show.
				for (Object item : (Collection<?>) value) {
					// Each attribute item is wrapped on its own. Referenced elements stay the live
					// objects, not traced copies.
					values.add(feature instanceof EAttribute ? new TypeValue(feature.getEType(), item) : item);
				}
				fValues.put(feature, Collections.unmodifiableList(values));
			} else {
				// A single attribute value is kept with its feature's type. For example, "x" of an
				// EString attribute becomes TypeValue(EString, "x").
				fValues.put(feature, feature instanceof EAttribute ? new TypeValue(feature.getEType(), value) : value);
			}
		}
	}

	/**
	 * @return a traced copy of a model element, the value itself otherwise
	 */
	public static Object trace(final Object value) {
		// Anything that is not an EObject, null included, is returned unchanged. Each call makes a
		// new snapshot.
		return value instanceof EObject ? new TracedMIAObject((EObject) value) : value;
	}

	public EObject getOriginalObject() {
		return fOriginalObject;
	}

	public EClass getType() {
		// The type is read from the live element, not stored.
		return fOriginalObject.eClass();
	}

	/** The features that were set. */
	public List<EStructuralFeature> getFeatures() {
		return new ArrayList<EStructuralFeature>(fValues.keySet());
	}

	/**
	 * @return the value the feature had, null when it was not set
	 */
	public Object getFeatureValue(final EStructuralFeature feature) {
		return fValues.get(feature);
	}

	@Override
	public String toString() {
		return String.valueOf(fOriginalObject);
	}
}
