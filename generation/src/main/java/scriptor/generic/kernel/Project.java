package scriptor.generic.kernel;

import com.mia.common.ResolveManager;
import com.mia.resource.NoSuchMetaObjectException;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.kernel.internal.BasicProfilesManager;
import scriptor.generic.profiles.BasicProfile;

/**
 * A loaded generation project: the packages and profiles of a bundle (installed or in the
 * workspace), for one metamodel.
 */
public class Project {

	private final ProjectManager manager;

	private final String bundleSymbolicName;

	private final MetamodelDefinition metamodel;

	private final boolean system;

	/**
	 * In the order the packages were added, which is the file order.
	 */
	private final List<Package> packages = new ArrayList<Package>();

	private final List<Profile> profiles = new ArrayList<Profile>();

	private final MetamodelScriptsManager scriptsManager;

	private final BasicProfilesManager profilesManager;

	private final ResolveManager resolveManager = new ResolveManager();

	/**
	 * @param system whether the project comes from an installed bundle (read-only).
	 */
	public Project(final ProjectManager manager, final String bundleSymbolicName, final MetamodelDefinition metamodel,
			final boolean system) {
		this.manager = manager;
		this.bundleSymbolicName = bundleSymbolicName;
		this.metamodel = metamodel;
		this.system = system;
		// Both managers get this project while it is still being built.
		this.scriptsManager = new MetamodelScriptsManager(this, metamodel);
		this.profilesManager = new BasicProfilesManager(this);
	}

	public String getName() {
		return bundleSymbolicName;
	}

	public String getBundleSymbolicName() {
		return bundleSymbolicName;
	}

	public MetamodelDefinition getMetamodelDefinition() {
		return metamodel;
	}

	public boolean isSystem() {
		return system;
	}

	public MetamodelScriptsManager getMMScriptsContainer() {
		return scriptsManager;
	}

	public BasicProfilesManager getBasicProfilesManager() {
		return profilesManager;
	}

	/**
	 * @return the packages by priority: those of the profiles first, in profile order, then the
	 *         others in file order.
	 * @param withExtended whether the packages extended by them come too (they are in the project).
	 */
	public List<Package> getListPackages(final boolean withExtended) {
		List<Package> result = new ArrayList<Package>();
		for (Profile profile : profiles) {
			for (String name : profile.getBasicProfile().getPackageNames()) {
				Package pkg = getPackage(name);
				// Names of packages the project lacks are skipped, and each package appears once.
				// Profile [B, X] with packages [A, B, C] gives [B, A, C].
				if (pkg != null && !result.contains(pkg)) {
					result.add(pkg);
				}
			}
		}
		for (Package pkg : packages) {
			if (!result.contains(pkg)) {
				result.add(pkg);
			}
		}
		return result;
	}

	/**
	 * Adds a package read from the project's files.
	 */
	public void addPackage(final Package pkg) {
		packages.add(pkg);
	}

	/**
	 * @return the packages in file order.
	 */
	public Iterator<Package> getPackages() {
		// A copy, so adding packages while iterating does not disturb the caller, and the
		// iterator's remove leaves the project unchanged.
		return new ArrayList<Package>(packages).iterator();
	}

	public ProjectManager getProjectManager() {
		return manager;
	}

	/**
	 * @return the manager dispatching the resolution changes of the project's elements.
	 */
	public ResolveManager getResolveManager() {
		return resolveManager;
	}

	/**
	 * @return whether the project has a profile.
	 */
	public boolean hasProfile() {
		return !profiles.isEmpty();
	}

	/**
	 * @return the profiles in file order.
	 */
	public Iterator<Profile> getProfiles() {
		return new ArrayList<Profile>(profiles).iterator();
	}

	/**
	 * Adds a profile read from the project's files.
	 */
	public void addProfile(final BasicProfile profile) {
		profiles.add(new Profile(profile));
	}

	public Iterator<ProjectUnit> getProjectUnits() {
		// A copy of the packages, each seen as a project unit.
		return new ArrayList<ProjectUnit>(packages).iterator();
	}

	public Package getPackage(final String name) {
		for (Package pkg : packages) {
			// The first package of that name in file order. A null name finds nothing.
			if (pkg.getName().equals(name)) {
				return pkg;
			}
		}
		return null;
	}

	/**
	 * @return the loaded package of an artefact (by name), or <code>null</code>.
	 */
	public Package getPackage(final MSPackage artefact) {
		return getPackage(artefact.getName());
	}

	/**
	 * @return the public scenario of that name, by package priority, or <code>null</code>.
	 */
	public Scenario getScenario(final String name) {
		for (Package pkg : getListPackages(true)) {
			for (Scenario scenario : pkg.getScenarios()) {
				// The first scenario of that name by package priority wins, whatever its
				// meta-object.
				if (scenario.getName().equals(name)) {
					return scenario;
				}
			}
		}
		return null;
	}

	/**
	 * @param metaObject the simple or unambiguous name of the meta-object the scenario is on.
	 * @return the scenario of that name on that meta-object, by package priority, or <code>null</code>.
	 */
	public Scenario getScenario(final String name, final String metaObject) {
		for (Package pkg : getListPackages(true)) {
			for (Scenario scenario : pkg.getScenarios(name)) {
				MetaObjectFacade facade = scenario.getMetaObjectFacade();
				// Scenarios whose meta-object is missing from the metamodel are skipped.
				if (facade != null && (metaObject.equals(facade.getMetaObject().getName())
						|| metaObject.equals(facade.getMetaObjectUnambiguousName()))) {
					return scenario;
				}
			}
		}
		return null;
	}

	/**
	 * @return the actions of that signature in the project's packages, by package priority.
	 */
	public List<MOFAction> getActions(final ManageableAction.Signature signature) {
		List<MOFAction> result = new ArrayList<MOFAction>();
		for (Package pkg : getListPackages(true)) {
			result.addAll(pkg.getActions(signature));
		}
		return result;
	}

	/**
	 * @return the scenarios of that visibility, by package priority.
	 */
	public List<Scenario> getScenarios(final VisibilityKind visibility) {
		List<Scenario> result = new ArrayList<Scenario>();
		for (Package pkg : getListPackages(true)) {
			for (Scenario scenario : pkg.getScenarios()) {
				if (scenario.getVisibility() == visibility) {
					result.add(scenario);
				}
			}
		}
		return result;
	}

	/**
	 * @return the actions of a meta-object (by name), with the inherited ones.
	 */
	public List<MOFAction> getActions(final String metaObject) {
		try {
			// An unknown meta-object gives an empty list instead of an exception.
			return scriptsManager.getMetaObjectFacade(metaObject).getAllActions();
		} catch (NoSuchMetaObjectException e) {
			return new ArrayList<MOFAction>();
		}
	}

	/**
	 * @return the meta-class of an object as the project's metamodel sees it.
	 */
	public EClass getExtendedEClass(final EObject object) {
		return object.eClass();
	}

	public StatisticsProperties getProjectProperties() {
		return new StatisticsProperties(packages);
	}

	/**
	 * Forgets the project: the next loading reads its files again.
	 */
	public void remove() {
		// Packages are flagged before the manager forgets the project, so anyone still holding
		// them sees them removed.
		for (Package pkg : packages) {
			pkg.setRemoved();
		}
		manager.forget(this);
	}

	@Override
	public String toString() {
		return bundleSymbolicName;
	}
}
