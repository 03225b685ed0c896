package scriptor.generic.kernel;

import com.mia.resource.NoSuchMetaObjectException;
import com.mia.metamodel.MetamodelDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;

/**
 * The meta-objects of a project's metamodel, each with the scripts that apply to it.
 */
public class MetamodelScriptsManager {

	private final Project project;

	private final MetamodelDefinition metamodel;

	private final Map<EClass, MetaObjectFacade> facades = new LinkedHashMap<EClass, MetaObjectFacade>();

	public MetamodelScriptsManager(final Project project, final MetamodelDefinition metamodel) {
		this.project = project;
		this.metamodel = metamodel;
	}

	public Project getProject() {
		return project;
	}

	public MetamodelDefinition getMetamodelDefinition() {
		return metamodel;
	}

	public MetaObjectFacade getMetaObjectFacade(final EClass eClass) {
		MetaObjectFacade result = facades.get(eClass);
		if (result == null) {
			result = new MetaObjectFacade(this, eClass);
			facades.put(eClass, result);
		}
		return result;
	}

	/**
	 * @param name a simple, unambiguous or qualified meta-class name.
	 * @return the meta-object, or <code>null</code> when the metamodel has no such meta-class.
	 */
	public MetaObjectFacade getMetaObjectFacade(final String name) throws NoSuchMetaObjectException {
		if (name == null) {
			throw new NoSuchMetaObjectException(name, metamodel.getName());
		}
		for (EClass eClass : metamodel.getAllMetaObjects()) {
			if (name.equals(eClass.getName()) || name.equals(metamodel.getUnambiguousName(eClass))) {
				return getMetaObjectFacade(eClass);
			}
		}
		for (MetaObjectFacade facade : getMetaObjectFacades()) {
			if (name.equals(facade.getMetaObjectQualifiedName())) {
				return facade;
			}
		}
		throw new NoSuchMetaObjectException(name, metamodel.getName());
	}

	/**
	 * @return every meta-object of the metamodel.
	 */
	public List<MetaObjectFacade> getMetaObjectFacades() {
		List<MetaObjectFacade> result = new ArrayList<MetaObjectFacade>();
		for (EClass eClass : metamodel.getAllMetaObjects()) {
			result.add(getMetaObjectFacade(eClass));
		}
		return result;
	}
}
