package com.mia.studio.transformation.artefact.metamodel.impl;

import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.artefact.metamodel.TransformationFactory;
import com.mia.studio.transformation.artefact.metamodel.TransformationPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class TransformationFactoryImpl extends EFactoryImpl implements TransformationFactory {
	/**
	 * Creates the default factory implementation.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
  public static TransformationFactory init() {
		try {
			TransformationFactory theTransformationFactory = (TransformationFactory)EPackage.Registry.INSTANCE.getEFactory("http://www.tooling.example/studio/artefact/transformation/1.0"); 
			if (theTransformationFactory != null) {
				return theTransformationFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new TransformationFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public TransformationFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case TransformationPackage.MS_RULE_SET: return createMSRuleSet();
			case TransformationPackage.MS_SERVICE_SET: return createMSServiceSet();
			case TransformationPackage.MS_TRANSFORMATION_SCENARIO: return createMSTransformationScenario();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public MSRuleSet createMSRuleSet() {
		MSRuleSetImpl msRuleSet = new MSRuleSetImpl();
		return msRuleSet;
	}

	public MSServiceSet createMSServiceSet() {
		MSServiceSetImpl msServiceSet = new MSServiceSetImpl();
		return msServiceSet;
	}

	public MSTransformationScenario createMSTransformationScenario() {
		MSTransformationScenarioImpl msTransformationScenario = new MSTransformationScenarioImpl();
		return msTransformationScenario;
	}

	public TransformationPackage getTransformationPackage() {
		return (TransformationPackage)getEPackage();
	}

  @Deprecated
	public static TransformationPackage getPackage() {
		return TransformationPackage.eINSTANCE;
	}

} //TransformationFactoryImpl
