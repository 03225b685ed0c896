package scriptor.generic.kernel;

import java.util.ArrayList;
import java.util.List;

import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicPackageElement;

/**
 * An action of a meta-object: a template, file template, macro, service or scenario, called by
 * its signature on the instances of the meta-object and of its sub-types.
 */
public abstract class MOFAction extends ManageableAction {

	/** Name of the property changed when an action moves to another package. */
	public static final String PROPERTY_PACKAGE = "package"; //$NON-NLS-1$

	protected MOFAction(final Package pkg, final BasicPackageElement basic) {
		super(pkg, basic);
	}

	/**
	 * @return the action as read from the package file, <code>null</code> for a scenario.
	 */
	public BasicAction getBasicAction() {
		return getBasicElement() instanceof BasicAction ? (BasicAction) getBasicElement() : null;
	}

	/**
	 * @return the action owning this one (the template of a property), or <code>null</code>.
	 */
	public MOFAction getOwner() {
		return null;
	}

	public boolean isProperty() {
		return getOwner() != null;
	}

	public String getSource() {
		return getBasicAction() == null ? "" : getBasicAction().getSource(); //$NON-NLS-1$
	}

	public void setSource(final String source) {
		String old = getSource();
		getBasicAction().setSource(source);
		changed(old, source);
	}

	/**
	 * @return the text of the action, as compiled or evaluated.
	 */
	public String getCode() {
		return getSource();
	}

	public Parameter[] getParameters() {
		BasicAction action = getBasicAction();
		if (action == null) {
			return new Parameter[0];
		}
		Parameter[] result = new Parameter[action.getParameters().length];
		for (int i = 0; i < result.length; i++) {
			BasicAction.BasicParameter parameter = action.getParameters()[i];
			result[i] = parameter == null ? new Parameter("p" + i, TypeKind.ObjectType.OBJECT) //$NON-NLS-1$
					: new Parameter(parameter.getName(), TypeKind.parse(parameter.getType()));
		}
		return result;
	}

	public TypeKind getReturnType() {
		return getBasicAction() == null ? TypeKind.VoidType.VOID : TypeKind.parse(getBasicAction().getReturnType());
	}

	/**
	 * Changes the name, parameters and return type.
	 */
	public void setSignature(final String name, final Parameter[] parameters, final TypeKind returnType) {
		BasicAction action = getBasicAction();
		action.setName(name);
		BasicAction.BasicParameter[] basicParameters = new BasicAction.BasicParameter[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			basicParameters[i] = new BasicAction.BasicParameter(parameters[i].getName(), parameters[i].getType().toString());
		}
		action.setParameters(basicParameters);
		action.setReturnType(returnType.toString());
		changed(null, name);
	}

	@Override
	public Signature getSignature() {
		return new Signature(getName(), getParameters().length);
	}

	public Declaration getDeclaration() {
		return new Declaration(getBasicElement().getCategory(), getName(), getParameters(), getReturnType());
	}

	/**
	 * @return <code>name(type name, ...) : returnType</code>.
	 */
	public String getTextualSignature() {
		StringBuilder result = new StringBuilder(getName()).append('(');
		Parameter[] parameters = getParameters();
		for (int i = 0; i < parameters.length; i++) {
			result.append(i == 0 ? "" : ", ").append(parameters[i]); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result.append(") : ").append(getReturnType().getTypeName()).toString(); //$NON-NLS-1$
	}

	/**
	 * @return <code>name(type, ...)</code>.
	 */
	public String getTextualShortSignature() {
		StringBuilder result = new StringBuilder(getName()).append('(');
		Parameter[] parameters = getParameters();
		for (int i = 0; i < parameters.length; i++) {
			result.append(i == 0 ? "" : ", ").append(parameters[i].getType().getTypeName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result.append(')').toString();
	}

	public boolean getUseSingleEvaluation() {
		return getBasicAction() != null && getBasicAction().getUseSingleEvaluation();
	}

	public void setUseSingleEvaluation(final boolean useSingleEvaluation) {
		getBasicAction().setUseSingleEvaluation(useSingleEvaluation);
		changed(null, null);
	}

	/**
	 * @return whether the action can be evaluated once per object (it has no parameters).
	 */
	public boolean canUseSingleEvaluation() {
		return getParameters().length == 0;
	}

	public List<String> getPropertyNames() {
		return getBasicAction() == null ? new ArrayList<String>() : getBasicAction().getBasicProperties();
	}

	/**
	 * @return the property of that name as an action, or <code>null</code>.
	 */
	public MOFAction getProperty(final String name) {
		BasicAction property = getBasicAction() == null ? null : getBasicAction().getBasicProperty(name);
		return property == null ? null : Template.property(this, name);
	}

	/**
	 * @return the action of the same signature on the nearest super-type that this one overrides, or
	 *         <code>null</code>.
	 */
	public MOFAction getOverriddenAction() {
		for (MetaObjectFacade superType : getMetaObjectFacade().getAllSuperTypes()) {
			MOFAction found = superType.getAction(getSignature());
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public boolean isOverriding() {
		return getOverriddenAction() != null;
	}

	/**
	 * @return the action of the same signature in a package listed before this one's, or <code>null</code>.
	 */
	public MOFAction getOverridingAction() {
		for (Package other : getPackage().getProject().getListPackages(true)) {
			if (other == getPackage()) {
				return null;
			}
			MOFAction found = other.getAction(getBasicElement().getMetaObject(), getSignature());
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public boolean isOverridden() {
		return getOverridingAction() != null;
	}

	/**
	 * @return the actions of the same signature on the direct sub-types.
	 */
	public List<MOFAction> getNearestRedefinedActions() {
		List<MOFAction> result = new ArrayList<MOFAction>();
		for (MetaObjectFacade subType : getMetaObjectFacade().getSubTypes()) {
			MOFAction found = subType.getAction(getSignature());
			if (found != null) {
				result.add(found);
			}
		}
		return result;
	}

	/**
	 * @return the overridden action, as a list (empty when there is none).
	 */
	public List<MOFAction> getNearestInheritedActions() {
		List<MOFAction> result = new ArrayList<MOFAction>();
		if (getOverriddenAction() != null) {
			result.add(getOverriddenAction());
		}
		return result;
	}

	public boolean hasActionOnSuperType() {
		return isOverriding();
	}

	public boolean hasActionOnSubType() {
		return !getNearestRedefinedActions().isEmpty();
	}
}
