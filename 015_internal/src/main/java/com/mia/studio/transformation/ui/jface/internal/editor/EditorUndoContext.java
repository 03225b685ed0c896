/*
 * An undo context tied to one object that matches another context when that context was added with
 * addMatch, or when it is an ObjectUndoContext or EditorUndoContext wrapping an equal object;
 * otherwise UndoContext's own rule decides. The label comes from the explicit label, else the
 * object's toString, else the superclass label.
 */
package com.mia.studio.transformation.ui.jface.internal.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.UndoContext;

/**
 * 
 * Custom {@link UndoContext} which allows to get the object related to this
 * context and ensuring the equality is fulfilled.
 * 
 * 
 */
public class EditorUndoContext extends UndoContext {

	private Object fObject;
	private String fLabel;
	/**
	 * Contexts registered through addMatch; matches accepts each of them directly, compared with
	 * equals.
	 */
	private final List<IUndoContext> fChildren;
	private boolean fDisposed;

	public EditorUndoContext(Object object) {
		this(object, null);
	}

	/**
	 * Create a new {@link EditorUndoContext}.
	 */
	public EditorUndoContext(Object object, String label) {
		fObject = object;
		fLabel = label;
		fChildren = new ArrayList<IUndoContext>();
		fDisposed = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.commands.operations.UndoContext#getLabel()
	 */
	@Override
	public String getLabel() {
		String result = null;
		if (fLabel != null) {
			result = fLabel;
		} else if (fObject != null) {
			result = fObject.toString();
		} else {
			result = super.getLabel();
		}
		return result;
	}

	public Object getObject() {
		return fObject;
	}

	/**
	 * Duplicates are kept, so a context added twice needs two removeMatch calls, since List.remove
	 * drops one occurrence per call.
	 */
	public void addMatch(final IUndoContext context) {
		fChildren.add(context);
	}

	public void removeMatch(final IUndoContext context) {
		fChildren.remove(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.commands.operations.UndoContext#matches(org.eclipse.
	 * core.commands.operations.IUndoContext)
	 */
	@Override
	public boolean matches(final IUndoContext context) {
		// Two EditorUndoContexts wrapping the same editor match each other even if neither was
		// added to the other's list. Membership is not followed through nested lists: if A holds B
		// and B holds C, A does not match C here.
		boolean matches = fChildren.contains(context);
		if (!matches && (context instanceof ObjectUndoContext)
				&& getObject() != null) {
			matches = getObject().equals(((ObjectUndoContext) context)
					.getObject());
		}
		if (!matches && (context instanceof EditorUndoContext)
				&& getObject() != null) {
			matches = getObject().equals(((EditorUndoContext) context)
					.getObject());
		}
		if (!matches) {
			matches = super.matches(context);
		}
		return matches;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getLabel();
	}

	/**
	 * Only records the flag; matches, getLabel and the match list ignore it.
	 */
	public void dispose() {
		fDisposed = true;
	}

	public boolean isDisposed() {
		return fDisposed;
	}
}
