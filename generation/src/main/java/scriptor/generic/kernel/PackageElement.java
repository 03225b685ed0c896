package scriptor.generic.kernel;

import com.mia.common.Resolvable;
import com.mia.common.ResolveException;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.core.internal.utils.IProjectUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

import scriptor.generic.common.Documentable;
import scriptor.generic.packages.BasicPackageElement;

/**
 * An element of a loaded package (scenario, text template, file template, macro or service), over
 * the element read from the package file.
 */
public abstract class PackageElement implements Documentable, Resolvable {

	/** Name of the property changed when the element is renamed, modified or removed. */
	public static final String PROPERTY_ELEMENT = "element"; //$NON-NLS-1$

	private final Package pkg;

	private final BasicPackageElement basic;

	private boolean removed;

	private ResolveException lastError;

	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	protected PackageElement(final Package pkg, final BasicPackageElement basic) {
		this.pkg = pkg;
		this.basic = basic;
	}

	/**
	 * @return the kind of the element as the views group it ("Scenarios", "Text Templates", "File
	 *         Templates", "Macros", "Services").
	 */
	public String getKinds() {
		// "Macro" gives "Macros".
		return getKind() + 's';
	}

	/**
	 * @return the element as read from the package file.
	 */
	public BasicPackageElement getBasicElement() {
		return basic;
	}

	public String getName() {
		return basic.getName();
	}

	/**
	 * @return the kind shown to users ("Scenario", "Text Template", "File Template", "Macro", "Service").
	 */
	public String getKind() {
		return basic.getRealKind();
	}

	public Package getPackage() {
		return pkg;
	}

	/**
	 * @return the meta-object of the element, or <code>null</code> when the metamodel has no
	 *         meta-class of that name.
	 */
	public MetaObjectFacade getMetaObjectFacade() {
		try {
			// The meta-object name stored in the file may match no meta-class; then there is no
			// facade, and getCategory returns null too.
			return pkg.getMetamodelScriptsManager().getMetaObjectFacade(basic.getMetaObject());
		} catch (NoSuchMetaObjectException e) {
			return null;
		}
	}

	public Category getCategory() {
		MetaObjectFacade facade = getMetaObjectFacade();
		return facade == null ? null : facade.getCategory(basic.getCategory());
	}

	public String getDocumentation() {
		return basic.getDocumentation();
	}

	public void setDocumentation(final String documentation) {
		String old = getDocumentation();
		basic.setDocumentation(documentation);
		// changed marks the package modified even when the text is the same.
		changed(old, documentation);
	}

	/**
	 * @return <code>package::MetaObject::name</code>.
	 */
	public String getQualifiedName() {
		// Uses the meta-object name as stored, even when the metamodel has no such meta-class.
		return pkg.getName() + "::" + basic.getMetaObject() + "::" + getName(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return whether the element belongs to a system package (read-only).
	 */
	public boolean isSystem() {
		return pkg.isSystem();
	}

	public boolean isRemoved() {
		return removed;
	}

	/**
	 * Removes the element from its package.
	 */
	public void remove() {
		// The element leaves the file's list, but the package keeps its wrapper.
		pkg.getBasicPackage().getBasicElements().remove(basic);
		removed = true;
		pkg.setModified(true);
		// Old value this and new value null let listeners tell a removal from an edit.
		changed(this, null);
	}

	@Override
	public boolean hasError() {
		return Resolvable.super.hasError();
	}

	@Override
	public boolean hasWarning() {
		return Resolvable.super.hasWarning();
	}

	@Override
	public ResolveException getLastError() {
		return lastError;
	}

	/**
	 * Sets the last resolution problem of the element, told to its listeners and to the project's
	 * resolve manager.
	 */
	public void setLastError(final ResolveException error) {
		ResolveException old = lastError;
		lastError = error;
		PropertyChangeEvent event = new PropertyChangeEvent(this, LAST_ERROR, old, error);
		listeners.firePropertyChange(event);
		pkg.getResolveManager().firePropertyChange(event);
	}

	/**
	 * Clears the last resolution problem before the element is removed, so that the views showing
	 * the problems forget it.
	 */
	public void unsetLastErrorBeforeElementRemoval() {
		// Only when an error is set, so clearing sends no event for nothing.
		if (lastError != null) {
			setLastError(null);
		}
	}

	/**
	 * @return the path of the virtual resource of the element in its workspace project, or
	 *         <code>null</code> when it has none.
	 */
	public IPath getVirtualLocation() {
		// With null here, getVirtualResource returns null unless a subclass gives a location.
		return null;
	}

	/**
	 * @return the folder of the virtual resource of the element in its workspace project, or
	 *         <code>null</code> when the package is not in the workspace.
	 */
	public IResource getVirtualResource() {
		IPath location = getVirtualLocation();
		if (location == null) {
			return null;
		}
		try {
			// The workspace project is found by the bundle's symbolic name. A lookup failure gives
			// null rather than an exception.
			IProject project = IProjectUtils.findProjectBySymbolicName(pkg.getArtefact().getBundleSymbolicName());
			return project == null ? null : project.getFolder(location);
		} catch (CoreException | IllegalStateException e) {
			return null;
		}
	}

	/**
	 * @return the elements this one may call: for a script the actions its calls reach, for a
	 *         scenario the elements of its steps and its service.
	 */
	public List<PackageElement> getPotentialCalledObjects() {
		// By default an element calls nothing, so it is never found as an invoker.
		return new ArrayList<PackageElement>();
	}

	/**
	 * @return the elements of the project that may call this one.
	 */
	public List<PackageElement> getPotentialInvokers() {
		List<PackageElement> result = new ArrayList<PackageElement>();
		for (Package other : pkg.getProject().getListPackages(true)) {
			for (PackageElement element : other.getPackageElements()) {
				// Every element of every package is asked, so the cost grows with the whole
				// project.
				if (element != this && element.getPotentialCalledObjects().contains(this)) {
					result.add(element);
				}
			}
		}
		return result;
	}

	/**
	 * @return the other declarations of this element: the elements of the same kind and signature on
	 *         the meta-object, its super-types and sub-types, in any package of the project.
	 */
	public List<PackageElement> getSynonymObjects() {
		return new ArrayList<PackageElement>();
	}

	@Override
	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	/**
	 * Tells the listeners and the package that the element changed.
	 */
	protected void changed(final Object oldValue, final Object newValue) {
		// The package is marked modified before the listeners are told, so they see it modified.
		pkg.setModified(true);
		listeners.firePropertyChange(PROPERTY_ELEMENT, oldValue, newValue);
	}

	@Override
	public String toString() {
		return getQualifiedName();
	}
}
