package scriptor.generic.kernel;

import com.mia.resource.NoSuchMetaObjectException;

import java.util.ArrayList;
import java.util.List;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.packages.BasicGenerationStep;
import scriptor.generic.packages.BasicScenario;
import scriptor.generic.packages.BasicService;

/**
 * A scenario: steps (file templates and scenarios) run on the instances of its applicable type,
 * selected by a service when it has one.
 */
public class Scenario extends MOFAction implements GenerationStep {

	public Scenario(final Package pkg, final BasicScenario basic) {
		super(pkg, basic);
	}

	public BasicScenario getBasicScenario() {
		return (BasicScenario) getBasicElement();
	}

	/**
	 * No duplicate check is done here; rename does it.
	 */
	public void setName(final String name) {
		// The old name is read before the change so that it can be reported.
		String old = getName();
		getBasicScenario().setName(name);
		changed(old, name);
	}

	/**
	 * Renames the scenario.
	 * @throws DuplicateNameException when its package has another scenario of that name on the
	 *         same meta-object.
	 */
	public void rename(final String name) throws DuplicateNameException {
		// Keeping the same name skips the check, so the scenario never collides with itself.
		if (!name.equals(getName())) {
			getPackage().checkScenarioDeclaration(getMetaObjectFacade(), name);
		}
		setName(name);
	}

	/**
	 * Sets the meta-object the scenario is launched on.
	 */
	public void setApplicableType(final MetaObjectFacade applicableType) {
		// Only the meta-object's name is stored. getApplicableType resolves it again on each call.
		getBasicScenario().setApplicableType(applicableType.getMetaObject().getName());
		changed(null, applicableType);
	}

	/**
	 * Adds a step calling a file template on the objects of a meta-object.
	 * @param metaObject the simple or unambiguous name of the meta-object.
	 */
	public FileTemplateCall addFileTemplateCall(final String name, final String metaObject) {
		BasicGenerationStep step = new BasicGenerationStep(name, BasicGenerationStep.FILE_TEMPLATE, metaObject);
		// The step is appended after the existing steps.
		getBasicScenario().getGenerationSteps().add(step);
		changed(null, step);
		return new FileTemplateCall(this, step);
	}

	public FileTemplateCall addFileTemplateCall(final String name, final MetaObjectFacade metaObject) {
		return addFileTemplateCall(name, metaObject.getMetaObjectUnambiguousName());
	}

	/**
	 * Adds a step calling a scenario on the objects of a meta-object.
	 * @param metaObject the simple or unambiguous name of the meta-object.
	 */
	public ScenarioCall addScenarioCall(final String name, final String metaObject) {
		BasicGenerationStep step = new BasicGenerationStep(name, BasicGenerationStep.SCENARIO, metaObject);
		getBasicScenario().getGenerationSteps().add(step);
		changed(null, step);
		return new ScenarioCall(this, step);
	}

	/**
	 * Sets the service selecting the objects the steps run on.
	 * @param packageName the package of the service (the service is found by name on the
	 *        meta-object).
	 * @param metaObject the simple or unambiguous name of its meta-object.
	 */
	public void setService(final String packageName, final String metaObject, final String name) {
		// The service reference is stored as a step of the service kind.
		getBasicScenario().setServiceRef(new BasicGenerationStep(name, BasicService.kind(), metaObject));
		changed(null, name);
	}

	/**
	 * @return the elements of the steps and the service.
	 */
	@Override
	public List<PackageElement> getPotentialCalledObjects() {
		List<PackageElement> result = new ArrayList<PackageElement>();
		for (GenerationStepCall step : getGenerationSteps()) {
			// A called element is listed once even when several steps call it.
			if (step.getCalledElement() instanceof PackageElement && !result.contains(step.getCalledElement())) {
				result.add((PackageElement) step.getCalledElement());
			}
		}
		if (getService() != null) {
			result.add(getService());
		}
		return result;
	}

	@Override
	public List<PackageElement> getSynonymObjects() {
		List<PackageElement> result = new ArrayList<PackageElement>();
		// Lists same-named scenarios of every package of the project, whatever their meta-object.
		for (Package pkg : getPackage().getProject().getListPackages(true)) {
			for (Scenario scenario : pkg.getScenarios(getName())) {
				if (scenario != this) {
					result.add(scenario);
				}
			}
		}
		return result;
	}

	/**
	 * @return the meta-object the scenario is launched on.
	 */
	public MetaObjectFacade getApplicableType() {
		try {
			// An applicable type that cannot be found gives null, not an error.
			return getPackage().getMetamodelScriptsManager().getMetaObjectFacade(getBasicScenario().getApplicableType());
		} catch (NoSuchMetaObjectException e) {
			return null;
		}
	}

	/**
	 * The calls are new wrappers on every call. Changing the list does not change the scenario;
	 * use setGenerationSteps.
	 */
	public List<GenerationStepCall> getGenerationSteps() {
		List<GenerationStepCall> result = new ArrayList<GenerationStepCall>();
		for (BasicGenerationStep step : getBasicScenario().getGenerationSteps()) {
			result.add(GenerationStepCall.create(this, step));
		}
		return result;
	}

