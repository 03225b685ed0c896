/*
 * Adds, removes or queries references of a model element by feature name, with the mode taken from
 * the operation name. Names containing Trans extend the change or query to every element reachable
 * through the same feature, found by a breadth-first closure.
 */
package scriptor.trans.rules.miatl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * addLink("feature", start, end), removeLink("feature", start, end) and queryLink("feature",
 * start). The Trans variants follow the link transitively from the start element.
 */
public class LinkOperator extends Operand {
	private final String fOperation;
	private final String fFeature;
	private final Operand fStart;
	private final Operand fEnd;

	public LinkOperator(String operation, String feature, Operand start, Operand end) {
		fOperation = operation;
		fFeature = feature;
		fStart = start;
		fEnd = end;
	}

	public Operand getStart() {
		return fStart;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object evaluate(MIAEnvironment environment) throws Exception {
		EObject start = (EObject) fStart.evaluate(environment);
		EStructuralFeature feature = FeatureOperand.feature(start, fFeature);
		boolean trans = fOperation.contains("Trans"); //$NON-NLS-1$
		// Queries never evaluate the end operand; a plain query returns eGet's raw value, which is
		// a single object or a collection.
		if (fOperation.startsWith("query")) //$NON-NLS-1$
			return trans ? closure(start, feature) : start.eGet(feature);
		Object end = fEnd.evaluate(environment);
		List<EObject> starts = new ArrayList<EObject>();
		starts.add(start);
		// With Trans, the start element and everything reachable from it all get the same change.
		if (trans)
			starts.addAll(closure(start, feature));
		boolean add = fOperation.startsWith("add"); //$NON-NLS-1$
		for (EObject object : starts) {
			// A many-valued feature gets end added unless it is already present, or loses one
			// occurrence of it. A single-valued feature is set on add; on remove it is unset only
			// when end is null or equals the current value.
			if (feature.isMany()) {
				Collection<Object> values = (Collection<Object>) object.eGet(feature);
				if (add && !values.contains(end))
					values.add(end);
				else if (!add)
					values.remove(end);
			} else if (add)
				object.eSet(feature, end);
			else if (end == null || end.equals(object.eGet(feature)))
				object.eUnset(feature);
		}
		return null;
	}

	private static List<EObject> closure(EObject start, EStructuralFeature feature) {
		List<EObject> result = new ArrayList<EObject>();
		List<EObject> todo = new ArrayList<EObject>();
		todo.add(start);
		while (!todo.isEmpty()) {
			EObject current = todo.remove(0);
			// The feature is looked up again by name in each element's own class, so elements
			// lacking it are skipped instead of failing.
			EStructuralFeature f = current.eClass().getEStructuralFeature(feature.getName());
			if (f == null)
				continue;
			Object value = current.eGet(f);
			for (Object next : value instanceof Collection ? (Collection<?>) value : java.util.Collections.singleton(value))
				if (next instanceof EObject && !result.contains(next)) {
					result.add((EObject) next);
					todo.add((EObject) next);
				}
		}
		return result;
	}
}
