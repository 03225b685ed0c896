/*
 * Checks that a StreamEditorInput built from a stream closes that stream at once and still serves
 * its content, storage name and editor id afterwards. A stream subclass records the close so the
 * test can see it.
 */
package com.mia.studio.common.ui.jface.internal.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IStorage;
import org.junit.Test;

public class StreamEditorInputTest {

	/**
	 * Reads every byte as UTF-8 and closes the stream it opened, so each call needs a fresh stream
	 * from getContents.
	 */
	private static String read(IStorage storage) throws Exception {
		try (InputStream in = storage.getContents()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void theContentCanBeReadAgainAfterTheStreamIsClosed() throws Exception {
		final boolean[] closed = new boolean[1];
		InputStream in = new ByteArrayInputStream("generated text".getBytes(StandardCharsets.UTF_8)) {
			@Override
			public void close() throws IOException {
				closed[0] = true;
			}
		};
		StreamEditorInput input = new StreamEditorInput(in, "build.xml");

		// The stream is already closed here, so both reads below can only succeed if the input
		// keeps the content itself.
		assertTrue(closed[0]);
		assertEquals("generated text", read(input.getStorage()));
		assertEquals("generated text", read(input.getStorage()));
		assertEquals("build.xml", input.getStorage().getName());
		assertEquals("org.eclipse.ui.DefaultTextEditor", input.getIdEditor());
	}
}
