/*
 * Holds the model declarations, the multiple-passes flag and the rule tree of a rule set, and runs
 * them on models. The constructor reads all three from the unit model, and `toBasicUnit` writes
 * them back. `resolve` binds the services of every query and action and resolves each rule-set
 * call. `mapModels` matches a caller's models to the declarations. `evaluate` creates the missing
 * output models, then runs the root rule in a fresh frame, pass after pass, while passes keep
 * applying actions and multiple passes are on.
 */
package scriptor.trans.rules;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.openapi.trans.GlobalContext;
import com.mia.resource.MiaResource;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;

import scriptor.trans.common.DirectionKind;
import scriptor.trans.io.model.BasicModelDeclaration;
import scriptor.trans.io.model.BasicProjectUnit;
import scriptor.trans.io.model.BasicRuleSet;
import scriptor.trans.io.model.BasicUnitModelFactory;
import scriptor.trans.rules.internal.BasicGlobalContext;
import scriptor.trans.rules.internal.Evaluation;
import scriptor.trans.rules.internal.EvaluationFrame;

/**
 * A rule set: the models it declares, its services and its tree of rules. With multiple passes,
 * its rules run again while a pass ran an action in a new context.
 */
public class RuleSet extends ProjectUnit implements ModelDeclarationUnit {

	private final List<ModelDeclaration> fDeclarations = new ArrayList<ModelDeclaration>();

	private final RootRule fRootRule;

	private boolean fMultiplePasses;

	private final GlobalContext fLocalContext = new BasicGlobalContext();

	public RuleSet(final Project project, final MSTransformationArtefact artefact, final BasicRuleSet unit) {
		super(project, artefact, unit);
		for (BasicModelDeclaration declaration : unit.getModelDeclarations()) {
			fDeclarations.add(new ModelDeclaration(this, declaration.getModelID(), declaration.getMetaModel(), declaration.getDirection()));
		}
		fMultiplePasses = unit.isMultiplePasses();
		scriptor.trans.io.model.BasicRule root = unit.getRootRule();
		// A unit without a root rule gets an empty plain one named after the unit.
		if (root == null) {
			root = BasicUnitModelFactory.eINSTANCE.createRule();
			root.setName(unit.getName());
		}
		// With a null parent and a plain rule, `Rule.create` builds a `RootRule` and its whole
		// subtree.
		fRootRule = (RootRule) Rule.create(this, null, root);
	}

	public static String kind() {
		return "rule set"; //$NON-NLS-1$
	}

	public String getKind() {
		return kind();
	}

	public RootRule getRootRule() {
		return fRootRule;
	}

	public boolean getMultiplePasses() {
		return fMultiplePasses;
	}

	public void setMultiplePasses(final boolean multiplePasses) {
		boolean old = fMultiplePasses;
		fMultiplePasses = multiplePasses;
		firePropertyChange("multiplePasses", old, multiplePasses); //$NON-NLS-1$
	}

	/**
	 * @return whether a scenario of the project calls this rule set, rather than only other rule
	 *         sets
	 */
	public boolean isTopLevel() {
		// A rule set counts as top level only when some scenario element calls this very instance.
		for (java.util.Iterator<Scenario> i = getProject().getScenarios(); i.hasNext();) {
			for (ScenarioElement element : i.next().getScenarioElements()) {
				if (element instanceof ScenarioRuleSetCall && ((ScenarioRuleSetCall) element).getCalledRuleSet() == this) {
					return true;
				}
			}
		}
		return false;
	}

	/** The values the rule set keeps between its evaluations. */
	public GlobalContext getLocalContext() {
		return fLocalContext;
	}

	public ModelDeclaration addModelDeclaration(final String metaModelID, final ModelID modelID, final DirectionKind direction,
			final List<String> documentation) {
		// A null model ID leaves the declaration without an ID, and `getModelDeclaration` never
		// matches such a declaration.
		ModelDeclaration declaration = new ModelDeclaration(this, modelID == null ? null : modelID.getID(), metaModelID, direction);
		// The documentation list must not be null; its lines are joined with newlines.
		if (!documentation.isEmpty()) {
			declaration.setDocumentation(String.join("\n", documentation)); //$NON-NLS-1$
		}
		fDeclarations.add(declaration);
		firePropertyChange("modelDeclarations", null, declaration); //$NON-NLS-1$
		return declaration;
	}

	/** The rule set's own declaration of an ID, or null. */
	public ModelDeclaration getModelDeclaration(final ModelID modelID) {
		for (ModelDeclaration declaration : fDeclarations) {
			if (declaration.getModelID() != null && declaration.getModelID().equals(modelID)) {
				return declaration;
			}
		}
		return null;
	}

	void removeModelDeclaration(final ModelDeclaration declaration) {
		if (fDeclarations.remove(declaration)) {
			firePropertyChange("modelDeclarations", declaration, null); //$NON-NLS-1$
		}
	}

	public List<ModelDeclaration> getTopModelDeclarations() {
		return Collections.unmodifiableList(fDeclarations);
	}

	public List<ModelDeclaration> getAllModelDeclarations() {
		return getTopModelDeclarations();
	}

	@Override
	protected void resolve() {
		super.resolve();
		// The unit's own resolution runs first, then every rule of the tree, depth first.
		resolveRules(fRootRule);
	}

