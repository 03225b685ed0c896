/*
 * Runs a scenario whose rule set calls itself, and checks that EvaluationMonitorAdapter reports
 * each rule to the monitor once. The rule set and scenario are built from the basic unit model and
 * loaded as a project in a Scriptor. The scenario is then evaluated with the adapter as its only
 * listener, while a proxy monitor records every task name passed to worked.
 */
package com.mia.studio.transformation.core.internal.openapi;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.mia.openapi.oem.EvaluationMonitor;
import com.mia.studio.common.core.internal.utils.CommandLine;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.artefact.metamodel.TransformationFactory;

import scriptor.trans.Scriptor;
import scriptor.trans.env.EnvironmentManager;
import scriptor.trans.io.model.BasicProjectUnit;
import scriptor.trans.io.model.BasicQARule;
import scriptor.trans.io.model.BasicQARulePart;
import scriptor.trans.io.model.BasicRule;
import scriptor.trans.io.model.BasicRuleSet;
import scriptor.trans.io.model.BasicRuleSetCall;
import scriptor.trans.io.model.BasicScenario;
import scriptor.trans.io.model.BasicScenarioRuleSetCall;
import scriptor.trans.io.model.BasicService;
import scriptor.trans.io.model.BasicUnitModelFactory;
import scriptor.trans.rules.EvaluationListener;
import scriptor.trans.rules.Scenario;
import scriptor.trans.rules.internal.Evaluation;

public class EvaluationMonitorAdapterTest {

	/**
	 * The rule "down" calls its own rule set while it runs, two levels deep; the monitor reports
	 * each rule once and the scenario ends normally.
	 */
	@Test
	public void recursiveRuleIsReportedOnceAndEndsNormally() throws Exception {
		// Rule set "nest" has a root rule "nest" whose only sub-rule, the query rule "down", calls
		// rule set "nest" again.
		BasicUnitModelFactory f = BasicUnitModelFactory.eINSTANCE;
		BasicRuleSet ruleSet = f.createRuleSet();
		ruleSet.setName("nest");
		BasicRule root = f.createRule();
		root.setName("nest");
		BasicQARule down = f.createQARule();
		down.setName("down");
		BasicQARulePart query = f.createQARulePart();
		query.setKind("java");
		BasicService body = f.createService();
		body.setKind("java");
		body.setName("system");
		body.setVisibility("system");
		// The query reads "element" as a depth, with null meaning 0, and returns depth + 1 while
		// the depth is below 2, else FALSE. So 0 gives 1, 1 gives 2 and 2 gives FALSE.
		body.setBody("Object e = localContext.getValue(\"element\"); int d = e == null ? 0 : (Integer) e;"
				+ " return d < 2 ? (Object) Integer.valueOf(d + 1) : Boolean.FALSE;");
		query.getServices().add(body);
		down.setQuery(query);
		BasicRuleSetCall call = f.createRuleSetCall();
		call.setName("nest");
		// The call's context mapping names "element", the value the query reads.
		call.getContextMapping().add("element");
		down.getSubRules().add(call);
		root.getSubRules().add(down);
		ruleSet.setRootRule(root);
		BasicScenario scenario = f.createScenario();
		scenario.setName("run");
		// The scenario's single element starts rule set "nest".
		BasicScenarioRuleSetCall start = f.createScenarioRuleSetCall();
		start.setName("nest");
		scenario.getElements().add(start);

		// Each basic unit is paired with a new artefact of the matching kind. LinkedHashMap keeps
		// insertion order, so the rule set comes before the scenario.
		Map<MSTransformationArtefact, BasicProjectUnit> units = new LinkedHashMap<MSTransformationArtefact, BasicProjectUnit>();
		units.put(TransformationFactory.eINSTANCE.createMSRuleSet(), ruleSet);
		units.put(TransformationFactory.eINSTANCE.createMSTransformationScenario(), scenario);
		Scriptor scriptor = new Scriptor(EnvironmentManager.createManager(new CommandLine()), null, null, null);
		Scenario run = scriptor.getProjectManager().loadProject("test.bundle", units).getScenario("run");
		final List<String> worked = new ArrayList<String>();
		EvaluationMonitor monitor = (EvaluationMonitor) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { EvaluationMonitor.class }, (proxy, method, args) -> {
					if ("worked".equals(method.getName())) {
						worked.add((String) args[0]);
					}
					// Methods returning a primitive boolean get false, because a null return there
					// would throw; every other method gets null.
					return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
				});
		// The adapter is the evaluation's single listener, so worked only receives the reports it
		// passes on.
		List<EvaluationListener> listeners = Collections.<EvaluationListener> singletonList(new EvaluationMonitorAdapter(monitor, run));
		run.evaluate(new Evaluation(scriptor, run, scriptor.getEvaluationManager().getEvaluationContextData(), listeners, true),
				element -> null);
		// Exactly two reports, in this order. The nested entries into "nest" and "down" add no
		// further reports.
		assertEquals(Arrays.asList("Evaluating rule \"nest\"", "Evaluating rule \"down\""), worked);
		scriptor.close();
	}
}
