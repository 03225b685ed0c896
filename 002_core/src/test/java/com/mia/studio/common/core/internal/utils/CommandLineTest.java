/*
 * Tests how CommandLine parses key/value argument pairs, merges them with system properties and
 * looks up file properties. It also checks the accessors of CommandLineException.
 */
package com.mia.studio.common.core.internal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandLineTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void parsesPairsFirstWinsAndReadsMiaSystemProperties() throws Exception {
		// Both properties are set before parsing and cleared in the finally block, so they do not
		// leak into other tests.
		System.setProperty("mia.test.fromSystem", "sys");
		System.setProperty("mia.test.both", "sys");
		File dir = tmp.newFolder("lm");
		File file = tmp.newFile("plain.txt");
		try {
			// The first -silent value is "TRUE" in upper case and still reads as true.
			CommandLine line = new CommandLine("-silent", "TRUE", "mia.test.both", "arg", "-silent", "false",
					"-dir", dir.getPath(), "-file", file.getPath(), "-dangling");
			// "-" is stripped, the first value of a key wins, an unpaired last argument is dropped
			assertTrue(line.isSilentMode());
			// Engine mode is never given, so it reads as false.
			assertFalse(line.isEngineMode());
			assertNull(line.getProperty("dangling"));
			// system properties named with "mia" are added, arguments win over them
			assertEquals("sys", line.getProperty("mia.test.fromSystem"));
			assertEquals("arg", line.getProperty("mia.test.both"));
			// file properties are existing directories only
			assertEquals(dir.getAbsoluteFile(), line.getFileProperty("dir"));
			// A path to a regular file gives null, and so does a key that was never passed.
			assertNull(line.getFileProperty("file"));
			assertNull(line.getFileProperty("missing"));

			CommandLineException error = new CommandLineException(line, "Missing parameter scenario");
			assertSame(line, error.getCommandLine());
			// toString gives the message alone, without the exception class name.
			assertEquals("Missing parameter scenario", error.toString());
		} finally {
			System.clearProperty("mia.test.fromSystem");
			System.clearProperty("mia.test.both");
		}
	}
}
