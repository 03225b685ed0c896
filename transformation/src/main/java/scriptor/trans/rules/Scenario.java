/*
 * Keeps a scenario's model declarations and its ordered steps; the constructor builds them from
 * the stored form and toBasicUnit writes them back in the same order. Editing calls add or remove
 * declarations and steps and fire "modelDeclarations" or "elements", with the added item as the
 * new value or the removed one as the old value. resolve checks the scenario and then each step,
 * and getFirstError reports the scenario's own error before any step's error. evaluate runs the
 * steps in list order over one shared map of models by ID, so a model must be loaded or created by
 * an earlier step before a write step can use it.
 */
package scriptor.trans.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mia.common.ResolveException;
import com.mia.core.util.AbortedException;
import com.mia.resource.MiaResource;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;

import scriptor.trans.common.DirectionKind;
import scriptor.trans.io.model.BasicModelDeclaration;
import scriptor.trans.io.model.BasicProjectUnit;
import scriptor.trans.io.model.BasicScenario;
import scriptor.trans.io.model.BasicScenarioElement;
import scriptor.trans.io.model.BasicScenarioIOElement;
import scriptor.trans.io.model.BasicScenarioRuleSetCall;
import scriptor.trans.io.model.BasicUnitModelFactory;
import scriptor.trans.rules.internal.Evaluation;

/**
 * A scenario: the models it declares and its steps, run in order.
 */
public class Scenario extends ProjectUnit implements ModelDeclarationUnit {

	/**
	 * Declarations in stored order; load and write steps find their model here by comparing their
	 * model ID with each declaration's name.
	 */
	private final List<ModelDeclaration> fDeclarations = new ArrayList<ModelDeclaration>();

	/**
	 * Steps in run order; evaluate, toBasicUnit and the lookups below all walk this list from the
	 * front.
	 */
	private final List<ScenarioElement> fElements = new ArrayList<ScenarioElement>();

	public Scenario(final Project project, final MSTransformationArtefact artefact, final BasicScenario unit) {
		super(project, artefact, unit);
		for (BasicModelDeclaration declaration : unit.getModelDeclarations()) {
			fDeclarations.add(new ModelDeclaration(this, declaration.getModelID(), declaration.getMetaModel(), declaration.getDirection()));
		}
		for (BasicScenarioElement element : unit.getElements()) {
			fElements.add(createElement(element));
		}
	}

	/**
	 * A stored IO element becomes a load or write step; any other element is cast to a rule set
	 * call, so an element of another kind makes the cast throw ClassCastException.
	 */
	private ScenarioElement createElement(final BasicScenarioElement element) {
		if (element instanceof BasicScenarioIOElement) {
			return ((BasicScenarioIOElement) element).isLoad() ? new ScenarioLoadModel(this, (BasicScenarioIOElement) element)
					: new ScenarioWriteModel(this, (BasicScenarioIOElement) element);
		}
		return new ScenarioRuleSetCall(this, (BasicScenarioRuleSetCall) element);
	}

	public static String kind() {
		return "scenario"; //$NON-NLS-1$
	}

	public String getKind() {
		return kind();
	}

	public ModelDeclaration addModelDeclaration(final String metaModelID, final ModelID modelID, final DirectionKind direction,
			final List<String> documentation) {
		// A null model ID gives a declaration with a null name. Documentation lines are joined
		// with newlines, e.g. ["a", "b"] gives "a\nb", and an empty list leaves the documentation
		// unset.
		ModelDeclaration declaration = new ModelDeclaration(this, modelID == null ? null : modelID.getID(), metaModelID, direction);
		if (!documentation.isEmpty()) {
			declaration.setDocumentation(String.join("\n", documentation)); //$NON-NLS-1$
		}
		fDeclarations.add(declaration);
		firePropertyChange("modelDeclarations", null, declaration); //$NON-NLS-1$
		return declaration;
	}

	void removeModelDeclaration(final ModelDeclaration declaration) {
		// Only a declaration actually in the list causes an event; removing one that is absent
		// changes nothing and fires nothing.
		if (fDeclarations.remove(declaration)) {
			firePropertyChange("modelDeclarations", declaration, null); //$NON-NLS-1$
		}
	}

