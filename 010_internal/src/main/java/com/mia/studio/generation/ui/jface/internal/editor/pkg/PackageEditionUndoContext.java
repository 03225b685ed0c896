package com.mia.studio.generation.ui.jface.internal.editor.pkg;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.UndoContext;

/**
 * Undo Context surcharge pour offrir des contextes d'annulation particulier
 * comme pour l'ouverture d'une editeur par exemple.
 * 
 *
 */
public class PackageEditionUndoContext extends UndoContext {

	private Object object;
	private String label;
	/**
	 * Extra contexts accepted by matches in addition to object equality; they are kept as a list,
	 * so duplicates are possible.
	 */
	private final List<IUndoContext> children;
	/**
	 * Only a flag. Disposing does not clear the children or change matching.
	 */
	private boolean disposed;

	/**
	 * Construit un contexte d'action sur un objet donne
	 * 
	 * @param object
	 */
	public PackageEditionUndoContext(final Object object) {
		this(object, null);
	}

	/**
	 * Construit un contexte d'action sur un objet donne
	 * 
	 * @param object
	 */
	public PackageEditionUndoContext(final Object object, final String label) {
		this.object = object;
		this.label = label;
		this.children = new ArrayList<IUndoContext>();
		this.disposed = false;
	}

	/**
	 * Label precedence: explicit label, then the object's toString, then the default label of the
	 * superclass.
	 */
	@Override
	public String getLabel() {
		String result = null;
		if (this.label != null) {
			result = this.label;
		} else if (this.object != null) {
			result = this.object.toString();
		} else {
			result = super.getLabel();
		}
		return result;
	}

	public Object getObject() {
		return this.object;
	}

	/**
	 * Accept this context as a match.
	 * 
	 * @param context The child context to match
	 */
	public void addMatch(final IUndoContext context) {
		this.children.add(context);
	}

	/**
	 * Remove this context as a match.
	 * 
	 * @param context The child context
	 */
	public void removeMatch(final IUndoContext context) {
		// Removes one occurrence only, so a context that was added twice still matches.
		this.children.remove(context);
	}

	/**
	 * Matches a registered child, any ObjectUndoContext or PackageEditionUndoContext that wraps an
	 * equal object, or whatever the superclass accepts (including itself). A null object disables
	 * the equality checks.
	 */
	@Override
	public boolean matches(final IUndoContext context) {
		boolean matches = this.children.contains(context);
		if (!matches && context instanceof ObjectUndoContext
				&& getObject() != null) {
			matches = getObject().equals(
					((ObjectUndoContext) context).getObject());
		}
		if (!matches && context instanceof PackageEditionUndoContext
				&& getObject() != null) {
			matches = getObject().equals(
					((PackageEditionUndoContext) context).getObject());
		}
		if (!matches) {
			matches = super.matches(context);
		}
		return matches;
	}

	@Override
	public String toString() {
		return getLabel();
	}

	public void dispose() {
		this.disposed = true;
	}

	/**
	 * @return True si le context est disposed
	 */
	public boolean isDisposed() {
		return this.disposed;
	}
}
