/*
 * Checks that a ServiceSetEditorInput built with a null file input hands out a document provider
 * on request, and returns that same instance on the next request.
 */
package com.mia.studio.transformation.ui.jface.internal.editor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.mia.studio.transformation.ui.jface.internal.editor.sst.ServiceSetEditorInput;
import com.mia.studio.transformation.ui.jface.internal.editor.text.ServiceDocumentProvider;

import org.eclipse.ui.IFileEditorInput;
import org.junit.Test;

public class AbstractUnitEditorInputTest {

	/** The document provider is created once and handed to every later request too. */
	@Test
	public void documentProviderIsHandedOutAgain() {
		ServiceSetEditorInput input = new ServiceSetEditorInput((IFileEditorInput) null);
		Object first = input.getAdapter(ServiceDocumentProvider.class);
		assertNotNull(first);
		// assertSame demands the identical object, not merely an equal one, so a second provider
		// created on the later request would fail the test.
		assertSame(first, input.getAdapter(ServiceDocumentProvider.class));
	}
}