	private void resolveRules(final Rule rule) {
		if (rule instanceof QARule) {
			// Binding covers every service of a part, not only its system service.
			for (QARulePart part : new QARulePart[] { ((QARule) rule).getQuery(), ((QARule) rule).getAction() }) {
				if (part != null) {
					for (Service service : part.getServices()) {
						service.bind();
					}
				}
			}
		} else if (rule instanceof RuleSetCall) {
			((RuleSetCall) rule).resolve();
		}
		for (Rule sub : rule.getSubRules()) {
			resolveRules(sub);
		}
	}

	/**
	 * Gives the models of the rule set's declarations: the caller's models named by the mapping, in
	 * the order of the declarations.
	 */
	Map<String, MiaResource> mapModels(final Map<String, MiaResource> callerModels, final List<String> mapping) throws EvaluationException {
		Map<String, MiaResource> result = new LinkedHashMap<String, MiaResource>();
		for (int i = 0; i < fDeclarations.size(); i++) {
			// The mapping is positional; declarations past its end use their own name. With
			// declarations [in, out] and mapping ["src"], `in` takes callerModels["src"] and `out`
			// takes callerModels["out"].
			String callerID = i < mapping.size() ? mapping.get(i) : fDeclarations.get(i).getName();
			// A caller ID missing from the caller's models leaves that declaration out of the
			// result, so the result can be shorter than the declarations.
			if (callerModels.containsKey(callerID)) {
				result.put(fDeclarations.get(i).getName(), callerModels.get(callerID));
			}
		}
		return result;
	}

	/**
	 * Runs the rule set on models; an output model that is not given is created empty.
	 * 
	 * @param evaluation
	 *            the evaluation
	 * @param models
	 *            the models by the IDs of the rule set's declarations; created models are added
	 * @param contextValues
	 *            the variables given by the caller
	 */
	public void evaluate(final Evaluation evaluation, final Map<String, MiaResource> models, final Map<String, Object> contextValues)
			throws Exception {
		for (ModelDeclaration declaration : fDeclarations) {
			// The given map is changed: each output model that is not given is created in the
			// resource set and added under its declaration's name.
			if (!models.containsKey(declaration.getName())) {
				MetamodelDefinition metamodel = declaration.getMetaModel();
				// A missing input model cannot be created, and neither can an output model whose
				// metamodel is unknown, so both fail before any listener is told.
				if (declaration.getDirection().isIn() || metamodel == null) {
					throw new EvaluationException(MessageFormat.format("{0} \"{1}\" has no model \"{2}\" of metamodel {3}", //$NON-NLS-1$
							getKind(), getName(), declaration.getName(), declaration.getMetaModelID()));
				}
				models.put(declaration.getName(), evaluation.getScriptor().getMiaResourceSet().addModel(metamodel, declaration.getName()));
			}
		}
		for (EvaluationListener listener : evaluation.getListeners()) {
			listener.ruleSetAboutToEvaluate(this);
		}
		// The context values are copied, so variables set during evaluation do not reach the
		// caller's map.
		EvaluationFrame frame = new EvaluationFrame(evaluation, this, new LinkedHashMap<String, Object>(contextValues), models);
		try {
			int pass = 0;
			boolean applied;
			// Each pass reruns the whole tree. Since an action runs only once per context, a pass
			// applies something only when new contexts appear. For example, pass 1 applies and
			// pass 2 finds nothing new, so with multiple passes the loop ends after pass 2;
			// without them it ends after pass 1.
			do {
				pass++;
				for (EvaluationListener listener : evaluation.getListeners()) {
					listener.ruleSetPassAboutToEvaluate(this, pass);
				}
				// A disabled root makes one empty pass, still reported to listeners.
				applied = fRootRule.isEnabled() && fRootRule.evaluate(frame);
				for (EvaluationListener listener : evaluation.getListeners()) {
					listener.ruleSetPassEvaluated(this, pass);
				}
			} while (fMultiplePasses && applied);
		} catch (EvaluationException ex) {
			// Only evaluation errors get this rule set added to their stack before they are
			// rethrown; on any failure `ruleSetEvaluated` is not sent.
			ex.addStackTraceElement(this, getKind() + " " + getName()); //$NON-NLS-1$
			throw ex;
		}
		for (EvaluationListener listener : evaluation.getListeners()) {
			listener.ruleSetEvaluated(this);
		}
	}

	@Override
	public BasicProjectUnit toBasicUnit() {
		BasicRuleSet result = BasicUnitModelFactory.eINSTANCE.createRuleSet();
		writeHeader(result);
		for (ModelDeclaration declaration : fDeclarations) {
			BasicModelDeclaration basic = BasicUnitModelFactory.eINSTANCE.createModelDeclaration();
			// Each declaration is written with its name as the model ID, plus its metamodel ID and
			// direction.
			basic.setModelID(declaration.getName());
			basic.setMetaModel(declaration.getMetaModelID());
			basic.setDirection(declaration.getDirection());
			result.getModelDeclarations().add(basic);
		}
		result.setMultiplePasses(fMultiplePasses);
		result.setRootRule(fRootRule.toBasicRule());
		return result;
	}
}
