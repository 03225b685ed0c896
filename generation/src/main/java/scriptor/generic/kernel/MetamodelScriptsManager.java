package scriptor.generic.kernel;

import com.mia.resource.MiaResource;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.metamodel.MetamodelDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;

import scriptor.generic.Scriptor;

/**
 * The meta-objects of a project's metamodel, each with the scripts that apply to it.
 */
public class MetamodelScriptsManager {

	private final Project project;

	private final MetamodelDefinition metamodel;

	private final ActionManager actionManager = new ActionManager();

	/**
	 * One facade per meta-class, created on first request and kept for the manager's life, so
	 * callers always get the same object for a meta-class. The map keeps creation order.
	 */
	private final Map<EClass, MetaObjectFacade> facades = new LinkedHashMap<EClass, MetaObjectFacade>();

	public MetamodelScriptsManager(final Project project, final MetamodelDefinition metamodel) {
		this.project = project;
		this.metamodel = metamodel;
	}

	public Project getProject() {
		return project;
	}

	/**
	 * @return the engine the project was loaded for, <code>null</code> when there is none.
	 */
	public Scriptor getScriptor() {
		return project.getProjectManager().getScriptor();
	}

	/**
	 * @return the checker of the names of the actions.
	 */
	public ActionManager getActionManager() {
		return actionManager;
	}

	/**
	 * Forgets the project (its image): the next loading reads its files again.
	 */
	public void discardProjectImage(final Project discarded) {
		project.getProjectManager().discardProjectImage(discarded);
	}

	/**
	 * Makes the objects of a model known by the meta-objects of the project's metamodel, with the
	 * meta-classes the project's profiles give them: the meta-objects of the model's classes are
	 * created.
	 */
	public void reaffectMetaObjectsWithProfiles(final MiaResource model) {
		// getAllContents walks the whole tree, not only the top objects. Nothing is returned: the
		// loop only creates the facades of the classes it meets.
		for (java.util.Iterator<org.eclipse.emf.ecore.EObject> it = model.getAllContents(); it.hasNext();) {
			getMetaObjectFacade(project.getExtendedEClass(it.next()));
		}
	}

	public MetamodelDefinition getMetamodelDefinition() {
		return metamodel;
	}

	public MetaObjectFacade getMetaObjectFacade(final EClass eClass) {
		// Created on first request, so a meta-class never asked for has no facade.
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
		// A null name is reported like an unknown one, before equals is called on it.
		if (name == null) {
			throw new NoSuchMetaObjectException(name, metamodel.getName());
		}
		// The first meta-class in metamodel order whose simple or unambiguous name matches wins,
		// so a simple name shared by two meta-classes resolves to the first.
		for (EClass eClass : metamodel.getAllMetaObjects()) {
			if (name.equals(eClass.getName()) || name.equals(metamodel.getUnambiguousName(eClass))) {
				return getMetaObjectFacade(eClass);
			}
		}
		// This pass creates the facade of every meta-object as a side effect.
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
		// A fresh list on each call, in metamodel order.
		List<MetaObjectFacade> result = new ArrayList<MetaObjectFacade>();
		for (EClass eClass : metamodel.getAllMetaObjects()) {
			result.add(getMetaObjectFacade(eClass));
		}
		return result;
	}
}
