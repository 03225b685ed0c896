/*
 * Builds a package holding one Java service on EClass and writes it to a package file. It then
 * runs the application on that file through a stub context, loads the class file it produced, and
 * checks that calling the service on an EClass named Order returns the name upper-cased.
 */
package com.mia.studio.generation.core.compile.application.internal;

import static org.junit.Assert.assertEquals;

import com.mia.internal.core.resource.ProjectUnitLock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Collections;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scriptor.generic.io.PackageWriter;
import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.packages.BasicService;

/**
 * The application compiles the service of a package file into a class file that runs it.
 */
public class CodeGenAppTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void compilesTheServiceOfAPackage() throws Exception {
		// the metamodel in the global registry, as the platform registers it
		EcorePackage.eINSTANCE.getName();
		BasicPackage pkg = new BasicPackage();
		pkg.setName("tools");
		BasicService service = new BasicService();
		service.setName("upperName");
		service.setMetaObject("EClass");
		// No declared parameters, so the invocation below passes only the EClass the service runs
		// on.
		service.setParameters(new BasicAction.BasicParameter[0]);
		service.setReturnType("String");
		service.setSource("return ((org.eclipse.emf.ecore.EClass) self).getName().toUpperCase();");
		pkg.getBasicElements().add(service);
		File pkgFile = folder.newFile("tools.pkg");
		try (OutputStream out = new FileOutputStream(pkgFile)) {
			new PackageWriter(ProjectUnitLock.NOT_LOCKED).fileOut(pkg, EcorePackage.eNS_URI, out);
		}
		File output = folder.newFolder("classes");
		final String[] args = { "-outputDirectory", output.getPath(), "-artifactPath", pkgFile.getPath() };
		// The stub answers getArguments with the argument array under APPLICATION_ARGS and returns
		// null for every other method, none of which the application calls.
		IApplicationContext context = (IApplicationContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IApplicationContext.class },
				(proxy, method, arguments) -> "getArguments".equals(method.getName())
						? Collections.singletonMap(IApplicationContext.APPLICATION_ARGS, args) : null);

		assertEquals(IApplication.EXIT_OK, new CodeGenApp().start(context));

		File classFile = Files.walk(output.toPath()).filter(p -> p.toString().endsWith(".class")).findFirst().get().toFile();
		// The class name comes from the file's path below the output folder, so com/x/Y.class
		// becomes com.x.Y. findFirst takes the first class file found, and the test errors if
		// there is none.
		String className = output.toPath().relativize(classFile.toPath()).toString().replace(File.separatorChar, '.')
				.replaceAll("\\.class$", "");
		// The test's class loader is the parent, so the compiled class can reach the EMF and
		// engine classes it uses; the loader is closed after the checks.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { output.toURI().toURL() }, getClass().getClassLoader())) {
			Class<?> type = loader.loadClass(className);
			EClass order = EcoreFactory.eINSTANCE.createEClass();
			order.setName("Order");
			for (Method method : type.getMethods()) {
				if (method.getName().startsWith("__invoke")) {
					assertEquals("ORDER", method.invoke(type.getDeclaredConstructor().newInstance(), order));
				}
			}
		}
	}
}
