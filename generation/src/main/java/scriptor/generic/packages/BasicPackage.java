package scriptor.generic.packages;

import com.mia.internal.core.resource.ProjectUnitLock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A generation package as read from or written to its .pkg file: its name, metamodel, extended
 * package, documentation, and the elements it holds.
 */
public class BasicPackage {

	private String name;

	private String metamodel;

	private String superPackageName;

	private String documentation = ""; //$NON-NLS-1$

	private ProjectUnitLock lock;

	private final List<BasicPackageElement> elements = new ArrayList<BasicPackageElement>();

	private final List<String> cacheMetamodelImports = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getMetamodel() {
		return metamodel;
	}

	public void setMetamodel(final String metamodel) {
		this.metamodel = metamodel;
	}

	/**
	 * @return the name of the package this one extends, or <code>null</code>.
	 */
	public String getSuperPackageName() {
		return superPackageName;
	}

	public void setSuperPackageName(final String superPackageName) {
		// Empty text is stored as null, so "extends nothing" has one form and the getter never
		// returns "".
		this.superPackageName = superPackageName == null || superPackageName.length() == 0 ? null : superPackageName;
	}

	public String getDocumentation() {
		return documentation;
	}

	public void setDocumentation(final String documentation) {
		// Null is stored as empty text, so getDocumentation() never returns null.
		this.documentation = documentation == null ? "" : documentation; //$NON-NLS-1$
	}

	public ProjectUnitLock getLock() {
		return lock;
	}

	public void setLock(final ProjectUnitLock lock) {
		this.lock = lock;
	}

	/**
	 * @return the Java imports of the metamodel kept in the file, used to compile the services
	 *         when the metamodel itself is not installed.
	 */
	public List<String> getCacheMetamodelImports() {
		// This is the field itself, so callers change the kept imports through it.
		return cacheMetamodelImports;
	}

	/**
	 * @return every element, in file order (modifiable).
	 */
	public List<BasicPackageElement> getBasicElements() {
		return elements;
	}

	/**
	 * @return the actions (templates, file templates, macros and services).
	 */
	public List<BasicAction> getBasicActions() {
		// A new list on each call, in file order. Changing it leaves the package's elements as
		// they are.
		List<BasicAction> result = new ArrayList<BasicAction>();
		for (BasicPackageElement element : elements) {
			if (element instanceof BasicAction) {
				result.add((BasicAction) element);
			}
		}
		return result;
	}

	public List<BasicScenario> getBasicScenarios() {
		List<BasicScenario> result = new ArrayList<BasicScenario>();
		for (BasicPackageElement element : elements) {
			if (element instanceof BasicScenario) {
				result.add((BasicScenario) element);
			}
		}
		return result;
	}

	/**
	 * @return the scenario of that name on that meta-object, or <code>null</code>.
	 */
	public BasicScenario getBasicScenario(final String scenarioName, final String metaObject) {
		// The first match in file order wins if two scenarios share a name and meta-object.
		// scenarioName and metaObject must not be null, as equals is called on them.
		for (BasicScenario scenario : getBasicScenarios()) {
			if (scenarioName.equals(scenario.getName()) && metaObject.equals(scenario.getMetaObject())) {
				return scenario;
			}
		}
		return null;
	}

	/**
	 * @return the names of the categories holding elements of the meta-object, in file order.
	 */
	public List<String> getCategories(final String metaObject) {
		List<String> result = new ArrayList<String>();
		for (BasicPackageElement element : elements) {
			// Each category appears once, at the place of its first element.
			if (metaObject.equals(element.getMetaObject()) && !result.contains(element.getCategory())) {
				result.add(element.getCategory());
			}
		}
		return result;
	}

	/**
	 * @param sortByName whether the result is sorted by name, else in file order.
	 * @return the elements of a kind (see the <code>kind()</code> methods) in a category of a
	 *         meta-object.
	 */
	@SuppressWarnings("unchecked")
	public <T extends BasicPackageElement> List<T> getBasicElementsFor(final String metaObject, final String category,
			final String kind, final boolean sortByName) {
		List<T> result = new ArrayList<T>();
		for (BasicPackageElement element : elements) {
			// The arguments must not be null. An element with a null meta-object or category
			// simply does not match.
			if (metaObject.equals(element.getMetaObject()) && category.equals(element.getCategory())
					&& kind.equals(element.getKind())) {
				// The kind string, not the class, selects elements. A caller whose T disagrees
				// with kind gets a ClassCastException when it reads an element.
				result.add((T) element);
			}
		}
		if (sortByName) {
			// The sort is stable, so equal names keep file order. A null name makes the comparator
			// throw NullPointerException.
			Collections.sort(result, Comparator.comparing(BasicElement::getName));
		}
		return result;
	}

	/**
	 * @param parameterCount the number of parameters of an action (ignored for scenarios).
	 * @return the element, or <code>null</code>.
	 */
	public BasicElement getBasicElement(final String metaObject, final String category, final String kind,
			final String elementName, final int parameterCount) {
		// Unsorted, so the first match in file order is returned.
		for (BasicPackageElement element : getBasicElementsFor(metaObject, category, kind, false)) {
			// Scenarios match on name only. Actions also need the same parameter count, so two
			// "print" macros with 1 and 2 parameters are told apart by parameterCount.
			if (elementName.equals(element.getName()) && (!(element instanceof BasicAction)
					|| ((BasicAction) element).getParameters().length == parameterCount)) {
				return element;
			}
		}
		return null;
	}
}
