package scriptor.trans.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import com.mia.common.ResolveException;
import com.mia.resource.VisibilityKind;

import scriptor.trans.common.Documentable;
import scriptor.trans.common.Traceable;
import scriptor.trans.rules.internal.AbstractResolvable;
import scriptor.trans.rules.internal.EvaluationFrame;

/**
 * A service: a named piece of code with parameters and a result, written in Java, MIA-TL or RL-TL.
 * Rules and other services call it by its name and its number of parameters.
 */
public abstract class Service extends AbstractResolvable implements Documentable, Traceable {

	/**
	 * A parameter of a service.
	 */
	public static class Parameter {
		private final String fName;

		private final TypeKind fType;

		public Parameter(final String name, final TypeKind type) {
			fName = name;
			fType = type;
		}

		public String getName() {
			return fName;
		}

		public TypeKind getType() {
			return fType;
		}

		@Override
		public String toString() {
			return fType + " " + fName; //$NON-NLS-1$
		}
	}

	/**
	 * The result of a search of a service: the service, and whether its visibility matched.
	 */
	public static class FindResult {
		private final Service fService;

		private final boolean fVisible;

		public FindResult(final Service service, final boolean visible) {
			fService = service;
			fVisible = visible;
		}

		public Service getService() {
			return fService;
		}

		public boolean isVisible() {
			return fVisible;
		}
	}

	private final ServiceProvider fContainer;

	private final ServiceFactory fFactory;

	private Parameter[] fParameters;

	private TypeKind fReturnType;

	private String fBody;

	private VisibilityKind fVisibility;

	private boolean fEnabled = true;

	protected Service(final ServiceProvider container, final ServiceFactory factory, final String name,
			final Parameter[] parameters, final TypeKind returnType, final String body, final VisibilityKind visibility) {
		super(name);
		fContainer = container;
		fFactory = factory;
		// A null parameter array becomes empty, a null result type becomes void and a null
		// visibility becomes public.
		fParameters = parameters == null ? new Parameter[0] : parameters;
		fReturnType = returnType == null ? TypeKind.VoidType.VOID : returnType;
		fBody = body;
		fVisibility = visibility == null ? VisibilityKind.PUBLIC : visibility;
	}

	public static String kind() {
		return "service"; //$NON-NLS-1$
	}

	public static List<String> kinds() {
		return Collections.singletonList(kind());
	}

	public String getKind() {
		return kind();
	}

	public ServiceProvider getContainer() {
		return fContainer;
	}

	public ServiceProvider getProvider() {
		return fContainer;
	}

	public ProjectUnit getUnit() {
		return fContainer.getUnit();
	}

	/** The unit whose model declarations the service sees, or null for a service set. */
	public ModelDeclarationUnit getModelDeclarationUnit() {
		// Null when the unit is missing or is not a ModelDeclarationUnit.
		return getUnit() instanceof ModelDeclarationUnit ? (ModelDeclarationUnit) getUnit() : null;
	}

	public ServiceFactory getFactory() {
		return fFactory;
	}

	@Override
	public String getQualifiedName() {
		// For a container "Utils" and a service "trim", this gives "Utils\trim".
		return fContainer.getName() + "\\" + getName(); //$NON-NLS-1$
	}

	public Parameter[] getParameters() {
		// A clone, so callers cannot change the service's parameters through the returned array.
		return fParameters.clone();
	}

	public Parameter getParameter(final String name) {
		for (Parameter parameter : fParameters) {
			// The first parameter with the name wins; null if none matches.
			if (parameter.getName().equals(name)) {
				return parameter;
			}
		}
		return null;
	}

	public TypeKind getReturnType() {
		return fReturnType;
	}

