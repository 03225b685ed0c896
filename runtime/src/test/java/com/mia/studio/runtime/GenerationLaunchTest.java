/*
 * Builds a workspace on disk, starts an OSGi runtime inside the test's JVM, and drives it only
 * through reflection, because the runtime's classes are loaded through its bundles. The steps run
 * in a fixed order: write the files, start the framework, create and open the project, wait for
 * the automatic build, launch, then read the generated files. The framework is shut down in every
 * case. The call helper picks a public method by name and argument count, checking each non-null
 * argument against the boxed parameter type.
 */
package com.mia.studio.runtime;

import static com.mia.studio.runtime.StartTest.TARGET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mia.internal.core.resource.ProjectUnitLock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import scriptor.generic.io.PackageWriter;
import scriptor.generic.kernel.ScriptProperty;
import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicFileTemplate;
import scriptor.generic.packages.BasicGenerationStep;
import scriptor.generic.packages.BasicMacro;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.packages.BasicProperty;
import scriptor.generic.packages.BasicScenario;

/**
 * A generation launched through 007's launch type in a headless runtime started in-process over
 * target/plugins: a generation project of the workspace holds a package (two file templates, a
 * macro with a user-code region) and an Ecore model of three classes, built by 002's builder; a
 * second launch keeps the user code edited in a file. The output directory is named as the tabs
 * write it, by a workspace URI, then by a file URI.
 */
public class GenerationLaunchTest {

	/**
	 * This is the Ecore namespace URI, used in the model file and as the metamodel argument when
	 * the package is written.
	 */
	private static final String ECORE = "http://www.eclipse.org/emf/2002/Ecore";

