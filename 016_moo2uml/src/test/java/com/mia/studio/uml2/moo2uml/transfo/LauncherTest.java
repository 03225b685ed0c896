/*
 * The tests write OOM model files and a properties file into a temporary folder and convert them
 * through Launcher.main or ILauncherApp. They then load the resulting .uml file with EMF and check
 * its classes, attributes, associations, generalization, comments and stereotype values. The
 * platform is shared by the whole class: it is started once before all tests and stopped after
 * them. Output files are deleted before each test, so a model left by an earlier test cannot
 * satisfy a later assertion.
 */
package com.mia.studio.uml2.moo2uml.transfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.equinox.internal.app.CommandLineArgs;
import org.eclipse.osgi.service.environment.EnvironmentInfo;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.VisibilityKind;
import org.eclipse.uml2.uml.resource.UMLResource;
import org.eclipse.uml2.uml.resources.util.UMLResourcesUtil;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;

/**
 * Runs the OOM import, through Launcher and through the application, on a small model. The import
 * needs a running platform, so the test starts an embedded framework with the application's
 * arguments and the runtime's platform on it; the UML resource factory, and the UML registries
 * and path maps that profiles need, which the uml2 bundles register in Eclipse, are set up here.
 */
public class LauncherTest {

	/**
	 * Package Shop holds Customer with a private String attribute name, Order with a double total,
	 * and "Vip Customer". The association places has role A "orders" of multiplicity 0..*, with
	 * Object1 Customer (o3) and Object2 Order (o5). A generalization has Object1 Customer and
	 * Object2 Vip Customer (o7). Ref values point back to Id values.
	 */
	private static final String MOO = """
			<?xml version="1.0" encoding="UTF-8"?>
			<Model xmlns:a="attribute" xmlns:c="collection" xmlns:o="object">
			<o:RootObject Id="o1"><c:Children>
			<o:Model Id="o2"><a:ObjectID>M1</a:ObjectID><a:Name>Shop</a:Name>
			<c:Classes>
			<o:Class Id="o3"><a:ObjectID>C1</a:ObjectID><a:Name>Customer</a:Name>
			<c:Attributes><o:Attribute Id="o4"><a:ObjectID>A1</a:ObjectID><a:Name>name</a:Name>
			<a:DataType>String</a:DataType><a:Attribute.Visibility>-</a:Attribute.Visibility></o:Attribute></c:Attributes>
			</o:Class>
			<o:Class Id="o5"><a:ObjectID>C2</a:ObjectID><a:Name>Order</a:Name>
			<c:Attributes><o:Attribute Id="o6"><a:ObjectID>A2</a:ObjectID><a:Name>total</a:Name>
			<a:DataType>double</a:DataType></o:Attribute></c:Attributes>
			</o:Class>
			<o:Class Id="o7"><a:ObjectID>C3</a:ObjectID><a:Name>Vip Customer</a:Name></o:Class>
			</c:Classes>
			<c:Associations><o:Association Id="o8"><a:ObjectID>AS1</a:ObjectID><a:Name>places</a:Name>
			<a:RoleAName>orders</a:RoleAName><a:RoleAMultiplicity>0..*</a:RoleAMultiplicity>
			<c:Object1><o:Class Ref="o3"/></c:Object1><c:Object2><o:Class Ref="o5"/></c:Object2>
			</o:Association></c:Associations>
			<c:Generalizations><o:Generalization Id="o9"><a:ObjectID>G1</a:ObjectID>
			<c:Object1><o:Class Ref="o3"/></c:Object1><c:Object2><o:Class Ref="o7"/></c:Object2>
			</o:Generalization></c:Generalizations>
			</o:Model>
			</c:Children></o:RootObject>
			</Model>
			""";

	/**
	 * As a class rule the folder exists for the whole class, so the static setup can create files
	 * and platform areas in it before any test runs.
	 */
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();

	private static File moo;
	private static File properties;
	private static BundleContext context;

	@BeforeClass
	public static void startPlatform() throws Exception {
		moo = dir.newFile("shop.moo");
		Files.writeString(moo.toPath(), MOO);
		properties = dir.newFile("poweramc.properties");
		// The properties file sets poweramc.lib to "lib".
		// commentAndExtendedAttributesKeepTheirLines later creates a lib folder under the
		// temporary root for its extension file.
		Files.writeString(properties.toPath(), "poweramc.lib=lib\n");
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put(UMLResource.FILE_EXTENSION,
				UMLResource.Factory.INSTANCE);
		UMLResourcesUtil.initGlobalRegistries();
		Map<String, String> props = new HashMap<String, String>();
		// Each of the install, configuration, instance and user areas gets its own new folder. For
		// example, osgi.instance.area becomes the file URI of the folder instance under the
		// temporary root.
		for (String area : new String[] { "install", "configuration", "instance", "user" }) {
			props.put("osgi." + area + ".area", dir.newFolder(area).toURI().toString());
		}
		EclipseStarter.setInitialProperties(props);
		// These are the application arguments that ILauncherApp reads later, which is why
		// applicationReadsItsArguments passes none of its own.
		context = EclipseStarter.startup(new String[] { "-mooFile", moo.getPath(), "-powerAMCPropertiesFiles",
				properties.getPath() }, null);
		// The platform is started on the framework's context before the command line is processed,
		// because its environment info service is read next.
		InternalPlatform.getDefault().start(context);
		// what the equinox.app bundle does when it starts: take the application arguments
		Method processCommandLine = CommandLineArgs.class.getDeclaredMethod("processCommandLine", EnvironmentInfo.class);
		// processCommandLine is a private static method, hence the reflective lookup,
		// setAccessible and invoke with a null receiver.
		processCommandLine.setAccessible(true);
		processCommandLine.invoke(null, InternalPlatform.getDefault().getEnvironmentInfoService());
	}

