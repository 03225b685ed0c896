/*
 * Builds a small domain in memory, saves it as XMI to a temporary file and loads it into a new
 * resource set. The assertions check that containment, cross references, attribute values and
 * derived names survive the round trip.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.Test;

public class GendiscoModelTest {

	@Test
	public void projectIsWrittenAndReadBack() throws Exception {
		IGendiscoFactory f = IGendiscoFactory.eINSTANCE;
		IDomain domain = f.createDomain();
		IProject project = f.createProject();
		project.setName("web");
		IPackage pkg = f.createPackage();
		pkg.setName("java");
		ITemplate template = f.createTemplate();
		template.setName("classFile");
		IMacro macro = f.createMacro();
		macro.setName("getter");
		macro.setCode("get${name}()");
		IParameter param = f.createParameter();
		param.setName("name");
		param.setType("String");
		macro.getParameters().add(param);
		// The template is added first and the macro second; the reads at index 0 and 1 below rely
		// on this order.
		pkg.getOwnedElements().add(template);
		pkg.getOwnedElements().add(macro);
		// The domain contains the package, while the project's content only points to it; the
		// read-back expects the package to list that project in return.
		domain.getPackages().add(pkg);
		domain.getProjects().add(project);
		project.getContent().add(pkg);

		File file = File.createTempFile("gendisco", ".xmi");
		file.deleteOnExit();
		ResourceSet set = new ResourceSetImpl();
		// Registers the XMI factory for the xmi extension, so that createResource and getResource
		// can write and read the file.
		set.getResourceFactoryRegistry().getExtensionToFactoryMap().put("xmi", new XMIResourceFactoryImpl());
		Resource out = set.createResource(URI.createFileURI(file.getPath()));
		out.getContents().add(domain);
		out.save(null);

		// A new resource set, so every value checked below comes from the file and not from the
		// objects saved above.
		ResourceSet readSet = new ResourceSetImpl();
		readSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("xmi", new XMIResourceFactoryImpl());
		IDomain read = (IDomain) readSet.getResource(URI.createFileURI(file.getPath()), true).getContents().get(0);
		IPackage readPkg = read.getPackages().get(0);
		assertSame(readPkg, read.getProjects().get(0).getContent().get(0));
		assertEquals(1, readPkg.getProjects().size());
		assertEquals(2, readPkg.getOwnedElements().size());
		assertEquals("classFile", ((ITemplate) readPkg.getOwnedElements().get(0)).getName());
		IMacro readMacro = (IMacro) readPkg.getOwnedElements().get(1);
		assertSame(readPkg, readMacro.getPackage());
		assertEquals("get${name}()", readMacro.getCode());
		assertEquals("String", readMacro.getParameters().get(0).getType());
		// The expected qualified name joins the package, macro and parameter names with dots:
		// java, getter and name give java.getter.name.
		assertEquals("java.getter.name", readMacro.getParameters().get(0).getQualifiedName());
	}
}
