package scriptor.trans.rules;

import com.mia.metamodel.MetamodelDefinition;

import scriptor.trans.common.DirectionKind;
import scriptor.trans.rules.internal.AbstractResolvable;

/**
 * A model declared by a rule set or a scenario.
 */
public class ModelDeclaration extends AbstractResolvable implements IModelDeclaration {

	private final ModelDeclarationUnit fUnit;

	private final String fMetaModelID;

	private DirectionKind fDirection;

	public ModelDeclaration(final ModelDeclarationUnit unit, final String modelID, final String metaModelID, final DirectionKind direction) {
		super(modelID);
		fUnit = unit;
		fMetaModelID = metaModelID;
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

	public String getModelID() {
		return getName();
	}

	public String getMetaModelID() {
		return fMetaModelID;
	}

	/** The metamodel, or null when it is not installed. */
	public MetamodelDefinition getMetaModel() {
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
}
