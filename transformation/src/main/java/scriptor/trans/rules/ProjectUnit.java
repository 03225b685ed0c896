package scriptor.trans.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;

import com.mia.resource.VisibilityKind;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.kernel.compiler.internal.DefaultActionCompiler;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;

import scriptor.trans.common.Documentable;
import scriptor.trans.io.WriterFactory;
import scriptor.trans.io.model.BasicImport;
import scriptor.trans.io.model.BasicParameter;
import scriptor.trans.io.model.BasicProjectUnit;
import scriptor.trans.io.model.BasicService;
import scriptor.trans.io.model.BasicServiceProvider;
import scriptor.trans.io.model.BasicUnitModelFactory;
import scriptor.trans.rules.internal.AbstractResolvable;

/**
 * A unit of a project, read from its unit file: a rule set, a service set or a scenario. It holds
 * its own services and imports service sets.
 */
public abstract class ProjectUnit extends AbstractResolvable implements ServiceProvider, Documentable {

	private final Project fProject;

	private final MSTransformationArtefact fArtefact;

	private final List<ServiceSetImport> fImports = new ArrayList<ServiceSetImport>();

	private final List<Service> fServices = new ArrayList<Service>();

	private boolean fModified;

	private boolean fClosing;

	protected ProjectUnit(final Project project, final MSTransformationArtefact artefact, final BasicProjectUnit unit) {
		// The unit's name is the one its unit file gives.
		super(unit.getName());
		fProject = project;
		fArtefact = artefact;
		setDocumentation(unit.getDocumentation());
		for (BasicImport basicImport : unit.getImports()) {
			// Imports are kept by name, in file order.
			fImports.add(new ServiceSetImport(this, basicImport.getName()));
		}
		if (unit instanceof BasicServiceProvider) {
			// Only units whose file model is a service provider hold services.
			fServices.addAll(createServices(this, (BasicServiceProvider) unit));
		}
		// Added last, so setting the documentation above does not mark a fresh unit modified. A
		// LAST_ERROR change is not an edit; save() clears the flag.
		addPropertyChangeListener(event -> {
			if (!LAST_ERROR.equals(event.getPropertyName())) {
				fModified = true;
			}
		});
	}