	@Test
	public void launchWritesTheFilesAndKeepsUserCode() throws Exception {
		// Each run gets a fresh directory under target, so files from earlier runs do not reach
		// this workspace.
		Path run = Files.createTempDirectory(TARGET.toPath(), "gen-launch.");
		Path project = Files.createDirectories(run.resolve("workspace/shop.gen"));
		Files.createDirectories(project.resolve("META-INF"));
		Files.createDirectories(project.resolve("model"));
		// The .project file names the project shop.gen and declares the builder and nature. The
		// project is later created by that name over this existing directory.
		Files.writeString(project.resolve(".project"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<projectDescription>"
				+ "<name>shop.gen</name><comment></comment><projects></projects><buildSpec><buildCommand>"
				+ "<name>com.mia.studio.common.core.MiaStudioProjectBuilder</name><arguments></arguments></buildCommand></buildSpec>"
				+ "<natures><nature>com.mia.studio.common.core.MiaStudioNature</nature></natures></projectDescription>\n");
		// The manifest makes the project a bundle whose symbolic name matches the
		// bundleSymbolicName attribute of the launch configuration.
		Files.writeString(project.resolve("META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
				+ "Bundle-SymbolicName: shop.gen;singleton:=true\nBundle-Version: 1.0.0\n");
		// The model is an Ecore package of three empty classes, Customer, Order and Item. Each
		// class is one EClass that the scenario runs on.
		Files.writeString(project.resolve("model/shop.xmi"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ecore:EPackage "
				+ "xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
				+ "xmlns:ecore=\"" + ECORE + "\" name=\"shop\" nsURI=\"http://shop\" nsPrefix=\"shop\">"
				+ "<eClassifiers xsi:type=\"ecore:EClass\" name=\"Customer\"/><eClassifiers xsi:type=\"ecore:EClass\" name=\"Order\"/>"
				+ "<eClassifiers xsi:type=\"ecore:EClass\" name=\"Item\"/></ecore:EPackage>\n");
		try (OutputStream out = new FileOutputStream(project.resolve("gen.pkg").toFile())) {
			new PackageWriter(ProjectUnitLock.NOT_LOCKED).fileOut(generationPackage(), ECORE, out);
		}
		// the attributes 010's launch tabs write: "Save as output" checked, the output as a workspace URI
		Path output = project.resolve("src-gen");
		// Launch configurations are read from this folder of the workspace metadata. The one file
		// written here is later the only configuration, taken at index 0.
		Path launches = Files.createDirectories(run.resolve("workspace/.metadata/.plugins/org.eclipse.debug.core/.launches"));
		// The configuration selects bundle shop.gen, package gen and scenario classes on EClass.
		// It names the model by a platform resource URI and the output as src-gen inside the
		// project.
		Files.writeString(launches.resolve("shop.launch"), "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
				+ "<launchConfiguration type=\"com.mia.studio.generation.core.launch\">"
				+ "<stringAttribute key=\"bundleSymbolicName\" value=\"shop.gen\"/><stringAttribute key=\"packageName\" value=\"gen\"/>"
				+ "<stringAttribute key=\"scenarioName\" value=\"classes\"/><stringAttribute key=\"scenarioMetaObject\" value=\"EClass\"/>"
				+ "<stringAttribute key=\"metamodel\" value=\"Ecore\"/><stringAttribute key=\"format\" value=\"xmi\"/>"
				+ "<stringAttribute key=\"modelManagerSelectedURI\" value=\"platform:/resource/shop.gen/model/shop.xmi\"/>"
				+ "<booleanAttribute key=\"generateIntoFile\" value=\"true\"/><booleanAttribute key=\"outputDirectoryAsSource\" value=\"true\"/>"
				+ "<stringAttribute key=\"outputDirectory\" value=\"platform:/resource/shop.gen/src-gen\"/></launchConfiguration>\n");

		BundleContext context = start(run);
		try {
			// ResourcesPlugin is loaded through its bundle. Because getWorkspace is static, call
			// receives the class itself as target.
			Class<?> resources = type(context, "org.eclipse.core.resources", "org.eclipse.core.resources.ResourcesPlugin");
			Object workspace = call(resources, "getWorkspace");
			Object handle = call(call(workspace, "getRoot"), "getProject", "shop.gen");
			// Create and open take a null progress monitor. The directory already holds the files
			// written above.
			call(handle, "create", (Object) null);
			call(handle, "open", (Object) null);
			// Depth 2 is the infinite depth of the resources API, so every file written on disk
			// becomes known to the workspace.
			call(handle, "refreshLocal", 2, null);
			Object jobs = call(type(context, "org.eclipse.core.jobs", "org.eclipse.core.runtime.jobs.Job"), "getJobManager");
			// The launch waits for the automatic build family so that the builder has processed
			// the project first.
			call(jobs, "join", resources.getField("FAMILY_AUTO_BUILD").get(null), null);
			Object manager = call(call(type(context, "org.eclipse.debug.core", "org.eclipse.debug.core.DebugPlugin"), "getDefault"),
					"getLaunchManager");
			Object configuration = ((Object[]) call(manager, "getLaunchConfigurations"))[0];

			// The console text of each launch serves as the assertion message, so a failure shows
			// what the process printed.
			String console = launch(configuration, jobs);
			String customer = read(output, "Customer.java", console);
			// The macro output is its begin tag, then its source, then its end tag. For Customer
			// that gives the start line, a tab-indented code of Customer line, and the end line,
			// placed where the template has [[code]].
			assertEquals(console, "// Customer of shop\npublic class Customer {\n// Start of user code Customer\n"
					+ "\t// code of Customer\n// End of user code\n}\n", customer);
			assertTrue(read(output, "Item.java", console).contains("public class Item {"));
			// The text template has no trailing newline, so Order.txt must equal "Order: class"
			// exactly.
			assertEquals("Order: class", read(output, "Order.txt", console));

			// The user code in Customer.java is edited and Item.java is overwritten with text that
			// has no region. The second launch must keep the edit and bring back Item's default
			// code.
			Files.writeString(output.resolve("Customer.java"), customer.replace("\t// code of Customer", "\tint kept;"));
			Files.writeString(output.resolve("Item.java"), "stale");
			// the output as a file URI
			Object copy = call(configuration, "getWorkingCopy");
			// Attributes are changed through a working copy, and doSave returns the saved
			// configuration, which replaces the one held.
			call(copy, "setAttribute", "outputDirectory", output.toUri().toString());
			configuration = call(copy, "doSave");
			console = launch(configuration, jobs);
			assertTrue(console, read(output, "Customer.java", console).contains("// Start of user code Customer\n\tint kept;\n// End"));
			assertTrue(read(output, "Item.java", console).contains("\t// code of Item\n"));
		} finally {
			// Shutting down in finally stops the framework inside the test's JVM even when an
			// assertion fails.
			EclipseStarter.shutdown();
		}
	}

	/** The package: a scenario on EClass running two file templates; a macro holds the user code. */
	private static BasicPackage generationPackage() {
		// Both file templates and the macro work on EClass. The scenario steps refer to the
		// templates by name, and the macro is reached through javaFile's [[code]].
		BasicPackage pkg = new BasicPackage();
		pkg.setName("gen");
		BasicFileTemplate java = action(pkg, new BasicFileTemplate(), "javaFile",
				"// [[name]] of [[ePackage.name]]\npublic class [[name]] {\n[[code]]\n}\n");
		// The FILENAME property names each output file per class, for example Customer.java.
		property(java, ScriptProperty.FILENAME, "[[name]].java");
		BasicFileTemplate text = action(pkg, new BasicFileTemplate(), "textFile", "[[name]]: class");
		property(text, ScriptProperty.FILENAME, "[[name]].txt");
		BasicMacro code = action(pkg, new BasicMacro(), "code", "\n\t// code of [[name]]\n");
		property(code, ScriptProperty.BEGIN_TAG, "// Start of user code [[name]]");
		property(code, ScriptProperty.END_TAG, "// End of user code");
		BasicScenario scenario = new BasicScenario();
		scenario.setName("classes");
		scenario.setMetaObject("EClass");
		scenario.getGenerationSteps().add(new BasicGenerationStep("javaFile", BasicGenerationStep.FILE_TEMPLATE, "EClass"));
		scenario.getGenerationSteps().add(new BasicGenerationStep("textFile", BasicGenerationStep.FILE_TEMPLATE, "EClass"));
		pkg.getBasicElements().add(scenario);
		return pkg;
	}

	/**
	 * Sets the fields shared by templates and macros, adds the action to the package, and returns
	 * the same instance with its own type so properties can be set on it.
	 */
	private static <T extends BasicAction> T action(BasicPackage pkg, T action, String name, String source) {
		action.setName(name);
		action.setMetaObject("EClass");
		action.setSource(source);
		pkg.getBasicElements().add(action);
		return action;
	}

	private static void property(BasicAction action, ScriptProperty property, String source) {
		BasicProperty value = new BasicProperty();
		value.setSource(source);
		// The property is stored under the enum's value.
		action.setBasicProperty(property.getValue(), value);
	}

	/**
	 * Starts the bundles of target/plugins headless on the run's workspace, without the project's UI
	 * bundles: no status handler then asks about dirty editors before the launch.
	 */
	private static BundleContext start(Path run) throws Exception {
		StringJoiner bundles = new StringJoiner(",");
		for (File jar : new File(TARGET, "plugins").listFiles()) {
			String name = jar.getName();
			// The framework and launcher jars, the project's UI bundles, and the SWT Linux
			// fragments for other architectures are not installed. os.arch amd64 is written x86_64
			// to match the fragment names.
			if (!name.matches("(org\\.eclipse\\.osgi|org\\.eclipse\\.equinox\\.launcher)-\\d.*|com\\.mia\\.studio\\..*\\.ui\\..*")
					&& !(name.startsWith("org.eclipse.swt.gtk.linux.") && !name.contains(System.getProperty("os.arch").replace("amd64", "x86_64")))) {
				// A reference URL installs each jar in place. Felix SCR and Equinox common and
				// event start at level 2, core runtime starts at the default level, and all other
				// bundles are only installed.
				bundles.add("reference:file:" + jar + (name.matches("(org\\.apache\\.felix\\.scr|org\\.eclipse\\.equinox\\.(common|event))-\\d.*")
						? "@2:start" : name.startsWith("org.eclipse.core.runtime-") ? "@start" : ""));
			}
		}
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("osgi.bundles", bundles.toString());
		// Start level 4 is the level that "@start" without a number uses.
		properties.put("osgi.bundles.defaultStartLevel", "4");
		// All areas lie under the run directory, so the instance area is the workspace where the
		// project and launch files were written.
		properties.put("osgi.install.area", run.toUri().toString());
		properties.put("osgi.configuration.area", run.resolve("configuration").toUri().toString());
		properties.put("osgi.instance.area", run.resolve("workspace").toUri().toString());
		EclipseStarter.setInitialProperties(properties);
		// -consoleLog copies log entries to the console, and startup returns the context used by
		// type.
		return EclipseStarter.startup(new String[] { "-consoleLog" }, null);
	}

	/** Launches in run mode, waits for the generation jobs; gives what the process wrote. */
	private static String launch(Object configuration, Object jobs) throws Exception {
		// The launch is in run mode with a null monitor.
		Object launch = call(configuration, "launch", "run", null);
		// Joins the job family named by this string, so the scenario generation has ended before
		// the output is read.
		call(jobs, "join", "com.mia.studio.generation.scenarioGeneration", null);
		StringBuilder text = new StringBuilder();
		for (Object process : (Object[]) call(launch, "getProcesses")) {
			Object streams = call(process, "getStreamsProxy");
			// Waits up to 50 × 100 ms, about 5 seconds, per process. The streams are read even if
			// the process has not terminated.
			for (int i = 0; i < 50 && !(Boolean) call(process, "isTerminated"); i++) {
				Thread.sleep(100);
			}
			// Standard output comes first, followed by the error output.
			text.append(call(call(streams, "getOutputStreamMonitor"), "getContents"))
					.append(call(call(streams, "getErrorStreamMonitor"), "getContents"));
		}
		return text.toString();
	}

	private static String read(Path output, String file, String console) throws Exception {
		// A missing file fails with the console text attached.
		assertTrue(file + " is written: " + console, Files.isRegularFile(output.resolve(file)));
		return Files.readString(output.resolve(file));
	}

	private static Class<?> type(BundleContext context, String bundle, String name) throws Exception {
		// Takes the first bundle with that symbolic name and loads the class through it, so the
		// class comes from the runtime.
		for (Bundle candidate : context.getBundles()) {
			if (bundle.equals(candidate.getSymbolicName())) {
				return candidate.loadClass(name);
			}
		}
		// Thrown when no bundle has that name.
		throw new ClassNotFoundException(name);
	}

	/** Calls the public method of that name whose parameters take the arguments. */
	private static Object call(Object target, String name, Object... args) throws Exception {
		// A Class target means a static call on that class; any other target means an instance
		// call on its runtime class.
		boolean isStatic = target instanceof Class;
		search: for (Method method : (isStatic ? (Class<?>) target : target.getClass()).getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				for (int i = 0; i < args.length; i++) {
					// wrap() boxes a primitive parameter type, so int becomes Integer and the
					// argument 2 of refreshLocal matches it. A null argument matches any parameter
					// type, and the first matching method in getMethods order is used.
					if (args[i] != null && !MethodType.methodType(method.getParameterTypes()[i]).wrap().returnType().isInstance(args[i])) {
						continue search;
					}
				}
				// This lets a public method be invoked when its declaring class is not public.
				method.setAccessible(true);
				return method.invoke(isStatic ? null : target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