	@AfterClass
	public static void stopPlatform() throws Exception {
		// Shuts down in the reverse order of startup: the platform first, then the framework.
		InternalPlatform.getDefault().stop(context);
		EclipseStarter.shutdown();
	}

	@Before
	public void deleteOutput() {
		// File.delete just returns false when the file is absent. PrimitiveDataTypes.uml is
		// removed too, because missingMooFileIsReported asserts it is not produced.
		output("shop").delete();
		output("PrimitiveDataTypes").delete();
	}

	@Test
	public void mainConvertsClassesAssociationAndGeneralization() throws Exception {
		// The arguments are positional, the model file and then the properties file. The output is
		// expected beside the model and named after it, shop.uml.
		Launcher.main(new String[] { moo.getPath(), properties.getPath() });
		assertShopModel();
	}

	@Test
	public void applicationReadsItsArguments() throws Exception {
		// The null context leaves the application to take its arguments from the command line
		// processed in startPlatform.
		new ILauncherApp().start(null);
		assertShopModel();
	}

	@Test
	public void missingMooFileIsReported() {
		PrintStream stderr = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// System.err is redirected to a buffer so the printed message can be checked. The finally
		// block restores it even if main throws.
		System.setErr(new PrintStream(err, true));
		try {
			Launcher.main(new String[] { new File(dir.getRoot(), "none.moo").getPath(), properties.getPath() });
		} finally {
			System.setErr(stderr);
		}
		// The captured text doubles as the failure message, so a mismatch shows what was printed.
		// The absent PrimitiveDataTypes.uml shows no output was written for the missing file.
		assertTrue(err.toString(), err.toString().contains("none.moo] does not exist!"));
		assertFalse(output("PrimitiveDataTypes").exists());
	}

	@Test
	public void roleMarkedNotNavigableIsOwnedByTheAssociation() throws Exception {
		File oneWay = dir.newFile("oneway.moo");
		// Only role A's navigability is added, set to 0; the rest of the model matches MOO.
		Files.writeString(oneWay.toPath(), MOO.replace("<a:RoleAMultiplicity>0..*</a:RoleAMultiplicity>",
				"<a:RoleAMultiplicity>0..*</a:RoleAMultiplicity><a:RoleANavigability>0</a:RoleANavigability>"));
		Launcher.main(new String[] { oneWay.getPath(), properties.getPath() });
		Resource resource = new ResourceSetImpl().getResource(URI.createFileURI(output("oneway").getPath()), true);
		Package shop = ((Model) resource.getContents().get(0)).getNestedPackage("Shop");
		Association places = (Association) shop.getOwnedType("places");
		// A role marked not navigable becomes an end owned by the association instead of an
		// attribute of Customer, unlike assertShopModel, where Customer owns orders.
		assertNull(((Class) shop.getOwnedType("Customer")).getOwnedAttribute("orders", null));
		assertNotNull(places.getOwnedEnd("orders", null));
	}

	@Test
	public void incompleteModelFileWritesNoModel() throws Exception {
		File incomplete = dir.newFile("incomplete.moo");
		// A root object with no model inside it.
		Files.writeString(incomplete.toPath(), "<Model xmlns:o=\"object\"><o:RootObject Id=\"o1\"/></Model>");
		Launcher.main(new String[] { incomplete.getPath(), properties.getPath() });
		// The output named after the input, incomplete.uml, must not exist.
		assertFalse(output("incomplete").exists());
	}

