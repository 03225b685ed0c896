/*
 * Checks that a log manager combining a file-backed manager and a stream-backed manager passes
 * each out request to both. The stream manager has no output stream at first, so the first line
 * reaches only the file. Once the stream is set, both receive every later line. After the combined
 * out console is closed, the line "after" still reaches the file and the stream. The file manager
 * is marked not closable.
 */
package com.mia.core.log;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void multiLogManagerWritesFileAndStream() throws Exception {
		File log = new File(folder.getRoot(), "log/gen");
		FileLogManager files = new FileLogManager(new FileLogManager.LogFiles(new File(log, "out.log"),
				new File(log, "err.log"), new File(log, "evaluation.log")));
		files.setClosable(false);
		StreamLogManager streams = new StreamLogManager();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		LogManager manager = new MultiLogManager(new LogManager[] { files, streams });

		manager.getOutConsole().submitRequest("dropped by the stream");
		streams.setOutStream(out);
		manager.getOutConsole().submitRequest("hello");
		manager.getOutConsole().close();
		manager.getOutConsole().submitRequest("after");
		manager.closeAll();

		// Each request ends with the platform line separator in both outputs, so the expected
		// texts are built with it.
		String eol = System.lineSeparator();
		assertEquals("dropped by the stream" + eol + "hello" + eol + "after" + eol,
				new String(Files.readAllBytes(new File(log, "out.log").toPath()), StandardCharsets.UTF_8));
		assertEquals("hello" + eol + "after" + eol, out.toString("UTF-8"));
	}
}
