package scriptor.generic.generation;

import com.mia.resource.MiaResource;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.PackageElement;

/**
 * What a unit generation runs: package elements, the model objects they run on and their model.
 */
public interface IGenerationUnitData {

	/**
	 * Registered data holds copies: later changes to the caller's lists do not show here.
	 */
	List<PackageElement> getElements();

	List<EObject> getObjects();

	/**
	 * @return the model of the objects, may be <code>null</code>.
	 */
	MiaResource getModel();
}
