package scriptor.generic.kernel.internal;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.kernel.compiler.Action;
import com.mia.studio.kernel.compiler.ActionParameter;
import com.mia.studio.kernel.compiler.CompileException;
import com.mia.studio.kernel.compiler.IActionCompiler;
import com.mia.studio.kernel.compiler.internal.DefaultActionCompiler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;

import scriptor.generic.common.EvaluationException;
import scriptor.generic.io.template.ParseException;
import scriptor.generic.io.template.TemplateParser;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.ScriptProperty;
import scriptor.generic.kernel.TypeKind;
import scriptor.generic.kernel.template.TemplateActionCall;
import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicMacro;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.packages.BasicProperty;
import scriptor.generic.packages.BasicScript;
import scriptor.generic.packages.BasicService;
import scriptor.generic.trace.GenerationTrace;
import scriptor.generic.trace.MacroStep;
import scriptor.generic.trace.PathStep;
import scriptor.generic.trace.ScriptCalledElement;
import scriptor.generic.trace.ScriptStep;
import scriptor.generic.trace.ServiceStep;
import scriptor.generic.trace.TraceActionStep;
import scriptor.generic.trace.TraceActionStepContainer;
import scriptor.generic.trace.TraceRootStep;
import scriptor.generic.trace.TraceStep;

