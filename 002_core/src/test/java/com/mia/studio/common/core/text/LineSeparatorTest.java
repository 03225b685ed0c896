/*
 * Checks that LineSeparator converts mixed line ends and finds constants by name, falling back to
 * DEFAULT for any other string.
 */
package com.mia.studio.common.core.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LineSeparatorTest {

	@Test
	public void convertsWindowsAndMacLineEndsToUnix() {
		// Both "\r\n" and a lone "\r" become "\n", and an existing "\n" stays single.
		assertEquals("a\nb\nc\nd", LineSeparator.UNIX.convert("a\r\nb\rc\nd"));
		assertNull(LineSeparator.UNIX.convert(null));
		assertEquals(LineSeparator.MAC, LineSeparator.fromString("MAC"));
	}

	@Test
	public void unknownOrDisplayNameGivesDefault() {
		// Matching is on the exact constant name, so "Mac" in another case gives DEFAULT, just as
		// an unknown name does.
		assertEquals(LineSeparator.DEFAULT, LineSeparator.fromString("Mac"));
		assertEquals(LineSeparator.DEFAULT, LineSeparator.fromString("none"));
	}

	@Test
	public void convertsUnixLineEndsToWindows() {
		// An existing "\r\n" is kept as it is, not doubled to "\r\r\n".
		assertEquals("a\r\nb\r\nc", LineSeparator.WINDOWS.convert("a\nb\r\nc"));
	}
}
