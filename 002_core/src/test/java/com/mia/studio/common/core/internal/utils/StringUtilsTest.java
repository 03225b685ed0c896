/*
 * Checks getJavaPackagePath on separators, character escaping, lower-casing, keyword escaping and
 * the length limit.
 */
package com.mia.studio.common.core.internal.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void makesJavaPackagePaths() {
		assertEquals("com/acme/My_Gen", StringUtils.getJavaPackagePath("com.acme.My Gen", false, false, Integer.MAX_VALUE));
		// "new" becomes "new_", and "2d", which cannot start an identifier, becomes "_2d".
		assertEquals("rules/new_/_2d/mm", StringUtils.getJavaPackagePath("Rules::new.2d/MM", true, true, 150));
		// cut at the last whole segment that fits
		assertEquals("aaa/bbb", StringUtils.getJavaPackagePath("aaa.bbb.ccc", false, false, 9));
	}
}
