/*
 * Checks that both project handlers disable themselves when the evaluation context holds no menu
 * selection.
 */
package com.mia.studio.common.ui.jface.internal.project.handlers;

import static org.junit.Assert.assertFalse;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.IEvaluationContext;
import org.junit.Test;

public class CreateMiaPomHandlerTest {

	@Test
	public void aContextWithoutMenuSelectionDisablesTheCommands() {
		// Outside a popup menu (e.g. in Quick Access) the workbench context answers UNDEFINED_VARIABLE.
		EvaluationContext context = new EvaluationContext(null, new Object());
		context.addVariable("activeMenuSelection", IEvaluationContext.UNDEFINED_VARIABLE);
		// The POM handler is exercised through its XSL subclass.
		CreateMiaPomHandler pom = new CreateMiaPomXSLHandler();
		ConfigureAsMiaProjectHandler configure = new ConfigureAsMiaProjectHandler();
		pom.setEnabled(context);
		configure.setEnabled(context);
		assertFalse(pom.isEnabled());
		assertFalse(configure.isEnabled());
	}
}
