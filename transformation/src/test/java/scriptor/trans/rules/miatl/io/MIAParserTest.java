/*
 * Tests for the MIA parser. They cover syntax errors raised as ParseException with a line number,
 * the kinds of the tokens parseTokens collects, and parsed service bodies run by Operator.run
 * against a stub MIAEnvironment. One extra test checks that the RL parser turns a nested
 * invocation into an InvokeOperator.
 */
package scriptor.trans.rules.miatl.io;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import scriptor.trans.rules.miatl.Operator;
import scriptor.trans.rules.rltl.io.RLParser;

public class MIAParserTest {

	@Test
	public void syntaxErrorIsAParseException() {
		try {
			// The declaration has no expression after "=", so parsing must fail on the first line.
			MIAParser.parseService("declare x = ;");
			fail();
		} catch (ParseException ex) {
			// The message is also passed as the assertion text, so a failure shows what the parser
			// reported.
			assertTrue(ex.getMessage(), ex.getMessage().contains("line 1"));
		}
	}

	@Test
	public void tokensHaveTheEditorKinds() {
		List<Token> tokens = new ArrayList<Token>();
		// parseTokens adds the tokens to the given list rather than returning them. The source
		// mixes a line comment, a newline, an invocation, a string literal and keywords.
		MIAParser.parseTokens("// c\ndeclare x = invoke(f, \"a\") ofType \"C\" and not null;", tokens);
		int[] kinds = new int[tokens.size()];
		for (int i = 0; i < kinds.length; i++)
			kinds[i] = tokens.get(i).kind;
		// The kinds are compared by position, so any change to the token kind constants, or to
		// which tokens are emitted, changes this array.
		assertArrayEquals(new int[] { 7, 22, 38, 48, 23, 41, 38, 44, 20, 42, 28, 20, 53, 51, 8, 43 }, kinds);
	}

	@Test
	public void bodyRunsAndReturns() throws Exception {
		// The stub invoke doubles its first argument: x starts at 2 and becomes 4, so x == 4
		// holds, not false is true, and the body returns TRUE.
		List<Operator> body = MIAParser.parseService("declare x = 2; x = invoke(twice, x); return x == 4 and not false;");
		assertTrue(body.get(1) instanceof Operator);
		final Map<String, Object> variables = new HashMap<String, Object>();
		// Only getVariables and invoke matter for these bodies; the other environment methods
		// return null.
		Object result = Operator.run(body, new scriptor.trans.rules.miatl.MIAEnvironment() {
			public Map<String, Object> getVariables() { return variables; }
			public Object getContextValue(boolean global, String name) { return null; }
			public Object invoke(String name, Object[] args) { return 2 * (Integer) args[0]; }
			public java.util.Collection<org.eclipse.emf.ecore.EObject> allInstances(String c, boolean e) { return null; }
			public org.eclipse.emf.ecore.EObject createInstance(String m, String c) { return null; }
		});
		assertEquals(Boolean.TRUE, result);
	}

	@Test
	public void leftSideOfAnEqualityRunsOnce() throws Exception {
		// The stub's counter makes each call return a new value: the first call returns 1, which
		// equals 1.
		List<Operator> body = MIAParser.parseService("return invoke(next) == 1;");
		final Map<String, Object> variables = new HashMap<String, Object>();
		final int[] calls = { 0 };
		Object result = Operator.run(body, new scriptor.trans.rules.miatl.MIAEnvironment() {
			public Map<String, Object> getVariables() { return variables; }
			public Object getContextValue(boolean global, String name) { return null; }
			public Object invoke(String name, Object[] args) { return ++calls[0]; }
			public java.util.Collection<org.eclipse.emf.ecore.EObject> allInstances(String c, boolean e) { return null; }
			public org.eclipse.emf.ecore.EObject createInstance(String m, String c) { return null; }
		});
		assertEquals(Boolean.TRUE, result);
		// The count of 1 shows the left operand of == is evaluated exactly once.
		assertEquals(1, calls[0]);
	}

	@Test
	public void rlInvocation() throws Exception {
		// In the RL syntax, #f(#g(1), x) is an invocation whose two call parameters are the nested
		// invocation #g(1) and x.
		List<?> ops = RLParser.parseService("#f(#g(1), x)");
		assertTrue(ops.get(0) instanceof scriptor.trans.rules.rltl.InvokeOperator);
		assertEquals(2, ((scriptor.trans.rules.rltl.InvokeOperator) ops.get(0)).getCall().getCallParameters().length);
	}
}
