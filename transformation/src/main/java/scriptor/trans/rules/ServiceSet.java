/*
 * A unit that keeps, in order, the IDs of the metamodels its services work on, wrapped as
 * ServiceSetMetaModel entries built from the stored BasicServiceSet. Adding or removing an entry
 * fires a "metaModels" property change, with the entry as the new or old value. toBasicUnit writes
 * the header and the IDs back for saving.
 */
package scriptor.trans.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;

import scriptor.trans.io.model.BasicProjectUnit;
import scriptor.trans.io.model.BasicServiceSet;
import scriptor.trans.io.model.BasicUnitModelFactory;

/**
 * A service set: services that work on the elements of some metamodels, imported by other units.
 */
public class ServiceSet extends ProjectUnit {

	private final List<ServiceSetMetaModel> fMetaModels = new ArrayList<ServiceSetMetaModel>();

	public ServiceSet(final Project project, final MSTransformationArtefact artefact, final BasicServiceSet unit) {
		super(project, artefact, unit);
		// Each stored ID becomes one entry in stored order; repeated IDs are kept.
		for (String metaModel : unit.getMetaModels()) {
			fMetaModels.add(new ServiceSetMetaModel(this, metaModel));
		}
	}

	public static String kind() {
		return "service set"; //$NON-NLS-1$
	}

	public String getKind() {
		return kind();
	}

	public List<ServiceSetMetaModel> getMetaModels() {
		// Read-only view, so changes go through addMetaModel and removeMetaModel and listeners
		// hear them.
		return Collections.unmodifiableList(fMetaModels);
	}

	/** Adds the metamodel of an ID to those the services use. */
	public ServiceSetMetaModel addMetaModel(final String metaModelID) {
		ServiceSetMetaModel metaModel = new ServiceSetMetaModel(this, metaModelID);
		fMetaModels.add(metaModel);
		firePropertyChange("metaModels", null, metaModel); //$NON-NLS-1$
		return metaModel;
	}

	public void removeMetaModel(final ServiceSetMetaModel metaModel) {
		// ServiceSetMetaModel has no equals, so only this same entry matches; another entry with
		// the same ID stays and no event fires.
		if (fMetaModels.remove(metaModel)) {
			firePropertyChange("metaModels", metaModel, null); //$NON-NLS-1$
		}
	}

	/** Removes every import of the service set. */
	public void clearImportSet() {
		// Iterates a copy because each remove() calls removeImport on this unit, which changes the
		// list being walked.
		for (ServiceSetImport serviceSetImport : new ArrayList<ServiceSetImport>(getImports())) {
			serviceSetImport.remove();
		}
	}

	@Override
	public BasicProjectUnit toBasicUnit() {
		BasicServiceSet result = BasicUnitModelFactory.eINSTANCE.createServiceSet();
		writeHeader(result);
		for (ServiceSetMetaModel metaModel : fMetaModels) {
			result.getMetaModels().add(metaModel.getMetaModelID());
		}
		return result;
	}
}
