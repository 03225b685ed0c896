package com.mia.studio.generation.ui.jface.internal.viewers.tracestep.parameterssection.utils;

/**
 * A member of an array or a collection shown in the parameters tree, with its index. Two members
 * are never equal, so equal values at different positions stay separate rows.
 */
public class ArrayElement {

	/** Position of the member in its array or collection. */
	private final int fIndex;

	/** The member itself, may be <code>null</code>. */
	private final Object fValue;

	/**
	 * @param index the position of the member
	 * @param value the member
	 */
	public ArrayElement(int index, Object value) {
		// The index is kept as given, not checked against any size; equality stays that of Object,
		// by identity.
		fIndex = index;
		fValue = value;
	}

	/**
	 * @return the position of the member in its array or collection
	 */
	public int getIndex() {
		return fIndex;
	}

	/**
	 * @return the member, may be <code>null</code>
	 */
	public Object getValue() {
		return fValue;
	}
}
