package scriptor.trans.rules;

import scriptor.trans.common.DirectionKind;

/**
 * A model a unit works on: its ID, its metamodel and whether it is read, written or both.
 */
public interface IModelDeclaration {

	/**
	 * May be null when a declaration has no ID yet.
	 */
	ModelID getModelID();

	void setModelID(ModelID modelID);

	String getMetaModelID();

	void setMetaModelID(String metaModelID);

	DirectionKind getDirection();

	void setDirection(DirectionKind direction);
}
