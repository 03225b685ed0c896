/*
 * Builds in memory a shop metamodel with one Item class, then a package with a file template and a
 * scenario over Item, writes that package to a gen.pkg file and loads it back as a project, and
 * runs the scenario on two items, pen and ink. Each test calls generate once and then checks one
 * of three things: the files written under the output folder, a Java service called from a
 * template, or the trace, which is recorded, searched and written as XML.
 */
package scriptor.generic.generation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mia.core.log.LogManager;
import com.mia.internal.core.resource.ProjectUnitLock;
import com.mia.metamodel.MetamodelRepository;
import com.mia.resource.MiaResource;
import com.mia.resource.MiaResourceSet;
import com.mia.resource.VisibilityKind;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageRegistryImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

import scriptor.generic.io.PackageWriter;
import scriptor.generic.io.TraceWriter;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectLoadingHandler;
import scriptor.generic.kernel.ScriptProperty;
import scriptor.generic.kernel.internal.GenerationByScenarioImpl;
import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicFileTemplate;
import scriptor.generic.packages.BasicGenerationStep;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.packages.BasicProperty;
import scriptor.generic.packages.BasicScenario;
import scriptor.generic.packages.BasicService;
import scriptor.generic.trace.PathStep;
import scriptor.generic.trace.ScenarioStep;
import scriptor.generic.trace.ScriptStep;
import scriptor.generic.trace.SearchResponsibleTrace;
import scriptor.generic.trace.TraceStep;

/**
 * A scenario read from a package file, run over a dynamic EMF model: one file per instance, with
 * a service called and a trace recorded.
 */
