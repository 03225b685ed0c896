/*
 * Builds the objects of the unit model. Each typed create method looks up its class by name in the
 * package singleton and hands it to create(EClass), which picks a DynamicEObjectImpl subclass by
 * the class name. That subclass also implements the matching Basic* interface, whose default
 * methods read features by name through eGet, so values live in the dynamic object and the
 * interfaces only give typed access. createFromString adds the conversion of DirectionKind text
 * and leaves every other data type to EFactoryImpl.
 */
package scriptor.trans.io.model;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

import scriptor.trans.common.DirectionKind;

/**
 * Creates the elements of the unit model.
 */
public class BasicUnitModelFactory extends EFactoryImpl {

	/**
	 * The package constructor passes this instance to EPackageImpl, so it is the factory EMF uses
	 * for every class of the unit model, including when units are read from XMI.
	 */
	public static final BasicUnitModelFactory eINSTANCE = new BasicUnitModelFactory();

	/**
	 * The same name is used in three places: this lookup, the package's eClass call and the switch
	 * in create. getEClassifier gives null for a name the package lacks, and create then fails on
	 * eClass.getName(); a name missing from the switch throws IllegalArgumentException instead.
	 */
	public BasicImport createImport() {
		return (BasicImport) create((EClass) BasicUnitModelPackage.eINSTANCE.getEClassifier("BasicImport"));
	}

	public BasicModelDeclaration createModelDeclaration() {
		return (BasicModelDeclaration) create((EClass) BasicUnitModelPackage.eINSTANCE.getEClassifier("BasicModelDeclaration"));
	}

	public BasicParameter createParameter() {
		return (BasicParameter) create((EClass) BasicUnitModelPackage.eINSTANCE.getEClassifier("BasicParameter"));
	}

	public BasicService createService() {
		return (BasicService) create((EClass) BasicUnitModelPackage.eINSTANCE.getEClassifier("BasicService"));
	}

	public BasicServiceSet createServiceSet() {
		return (BasicServiceSet) create((EClass) BasicUnitModelPackage.eINSTANCE.getEClassifier("BasicServiceSet"));
	}

	public BasicRule createRule() {
		return (BasicRule) create((EClass) BasicUnitModelPackage.eINSTANCE.getEClassifier("BasicRule"));
	}

	public BasicQARulePart createQARulePart() {
		return (BasicQARulePart) create((EClass) BasicUnitModelPackage.eINSTANCE.getEClassifier("BasicQARulePart"));
	}

	public BasicQARule createQARule() {
		return (BasicQARule) create((EClass) BasicUnitModelPackage.eINSTANCE.getEClassifier("BasicQARule"));
	}

	public BasicRuleSetCall createRuleSetCall() {
		return (BasicRuleSetCall) create((EClass) BasicUnitModelPackage.eINSTANCE.getEClassifier("BasicRuleSetCall"));
	}

	public BasicRuleSet createRuleSet() {
		return (BasicRuleSet) create((EClass) BasicUnitModelPackage.eINSTANCE.getEClassifier("BasicRuleSet"));
	}

	public BasicScenario createScenario() {
		return (BasicScenario) create((EClass) BasicUnitModelPackage.eINSTANCE.getEClassifier("BasicScenario"));
	}

	public BasicScenarioIOElement createScenarioIOElement() {
		return (BasicScenarioIOElement) create((EClass) BasicUnitModelPackage.eINSTANCE.getEClassifier("BasicScenarioIOElement"));
	}

	public BasicScenarioRuleSetCall createScenarioRuleSetCall() {
		return (BasicScenarioRuleSetCall) create((EClass) BasicUnitModelPackage.eINSTANCE.getEClassifier("BasicScenarioRuleSetCall"));
	}

	/**
	 * Handles text for attributes typed with the DirectionKind enum, which the package binds to
	 * DirectionKind.class; for example the text IN gives DirectionKind.IN, and null stays null
	 * rather than reaching valueOf.
	 */
	@Override
	public Object createFromString(EDataType eDataType, String value) {
		if (eDataType.getInstanceClass() == DirectionKind.class)
			return value == null ? null : DirectionKind.valueOf(value);
		return super.createFromString(eDataType, value);
	}