	/** Changes the name, the parameters and the result type. */
	public void setSignature(final String name, final Parameter[] parameters, final TypeKind returnType) {
		setName(name);
		fParameters = parameters == null ? new Parameter[0] : parameters.clone();
		fReturnType = returnType == null ? TypeKind.VoidType.VOID : returnType;
		// The bound form no longer fits the new signature; the service must be bound again before
		// it runs.
		unbind();
		firePropertyChange("signature", null, getFullSignature()); //$NON-NLS-1$
	}

	/** "name(a, b)" */
	public String getShortSignature() {
		StringBuilder result = new StringBuilder(getName()).append('(');
		for (int i = 0; i < fParameters.length; i++) {
			result.append(i == 0 ? "" : ", ").append(fParameters[i].getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result.append(')').toString();
	}

	/** "Type name(Type a, Type b)" */
	public String getFullSignature() {
		// Each parameter prints as "type name", so one String parameter s gives "<result type>
		// trim(String s)".
		StringBuilder result = new StringBuilder(fReturnType.toString()).append(' ').append(getName()).append('(');
		for (int i = 0; i < fParameters.length; i++) {
			result.append(i == 0 ? "" : ", ").append(fParameters[i]); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result.append(')').toString();
	}

	public String getBody() {
		// A null body stands for the factory's default one, so setBody(null) restores that
		// default.
		return fBody == null ? fFactory.getDefaultBody() : fBody;
	}

	public void setBody(final String body) {
		String old = fBody;
		fBody = body;
		unbind();
		firePropertyChange("body", old, body); //$NON-NLS-1$
	}

	public VisibilityKind getVisibility() {
		return fVisibility;
	}

	public void setVisibility(final VisibilityKind visibility) {
		VisibilityKind old = fVisibility;
		fVisibility = visibility;
		// Unlike the signature and the body, a visibility change does not unbind the service.
		firePropertyChange("visibility", old, visibility); //$NON-NLS-1$
	}

	public boolean isEnabled() {
		return fEnabled;
	}

	public void setEnabled(final boolean enabled) {
		boolean old = fEnabled;
		fEnabled = enabled;
		firePropertyChange("enabled", old, enabled); //$NON-NLS-1$
	}

	@Override
	public boolean isReadOnly() {
		// A service with no unit is never read-only.
		return getUnit() != null && getUnit().isReadOnly();
	}

	public ServiceBuilderHelper getBuilderHelper() {
		return new ServiceBuilderHelper(this);
	}

	/**
	 * The providers whose services this service can call, nearest first: its container, the rule
	 * set of a query or action, its unit and the service sets the unit imports.
	 */
	public List<ServiceProvider> getScope() {
		List<ServiceProvider> result = new ArrayList<ServiceProvider>();
		result.add(fContainer);
		ProjectUnit unit = getUnit();
		// The contains checks keep each provider once, for example when the container is the unit
		// itself or is also imported.
		if (unit != null && !result.contains(unit)) {
			result.add(unit);
		}
		if (unit != null) {
			for (ServiceSetImport serviceSetImport : unit.getImports()) {
				ServiceSet imported = serviceSetImport.getServiceSet();
				// An import whose service set cannot be found is skipped.
				if (imported != null && !result.contains(imported)) {
					result.add(imported);
				}
			}
		}
		return result;
	}

	public Collection<?> getPotentialCalledObjects() {
		// A new list holding the current scope; later scope changes do not reach it.
		return Arrays.asList(getScope().toArray());
	}

	/**
	 * Makes the service ready to run (compiles or parses it). The errors of its body are kept as
	 * its last error.
	 */
	public abstract void bind();

	/** Forgets what {@link #bind()} made, after a change. */
	protected abstract void unbind();

	/**
	 * Runs the service.
	 * 
	 * @param frame
	 *            the evaluation, its local context and the models
	 * @param arguments
	 *            the arguments, one per parameter
	 * @return the result
	 * @throws Exception
	 *             for an error of the service
	 */
	public abstract Object evaluate(EvaluationFrame frame, Object[] arguments) throws Exception;

	@Override
	public void remove() {
		super.remove();
	}
}
