/*
 * Tests that build transformation units in memory with BasicUnitModelFactory, load them into a
 * Scriptor's project manager under a bundle name, and then evaluate a scenario or inspect the
 * loaded project. The main test registers a dynamic metamodel with a Box class in EMF's global
 * registries, writes three boxes to a temporary XMI file, and checks a copy scenario twice: once
 * through Scenario.evaluate and once as a launch with a trace. The other tests check an
 * evaluability error, reloading a project by name, and a rule set rename. Each test creates its
 * own Scriptor and closes it as its last step; the static helpers at the end build the units.
 */
package scriptor.trans.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.mia.studio.common.core.internal.utils.CommandLine;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.artefact.metamodel.TransformationFactory;
import com.mia.studio.transformation.internal.launch.EvaluationScenarioLaunchContext;
import com.mia.studio.transformation.internal.launch.ILaunchProperties;
import com.mia.studio.transformation.internal.launch.ILaunchPropertiesFactory;
import com.mia.studio.transformation.internal.traces.ITraceManager;

import scriptor.trans.Scriptor;
import scriptor.trans.common.DirectionKind;
import scriptor.trans.env.EnvironmentManager;
import scriptor.trans.io.model.*;
import scriptor.trans.rules.internal.Evaluation;
import scriptor.trans.trace.RuleActionStep;
import scriptor.trans.trace.ServiceStep;
import scriptor.trans.trace.TraceStep;

