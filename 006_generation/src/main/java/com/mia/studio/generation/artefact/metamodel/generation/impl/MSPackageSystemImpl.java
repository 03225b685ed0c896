package com.mia.studio.generation.artefact.metamodel.generation.impl;

import com.mia.studio.generation.artefact.metamodel.generation.GenerationPackage;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackageSystem;

import java.text.MessageFormat;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>MS Package System</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class MSPackageSystemImpl extends MSPackageImpl implements MSPackageSystem {
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private final static String NAME = "System";
	
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected MSPackageSystemImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return GenerationPackage.Literals.MS_PACKAGE_SYSTEM;
	}

    /**
     * Rejects any modification, since the system package is read-only.
     * @generated
     */
    private static void readOnlyError() {
    	throw new SecurityException("The system package is read-only");
    }

    /**
     * @see com.mia.studio.generation.artefact.metamodel.generation.impl.MSPackageImpl#setExtendedPackage(java.lang.String)
     * @generated NOT
     */
    @Override
    public void setExtendedPackage(String newExtendedPackage) {
    	readOnlyError();
    }
    
    /**
     * @see com.mia.studio.common.artefact.metamodel.artefact.impl.MSArtefactImpl#setPath(java.lang.String)
     * @generated NOT
     */
    @Override
    public void setPath(String newPath) {
    	readOnlyError();
    }

    /**
     * @see MSGenerationArtefact#getName()
     * @generated NOT
     */
    @Override
    public String getName() {
    	return NAME;
    }
    
    /**
     * @see MSGenerationArtefact#setName(java.lang.String)
     * @generated NOT
     */
    @Override
    public void setName(String newName) {
    	readOnlyError();
    }
    
    /**
     * @see MSGenerationArtefact#setDocumentation(java.lang.String)
     * @generated NOT
     */
    @Override
    public void setDocumentation(String newDocumentation) {
    	readOnlyError();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    @Override
    public String toString() {
    	if (eIsProxy()) return super.toString();
        
		return MessageFormat.format("{0}[project: {1}, metamodel: {2}]",
				NAME,
				getBundleSymbolicName(),
				getMetamodelName());
    }
    
    
    /**
     * Check equality with another {@link MSPackageSystem}.
     * @return true if the metamodel name of both instance is the same.
     * @generated NOT
     */
    @Override
    public boolean equals(Object obj) {
    	boolean result = false;
    	if (obj instanceof MSPackageSystem) {
    		MSPackageSystem artefact = (MSPackageSystem) obj;
    		result = (getMetamodelName() != null)
    				&& (getMetamodelName().equals(artefact.getMetamodelName()));
    	}
    	return result;
    }
    
} //MSPackageSystemImpl
