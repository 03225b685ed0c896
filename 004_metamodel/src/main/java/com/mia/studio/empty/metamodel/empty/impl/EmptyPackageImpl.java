package com.mia.studio.empty.metamodel.empty.impl;

import com.mia.studio.empty.metamodel.empty.EmptyFactory;
import com.mia.studio.empty.metamodel.empty.EmptyPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Package</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class EmptyPackageImpl extends EPackageImpl implements EmptyPackage {
	/**
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
	 * package URI value.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see com.mia.studio.empty.metamodel.empty.EmptyPackage#eNS_URI
	 * @see #init()
	 * @generated
	 */
	private EmptyPackageImpl() {
		super(eNS_URI, EmptyFactory.eINSTANCE);
	}

	/**
	 * <!-- begin-user-doc -->
	 * A flag whether the Model has been loaded or not.
	 * <!-- end-user-doc -->
	 * <br>
	 * @see #init()
	 * @generated
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model, and for any others upon which it depends.
	 * 
	 * <p>This method is used to initialize {@link EmptyPackage#eINSTANCE} when that field is accessed.
	 * Clients should not invoke it directly. Instead, they should simply access that field to obtain the package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #eNS_URI
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 * @generated
	 */
	public static EmptyPackage init() {
		if (isInited) {
			return (EmptyPackage) EPackage.Registry.INSTANCE.getEPackage(EmptyPackage.eNS_URI);
		}

		// Obtain or create and register package
		EmptyPackageImpl theEmptyPackage = (EmptyPackageImpl) (EPackage.Registry.INSTANCE
				.get(eNS_URI) instanceof EmptyPackageImpl
						? EPackage.Registry.INSTANCE.get(eNS_URI)
						: new EmptyPackageImpl());

		isInited = true;

		// Create package meta-data objects
		theEmptyPackage.createPackageContents();

		// Initialize created meta-data
		theEmptyPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theEmptyPackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put(EmptyPackage.eNS_URI, theEmptyPackage);
		return theEmptyPackage;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass aEnleverEClass = null;

	/**
	 * Returns the meta object for class '{@link com.mia.studio.empty.metamodel.empty.AEnlever <em>AEnlever</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>AEnlever</em>'.
	 * @see com.mia.studio.empty.metamodel.empty.AEnlever
	 * @generated
	 */
	public EClass getAEnlever() {
		return aEnleverEClass;
	}

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	public EmptyFactory getEmptyFactory() {
		return (EmptyFactory) getEFactoryInstance();
	}

	/**
	 * <!-- begin-user-doc -->
	 * A flag indicating if the package contents have been created.
	 * <!-- end-user-doc -->
	 * <br>
	 * @see #createPackageContents()
	 * @generated
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void createPackageContents() {
		if (isCreated) {
			return;
		}
		isCreated = true;
	}

	/**
	 * <!-- begin-user-doc -->
	 * A flag indicating if the package contents have been initialized.
	 * <!-- end-user-doc -->
	 * <br>
	 * @see #initializePackageContents()
	 * @generated
	 */
	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void initializePackageContents() {
		if (isInitialized) {
			return;
		}
		isInitialized = true;

		// Initialize package
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Create resource
		createResource(eNS_URI);
	}

} //EmptyPackageImpl