public class ScenarioGenerationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Output folder of the last run; generate sets it, so read works only after generate.
	 */
	private File output;

	@Test
	public void scenarioWritesOneFilePerInstance() throws Exception {
		GenerationManager manager = generate("item [[name]]", null, false);

		// There is one build result per Item instance, and the file-name property "[[name]].txt"
		// gives each one its own file.
		assertEquals(2, manager.getBuildResults().size());
		assertFalse(manager.getBuildResults().get(0).hasError());
		assertEquals("item pen", read("pen.txt"));
		assertEquals("item ink", read("ink.txt"));
	}

	@Test
	public void templateCallsJavaService() throws Exception {
		BasicService service = new BasicService();
		service.setName("tag");
		service.setMetaObject("Item");
		service.setParameters(new BasicAction.BasicParameter[] { new BasicAction.BasicParameter("prefix", "String") });
		service.setReturnType("String");
		// The service body sees the receiving object as self and its argument as prefix, so for
		// pen it returns "#" followed by PEN.
		service.setSource("return prefix + ((String) self.eGet(self.eClass().getEStructuralFeature(\"name\"))).toUpperCase();");
		GenerationManager manager = generate("item [[tag(\"#\")]]", service, false);

		// The error of the first result is the assertion message, so a failing service compile or
		// call shows its cause.
		assertFalse(String.valueOf(manager.getBuildResults().get(0).getError()), manager.getBuildResults().get(0).hasError());
		assertEquals("item #PEN", read("pen.txt"));
	}

	@Test
	public void traceRecordedAndWritten() throws Exception {
		GenerationManager manager = generate("item [[name]]", null, true);

		ScenarioStep root = (ScenarioStep) manager.getTrace().getRootStep();
		// The root is a ScenarioStep because the launch runs a scenario, and it holds one step per
		// item that the file template ran on.
		assertEquals(2, root.getSubsteps().size());
		ScriptStep file = (ScriptStep) manager.getTrace().getStep(manager.getBuildResults().get(0));
		assertEquals("item pen", file.getResultAsString());
		// In "item pen" the selection "en" runs from 6 to 8; the name call produced "pen" at
		// offset 5, ending at 8, so search descends into its PathStep and stops there, as no
		// sub-step holds the selection.
		TraceStep name = new SearchResponsibleTrace(file, "en", 6).search();
		assertEquals("name", ((PathStep) name).getName());
		assertEquals(5, name.getOffset());
		// The path step has no build result of its own, so getBuildResultStep climbs to the file
		// template step that produced pen.txt.
		assertEquals(manager.getBuildResults().get(0), name.getBuildResultStep());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TraceWriter(manager).fileOut(Collections.<TraceStep> singletonList(root), out);
		// item(1) is the second step element in document order, which the assertions expect to be
		// the pen file step under the root.
		Element step = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(out.toByteArray())).getElementsByTagName("step").item(1);
		assertEquals("ScriptStep", step.getAttribute("kind"));
		assertEquals("pen.txt", step.getAttribute("file"));
		assertEquals("item pen", step.getElementsByTagName("result").item(0).getTextContent());
	}

	private String read(final String file) throws Exception {
		return new String(Files.readAllBytes(new File(output, file).toPath()), "UTF-8");
	}

	/**
	 * Runs a scenario writing one file per item (two items: "pen" and "ink") with a template of
	 * that source, an extra action in the package.
	 */
	private GenerationManager generate(final String source, final BasicAction extra, final boolean traces)
			throws Exception {
		EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
		ePackage.setName("shop");
		ePackage.setNsURI("http://test/shop");
		EClass item = EcoreFactory.eINSTANCE.createEClass();
		item.setName("Item");
		EAttribute name = EcoreFactory.eINSTANCE.createEAttribute();
		name.setName("name");
		name.setEType(EcorePackage.Literals.ESTRING);
		item.getEStructuralFeatures().add(name);
		ePackage.getEClassifiers().add(item);
		// A separate registry, not the global one, is what the MetamodelRepository below is built
		// on.
		EPackage.Registry registry = new EPackageRegistryImpl();
		registry.put(ePackage.getNsURI(), ePackage);

		BasicPackage pkg = new BasicPackage();
		pkg.setName("gen");
		BasicFileTemplate template = new BasicFileTemplate();
		template.setName("itemFile");
		template.setMetaObject("Item");
		template.setSource(source);
		BasicProperty fileName = new BasicProperty();
		fileName.setSource("[[name]].txt");
		// The file-name property is itself a template evaluated on each object, so the files are
		// named pen.txt and ink.txt.
		template.setBasicProperty(ScriptProperty.FILENAME.getValue(), fileName);
		BasicScenario scenario = new BasicScenario();
		scenario.setName("all");
		scenario.setMetaObject("Item");
		scenario.getGenerationSteps().add(new BasicGenerationStep("itemFile", BasicGenerationStep.FILE_TEMPLATE, "Item"));
		pkg.getBasicElements().add(template);
		pkg.getBasicElements().add(scenario);
		if (extra != null) {
			pkg.getBasicElements().add(extra);
		}
		// newFolder fails on a name that already exists, so generate may run only once per test;
		// the rule gives each test a fresh folder.
		File projectDir = folder.newFolder("project");
		try (OutputStream out = new FileOutputStream(new File(projectDir, "gen.pkg"))) {
			// Writing the package out and loading it back through ProjectManager.loadProject means
			// the tests also cover reading a package file bound to the shop namespace URI.
			new PackageWriter(ProjectUnitLock.NOT_LOCKED).fileOut(pkg, "http://test/shop", out);
		}

		MetamodelRepository repository = new MetamodelRepository(registry);
		Project project = new scriptor.generic.kernel.ProjectManager(repository).loadProject(projectDir.getPath(),
				ProjectLoadingHandler.NULL_HANDLER);
		Resource resource = new XMIResourceImpl(URI.createURI("mem:/shop.xmi"));
		new ResourceSetImpl().getResources().add(resource);
		// The tests take build result 0 to be pen's, which matches pen being added first here.
		for (String itemName : new String[] { "pen", "ink" }) {
			EObject object = ePackage.getEFactoryInstance().create(item);
			object.eSet(name, itemName);
			resource.getContents().add(object);
		}
		MiaResource model = new MiaResourceSet().addModelFromResource(repository.getMetamodel("http://test/shop"), resource,
				VisibilityKind.PUBLIC);

		GenerationByScenarioImpl launch = new GenerationByScenarioImpl(project.getScenario("all"), model);
		output = folder.newFolder("out");
		launch.setGenerationDirectory(output);
		// With traces off the trace has no root step, so traceRecordedAndWritten is the only test
		// that passes true.
		launch.setGenerateTraces(traces);
		GenerationManager manager = new GenerationManager(launch, model, (LogManager) null);
		manager.generate(GenerationErrorHandler.NULL_HANDLER, null);
		return manager;
	}
}
