/*
 * Tests the action compiler on a single action, a join of a string list with a separator, where
 * only the body varies between tests. A successful compile gives a class that is created through
 * its no-argument constructor. Its method named by INVOKE_METHOD takes the parameters in
 * declaration order. The error tests check that reported line numbers count from the first line of
 * the body.
 */
package com.mia.studio.kernel.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mia.studio.kernel.compiler.internal.DefaultActionCompiler;

import java.util.Arrays;

import org.junit.Test;

public class ActionCompilerTest {

	private static Action action(final String body) {
		ImportSet imports = new ImportSet();
		imports.addImport("java.util.List");
		return new Action("join", "String", Arrays.asList(new ActionParameter("items", "List<String>"),
				new ActionParameter("separator", String.class, false)), imports, null, "p.Join", body);
	}

	@Test
	public void compiledActionIsLoadedAndCalled() throws Exception {
		Class<?> type = IActionCompiler.INSTANCE.compileAction(action("return String.join(separator, items);"), "p",
				"Join", getClass().getClassLoader());
		Object result = type.getMethod(DefaultActionCompiler.INVOKE_METHOD, java.util.List.class, String.class)
				.invoke(type.getDeclaredConstructor().newInstance(), Arrays.asList("a", "b"), "+");
		assertEquals("a+b", result);
	}

	@Test
	public void compileErrorTellsBodyLine() {
		try {
			IActionCompiler.INSTANCE.compileAction(action("String s = separator;\nreturn s.unknown();"), "p", "Join",
					getClass().getClassLoader());
			fail();
		} catch (CompileException ex) {
			// The unknown method call sits after the newline, on the body's second line.
			assertEquals(2, ex.getLineNumber());
		}
	}

	@Test
	public void syntaxErrorIsReportedWithBodyLine() {
		// This entry point returns the errors as a list instead of throwing. The unclosed
		// parenthesis on the body's second line gives exactly one error.
		java.util.List<CompileException> errors = DefaultActionCompiler.generateCompiledActionBody(
				new java.io.ByteArrayOutputStream(), action("int i = 0;\nreturn (i;"), "p", "Join", false, true);
		assertEquals(1, errors.size());
		assertEquals(2, errors.get(0).getLineNumber());
	}
}
