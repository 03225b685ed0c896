package scriptor.trans.io.model;

import org.eclipse.emf.common.util.EList;

/**
 * An element of the unit model (see BasicUnitModelFactory).
 */
public interface BasicServiceSet extends BasicProjectUnit, BasicServiceProvider {
	@SuppressWarnings("unchecked")
	default EList<String> getMetaModels() {
		// Copied as they are into the catalog artefact by the reader.
		return (EList<String>) eGet(eClass().getEStructuralFeature("metaModels")); //$NON-NLS-1$
	}
}
