package com.mia.studio.transformation.artefact.metamodel.util;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.artefact.metamodel.TransformationPackage;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 *  <!-- begin-user-doc -->
 * The <b>Adapter Factory</b> for the model.  It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 *
 * @see com.mia.studio.transformation.artefact.metamodel.TransformationPackage
 * @generated
 */
public class TransformationAdapterFactory extends AdapterFactoryImpl {

	/**
     *  <!-- begin-user-doc -->
     * The cached model package. <!-- end-user-doc -->
     */
	protected static TransformationPackage modelPackage;

	/**
     *  <!-- begin-user-doc -->
     * Creates an instance of the adapter factory. <!-- end-user-doc -->
     */
	public TransformationAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = TransformationPackage.eINSTANCE;
		}
	}

	/**
     *  <!-- begin-user-doc -->
     * Returns whether this factory is applicable for the type of the object. <!--
     * end-user-doc -->
     * @return whether this factory is applicable for the type of the object. <!--
     * begin-user-doc --> This implementation returns <code>true</code> if the object is
     *         either the model's package or is an instance object of the model. <!--
     *         end-user-doc -->
     * @generated
     */
	public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			if (((EObject) object).eClass().getEPackage() == modelPackage) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}

	/**
     *  <!-- begin-user-doc -->
     * The switch that delegates to the <code>createXXX</code> methods. <!--
     * end-user-doc -->
     * @generated
     */
	protected TransformationSwitch<Adapter> modelSwitch =
            new TransformationSwitch<Adapter>() {
        @Override
        public Adapter caseMSTransformationArtefact(MSTransformationArtefact object) {
            return createMSTransformationArtefactAdapter();
        }
        @Override
        public Adapter caseMSRuleSet(MSRuleSet object) {
            return createMSRuleSetAdapter();
        }
        @Override
        public Adapter caseMSServiceSet(MSServiceSet object) {
            return createMSServiceSetAdapter();
        }
        @Override
        public Adapter caseMSTransformationScenario(MSTransformationScenario object) {
            return createMSTransformationScenarioAdapter();
        }
        @Override
        public Adapter caseMSArtefact(MSArtefact object) {
            return createMSArtefactAdapter();
        }
        @Override
        public Adapter defaultCase(EObject object) {
            return createEObjectAdapter();
        }
    };

    /**
     *  <!-- begin-user-doc -->
     * Creates an adapter for the <code>target</code>. <!-- end-user-doc -->
     * @param target the object to adapt.
     * @return the adapter for the <code>target</code>. <!-- begin-user-doc --> This
     *         just delegates to the <code>modelSwitch</code>. <!-- end-user-doc -->
     * @see #modelSwitch
     * @generated
     */
    public Adapter createAdapter(Notifier target) {
        return modelSwitch.doSwitch((EObject) target);
    }

    /**
     *  <!-- begin-user-doc -->
     *  This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway. <!--
     * end-user-doc -->
     * @return the new adapter.
     * @see com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact
     * @generated
     */
    public Adapter createMSTransformationArtefactAdapter() {
        return null;
    }

    /**
     *  <!-- begin-user-doc -->
     *  This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway. <!--
     * end-user-doc -->
     * @return the new adapter.
     * @see com.mia.studio.transformation.artefact.metamodel.MSRuleSet
     * @generated
     */
    public Adapter createMSRuleSetAdapter() {
        return null;
    }

    /**
     *  <!-- begin-user-doc -->
     *  This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway. <!--
     * end-user-doc -->
     * @return the new adapter.
     * @see com.mia.studio.transformation.artefact.metamodel.MSServiceSet
     * @generated
     */
    public Adapter createMSServiceSetAdapter() {
        return null;
    }

    /**
     *  <!-- begin-user-doc -->
     *  This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway. <!--
     * end-user-doc -->
     * @return the new adapter.
     * @see com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario
     * @generated
     */
    public Adapter createMSTransformationScenarioAdapter() {
        return null;
    }

    /**
     *  <!-- begin-user-doc -->
     *  This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway. <!--
     * end-user-doc -->
     * @return the new adapter.
     * @see com.mia.studio.common.artefact.metamodel.artefact.MSArtefact
     * @generated
     */
    public Adapter createMSArtefactAdapter() {
        return null;
    }

    /**
     *  <!-- begin-user-doc -->
     *  This default implementation returns null. <!-- end-user-doc -->
     * @return the new adapter.
     * @see org.eclipse.emf.ecore.EObject
     * @generated
     */
    public Adapter createEObjectAdapter() {
        return null;
    }

}
