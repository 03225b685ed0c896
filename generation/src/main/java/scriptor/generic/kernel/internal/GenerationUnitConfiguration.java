package scriptor.generic.kernel.internal;

import com.mia.resource.MiaResource;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

import scriptor.generic.Scriptor;
import scriptor.generic.common.EvaluationException;
import scriptor.generic.common.ILaunchable;
import scriptor.generic.generation.IGenerationUnitData;
import scriptor.generic.generation.IGenerationUnitDataManager;

/**
 * A launch configuration that runs chosen package elements on chosen model objects: they are the
 * unit data registered under the configuration's id.
 */
public class GenerationUnitConfiguration extends AbstractGenerationConfiguration {

	public GenerationUnitConfiguration(final ILaunchConfiguration configuration, final Scriptor scriptor) {
		super(configuration, scriptor);
	}

	/**
	 * @return the unit data of the configuration, <code>null</code> when none is registered.
	 */
	public IGenerationUnitData getUnitData() throws CoreException {
		return IGenerationUnitDataManager.INSTANCE.getData(getString(GENERATION_UNIT_DATA_ID));
	}

	/**
	 * Checks too that the unit has elements and objects.
	 */
	@Override
	public void checkCanEvaluate() throws EvaluationException, CoreException {
		super.checkCanEvaluate();
		IGenerationUnitData data = getUnitData();
		// Unit data that was never registered is reported as having nothing to run.
		if (data == null || data.getElements().isEmpty()) {
			throw new EvaluationException("The unit generation " + getName() + " has no template or scenario to run"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (data.getObjects().isEmpty()) {
			throw new EvaluationException("The unit generation " + getName() + " has no model element to run on"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Moves the unit's objects to the loaded model (the same objects, found again by their URI
	 * fragment when the model was reloaded) and registers it as the unit's model.
	 */
	@Override
	public void updateAdditionalData(final MiaResource model) throws CoreException {
		IGenerationUnitData data = getUnitData();
		if (data == null || model == null) {
			return;
		}
		List<EObject> objects = new ArrayList<EObject>();
		for (EObject object : data.getObjects()) {
			// An object already in this model is kept as it is. Any other object is looked up by
			// its URI fragment, and one the model no longer has is dropped without error.
			EObject found = object.eResource() == model ? object : model.getEObject(EcoreUtil.getURI(object).fragment());
			if (found != null) {
				objects.add(found);
			}
		}
		// This registers under the same id, so getUnitData() afterwards gives the objects of this
		// model. createLaunchable reads them back that way.
		IGenerationUnitDataManager.INSTANCE.register(getString(GENERATION_UNIT_DATA_ID), data.getElements(), objects, model);
	}

	/**
	 * @return the unit on its objects, writing into the configuration's directory.
	 */
	@Override
	public ILaunchable createLaunchable(final MiaResource model) throws EvaluationException {
		try {
			// After this check, getUnitData() is not null and has elements and objects.
			checkCanEvaluate();
			IGenerationUnitData data = getUnitData();
			GenerationUnitImpl result = GenerationUnitImpl.createFromPackageElements(getProject(), data.getElements());
			result.setObjects(data.getObjects());
			result.setGenerationDirectory(getTargetGenerationDirectory());
			return result;
		} catch (CoreException e) {
			throw new EvaluationException(e.getMessage(), e);
		}
	}
}
