/*
 * Tests how the resource set loads and looks up models, against a small metamodel built in memory
 * and registered once before all tests. The first test writes a shop holding a plain item and a
 * book through EMF's own XMI resource, then loads it back through the set. It checks lookup of
 * instances by meta-class name, subclasses included, and the set's bookkeeping of models by
 * location and visibility. The second test checks the errors for an unknown meta-class and an
 * unknown format.
 */
package com.mia.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.NoSuchFactoryException;
import com.mia.metamodel.RepositoryFactory;

import java.io.File;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.junit.BeforeClass;
import org.junit.Test;

public class MiaResourceSetTest {

	/**
	 * These meta-classes of the registered metamodel are shared by the tests and set once by the
	 * class set-up method.
	 */
	private static EClass shop;

	private static EClass item;

	private static EClass book;

	/** Registers the metamodel "shop": a Shop holds Items; a Book is an Item. */
	@BeforeClass
	public static void registerShopMetamodel() {
		final EcoreFactory f = EcoreFactory.eINSTANCE;
		final EPackage pkg = f.createEPackage();
		pkg.setName("shop");
		pkg.setNsPrefix("shop");
		pkg.setNsURI("http://example.org/shop/1.0");
		shop = f.createEClass();
		shop.setName("Shop");
		item = f.createEClass();
		item.setName("Item");
		final EAttribute name = f.createEAttribute();
		name.setName("name");
		name.setEType(EcorePackage.Literals.ESTRING);
		item.getEStructuralFeatures().add(name);
		book = f.createEClass();
		book.setName("Book");
		book.getESuperTypes().add(item);
		final EReference items = f.createEReference();
		items.setName("items");
		items.setEType(item);
		items.setContainment(true);
		// An upper bound of -1 makes the reference many-valued, so eGet on it returns a list that
		// the test adds items to.
		items.setUpperBound(-1);
		shop.getEStructuralFeatures().add(items);
		pkg.getEClassifiers().add(shop);
		pkg.getEClassifiers().add(item);
		pkg.getEClassifiers().add(book);
		// The package is registered in the global package registry under its namespace URI, which
		// is how the metamodel repository later finds a metamodel named shop.
		EPackage.Registry.INSTANCE.put(pkg.getNsURI(), pkg);
	}

	private static EObject create(final EClass eClass, final String name) {
		final EObject result = EcoreUtil.create(eClass);
		// A null name leaves the attribute unset, which the shop needs because Shop has no name
		// feature.
		if (name != null) {
			result.eSet(eClass.getEStructuralFeature("name"), name);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void loadsXmiModelAndListsInstancesByMetaClass() throws Exception {
		final File file = File.createTempFile("shop", ".xmi");
		file.deleteOnExit();
		final Resource written = new XMIResourceImpl(URI.createFileURI(file.getAbsolutePath()));
		final EObject root = create(shop, null);
		((List<EObject>) root.eGet(shop.getEStructuralFeature("items"))).add(create(item, "pen"));
		((List<EObject>) root.eGet(shop.getEStructuralFeature("items"))).add(create(book, "novel"));
		written.getContents().add(root);
		written.save(null);

		final MetamodelDefinition metamodel = RepositoryFactory.INSTANCE.createMetamodelRepository().getMetamodel("shop");
		final MiaResourceSet set = new MiaResourceSet();
		final MiaResource model = set.loadModel(metamodel.getFactoryDefault(), file);

		// Item counts both the pen and the novel because a Book is an Item, while the qualified
		// form shop#Book gives the book first.
		assertEquals(2, model.getAllInstancesOfType("Item").size());
		assertEquals("Book novel", MiaEcoreUtil.toString(model.getAllInstancesOfType("shop#Book").get(0)));
		assertSame(model, set.getModel(model.getContents().get(0)));
		// The model loaded without an explicit visibility is listed as the one public model of the
		// metamodel.
		assertEquals(1, set.getPublicModels(metamodel).size());

		// a second load of the same location replaces the first model
		final MiaResource reloaded = set.loadModel(metamodel.getFactory("xmi"), URI.createFileURI(file.getAbsolutePath()),
				VisibilityKind.SYSTEM, null);
		// The set still holds one model in all, and since the new one has SYSTEM visibility the
		// public list for the metamodel becomes empty.
		assertEquals(1, set.getModels().size());
		assertSame(reloaded, set.getModelByURI(model.getURI()));
		assertEquals(0, set.getPublicModels(metamodel).size());
	}

	@Test
	public void unknownMetaClassAndFormatAreRefused() throws Exception {
		final MetamodelDefinition metamodel = RepositoryFactory.INSTANCE.createMetamodelRepository().getMetamodel("shop");
		final MiaResource model = new MiaResourceSet().addModel(metamodel, "empty.xmi");
		try {
			model.getAllInstancesOfType("Customer");
			fail();
		} catch (NoSuchMetaObjectException e) {
			assertEquals("No meta-object \"Customer\" in metamodel shop", e.getMessage());
		}
		try {
			metamodel.getFactory("uml");
			fail();
		} catch (NoSuchFactoryException e) {
			// only XMI outside Eclipse
		}
	}
}
