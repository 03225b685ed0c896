/*
 * Runs the template pipeline end to end. A package of one file template and two macros is written
 * with PackageWriter and read back with PackageReader. TemplateEvaluator then expands its calls
 * over a small dynamic EMF model, and FileGenerator writes the result to disk. Further tests read
 * only chosen element kinds, let a writer feed a pipe, and check an unclosed-call parse error with
 * its position. Others keep user code between begin and end tags across regenerations and pass
 * parameters through args or into a chained macro call.
 */
package scriptor.generic.kernel.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scriptor.generic.io.PackageReader;
import scriptor.generic.io.PackageWriter;
import scriptor.generic.io.template.ParseException;
import scriptor.generic.io.template.TemplateParser;
import scriptor.generic.kernel.ScriptProperty;
import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicFileTemplate;
import scriptor.generic.packages.BasicMacro;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.packages.BasicPackageElement;
import scriptor.generic.packages.BasicProperty;

public class TemplateEngineTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final EcoreFactory f = EcoreFactory.eINSTANCE;

	/** Model: a Class named "Order" with attributes "id" and "total". */
	private EObject model() {
		EPackage ePackage = f.createEPackage();
		EClass named = eClass(ePackage, "Named");
		EAttribute name = f.createEAttribute();
		name.setName("name");
		name.setEType(EcorePackage.Literals.ESTRING);
		named.getEStructuralFeatures().add(name);
		EClass clazz = eClass(ePackage, "Class");
		// Class and Attribute both inherit name from Named, which lets the body macro, declared on
		// Named, apply to an Order object.
		clazz.getESuperTypes().add(named);
		EClass attribute = eClass(ePackage, "Attribute");
		attribute.getESuperTypes().add(named);
		EReference attributes = f.createEReference();
		attributes.setName("attributes");
		attributes.setEType(attribute);
		attributes.setContainment(true);
		// An upper bound of -1 makes the reference many-valued, so eGet returns a list the loop
		// below can add to.
		attributes.setUpperBound(-1);
		clazz.getEStructuralFeatures().add(attributes);
		// The eClass of this object, named Class, is what the tests pass to findAction when
		// looking up the javaFile template.
		EObject order = ePackage.getEFactoryInstance().create(clazz);
		order.eSet(name, "Order");
		for (String n : new String[] { "id", "total" }) {
			EObject a = ePackage.getEFactoryInstance().create(attribute);
			a.eSet(name, n);
			((java.util.List<Object>) order.eGet(attributes)).add(a);
		}
		return order;
	}

	private EClass eClass(final EPackage p, final String n) {
		EClass c = f.createEClass();
		c.setName(n);
		p.getEClassifiers().add(c);
		return c;
	}

	/**
	 * Sets the fields every action shares and adds it to the package, returning it under its own
	 * type so callers can still set type-specific data.
	 */
	private static <T extends BasicAction> T action(final BasicPackage p, final T a, final String name, final String mo,
			final String source) {
		a.setName(name);
		a.setMetaObject(mo);
		a.setSource(source);
		p.getBasicElements().add(a);
		return a;
	}

	private static void property(final BasicAction a, final ScriptProperty p, final String source) {
		BasicProperty value = new BasicProperty();
		value.setSource(source);
		// The property is stored under the ScriptProperty value as key, wrapped in a BasicProperty
		// that carries only its source text.
		a.setBasicProperty(p.getValue(), value);
	}

	/** A package written and read back, then a file template with a macro call per attribute. */
	private BasicPackage pkg() throws Exception {
		BasicPackage p = new BasicPackage();
		p.setName("java");
		BasicFileTemplate file = action(p, new BasicFileTemplate(), "javaFile", "Class",
				"class [[name]] {\n[[attributes.field]]\n[[body]]}\n");
		property(file, ScriptProperty.FILENAME, "[[name]].java");
		// The backslash keeps [[x]] from being evaluated: the expected text of the first test
		// shows it emitted literally after each field.
		action(p, new BasicMacro(), "field", "Attribute", "  int [[name]]; \\[[x]]\n");
		BasicMacro body = action(p, new BasicMacro(), "body", "Named", "  // generated\n");
		property(body, ScriptProperty.BEGIN_TAG, "  // begin user code [[name]]\n");
		property(body, ScriptProperty.END_TAG, "  // end user code\n");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The round trip through writer and reader makes the tests run on what a stored package
		// yields rather than on the objects built above.
		new PackageWriter(null).fileOut(p, "mm", out);
		return new PackageReader().fileIn(new ByteArrayInputStream(out.toByteArray()), PackageReader.ElementType.values());
	}

	@Test
	public void templateCallsEvaluatedOnModel() throws Exception {
		BasicPackage p = pkg();
		TemplateEvaluator evaluator = new TemplateEvaluator(Collections.singletonList(p));
		EObject order = model();
		// In the javaFile template, [[attributes.field]] expands field once per attribute, id then
		// total, and [[body]] puts its source between the begin and end tag texts.
		String text = evaluator.evaluate(evaluator.findAction(order.eClass(), "javaFile", 0), order, Collections.emptyList());
		assertEquals("class Order {\n  int id; [[x]]\n  int total; [[x]]\n\n  // begin user code Order\n"
				+ "  // generated\n  // end user code\n}\n", text);
	}

	/** No kind of element asked for reads every element; kinds asked for read those only. */
	@Test
	public void readerReadsEveryElementUnlessKindsAreGiven() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new PackageWriter(null).fileOut(pkg(), "mm", out);
		PackageReader reader = new PackageReader();
		// Three elements were written, the javaFile template and the macros field and body; asking
		// for the Macro kind alone keeps only those two macros.
		assertEquals(3, reader.fileIn(new ByteArrayInputStream(out.toByteArray())).getBasicElements().size());
		List<BasicPackageElement> macros = reader.fileIn(new ByteArrayInputStream(out.toByteArray()),
				PackageReader.ElementType.Macro).getBasicElements();
		assertEquals(2, macros.size());
		assertTrue(macros.get(0) instanceof BasicMacro && macros.get(1) instanceof BasicMacro);
	}

	/** A package written to a pipe ends it, so that reading the pipe to its end returns. */
	@Test
	public void packageWrittenToAPipeEndsIt() throws Exception {
		BasicPackage p = pkg();
		PipedInputStream in = new PipedInputStream();
		PipedOutputStream out = new PipedOutputStream(in);
		// The writer runs on its own thread because a pipe's buffer is bounded and one thread both
		// writing and reading could block; readAllBytes returns only once the writer ends the
		// stream.
		new Thread(() -> {
			try {
				new PackageWriter(null).fileOut(p, "mm", out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}).start();
		assertEquals(3, new PackageReader().fileIn(new ByteArrayInputStream(in.readAllBytes())).getBasicElements().size());
	}

	@Test
	public void unclosedCallIsAParseError() {
		try {
			TemplateParser.parse("t", "a\n b [[name");
			fail();
		} catch (ParseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("unclosed [[ at line 2, column 4"));
		}
	}

	@Test
	public void userCodeKeptOnRegeneration() throws Exception {
		BasicPackage p = pkg();
		File dir = folder.newFolder();
		FileGenerator generator = new FileGenerator(new TemplateEvaluator(Collections.singletonList(p)), dir, StandardCharsets.UTF_8);
		EObject order = model();
		// The first action is the javaFile template, added first in pkg.
		File file = generator.generate(p.getBasicActions().get(0), order);
		String first = Files.readString(file.toPath());
		// Replacing the generated line imitates a user's edit between the tags; the second
		// generate must keep mine() instead of restoring the template's line.
		Files.writeString(file.toPath(), first.replace("  // generated\n", "  mine();\n"));
		generator.generate(p.getBasicActions().get(0), order);
		assertTrue(Files.readString(file.toPath()).contains("// begin user code Order\n  mine();\n  // end user code"));
	}

	@Test
	public void parameterReferencedAsTheEditorInsertsIt() throws Exception {
		EObject order = model();
		TemplateEvaluator evaluator = new TemplateEvaluator(Collections.emptyList());
		// Entries of the map given to evaluateText are reached as args.<name>, so args.p yields x
		// while name is read from the model.
		assertEquals("Order-x", evaluator.evaluateText("t", "[[name]]-[[args.p]]", order, Collections.singletonMap("p", "x")));
	}

	/** A template called after a feature takes a parameter of the calling template as its argument. */
	@Test
	public void chainedCallTakesAParameterOfTheCaller() throws Exception {
		BasicPackage p = new BasicPackage();
		p.setName("java");
		BasicMacro typed = action(p, new BasicMacro(), "typed", "Attribute", "[[t]] [[name]];");
		// typed declares one parameter t; the call typed(p) binds it to the caller's p, which is
		// int here, so each attribute gives "int <name>;".
		typed.setParameters(new BasicAction.BasicParameter[] { new BasicAction.BasicParameter("t", "String") });
		TemplateEvaluator evaluator = new TemplateEvaluator(Collections.singletonList(p));
		assertEquals("int id;int total;",
				evaluator.evaluateText("t", "[[attributes.typed(p)]]", model(), Collections.singletonMap("p", "int")));
	}
}
