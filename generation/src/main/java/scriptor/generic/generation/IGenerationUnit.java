package scriptor.generic.generation;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.PackageElement;

/**
 * A unit generation: package elements (file templates or scenarios) run on model objects.
 */
public interface IGenerationUnit extends ILaunchableUnitGeneration {

	List<PackageElement> getElements();

	List<EObject> getObjects();

	/**
	 * Replaces the objects the elements run on.
	 */
	void setObjects(List<EObject> objects);
}
