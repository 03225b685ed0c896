package scriptor.generic.kernel.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

import scriptor.generic.common.EvaluationException;
import scriptor.generic.io.template.ParseException;
import scriptor.generic.io.template.TemplateParser;
import scriptor.generic.kernel.ScriptProperty;
import scriptor.generic.kernel.template.TemplateActionCall;
import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.packages.BasicService;

/**
 * Evaluates templates on model objects through EMF. A call names, for the current object, a
 * template, file template or macro of the packages (looked up on the object's meta-class, then on
 * its super-types; the first package wins), a parameter of the calling template, or a structural
 * feature of the object. A call on a collection is made on each element.
 */
public class TemplateEvaluator {

	/** A user-code region produced by a template with begin and end tags. */
	public static final class Region {
		public final String beginTag;
		public final String endTag;

		Region(final String beginTag, final String endTag) {
			this.beginTag = beginTag;
			this.endTag = endTag;
		}
	}

	private final List<BasicPackage> packages;

	private final Map<String, List<Object>> parsed = new HashMap<String, List<Object>>();

	private final List<Region> regions = new ArrayList<Region>();

	/**
	 * @param packages the packages whose actions are called, by priority.
	 */
	public TemplateEvaluator(final List<BasicPackage> packages) {
		this.packages = packages;
	}

	/**
	 * @return the user-code regions produced since the last {@link #clearRegions()}.
	 */
	public List<Region> getRegions() {
		return regions;
	}

	public void clearRegions() {
		regions.clear();
	}

	/**
	 * Finds the action of that name and parameter count for a meta-class or its super-types.
	 */
	public BasicAction findAction(final EClass eClass, final String name, final int parameterCount) {
		List<EClass> types = new ArrayList<EClass>();
		types.add(eClass);
		types.addAll(eClass.getEAllSuperTypes());
		for (EClass type : types) {
			for (BasicPackage pkg : packages) {
				for (BasicAction action : pkg.getBasicActions()) {
					if (name.equals(action.getName()) && type.getName().equals(action.getMetaObject())
							&& action.getParameters().length == parameterCount) {
						return action;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Evaluates a template (with its pre-condition, pre- and post-actions, and tags) on an object.
	 * @return the text, empty when the pre-condition gives "false".
	 */
	public String evaluate(final BasicAction template, final EObject object, final List<Object> arguments)
			throws EvaluationException {
		Map<String, Object> scope = new HashMap<String, Object>();
		for (int i = 0; i < template.getParameters().length && i < arguments.size(); i++) {
			scope.put(template.getParameters()[i].getName(), arguments.get(i));
		}
		if ("false".equals(property(template, ScriptProperty.PRECONDITION, object, scope).trim())) { //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}
		property(template, ScriptProperty.PREACTION, object, scope);
		String result = evaluateText(template.getName(), template.getSource(), object, scope);
		property(template, ScriptProperty.POSTACTION, object, scope);
		if (template.getBasicProperty(ScriptProperty.BEGIN_TAG.getValue()) != null) {
			String begin = property(template, ScriptProperty.BEGIN_TAG, object, scope);
			String end = property(template, ScriptProperty.END_TAG, object, scope);
			regions.add(new Region(begin, end));
			result = begin + result + end;
		}
		return result;
	}

	/**
	 * Evaluates a property of an action on an object ("" when it is not set).
	 */
	public String property(final BasicAction action, final ScriptProperty property, final EObject object,
			final Map<String, Object> scope) throws EvaluationException {
		BasicAction value = action.getBasicProperty(property.getValue());
		return value == null ? "" : evaluateText(action.getName() + '.' + property.getValue(), value.getSource(), object, scope); //$NON-NLS-1$
	}

	/**
	 * Evaluates a template text on an object.
	 */
	public String evaluateText(final String name, final String text, final EObject object, final Map<String, Object> scope)
			throws EvaluationException {
		List<Object> parts = parsed.get(text);
		if (parts == null) {
			try {
				parts = TemplateParser.parse(name, text);
			} catch (ParseException e) {
				throw new EvaluationException(e.getMessage(), e);
			}
			parsed.put(text, parts);
		}
		StringBuilder result = new StringBuilder();
		for (Object part : parts) {
			result.append(part instanceof String ? (String) part : toText(call((TemplateActionCall) part, object, scope)));
		}
		return result.toString();
	}

	/**
	 * Evaluates a call chain on a target.
	 */
	public Object call(final TemplateActionCall call, final Object target, final Map<String, Object> scope)
			throws EvaluationException {
		Object value;
		if (scope.containsKey(call.getActionName()) && call.getParameters().isEmpty()) {
			value = scope.get(call.getActionName());
		} else {
			value = callOn(call, target, scope);
		}
		TemplateActionCall next = call.getNextCall();
		return next == null ? value : call(next, value, new HashMap<String, Object>());
	}

	private Object callOn(final TemplateActionCall call, final Object target, final Map<String, Object> scope)
			throws EvaluationException {
		if (target instanceof Collection) {
			List<Object> result = new ArrayList<Object>();
			for (Object element : (Collection<?>) target) {
				Object value = callOn(call, element, scope);
				if (value instanceof Collection) {
					result.addAll((Collection<?>) value);
				} else if (value != null) {
					result.add(value);
				}
			}
			return result;
		}
		if (!(target instanceof EObject)) {
			throw new EvaluationException("no " + call.getActionName() + " on " + toText(target)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		EObject object = (EObject) target;
		List<Object> arguments = new ArrayList<Object>();
		for (Object parameter : call.getParameters()) {
			arguments.add(parameter instanceof TemplateActionCall ? call((TemplateActionCall) parameter, object, scope) : parameter);
		}
		BasicAction action = findAction(object.eClass(), call.getActionName(), arguments.size());
		if (action instanceof BasicService) {
			throw new EvaluationException("service " + action.getName() + " of " + action.getMetaObject() //$NON-NLS-1$ //$NON-NLS-2$
					+ " is not compiled"); //$NON-NLS-1$
		} else if (action != null) {
			return evaluate(action, object, arguments);
		}
		EStructuralFeature feature = object.eClass().getEStructuralFeature(call.getActionName());
		if (feature == null || !arguments.isEmpty()) {
			throw new EvaluationException("no template, macro or property " + call.getActionName() + " on " //$NON-NLS-1$ //$NON-NLS-2$
					+ object.eClass().getName());
		}
		return object.eGet(feature);
	}

	/**
	 * @return the text of a value: "" for null, the concatenated texts of a collection's elements,
	 *         the "name" of a model object that has one.
	 */
	public static String toText(final Object value) {
		if (value == null) {
			return ""; //$NON-NLS-1$
		} else if (value instanceof Collection) {
			StringBuilder result = new StringBuilder();
			for (Object element : (Collection<?>) value) {
				result.append(toText(element));
			}
			return result.toString();
		} else if (value instanceof EObject) {
			EStructuralFeature name = ((EObject) value).eClass().getEStructuralFeature("name"); //$NON-NLS-1$
			return name == null ? value.toString() : toText(((EObject) value).eGet(name));
		}
		return String.valueOf(value);
	}
}
