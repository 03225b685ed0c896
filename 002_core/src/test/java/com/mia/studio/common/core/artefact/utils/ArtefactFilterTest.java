/*
 * Unit tests for the artefact filters built by FilterFactory and for lookups in ArtefactList. One
 * test combines filters and checks that duplicates are suppressed. The other checks that list
 * lookups match on bundle symbolic name and name, not on path.
 */
package com.mia.studio.common.core.artefact.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mia.studio.common.artefact.metamodel.artefact.ArtefactFactory;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;

import org.junit.Test;

public class ArtefactFilterTest {

	/**
	 * Builds an artefact through the metamodel factory with only its bundle symbolic name, name
	 * and path set; any of them may be null.
	 */
	private static MSArtefact artefact(String bundle, String name, String path) {
		MSArtefact artefact = ArtefactFactory.eINSTANCE.createMSArtefact();
		artefact.setBundleSymbolicName(bundle);
		artefact.setName(name);
		artefact.setPath(path);
		return artefact;
	}

	@Test
	public void filtersCombineAndDuplicatesPassOnce() {
		MSArtefact a = artefact("a.b", "uml", "miaStudio/resources/uml.pkg");
		MSArtefact aCopy = artefact("a.b", "uml", "other/uml.pkg");
		MSArtefact c = artefact("c.d", "uml", "miaStudio/resources/uml.pkg");

		// allOf needs every filter to accept, so a passes and c, from bundle c.d, fails; the oneOf
		// below accepts aCopy on its path alone, although its bundle is not x.
		IArtefactFilter bundleAndName = FilterFactory.allOf(FilterFactory.symbolicName("a.b"), FilterFactory.logicalName("uml"));
		assertTrue(bundleAndName.accept(a));
		assertFalse(bundleAndName.accept(c));
		assertTrue(FilterFactory.oneOf(FilterFactory.symbolicName("x"), FilterFactory.path("other/uml.pkg")).accept(aCopy));
		assertFalse(FilterFactory.not(FilterFactory.any()).accept(a));
		// With no filter, allOf accepts everything and oneOf accepts nothing.
		assertTrue(FilterFactory.allOf().accept(a));
		assertFalse(FilterFactory.oneOf().accept(a));
		// A symbolicName filter built from null does not match an artefact whose bundle is null.
		assertFalse(FilterFactory.symbolicName(null).accept(artefact(null, "uml", null)));

		// same bundle and name: only the first passes, whatever the path
		IArtefactFilter once = FilterFactory.ignoreDuplicates(FilterFactory.any());
		// The filter keeps what it has already accepted, so these calls depend on their order; c
		// still passes because its bundle differs.
		assertTrue(once.accept(a));
		assertFalse(once.accept(aCopy));
		assertTrue(once.accept(c));
		assertFalse(once.accept((MSArtefact) null));
	}

	@Test
	public void artefactListFindsByQualifiedName() {
		ArtefactList<MSArtefact> list = new ArtefactList<MSArtefact>();
		list.add(artefact("a.b", "uml", "p1"));
		list.add(artefact("c.d", "uml", "p2"));
		list.add(artefact("a.b", "uml", "p3"));

		assertTrue(list.contains(artefact("a.b", "uml", "elsewhere")));
		// The entries at 0 and 2 both match a query with a null path, so indexOf and lastIndexOf
		// return different positions.
		assertEquals(0, list.indexOf(artefact("a.b", "uml", null)));
		assertEquals(2, list.lastIndexOf(artefact("a.b", "uml", null)));
		assertEquals(-1, list.indexOf(artefact("a.b", "java", null)));
		// artefacts without a name are never equal unless identical
		MSArtefact unnamed = artefact("a.b", null, null);
		list.add(unnamed);
		assertFalse(list.contains(artefact("a.b", null, null)));
		assertTrue(list.contains(unnamed));
		// A String is not matched, even one equal to a bundle name.
		assertFalse(list.contains("a.b"));
	}
}
