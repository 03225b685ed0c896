package scriptor.trans.rules.internal;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

import com.mia.openapi.trans.Call;
import com.mia.openapi.trans.GlobalContext;
import com.mia.openapi.trans.LocalContext;
import com.mia.openapi.trans.TransformationManager;
import com.mia.resource.MiaResource;
import com.mia.resource.VisibilityKind;

import scriptor.trans.rules.EvaluationException;
import scriptor.trans.rules.ProjectUnit;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.ServiceProvider;
import scriptor.trans.rules.ServiceSetImport;
import scriptor.trans.rules.miatl.MIAEnvironment;

/**
 * Where a rule or a service runs: the evaluation, the provider whose scope gives the services it
 * calls, its local context (the variables of the rule, then the models by their IDs) and the
 * models of the rule set.
 * <p>
 * It is the {@link TransformationManager} and the {@link LocalContext} that Java code receives.
 */
public class EvaluationFrame implements TransformationManager, LocalContext {

	private final Evaluation fEvaluation;

	private final ServiceProvider fProvider;

	private final Map<String, Object> fVariables;

	private final Map<String, MiaResource> fModels;

	public EvaluationFrame(final Evaluation evaluation, final ServiceProvider provider, final Map<String, Object> variables,
			final Map<String, MiaResource> models) {
		fEvaluation = evaluation;
		fProvider = provider;
		fVariables = variables;
		fModels = models;
	}

	public Evaluation getEvaluation() {
		return fEvaluation;
	}

	public ServiceProvider getProvider() {
		return fProvider;
	}

	public Map<String, Object> getVariables() {
		return fVariables;
	}

	public Map<String, MiaResource> getModels() {
		return fModels;
	}

	/** The same variables and models, with the scope of another provider. */
	public EvaluationFrame withProvider(final ServiceProvider provider) {
		// The variable and model maps are shared, not copied, so a change made through either
		// frame is seen by both.
		return new EvaluationFrame(fEvaluation, provider, fVariables, fModels);
	}

	/** A copy of the variables and the same models, for a sub-rule or a context of a query. */
	public EvaluationFrame child(final ServiceProvider provider, final Map<String, ?> values) {
		// A copy, so values set for a sub-rule never reach this frame; values replace variables of
		// the same name. The models map stays shared.
		Map<String, Object> variables = new LinkedHashMap<String, Object>(fVariables);
		if (values != null) {
			variables.putAll(values);
		}
		return new EvaluationFrame(fEvaluation, provider, variables, fModels);
	}

	public GlobalContext getGlobalContext() {
		return fEvaluation.getData().getGlobalContext();
	}

	// LocalContext

	public List<String> getVariableNames() {
		List<String> result = new ArrayList<String>(fVariables.keySet());
		for (String modelID : fModels.keySet()) {
			// A model whose ID is also a variable name is listed once, because the variable hides
			// it in getValue.
			if (!result.contains(modelID)) {
				result.add(modelID);
			}
		}
		return result;
	}

	public Object getValue(final String name) {
		// containsKey rather than get: a variable set to null still hides a model with the same
		// ID.
		return fVariables.containsKey(name) ? fVariables.get(name) : fModels.get(name);
	}

	// TransformationManager

	public Object invoke(final String serviceName) {
		return invoke(new Call(serviceName));
	}

