/*
 * Holds one bundle's transformation units in a name-keyed map that keeps insertion order, so a
 * name maps to at most one unit. The manager fills it with addUnit for each unit read and then
 * calls resolve once, so that units can link to each other. Lookups by kind filter the map by
 * runtime type. Listeners registered here get "removed" when the project is dropped and
 * "projectReloadRequested" when it is discarded to be read again.
 */
package scriptor.trans.rules;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

import com.mia.common.Resolvable;
import com.mia.common.ResolveException;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.transformation.MiaTransformationPlugin;
import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.trans.trace.TracePointsManager;

import scriptor.trans.io.model.BasicProjectUnit;
import scriptor.trans.io.model.BasicRuleSet;
import scriptor.trans.io.model.BasicScenario;
import scriptor.trans.io.model.BasicServiceSet;

/**
 * A transformation project: the units of one bundle, by name.
 */
public class Project implements Resolvable {

	private final ProjectManager fManager;

	private final String fBundleSymbolicName;

	/**
	 * Insertion order decides the order of resolve and of every unit list; a unit added under an
	 * existing name takes the old one's place.
	 */
	private final Map<String, ProjectUnit> fUnits = new LinkedHashMap<String, ProjectUnit>();

	/**
	 * Set only by remove and never cleared; a removed project stays removed.
	 */
	private boolean fRemoved;

	private final TracePointsManager fTracePointsManager = new TracePointsManager();

	private final PropertyChangeSupport fSupport = new PropertyChangeSupport(this);

	Project(final ProjectManager manager, final String bundleSymbolicName) {
		fManager = manager;
		fBundleSymbolicName = bundleSymbolicName;
	}

	public ProjectManager getManager() {
		return fManager;
	}

	public String getName() {
		return fBundleSymbolicName;
	}

	public String getQualifiedName() {
		return fBundleSymbolicName;
	}

	public String getKind() {
		return "project"; //$NON-NLS-1$
	}