/**
 * Evaluates templates on model objects through EMF. A call names, for the current object, a
 * template, file template, macro or service of the packages (looked up on the object's meta-class,
 * then on its super-types; the first package wins), a parameter of the calling template, or a
 * structural feature of the object. A call on a collection is made on each element. A service's
 * Java source is compiled when it is first called. When traced, each call is a step of the trace.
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

	/** Prefix of a reference to a parameter of the calling template: <code>args.name</code>. */
	private static final String ARGS = "args"; //$NON-NLS-1$

	private final List<BasicPackage> packages;

	/**
	 * Parsed texts are cached by their text, not their name. The same text under two names is
	 * parsed once, and only the first name appears in parse errors.
	 */
	private final Map<String, List<Object>> parsed = new HashMap<String, List<Object>>();

	private final List<Region> regions = new ArrayList<Region>();

	/**
	 * Each service is compiled once per evaluator and then reused.
	 */
	private final Map<BasicService, Method> services = new HashMap<BasicService, Method>();

	private ClassLoader classLoader = TemplateEvaluator.class.getClassLoader();

	private GenerationTrace trace;

	private List<Package> tracedPackages;

	/**
	 * steps and starts are always pushed and popped together, so both stacks have the same depth.
	 */
	private final Deque<TraceStep> steps = new ArrayDeque<TraceStep>();

	private final Deque<Long> starts = new ArrayDeque<Long>();

	/**
	 * A value above zero suppresses tracing. It is a counter so that nested property evaluations
	 * restore it correctly.
	 */
	private int untraced;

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
		// The meta-class is searched first, then its super-types; within each type, packages are
		// searched in priority order. So an action on the class itself in the last package beats
		// one on a super-type in the first package.
		List<EClass> types = new ArrayList<EClass>();
		types.add(eClass);
		types.addAll(eClass.getEAllSuperTypes());
		for (EClass type : types) {
			for (BasicPackage pkg : packages) {
				for (BasicAction action : pkg.getBasicActions()) {
					// The parameter count must match exactly, so actions with the same name but
					// different arity are distinct.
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
	 * Records the next evaluations in a trace: under its root step when it has one (opened until
	 * {@link #endTrace()}), else the first step opened becomes its root.
	 * @param packages the packages of the evaluator's basic packages, that give the steps their actions.
	 */
	public void trace(final GenerationTrace trace, final List<Package> packages) {
		this.trace = trace;
		this.tracedPackages = packages;
		// An existing root is reopened so that new steps become its sub-steps.
		if (trace.getRootStep() != null) {
			open(trace.getRootStep());
		}
	}

	/**
	 * @return whether the evaluations are recorded as trace steps.
	 */
	public boolean isTracing() {
		return trace != null && untraced == 0;
	}

	/**
	 * Opens a trace step: a sub-step of the current step (or the trace's root), and the current
	 * step until it is closed.
	 */
	public void open(final TraceStep step) {
		if (!steps.isEmpty()) {
			steps.peek().addSubstep(step);
		} else if (trace.getRootStep() == null) {
			trace.setRootStep((TraceRootStep) step);
		}
		steps.push(step);
		starts.push(Long.valueOf(System.currentTimeMillis()));
	}

	/**
	 * Closes the current trace step.
	 * @param result the text it produced, or <code>null</code>.
	 * @param error the error it met, or <code>null</code>.
	 */
	public void close(final String result, final Throwable error) {
		TraceStep step = steps.pop();
		// Execution time is wall-clock milliseconds between open and close.
		step.setExecutionTime(System.currentTimeMillis() - starts.pop().longValue());
		step.setResult(result);
		step.setError(error);
	}

	/**
	 * Closes the steps still open and stops recording.
	 */
	public void endTrace() {
		while (!steps.isEmpty()) {
			close(null, null);
		}
		// Once trace is null, isTracing() is false until trace() is called again.
		trace = null;
	}

	/**
	 * @return the last sub-step of the current trace step, <code>null</code> when there is none.
	 */
	public TraceStep getLastStep() {
		List<TraceStep> substeps = steps.isEmpty() ? null : steps.peek().getSubsteps();
		return substeps == null || substeps.isEmpty() ? null : substeps.get(substeps.size() - 1);
	}

	/**
	 * @param classLoader gives the classes the services use, and loads their compiled classes.
	 */
	public void setClassLoader(final ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	/**
	 * @return the class loader of the bundle that declares a metamodel, whose classes the services
	 *         may use; the engine's own outside Eclipse or for a metamodel without bundle.
	 */
	public static ClassLoader getClassLoader(final MetamodelDefinition metamodel) {
		Bundle bundle = metamodel == null ? null : metamodel.getDeclaringBundle();
		BundleWiring wiring = bundle == null ? null : bundle.adapt(BundleWiring.class);
		// Falls back to the engine's own loader when the bundle has no wiring or its wiring gives
		// no class loader.
		return wiring == null || wiring.getClassLoader() == null ? TemplateEvaluator.class.getClassLoader()
				: wiring.getClassLoader();
	}

	/**
	 * Evaluates a template (with its pre-condition, pre- and post-actions, and tags) on an object.
	 * @return the text, empty when the pre-condition gives "false".
	 */
	public String evaluate(final BasicAction template, final EObject object, final List<Object> arguments)
			throws EvaluationException {
		// A step is opened only while tracing, and it is closed exactly once, on success or on
		// failure.
		ScriptStep step = isTracing() ? (ScriptStep) newStep(template, object, arguments) : null;
		if (step != null) {
			open(step);
		}
		try {
			String result = evaluate(template, object, arguments, step);
			if (step != null) {
				close(result, null);
			}
			return result;
		} catch (EvaluationException | RuntimeException e) {
			if (step != null) {
				close(null, e);
			}
			throw e;
		}
	}

	private String evaluate(final BasicAction template, final EObject object, final List<Object> arguments,
			final ScriptStep step) throws EvaluationException {
		Map<String, Object> scope = new HashMap<String, Object>();
		// Extra arguments are ignored. A parameter with no argument is left out of the scope
		// rather than set to null, so a call of its name then resolves like any other name.
		for (int i = 0; i < template.getParameters().length && i < arguments.size(); i++) {
			scope.put(template.getParameters()[i].getName(), arguments.get(i));
		}
		// An unset pre-condition gives "", so the template runs. Only the exact lowercase text
		// "false" (after trimming) skips it; "FALSE" does not.
		if ("false".equals(property(template, ScriptProperty.PRECONDITION, object, scope).trim())) { //$NON-NLS-1$
			if (step != null) {
				step.setFailedPrecondition(true);
			}
			return ""; //$NON-NLS-1$
		}
		property(template, ScriptProperty.PREACTION, object, scope);
		// Whether the template is tagged depends only on the begin tag. An unset end tag then
		// gives "".
		boolean tagged = template.getBasicProperty(ScriptProperty.BEGIN_TAG.getValue()) != null;
		String begin = tagged ? property(template, ScriptProperty.BEGIN_TAG, object, scope) : ""; //$NON-NLS-1$
		// The body's text follows the begin tag in the step's result, so its offset starts at the
		// begin tag's length.
		String result = evaluateText(template.getName(), template.getSource(), object, scope, begin.length());
		// The post-action's text is discarded. It runs before the end tag is evaluated.
		property(template, ScriptProperty.POSTACTION, object, scope);
		if (tagged) {
			String end = property(template, ScriptProperty.END_TAG, object, scope);
			// Regions accumulate across evaluations until clearRegions() is called.
			regions.add(new Region(begin, end));
			result = begin + result + end;
		}
		return result;
	}

	/**
	 * Evaluates a property of an action on an object ("" when it is not set). Evaluated outside a
	 * traced action (a file name, a file's pre-condition), it is not traced.
	 */
	public String property(final BasicAction action, final ScriptProperty property, final EObject object,
			final Map<String, Object> scope) throws EvaluationException {
		BasicAction value = action.getBasicProperty(property.getValue());
		// Tracing is suspended when the current step cannot hold action steps, including when no
		// step is open (peek gives null).
		boolean untrace = isTracing() && !(steps.peek() instanceof TraceActionStepContainer);
		if (untrace) {
			untraced++;
		}
		try {
			return value == null ? "" : evaluateText(action.getName() + '.' + property.getValue(), value.getSource(), object, scope, -1); //$NON-NLS-1$
		} finally {
			if (untrace) {
				untraced--;
			}
		}
	}

	/**
	 * Evaluates a template text on an object.
	 */
	public String evaluateText(final String name, final String text, final EObject object, final Map<String, Object> scope)
			throws EvaluationException {
		return evaluateText(name, text, object, scope, -1);
	}

	/**
	 * @param offset where the text goes in the result of the current trace step, -1 when it is not
	 *        part of it.
	 */
	private String evaluateText(final String name, final String text, final EObject object, final Map<String, Object> scope,
			final int offset) throws EvaluationException {
		// A parse error is not cached, so the same broken text is parsed again on every call.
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
			if (part instanceof String) {
				result.append((String) part);
				continue;
			}
			TemplateActionCall call = (TemplateActionCall) part;
			// The call's position in the step's result. For example, offset 5 with 3 characters
			// already produced gives 8.
			int start = offset < 0 ? -1 : offset + result.length();
			TraceStep current = isTracing() && offset >= 0 ? steps.peek() : null;
			// This counts the sub-steps before the call, so the first step the call adds is found
			// at index count.
			int count = current == null ? 0 : current.getSubsteps().size();
			result.append(toText(call(call, object, scope, start)));
			// Links the call's source range (its offset plus the length of the action name) to the
			// range of text it produced.
			if (current instanceof ScriptStep && current.getSubsteps().size() > count) {
				((ScriptStep) current).addScriptElement(new ScriptCalledElement(call.getOffset(),
						call.getOffset() + call.getActionName().length(), start, offset + result.length(),
						current.getSubsteps().get(count)));
			}
		}
		return result.toString();
	}

	/**
	 * Evaluates a call chain on a target.
	 */
	public Object call(final TemplateActionCall call, final Object target, final Map<String, Object> scope)
			throws EvaluationException {
		return call(call, target, scope, -1);
	}

	/**
	 * Evaluates a call chain on a target, the calls on a collection being made on each element.
	 * @param offset where the text of the value goes in the result of the current trace step, -1
	 *        when it is not part of it.
	 */
	private Object call(final TemplateActionCall call, final Object target, final Map<String, Object> scope,
			final int offset) throws EvaluationException {
		return call(call, target, scope, offset, false);
	}

	/**
	 * @param chained whether the call follows another in its chain, so that it names no parameter.
	 */
	private Object call(final TemplateActionCall call, final Object target, final Map<String, Object> scope,
			final int offset, final boolean chained) throws EvaluationException {
		// A parameter of the template takes precedence over actions and features of the same name,
		// but only for the first call of a chain and only without arguments.
		if (!chained && scope.containsKey(call.getActionName()) && call.getParameters().isEmpty()) {
			return next(call, scope.get(call.getActionName()), scope, offset);
		}
		// "args.name" (the form the template editor inserts) names the parameter "name"
		if (!chained && ARGS.equals(call.getActionName()) && call.getParameters().isEmpty() && call.getNextCall() != null
				&& scope.containsKey(call.getNextCall().getActionName())) {
			return call(call.getNextCall(), target, scope, offset);
		}
		// The call is made on each element. Collection results are flattened one level and null
		// results are dropped. Each element's value is placed after the text of the previous ones.
		if (target instanceof Collection) {
			List<Object> result = new ArrayList<Object>();
			int position = offset;
			for (Object element : (Collection<?>) target) {
				Object value = call(call, element, scope, position, chained);
				if (position >= 0) {
					position += toText(value).length();
				}
				if (value instanceof Collection) {
					result.addAll((Collection<?>) value);
				} else if (value != null) {
					result.add(value);
				}
			}
			return result;
		}
		// For example, a call on a String or a number fails here.
		if (!(target instanceof EObject)) {
			throw new EvaluationException("no " + call.getActionName() + " on " + toText(target)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return callOn(call, (EObject) target, scope, offset);
	}

	private Object next(final TemplateActionCall call, final Object value, final Map<String, Object> scope,
			final int offset) throws EvaluationException {
		TemplateActionCall next = call.getNextCall();
		return next == null ? value : call(next, value, scope, offset, true);
	}

	private Object callOn(final TemplateActionCall call, final EObject object, final Map<String, Object> scope,
			final int offset) throws EvaluationException {
		BasicAction action = findAction(object.eClass(), call.getActionName(), call.getParameters().size());
		EStructuralFeature feature = object.eClass().getEStructuralFeature(call.getActionName());
		// An action takes precedence over a feature of the same name. A feature can only be read
		// with no arguments.
		if (action == null && (feature == null || !call.getParameters().isEmpty())) {
			throw new EvaluationException("no template, macro or property " + call.getActionName() + " on " //$NON-NLS-1$ //$NON-NLS-2$
					+ object.eClass().getName());
		}
		List<Object> arguments = new ArrayList<Object>();
		TraceStep step = null;
		// Top-level calls, made with no step open, are not traced.
		if (isTracing() && !steps.isEmpty()) {
			step = action == null ? new PathStep(call.getActionName(), object) : newStep(action, object, arguments);
			step.setOffset(offset);
			open(step);
		}
		try {
			for (Object parameter : call.getParameters()) {
				// Argument calls are evaluated on the same object with no offset, so their text is
				// not mapped into the step's result.
				arguments.add(parameter instanceof TemplateActionCall ? call((TemplateActionCall) parameter, object, scope) : parameter);
			}
			if (step instanceof TraceActionStep) {
				((TraceActionStep) step).getParameters().addAll(arguments);
			}
			Object value;
			if (action instanceof BasicService) {
				value = invoke((BasicService) action, object, arguments);
				if (step != null) {
					((ServiceStep) step).setReturnedValue(value);
				}
			} else if (action != null) {
				value = evaluate(action, object, arguments, (ScriptStep) step);
			} else {
				value = object.eGet(feature);
			}
			// The rest of the chain produces this step's result, so its offset restarts at 0. An
			// untraced offset stays -1.
			value = next(call, value, scope, offset < 0 ? -1 : 0);
			if (step != null) {
				close(toText(value), null);
			}
			return value;
		} catch (EvaluationException | RuntimeException e) {
			if (step != null) {
				close(null, e);
			}
			throw e;
		}
	}

	/**
	 * @return the trace step of a call of an action of the traced packages.
	 */
	private TraceActionStep newStep(final BasicAction action, final EObject object, final List<Object> arguments) {
		MOFAction mofAction = null;
		for (Package pkg : tracedPackages) {
			// The first traced package that contains the action gives it. mofAction stays null
			// when none does.
			if (pkg.getBasicPackage().getBasicElements().contains(action)) {
				mofAction = (MOFAction) pkg.getPackageElement(action);
				break;
			}
		}
		if (action instanceof BasicService) {
			return new ServiceStep(mofAction, object, arguments);
		}
		return action instanceof BasicMacro ? new MacroStep(mofAction, object, arguments) : new ScriptStep(mofAction, object, arguments);
	}

	/**
	 * Runs a service on an object: its Java source is compiled and loaded when it is first called.
	 * @return the value it returned.
	 */
	private Object invoke(final BasicService service, final EObject object, final List<Object> arguments)
			throws EvaluationException {
		Method method = services.get(service);
		if (method == null) {
			BasicPackage owner = null;
			// There is no break, so when several packages contain the service, the last one names
			// the Java package.
			for (BasicPackage pkg : packages) {
				if (pkg.getBasicElements().contains(service)) {
					owner = pkg;
				}
			}
			List<ActionParameter> parameters = new ArrayList<ActionParameter>();
			// self is always the first parameter, which is why the arguments below are shifted by
			// one.
			parameters.add(new ActionParameter("self", EObject.class, true)); //$NON-NLS-1$
			for (BasicAction.BasicParameter parameter : service.getParameters()) {
				parameters.add(new ActionParameter(parameter.getName(), MOFAction.toJavaType(TypeKind.parse(parameter.getType()))));
			}
			// A service that is in no package gets the Java package of the empty name.
			String packageName = DefaultActionCompiler.getJavaPackageName(owner == null ? "" : owner.getName()); //$NON-NLS-1$
			String className = DefaultActionCompiler.getActionJavaClassSimpleName(service.getName(),
					service.getParameters().length, service.getMetaObject());
			try {
				Class<?> type = IActionCompiler.INSTANCE.compileAction(new Action(service.getName(),
						MOFAction.toJavaType(TypeKind.parse(service.getReturnType())), parameters, null, null,
						packageName + '.' + className, service.getSource()), packageName, className, classLoader);
				for (Method candidate : type.getMethods()) {
					if (DefaultActionCompiler.INVOKE_METHOD.equals(candidate.getName())) {
						method = candidate;
					}
				}
			} catch (CompileException e) {
				throw new EvaluationException("service " + service.getName() + " of " + service.getMetaObject() //$NON-NLS-1$ //$NON-NLS-2$
						+ " does not compile: " + e.getMessage(), e); //$NON-NLS-1$
			}
			services.put(service, method);
		}
		Object[] values = new Object[arguments.size() + 1];
		values[0] = object;
		for (int i = 0; i < arguments.size(); i++) {
			values[i + 1] = convert(arguments.get(i), method.getParameterTypes()[i + 1]);
		}
		try {
			// A new instance is created for every call, so the compiled class keeps no state
			// between calls.
			return method.invoke(method.getDeclaringClass().getDeclaredConstructor().newInstance(), values);
		} catch (InvocationTargetException e) {
			// The cause is unwrapped so that the message and the cause are the service's own
			// exception.
			throw new EvaluationException("service " + service.getName() + " failed: " + e.getCause(), e.getCause()); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (ReflectiveOperationException | IllegalArgumentException e) {
			throw new EvaluationException("cannot call the service " + service.getName() + ": " + e, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Gives the Java body of the compiled class of a template, file template or macro: it hands the
	 * template's text and properties to {@link #evaluateCompiled(String[], String[], EObject, Object...)}
	 * for <code>self</code> and the parameters, and returns the text.
	 * @param parameterNames the names of the parameters of the class's method, after <code>self</code>.
	 */
	public static String getCompiledBody(final BasicAction template, final String[] parameterNames) {
		// For a template with meta-object M, name n, source s, one property p with source q, and
		// parameter a, this produces: return ...evaluateCompiled(new java.lang.String[] { "M",
		// "n", "s", "p", "q" }, new java.lang.String[] { "a" }, self, a);
		StringBuilder body = new StringBuilder("\t\treturn ").append(TemplateEvaluator.class.getName()) //$NON-NLS-1$
				.append(".evaluateCompiled(new java.lang.String[] { ").append(javaString(template.getMetaObject())) //$NON-NLS-1$
				.append(", ").append(javaString(template.getName())).append(",\n\t\t\t\t").append(javaString(template.getSource())); //$NON-NLS-1$ //$NON-NLS-2$
		// The array layout (meta-object, name, source, then name/source pairs) must match what
		// evaluateCompiled reads.
		for (String property : template.getBasicProperties()) {
			body.append(",\n\t\t\t\t").append(javaString(property)).append(", ") //$NON-NLS-1$ //$NON-NLS-2$
					.append(javaString(template.getBasicProperty(property).getSource()));
		}
		body.append(" },\n\t\t\t\tnew java.lang.String[] {"); //$NON-NLS-1$
		for (int i = 0; i < parameterNames.length; i++) {
			body.append(i == 0 ? " " : ", ").append(javaString(parameterNames[i])); //$NON-NLS-1$ //$NON-NLS-2$
		}
		body.append(" }, self"); //$NON-NLS-1$
		// Parameter names are written verbatim as Java identifiers of the generated method.
		for (String parameter : parameterNames) {
			body.append(", ").append(parameter); //$NON-NLS-1$
		}
		return body.append(");").toString(); //$NON-NLS-1$
	}

	/**
	 * @return a Java string literal of a text, in ASCII.
	 */
	private static String javaString(final String text) {
		if (text == null) {
			return "null"; //$NON-NLS-1$
		}
		StringBuilder result = new StringBuilder(text.length() + 2).append('"');
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				result.append('\\').append(c);
			} else if (c == '\n') {
				result.append("\\n"); //$NON-NLS-1$
			} else if (c < ' ') {
				result.append(String.format("\\%03o", Integer.valueOf(c))); //$NON-NLS-1$
			} else if (c > '~') {
				result.append(String.format("\\u%04x", Integer.valueOf(c))); //$NON-NLS-1$
			} else {
				result.append(c);
			}
		}
		return result.append('"').toString();
	}

	/**
	 * Evaluates a template as its compiled class runs it (see {@link #getCompiledBody(BasicAction, String[])}):
	 * the template, with its properties, is the one action of its package, so its calls reach
	 * itself, its parameters and the features of the model.
	 * @param template the meta-object, name and source of the template, then the name and source
	 *        of each of its properties.
	 * @param parameters the names of its parameters.
	 * @param self the object it is evaluated on.
	 * @param arguments the values of its parameters.
	 * @return the text.
	 */
	public static String evaluateCompiled(final String[] template, final String[] parameters, final EObject self,
			final Object... arguments) throws EvaluationException {
		BasicScript script = new BasicScript();
		script.setMetaObject(template[0]);
		script.setName(template[1]);
		script.setSource(template[2]);
		// A trailing name without a source is ignored.
		for (int i = 3; i + 1 < template.length; i += 2) {
			BasicProperty property = new BasicProperty();
			property.setName(template[i]);
			property.setMetaObject(template[0]);
			property.setSource(template[i + 1]);
			script.setBasicProperty(template[i], property);
		}
		BasicAction.BasicParameter[] basicParameters = new BasicAction.BasicParameter[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			// Every parameter is typed as a plain object, so arguments pass through without
			// conversion.
			basicParameters[i] = new BasicAction.BasicParameter(parameters[i], TypeKind.ObjectType.OBJECT.toString());
		}
		script.setParameters(basicParameters);
		BasicPackage pkg = new BasicPackage();
		pkg.getBasicElements().add(script);
		// A new, untraced evaluator with the default class loader is used, so its regions and
		// caches are not kept after the call.
		return new TemplateEvaluator(Collections.singletonList(pkg)).evaluate(script, self, Arrays.asList(arguments));
	}

	/**
	 * @return the argument as a value of a service's parameter type: the text of a value given to
	 *         a String, int, boolean or double parameter, else the value.
	 */
	private static Object convert(final Object value, final Class<?> type) {
		// A null given to a primitive parameter falls through to the conversions: for int, "" does
		// not parse and throws NumberFormatException.
		if (type.isInstance(value) || value == null && !type.isPrimitive()) {
			return value;
		} else if (type == String.class) {
			return toText(value);
		} else if (type == int.class || type == Integer.class) {
			return Integer.valueOf(toText(value).trim());
		} else if (type == boolean.class || type == Boolean.class) {
			// This never fails: any text other than "true" (ignoring case) gives false.
			return Boolean.valueOf(toText(value).trim());
		} else if (type == double.class || type == Double.class) {
			return Double.valueOf(toText(value).trim());
		}
		// Other types get the value unchanged; a mismatch makes Method.invoke throw
		// IllegalArgumentException.
		return value;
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
			// A model object without a "name" feature falls back to toString().
			return name == null ? value.toString() : toText(((EObject) value).eGet(name));
		}
		return String.valueOf(value);
	}
}
