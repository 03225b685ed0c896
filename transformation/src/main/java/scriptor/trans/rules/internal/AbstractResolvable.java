package scriptor.trans.rules.internal;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import com.mia.common.Resolvable;
import com.mia.common.ResolveException;

/**
 * Base of the elements of a loaded project: a name, a documentation, the last error met when it
 * was resolved, the listeners of its changes, and whether it was removed.
 */
public abstract class AbstractResolvable implements Resolvable {

	/**
	 * PropertyChangeSupport sends no event when the old and new values are equal and not null.
	 */
	private final PropertyChangeSupport fSupport = new PropertyChangeSupport(this);

	private String fName;

	private String fDocumentation;

	private ResolveException fLastError;

	/**
	 * Starts unlocked, so clearError works until clearing is locked.
	 */
	private boolean fCanClearLastError = true;

	private boolean fRemoved;

	protected AbstractResolvable(final String name) {
		fName = name;
	}

	public String getName() {
		return fName;
	}

	public void setName(final String name) {
		String old = fName;
		fName = name;
		fSupport.firePropertyChange("name", old, name); //$NON-NLS-1$
	}

	public String getQualifiedName() {
		return getName();
	}

	public String getDocumentation() {
		return fDocumentation;
	}

	public void setDocumentation(final String documentation) {
		String old = fDocumentation;
		fDocumentation = documentation;
		fSupport.firePropertyChange("documentation", old, documentation); //$NON-NLS-1$
	}

	/** Elements of installed bundles cannot be changed; workspace ones can. */
	public boolean isReadOnly() {
		// Returns false here; subclasses override it.
		return false;
	}

	public ResolveException getLastError() {
		return fLastError;
	}

	public void setLastError(final ResolveException error) {
		ResolveException old = fLastError;
		fLastError = error;
		fSupport.firePropertyChange(LAST_ERROR, old, error);
	}

	/**
	 * Clears the last error, unless clearing is locked.
	 * 
	 * @param force
	 *            clears even while clearing is locked
	 */
	public void clearError(final boolean force) {
		// While clearing is locked, only a forced call clears the error.
		if (force || fCanClearLastError) {
			setLastError(null);
		}
	}

	/** Locks or unlocks the clearing of the last error, while a build collects errors. */
	public void setCanClearLastError(final boolean canClear) {
		fCanClearLastError = canClear;
	}

	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		fSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		fSupport.removePropertyChangeListener(listener);
	}

	protected void firePropertyChange(final String property, final Object oldValue, final Object newValue) {
		fSupport.firePropertyChange(property, oldValue, newValue);
	}

	public boolean isRemoved() {
		return fRemoved;
	}

	/** Marks the element removed. */
	public void remove() {
		// Only the first call fires the removed event; later calls do nothing.
		if (!fRemoved) {
			fRemoved = true;
			fSupport.firePropertyChange("removed", false, true); //$NON-NLS-1$
		}
	}

	/**
	 * @param ancestor
	 *            an element
	 * @param element
	 *            another element
	 * @return whether the element is the ancestor or belongs to it: a rule to its parent rule and
	 *         rule set, a query or an action to its rule, a service to its provider, a step or a
	 *         model declaration to its unit, a unit to its project
	 */
	public static boolean isDescendant(final Resolvable ancestor, final Object element) {
		// The element itself counts, so every element is its own descendant. The walk ends when an
		// owner is null.
		for (Object current = element; current != null; current = getOwner(current)) {
			if (current == ancestor) {
				return true;
			}
		}
		return false;
	}

	private static Object getOwner(final Object element) {
		if (element instanceof scriptor.trans.rules.Rule) {
			scriptor.trans.rules.Rule rule = (scriptor.trans.rules.Rule) element;
			// A nested rule reaches its rule set only through its top rule.
			return rule.getParentRule() == null ? rule.getRuleSet() : rule.getParentRule();
		}
		if (element instanceof scriptor.trans.rules.QARulePart) {
			return ((scriptor.trans.rules.QARulePart) element).getRule();
		}
		if (element instanceof scriptor.trans.rules.Service) {
			return ((scriptor.trans.rules.Service) element).getContainer();
		}
		if (element instanceof scriptor.trans.rules.ScenarioElement) {
			return ((scriptor.trans.rules.ScenarioElement) element).getScenario();
		}
		if (element instanceof scriptor.trans.rules.ModelDeclaration) {
			return ((scriptor.trans.rules.ModelDeclaration) element).getUnit();
		}
		if (element instanceof scriptor.trans.rules.ServiceSetImport) {
			return ((scriptor.trans.rules.ServiceSetImport) element).getContainer();
		}
		// A project has no owner here, so the chain stops at it.
		if (element instanceof scriptor.trans.rules.ProjectUnit) {
			return ((scriptor.trans.rules.ProjectUnit) element).getProject();
		}
		return null;
	}

	@Override
	public String toString() {
		return getName();
	}
}
