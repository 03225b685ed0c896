package scriptor.trans.rules;

import scriptor.trans.common.DirectionKind;

/**
 * A detached copy of a model declaration that an editor changes before it saves the unit: the
 * declaration it was copied from, if any, and the values. Two infos are equal when their values
 * are.
 */
public class ModelDeclarationInfo implements IModelDeclaration {

	private final IModelDeclaration fOriginalDeclaration;

	private String fMetaModelID;

	private ModelID fModelID;

	private DirectionKind fDirection;

	/** A new declaration, read from the model and written to it. */
	public ModelDeclarationInfo() {
		// No metamodel or ID yet; the direction is IN.
		this(null, null, DirectionKind.IN);
	}

	public ModelDeclarationInfo(final String metaModelID, final ModelID modelID, final DirectionKind direction) {
		fOriginalDeclaration = null;
		fMetaModelID = metaModelID;
		fModelID = modelID;
		// The direction is kept as given, so it may be null here, unlike in ModelDeclaration.
		fDirection = direction;
	}

	/** A copy of an existing declaration. */
	public ModelDeclarationInfo(final IModelDeclaration declaration) {
		// The declaration must not be null. Its values are copied once, so later changes on either
		// side are not seen by the other.
		fOriginalDeclaration = declaration;
		fMetaModelID = declaration.getMetaModelID();
		fModelID = declaration.getModelID();
		fDirection = declaration.getDirection();
	}

	/** The declaration this info was copied from, or null for a new one. */
	public IModelDeclaration getOriginalDeclaration() {
		return fOriginalDeclaration;
	}

	public ModelID getModelID() {
		return fModelID;
	}

	public void setModelID(final ModelID modelID) {
		fModelID = modelID;
	}

	public String getMetaModelID() {
		return fMetaModelID;
	}

	public void setMetaModelID(final String metaModelID) {
		fMetaModelID = metaModelID;
	}

	public DirectionKind getDirection() {
		return fDirection;
	}

	public void setDirection(final DirectionKind direction) {
		fDirection = direction;
	}

	@Override
	public boolean equals(final Object object) {
		if (!(object instanceof ModelDeclarationInfo)) {
			return false;
		}
		ModelDeclarationInfo other = (ModelDeclarationInfo) object;
		// The original declaration is not compared. A copy and a new info with the same values are
		// equal.
		return same(fMetaModelID, other.fMetaModelID) && same(fModelID, other.fModelID) && fDirection == other.fDirection;
	}

	private static boolean same(final Object first, final Object second) {
		return first == null ? second == null : first.equals(second);
	}

	@Override
	public int hashCode() {
		// The hash uses only the model ID. It still agrees with equals, because equal infos have
		// equal IDs.
		return fModelID == null ? 0 : fModelID.hashCode();
	}

	@Override
	public String toString() {
		// Shows "null" when there is no ID.
		return String.valueOf(fModelID);
	}
}
