package com.mia.studio.generation.ui.jface.internal.editor.pkg;

import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.NavigationLocation;

import scriptor.generic.kernel.PackageElement;

/**
 * A location of the navigation history in a package editor: the package element its inner editor
 * showed. Going back to it opens the package editor on that element again.
 */
public class PackageNavigationLocation extends NavigationLocation {

	/** The element shown, <code>null</code> for an empty location */
	private final PackageElement fElement;

	/**
	 * @param part the inner editor
	 * @param initialize <code>true</code> for the location of the element the editor shows,
	 *            <code>false</code> for an empty location
	 */
	public PackageNavigationLocation(AbstractPackageInnerEditor part, boolean initialize) {
		super(part);
		// An inner editor without input gives an empty location, even when initialize is true.
		fElement = initialize && part.getEditorInput() != null ? part.getEditorInput().getPackageElement() : null;
	}

	@Override
	public void saveState(IMemento memento) {
		// the element is not kept between sessions
	}

	@Override
	public void restoreState(IMemento memento) {
		// the element is not kept between sessions
	}

	@Override
	public void restoreLocation() {
		// An empty location restores nothing.
		if (fElement != null) {
			IEditorUtils.INSTANCE.openPackageEditorFor(fElement);
		}
	}

	@Override
	public boolean mergeInto(INavigationLocation currentLocation) {
		// Elements are compared by identity, not by equals: only the same element object merges,
		// so no new history entry is added for it.
		return currentLocation instanceof PackageNavigationLocation
				&& ((PackageNavigationLocation) currentLocation).fElement == fElement;
	}

	@Override
	public void update() {
		// the element does not move
	}

	@Override
	public String getText() {
		// The element name is appended to the editor's text, as "Title - name"; an empty location
		// keeps the plain text.
		return fElement == null ? super.getText() : super.getText() + " - " + fElement.getName(); //$NON-NLS-1$
	}
}
