package scriptor.generic.kernel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;

/**
 * A meta-class of the project's metamodel with the scripts of the project's packages that apply to
 * it, grouped in categories.
 */
public class MetaObjectFacade {

	private final MetamodelScriptsManager manager;

	private final EClass metaObject;

	private final Map<String, Category> categories = new LinkedHashMap<String, Category>();

	MetaObjectFacade(final MetamodelScriptsManager manager, final EClass metaObject) {
		this.manager = manager;
		this.metaObject = metaObject;
	}

	public MetamodelScriptsManager getManager() {
		return manager;
	}

	public MetamodelScriptsManager getMMScriptsManager() {
		return manager;
	}

	/**
	 * @return the scenario of that name on the meta-object itself, or <code>null</code>.
	 */
	public Scenario getScenario(final String name) {
		for (Scenario scenario : getScenarios()) {
			if (scenario.getName().equals(name)) {
				return scenario;
			}
		}
		return null;
	}

	/**
	 * Checks that an action can be declared on the meta-object: no package of the project has an
	 * action of the same signature on it.
	 * 
	 * @throws DuplicateNameException when such an action exists.
	 * @throws IllegalArgumentException when the name is not valid.
	 */
	public void checkDeclaration(final ManageableAction.Declaration declaration) throws DuplicateNameException {
		// The name is checked first, so an invalid name fails before any duplicate lookup.
		String message = ScriptorActionIdentifier.checkActionIdentifier(declaration.getName());
		if (message != null) {
			throw new IllegalArgumentException(message);
		}
		// Only this meta-object itself is searched, across all packages; actions on super-types do
		// not count as duplicates.
		MOFAction existing = getAction(declaration.getSignature());
		if (existing != null) {
			throw new DuplicateNameException(this + " already has " + existing.getKind() + ' ' //$NON-NLS-1$
					+ existing.getTextualShortSignature() + " in the package " + existing.getPackage().getName()); //$NON-NLS-1$
		}
	}

	public EClass getMetaObject() {
		return metaObject;
	}

	public String getMetaObjectQualifiedName() {
		StringBuilder result = new StringBuilder(metaObject.getName());
		// Enclosing package names are prefixed outermost first: class C in package b inside a
		// gives "a.b.C".
		for (org.eclipse.emf.ecore.EPackage p = metaObject.getEPackage(); p != null; p = p.getESuperPackage()) {
			result.insert(0, '.').insert(0, p.getName());
		}
		return result.toString();
	}

	public String getMetaObjectUnambiguousName() {
		return manager.getMetamodelDefinition().getUnambiguousName(metaObject);
	}

	/**
	 * @return the categories holding elements of the meta-object, plus those added.
	 */
	public Iterator<Category> getCategories() {
		// Creates categories for every name a package gives for this meta-object, so categories
		// removed while still named come back. Insertion order is kept.
		for (Package pkg : manager.getProject().getListPackages(true)) {
			for (String name : pkg.getBasicPackage().getCategories(metaObject.getName())) {
				getCategory(name);
			}
		}
		// A copy, so iterating is not affected by categories added later.
		return new ArrayList<Category>(categories.values()).iterator();
	}

	/**
	 * @return the category of that name (created when needed).
	 */
	public Category getCategory(final String name) {
		Category result = categories.get(name);
		if (result == null) {
			result = new Category(this, name);
			categories.put(name, result);
		}
		return result;
	}

	public Category addCategory(final String name) {
		return getCategory(name);
	}

	void removeCategory(final Category category) {
		categories.remove(category.getName());
	}

	/**
	 * @return the elements of the meta-object in the project's packages, by package priority.
	 */
	public List<PackageElement> getPackageElements() {
		List<PackageElement> result = new ArrayList<PackageElement>();
		for (Package pkg : manager.getProject().getListPackages(true)) {
			for (PackageElement element : pkg.getPackageElements()) {
				// Matched on the meta-class's simple name only.
				if (metaObject.getName().equals(element.getBasicElement().getMetaObject())) {
					result.add(element);
				}
			}
		}
		return result;
	}

