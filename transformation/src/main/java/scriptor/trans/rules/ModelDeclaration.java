package scriptor.trans.rules;

import com.mia.metamodel.MetamodelDefinition;

import scriptor.trans.common.DirectionKind;
import scriptor.trans.rules.internal.AbstractResolvable;

/**
 * A model declared by a rule set or a scenario.
 */
public class ModelDeclaration extends AbstractResolvable implements IModelDeclaration {

	private final ModelDeclarationUnit fUnit;

	private String fMetaModelID;

	private DirectionKind fDirection;

	public ModelDeclaration(final ModelDeclarationUnit unit, final String modelID, final String metaModelID, final DirectionKind direction) {
		// The resolvable's name holds the model ID as text; an empty name means no ID.
		super(modelID);
		fUnit = unit;
		fMetaModelID = metaModelID;
		// A null direction defaults to IN.
		fDirection = direction == null ? DirectionKind.IN : direction;
	}

	public static String kind() {
		return "model"; //$NON-NLS-1$
	}

	public String getKind() {
		return kind();
	}

	public ModelDeclarationUnit getUnit() {
		return fUnit;
	}

	/** The ID, or null when the unit names none. */
	public ModelID getModelID() {
		// The name " in " gives the ID "in", since the ID is trimmed.
		return ModelID.valueOf(getName());
	}

	/** Renames the declaration; the unit's elements that name the old ID are left as they are. */
	public void setModelID(final ModelID modelID) {
		setName(modelID == null ? null : modelID.getID());
	}

	public String getMetaModelID() {
		return fMetaModelID;
	}

	public void setMetaModelID(final String metaModelID) {
		String old = fMetaModelID;
		fMetaModelID = metaModelID;
		// Listeners get the old and the new value. A value set to the same one is still passed on.
		firePropertyChange("metaModelID", old, metaModelID); //$NON-NLS-1$
	}

	/** The metamodel, or null when it is not installed. */
	public MetamodelDefinition getMetaModel() {
		// Expects the unit to be a ProjectUnit, otherwise the cast fails. The metamodel is looked
		// up through the environment manager of its project.
		return ((ProjectUnit) fUnit).getProject().getManager().getScriptor().getEnvironmentManager().getMetamodel(fMetaModelID);
	}

	public DirectionKind getDirection() {
		return fDirection;
	}

	public void setDirection(final DirectionKind direction) {
		DirectionKind old = fDirection;
		fDirection = direction;
		firePropertyChange("direction", old, direction); //$NON-NLS-1$
	}

	/** Takes the declaration out of its unit. */
	@Override
	public void remove() {
		// A unit that is neither a RuleSet nor a Scenario keeps its list, and only the resolvable
		// is removed.
		if (fUnit instanceof RuleSet) {
			((RuleSet) fUnit).removeModelDeclaration(this);
		} else if (fUnit instanceof Scenario) {
			((Scenario) fUnit).removeModelDeclaration(this);
		}
		super.remove();
	}
}
