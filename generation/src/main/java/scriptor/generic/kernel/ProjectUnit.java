package scriptor.generic.kernel;

import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;

/**
 * A file of a generation project (a package or a profile) with the artefact describing it.
 */
public interface ProjectUnit {

	/**
	 * At loading the artefact receives its bundle name, its path relative to the project root and
	 * its name.
	 */
	MSGenerationArtefact getArtefact();
}
