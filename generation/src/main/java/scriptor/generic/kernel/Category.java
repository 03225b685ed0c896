package scriptor.generic.kernel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * A category of a meta-object: a named group of its actions and scenarios, across the packages of
 * the project.
 */
public class Category {

	private final MetaObjectFacade metaObject;

	private String name;

	private boolean removed;

	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	Category(final MetaObjectFacade metaObject, final String name) {
		this.metaObject = metaObject;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public MetaObjectFacade getMetaObject() {
		return metaObject;
	}

	/**
	 * @return the elements of the category in the packages given.
	 */
	public List<PackageElement> getPackageElements(final List<Package> packages) {
		List<PackageElement> result = new ArrayList<PackageElement>();
		for (Package pkg : packages) {
			for (PackageElement element : pkg.getPackageElements()) {
				// Elements match by the meta-object's name and the category name as strings, not
				// by object identity.
				if (element.getBasicElement().getMetaObject().equals(metaObject.getMetaObject().getName())
						&& name.equals(element.getBasicElement().getCategory())) {
					result.add(element);
				}
			}
		}
		return result;
	}

	public List<PackageElement> getPackageElements() {
		return getPackageElements(metaObject.getManager().getProject().getListPackages(true));
	}

	public List<MOFAction> getActions() {
		List<MOFAction> result = new ArrayList<MOFAction>();
		for (PackageElement element : getPackageElements()) {
			// Scenarios count as MOFActions here, so they are kept out of the actions and returned
			// by getScenarios instead.
			if (element instanceof MOFAction && !(element instanceof Scenario)) {
				result.add((MOFAction) element);
			}
		}
		return result;
	}

	public List<Scenario> getScenarios() {
		List<Scenario> result = new ArrayList<Scenario>();
		for (PackageElement element : getPackageElements()) {
			if (element instanceof Scenario) {
				result.add((Scenario) element);
			}
		}
		return result;
	}

	/**
	 * @return the action of that signature in the category, or <code>null</code>.
	 */
	public MOFAction getAction(final ManageableAction.Signature signature) {
		// Each call recomputes the elements across all packages, then searches them one by one.
		for (MOFAction action : getActions()) {
			if (action.getSignature().equals(signature)) {
				return action;
			}
		}
		return null;
	}

	/**
	 * @return whether every element of the category belongs to a system package (read-only); an
	 *         empty category is not.
	 */
	public boolean isSystem() {
		List<PackageElement> elements = getPackageElements();
		for (PackageElement element : elements) {
			if (!element.isSystem()) {
				return false;
			}
		}
		// An empty category is not a system category, even though no element contradicts it.
		return !elements.isEmpty();
	}

	public boolean isRemoved() {
		return removed;
	}

	/**
	 * Renames the category and every element filed in it.
	 */
	public void rename(final String newName) {
		String old = name;
		// Elements are found by the old name, so they must be renamed before the name field
		// changes.
		for (PackageElement element : getPackageElements()) {
			element.getBasicElement().setCategory(newName);
			// The owning package is marked modified so the new category is saved.
			element.getPackage().setModified(true);
		}
		// Changing the name earlier would make getPackageElements above find nothing.
		name = newName;
		listeners.firePropertyChange("name", old, newName); //$NON-NLS-1$
	}

	/**
	 * Removes the category and its elements.
	 */
	public void remove() {
		// Elements are removed while the category can still find them, before it is flagged and
		// dropped from its meta-object.
		for (PackageElement element : getPackageElements()) {
			element.remove();
		}
		removed = true;
		metaObject.removeCategory(this);
		// Listeners hear of the removal only after the elements and the category are gone.
		listeners.firePropertyChange("removed", false, true); //$NON-NLS-1$
	}

	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	@Override
	public String toString() {
		return name;
	}
}
