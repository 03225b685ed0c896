package com.mia.studio.transformation.ui.jface.internal.editor.util;

import static org.junit.Assert.assertNull;

import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class EditorTrackerTest {

	/** A rule set editor opened on a file only hands it on: it has no unit input and is never tracked. */
	@Test
	public void editorWithoutUnitInputIsNotTracked() {
		// Every method of the stub returns null, so the editor has no input. A method with a
		// primitive result would throw if it were called.
		IResolvableEditor stub = (IResolvableEditor) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IResolvableEditor.class }, (proxy, method, args) -> null);
		EditorTracker tracker = new EditorTracker();
		tracker.partOpened(stub);
		tracker.partActivated(stub);
		// Nothing was tracked, so even a null unit finds no editor.
		assertNull(tracker.findEditor(null));
		// Closing an editor that was never tracked must not throw; the test has no other check
		// here.
		tracker.partClosed(stub);
	}
}