	/**
	 * The view is read-only, so changes have to go through the add and remove methods that fire
	 * the events.
	 */
	public List<ModelDeclaration> getTopModelDeclarations() {
		return Collections.unmodifiableList(fDeclarations);
	}

	/** The scenario's declarations, then those of the rule sets it calls. */
	public List<ModelDeclaration> getAllModelDeclarations() {
		// Starts from a copy of the scenario's own declarations, then adds everything each called
		// rule set declares, in step order. A rule set called by two steps adds its declarations
		// twice, and a call naming no existing rule set adds nothing.
		List<ModelDeclaration> result = new ArrayList<ModelDeclaration>(fDeclarations);
		for (ScenarioElement element : fElements) {
			RuleSet ruleSet = element instanceof ScenarioRuleSetCall ? ((ScenarioRuleSetCall) element).getCalledRuleSet() : null;
			if (ruleSet != null) {
				result.addAll(ruleSet.getAllModelDeclarations());
			}
		}
		return result;
	}

	public List<ScenarioElement> getScenarioElements() {
		return Collections.unmodifiableList(fElements);
	}

	/**
	 * The iterator runs over a fresh list, so removing through it leaves the scenario's steps
	 * unchanged.
	 */
	public Iterator<ScenarioIOElement> getIOScenarioElements() {
		List<ScenarioIOElement> result = new ArrayList<ScenarioIOElement>();
		for (ScenarioElement element : fElements) {
			if (element instanceof ScenarioIOElement) {
				result.add((ScenarioIOElement) element);
			}
		}
		return result.iterator();
	}

	/** The number of steps. */
	public int getAllSubElementsCount() {
		return fElements.size();
	}

	/**
	 * A step's qualified name is its plain name, so the first step with that name wins; null when
	 * none has it.
	 */
	public ScenarioElement getElementByQualifiedName(final String qualifiedName) {
		for (ScenarioElement element : fElements) {
			if (element.getQualifiedName().equals(qualifiedName)) {
				return element;
			}
		}
		return null;
	}

	public List<RuleSet> getCallableRuleSets() {
		return getProject().getRuleSetList();
	}

	/**
	 * Adds a step after the others, made from its info; a copied step keeps the documentation and
	 * the own name of its original.
	 * 
	 * @return the new step
	 */
	public ScenarioElement addScenarioElement(final ScenarioElementInfo info) {
		BasicScenarioElement basic;
		// The kind decides the stored form: a load or write kind gives an IO element, whose load
		// flag is true only for the load kind.
		if (info.isIOElement()) {
			BasicScenarioIOElement io = BasicUnitModelFactory.eINSTANCE.createScenarioIOElement();
			io.setModelID(info.getModelID() == null ? null : info.getModelID().getID());
			io.setFormat(info.getFormat());
			io.setLoad(ScenarioLoadModel.kind().equals(info.getKind()));
			basic = io;
		} else {
			BasicScenarioRuleSetCall call = BasicUnitModelFactory.eINSTANCE.createScenarioRuleSetCall();
			call.setName(info.getCalledRuleSet() == null ? null : info.getCalledRuleSet().getName());
			for (ModelID modelID : info.getMapping()) {
				// A null entry is stored as an empty string so that it keeps its position, e.g.
				// [A, null] stores two entries, A and "".
				call.getModelMapping().add(modelID == null ? "" : modelID.getID()); //$NON-NLS-1$
			}
			basic = call;
		}
		if (info.getOriginalElement() != null) {
			ScenarioElement original = info.getOriginalElement();
			// The name is copied only from an IO step named differently from its model ID;
			// otherwise it stays unset and the new IO step takes its model ID as its name.
			if (original instanceof ScenarioIOElement && !original.getName().equals(((ScenarioIOElement) original).getModelID())) {
				basic.setName(original.getName());
			}
			basic.setDocumentation(info.getOriginalElement().getDocumentation());
		}
		// The step is built through createElement, just as when the scenario is loaded, and is
		// appended, so it runs last.
		ScenarioElement element = createElement(basic);
		fElements.add(element);
		firePropertyChange("elements", null, element); //$NON-NLS-1$
		return element;
	}

