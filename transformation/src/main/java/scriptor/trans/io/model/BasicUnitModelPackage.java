/*
 * Defines the unit model in code when the singleton is built. The constructor mirrors
 * DirectionKind as an Ecore enum, creates all nineteen classes first, then adds supertypes,
 * attributes and containment references between them, and finally registers the package under its
 * namespace URI. The three helper methods create a class, an attribute or a reference and add it
 * to its owner. The feature names set here are the names the Basic* interfaces pass to
 * getEStructuralFeature, and the class names are the ones BasicUnitModelFactory switches on.
 */
package scriptor.trans.io.model;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

import scriptor.trans.common.DirectionKind;

/**
 * The unit model: what a rule set, service set or scenario file holds. Its instances are the
 * Basic* classes made by {@link BasicUnitModelFactory}; units are stored as XMI of this model.
 */
public class BasicUnitModelPackage extends EPackageImpl {

	/**
	 * Used both as the key in the global package registry and as the namespace of the XMI that
	 * units are stored in.
	 */
	public static final String eNS_URI = "http://com.mia.studio/transformation/unit/1.0"; //$NON-NLS-1$

	public static final BasicUnitModelPackage eINSTANCE = new BasicUnitModelPackage();

	private BasicUnitModelPackage() {
		// Making BasicUnitModelFactory.eINSTANCE the package's factory means every instance of
		// these classes is built by its create method.
		super(eNS_URI, BasicUnitModelFactory.eINSTANCE);
		setNsURI(eNS_URI);
		setName("unit"); //$NON-NLS-1$
		setNsPrefix("unit"); //$NON-NLS-1$
		// Each literal copies name, value, literal text and the Java constant from DirectionKind,
		// so a literal read from XMI maps to the same constant the code compares with ==.
		EEnum direction = EcoreFactory.eINSTANCE.createEEnum();
		direction.setName("DirectionKind"); //$NON-NLS-1$
		direction.setInstanceClass(DirectionKind.class);
		for (DirectionKind kind : DirectionKind.values()) {
			EEnumLiteral literal = EcoreFactory.eINSTANCE.createEEnumLiteral();
			literal.setName(kind.getName());
			literal.setValue(kind.getValue());
			literal.setLiteral(kind.getLiteral());
			literal.setInstance(kind);
			direction.getELiterals().add(literal);
		}
		getEClassifiers().add(direction);
		// All classes are created before any feature, so supertypes and references can name
		// classes declared later in the list, such as BasicImportContainer referring to
		// BasicImport.
		EClass itemC = eClass("BasicItem", true);
		EClass importC = eClass("BasicImport", false);
		EClass importcontainerC = eClass("BasicImportContainer", true);
		EClass projectunitC = eClass("BasicProjectUnit", true);
		EClass modeldeclarationC = eClass("BasicModelDeclaration", false);
		EClass modeldeclarationunitC = eClass("BasicModelDeclarationUnit", true);
		EClass parameterC = eClass("BasicParameter", false);
		EClass serviceC = eClass("BasicService", false);
		EClass serviceproviderC = eClass("BasicServiceProvider", true);
		EClass servicesetC = eClass("BasicServiceSet", false);
		EClass ruleC = eClass("BasicRule", false);
		EClass qarulepartC = eClass("BasicQARulePart", false);
		EClass qaruleC = eClass("BasicQARule", false);
		EClass rulesetcallC = eClass("BasicRuleSetCall", false);
		EClass rulesetC = eClass("BasicRuleSet", false);
		EClass scenarioC = eClass("BasicScenario", false);
		EClass scenarioelementC = eClass("BasicScenarioElement", true);
		EClass scenarioioelementC = eClass("BasicScenarioIOElement", false);
		EClass scenariorulesetcallC = eClass("BasicScenarioRuleSetCall", false);
		// Name and documentation are inherited by every class that has BasicItem as a supertype:
		// imports, project units, services, rules and scenario elements.
		attribute(itemC, "name", EcorePackage.Literals.ESTRING, false);
		attribute(itemC, "documentation", EcorePackage.Literals.ESTRING, false);
		importC.getESuperTypes().add(itemC);
		reference(importcontainerC, "imports", importC, true);
		projectunitC.getESuperTypes().add(itemC);
		projectunitC.getESuperTypes().add(importcontainerC);
		attribute(modeldeclarationC, "modelID", EcorePackage.Literals.ESTRING, false);
		attribute(modeldeclarationC, "metaModel", EcorePackage.Literals.ESTRING, false);
		attribute(modeldeclarationC, "direction", direction, false);
		reference(modeldeclarationunitC, "modelDeclarations", modeldeclarationC, true);
		// BasicParameter does not extend BasicItem, so it declares its own name and has no
		// documentation.
		attribute(parameterC, "name", EcorePackage.Literals.ESTRING, false);
		attribute(parameterC, "typeKind", EcorePackage.Literals.ESTRING, false);
		attribute(parameterC, "typeName", EcorePackage.Literals.ESTRING, false);
		serviceC.getESuperTypes().add(itemC);
		attribute(serviceC, "kind", EcorePackage.Literals.ESTRING, false);
		attribute(serviceC, "body", EcorePackage.Literals.ESTRING, false);
		// With the default literal, reading an unset enabled gives true; attributes without one
		// take the type's default, false for EBOOLEAN.
		attribute(serviceC, "enabled", EcorePackage.Literals.EBOOLEAN, false, "true");
		attribute(serviceC, "visibility", EcorePackage.Literals.ESTRING, false);
		attribute(serviceC, "returnTypeKind", EcorePackage.Literals.ESTRING, false);
		attribute(serviceC, "returnTypeName", EcorePackage.Literals.ESTRING, false);
		reference(serviceC, "parameters", parameterC, true);
		serviceproviderC.getESuperTypes().add(importcontainerC);
		reference(serviceproviderC, "services", serviceC, true);
		servicesetC.getESuperTypes().add(projectunitC);
		servicesetC.getESuperTypes().add(serviceproviderC);
		// A many-valued attribute is read through eGet as an EList, which is what getMetaModels
		// casts to.
		attribute(servicesetC, "metaModels", EcorePackage.Literals.ESTRING, true);
		ruleC.getESuperTypes().add(itemC);
		attribute(ruleC, "enabled", EcorePackage.Literals.EBOOLEAN, false, "true");
		// Rules contain sub-rules of the same type, forming a tree; QARule and BasicRuleSetCall
		// extend BasicRule and so can appear anywhere in it.
		reference(ruleC, "subRules", ruleC, true);
		qarulepartC.getESuperTypes().add(serviceproviderC);
		attribute(qarulepartC, "kind", EcorePackage.Literals.ESTRING, false);
		qaruleC.getESuperTypes().add(ruleC);
		// Query and action are each a single contained part, and each part is a service provider
		// with its own imports and services.
		reference(qaruleC, "query", qarulepartC, false);
		reference(qaruleC, "action", qarulepartC, false);
		rulesetcallC.getESuperTypes().add(ruleC);
		attribute(rulesetcallC, "modelMapping", EcorePackage.Literals.ESTRING, true);
		attribute(rulesetcallC, "contextMapping", EcorePackage.Literals.ESTRING, true);
		rulesetC.getESuperTypes().add(projectunitC);
		// A rule set gathers name, documentation and imports from BasicProjectUnit, model
		// declarations from BasicModelDeclarationUnit and services from BasicServiceProvider.
		rulesetC.getESuperTypes().add(modeldeclarationunitC);
		rulesetC.getESuperTypes().add(serviceproviderC);
		attribute(rulesetC, "multiplePasses", EcorePackage.Literals.EBOOLEAN, false);
		reference(rulesetC, "rootRule", ruleC, false);
		scenarioC.getESuperTypes().add(projectunitC);
		scenarioC.getESuperTypes().add(modeldeclarationunitC);
		scenarioC.getESuperTypes().add(serviceproviderC);
		// The list is typed with the abstract BasicScenarioElement, so load or write elements and
		// rule set calls share one ordered list.
		reference(scenarioC, "elements", scenarioelementC, true);
		scenarioelementC.getESuperTypes().add(itemC);
		scenarioioelementC.getESuperTypes().add(scenarioelementC);
		attribute(scenarioioelementC, "load", EcorePackage.Literals.EBOOLEAN, false);
		attribute(scenarioioelementC, "modelID", EcorePackage.Literals.ESTRING, false);
		attribute(scenarioioelementC, "format", EcorePackage.Literals.ESTRING, false);
		scenariorulesetcallC.getESuperTypes().add(scenarioelementC);
		attribute(scenariorulesetcallC, "modelMapping", EcorePackage.Literals.ESTRING, true);
		// Registration comes last, so a lookup by the namespace URI finds the package with all its
		// classes and features.
		EPackage.Registry.INSTANCE.put(eNS_URI, this);
	}

