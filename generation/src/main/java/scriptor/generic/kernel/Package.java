package scriptor.generic.kernel;

import com.mia.common.Resolvable;
import com.mia.common.ResolveException;
import com.mia.common.ResolveManager;
import com.mia.internal.core.resource.ProjectUnitLock;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;

import java.beans.PropertyChangeEvent;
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

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.io.PackageWriter;
import scriptor.generic.kernel.internal.FileTemplateImpl;
import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicFileTemplate;
import scriptor.generic.packages.BasicMacro;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.packages.BasicPackageElement;
import scriptor.generic.packages.BasicScenario;
import scriptor.generic.packages.BasicScript;
import scriptor.generic.packages.BasicService;

/**
 * A loaded generation package: its elements as actions and scenarios of the project's meta-objects.
 */
public class Package implements ProjectUnit, Resolvable {

	/** Name of the property changed when the package is modified or saved. */
	public static final String PROPERTY_MODIFIED = "modified"; //$NON-NLS-1$

	private final Project project;

	private final BasicPackage basic;

	private final MSPackage artefact;

	/**
	 * Keyed by the element object itself rather than by equals, so each element read from the file
	 * has exactly one wrapper. Entries are never removed here, so a removed element keeps its
	 * wrapper.
	 */
	private final Map<BasicPackageElement, PackageElement> elements = new IdentityHashMap<BasicPackageElement, PackageElement>();

	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	private boolean modified;

	private boolean removed;

	private IContainer actionContainer;

