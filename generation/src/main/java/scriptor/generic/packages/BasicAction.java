package scriptor.generic.packages;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An action of a package (template, file template, macro, service, or a property of one of them):
 * a signature and a source, plus the properties attached to it.
 */
public abstract class BasicAction extends BasicPackageElement implements BasicPropertyAware {

	/** A parameter of an action's signature: a name and a type name. */
	public static class BasicParameter {
		private final String name;
		private final String type;

		public BasicParameter(final String name, final String type) {
			this.name = name;
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}
	}

	/**
	 * Starts empty, so an action with no signature has zero parameters.
	 */
	private BasicParameter[] parameters = new BasicParameter[0];

	private String returnType = "void"; //$NON-NLS-1$

	private String source = ""; //$NON-NLS-1$

	private boolean useSingleEvaluation;

	/**
	 * Insertion order is kept and returned by getBasicProperties(). Setting an existing name again
	 * replaces its value without moving it.
	 */
	private final Map<String, BasicAction> properties = new LinkedHashMap<String, BasicAction>();

	public BasicParameter[] getParameters() {
		return parameters;
	}

	public void setParameters(final BasicParameter[] parameters) {
		this.parameters = parameters;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(final String returnType) {
		this.returnType = returnType;
	}

	public String getSource() {
		return source;
	}

	/**
	 * @return the text of the action (its source).
	 */
	public String getText() {
		// Reads the same field as getSource().
		return source;
	}

	public void setSource(final String source) {
		// Null is stored as empty text, so getSource() and getText() never return null.
		this.source = source == null ? "" : source; //$NON-NLS-1$
	}

	public boolean getUseSingleEvaluation() {
		return useSingleEvaluation;
	}

	public void setUseSingleEvaluation(final boolean useSingleEvaluation) {
		this.useSingleEvaluation = useSingleEvaluation;
	}

	public List<String> getBasicProperties() {
		// This is a copy, so changing it does not add or remove properties.
		return new ArrayList<String>(properties.keySet());
	}

	public BasicAction getBasicProperty(final String name) {
		return properties.get(name);
	}

	/**
	 * Sets a property, or removes it when <code>property</code> is <code>null</code>.
	 */
	public void setBasicProperty(final String name, final BasicAction property) {
		// Null means remove, so getBasicProperty returns null only for names that are not set.
		if (property == null) {
			properties.remove(name);
		} else {
			properties.put(name, property);
		}
	}
}