	/**
	 * Creates the services of a provider as its unit file holds them.
	 */
	static List<Service> createServices(final ServiceProvider container, final BasicServiceProvider provider) {
		List<Service> result = new ArrayList<Service>();
		for (BasicService basic : provider.getServices()) {
			ServiceFactory factory = ServiceFactory.getFactory(basic.getKind());
			if (factory == null) {
				// One unknown kind fails the whole provider: none of its services is made.
				throw new IllegalArgumentException("Unknown service language \"" + basic.getKind() + "\" of " + basic.getName()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			List<Service.Parameter> parameters = new ArrayList<Service.Parameter>();
			for (BasicParameter parameter : basic.getParameters()) {
				parameters.add(new Service.Parameter(parameter.getName(), TypeKind.parse(parameter.getTypeKind(), parameter.getTypeName())));
			}
			Service service = factory.createService(container, basic.getName(), parameters.toArray(new Service.Parameter[parameters.size()]),
					TypeKind.parse(basic.getReturnTypeKind(), basic.getReturnTypeName()), basic.getBody(), visibility(basic.getVisibility()));
			service.setDocumentation(basic.getDocumentation());
			service.setEnabled(basic.isEnabled());
			result.add(service);
		}
		return result;
	}

	static VisibilityKind visibility(final String name) {
		for (VisibilityKind kind : VisibilityKind.values()) {
			// Matched case-insensitively on either the display name or the constant name.
			if (kind.getName().equalsIgnoreCase(name) || kind.name().equalsIgnoreCase(name)) {
				return kind;
			}
		}
		// An unknown or null name falls back to PUBLIC.
		return VisibilityKind.PUBLIC;
	}

	/**
	 * Writes services into a provider of the unit model.
	 */
	static void writeServices(final List<Service> services, final BasicServiceProvider provider) {
		for (Service service : services) {
			BasicService basic = BasicUnitModelFactory.eINSTANCE.createService();
			basic.setName(service.getName());
			basic.setDocumentation(service.getDocumentation());
			basic.setKind(service.getFactory().getKind());
			basic.setBody(service.getBody());
			basic.setEnabled(service.isEnabled());
			// Written by display name, which visibility(String) reads back.
			basic.setVisibility(service.getVisibility().getName());
			basic.setReturnTypeKind(service.getReturnType().getKind());
			basic.setReturnTypeName(service.getReturnType().getTypeName());
			for (Service.Parameter parameter : service.getParameters()) {
				BasicParameter basicParameter = BasicUnitModelFactory.eINSTANCE.createParameter();
				basicParameter.setName(parameter.getName());
				basicParameter.setTypeKind(parameter.getType().getKind());
				basicParameter.setTypeName(parameter.getType().getTypeName());
				basic.getParameters().add(basicParameter);
			}
			provider.getServices().add(basic);
		}
	}

	/** Links the unit to the other units of its project once they are all loaded. */
	protected void resolve() {
		// Binding waits until every unit of the project is loaded, so a service can reach units
		// read after its own.
		for (Service service : fServices) {
			service.bind();
		}
	}

	public Project getProject() {
		return fProject;
	}

	public ProjectUnit getUnit() {
		return this;
	}

	public MSTransformationArtefact getArtefact() {
		return fArtefact;
	}

	@Override
	public String getQualifiedName() {
		return getName();
	}

	/** The workspace file of the unit, or null for a unit of an installed bundle. */
	public IFile getWorkspaceFile() {
		// A unit without an artefact was not read from a file, so it has no workspace file.
		return fArtefact == null || !Platform.isRunning() ? null : IArtefactUtils.INSTANCE.getWorkspaceFile(fArtefact);
	}

	@Override
	public boolean isReadOnly() {
		// Read-only only for a unit from a file outside the workspace. A unit without an artefact
		// stays editable.
		return fArtefact != null && getWorkspaceFile() == null;
	}

	public List<Service> getServices() {
		return Collections.unmodifiableList(fServices);
	}

	/**
	 * Adds a service of this unit.
	 */
	public Service addService(final ServiceFactory factory, final String name, final Service.Parameter[] parameters,
			final TypeKind returnType, final String body, final VisibilityKind visibility) {
		Service service = factory.createService(this, name, parameters, returnType, body, visibility);
		fServices.add(service);
		// Like every property change but LAST_ERROR, this marks the unit modified.
		firePropertyChange("services", null, service); //$NON-NLS-1$
		return service;
	}

	void removeService(final Service service) {
		if (fServices.remove(service)) {
			firePropertyChange("services", service, null); //$NON-NLS-1$
		}
	}

	/**
	 * Finds a service of the unit or of the service sets it imports, by name and number of
	 * parameters.
	 * 
	 * @param visibility
	 *            the visibility wanted, null for any
	 * @return the service found and whether it has that visibility, or null
	 */
	public Service.FindResult findService(final String name, final int parameterCount, final VisibilityKind visibility) {
		// Search order: the unit itself, then the imported service sets in import order. Imports
		// that name no service set are skipped.
		List<ServiceProvider> scope = new ArrayList<ServiceProvider>();
		scope.add(this);
		for (ServiceSetImport serviceSetImport : fImports) {
			if (serviceSetImport.getServiceSet() != null) {
				scope.add(serviceSetImport.getServiceSet());
			}
		}
		Service.FindResult found = null;
		for (ServiceProvider provider : scope) {
			for (Service service : provider.getServices()) {
				// Matched by name and number of parameters only, not by parameter types.
				if (service.getName().equals(name) && service.getParameters().length == parameterCount) {
					boolean visible = visibility == null || service.getVisibility() == visibility;
					if (visible) {
						// The first service with the wanted visibility wins at once.
						return new Service.FindResult(service, true);
					}
					// Otherwise the first match in search order is kept with false, so a caller
					// can tell "exists but not visible" from "absent" (null).
					if (found == null) {
						found = new Service.FindResult(service, false);
					}
				}
			}
		}
		return found;
	}

	public List<ServiceSetImport> getImports() {
		return Collections.unmodifiableList(fImports);
	}

	public ServiceSetImport getImport(final String name) {
		for (ServiceSetImport serviceSetImport : fImports) {
			if (serviceSetImport.getName().equals(name)) {
				return serviceSetImport;
			}
		}
		return null;
	}

	public ServiceSetImport addImport(final String serviceSetName) {
		// Importing a name twice gives the existing import and fires no event.
		ServiceSetImport result = getImport(serviceSetName);
		if (result == null) {
			result = new ServiceSetImport(this, serviceSetName);
			fImports.add(result);
			firePropertyChange("imports", null, result); //$NON-NLS-1$
		}
		return result;
	}

	void removeImport(final ServiceSetImport serviceSetImport) {
		if (fImports.remove(serviceSetImport)) {
			firePropertyChange("imports", serviceSetImport, null); //$NON-NLS-1$
		}
	}

	/** The service sets of the project this unit does not import yet. */
	public List<ServiceSet> getImportableServiceSets() {
		List<ServiceSet> result = new ArrayList<ServiceSet>();
		for (ServiceSet serviceSet : fProject.getServiceSetList()) {
			// A service set never lists itself.
			if (serviceSet != this && getImport(serviceSet.getName()) == null) {
				result.add(serviceSet);
			}
		}
		return result;
	}

	/** The Java package of the sources generated from the unit's services. */
	public String getJavaPackageName() {
		return DefaultActionCompiler.getJavaPackageName(getName());
	}

	/** The folder of the generated sources of the project, or null outside the workspace. */
	public IContainer getActionContainer() {
		return fProject.getActionContainer();
	}

	/** Removes the Java problem markers of the unit's file and generated sources. */
	public void clearAllJavaMarkers() {
		IFile file = getWorkspaceFile();
		try {
			if (file != null && file.exists()) {
				// Problem markers of every subtype, on the unit file alone.
				file.deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
			}
		} catch (CoreException ex) {
			// the markers stay
		}
	}

	public boolean isModified() {
		return fModified;
	}

	public boolean isClosing() {
		return fClosing;
	}

	public void setClosing(final boolean closing) {
		fClosing = closing;
	}

	/** The unit in the unit file format. */
	public abstract BasicProjectUnit toBasicUnit();

	protected void writeHeader(final BasicProjectUnit unit) {
		unit.setName(getName());
		unit.setDocumentation(getDocumentation());
		for (ServiceSetImport serviceSetImport : fImports) {
			BasicImport basicImport = BasicUnitModelFactory.eINSTANCE.createImport();
			basicImport.setName(serviceSetImport.getName());
			unit.getImports().add(basicImport);
		}
		if (unit instanceof BasicServiceProvider) {
			writeServices(fServices, (BasicServiceProvider) unit);
		}
	}

	/**
	 * Writes the unit into a workspace file.
	 */
	public void save(final IFile file) throws CoreException {
		WriterFactory.createBasicWriter().write(toBasicUnit(), file);
		// Cleared only after the write returns; a failed write leaves the unit modified.
		fModified = false;
	}

	@Override
	public void remove() {
		// The unit is removed first, then each of its services.
		super.remove();
		for (Service service : fServices) {
			service.remove();
		}
	}
}
