/*
 * EMF factory that builds the model objects of this metamodel. init first asks the global EPackage
 * registry for a factory registered under the package's namespace URI. If none is found, it logs
 * any exception through EcorePlugin and returns a new, unregistered instance. create maps an
 * EClass's classifier ID to one of the typed create methods, and each of those calls the matching
 * Impl class's protected constructor. Classifier IDs without a case, for example 2, 6, 8 and 9,
 * are rejected with IllegalArgumentException.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco.impl;

import com.mia.studio.generation.discovery.metamodel.gendisco.IDomain;
import com.mia.studio.generation.discovery.metamodel.gendisco.IGendiscoFactory;
import com.mia.studio.generation.discovery.metamodel.gendisco.IGendiscoPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IMacro;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageDependency;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageGroup;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageGroupDependency;
import com.mia.studio.generation.discovery.metamodel.gendisco.IParameter;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPostAction;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPostWriteAction;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPreAction;
import com.mia.studio.generation.discovery.metamodel.gendisco.IProfile;
import com.mia.studio.generation.discovery.metamodel.gendisco.IProfileElement;
import com.mia.studio.generation.discovery.metamodel.gendisco.IProject;
import com.mia.studio.generation.discovery.metamodel.gendisco.IScenario;
import com.mia.studio.generation.discovery.metamodel.gendisco.IService;
import com.mia.studio.generation.discovery.metamodel.gendisco.ITemplate;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class GendiscoFactoryImpl extends EFactoryImpl implements
        IGendiscoFactory {
    /**
     * Returning the registered instance means callers share the registry's factory whenever one
     * exists; the fallback instance is not added to the registry here.
     */
    public static IGendiscoFactory init() {
        try {
            // If the registry holds a factory of another type, this cast throws
            // ClassCastException, which the catch below logs before init falls back to a new
            // factory.
            IGendiscoFactory theGendiscoFactory = (IGendiscoFactory)EPackage.Registry.INSTANCE
                    .getEFactory("http://www.mia-software.com/mia-studio/gendisco/1.0"); 
            if (theGendiscoFactory != null) {
                return theGendiscoFactory;
            }
        }
        catch (Exception exception) {
            // Logging instead of rethrowing lets init still return a usable factory.
            EcorePlugin.INSTANCE.log(exception);
        }
        return new GendiscoFactoryImpl();
    }

    public GendiscoFactoryImpl() {
        super();
    }

    // Dispatches on the classifier ID of the requested class
    @Override
    public EObject create( EClass eClass ) {
        // Example: an EClass with classifier ID 13 yields a new DomainImpl, while ID 2 reaches
        // default and throws with the class name in the message. Only the ID is checked, not the
        // package the EClass belongs to.
        switch (eClass.getClassifierID()) {
        case 0:
            return createProject();
        case 1:
            return createPackage();
        case 3:
            return createMacro();
        case 4:
            return createService();
        case 5:
            return createTemplate();
        case 7:
            return createScenario();
        case 10:
            return createParameter();
        case 11:
            return createPackageDependency();
        case 12:
            return createProfile();
        case 13:
            return createDomain();
        case 14:
            return createProfileElement();
        case 15:
            return createPreAction();
        case 16:
            return createPostAction();
        case 17:
            return createPostWriteAction();
        case 18:
            return createPackageGroup();
        case 19:
            return createPackageGroupDependency();
        default:
            throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    public IProject createProject() {
        // The new project has no container yet; the caller must add it to a containment list, such
        // as a domain's projects, to place it in the model.
        ProjectImpl project = new ProjectImpl();
        return project;
    }

    @Override
    public IPackage createPackage() {
        PackageImpl package_ = new PackageImpl();
        return package_;
    }

    @Override
    public IMacro createMacro() {
        // MacroImpl adds only its metaclass on top of ScriptImpl.
        MacroImpl macro = new MacroImpl();
        return macro;
    }

    @Override
    public IService createService() {
        ServiceImpl service = new ServiceImpl();
        return service;
    }

    @Override
    public ITemplate createTemplate() {
        TemplateImpl template = new TemplateImpl();
        return template;
    }

    @Override
    public IScenario createScenario() {
        ScenarioImpl scenario = new ScenarioImpl();
        return scenario;
    }

    @Override
    public IParameter createParameter() {
        ParameterImpl parameter = new ParameterImpl();
        return parameter;
    }

    @Override
    public IPackageDependency createPackageDependency() {
        // The dependency's source stays null until setSource is called or a package adds it to its
        // feature 7 list.
        PackageDependencyImpl packageDependency = new PackageDependencyImpl();
        return packageDependency;
    }

    @Override
    public IProfile createProfile() {
        ProfileImpl profile = new ProfileImpl();
        return profile;
    }

    @Override
    public IDomain createDomain() {
        // All four lists of the new domain are null until first accessed, and the resolver holds
        // its default.
        DomainImpl domain = new DomainImpl();
        return domain;
    }

    @Override
    public IProfileElement createProfileElement() {
        ProfileElementImpl profileElement = new ProfileElementImpl();
        return profileElement;
    }

    @Override
    public IPreAction createPreAction() {
        PreActionImpl preAction = new PreActionImpl();
        return preAction;
    }

    @Override
    public IPostAction createPostAction() {
        PostActionImpl postAction = new PostActionImpl();
        return postAction;
    }

    @Override
    public IPostWriteAction createPostWriteAction() {
        PostWriteActionImpl postWriteAction = new PostWriteActionImpl();
        return postWriteAction;
    }

    @Override
    public IPackageGroup createPackageGroup() {
        PackageGroupImpl packageGroup = new PackageGroupImpl();
        return packageGroup;
    }

    @Override
    public IPackageGroupDependency createPackageGroupDependency() {
        PackageGroupDependencyImpl packageGroupDependency = new PackageGroupDependencyImpl();
        return packageGroupDependency;
    }

    @Override
    public IGendiscoPackage getGendiscoPackage() {
        // Narrows the base getEPackage result to the typed package interface; the cast fails if
        // the factory is linked to a package of another type.
        return (IGendiscoPackage)getEPackage();
    }

    @Deprecated
    public static IGendiscoPackage getPackage() {
        // Returns the static eINSTANCE rather than the package linked to this factory instance.
        return IGendiscoPackage.eINSTANCE;
    }

}