	/**
	 * @return the actions (not scenarios) of the meta-object itself.
	 */
	public List<MOFAction> getActions() {
		List<MOFAction> result = new ArrayList<MOFAction>();
		for (PackageElement element : getPackageElements()) {
			if (element instanceof MOFAction && !(element instanceof Scenario)) {
				result.add((MOFAction) element);
			}
		}
		return result;
	}

	/**
	 * @return the actions of the meta-object and those inherited from its super-types that it does
	 *         not redefine.
	 */
	public List<MOFAction> getAllActions() {
		List<MOFAction> result = new ArrayList<MOFAction>();
		List<ManageableAction.Signature> seen = new ArrayList<ManageableAction.Signature>();
		// Self first, then super-types nearest first, packages in priority order. The first action
		// of a signature wins, so a redefinition hides the inherited one.
		for (MetaObjectFacade type : getSelfAndSuperTypes()) {
			for (MOFAction action : type.getActions()) {
				if (!seen.contains(action.getSignature())) {
					seen.add(action.getSignature());
					result.add(action);
				}
			}
		}
		return result;
	}

	/**
	 * @param kind the simple name of an action class ("Template", "FileTemplate", "Macro", "MacroService").
	 * @return the actions of {@link #getAllActions()} of that class.
	 */
	public List<MOFAction> getAllActionsOfType(final String kind) {
		List<MOFAction> result = new ArrayList<MOFAction>();
		for (MOFAction action : getAllActions()) {
			// Exact simple name: sub-classes of the named class do not match.
			if (action.getClass().getSimpleName().equals(kind)) {
				result.add(action);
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
	 * @return the action of that signature on the meta-object itself, or <code>null</code>.
	 */
	public MOFAction getAction(final ManageableAction.Signature signature) {
		for (MOFAction action : getActions()) {
			if (action.getSignature().equals(signature)) {
				return action;
			}
		}
		return null;
	}

	/**
	 * @return the action of that signature on the meta-object or its nearest super-type, or
	 *         <code>null</code>.
	 */
	public MOFAction getActionNamed(final ManageableAction.Signature signature) {
		// The first match walking up from self, nearest super-type first.
		for (MetaObjectFacade type : getSelfAndSuperTypes()) {
			MOFAction found = type.getAction(signature);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public List<MetaObjectFacade> getAllSuperTypes() {
		List<MetaObjectFacade> result = new ArrayList<MetaObjectFacade>();
		// In the order getEAllSuperTypes gives, not by distance.
		for (EClass superType : metaObject.getEAllSuperTypes()) {
			result.add(manager.getMetaObjectFacade(superType));
		}
		return result;
	}

	/**
	 * @return the meta-object then its super-types, nearest first.
	 */
	public List<MetaObjectFacade> getSelfAndSuperTypes() {
		List<MetaObjectFacade> result = new ArrayList<MetaObjectFacade>();
		result.add(this);
		// Walks the super-types level by level. A type already listed is skipped along with its
		// super-types, so with D extending B and C, both extending A, the order is D, B, C, A.
		List<EClass> level = new ArrayList<EClass>(metaObject.getESuperTypes());
		while (!level.isEmpty()) {
			List<EClass> next = new ArrayList<EClass>();
			for (EClass type : level) {
				MetaObjectFacade facade = manager.getMetaObjectFacade(type);
				if (!result.contains(facade)) {
					result.add(facade);
					next.addAll(type.getESuperTypes());
				}
			}
			level = next;
		}
		return result;
	}

	/**
	 * @return the meta-objects whose direct super-types include this one.
	 */
	public List<MetaObjectFacade> getSubTypes() {
		List<MetaObjectFacade> result = new ArrayList<MetaObjectFacade>();
		// Scans all facades of the manager for those naming this one as a direct super-type.
		for (MetaObjectFacade facade : manager.getMetaObjectFacades()) {
			if (facade.metaObject.getESuperTypes().contains(metaObject)) {
				result.add(facade);
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return getMetaObjectUnambiguousName();
	}
}
