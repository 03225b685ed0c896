package scriptor.generic.generation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mia.core.log.LogManager;
import com.mia.internal.core.resource.ProjectUnitLock;
import com.mia.metamodel.MetamodelRepository;
import com.mia.resource.MiaResource;
import com.mia.resource.MiaResourceSet;
import com.mia.resource.VisibilityKind;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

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

import scriptor.generic.io.PackageWriter;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectLoadingHandler;
import scriptor.generic.kernel.ScriptProperty;
import scriptor.generic.kernel.internal.GenerationByScenarioImpl;
import scriptor.generic.packages.BasicFileTemplate;
import scriptor.generic.packages.BasicGenerationStep;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.packages.BasicProperty;
import scriptor.generic.packages.BasicScenario;

/**
 * A scenario read from a package file, run over a dynamic EMF model: one file per instance.
 */
public class ScenarioGenerationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void scenarioWritesOneFilePerInstance() throws Exception {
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
		EPackage.Registry registry = new EPackageRegistryImpl();
		registry.put(ePackage.getNsURI(), ePackage);

		BasicPackage pkg = new BasicPackage();
		pkg.setName("gen");
		BasicFileTemplate template = new BasicFileTemplate();
		template.setName("itemFile");
		template.setMetaObject("Item");
		template.setSource("item [[name]]");
		BasicProperty fileName = new BasicProperty();
		fileName.setSource("[[name]].txt");
		template.setBasicProperty(ScriptProperty.FILENAME.getValue(), fileName);
		BasicScenario scenario = new BasicScenario();
		scenario.setName("all");
		scenario.setMetaObject("Item");
		scenario.getGenerationSteps().add(new BasicGenerationStep("itemFile", BasicGenerationStep.FILE_TEMPLATE, "Item"));
		pkg.getBasicElements().add(template);
		pkg.getBasicElements().add(scenario);
		File projectDir = folder.newFolder("project");
		try (OutputStream out = new FileOutputStream(new File(projectDir, "gen.pkg"))) {
			new PackageWriter(ProjectUnitLock.NOT_LOCKED).fileOut(pkg, "http://test/shop", out);
		}

		MetamodelRepository repository = new MetamodelRepository(registry);
		Project project = new scriptor.generic.kernel.ProjectManager(repository).loadProject(projectDir.getPath(),
				ProjectLoadingHandler.NULL_HANDLER);
		Resource resource = new XMIResourceImpl(URI.createURI("mem:/shop.xmi"));
		new ResourceSetImpl().getResources().add(resource);
		for (String itemName : new String[] { "pen", "ink" }) {
			EObject object = ePackage.getEFactoryInstance().create(item);
			object.eSet(name, itemName);
			resource.getContents().add(object);
		}
		MiaResource model = new MiaResourceSet().addModelFromResource(repository.getMetamodel("http://test/shop"), resource,
				VisibilityKind.PUBLIC);

		GenerationByScenarioImpl launch = new GenerationByScenarioImpl(project.getScenario("all"), model);
		File output = folder.newFolder("out");
		launch.setGenerationDirectory(output);
		GenerationManager manager = new GenerationManager(launch, model, (LogManager) null);
		manager.generate(GenerationErrorHandler.NULL_HANDLER, null);

		assertEquals(2, manager.getBuildResults().size());
		assertFalse(manager.getBuildResults().get(0).hasError());
		assertEquals("item pen", new String(Files.readAllBytes(new File(output, "pen.txt").toPath()), "UTF-8"));
		assertEquals("item ink", new String(Files.readAllBytes(new File(output, "ink.txt").toPath()), "UTF-8"));
	}
}