	/**
	 * Classes are added to the package in call order, which is the order getEClassifiers reports.
	 */
	private EClass eClass(String name, boolean isAbstract) {
		EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName(name);
		eClass.setAbstract(isAbstract);
		getEClassifiers().add(eClass);
		return eClass;
	}

	/**
	 * Only the first value of defaultValue is used; with none, the attribute keeps its type's
	 * default.
	 */
	private static void attribute(EClass owner, String name, EDataType type, boolean many, String... defaultValue) {
		EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
		attribute.setName(name);
		attribute.setEType(type);
		// An upper bound of -1 makes the feature unbounded, so its value is a list.
		attribute.setUpperBound(many ? -1 : 1);
		if (defaultValue.length > 0)
			attribute.setDefaultValueLiteral(defaultValue[0]);
		owner.getEStructuralFeatures().add(attribute);
	}

	private static void reference(EClass owner, String name, EClassifier type, boolean many) {
		EReference reference = EcoreFactory.eINSTANCE.createEReference();
		reference.setName(name);
		reference.setEType(type);
		// Every reference is a containment: children are stored nested in their parent, and an
		// object sits in at most one container.
		reference.setContainment(true);
		reference.setUpperBound(many ? -1 : 1);
		owner.getEStructuralFeatures().add(reference);
	}
}
