/*
 * Runs three command-line applications as separate processes through the shared run helper and
 * checks their exit codes and the files they write, each under its own directory in target. All
 * inputs are built in code. The transformation's rule set and scenario go into a jar placed in
 * target/plugins for that run only, and the code generator reads a service set from a file. The
 * service upper is shared by two of the tests.
 */
package com.mia.studio.runtime;

import static com.mia.studio.runtime.StartTest.TARGET;
import static com.mia.studio.runtime.StartTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Test;

import scriptor.trans.common.DirectionKind;
import scriptor.trans.io.WriterFactory;
import scriptor.trans.io.model.*;

/**
 * The headless applications of 005, 011 and 014 started through ../start.sh as their users start
 * them.
 */
public class HeadlessApplicationsTest {

	/**
	 * This is the Ecore namespace URI, used as the metamodel of every model declaration.
	 */
	private static final String ECORE = "http://www.eclipse.org/emf/2002/Ecore";

	private static final BasicUnitModelFactory F = BasicUnitModelFactory.eINSTANCE;

	/** With the licence refused, the silent generation stops before loading anything. */
	@Test
	public void silentGenerationStopsAtTheLicenceRefusal() throws Exception {
		File dir = new File(TARGET, "gen");
		Files.createDirectories(dir.toPath());
		// Exit code 1, the log line about the edition, and the missing loading message together
		// show the run stopped early. The model path names a file this test never writes.
		assertEquals(1, run("run-gen", "-application", "com.mia.studio.generation.application.silent", "-project", "shop.gen",
				"-scenarios", "java", "-models", new File(dir, "shop.xmi").getPath(), "-mia.user.directory", dir.getPath()));
		String out = Files.readString(new File(dir, "log/generation/out.log").toPath());
		assertTrue(out, out.contains("[BATCH] The generation command line is not available with current edition."));
		assertTrue(out, !out.contains("Start loading project"));
	}

