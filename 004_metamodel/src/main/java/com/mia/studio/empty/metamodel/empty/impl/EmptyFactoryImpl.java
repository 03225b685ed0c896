package com.mia.studio.empty.metamodel.empty.impl;

import com.mia.studio.empty.metamodel.empty.EmptyFactory;
import com.mia.studio.empty.metamodel.empty.EmptyPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Factory</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class EmptyFactoryImpl extends EFactoryImpl implements EmptyFactory {
	/**
	 * Creates the default factory implementation.
	 * @generated
	 */
	public static EmptyFactory init() {
		try {
			EmptyFactory theEmptyFactory = (EmptyFactory)EPackage.Registry.INSTANCE.getEFactory(EmptyPackage.eNS_URI);
			if (theEmptyFactory != null) {
				return theEmptyFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new EmptyFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 * @generated
	 */
	public EmptyFactoryImpl() {
		super();
	}

	/**
	 * The package has no class to instantiate.
	 * @generated
	 */
	@Override
	public EObject create(EClass eClass) {
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
	}

	/**
	 * @generated
	 */
	public EmptyPackage getEmptyPackage() {
		return (EmptyPackage)getEPackage();
	}

} //EmptyFactoryImpl