public class ScenarioEvaluationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void scenarioCopiesEachNamedElement() throws Exception {
		EPackage pkg = EcoreFactory.eINSTANCE.createEPackage();
		pkg.setName("Shapes");
		pkg.setNsURI("http://test/shapes");
		pkg.setNsPrefix("shapes");
		EClass box = EcoreFactory.eINSTANCE.createEClass();
		box.setName("Box");
		EAttribute name = EcoreFactory.eINSTANCE.createEAttribute();
		name.setName("name");
		name.setEType(EcorePackage.Literals.ESTRING);
		box.getEStructuralFeatures().add(name);
		pkg.getEClassifiers().add(box);
		EPackage.Registry.INSTANCE.put(pkg.getNsURI(), pkg);
		// The key "*" maps every file extension to XMI, so both in.xmi and out.xmi are read and
		// written as XMI.
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());

		File in = new File(folder.getRoot(), "in.xmi");
		Resource input = new ResourceSetImpl().createResource(URI.createFileURI(in.getPath()));
		// The three boxes are named a, b and c in that order; the check further down expects "B"
		// at index 1.
		for (String n : new String[] { "a", "b", "c" }) {
			EObject o = EcoreUtil.create(box);
			o.eSet(name, n);
			input.getContents().add(o);
		}
		input.save(null);

		BasicUnitModelFactory f = BasicUnitModelFactory.eINSTANCE;
		BasicRuleSet ruleSet = f.createRuleSet();
		ruleSet.setName("copy");
		// The rule set declares its own model IDs, src and dst. The scenario's call below lists in
		// and out in the same order.
		ruleSet.getModelDeclarations().add(declaration("src", DirectionKind.IN));
		ruleSet.getModelDeclarations().add(declaration("dst", DirectionKind.OUT));
		BasicRule root = f.createRule();
		root.setName("copy");
		BasicQARule rule = f.createQARule();
		rule.setName("boxes");
		// The query is a Java part that takes the "src" resource from the local context and
		// returns its top-level contents. The action therefore runs once per box, three times,
		// which the trace counts further down confirm.
		rule.setQuery(part("java", "return ((MiaResource) localContext.getValue(\"src\")).getContents();"));
		// For each queried element, the action creates a Box in dst and sets its name to the
		// result of the service upper on the element's name, so "b" becomes "B".
		rule.setAction(part("miatl", "declare c = createInstance(\"dst\", \"Box\"); addLink(\"name\", c, invoke(upper, element.name));"));
		BasicService upper = f.createService();
		upper.setName("upper");
		upper.setKind("java");
		upper.setReturnTypeKind("primitive");
		upper.setReturnTypeName("String");
		// The body refers to the parameter by the name s, which is set on the parameter below.
		upper.setBody("return s.toUpperCase();");
		BasicParameter s = f.createParameter();
		s.setName("s");
		s.setTypeKind("primitive");
		s.setTypeName("String");
		upper.getParameters().add(s);
		ruleSet.getServices().add(upper);
		// The root rule holds only the query/action rule; the rule set runs from setRootRule.
		root.getSubRules().add(rule);
		ruleSet.setRootRule(root);

		BasicScenario scenario = f.createScenario();
		scenario.setName("run");
		scenario.getModelDeclarations().add(declaration("in", DirectionKind.IN));
		scenario.getModelDeclarations().add(declaration("out", DirectionKind.OUT));
		// The scenario runs in this order: load "in", call the rule set "copy", write "out".
		scenario.getElements().add(io("in", true));
		BasicScenarioRuleSetCall call = f.createScenarioRuleSetCall();
		call.setName("copy");
		call.getModelMapping().add("in");
		call.getModelMapping().add("out");
		scenario.getElements().add(call);
		scenario.getElements().add(io("out", false));

		Scriptor scriptor = new Scriptor(EnvironmentManager.createManager(new CommandLine()), null, null, null);
		// The keys from mapOf are fresh artefacts with no name or path; the project is identified
		// by the bundle name alone.
		Project project = scriptor.getProjectManager().loadProject("test.bundle", mapOf(ruleSet, scenario));
		Scenario run = project.getScenario("run");
		final File out = new File(folder.getRoot(), "out.xmi");
		// Each load element gets the input file and every other IO element gets the output file.
		// The LinkedHashMap keeps them in the scenario's iteration order.
		final Map<ScenarioIOElement, EvaluationContextEntry> entries = new LinkedHashMap<ScenarioIOElement, EvaluationContextEntry>();
		for (java.util.Iterator<ScenarioIOElement> i = run.getIOScenarioElements(); i.hasNext();) {
			ScenarioIOElement element = i.next();
			EvaluationContextEntry entry = new EvaluationContextEntry();
			entry.setFile(element instanceof ScenarioLoadModel ? in : out);
			entries.put(element, entry);
		}
		// entries::get serves as the lookup from each IO element to its file entry. The evaluation
		// has no listeners.
		run.evaluate(new Evaluation(scriptor, run, scriptor.getEvaluationManager().getEvaluationContextData(),
				Collections.<EvaluationListener> emptyList(), true), entries::get);

		// A fresh resource set reads the output back from disk, so the assertions see what was
		// saved, not objects still in memory.
		Resource written = new ResourceSetImpl().getResource(URI.createFileURI(out.getPath()), true);
		assertEquals(3, written.getContents().size());
		// Index 1 holds the copy of "b", upper-cased by the service to "B".
		assertEquals("B", written.getContents().get(1).eGet(written.getContents().get(1).eClass().getEStructuralFeature("name")));

		// the same scenario as a headless launch runs it: in-memory launch properties, models by path
		MSTransformationScenario artefact = (MSTransformationScenario) run.getArtefact();
		// This gives the scenario's artefact the name and bundle under which the project was
		// loaded above.
		artefact.setName("run");
		artefact.setBundleSymbolicName("test.bundle");
		File launched = new File(folder.getRoot(), "launched.xmi");
		ILaunchProperties properties = ILaunchPropertiesFactory.INSTANCE.create();
		// The model URIs are plain file paths listed in the scenario's declaration order: input
		// first, then output.
		properties.setModelURIs(java.util.Arrays.asList(in.getPath(), launched.getPath()));
		properties.setUseTrace(true);
		// The trace ID is the key under which ITraceManager.DEFAULT returns the trace below.
		properties.setTraceID("trace");
		new EvaluationScenarioLaunchContext(scriptor.getEvaluationManager(), properties, artefact).evaluate();
		// The launch writes its own output file and must also produce three boxes.
		assertEquals(3, new ResourceSetImpl().getResource(URI.createFileURI(launched.getPath()), true).getContents().size());
		// the launch asked for a trace: one action step per box, each calling the service "upper"
		TraceStep scenarioStep = ITraceManager.DEFAULT.getTrace("trace").getRootStep().getSubsteps().get(0);
		// The first substep of the trace root is the scenario's step, named after the scenario.
		assertEquals("run", scenarioStep.getName());
		// count walks the whole subtree under the scenario step, so nested action and service
		// steps are all counted.
		assertEquals(3, count(scenarioStep, RuleActionStep.class));
		assertEquals(3, count(scenarioStep, ServiceStep.class));
		scriptor.close();
	}

	@Test
	public void loadModelWithoutLocationIsNotEvaluable() throws Exception {
		BasicScenario scenario = BasicUnitModelFactory.eINSTANCE.createScenario();
		scenario.setName("run");
		scenario.getModelDeclarations().add(declaration("in", DirectionKind.IN));
		scenario.getModelDeclarations().get(0).setMetaModel(EcorePackage.eNS_URI);
		scenario.getElements().add(io("in", true));
		MSTransformationScenario artefact = TransformationFactory.eINSTANCE.createMSTransformationScenario();
		artefact.setName("run");
		artefact.setBundleSymbolicName("test.bundle");
		Scriptor scriptor = new Scriptor(EnvironmentManager.createManager(new CommandLine()), null, null, null);
		// The single map entry binds the artefact to the scenario under the bundle name
		// "test.bundle".
		scriptor.getProjectManager().loadProject("test.bundle", Collections.<MSTransformationArtefact, BasicProjectUnit> singletonMap(artefact, scenario));
		try {
			new EvaluationScenarioLaunchContext(scriptor.getEvaluationManager(), ILaunchPropertiesFactory.INSTANCE.create(), artefact).checkIsEvaluable();
			// Reached only if checkIsEvaluable throws nothing. The expected message names the
			// model ID "in".
			fail();
		} catch (EvaluationException ex) {
			assertEquals("No file or URI is given for the model \"in\"", ex.getMessage());
		}
		scriptor.close();
	}

	@Test
	public void loadingLoadedProjectByNameKeepsIt() throws Exception {
		Scriptor scriptor = new Scriptor(EnvironmentManager.createManager(new CommandLine()), null, null, null);
		// Loading with an empty map still registers a project for "test.bundle". Loading again by
		// name with the null handler must return that same instance.
		Project project = scriptor.getProjectManager().loadProject("test.bundle", Collections.<MSTransformationArtefact, BasicProjectUnit> emptyMap());
		assertSame(project, scriptor.getProjectManager().loadProject("test.bundle", ProjectLoadingHandler.NULL_HANDLER));
		scriptor.close();
	}

	/**
	 * A rename rewrites the scenario's call and moves the rule set to a new name and file; the
	 * renamed file's build, before the file is among its bundle's artefacts, loads the project.
	 */
	@Test
	public void renamedRuleSetIsInTheLoadedProject() throws Exception {
		final Map<String, BasicProjectUnit> files = new LinkedHashMap<String, BasicProjectUnit>();
		Scriptor scriptor = new Scriptor(EnvironmentManager.createManager(new CommandLine()), null, null, null);
		// The subclass overrides read so units come from the files map, keyed by artefact path,
		// instead of from storage. Only paths put into files can be read.
		ProjectManager manager = new ProjectManager(scriptor) {
			@Override
			BasicProjectUnit read(MSTransformationArtefact artefact) {
				return files.get(artefact.getPath());
			}
		};
		MSTransformationArtefact scenario = artefact(TransformationFactory.eINSTANCE.createMSTransformationScenario(), "shopAll", "shopAll.scn");
		Map<MSTransformationArtefact, BasicProjectUnit> units = new LinkedHashMap<MSTransformationArtefact, BasicProjectUnit>();
		units.put(artefact(TransformationFactory.eINSTANCE.createMSRuleSet(), "shopTagger", "shopTagger.rst"), ruleSet("shopTagger"));
		units.put(scenario, callingScenario("shopTagger"));
		// The first load has the scenario shopAll calling the rule set shopTagger.
		manager.loadProject("shop.trans", units);

		// These entries stand for the renamed contents: the scenario file now calls shopMarker,
		// and a new rule set file exists under the new path.
		files.put("shopAll.scn", callingScenario("shopMarker"));
		files.put("shopMarker.rst", ruleSet("shopMarker"));
		// The project manager is told that the scenario artefact changed, with 0 and null as the
		// other arguments.
		manager.notifyWorkspaceArtefactChanged(scenario, 0, null);
		// The project is loaded through an artefact for the new rule set file, which is not among
		// the units given to the first load.
		Project project = manager.loadProject(artefact(TransformationFactory.eINSTANCE.createMSRuleSet(), "shopMarker", "shopMarker.rst"), null);
		assertNotNull(project.getRuleSet("shopMarker"));
		// A null first error means the scenario's call to shopMarker resolved in the loaded
		// project.
		assertNull(project.getScenario("shopAll").getFirstError());
		scriptor.close();
	}

	/**
	 * The fixed bundle name "shop.trans" ties each artefact to the project loaded in the rename
	 * test.
	 */
	private static MSTransformationArtefact artefact(MSTransformationArtefact artefact, String name, String path) {
		artefact.setName(name);
		artefact.setPath(path);
		artefact.setBundleSymbolicName("shop.trans");
		return artefact;
	}

	/**
	 * The rule set has only the src (IN) and dst (OUT) declarations, with no rules or services,
	 * which is enough for name lookup and call resolution.
	 */
	private static BasicRuleSet ruleSet(String name) {
		BasicRuleSet result = BasicUnitModelFactory.eINSTANCE.createRuleSet();
		result.setName(name);
		result.getModelDeclarations().add(declaration("src", DirectionKind.IN));
		result.getModelDeclarations().add(declaration("dst", DirectionKind.OUT));
		return result;
	}

	/**
	 * The scenario's name is always "shopAll", so its file can be swapped while the name stays the
	 * same. Its call maps "in" and "out" to the rule set named by the argument.
	 */
	private static BasicScenario callingScenario(String ruleSet) {
		BasicScenario result = BasicUnitModelFactory.eINSTANCE.createScenario();
		result.setName("shopAll");
		result.getModelDeclarations().add(declaration("in", DirectionKind.IN));
		BasicScenarioRuleSetCall call = BasicUnitModelFactory.eINSTANCE.createScenarioRuleSetCall();
		call.setName(ruleSet);
		call.getModelMapping().add("in");
		call.getModelMapping().add("out");
		result.getElements().add(call);
		return result;
	}

	/**
	 * The step itself counts when it is an instance of kind, and then every substep is counted
	 * recursively. For example, a matching step with two matching leaf substeps gives 1 + 1 + 1 =
	 * 3.
	 */
	private static int count(TraceStep step, Class<?> kind) {
		int result = kind.isInstance(step) ? 1 : 0;
		for (TraceStep substep : step.getSubsteps()) {
			result += count(substep, kind);
		}
		return result;
	}

	/**
	 * The artefacts are fresh and carry no name or path. The LinkedHashMap keeps the rule set
	 * before the scenario.
	 */
	private static Map<MSTransformationArtefact, BasicProjectUnit> mapOf(BasicRuleSet ruleSet, BasicScenario scenario) {
		Map<MSTransformationArtefact, BasicProjectUnit> result = new LinkedHashMap<MSTransformationArtefact, BasicProjectUnit>();
		result.put(TransformationFactory.eINSTANCE.createMSRuleSet(), ruleSet);
		result.put(TransformationFactory.eINSTANCE.createMSTransformationScenario(), scenario);
		return result;
	}

	/**
	 * Every declaration uses the Shapes metamodel URI registered in the first test.
	 */
	private static BasicModelDeclaration declaration(String id, DirectionKind direction) {
		BasicModelDeclaration result = BasicUnitModelFactory.eINSTANCE.createModelDeclaration();
		result.setModelID(id);
		result.setMetaModel("http://test/shapes");
		result.setDirection(direction);
		return result;
	}

	/**
	 * The part's code goes into a single service named "system", with visibility "system" and the
	 * same kind as the part.
	 */
	private static BasicQARulePart part(String kind, String body) {
		BasicQARulePart result = BasicUnitModelFactory.eINSTANCE.createQARulePart();
		result.setKind(kind);
		BasicService service = BasicUnitModelFactory.eINSTANCE.createService();
		service.setKind(kind);
		service.setName("system");
		service.setVisibility("system");
		service.setBody(body);
		result.getServices().add(service);
		return result;
	}

	/**
	 * With load true the element loads the model; with false it writes it. The main test tells
	 * them apart with instanceof ScenarioLoadModel.
	 */
	private static BasicScenarioIOElement io(String id, boolean load) {
		BasicScenarioIOElement result = BasicUnitModelFactory.eINSTANCE.createScenarioIOElement();
		result.setModelID(id);
		result.setLoad(load);
		return result;
	}
}