	public Object invoke(final Call call) {
		try {
			// Null arguments become an empty array, so the lookup is for a service with no
			// parameters.
			return call(call.getServiceName(), call.getArguments() == null ? new Object[0] : call.getArguments());
		} catch (RuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			// invoke declares no checked exceptions, so they are wrapped; runtime exceptions pass
			// as they are.
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}

	public boolean getBoolean(final String serviceName) {
		return getBoolean(new Call(serviceName));
	}

	public boolean getBoolean(final Call call) {
		// Only Boolean.TRUE counts; null, the string "true" or any other value gives false.
		return Boolean.TRUE.equals(invoke(call));
	}

	public String getString(final String serviceName) {
		return getString(new Call(serviceName));
	}

	public String getString(final Call call) {
		Object result = invoke(call);
		return result == null ? null : result.toString();
	}

	public int getInt(final String serviceName) {
		return getInt(new Call(serviceName));
	}

	public int getInt(final Call call) {
		Object result = invoke(call);
		// A non-number goes through its string form. Null becomes "null", so parseInt throws
		// NumberFormatException.
		return result instanceof Number ? ((Number) result).intValue() : Integer.parseInt(String.valueOf(result));
	}

	public float getFloat(final String serviceName) {
		return getFloat(new Call(serviceName));
	}

	public float getFloat(final Call call) {
		Object result = invoke(call);
		return result instanceof Number ? ((Number) result).floatValue() : Float.parseFloat(String.valueOf(result));
	}

	/**
	 * Finds a service visible from this frame's provider: the nearest enabled one of that name and
	 * number of parameters. Private services are seen only from their own unit.
	 * 
	 * @return the service, or null
	 */
	public Service findService(final String name, final int parameterCount) {
		for (ServiceProvider provider : scope()) {
			for (Service service : provider.getServices()) {
				if (service.isEnabled() && service.getName().equals(name) && service.getParameters().length == parameterCount
						&& service.getVisibility() != VisibilityKind.SYSTEM
						&& (service.getVisibility() != VisibilityKind.PRIVATE || service.getUnit() == fProvider.getUnit())) {
					return service;
				}
			}
		}
		return null;
	}

	/**
	 * Search order: this provider, its unit, then the imported service sets in import order, each
	 * once. The first match wins, so a nearer service hides one of the same name and arity further
	 * out.
	 */
	private List<ServiceProvider> scope() {
		List<ServiceProvider> result = new ArrayList<ServiceProvider>();
		result.add(fProvider);
		ProjectUnit unit = fProvider.getUnit();
		if (unit != null) {
			if (!result.contains(unit)) {
				result.add(unit);
			}
			for (ServiceSetImport serviceSetImport : unit.getImports()) {
				if (serviceSetImport.getServiceSet() != null && !result.contains(serviceSetImport.getServiceSet())) {
					result.add(serviceSetImport.getServiceSet());
				}
			}
		}
		return result;
	}

	/**
	 * Calls a service by name.
	 */
	public Object call(final String name, final Object[] arguments) throws Exception {
		Service service = findService(name, arguments.length);
		if (service == null) {
			throw new EvaluationException(MessageFormat.format("No service {0} with {1} parameters visible from {2}", name, //$NON-NLS-1$
					arguments.length, fProvider.getName()));
		}
		// The service runs with its own container as provider, so what it calls is looked up from
		// where it is declared, not from the caller.
		return fEvaluation.evaluate(service, withProvider(service.getContainer()), arguments);
	}

	/**
	 * The environment of a MIA-TL or RL-TL body: the parameters as variables over this frame.
	 */
	public MIAEnvironment createEnvironment(final Map<String, Object> parameters) {
		final Map<String, Object> variables = new LinkedHashMap<String, Object>(fVariables);
		// Later puts win: parameters hide models, and models hide variables of the same name, the
		// reverse of getValue.
		variables.putAll(fModels);
		variables.putAll(parameters);
		return new MIAEnvironment() {
			public Map<String, Object> getVariables() {
				return variables;
			}

			public Object getContextValue(final boolean global, final String name) {
				return global ? getGlobalContext().getValue(name) : getValue(name);
			}

			public Object invoke(final String serviceName, final Object[] arguments) throws Exception {
				return call(serviceName, arguments);
			}

			public Collection<EObject> allInstances(final String metaClass, final boolean exact) {
				return EvaluationFrame.this.allInstances(metaClass, exact);
			}

			public EObject createInstance(final String modelID, final String metaClass) {
				return EvaluationFrame.this.createInstance(modelID, metaClass);
			}
		};
	}

	/**
	 * @param metaClass
	 *            the name of a metaclass
	 * @param exact
	 *            only direct instances, not those of sub-classes
	 * @return the instances in the models of the frame, in model order
	 */
	public List<EObject> allInstances(final String metaClass, final boolean exact) {
		List<EObject> result = new ArrayList<EObject>();
		// The walk is over a copy of the model map, so a change to the map during it does not
		// break the iteration.
		for (MiaResource model : new LinkedHashMap<String, MiaResource>(fModels).values()) {
			for (java.util.Iterator<EObject> i = model.getAllContents(); i.hasNext();) {
				EObject object = i.next();
				// An element already found is skipped, e.g. when one resource is registered under
				// two IDs.
				if (isInstance(object.eClass(), metaClass, exact) && !result.contains(object)) {
					result.add(object);
				}
			}
		}
		return result;
	}

	private static boolean isInstance(final EClass eClass, final String metaClass, final boolean exact) {
		// Matching is by simple name only, so metaclasses of that name in different packages all
		// match.
		if (eClass.getName().equals(metaClass)) {
			return true;
		}
		if (!exact) {
			for (EClass superType : eClass.getEAllSuperTypes()) {
				if (superType.getName().equals(metaClass)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Creates an element of a metaclass at the root of a model of the frame.
	 */
	public EObject createInstance(final String modelID, final String metaClass) {
		MiaResource model = fModels.get(modelID);
		if (model == null) {
			throw new IllegalArgumentException(MessageFormat.format("No model {0}; the models are {1}", modelID, fModels.keySet())); //$NON-NLS-1$
		}
		try {
			EObject result = EcoreUtil.create(model.getMetamodelDefinition().getMetaObject(metaClass));
			// Added to the resource's contents, so the new element is a root of that model.
			model.getContents().add(result);
			return result;
		} catch (com.mia.resource.NoSuchMetaObjectException ex) {
			throw new IllegalArgumentException(ex.getMessage(), ex);
		}
	}

	/** The argument list as the listeners get it. */
	static List<Object> asList(final Object[] arguments) {
		// Null gives an empty list; otherwise the list is backed by the array.
		return arguments == null ? Collections.emptyList() : Arrays.asList(arguments);
	}
}