	/**
	 * A line holding only a quote entity joins the next line, not every later one; a line of an
	 * extended attributes text that is no new stereotype application joins the previous line.
	 */
	@Test
	public void commentAndExtendedAttributesKeepTheirLines() throws Exception {
		// The extension file goes into lib under the temporary root, the folder poweramc.lib
		// names. The model refers to it as %LIB%/ext.xem.
		File lib = new File(dir.getRoot(), "lib");
		lib.mkdirs();
		String attributes = "";
		// Stereotype Entity on metaclass Class declares three extended attributes: table, schema
		// and label.
		for (String name : new String[] { "table", "schema", "label" }) {
			attributes += "<o:ExtendedAttributeTargetItem><a:Name>" + name + "</a:Name></o:ExtendedAttributeTargetItem>";
		}
		Files.writeString(new File(lib, "ext.xem").toPath(), "<Model xmlns:a=\"attribute\" xmlns:c=\"collection\" xmlns:o=\"object\">"
				+ "<o:ExtendedModelDefinition><a:Name>Ext</a:Name><c:Categories><o:ProfileTargetItem><c:Categories>"
				+ "<o:MetaClassTargetItem><a:Name>Class</a:Name><c:Categories><o:TypedCategoryTargetItem>"
				+ "<a:TypePublicName>StereotypeTargetItem</a:TypePublicName><c:Categories><o:StereotypeTargetItem><a:Name>Entity</a:Name>"
				+ "<c:Categories><o:TypedCategoryTargetItem><a:TypePublicName>ExtendedAttributeTargetItem</a:TypePublicName>"
				+ "<c:Categories>" + attributes + "</c:Categories></o:TypedCategoryTargetItem></c:Categories></o:StereotypeTargetItem>"
				+ "</c:Categories></o:TypedCategoryTargetItem></c:Categories></o:MetaClassTargetItem></c:Categories>"
				+ "</o:ProfileTargetItem></c:Categories></o:ExtendedModelDefinition></Model>");
		File texts = dir.newFile("texts.moo");
		// Order gets a comment whose second line holds only &quot;, plus the Entity stereotype and
		// an extended attributes text. The line ERS has no {…} prefix, so it is expected to join
		// ORD as ORDERS. The lines starting {A2} and {A3} give schema SHOP and label hello.
		Files.writeString(texts.toPath(), MOO.replace("<c:Classes>",
				"<c:TargetModels><o:TargetModel><a:TargetModelURL>file:///%LIB%/ext.xem</a:TargetModelURL></o:TargetModel></c:TargetModels><c:Classes>")
				.replace("<a:Name>Order</a:Name>", "<a:Name>Order</a:Name><a:Comment>Paid\n&quot;\nonce\nShipped\nlater</a:Comment>"
						+ "<a:Stereotype>Entity</a:Stereotype><a:ExtendedAttributesText>{G1},Ext,60={A1},table,5=ORD\nERS\n"
						+ "{A2},schema,4=SHOP\n{A3},label,5=hello\n</a:ExtendedAttributesText>"));
		Launcher.main(new String[] { texts.getPath(), properties.getPath() });
		Resource resource = new ResourceSetImpl().getResource(URI.createFileURI(output("texts").getPath()), true);
		Class order = (Class) ((Model) resource.getContents().get(0)).getNestedPackage("Shop").getOwnedType("Order");
		String nl = System.getProperty("line.separator");
		// The lines Paid, ", once, Shipped and later become Paid"once, Shipped and later. The
		// quote line and the line after it run together with Paid, and the remaining lines keep
		// the platform separator.
		assertEquals("Paid\"once" + nl + "Shipped" + nl + "later", order.getOwnedComments().get(0).getBody());
		Stereotype entity = order.getAppliedStereotypes().get(0);
		assertEquals("ORDERS", order.getValue(entity, "table"));
		assertEquals("SHOP", order.getValue(entity, "schema"));
		assertEquals("hello", order.getValue(entity, "label"));
	}

	/**
	 * A model named name is expected at name.uml in the temporary root.
	 */
	private static File output(String name) {
		return new File(dir.getRoot(), name + ".uml");
	}

	/**
	 * Checks shop.uml, which both conversion routes must produce alike.
	 */
	private static void assertShopModel() {
		Resource resource = new ResourceSetImpl().getResource(URI.createFileURI(output("shop").getPath()), true);
		Model file = (Model) resource.getContents().get(0);
		// The UML model takes the model file's base name, while the OOM model name Shop becomes
		// the nested package.
		assertEquals("shop", file.getName());
		Package shop = file.getNestedPackage("Shop");
		Class customer = (Class) shop.getOwnedType("Customer");
		Class order = (Class) shop.getOwnedType("Order");
		// The space in "Vip Customer" becomes an underscore.
		Class vip = (Class) shop.getOwnedType("Vip_Customer");

		Property name = customer.getOwnedAttribute("name", null);
		assertEquals("String", name.getType().getName());
		assertEquals(VisibilityKind.PRIVATE_LITERAL, name.getVisibility());
		assertEquals("double", order.getOwnedAttribute("total", null).getType().getName());

		Property orders = customer.getOwnedAttribute("orders", null);
		assertSame(order, orders.getType());
		// The multiplicity 0..* maps to an upper bound of -1, UML's unlimited value.
		assertEquals(-1, orders.getUpper());
		Association places = (Association) shop.getOwnedType("places");
		assertSame(places, orders.getAssociation());
		// The association itself owns the opposite end, typed Customer, while Customer owns the
		// orders end.
		assertSame(customer, places.getOwnedEnds().get(0).getType());

		// The generalization gives Vip_Customer exactly one general, Customer.
		assertEquals(1, vip.getGenerals().size());
		assertSame(customer, vip.getGenerals().get(0));
	}
}
