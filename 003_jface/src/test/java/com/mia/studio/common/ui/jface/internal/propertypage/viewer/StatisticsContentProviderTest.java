/*
 * Drives StatisticsContentProvider as a tree viewer would. A list input gives its root properties,
 * a property gives its sub-properties, and any other input gives an empty array.
 */
package com.mia.studio.common.ui.jface.internal.propertypage.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mia.studio.common.ui.jface.internal.propertypage.IStatisticsProperty;
import com.mia.studio.common.ui.jface.internal.propertypage.StatisticsProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StatisticsContentProviderTest {

	private final StatisticsContentProvider provider = new StatisticsContentProvider();

	@Test
	public void rootPropertiesShowTheirSubPropertiesAndLeavesHaveNone() {
		// Passes null as the last argument, where root passes its children, so the leaf is
		// expected to have none.
		IStatisticsProperty leaf = new StatisticsProperty("scripts", "Scripts", "12", null, null);
		IStatisticsProperty root = new StatisticsProperty("pkg", "Package", null, null, Arrays.asList(leaf));
		// An empty list must also count as no children, since hasChildren tests the length of
		// getChildren.
		IStatisticsProperty emptyRoot = new StatisticsProperty("prf", "Profiles", null, null,
				new ArrayList<IStatisticsProperty>());
		List<IStatisticsProperty> input = Arrays.asList(root, emptyRoot);

		assertArrayEquals(new Object[] { root, emptyRoot }, provider.getElements(input));
		assertArrayEquals(new Object[] { leaf }, provider.getChildren(root));
		assertTrue(provider.hasChildren(root));
		assertFalse(provider.hasChildren(leaf));
		assertFalse(provider.hasChildren(emptyRoot));
	}

	@Test
	public void anInputOtherThanAListGivesNoElements() {
		// Null and a String both fail the List check in getElements, which then returns its empty
		// array.
		assertEquals(0, provider.getElements(null).length);
		assertEquals(0, provider.getElements("prj").length);
	}
}
