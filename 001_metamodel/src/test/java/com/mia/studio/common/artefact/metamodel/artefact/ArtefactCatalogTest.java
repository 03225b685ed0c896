package com.mia.studio.common.artefact.metamodel.artefact;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.Test;

public class ArtefactCatalogTest {

	private static MSArtefact artefact(String name, String path) {
		MSArtefact artefact = ArtefactFactory.eINSTANCE.createMSArtefact();
		artefact.setName(name);
		artefact.setPath(path);
		artefact.setBundleSymbolicName("com.example.target");
		return artefact;
	}

	@Test
	public void catalogIsWrittenAndReadBack() throws Exception {
		MSArtefactCatalog catalog = ArtefactFactory.eINSTANCE.createMSArtefactCatalog();
		catalog.getTargetArtefacts().add(artefact("java", "packages/java.pkg"));
		catalog.getTargetArtefacts().add(artefact("uml2java", "rules/uml2java.rst"));

		File file = File.createTempFile("catalog", ".xmi");
		// Registers the XMI factory for the "xmi" extension in the global registry, so both
		// resource sets below can save and load the temporary file.
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("xmi", new XMIResourceFactoryImpl());
		Resource out = new ResourceSetImpl().createResource(URI.createFileURI(file.getPath()));
		out.getContents().add(catalog);
		out.save(null);

		// A new resource set, so the catalog is parsed from disk rather than found in the set that
		// saved it.
		Resource in = new ResourceSetImpl().getResource(URI.createFileURI(file.getPath()), true);
		MSArtefactCatalog read = (MSArtefactCatalog) in.getContents().get(0);
		assertEquals(2, read.getTargetArtefacts().size());
		// Index 1 checks that the containment list keeps insertion order through a save and load.
		assertEquals("uml2java", read.getTargetArtefacts().get(1).getName());
		assertEquals("rules/uml2java.rst", read.getTargetArtefacts().get(1).getPath());
		assertEquals("com.example.target", read.getTargetArtefacts().get(0).getBundleSymbolicName());
	}

	@Test(expected = RuntimeException.class)
	public void missingCatalogFileIsAnError() {
		// With loadOnDemand true, a file that cannot be loaded throws instead of returning null.
		new ResourceSetImpl().getResource(URI.createFileURI(new File("no-such-catalog.xmi").getAbsolutePath()), true);
	}
}
