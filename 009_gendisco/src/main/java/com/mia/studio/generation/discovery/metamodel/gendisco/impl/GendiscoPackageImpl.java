/*
 * Builds, at runtime, the EMF Ecore meta-model for the gendisco namespace: twenty EClasses with
 * their attributes, references, supertypes and feature settings, held in one package object that
 * is looked up through the global EPackage registry. Callers go through the static init(), which
 * reuses or constructs the instance, calls createPackageContents() then
 * initializePackageContents(), freezes the package and registers it under eNS_URI.
 * createPackageContents() allocates each class and feature with a numeric ID, and
 * initializePackageContents() then wires supertypes, types, bounds, opposite ends and flags. The
 * getters return classes from fields and features by position in each class's own feature list, so
 * they only work after creation and depend on its order.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco.impl;

import com.mia.studio.generation.discovery.metamodel.gendisco.IDomain;
import com.mia.studio.generation.discovery.metamodel.gendisco.IGendiscoFactory;
import com.mia.studio.generation.discovery.metamodel.gendisco.IGendiscoPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IMacro;
import com.mia.studio.generation.discovery.metamodel.gendisco.INamedElement;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageDependency;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageElement;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageGroup;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageGroupDependency;
import com.mia.studio.generation.discovery.metamodel.gendisco.IParameter;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPostAction;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPostWriteAction;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPreAction;
import com.mia.studio.generation.discovery.metamodel.gendisco.IProfile;
import com.mia.studio.generation.discovery.metamodel.gendisco.IProfileElement;
import com.mia.studio.generation.discovery.metamodel.gendisco.IProject;
import com.mia.studio.generation.discovery.metamodel.gendisco.IProjectElement;
import com.mia.studio.generation.discovery.metamodel.gendisco.IScenario;
import com.mia.studio.generation.discovery.metamodel.gendisco.IScript;
import com.mia.studio.generation.discovery.metamodel.gendisco.IService;
import com.mia.studio.generation.discovery.metamodel.gendisco.ITemplate;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class GendiscoPackageImpl extends EPackageImpl implements IGendiscoPackage {

	/**
	 * Each EClass field stays null until createPackageContents() assigns it. Before that, the
	 * class getters below return null and the feature getters throw NullPointerException.
	 */
	private EClass projectEClass = null;

	private EClass packageEClass = null;

	private EClass scriptEClass = null;

	private EClass macroEClass = null;

	private EClass serviceEClass = null;

	private EClass templateEClass = null;

	private EClass projectElementEClass = null;

	private EClass scenarioEClass = null;

	private EClass packageElementEClass = null;

	private EClass namedElementEClass = null;

	private EClass parameterEClass = null;

	private EClass packageDependencyEClass = null;

	private EClass profileEClass = null;

	private EClass domainEClass = null;

	private EClass profileElementEClass = null;

	private EClass preActionEClass = null;

	private EClass postActionEClass = null;

	private EClass postWriteActionEClass = null;

	private EClass packageGroupEClass = null;

	private EClass packageGroupDependencyEClass = null;

	/**
	 * Creates the package for its namespace URI. Use {@link #init init()} to obtain the initialized,
	 * registered package.
	 *
	 * @see #init()
	 */
	private GendiscoPackageImpl() {
		// Passes the namespace URI and the shared factory instance to EPackageImpl. The
		// constructor is private, so instances are created only inside init().
		super(eNS_URI, IGendiscoFactory.eINSTANCE);
	}

	/**
	 * Class-wide flag. Once it is set, later init() calls skip building and answer from the
	 * registry instead.
	 */
	private static boolean isInited = false;

	/**
	 * Creates, initializes and registers the package, or returns the registered package if this was
	 * already done.
	 */
	public static IGendiscoPackage init() {
		// Repeat calls do no work and return whatever the registry holds for eNS_URI.
		if (isInited) {
			return (IGendiscoPackage) EPackage.Registry.INSTANCE
					.getEPackage(eNS_URI);
		}

		// Reuses an instance already registered under eNS_URI if it is of this class; otherwise it
		// constructs a new one.
		GendiscoPackageImpl theGendiscoPackage = (GendiscoPackageImpl) (EPackage.Registry.INSTANCE
				.get(eNS_URI) instanceof GendiscoPackageImpl
				? EPackage.Registry.INSTANCE.get(eNS_URI) : new GendiscoPackageImpl());

		// The flag is set before the contents are built. A call to init() made while building is
		// under way therefore takes the registry branch instead of starting a second build.
		isInited = true;

		// Touching the Ecore package forces its initialization. This lets the registry lookup of
		// EcorePackage.eNS_URI in initializePackageContents() find it, and makes EString and
		// EClass available as feature types.
		EcorePackage.eINSTANCE.eClass();

		// Creation must come before initialization, because initialization resolves features
		// through the index-based getters. Freezing comes last, once the meta-model is complete.
		theGendiscoPackage.createPackageContents();
		theGendiscoPackage.initializePackageContents();
		theGendiscoPackage.freeze();

		// The package is registered only after freezing, so registry readers get the finished
		// package.
		EPackage.Registry.INSTANCE.put(eNS_URI, theGendiscoPackage);
		return theGendiscoPackage;
	}

	@Override
	public EClass getProject() {
		return this.projectEClass;
	}

	@Override
	public EReference getProject_Content() {
		// Feature getters index the class's own feature list, not the feature ID. Content is at
		// position 0 here although createPackageContents() gave it ID 2, because IDs 0 and 1
		// belong to the NamedElement supertype. Reordering the create calls shifts these positions
		// and breaks the casts.
		return (EReference) this.projectEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getProject_Metamodel() {
		return (EAttribute) this.projectEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getProject_Location() {
		return (EAttribute) this.projectEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EClass getPackage() {
		return this.packageEClass;
	}

	@Override
	public EReference getPackage_Extends() {
		return (EReference) this.packageEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EReference getPackage_IsExtendedBy() {
		return (EReference) this.packageEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EReference getPackage_OwnedElements() {
		return (EReference) this.packageEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EReference getPackage_Dependencies() {
		return (EReference) this.packageEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EReference getPackage_IsReferencedBy() {
		return (EReference) this.packageEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EClass getScript() {
		return this.scriptEClass;
	}

	@Override
	public EReference getScript_Redefines() {
		return (EReference) this.scriptEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EReference getScript_IsRedifinedBy() {
		return (EReference) this.scriptEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getScript_ReturnType() {
		return (EAttribute) this.scriptEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getScript_Category() {
		return (EAttribute) this.scriptEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getScript_Code() {
		// Code is Script's fifth own feature (position 4) but carries ID 9. Script inherits five
		// features: two from NamedElement and three from PackageElement.
		return (EAttribute) this.scriptEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EAttribute getScript_Documentation() {
		return (EAttribute) this.scriptEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EReference getScript_Parameters() {
		return (EReference) this.scriptEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EReference getScript_MetaObject() {
		return (EReference) this.scriptEClass.getEStructuralFeatures().get(7);
	}

	@Override
	public EAttribute getScript_MetaObjectName() {
		return (EAttribute) this.scriptEClass.getEStructuralFeatures().get(8);
	}

	@Override
	public EClass getMacro() {
		return this.macroEClass;
	}

	@Override
	public EClass getService() {
		return this.serviceEClass;
	}

	@Override
	public EClass getTemplate() {
		return this.templateEClass;
	}

	@Override
	public EClass getProjectElement() {
		return this.projectElementEClass;
	}

	@Override
	public EReference getProjectElement_Projects() {
		return (EReference) this.projectElementEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getProjectElement_Location() {
		return (EAttribute) this.projectElementEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EClass getScenario() {
		return this.scenarioEClass;
	}

	@Override
	public EReference getScenario_Service() {
		return (EReference) this.scenarioEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getPackageElement() {
		return this.packageElementEClass;
	}

	@Override
	public EReference getPackageElement_Package() {
		return (EReference) this.packageElementEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EReference getPackageElement_References() {
		return (EReference) this.packageElementEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EReference getPackageElement_IsReferencedBy() {
		return (EReference) this.packageElementEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EClass getNamedElement() {
		return this.namedElementEClass;
	}

	@Override
	public EAttribute getNamedElement_Name() {
		return (EAttribute) this.namedElementEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getNamedElement_QualifiedName() {
		return (EAttribute) this.namedElementEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EClass getParameter() {
		return this.parameterEClass;
	}

	@Override
	public EAttribute getParameter_Type() {
		return (EAttribute) this.parameterEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getPackageDependency() {
		return this.packageDependencyEClass;
	}

	@Override
	public EReference getPackageDependency_Target() {
		return (EReference) this.packageDependencyEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EReference getPackageDependency_UsedElements() {
		return (EReference) this.packageDependencyEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EReference getPackageDependency_Source() {
		return (EReference) this.packageDependencyEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EClass getProfile() {
		return this.profileEClass;
	}

	@Override
	public EReference getProfile_OwnedElements() {
		return (EReference) this.profileEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getDomain() {
		return this.domainEClass;
	}

	@Override
	public EReference getDomain_Packages() {
		return (EReference) this.domainEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EReference getDomain_Profiles() {
		return (EReference) this.domainEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EReference getDomain_Projects() {
		return (EReference) this.domainEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getDomain_ReferenceResolver() {
		// This is the only attribute of Domain, created fourth among references, which is why this
		// cast differs from its neighbours.
		return (EAttribute) this.domainEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EReference getDomain_PackagesGroups() {
		return (EReference) this.domainEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EClass getProfileElement() {
		return this.profileElementEClass;
	}

	@Override
	public EReference getProfileElement_MetaObject() {
		return (EReference) this.profileElementEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getPreAction() {
		return this.preActionEClass;
	}

	@Override
	public EClass getPostAction() {
		return this.postActionEClass;
	}

	@Override
	public EClass getPostWriteAction() {
		return this.postWriteActionEClass;
	}

	@Override
	public EClass getPackageGroup() {
		return this.packageGroupEClass;
	}

	@Override
	public EReference getPackageGroup_Content() {
		return (EReference) this.packageGroupEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EReference getPackageGroup_Dependencies() {
		return (EReference) this.packageGroupEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EReference getPackageGroup_IsReferencedBy() {
		return (EReference) this.packageGroupEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EClass getPackageGroupDependency() {
		return this.packageGroupDependencyEClass;
	}

	@Override
	public EReference getPackageGroupDependency_Source() {
		return (EReference) this.packageGroupDependencyEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EReference getPackageGroupDependency_Target() {
		return (EReference) this.packageGroupDependencyEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EReference getPackageGroupDependency_UsedElements() {
		return (EReference) this.packageGroupDependencyEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public IGendiscoFactory getGendiscoFactory() {
		// Returns the factory passed to the constructor, cast back to the package's own factory
		// interface.
		return (IGendiscoFactory) getEFactoryInstance();
	}

	/**
	 * Guards {@link #createPackageContents()} so that only its first invocation has an effect.
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects of the package. Only the first invocation has an effect.
	 */
	public void createPackageContents() {
		// The guard makes creation idempotent. Without it, a second call would allocate a second
		// set of EClasses and overwrite the fields.
		if (this.isCreated) {
			return;
		}
		this.isCreated = true;

		// createEClass takes the classifier ID, 0 to 19 in declaration order. createEReference and
		// createEAttribute take feature IDs that count inherited features first. Each class's own
		// IDs therefore start after its supertypes' total, even though supertypes are only
		// attached later in initializePackageContents().
		this.projectEClass = createEClass(0);
		// Project inherits name and qualifiedName from NamedElement (IDs 0 and 1), so its content,
		// metamodel and location take IDs 2, 3 and 4.
		createEReference(this.projectEClass, 2);
		createEAttribute(this.projectEClass, 3);
		createEAttribute(this.projectEClass, 4);

		this.packageEClass = createEClass(1);
		// Package extends ProjectElement, which adds projects and location to NamedElement's two
		// features. Its five references therefore start at ID 4.
		createEReference(this.packageEClass, 4);
		createEReference(this.packageEClass, 5);
		createEReference(this.packageEClass, 6);
		createEReference(this.packageEClass, 7);
		createEReference(this.packageEClass, 8);

		this.scriptEClass = createEClass(2);
		// Script extends PackageElement, whose 2 NamedElement features plus package, references
		// and isReferencedBy make 5. Script's nine own features therefore take IDs 5 through 13.
		createEReference(this.scriptEClass, 5);
		createEReference(this.scriptEClass, 6);
		createEAttribute(this.scriptEClass, 7);
		createEAttribute(this.scriptEClass, 8);
		createEAttribute(this.scriptEClass, 9);
		createEAttribute(this.scriptEClass, 10);
		createEReference(this.scriptEClass, 11);
		createEReference(this.scriptEClass, 12);
		createEAttribute(this.scriptEClass, 13);

		// Macro, Service and Template add no features of their own; they only inherit from Script.
		this.macroEClass = createEClass(3);

		this.serviceEClass = createEClass(4);

		this.templateEClass = createEClass(5);

		// ProjectElement sits directly on NamedElement, so its projects and location take IDs 2
		// and 3, the count Package and Profile build on.
		this.projectElementEClass = createEClass(6);
		createEReference(this.projectElementEClass, 2);
		createEAttribute(this.projectElementEClass, 3);

		this.scenarioEClass = createEClass(7);
		// Scenario also extends PackageElement, so its single reference takes ID 5, like Script's
		// first feature.
		createEReference(this.scenarioEClass, 5);

		this.packageElementEClass = createEClass(8);
		createEReference(this.packageElementEClass, 2);
		createEReference(this.packageElementEClass, 3);
		createEReference(this.packageElementEClass, 4);

		this.namedElementEClass = createEClass(9);
		// NamedElement has no supertype, so its two attributes start at 0. These IDs are the base
		// for every numbering above.
		createEAttribute(this.namedElementEClass, 0);
		createEAttribute(this.namedElementEClass, 1);

		this.parameterEClass = createEClass(10);
		createEAttribute(this.parameterEClass, 2);

		this.packageDependencyEClass = createEClass(11);
		// PackageDependency, Domain and PackageGroupDependency have no supertypes, so their
		// features start at 0.
		createEReference(this.packageDependencyEClass, 0);
		createEReference(this.packageDependencyEClass, 1);
		createEReference(this.packageDependencyEClass, 2);

		this.profileEClass = createEClass(12);
		// Profile extends ProjectElement, which gives its one reference ID 4.
		createEReference(this.profileEClass, 4);

		this.domainEClass = createEClass(13);
		createEReference(this.domainEClass, 0);
		createEReference(this.domainEClass, 1);
		createEReference(this.domainEClass, 2);
		createEAttribute(this.domainEClass, 3);
		createEReference(this.domainEClass, 4);

		this.profileElementEClass = createEClass(14);
		createEReference(this.profileElementEClass, 2);

		this.preActionEClass = createEClass(15);

		this.postActionEClass = createEClass(16);

		this.postWriteActionEClass = createEClass(17);

		this.packageGroupEClass = createEClass(18);
		// PackageGroup extends NamedElement directly, so its three references take IDs 2 to 4.
		createEReference(this.packageGroupEClass, 2);
		createEReference(this.packageGroupEClass, 3);
		createEReference(this.packageGroupEClass, 4);

		this.packageGroupDependencyEClass = createEClass(19);
		createEReference(this.packageGroupDependencyEClass, 0);
		createEReference(this.packageGroupDependencyEClass, 1);
		createEReference(this.packageGroupDependencyEClass, 2);
	}

	/**
	 * Guards {@link #initializePackageContents()} so that only its first invocation has an effect.
	 */
	private boolean isInitialized = false;

	/**
	 * Completes the initialization of the package and its meta-model. Only the first invocation has
	 * an effect.
	 */
	public void initializePackageContents() {
		// Uses the same guard pattern as createPackageContents(), so supertypes and features are
		// not added a second time on repeat calls.
		if (this.isInitialized) {
			return;
		}
		this.isInitialized = true;

		// Name, prefix and namespace URI identify the package in the registry and in serialized
		// models.
		setName("gendisco"); //$NON-NLS-1$
		setNsPrefix("gene"); //$NON-NLS-1$
		setNsURI(eNS_URI); //$NON-NLS-1$

		// Fetches Ecore from the registry, which init() has already forced to initialize.
		// Elsewhere, the inherited ecorePackage field also supplies EString.
		final EcorePackage theEcorePackage = (EcorePackage) EPackage.Registry.INSTANCE
				.getEPackage(EcorePackage.eNS_URI);
		// Supertypes are attached here, after all EClasses exist, because a supertype may be
		// created later than its subclass. For example, NamedElement is ID 9 and Project is ID 0.
		this.projectEClass.getESuperTypes().add(getNamedElement());
		this.packageEClass.getESuperTypes().add(getProjectElement());
		this.scriptEClass.getESuperTypes().add(getPackageElement());
		// Macro, Service and Template all specialise Script, and the three action classes below
		// specialise Macro. PreAction thus reaches NamedElement through Macro, Script and
		// PackageElement.
		this.macroEClass.getESuperTypes().add(getScript());
		this.serviceEClass.getESuperTypes().add(getScript());
		this.templateEClass.getESuperTypes().add(getScript());
		this.projectElementEClass.getESuperTypes().add(getNamedElement());
		this.scenarioEClass.getESuperTypes().add(getPackageElement());
		this.packageElementEClass.getESuperTypes().add(getNamedElement());
		this.parameterEClass.getESuperTypes().add(getNamedElement());
		this.profileEClass.getESuperTypes().add(getProjectElement());
		this.profileElementEClass.getESuperTypes().add(getNamedElement());
		this.preActionEClass.getESuperTypes().add(getMacro());
		this.postActionEClass.getESuperTypes().add(getMacro());
		this.postWriteActionEClass.getESuperTypes().add(getMacro());
		this.packageGroupEClass.getESuperTypes().add(getNamedElement());

		// The initEClass arguments after the name are isAbstract, isInterface and isGenerated;
		// Project is concrete.
		initEClass(this.projectEClass, IProject.class, "Project", false, false, //$NON-NLS-1$
				true);

		// In the initEReference calls, the flags after the container class are transient,
		// volatile, changeable, containment, resolveProxies, unsettable, unique, derived and
		// ordered. Content is a changeable many-valued (upper -1) reference whose opposite is
		// ProjectElement.projects, so EMF keeps both ends in step.
		initEReference(getProject_Content(), getProjectElement(), getProjectElement_Projects(),
				"content", null, 0, -1, IProject.class, false, false, true, false, //$NON-NLS-1$
				true, false, true, false, true);

		// In the initEAttribute calls, the flags after the container class are transient,
		// volatile, changeable, unsettable, ID, unique, derived and ordered. Metamodel is a plain
		// optional string.
		initEAttribute(getProject_Metamodel(), theEcorePackage.getEString(), "metamodel", null, //$NON-NLS-1$
				0, 1, IProject.class, false, false, true, false, false, true, false, true);

		initEAttribute(getProject_Location(), theEcorePackage.getEString(), "location", null, //$NON-NLS-1$
				0, 1, IProject.class, false, false, true, false, false, true, false, true);

		initEClass(this.packageEClass, IPackage.class, "Package", false, false, true); //$NON-NLS-1$

		// extends (0..1) and isExtendedBy (0..many) are opposites, so setting a package's extends
		// adds it to the target's isExtendedBy. isExtendedBy is declared unchangeable.
		initEReference(getPackage_Extends(), getPackage(), getPackage_IsExtendedBy(), "extends", //$NON-NLS-1$
				null, 0, 1, IPackage.class, false, false, true, false, true, false, true, false,
				true);

		initEReference(getPackage_IsExtendedBy(), getPackage(), getPackage_Extends(),
				"isExtendedBy", null, 0, -1, IPackage.class, false, false, false, false, true, //$NON-NLS-1$
				false, true, false, true);

		// ownedElements is a containment list that does not resolve proxies. It is paired with
		// PackageElement.package, which has lower bound 1.
		initEReference(getPackage_OwnedElements(), getPackageElement(),
				getPackageElement_Package(), "ownedElements", null, 0, -1, IPackage.class, false, //$NON-NLS-1$
				false, true, true, false, false, true, false, true);

		// dependencies likewise contains PackageDependency objects, with PackageDependency.source
		// as the required container end.
		initEReference(getPackage_Dependencies(), getPackageDependency(),
				getPackageDependency_Source(), "dependencies", null, 0, -1, IPackage.class, false, //$NON-NLS-1$
				false, true, true, false, false, true, false, true);

		// IsReferencedBy has no opposite and is transient, volatile, unchangeable and derived. It
		// is therefore not stored in the object, and its value comes from the implementation
		// rather than from model data.
		initEReference(getPackage_IsReferencedBy(), getPackage(), null, "IsReferencedBy", null, 0, //$NON-NLS-1$
				-1, IPackage.class, true, true, false, false, true, false, true, true, true);

		// Script is abstract, so only its subclasses such as Macro, Service and Template can be
		// instantiated.
		initEClass(this.scriptEClass, IScript.class, "Script", true, false, true); //$NON-NLS-1$

		initEReference(getScript_Redefines(), getScript(), getScript_IsRedifinedBy(), "redefines", //$NON-NLS-1$
				null, 0, 1, IScript.class, false, false, true, false, true, false, true, false,
				true);

		// redefines and isRedifinedBy are opposites. Unlike Package.isExtendedBy, both ends here
		// are changeable.
		initEReference(getScript_IsRedifinedBy(), getScript(), getScript_Redefines(),
				"isRedifinedBy", null, 0, -1, IScript.class, false, false, true, false, true, //$NON-NLS-1$
				false, true, false, true);

		initEAttribute(getScript_ReturnType(), this.ecorePackage.getEString(), "returnType", null, //$NON-NLS-1$
				0, 1, IScript.class, false, false, true, false, false, true, false, true);

		initEAttribute(getScript_Category(), this.ecorePackage.getEString(), "category", null, 0, 1, //$NON-NLS-1$
				IScript.class, false, false, true, false, false, true, false, true);

		initEAttribute(getScript_Code(), this.ecorePackage.getEString(), "code", null, 0, 1, //$NON-NLS-1$
				IScript.class, false, false, true, false, false, true, false, true);

		initEAttribute(getScript_Documentation(), this.ecorePackage.getEString(), "documentation", //$NON-NLS-1$
				null, 0, 1, IScript.class, false, false, true, false, false, true, false, true);

		// parameters is a containment list of Parameter with no opposite.
		initEReference(getScript_Parameters(), getParameter(), null, "parameters", null, 0, -1, //$NON-NLS-1$
				IScript.class, false, false, true, true, false, false, true, false, true);

		// metaObject is typed by Ecore's own EClass and resolves proxies, so its value can be any
		// EClass rather than only classes of this package.
		initEReference(getScript_MetaObject(), theEcorePackage.getEClass(), null, "metaObject", //$NON-NLS-1$
				null, 0, 1, IScript.class, false, false, true, false, true, false, true, false,
				true);

		// metaObjectName is transient, volatile, unchangeable and derived, with a literal default.
		// Its value comes from the implementation rather than stored data.
		initEAttribute(getScript_MetaObjectName(), theEcorePackage.getEString(), "metaObjectName", //$NON-NLS-1$
				"", 0, 1, IScript.class, true, true, false, false, false, true, true, true); //$NON-NLS-1$

		initEClass(this.macroEClass, IMacro.class, "Macro", false, false, true); //$NON-NLS-1$

		initEClass(this.serviceEClass, IService.class, "Service", false, false, true); //$NON-NLS-1$

		initEClass(this.templateEClass, ITemplate.class, "Template", false, false, true); //$NON-NLS-1$

		// ProjectElement and PackageElement are both abstract and interface classes, so they serve
		// only as supertypes.
		initEClass(this.projectElementEClass, IProjectElement.class, "ProjectElement", true, true, //$NON-NLS-1$
				true);

		// projects is the opposite end of Project.content. Both ends are many-valued, which gives
		// a many-to-many link.
		initEReference(getProjectElement_Projects(), getProject(), getProject_Content(), "projects", //$NON-NLS-1$
				null, 0, -1, IProjectElement.class, false, false, true, false, true, false, true,
				false, true);

		initEAttribute(getProjectElement_Location(), theEcorePackage.getEString(), "location", //$NON-NLS-1$
				null, 0, 1, IProjectElement.class, false, false, true, false, false, true, false,
				true);

		initEClass(this.scenarioEClass, IScenario.class, "Scenario", false, false, true); //$NON-NLS-1$

		// service is a single, optional, non-containment reference to Service.
		initEReference(getScenario_Service(), getService(), null, "service", null, 0, 1, //$NON-NLS-1$
				IScenario.class, false, false, true, false, true, false, true, false, true);

		initEClass(this.packageElementEClass, IPackageElement.class, "PackageElement", true, true, //$NON-NLS-1$
				true);

		// package has bounds 1..1 and is the container end of ownedElements. Like that list, it
		// does not resolve proxies.
		initEReference(getPackageElement_Package(), getPackage(), getPackage_OwnedElements(),
				"package", null, 1, 1, IPackageElement.class, false, false, true, false, false, //$NON-NLS-1$
				false, true, false, true);

		// references and isReferencedBy are mutual opposites on PackageElement, and both are
		// declared unchangeable.
		initEReference(getPackageElement_References(), getPackageElement(),
				getPackageElement_IsReferencedBy(), "references", null, 0, -1, IPackageElement.class, false, false, //$NON-NLS-1$
				false, false, true, false, true, false, true);

		initEReference(getPackageElement_IsReferencedBy(), getPackageElement(),
				getPackageElement_References(), "isReferencedBy", null, 0, -1, IPackageElement.class, false, false, //$NON-NLS-1$
				false, false, true, false, true, false, true);

		// NamedElement is abstract but not an interface.
		initEClass(this.namedElementEClass, INamedElement.class, "NamedElement", true, false, true); //$NON-NLS-1$

		initEAttribute(getNamedElement_Name(), this.ecorePackage.getEString(), "name", null, 0, 1, //$NON-NLS-1$
				INamedElement.class, false, false, true, false, false, true, false, true);

		// qualifiedName carries the same derived, transient, volatile and unchangeable flags as
		// Script.metaObjectName, while name is an ordinary stored string.
		initEAttribute(getNamedElement_QualifiedName(), this.ecorePackage.getEString(),
				"qualifiedName", null, 0, 1, INamedElement.class, true, true, false, false, //$NON-NLS-1$
				false, true, true, true);

		initEClass(this.parameterEClass, IParameter.class, "Parameter", false, false, true); //$NON-NLS-1$

		initEAttribute(getParameter_Type(), this.ecorePackage.getEString(), "type", null, 0, 1, //$NON-NLS-1$
				IParameter.class, false, false, true, false, false, true, false, true);

		initEClass(this.packageDependencyEClass, IPackageDependency.class, "PackageDependency", //$NON-NLS-1$
				false, false, true);

		// target is optional (0..1) and has no opposite. source below is the required container
		// end, paired with Package.dependencies.
		initEReference(getPackageDependency_Target(), getPackage(), null, "target", null, 0, 1, //$NON-NLS-1$
				IPackageDependency.class, false, false, true, false, true, false, true, false, true);

		initEReference(getPackageDependency_UsedElements(), getPackageElement(), null,
				"usedElements", null, 0, -1, IPackageDependency.class, false, false, true, false, //$NON-NLS-1$
				true, false, true, false, true);

		initEReference(getPackageDependency_Source(), getPackage(), getPackage_Dependencies(),
				"source", null, 1, 1, IPackageDependency.class, false, false, true, false, false, //$NON-NLS-1$
				false, true, false, true);

		initEClass(this.profileEClass, IProfile.class, "Profile", false, false, true); //$NON-NLS-1$

		// Profile.ownedElements is a containment list marked unchangeable and with no opposite, so
		// ProfileElement has no reference back to its profile.
		initEReference(getProfile_OwnedElements(), getProfileElement(), null, "ownedElements",//$NON-NLS-1$
				null, 0, -1, IProfile.class, false, false, false, true, false, false, true, false,
				true);

		initEClass(this.domainEClass, IDomain.class, "Domain", false, false, true); //$NON-NLS-1$

		// Domain owns its packages, profiles, projects and package groups through four containment
		// lists, none of which has an opposite.
		initEReference(getDomain_Packages(), getPackage(), null, "packages", null, 0, -1, //$NON-NLS-1$
				IDomain.class, false, false, true, true, false, false, true, false, true);

		initEReference(getDomain_Profiles(), getProfile(), null, "profiles", null, 0, -1, //$NON-NLS-1$
				IDomain.class, false, false, true, true, false, false, true, false, true);

		initEReference(getDomain_Projects(), getProject(), null, "projects", null, 0, -1, //$NON-NLS-1$
				IDomain.class, false, false, true, true, false, false, true, false, true);

		// referenceResolver is an optional, stored, changeable string with a literal default.
		initEAttribute(getDomain_ReferenceResolver(), theEcorePackage.getEString(),
				"referenceResolver", "", 0, 1, IDomain.class, false, false, true, false, false, //$NON-NLS-1$ //$NON-NLS-2$
				true, false, true);

		initEReference(getDomain_PackagesGroups(), getPackageGroup(), null, "packagesGroups", //$NON-NLS-1$
				null, 0, -1, IDomain.class, false, false, true, true, false, false, true, false,
				true);

		initEClass(this.profileElementEClass, IProfileElement.class, "ProfileElement", false, //$NON-NLS-1$
				false, true);

		initEReference(getProfileElement_MetaObject(), theEcorePackage.getEClass(), null,
				"metaObject", null, 0, 1, IProfileElement.class, false, false, true, false, true, //$NON-NLS-1$
				false, true, false, true);

		initEClass(this.preActionEClass, IPreAction.class, "PreAction", false, false, true); //$NON-NLS-1$

		initEClass(this.postActionEClass, IPostAction.class, "PostAction", false, false, true); //$NON-NLS-1$

		initEClass(this.postWriteActionEClass, IPostWriteAction.class, "PostWriteAction", false, //$NON-NLS-1$
				false, true);

		initEClass(this.packageGroupEClass, IPackageGroup.class, "PackageGroup", false, false, //$NON-NLS-1$
				true);

		// PackageGroup.content refers to packages without containing them, unlike Domain.packages,
		// which contains them.
		initEReference(getPackageGroup_Content(), getPackage(), null, "content", null, 0, -1, //$NON-NLS-1$
				IPackageGroup.class, false, false, true, false, true, false, true, false, true);

		// dependencies and IsReferencedBy are transient, volatile and unchangeable without being
		// flagged derived. Their values are therefore neither stored in the group nor serialized
		// with it.
		initEReference(getPackageGroup_Dependencies(), getPackageGroupDependency(), null,
				"dependencies", null, 0, -1, IPackageGroup.class, true, true, false, false, true, //$NON-NLS-1$
				false, true, false, true);

		initEReference(getPackageGroup_IsReferencedBy(), getPackageGroup(), null,
				"IsReferencedBy", null, 0, -1, IPackageGroup.class, true, true, false, false, //$NON-NLS-1$
				true, false, true, false, true);

		initEClass(this.packageGroupDependencyEClass, IPackageGroupDependency.class,
				"PackageGroupDependency", false, false, true); //$NON-NLS-1$

		// Unlike PackageDependency, both source and target here are optional plain references,
		// with no opposite and no containment.
		initEReference(getPackageGroupDependency_Source(), getPackageGroup(), null, "source", //$NON-NLS-1$
				null, 0, 1, IPackageGroupDependency.class, false, false, true, false, true,
				false, true, false, true);

		initEReference(getPackageGroupDependency_Target(), getPackageGroup(), null, "target", //$NON-NLS-1$
				null, 0, 1, IPackageGroupDependency.class, false, false, true, false, true,
				false, true, false, true);

		// usedElements here is unchangeable, in contrast to PackageDependency.usedElements, which
		// is changeable.
		initEReference(getPackageGroupDependency_UsedElements(), getPackage(), null, "usedElements",//$NON-NLS-1$
				null, 0, -1, IPackageGroupDependency.class, false, false, false, false, true,
				false, true, false, true);
		// Create resource
		createResource(eNS_URI); //$NON-NLS-1$
	}

}