	/** A project has no resolution problem of its own; its units have. */
	public ResolveException getLastError() {
		return null;
	}

	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		fSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		fSupport.removePropertyChangeListener(listener);
	}

	/** Tells the listeners that the project was dropped to be read again ("projectReloadRequested"). */
	void requestReload() {
		// The old and new values differ, so the event always reaches the listeners.
		fSupport.firePropertyChange("projectReloadRequested", false, true); //$NON-NLS-1$
	}

	public String getBundleSymbolicName() {
		return fBundleSymbolicName;
	}

	public String getDocumentation() {
		return null;
	}

	/** The trace points set on the rules of the project. */
	public TracePointsManager getTracePointsManager() {
		return fTracePointsManager;
	}

	/**
	 * Adds the unit read from a unit file, in place of the unit of the same name.
	 */
	ProjectUnit addUnit(final MSTransformationArtefact artefact, final BasicProjectUnit unit) {
		ProjectUnit result;
		// The subclass is chosen from the unit model's runtime type; a model of any other kind is
		// rejected.
		if (unit instanceof BasicRuleSet) {
			result = new RuleSet(this, artefact, (BasicRuleSet) unit);
		} else if (unit instanceof BasicServiceSet) {
			result = new ServiceSet(this, artefact, (BasicServiceSet) unit);
		} else if (unit instanceof BasicScenario) {
			result = new Scenario(this, artefact, (BasicScenario) unit);
		} else {
			throw new IllegalArgumentException("Not a transformation unit: " + unit.getName()); //$NON-NLS-1$
		}
		// The new unit is stored before the old one is removed, so the name never goes missing
		// from the map. addUnit does not resolve; the caller must call resolve afterwards.
		ProjectUnit old = fUnits.put(result.getName(), result);
		if (old != null) {
			old.remove();
		}
		return result;
	}

	void removeUnit(final ProjectUnit unit) {
		// Identity check: a stale unit that addUnit already replaced does not take its replacement
		// out of the map.
		if (fUnits.get(unit.getName()) == unit) {
			fUnits.remove(unit.getName());
			unit.remove();
		}
	}

	/** Resolves every unit once all are loaded. */
	void resolve() {
		// Called after every unit is added, so a unit resolving its links finds the others
		// whatever their order.
		for (ProjectUnit unit : fUnits.values()) {
			unit.resolve();
		}
	}

	public Iterator<ProjectUnit> getProjectUnits() {
		// Iterates over a copy, so callers may add or remove units while iterating.
		return new ArrayList<ProjectUnit>(fUnits.values()).iterator();
	}

	private <T extends ProjectUnit> List<T> units(final Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (ProjectUnit unit : fUnits.values()) {
			// Example: with rule set A, service set B and rule set C stored in that order,
			// units(RuleSet.class) gives [A, C].
			if (type.isInstance(unit)) {
				result.add(type.cast(unit));
			}
		}
		return result;
	}

	public Iterator<RuleSet> getRuleSets() {
		return getRuleSetList().iterator();
	}

	public List<RuleSet> getRuleSetList() {
		return units(RuleSet.class);
	}

	public Iterator<ServiceSet> getServiceSets() {
		return getServiceSetList().iterator();
	}

	public List<ServiceSet> getServiceSetList() {
		return units(ServiceSet.class);
	}

	public Iterator<Scenario> getScenarios() {
		return units(Scenario.class).iterator();
	}

	public ProjectUnit getUnit(final String name) {
		return fUnits.get(name);
	}

	/**
	 * @throws CoreException
	 *             if the project has no unit of that artefact
	 */
	public ProjectUnit getUnit(final MSTransformationArtefact artefact) throws CoreException {
		// Looks up by the artefact's name and throws rather than return null when nothing is
		// stored under it.
		ProjectUnit result = fUnits.get(artefact.getName());
		if (result == null) {
			throw new CoreException(new Status(IStatus.ERROR, MiaTransformationPlugin.PLUGIN_ID,
					MessageFormat.format("{0} has no unit \"{1}\"", fBundleSymbolicName, artefact.getName()))); //$NON-NLS-1$
		}
		return result;
	}

	public RuleSet getRuleSet(final String name) {
		ProjectUnit unit = fUnits.get(name);
		// Returns null both when the name is unknown and when the unit under it is of another
		// kind.
		return unit instanceof RuleSet ? (RuleSet) unit : null;
	}

	public RuleSet getRuleSet(final MSRuleSet artefact) {
		return getRuleSet(artefact.getName());
	}

	public ServiceSet getServiceSet(final String name) {
		ProjectUnit unit = fUnits.get(name);
		return unit instanceof ServiceSet ? (ServiceSet) unit : null;
	}

	public ServiceSet getServiceSet(final MSServiceSet artefact) {
		return getServiceSet(artefact.getName());
	}

	public Scenario getScenario(final String name) {
		ProjectUnit unit = fUnits.get(name);
		return unit instanceof Scenario ? (Scenario) unit : null;
	}

	/** The workspace project of the bundle, or null when the bundle is installed. */
	public IProject getResource() {
		// Without a running platform there is no workspace to search, so no lookup is attempted.
		if (!Platform.isRunning()) {
			return null;
		}
		try {
			return IProjectUtils.findProjectBySymbolicName(fBundleSymbolicName);
		} catch (CoreException | RuntimeException ex) {
			return null;
		}
	}

	/** The folder of the sources generated from the services, or null outside the workspace. */
	public IContainer getActionContainer() {
		IProject project = getResource();
		try {
			// A null project gives null without asking for the generated sources folder.
			return project == null ? null : IProjectUtils.getGeneratedSourcesFolder(project);
		} catch (CoreException ex) {
			return null;
		}
	}

	public boolean isRemoved() {
		return fRemoved;
	}

	void remove() {
		// The flag is set before the units are removed and the event fires, so listeners already
		// see isRemoved() as true.
		fRemoved = true;
		for (ProjectUnit unit : fUnits.values()) {
			unit.remove();
		}
		fSupport.firePropertyChange("removed", false, true); //$NON-NLS-1$
	}

	/** The units, read-only. */
	public Map<String, ProjectUnit> getUnits() {
		// The view follows later changes to the map; callers that remove units while iterating
		// copy it first.
		return Collections.unmodifiableMap(fUnits);
	}

	@Override
	public String toString() {
		return fBundleSymbolicName;
	}
}
