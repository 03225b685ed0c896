package scriptor.generic.kernel;

import com.mia.resource.NoSuchMetaObjectException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.List;

import scriptor.generic.common.Documentable;
import scriptor.generic.packages.BasicFileTemplate;
import scriptor.generic.packages.BasicMacro;
import scriptor.generic.packages.BasicPackageElement;
import scriptor.generic.packages.BasicScenario;
import scriptor.generic.packages.BasicScript;
import scriptor.generic.packages.BasicService;

/**
 * An element of a loaded package (scenario, text template, file template, macro or service), over
 * the element read from the package file.
 */
public abstract class PackageElement implements Documentable {

	/** Name of the property changed when the element is renamed, modified or removed. */
	public static final String PROPERTY_ELEMENT = "element"; //$NON-NLS-1$

	private final Package pkg;

	private final BasicPackageElement basic;

	private boolean removed;

	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	protected PackageElement(final Package pkg, final BasicPackageElement basic) {
		this.pkg = pkg;
		this.basic = basic;
	}

	/**
	 * @return the kinds written in package files, in the order the views list them.
	 */
	public static List<String> getKinds() {
		return Arrays.asList(BasicScenario.kind(), BasicScript.kind(), BasicFileTemplate.kind(), BasicMacro.kind(),
				BasicService.kind());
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
			return pkg.getMetamodelScriptsManager().getMetaObjectFacade(basic.getMetaObject());
		} catch (NoSuchMetaObjectException e) {
			return null;
		}
	}

	public Category getCategory() {
		return getMetaObjectFacade().getCategory(basic.getCategory());
	}

	public String getDocumentation() {
		return basic.getDocumentation();
	}

	public void setDocumentation(final String documentation) {
		String old = getDocumentation();
		basic.setDocumentation(documentation);
		changed(old, documentation);
	}

	/**
	 * @return <code>package::MetaObject::name</code>.
	 */
	public String getQualifiedName() {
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
		pkg.getBasicPackage().getBasicElements().remove(basic);
		removed = true;
		pkg.setModified(true);
		changed(this, null);
	}

	public boolean hasError() {
		return false;
	}

	public boolean hasWarning() {
		return false;
	}

	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	/**
	 * Tells the listeners and the package that the element changed.
	 */
	protected void changed(final Object oldValue, final Object newValue) {
		pkg.setModified(true);
		listeners.firePropertyChange(PROPERTY_ELEMENT, oldValue, newValue);
	}

	@Override
	public String toString() {
		return getQualifiedName();
	}
}