	/**
	 * A transformation project installed as a bundle: its scenario loads an Ecore model, its rule
	 * set copies each class under the name a Java service gives, and the scenario writes the copy.
	 */
	@Test
	public void silentTransformationWritesTheOutputModel() throws Exception {
		File dir = new File(TARGET, "trans");
		Files.createDirectories(dir.toPath());
		File in = new File(dir, "in.xmi");
		// The input holds three Ecore classes with lower-case names.
		Files.writeString(in.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xmi:XMI xmi:version=\"2.0\" "
				+ "xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:ecore=\"" + ECORE + "\">\n<ecore:EClass name=\"customer\"/>"
				+ "<ecore:EClass name=\"order\"/><ecore:EClass name=\"item\"/>\n</xmi:XMI>\n");
		BasicRuleSet ruleSet = F.createRuleSet();
		ruleSet.setName("copy");
		// The rule set declares src as input and dst as output. The scenario call below maps in
		// and out onto them in this order.
		ruleSet.getModelDeclarations().add(declaration("src", DirectionKind.IN));
		ruleSet.getModelDeclarations().add(declaration("dst", DirectionKind.OUT));
		BasicRule root = F.createRule();
		root.setName("copy");
		BasicQARule rule = F.createQARule();
		rule.setName("classes");
		// The Java query returns the root contents of src. For each element, the miatl action
		// creates an EClass in dst named upper of its name, so customer becomes CUSTOMER.
		rule.setQuery(part("java", "return ((MiaResource) localContext.getValue(\"src\")).getContents();"));
		rule.setAction(part("miatl", "declare c = createInstance(\"dst\", \"EClass\"); addLink(\"name\", c, invoke(upper, element.name));"));
		root.getSubRules().add(rule);
		ruleSet.setRootRule(root);
		// The service is added to the rule set so that invoke(upper, ...) in the action finds it.
		ruleSet.getServices().add(upper());
		BasicScenario scenario = F.createScenario();
		scenario.setName("run");
		scenario.getModelDeclarations().add(declaration("in", DirectionKind.IN));
		scenario.getModelDeclarations().add(declaration("out", DirectionKind.OUT));
		// The scenario loads in, calls copy, then writes out, and this element order is the order
		// the steps run in.
		scenario.getElements().add(io("in", true));
		BasicScenarioRuleSetCall call = F.createScenarioRuleSetCall();
		call.setName("copy");
		call.getModelMapping().add("in");
		call.getModelMapping().add("out");
		scenario.getElements().add(call);
		scenario.getElements().add(io("out", false));

		// The jar sits in target/plugins for the run and is deleted in finally, so it does not
		// stay there after the test.
		File bundle = new File(TARGET, "plugins/shop.trans-1.0.0.jar");
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(bundle))) {
			entry(jar, "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
					+ "Bundle-SymbolicName: shop.trans;singleton:=true\nBundle-Version: 1.0.0\n\n");
			// plugin.xml registers copy.rst and run.scn through two extension points, under the
			// same names as the jar entries written below.
			entry(jar, "plugin.xml", "<?xml version=\"1.0\"?><plugin>"
					+ "<extension point=\"com.mia.studio.transformation.core.transformation_rule_set\"><rule_set file=\"copy.rst\"/></extension>"
					+ "<extension point=\"com.mia.studio.transformation.core.transformation_scenario\"><scenario file=\"run.scn\"/></extension>"
					+ "</plugin>");
			// Each entry is opened before the writer writes its content into the jar stream.
			jar.putNextEntry(new ZipEntry("copy.rst"));
			WriterFactory.createBasicWriter().write(ruleSet, jar);
			jar.putNextEntry(new ZipEntry("run.scn"));
			WriterFactory.createBasicWriter().write(scenario, jar);
		}
		File out = new File(dir, "out.xmi");
		try {
			// The input and output files are given through the read and write options. Exit code 0
			// is expected.
			assertEquals(0, run("run-trans", "-application", "com.mia.studio.transformation.application.silent", "-project",
					"shop.trans", "-scenario", "run", "-read#0.uri", in.getPath(), "-write#1.uri", out.getPath(),
					"-mia.user.directory", dir.getPath()));
		} finally {
			bundle.delete();
		}
		String written = Files.readString(out.toPath());
		// Each upper-case name shows that the service ran on that input class.
		for (String name : new String[] { "CUSTOMER", "ORDER", "ITEM" }) {
			assertTrue(written, written.contains("name=\"" + name + "\""));
		}
	}

	/** CodeGenApp writes the Java source of each service of a service set. */
	@Test
	public void codeGenAppWritesTheServiceSources() throws Exception {
		File dir = new File(TARGET, "codegen");
		Files.createDirectories(dir.toPath());
		BasicServiceSet set = F.createServiceSet();
		set.setName("names");
		set.getServices().add(upper());
		File sst = new File(dir, "names.sst");
		try (OutputStream stream = new FileOutputStream(sst)) {
			WriterFactory.createBasicWriter().write(set, stream);
		}
		File src = new File(dir, "src");
		assertEquals(0, run("run-codegen", "-application", "com.mia.studio.transformation.core.compile.application",
				"-artifactPath", sst.getPath(), "-outputDirectory", src.getPath(), "-mia.user.directory", dir.getPath()));
		// Sources land in a subdirectory named after the set. Exactly one .java file is expected
		// for the one service.
		File[] sources = new File(src, "names").listFiles((d, name) -> name.endsWith(".java"));
		assertEquals(1, sources.length);
		String java = Files.readString(sources[0].toPath());
		assertTrue(java, java.contains("class ") && java.contains("return s.toUpperCase();"));
	}

	/**
	 * Builds a Java service taking a String s and returning it in upper case.
	 */
	private static BasicService upper() {
		BasicService upper = F.createService();
		upper.setName("upper");
		upper.setKind("java");
		upper.setReturnTypeKind("primitive");
		upper.setReturnTypeName("String");
		upper.setBody("return s.toUpperCase();");
		BasicParameter s = F.createParameter();
		s.setName("s");
		s.setTypeKind("primitive");
		s.setTypeName("String");
		upper.getParameters().add(s);
		return upper;
	}

	private static void entry(JarOutputStream jar, String name, String text) throws Exception {
		jar.putNextEntry(new ZipEntry(name));
		jar.write(text.getBytes(StandardCharsets.UTF_8));
	}

	private static BasicModelDeclaration declaration(String id, DirectionKind direction) {
		BasicModelDeclaration result = F.createModelDeclaration();
		result.setModelID(id);
		result.setMetaModel(ECORE);
		result.setDirection(direction);
		return result;
	}

	/**
	 * Wraps the body in a service named system with system visibility, whose kind matches the
	 * part, java or miatl.
	 */
	private static BasicQARulePart part(String kind, String body) {
		BasicQARulePart result = F.createQARulePart();
		result.setKind(kind);
		BasicService service = F.createService();
		service.setKind(kind);
		service.setName("system");
		service.setVisibility("system");
		service.setBody(body);
		result.getServices().add(service);
		return result;
	}

	/**
	 * load true makes the element read the model, and false makes it write the model.
	 */
	private static BasicScenarioIOElement io(String id, boolean load) {
		BasicScenarioIOElement result = F.createScenarioIOElement();
		result.setModelID(id);
		result.setLoad(load);
		return result;
	}
}