	public void setGenerationSteps(final List<GenerationStepCall> steps) {
		// The steps are cleared first, then added in the given order.
		getBasicScenario().getGenerationSteps().clear();
		for (GenerationStepCall step : steps) {
			getBasicScenario().getGenerationSteps().add(step.getBasicStep());
		}
		changed(null, steps);
	}

	/**
	 * @return whether the element can be a step of this scenario (a scenario cannot call itself).
	 */
	public boolean canAddStep(final GenerationStep step) {
		// Only a direct self-call is refused here.
		return step != this;
	}

	/**
	 * @return a step calling the scenario on its applicable type.
	 */
	public ScenarioCall createScenarioCall(final Scenario called) {
		// The call is not added to the steps. It names the called scenario and its applicable
		// type.
		return new ScenarioCall(this, new BasicGenerationStep(called.getName(), BasicGenerationStep.SCENARIO,
				called.getBasicScenario().getApplicableType()));
	}

	/**
	 * @return the call of the service selecting the objects, or <code>null</code> when the scenario
	 *         runs on the object it is launched on.
	 */
	public ServiceCall getServiceCall() {
		BasicGenerationStep ref = getBasicScenario().getServiceRef();
		// A missing service reference, or one with a null or empty name, means no service.
		return ref == null || ref.getName() == null || ref.getName().length() == 0 ? null : new ServiceCall(this, ref);
	}

	public MacroService getService() {
		ServiceCall call = getServiceCall();
		return call == null ? null : call.getCalledAction();
	}

	public void setService(final MacroService service) {
		getBasicScenario().setServiceRef(service == null ? null
				: new BasicGenerationStep(service.getName(), BasicService.kind(), service.getBasicElement().getMetaObject()));
		changed(null, service);
	}

	public VisibilityKind getVisibility() {
		return getBasicElement().getVisibility();
	}

	public void setVisibility(final VisibilityKind visibility) {
		getBasicElement().setVisibility(visibility);
		changed(null, visibility);
	}

	public boolean isPublic() {
		return getVisibility().isPublic();
	}

	/**
	 * @return the file templates a step of this scenario can call: those without parameters of
	 *         every meta-object.
	 */
	public List<FileTemplate> getPotentialCalledFileTemplates() {
		List<FileTemplate> result = new ArrayList<FileTemplate>();
		for (Package pkg : getPackage().getProject().getListPackages(true)) {
			for (MOFAction action : pkg.getActions()) {
				// Only file templates with no parameters qualify.
				if (action instanceof FileTemplate && action.getParameters().length == 0) {
					result.add((FileTemplate) action);
				}
			}
		}
		return result;
	}

	/**
	 * @return the other scenarios of the project.
	 */
	public List<Scenario> getPotentialCalledScenarios() {
		List<Scenario> result = new ArrayList<Scenario>();
		for (Package pkg : getPackage().getProject().getListPackages(true)) {
			for (Scenario scenario : pkg.getScenarios()) {
				// The comparison is by basic element, so any other wrapper of this same scenario
				// is also left out.
				if (scenario.getBasicElement() != getBasicElement()) {
					result.add(scenario);
				}
			}
		}
		return result;
	}

	/**
	 * Checks that the steps call existing elements.
	 * @param stamp when the resolution was asked (unused by the check itself).
	 * @return the names of the steps calling nothing.
	 */
	public List<String> resolve(final long stamp) {
		List<String> unresolved = new ArrayList<String>();
		for (GenerationStepCall step : getGenerationSteps()) {
			// Only the steps are checked, not the service.
			if (step.getCalledElement() == null) {
				unresolved.add(step.getBasicStep().getName());
			}
		}
		return unresolved;
	}

	// a scenario carries no script properties

	public MacroCondition getPreCondition() {
		return null;
	}

	public MacroPreAction getPreAction() {
		return null;
	}

	public MacroPostaction getPostAction() {
		return null;
	}

	public boolean hasPreCondition() {
		return false;
	}

	public boolean hasPreAction() {
		return false;
	}

	public boolean hasPostAction() {
		return false;
	}

	public MacroCondition newPrecondition(final String source) {
		// Creating a script property throws, while removing one does nothing.
		throw new UnsupportedOperationException("a scenario has no pre-condition"); //$NON-NLS-1$
	}

	public MacroPreAction newPreAction(final String source) {
		throw new UnsupportedOperationException("a scenario has no pre-action"); //$NON-NLS-1$
	}

	public MacroPostaction newPostaction(final String source) {
		throw new UnsupportedOperationException("a scenario has no post-action"); //$NON-NLS-1$
	}

	public void removePrecondition() {
	}

	public void removePreaction() {
	}

	public void removePostaction() {
	}

	/** The call of the service selecting the objects of a scenario. */
	public static final class ServiceCall extends GenerationStepCall {
		ServiceCall(final Scenario scenario, final BasicGenerationStep basic) {
			super(scenario, basic);
		}

		@Override
		public GenerationStep getCalledElement() {
			// The service is reached through getCalledAction; as a step element a service call
			// gives null.
			return null;
		}

		public MacroService getCalledAction() {
			MetaObjectFacade type = getApplicableType();
			// The service is looked up on the call's meta-object by name with no parameters. An
			// action of another kind gives null.
			MOFAction action = type == null ? null : type.getActionNamed(new ManageableAction.Signature(getBasicStep().getName(), 0));
			return action instanceof MacroService ? (MacroService) action : null;
		}
	}
}
