package com.mia.studio.generation.discovery.metamodel.gendisco;

import com.mia.studio.generation.discovery.metamodel.gendisco.impl.GendiscoFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <p>
 * The Factory for the <b>Gendisco</b> metamodel.<br>
 * It provides a <em>create<em>ELEMENT</em></em> method for each non-abstract
 * class of the model.
 * </p>
 */
public interface IGendiscoFactory extends EFactory {

	/**
	 * The singleton instance of the factory.
	 */
	IGendiscoFactory eINSTANCE = GendiscoFactoryImpl.init();

	/**
	 * Creates an IProject.
	 * 
	 * @return a new IProject.
	 */
	IProject createProject();

	/**
	 * Creates an IPackage.
	 * 
	 * @return a new IPackage.
	 */
	IPackage createPackage();

	/**
	 * Creates an IMacro.
	 * 
	 * @return a new IMacro.
	 */
	IMacro createMacro();

	/**
	 * Creates an IService.
	 * 
	 * @return a new IService.
	 */
	IService createService();

	/**
	 * Creates an ITemplate.
	 * 
	 * @return a new ITemplate.
	 */
	ITemplate createTemplate();

	/**
	 * Creates an IScenario.
	 * 
	 * @return a new IScenario.
	 */
	IScenario createScenario();

	/**
	 * Creates an IParameter.
	 * 
	 * @return a new IParameter.
	 */
	IParameter createParameter();

	/**
	 * Creates an IPackageDependency.
	 * 
	 * @return a new IPackageDependency.
	 */
	IPackageDependency createPackageDependency();

	/**
	 * Creates an IProfile.
	 * 
	 * @return a new IProfile.
	 */
	IProfile createProfile();

	/**
	 * Creates an IDomain.
	 * 
	 * @return a new IDomain.
	 */
	IDomain createDomain();

	/**
	 * Creates an IProfileElement.
	 * 
	 * @return a new IProfileElement.
	 */
	IProfileElement createProfileElement();

	/**
	 * Creates an IPreAction.
	 * 
	 * @return a new IPreAction.
	 */
	IPreAction createPreAction();

	/**
	 * Creates an IPostAction.
	 * 
	 * @return a new IPostAction.
	 */
	IPostAction createPostAction();

	/**
	 * Creates an IPostWriteAction.
	 * 
	 * @return a new IPostWriteAction.
	 */
	IPostWriteAction createPostWriteAction();

	/**
	 * Creates an IPackageGroup.
	 * 
	 * @return a new IPackageGroup.
	 */
	IPackageGroup createPackageGroup();

	/**
	 * Creates an IPackageGroupDependency.
	 * 
	 * @return a new IPackageGroupDependency.
	 */
	IPackageGroupDependency createPackageGroupDependency();

	/**
	 * Returns the package supported by this factory (= the unique package of
	 * the <b>Gendisco</b> metamodel).
	 * 
	 * @return the package supported by this factory.
	 */
	IGendiscoPackage getGendiscoPackage();

}
