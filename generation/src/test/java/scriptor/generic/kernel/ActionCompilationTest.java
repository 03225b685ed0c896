/*
 * Builds a package "shop" holding a template "line" on meta-object Item, with a parameter mark and
 * begin and end properties, plus a service "upper". Every action is compiled, then the template's
 * code is compiled into a class and invoked on an EMF object. The text it returns must equal both
 * the expected string and TemplateEvaluator's result for the same element and argument.
 */
package scriptor.generic.kernel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mia.studio.kernel.compiler.IActionCompiler;
import com.mia.studio.kernel.compiler.internal.DefaultActionCompiler;

import java.util.Collections;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.junit.Test;

import scriptor.generic.kernel.internal.TemplateEvaluator;
import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicMacro;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.packages.BasicProperty;
import scriptor.generic.packages.BasicService;

/**
 * Every action of a package compiles as the package builder compiles it; a template's class gives
 * the text the interpreter gives.
 */
public class ActionCompilationTest {

	@Test
	public void templateAndServiceCompileAndTemplateClassGivesItsText() throws Exception {
		BasicPackage basic = new BasicPackage();
		basic.setName("shop");
		BasicMacro macro = new BasicMacro();
		macro.setName("line");
		macro.setMetaObject("Item");
		// The single parameter mark has the type string "object:Object"; [[mark]] in the source is
		// replaced by its argument.
		macro.setParameters(new BasicAction.BasicParameter[] { new BasicAction.BasicParameter("mark", "object:Object") });
		// The source holds double quotes, a tab, a non-ASCII é, the placeholders [[name]] and
		// [[mark]], and \[[x]]. The expected output shows \[[x]] as a literal [[x]] with the
		// backslash gone.
		macro.setSource("\"[[name]]\"\t\u00e9 [[mark]] \\[[x]]\n");
		BasicProperty begin = new BasicProperty();
		begin.setSource("// begin [[name]]\n");
		// The begin and end properties wrap the template's text: the expected output has "// begin
		// pen" before it and "// end" after it.
		macro.setBasicProperty(ScriptProperty.BEGIN_TAG.getValue(), begin);
		BasicProperty end = new BasicProperty();
		end.setSource("// end\n");
		macro.setBasicProperty(ScriptProperty.END_TAG.getValue(), end);
		BasicService service = new BasicService();
		service.setName("upper");
		service.setMetaObject("Item");
		service.setReturnType("String");
		service.setSource("return self.eClass().getName().toUpperCase();");
		basic.getBasicElements().add(macro);
		basic.getBasicElements().add(service);
		Package pkg = new Package(null, basic, null);
		// Every action of the package, the service included, is compiled before the template class
		// is built.
		for (MOFAction action : pkg.getActions()) {
			action.compile();
		}

		// A dynamic EClass Item with a String attribute name. The object pen has the name "pen",
		// the value [[name]] reads.
		EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
		EClass item = EcoreFactory.eINSTANCE.createEClass();
		item.setName("Item");
		EAttribute name = EcoreFactory.eINSTANCE.createEAttribute();
		name.setName("name");
		name.setEType(EcorePackage.Literals.ESTRING);
		item.getEStructuralFeatures().add(name);
		ePackage.getEClassifiers().add(item);
		EObject pen = ePackage.getEFactoryInstance().create(item);
		pen.eSet(name, "pen");

		MOFAction template = (MOFAction) pkg.getPackageElement(macro);
		// the signature read again is the same one, as the action property page compares it
		assertArrayEquals(template.getParameters(), template.getParameters());
		// The simple class name is whatever follows the last dot. For example, a.b.Line gives
		// Line, and a name without a dot is kept whole, since lastIndexOf returns -1.
		String className = template.getCode().getJavaClassName();
		Class<?> type = IActionCompiler.INSTANCE.compileAction(template.getCode(), "shop",
				className.substring(className.lastIndexOf('.') + 1), getClass().getClassLoader());
		// The generated class is created through its no-argument constructor, and its invoke
		// method is called with pen and "*" as the argument for mark.
		Object text = type.getMethod(DefaultActionCompiler.INVOKE_METHOD, EObject.class, Object.class)
				.invoke(type.getDeclaredConstructor().newInstance(), pen, "*");
		// Traced: begin gives "// begin pen\n", and the body gives "pen" in quotes, a tab, é, *
		// for mark, then [[x]] without its backslash. End adds "// end\n".
		assertEquals("// begin pen\n\"pen\"\t\u00e9 * [[x]]\n// end\n", text);
		// The interpreter, given the same package, element and argument, must give exactly the
		// compiled text.
		assertEquals(new TemplateEvaluator(Collections.singletonList(basic)).evaluate(macro, pen, Collections.<Object>singletonList("*")), text);
	}
}