	void removeElement(final ScenarioElement element) {
		if (fElements.remove(element)) {
			firePropertyChange("elements", element, null); //$NON-NLS-1$
		}
	}

	/** The first error of the scenario or of its steps, or null. */
	public ResolveException getFirstError() {
		if (getLastError() != null) {
			return getLastError();
		}
		for (ScenarioElement element : fElements) {
			if (element.getLastError() != null) {
				return element.getLastError();
			}
		}
		return null;
	}

	@Override
	protected void resolve() {
		// Every step is resolved even after an earlier one fails, so each keeps its own error for
		// getFirstError.
		super.resolve();
		for (ScenarioElement element : fElements) {
			element.resolve();
		}
	}

	/**
	 * Runs the steps in order and tells the listeners.
	 * 
	 * @param evaluation
	 *            the evaluation
	 * @param entries
	 *            where the load and write steps read and write
	 * @return the models of the scenario by ID
	 * @throws EvaluationException
	 *             for the first error met
	 */
	public Map<String, MiaResource> evaluate(final Evaluation evaluation, final ContextEntryAware entries) throws EvaluationException {
		// Load steps put models here, rule set calls add the models they create, and write steps
		// read them. Insertion order is kept, so the returned map lists models in the order they
		// became available.
		Map<String, MiaResource> models = new LinkedHashMap<String, MiaResource>();
		for (EvaluationListener listener : evaluation.getListeners()) {
			listener.scenarioAboutToEvaluate(this);
		}
		try {
			for (ScenarioElement element : fElements) {
				try {
					element.evaluate(evaluation, models, entries);
				} catch (EvaluationException ex) {
					// The step's frame is added before the exception reaches the outer catch,
					// which then adds the scenario's frame after it.
					ex.addStackTraceElement(element, element.getKind() + " " + element.getName()); //$NON-NLS-1$
					throw ex;
				} catch (AbortedException ex) {
					// An AbortedException reaching this catch is not an EvaluationException, so it
					// also passes the outer catch: no frame is added and no listener hears of a
					// failure.
					throw ex;
				} catch (Exception ex) {
					// Any other exception is wrapped with its cause kept; a null message becomes
					// the text "null".
					EvaluationException error = new EvaluationException(String.valueOf(ex.getMessage()), ex);
					error.addStackTraceElement(element, element.getKind() + " " + element.getName()); //$NON-NLS-1$
					throw error;
				}
			}
		} catch (EvaluationException ex) {
			ex.addStackTraceElement(this, getKind() + " " + getName()); //$NON-NLS-1$
			// On failure listeners get transformationFailed and never scenarioEvaluated, and the
			// map of models is not returned.
			for (EvaluationListener listener : evaluation.getListeners()) {
				listener.transformationFailed(ex);
			}
			throw ex;
		}
		for (EvaluationListener listener : evaluation.getListeners()) {
			listener.scenarioEvaluated(this);
		}
		return models;
	}

	@Override
	public BasicProjectUnit toBasicUnit() {
		BasicScenario result = BasicUnitModelFactory.eINSTANCE.createScenario();
		writeHeader(result);
		for (ModelDeclaration declaration : fDeclarations) {
			BasicModelDeclaration basic = BasicUnitModelFactory.eINSTANCE.createModelDeclaration();
			// The declaration's name is written as the model ID, the name that load and write
			// steps match their model IDs against.
			basic.setModelID(declaration.getName());
			basic.setMetaModel(declaration.getMetaModelID());
			basic.setDirection(declaration.getDirection());
			result.getModelDeclarations().add(basic);
		}
		for (ScenarioElement element : fElements) {
			// Each step writes its own stored form in run order, so reading it back gives the same
			// steps in the same order.
			result.getElements().add(element.toBasicElement());
		}
		return result;
	}
}
