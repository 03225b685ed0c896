/*
 * Checks that the text the parameter proposal inserts is a template call that the engine resolves
 * against the supplied arguments.
 */
package com.mia.studio.generation.ui.jface.internal.editor.text.contentassist;

import static org.junit.Assert.assertEquals;

import com.mia.studio.kernel.compiler.ActionParameter;

import java.util.Collections;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcoreFactory;
import org.junit.Test;

import scriptor.generic.kernel.internal.TemplateEvaluator;

public class ActionParameterProposalInfoTest {

	/** What the template editor inserts for a parameter is what the engine evaluates. */
	@Test
	public void insertedParameterCallIsEvaluated() throws Exception {
		String inserted = new ActionParameterProposalInfo(new ActionParameter("suffix", "String")).getReplacement(true);
		assertEquals("[[args.suffix]]", inserted);
		EClass order = EcoreFactory.eINSTANCE.createEClass();
		order.setName("Order");
		// Evaluating "[[name]][[args.suffix]]" on an EClass named Order with suffix "Dto" gives
		// "Order" followed by "Dto".
		assertEquals("OrderDto", new TemplateEvaluator(Collections.emptyList()).evaluateText("t", "[[name]]" + inserted, order,
				Collections.singletonMap("suffix", "Dto")));
	}
}
