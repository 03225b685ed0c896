package com.mia.studio.common.artefact.metamodel.catalog;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefactCatalog;
import com.mia.studio.common.artefact.metamodel.internal.catalog.ArtefactsCatalogManager;

import java.util.List;

/**
 * Entry point for catalog queries. INSTANCE is built when this interface is first initialised,
 * which also registers a workspace resource listener and loads every extension contribution, so
 * the workspace and extension registry must already be available.
 */
public interface IArtefactsCatalogManager {
	
	/**
	 * Singleton managing catalog operations
	 */
	public static final IArtefactsCatalogManager INSTANCE = new ArtefactsCatalogManager();

	/**
	 * Returns the artefacts catalog. This catalog contains the
	 * default artefact targets as well as those contributed by extensions
	 */
	public abstract MSArtefactCatalog getArtefactsCatalog();

	/**
	 * Computes the list of artefacts from the current workspace projects.
	 * This operation might be long (depends on the project target platform size) as it involves
	 * various checks to validate the artefacts and resolve error cases.
	 * 
	 * Those artefacts are produced by extensions. The resulting list is then
	 * cached by the catalog to prevent future need to recompute it
	 */
	public abstract List<MSArtefact> computeWorkspaceArtefacts();

	/**
	 * Drops the cached workspace artefacts so that they are recomputed on next access
	 */
	public abstract void invalidateWorkspaceArtefactsCache();

}
