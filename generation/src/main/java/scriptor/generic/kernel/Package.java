package scriptor.generic.kernel;

import com.mia.internal.core.resource.ProjectUnitLock;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

import scriptor.generic.io.PackageWriter;
import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicFileTemplate;
import scriptor.generic.packages.BasicMacro;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.packages.BasicPackageElement;
import scriptor.generic.packages.BasicScenario;
import scriptor.generic.packages.BasicService;

/**
 * A loaded generation package: its elements as actions and scenarios of the project's meta-objects.
 */
public class Package implements ProjectUnit {

	/** Name of the property changed when the package is modified or saved. */
	public static final String PROPERTY_MODIFIED = "modified"; //$NON-NLS-1$

	private final Project project;

	private final BasicPackage basic;

	private final MSPackage artefact;

	private final Map<BasicPackageElement, PackageElement> elements = new IdentityHashMap<BasicPackageElement, PackageElement>();

	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	private boolean modified;

	private boolean removed;

	private IContainer actionContainer;

	public Package(final Project project, final BasicPackage basic, final MSPackage artefact) {
		this.project = project;
		this.basic = basic;
		this.artefact = artefact;
	}

	public BasicPackage getBasicPackage() {
		return basic;
	}

	public String getName() {
		return basic.getName();
	}

	public Project getProject() {
		return project;
	}

	public MSPackage getArtefact() {
		return artefact;
	}

	public MetamodelDefinition getMetamodelDefinition() {
		return project.getMetamodelDefinition();
	}

	public MetamodelScriptsManager getMetamodelScriptsManager() {
		return project.getMMScriptsContainer();
	}

	/**
	 * @return the element over an element read from the file (always the same object).
	 */
	public PackageElement getPackageElement(final BasicPackageElement element) {
		PackageElement result = elements.get(element);
		if (result == null) {
			if (element instanceof BasicScenario) {
				result = new Scenario(this, (BasicScenario) element);
			} else if (element instanceof BasicFileTemplate) {
				result = new FileTemplate(this, (BasicAction) element);
			} else if (element instanceof BasicMacro) {
				result = new Macro(this, (BasicAction) element);
			} else if (element instanceof BasicService) {
				result = new MacroService(this, (BasicAction) element);
			} else {
				result = new Template(this, (BasicAction) element);
			}
			elements.put(element, result);
		}
		return result;
	}

	public List<PackageElement> getPackageElements() {
		List<PackageElement> result = new ArrayList<PackageElement>();
		for (BasicPackageElement element : basic.getBasicElements()) {
			result.add(getPackageElement(element));
		}
		return result;
	}

	/**
	 * @return the templates, file templates, macros and services.
	 */
	public List<MOFAction> getActions() {
		List<MOFAction> result = new ArrayList<MOFAction>();
		for (PackageElement element : getPackageElements()) {
			if (!(element instanceof Scenario)) {
				result.add((MOFAction) element);
			}
		}
		return result;
	}

	/**
	 * @return the actions of that signature, whatever their meta-object.
	 */
	public List<MOFAction> getActions(final ManageableAction.Signature signature) {
		List<MOFAction> result = new ArrayList<MOFAction>();
		for (MOFAction action : getActions()) {
			if (action.getSignature().equals(signature)) {
				result.add(action);
			}
		}
		return result;
	}

	/**
	 * @return the action of that signature on the meta-object named, or <code>null</code>.
	 */
	public MOFAction getAction(final String metaObject, final ManageableAction.Signature signature) {
		for (MOFAction action : getActions(signature)) {
			if (metaObject.equals(action.getBasicElement().getMetaObject())) {
				return action;
			}
		}
		return null;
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
	 * @return the scenarios of the project that may call the elements of this package: those of
	 *         this package and of the packages extending it.
	 */
	public List<Scenario> getPotentialUsageInScenarios() {
		List<Scenario> result = new ArrayList<Scenario>();
		for (Package pkg : project.getListPackages(true)) {
			if (pkg.getPackageHierarchy().contains(this)) {
				result.addAll(pkg.getScenarios());
			}
		}
		return result;
	}

	/**
	 * @return the packages this one extends, nearest first.
	 */
	public List<Package> getExtendedPackages() {
		List<Package> result = new ArrayList<Package>();
		Package current = this;
		while (current.basic.getSuperPackageName() != null) {
			current = project.getPackage(current.basic.getSuperPackageName());
			if (current == null || result.contains(current)) {
				break;
			}
			result.add(current);
		}
		return result;
	}

	/**
	 * @return this package then the packages it extends.
	 */
	public List<Package> getPackageHierarchy() {
		List<Package> result = new ArrayList<Package>();
		result.add(this);
		result.addAll(getExtendedPackages());
		return result;
	}

	/**
	 * @return whether the package comes from an installed bundle rather than the workspace.
	 */
	public boolean isSystem() {
		return project.isSystem();
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(final boolean modified) {
		boolean old = this.modified;
		this.modified = modified;
		listeners.firePropertyChange(PROPERTY_MODIFIED, old, modified);
	}

	public boolean isRemoved() {
		return removed;
	}

	void setRemoved() {
		removed = true;
	}

	public IContainer getActionContainer() {
		return actionContainer;
	}

	/**
	 * @param actionContainer the folder receiving the compiled services.
	 */
	public void setActionContainer(final IContainer actionContainer) {
		this.actionContainer = actionContainer;
	}

	/**
	 * @return the package name as a Java identifier (for the classes of its services).
	 */
	public String getJavaName() {
		StringBuilder result = new StringBuilder();
		for (char c : getName().toCharArray()) {
			result.append(Character.isJavaIdentifierPart(c) ? c : '_');
		}
		if (result.length() == 0 || !Character.isJavaIdentifierStart(result.charAt(0))) {
			result.insert(0, '_');
		}
		return result.toString();
	}

	/**
	 * @return the counts of the package's elements.
	 */
	public StatisticsProperties getPackageProperties() {
		return new StatisticsProperties(java.util.Collections.singletonList(this));
	}

	/**
	 * Writes the package to a workspace file and marks it unmodified.
	 */
	public void save(final IFile file) throws IOException, CoreException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new PackageWriter(basic.getLock() == null ? ProjectUnitLock.NOT_LOCKED : basic.getLock()).fileOut(basic,
				basic.getMetamodel(), out);
		if (file.exists()) {
			file.setContents(new ByteArrayInputStream(out.toByteArray()), true, true, null);
		} else {
			file.create(new ByteArrayInputStream(out.toByteArray()), true, null);
		}
		setModified(false);
	}

	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	@Override
	public String toString() {
		return getName();
	}
}