	private ResolveException lastError;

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
			// An element that is not a scenario, file template, macro or service is taken as a
			// text template. It must then be a BasicAction or the cast fails.
			if (element instanceof BasicScenario) {
				result = new Scenario(this, (BasicScenario) element);
			} else if (element instanceof BasicFileTemplate) {
				result = new FileTemplateImpl(this, (BasicAction) element);
			} else if (element instanceof BasicMacro) {
				result = new Macro(this, (BasicAction) element);
			} else if (element instanceof BasicService) {
				result = new MacroService(this, (BasicAction) element);
			} else {
				result = new Template(this, (BasicAction) element);
			}
			// Caching keeps the wrapper unique, so listeners and errors set on it stay with the
			// element.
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
			// Every element that is not a scenario is cast as an action.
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
			// Compared with the meta-object name stored in the file, so metaObject must not be
			// null. The first match in file order wins.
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
		// Every package whose hierarchy holds this one, this package included.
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
		// Stops at a super-package the project lacks or at a package already met, so a cycle ends.
		// A extends B extends A gives [B, A] for A.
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
		// PropertyChangeSupport sends nothing when the old and new values are equal, so listeners
		// only hear real changes.
		boolean old = this.modified;
		this.modified = modified;
		listeners.firePropertyChange(PROPERTY_MODIFIED, old, modified);
	}

	public boolean isRemoved() {
		return removed;
	}

	/**
	 * Set only by Project.remove, and never cleared.
	 */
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
		// Each character that is not allowed in a Java identifier becomes '_'. "3d-gen" gives
		// "3d_gen", then "_3d_gen" below.
		for (char c : getName().toCharArray()) {
			result.append(Character.isJavaIdentifierPart(c) ? c : '_');
		}
		// An empty name or one that starts with a digit gets a leading '_'.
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
		// A package without a lock is written as not locked.
		new PackageWriter(basic.getLock() == null ? ProjectUnitLock.NOT_LOCKED : basic.getLock()).fileOut(basic,
				basic.getMetamodel(), out);
		// The whole content is written to memory first, so a writer failure leaves the file
		// untouched.
		if (file.exists()) {
			file.setContents(new ByteArrayInputStream(out.toByteArray()), true, true, null);
		} else {
			file.create(new ByteArrayInputStream(out.toByteArray()), true, null);
		}
		// Reached only when the write succeeded; after an exception the package stays modified.
		setModified(false);
	}

	/**
	 * @return <code>project::package</code>.
	 */
	@Override
	public String getQualifiedName() {
		return project.getName() + "::" + getName(); //$NON-NLS-1$
	}

	@Override
	public String getKind() {
		return "Package"; //$NON-NLS-1$
	}

	@Override
	public ResolveException getLastError() {
		return lastError;
	}

	/**
	 * Sets the last resolution problem of the package, told to its listeners and to the project's
	 * resolve manager.
	 */
	public void setLastError(final ResolveException error) {
		ResolveException old = lastError;
		lastError = error;
		// One event is sent both to the package's listeners and to the project's resolve manager.
		PropertyChangeEvent event = new PropertyChangeEvent(this, LAST_ERROR, old, error);
		listeners.firePropertyChange(event);
		getResolveManager().firePropertyChange(event);
	}

	/**
	 * @return the manager dispatching the resolution changes of the project's elements.
	 */
	public ResolveManager getResolveManager() {
		return project.getResolveManager();
	}

	/**
	 * @return the package extending this one (the first one of the project), or <code>null</code>.
	 */
	public PackageExtension getExtension() {
		List<Package> extensions = getPackageExtensions();
		// getPackageExtensions returns only PackageExtension instances, so the cast holds. The
		// first one in file order is returned.
		return extensions.isEmpty() ? null : (PackageExtension) extensions.get(0);
	}

	/**
	 * @return the packages of the project that extend this one directly.
	 */
	public List<Package> getPackageExtensions() {
		List<Package> result = new ArrayList<Package>();
		for (java.util.Iterator<Package> it = project.getPackages(); it.hasNext();) {
			Package pkg = it.next();
			// Only direct extensions, matched by the super-package name stored in the file.
			if (pkg instanceof PackageExtension && getName().equals(pkg.basic.getSuperPackageName())) {
				result.add(pkg);
			}
		}
		return result;
	}

	/**
	 * @return whether another package of the project extends this one.
	 */
	public boolean isExtended() {
		return getExtension() != null;
	}

	/**
	 * @return the actions of this package and of the packages it extends.
	 */
	public List<MOFAction> getAllActionsInContainer() {
		List<MOFAction> result = new ArrayList<MOFAction>();
		// This package comes first, so its actions come before those of the packages it extends.
		for (Package pkg : getPackageHierarchy()) {
			result.addAll(pkg.getActions());
		}
		return result;
	}

	/**
	 * @return the scenarios of this package of that name (one per meta-object at most).
	 */
	public List<Scenario> getScenarios(final String name) {
		List<Scenario> result = new ArrayList<Scenario>();
		for (Scenario scenario : getScenarios()) {
			if (scenario.getName().equals(name)) {
				result.add(scenario);
			}
		}
		return result;
	}

	/**
	 * @return the scenario of this package of that name on that meta-object, or <code>null</code>.
	 */
	public Scenario getScenario(final String name, final MetaObjectFacade metaObject) {
		// Looked up by the meta-object's simple name, as stored in the file.
		BasicScenario scenario = basic.getBasicScenario(name, metaObject.getMetaObject().getName());
		return scenario == null ? null : (Scenario) getPackageElement(scenario);
	}

	/**
	 * Checks that an action can be declared in the package: its name is a valid identifier and
	 * the package has no action of the same signature on the same meta-object.
	 * 
	 * @throws DuplicateNameException when such an action exists.
	 * @throws IllegalArgumentException when the name is not valid.
	 */
	public void checkDeclaration(final IActionDeclaration declaration) throws DuplicateNameException {
		// The name is checked before duplicates, so an invalid name always gives
		// IllegalArgumentException.
		String message = ScriptorActionIdentifier.checkActionIdentifier(declaration.getName());
		if (message != null) {
			throw new IllegalArgumentException(message);
		}
		// Only this package is searched, not the packages it extends or those extending it.
		MOFAction existing = getAction(declaration.getCategory().getMetaObject().getMetaObject().getName(),
				declaration.getSignature());
		if (existing != null) {
			throw new DuplicateNameException("The package " + getName() + " already has " + existing.getKind() + ' ' //$NON-NLS-1$ //$NON-NLS-2$
					+ existing.getTextualShortSignature() + " on " + declaration.getCategory().getMetaObject()); //$NON-NLS-1$
		}
	}

	/**
	 * Checks that a scenario of that name can be declared on the meta-object in the package.
	 * 
	 * @throws DuplicateNameException when the package has a scenario of that name on it.
	 * @throws IllegalArgumentException when the name is not valid.
	 */
	public void checkScenarioDeclaration(final MetaObjectFacade metaObject, final String name) throws DuplicateNameException {
		String message = ScriptorActionIdentifier.checkActionIdentifier(name);
		if (message != null) {
			throw new IllegalArgumentException(message);
		}
		// Same rule as checkDeclaration: one scenario of a name per meta-object in this package.
		if (basic.getBasicScenario(name, metaObject.getMetaObject().getName()) != null) {
			throw new DuplicateNameException("The package " + getName() + " already has the scenario " + name + " on " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ metaObject);
		}
	}

	public Template addTemplate(final IActionDeclaration declaration, final String source) {
		return (Template) add(new BasicScript(), declaration, source);
	}

	public FileTemplate addFileTemplate(final IActionDeclaration declaration, final String source) {
		return (FileTemplate) add(new BasicFileTemplate(), declaration, source);
	}

	public Macro addMacro(final IActionDeclaration declaration, final String source) {
		return (Macro) add(new BasicMacro(), declaration, source);
	}

	/**
	 * @param returnMeta the meta-object of the objects the service returns, <code>null</code> to
	 *        keep the declared return type.
	 */
	public MacroService addService(final IActionDeclaration declaration, final String source, final MetaObjectFacade returnMeta) {
		MacroService result = (MacroService) add(new BasicService(), declaration, source);
		if (returnMeta != null) {
			result.setReturnMeta(returnMeta);
		}
		return result;
	}

	/**
	 * Nothing here checks the name or duplicates; checkDeclaration does.
	 */
	private MOFAction add(final BasicAction action, final IActionDeclaration declaration, final String source) {
		// Every field is set before the element joins the package and gets its wrapper.
		action.setName(declaration.getName());
		action.setMetaObject(declaration.getCategory().getMetaObject().getMetaObject().getName());
		action.setCategory(declaration.getCategory().getName());
		ManageableAction.Parameter[] parameters = declaration.getParameters();
		BasicAction.BasicParameter[] basicParameters = new BasicAction.BasicParameter[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			// Parameter and return types are stored as their toString text.
			basicParameters[i] = new BasicAction.BasicParameter(parameters[i].getName(), parameters[i].getType().toString());
		}
		action.setParameters(basicParameters);
		action.setReturnType(declaration.getReturnType().toString());
		action.setSource(source);
		basic.getBasicElements().add(action);
		setModified(true);
		// getPackageElement maps each action kind to its wrapper (BasicScript to Template, for
		// example), so the callers' casts hold.
		return (MOFAction) getPackageElement(action);
	}

	/**
	 * Adds a scenario launched on the meta-object of its category.
	 */
	public Scenario addScenario(final String name, final Category category, final VisibilityKind visibility) {
		BasicScenario scenario = new BasicScenario();
		scenario.setName(name);
		scenario.setMetaObject(category.getMetaObject().getMetaObject().getName());
		scenario.setCategory(category.getName());
		scenario.setVisibility(visibility);
		basic.getBasicElements().add(scenario);
		setModified(true);
		// The wrapper is created only after the scenario is in the package's elements.
		return (Scenario) getPackageElement(scenario);
	}

	@Override
	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	@Override
	public String toString() {
		return getName();
	}
}