	/**
	 * Switches on the name, not on the EClass instance, so any class with a listed name gets the
	 * matching implementation. The six abstract classes of the package have no case and reach the
	 * default; each of the thirteen concrete ones has a case.
	 */
	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getName()) {
		case "BasicImport": //$NON-NLS-1$
			return new ImportImpl(eClass);
		case "BasicModelDeclaration": //$NON-NLS-1$
			return new ModelDeclarationImpl(eClass);
		case "BasicParameter": //$NON-NLS-1$
			return new ParameterImpl(eClass);
		case "BasicService": //$NON-NLS-1$
			return new ServiceImpl(eClass);
		case "BasicServiceSet": //$NON-NLS-1$
			return new ServiceSetImpl(eClass);
		case "BasicRule": //$NON-NLS-1$
			return new RuleImpl(eClass);
		case "BasicQARulePart": //$NON-NLS-1$
			return new QARulePartImpl(eClass);
		case "BasicQARule": //$NON-NLS-1$
			return new QARuleImpl(eClass);
		case "BasicRuleSetCall": //$NON-NLS-1$
			return new RuleSetCallImpl(eClass);
		case "BasicRuleSet": //$NON-NLS-1$
			return new RuleSetImpl(eClass);
		case "BasicScenario": //$NON-NLS-1$
			return new ScenarioImpl(eClass);
		case "BasicScenarioIOElement": //$NON-NLS-1$
			return new ScenarioIOElementImpl(eClass);
		case "BasicScenarioRuleSetCall": //$NON-NLS-1$
			return new ScenarioRuleSetCallImpl(eClass);
		default:
			throw new IllegalArgumentException("Not a concrete unit class: " + eClass.getName()); //$NON-NLS-1$
		}
	}

	/**
	 * Each nested class only binds an interface to a dynamic object; adding a concrete class to
	 * the package needs a class here, a case in create and, if wanted, a typed create method.
	 */
	static class ImportImpl extends DynamicEObjectImpl implements BasicImport {
		ImportImpl(EClass eClass) {
			super(eClass);
		}
	}

	static class ModelDeclarationImpl extends DynamicEObjectImpl implements BasicModelDeclaration {
		ModelDeclarationImpl(EClass eClass) {
			super(eClass);
		}
	}

	static class ParameterImpl extends DynamicEObjectImpl implements BasicParameter {
		ParameterImpl(EClass eClass) {
			super(eClass);
		}
	}

	static class ServiceImpl extends DynamicEObjectImpl implements BasicService {
		ServiceImpl(EClass eClass) {
			super(eClass);
		}
	}

	/**
	 * BasicServiceSet is reached through two supertypes, so getServices finds the services feature
	 * inherited from BasicServiceProvider by name on this object's class.
	 */
	static class ServiceSetImpl extends DynamicEObjectImpl implements BasicServiceSet {
		ServiceSetImpl(EClass eClass) {
			super(eClass);
		}
	}

	static class RuleImpl extends DynamicEObjectImpl implements BasicRule {
		RuleImpl(EClass eClass) {
			super(eClass);
		}
	}

	static class QARulePartImpl extends DynamicEObjectImpl implements BasicQARulePart {
		QARulePartImpl(EClass eClass) {
			super(eClass);
		}
	}

	static class QARuleImpl extends DynamicEObjectImpl implements BasicQARule {
		QARuleImpl(EClass eClass) {
			super(eClass);
		}
	}

	static class RuleSetCallImpl extends DynamicEObjectImpl implements BasicRuleSetCall {
		RuleSetCallImpl(EClass eClass) {
			super(eClass);
		}
	}

	static class RuleSetImpl extends DynamicEObjectImpl implements BasicRuleSet {
		RuleSetImpl(EClass eClass) {
			super(eClass);
		}
	}

	static class ScenarioImpl extends DynamicEObjectImpl implements BasicScenario {
		ScenarioImpl(EClass eClass) {
			super(eClass);
		}
	}

	static class ScenarioIOElementImpl extends DynamicEObjectImpl implements BasicScenarioIOElement {
		ScenarioIOElementImpl(EClass eClass) {
			super(eClass);
		}
	}

	static class ScenarioRuleSetCallImpl extends DynamicEObjectImpl implements BasicScenarioRuleSetCall {
		ScenarioRuleSetCallImpl(EClass eClass) {
			super(eClass);
		}
	}
}
