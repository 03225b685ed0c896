package com.mia.studio.generation.discovery.metamodel.gendisco;

import com.mia.studio.generation.discovery.metamodel.gendisco.impl.GendiscoPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * This interface holds the integer ids of the Gendisco metamodel: one classifier id for each
 * class, and one feature id for each structural feature of each class. The ids are plain
 * compile-time constants. Code elsewhere can switch on them, and the values are built into any
 * class that reads them. A change here must match the classifier and feature order that
 * GendiscoPackageImpl builds. It must also be followed by recompiling every class that uses the
 * constants.
 */
public interface IGendiscoPackage extends EPackage {
	/**
	 * The package name.
	 */
	String eNAME = "gendisco";

	/**
	 * The package namespace URI.
	 */
	String eNS_URI = "http://www.mia-software.com/mia-studio/gendisco/1.0";

	/**
	 * The package namespace prefix.
	 */
	String eNS_PREFIX = "gene";

	/**
	 * The singleton instance of the package.
	 */
	IGendiscoPackage eINSTANCE = GendiscoPackageImpl.init();

	/**
	 * The meta object id for the '<em>Named Element</em>' class.
	 */
	int NAMED_ELEMENT = 9;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int NAMED_ELEMENT__NAME = 0;

	/**
	 * The feature id for the '<em><b>Qualified Name</b></em>' attribute.
	 */
	int NAMED_ELEMENT__QUALIFIED_NAME = 1;

	/**
	 * The number of structural features of the '<em>Named Element</em>' class.
	 */
	int NAMED_ELEMENT_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '<em>Project</em>' class.
	 */
	int PROJECT = 0;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int PROJECT__NAME = NAMED_ELEMENT__NAME;

	/**
	 * The feature id for the '<em><b>Qualified Name</b></em>' attribute.
	 */
	int PROJECT__QUALIFIED_NAME = NAMED_ELEMENT__QUALIFIED_NAME;

	/**
	 * The feature id for the '<em><b>Content</b></em>' containment reference list.
	 */
	int PROJECT__CONTENT = NAMED_ELEMENT_FEATURE_COUNT + 0;

	/**
	 * The feature id for the '<em><b>Metamodel</b></em>' attribute.
	 */
	int PROJECT__METAMODEL = NAMED_ELEMENT_FEATURE_COUNT + 1;

	/**
	 * The feature id for the '<em><b>Location</b></em>' attribute.
	 */
	int PROJECT__LOCATION = NAMED_ELEMENT_FEATURE_COUNT + 2;

	/**
	 * The number of structural features of the '<em>Project</em>' class.
	 */
	int PROJECT_FEATURE_COUNT = NAMED_ELEMENT_FEATURE_COUNT + 3;

	/**
	 * The meta object id for the '<em>Project Element</em>' class.
	 */
	int PROJECT_ELEMENT = 6;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int PROJECT_ELEMENT__NAME = NAMED_ELEMENT__NAME;

	/**
	 * The feature id for the '<em><b>Qualified Name</b></em>' attribute.
	 */
	int PROJECT_ELEMENT__QUALIFIED_NAME = NAMED_ELEMENT__QUALIFIED_NAME;

	/**
	 * The feature id for the '<em><b>Projects</b></em>' container reference.
	 */
	int PROJECT_ELEMENT__PROJECTS = NAMED_ELEMENT_FEATURE_COUNT + 0;

	/**
	 * The feature id for the '<em><b>Location</b></em>' attribute.
	 */
	int PROJECT_ELEMENT__LOCATION = NAMED_ELEMENT_FEATURE_COUNT + 1;

	/**
	 * The number of structural features of the '<em>Project Element</em>' class.
	 */
	int PROJECT_ELEMENT_FEATURE_COUNT = NAMED_ELEMENT_FEATURE_COUNT + 2;

	/**
	 * The meta object id for the '<em>Package</em>' class.
	 */
	int PACKAGE = 1;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int PACKAGE__NAME = PROJECT_ELEMENT__NAME;

	/**
	 * The feature id for the '<em><b>Qualified Name</b></em>' attribute.
	 */
	int PACKAGE__QUALIFIED_NAME = PROJECT_ELEMENT__QUALIFIED_NAME;

	/**
	 * The feature id for the '<em><b>Projects</b></em>' container reference.
	 */
	int PACKAGE__PROJECTS = PROJECT_ELEMENT__PROJECTS;

	/**
	 * The feature id for the '<em><b>Location</b></em>' attribute.
	 */
	int PACKAGE__LOCATION = PROJECT_ELEMENT__LOCATION;

	/**
	 * The feature id for the '<em><b>Extends</b></em>' reference.
	 */
	int PACKAGE__EXTENDS = PROJECT_ELEMENT_FEATURE_COUNT + 0;

	/**
	 * The feature id for the '<em><b>Is Extended By</b></em>' reference list.
	 */
	int PACKAGE__IS_EXTENDED_BY = PROJECT_ELEMENT_FEATURE_COUNT + 1;

	/**
	 * The feature id for the '<em><b>Owned Elements</b></em>' containment reference list.
	 */
	int PACKAGE__OWNED_ELEMENTS = PROJECT_ELEMENT_FEATURE_COUNT + 2;

	/**
	 * The feature id for the '<em><b>Dependencies</b></em>' containment reference list.
	 */
	int PACKAGE__DEPENDENCIES = PROJECT_ELEMENT_FEATURE_COUNT + 3;

	/**
	 * The feature id for the '<em><b>Is Referenced By</b></em>' reference list.
	 */
	int PACKAGE__IS_REFERENCED_BY = PROJECT_ELEMENT_FEATURE_COUNT + 4;

	/**
	 * The number of structural features of the '<em>Package</em>' class.
	 */
	int PACKAGE_FEATURE_COUNT = PROJECT_ELEMENT_FEATURE_COUNT + 5;

	/**
	 * The meta object id for the '<em>Package Element</em>' class.
	 */
	int PACKAGE_ELEMENT = 8;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int PACKAGE_ELEMENT__NAME = NAMED_ELEMENT__NAME;

	/**
	 * The feature id for the '<em><b>Qualified Name</b></em>' attribute.
	 */
	int PACKAGE_ELEMENT__QUALIFIED_NAME = NAMED_ELEMENT__QUALIFIED_NAME;

	/**
	 * The feature id for the '<em><b>Package</b></em>' container reference.
	 */
	int PACKAGE_ELEMENT__PACKAGE = NAMED_ELEMENT_FEATURE_COUNT + 0;

	/**
	 * The feature id for the '<em><b>References</b></em>' reference list.
	 */
	int PACKAGE_ELEMENT__REFERENCES = NAMED_ELEMENT_FEATURE_COUNT + 1;

	/**
	 * The feature id for the '<em><b>Is Referenced By</b></em>' reference list.
	 */
	int PACKAGE_ELEMENT__IS_REFERENCED_BY = NAMED_ELEMENT_FEATURE_COUNT + 2;

	/**
	 * The number of structural features of the '<em>Package Element</em>' class.
	 */
	int PACKAGE_ELEMENT_FEATURE_COUNT = NAMED_ELEMENT_FEATURE_COUNT + 3;

	/**
	 * The meta object id for the '<em>Script</em>' class.
	 */
	int SCRIPT = 2;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int SCRIPT__NAME = PACKAGE_ELEMENT__NAME;

	/**
	 * The feature id for the '<em><b>Qualified Name</b></em>' attribute.
	 */
	int SCRIPT__QUALIFIED_NAME = PACKAGE_ELEMENT__QUALIFIED_NAME;

	/**
	 * The feature id for the '<em><b>Package</b></em>' container reference.
	 */
	int SCRIPT__PACKAGE = PACKAGE_ELEMENT__PACKAGE;

	/**
	 * The feature id for the '<em><b>References</b></em>' reference list.
	 */
	int SCRIPT__REFERENCES = PACKAGE_ELEMENT__REFERENCES;

	/**
	 * The feature id for the '<em><b>Is Referenced By</b></em>' reference list.
	 */
	int SCRIPT__IS_REFERENCED_BY = PACKAGE_ELEMENT__IS_REFERENCED_BY;

	/**
	 * The feature id for the '<em><b>Redefines</b></em>' reference.
	 */
	int SCRIPT__REDEFINES = PACKAGE_ELEMENT_FEATURE_COUNT + 0;

	/**
	 * The feature id for the '<em><b>Is Redifined By</b></em>' reference list.
	 */
	int SCRIPT__IS_REDIFINED_BY = PACKAGE_ELEMENT_FEATURE_COUNT + 1;

	/**
	 * The feature id for the '<em><b>Return Type</b></em>' attribute.
	 */
	int SCRIPT__RETURN_TYPE = PACKAGE_ELEMENT_FEATURE_COUNT + 2;

	/**
	 * The feature id for the '<em><b>Category</b></em>' attribute.
	 */
	int SCRIPT__CATEGORY = PACKAGE_ELEMENT_FEATURE_COUNT + 3;

	/**
	 * The feature id for the '<em><b>Code</b></em>' attribute.
	 */
	int SCRIPT__CODE = PACKAGE_ELEMENT_FEATURE_COUNT + 4;

	/**
	 * The feature id for the '<em><b>Documentation</b></em>' attribute.
	 */
	int SCRIPT__DOCUMENTATION = PACKAGE_ELEMENT_FEATURE_COUNT + 5;

	/**
	 * The feature id for the '<em><b>Parameters</b></em>' containment reference list.
	 */
	int SCRIPT__PARAMETERS = PACKAGE_ELEMENT_FEATURE_COUNT + 6;

	/**
	 * The feature id for the '<em><b>Meta Object</b></em>' containment reference.
	 */
	int SCRIPT__META_OBJECT = PACKAGE_ELEMENT_FEATURE_COUNT + 7;

	/**
	 * The feature id for the '<em><b>Meta Object Name</b></em>' attribute.
	 */
	int SCRIPT__META_OBJECT_NAME = PACKAGE_ELEMENT_FEATURE_COUNT + 8;

	/**
	 * The number of structural features of the '<em>Script</em>' class.
	 */
	int SCRIPT_FEATURE_COUNT = PACKAGE_ELEMENT_FEATURE_COUNT + 9;

	/**
	 * The meta object id for the '<em>Macro</em>' class.
	 */
	int MACRO = 3;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int MACRO__NAME = SCRIPT__NAME;

	/**
	 * The feature id for the '<em><b>Qualified Name</b></em>' attribute.
	 */
	int MACRO__QUALIFIED_NAME = SCRIPT__QUALIFIED_NAME;

	/**
	 * The feature id for the '<em><b>Package</b></em>' container reference.
	 */
	int MACRO__PACKAGE = SCRIPT__PACKAGE;

	/**
	 * The feature id for the '<em><b>References</b></em>' reference list.
	 */
	int MACRO__REFERENCES = SCRIPT__REFERENCES;

	/**
	 * The feature id for the '<em><b>Is Referenced By</b></em>' reference list.
	 */
	int MACRO__IS_REFERENCED_BY = SCRIPT__IS_REFERENCED_BY;

	/**
	 * The feature id for the '<em><b>Redefines</b></em>' reference.
	 */
	int MACRO__REDEFINES = SCRIPT__REDEFINES;

	/**
	 * The feature id for the '<em><b>Is Redifined By</b></em>' reference list.
	 */
	int MACRO__IS_REDIFINED_BY = SCRIPT__IS_REDIFINED_BY;

	/**
	 * The feature id for the '<em><b>Return Type</b></em>' attribute.
	 */
	int MACRO__RETURN_TYPE = SCRIPT__RETURN_TYPE;

	/**
	 * The feature id for the '<em><b>Category</b></em>' attribute.
	 */
	int MACRO__CATEGORY = SCRIPT__CATEGORY;

	/**
	 * The feature id for the '<em><b>Code</b></em>' attribute.
	 */
	int MACRO__CODE = SCRIPT__CODE;

	/**
	 * The feature id for the '<em><b>Documentation</b></em>' attribute.
	 */
	int MACRO__DOCUMENTATION = SCRIPT__DOCUMENTATION;

	/**
	 * The feature id for the '<em><b>Parameters</b></em>' containment reference list.
	 */
	int MACRO__PARAMETERS = SCRIPT__PARAMETERS;

	/**
	 * The feature id for the '<em><b>Meta Object</b></em>' containment reference.
	 */
	int MACRO__META_OBJECT = SCRIPT__META_OBJECT;

	/**
	 * The feature id for the '<em><b>Meta Object Name</b></em>' attribute.
	 */
	int MACRO__META_OBJECT_NAME = SCRIPT__META_OBJECT_NAME;

	/**
	 * The number of structural features of the '<em>Macro</em>' class.
	 */
	int MACRO_FEATURE_COUNT = SCRIPT_FEATURE_COUNT + 0;

	/**
	 * The meta object id for the '<em>Service</em>' class.
	 */
	int SERVICE = 4;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int SERVICE__NAME = SCRIPT__NAME;

	/**
	 * The feature id for the '<em><b>Qualified Name</b></em>' attribute.
	 */
	int SERVICE__QUALIFIED_NAME = SCRIPT__QUALIFIED_NAME;

	/**
	 * The feature id for the '<em><b>Package</b></em>' container reference.
	 */
	int SERVICE__PACKAGE = SCRIPT__PACKAGE;

	/**
	 * The feature id for the '<em><b>References</b></em>' reference list.
	 */
	int SERVICE__REFERENCES = SCRIPT__REFERENCES;

	/**
	 * The feature id for the '<em><b>Is Referenced By</b></em>' reference list.
	 */
	int SERVICE__IS_REFERENCED_BY = SCRIPT__IS_REFERENCED_BY;

	/**
	 * The feature id for the '<em><b>Redefines</b></em>' reference.
	 */
	int SERVICE__REDEFINES = SCRIPT__REDEFINES;

	/**
	 * The feature id for the '<em><b>Is Redifined By</b></em>' reference list.
	 */
	int SERVICE__IS_REDIFINED_BY = SCRIPT__IS_REDIFINED_BY;

	/**
	 * The feature id for the '<em><b>Return Type</b></em>' attribute.
	 */
	int SERVICE__RETURN_TYPE = SCRIPT__RETURN_TYPE;

	/**
	 * The feature id for the '<em><b>Category</b></em>' attribute.
	 */
	int SERVICE__CATEGORY = SCRIPT__CATEGORY;

	/**
	 * The feature id for the '<em><b>Code</b></em>' attribute.
	 */
	int SERVICE__CODE = SCRIPT__CODE;

	/**
	 * The feature id for the '<em><b>Documentation</b></em>' attribute.
	 */
	int SERVICE__DOCUMENTATION = SCRIPT__DOCUMENTATION;

	/**
	 * The feature id for the '<em><b>Parameters</b></em>' containment reference list.
	 */
	int SERVICE__PARAMETERS = SCRIPT__PARAMETERS;

	/**
	 * The feature id for the '<em><b>Meta Object</b></em>' containment reference.
	 */
	int SERVICE__META_OBJECT = SCRIPT__META_OBJECT;

	/**
	 * The feature id for the '<em><b>Meta Object Name</b></em>' attribute.
	 */
	int SERVICE__META_OBJECT_NAME = SCRIPT__META_OBJECT_NAME;

	/**
	 * The number of structural features of the '<em>Service</em>' class.
	 */
	int SERVICE_FEATURE_COUNT = SCRIPT_FEATURE_COUNT + 0;

	/**
	 * The meta object id for the '<em>Template</em>' class.
	 */
	int TEMPLATE = 5;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int TEMPLATE__NAME = SCRIPT__NAME;

	/**
	 * The feature id for the '<em><b>Qualified Name</b></em>' attribute.
	 */
	int TEMPLATE__QUALIFIED_NAME = SCRIPT__QUALIFIED_NAME;

	/**
	 * The feature id for the '<em><b>Package</b></em>' container reference.
	 */
	int TEMPLATE__PACKAGE = SCRIPT__PACKAGE;

	/**
	 * The feature id for the '<em><b>References</b></em>' reference list.
	 */
	int TEMPLATE__REFERENCES = SCRIPT__REFERENCES;

	/**
	 * The feature id for the '<em><b>Is Referenced By</b></em>' reference list.
	 */
	int TEMPLATE__IS_REFERENCED_BY = SCRIPT__IS_REFERENCED_BY;

	/**
	 * The feature id for the '<em><b>Redefines</b></em>' reference.
	 */
	int TEMPLATE__REDEFINES = SCRIPT__REDEFINES;

	/**
	 * The feature id for the '<em><b>Is Redifined By</b></em>' reference list.
	 */
	int TEMPLATE__IS_REDIFINED_BY = SCRIPT__IS_REDIFINED_BY;

	/**
	 * The feature id for the '<em><b>Return Type</b></em>' attribute.
	 */
	int TEMPLATE__RETURN_TYPE = SCRIPT__RETURN_TYPE;

	/**
	 * The feature id for the '<em><b>Category</b></em>' attribute.
	 */
	int TEMPLATE__CATEGORY = SCRIPT__CATEGORY;

	/**
	 * The feature id for the '<em><b>Code</b></em>' attribute.
	 */
	int TEMPLATE__CODE = SCRIPT__CODE;

	/**
	 * The feature id for the '<em><b>Documentation</b></em>' attribute.
	 */
	int TEMPLATE__DOCUMENTATION = SCRIPT__DOCUMENTATION;

	/**
	 * The feature id for the '<em><b>Parameters</b></em>' containment reference list.
	 */
	int TEMPLATE__PARAMETERS = SCRIPT__PARAMETERS;

	/**
	 * The feature id for the '<em><b>Meta Object</b></em>' containment reference.
	 */
	int TEMPLATE__META_OBJECT = SCRIPT__META_OBJECT;

	/**
	 * The feature id for the '<em><b>Meta Object Name</b></em>' attribute.
	 */
	int TEMPLATE__META_OBJECT_NAME = SCRIPT__META_OBJECT_NAME;

	/**
	 * The number of structural features of the '<em>Template</em>' class.
	 */
	int TEMPLATE_FEATURE_COUNT = SCRIPT_FEATURE_COUNT + 0;

	/**
	 * The meta object id for the '<em>Scenario</em>' class.
	 */
	int SCENARIO = 7;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int SCENARIO__NAME = PACKAGE_ELEMENT__NAME;

	/**
	 * The feature id for the '<em><b>Qualified Name</b></em>' attribute.
	 */
	int SCENARIO__QUALIFIED_NAME = PACKAGE_ELEMENT__QUALIFIED_NAME;

	/**
	 * The feature id for the '<em><b>Package</b></em>' container reference.
	 */
	int SCENARIO__PACKAGE = PACKAGE_ELEMENT__PACKAGE;

	/**
	 * The feature id for the '<em><b>References</b></em>' reference list.
	 */
	int SCENARIO__REFERENCES = PACKAGE_ELEMENT__REFERENCES;

	/**
	 * The feature id for the '<em><b>Is Referenced By</b></em>' reference list.
	 */
	int SCENARIO__IS_REFERENCED_BY = PACKAGE_ELEMENT__IS_REFERENCED_BY;

	/**
	 * The feature id for the '<em><b>Service</b></em>' reference.
	 */
	int SCENARIO__SERVICE = PACKAGE_ELEMENT_FEATURE_COUNT + 0;

	/**
	 * The number of structural features of the '<em>Scenario</em>' class.
	 */
	int SCENARIO_FEATURE_COUNT = PACKAGE_ELEMENT_FEATURE_COUNT + 1;

	/**
	 * The meta object id for the '<em>Parameter</em>' class.
	 */
	int PARAMETER = 10;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int PARAMETER__NAME = NAMED_ELEMENT__NAME;

	/**
	 * The feature id for the '<em><b>Qualified Name</b></em>' attribute.
	 */
	int PARAMETER__QUALIFIED_NAME = NAMED_ELEMENT__QUALIFIED_NAME;

	/**
	 * The feature id for the '<em><b>Type</b></em>' attribute.
	 */
	int PARAMETER__TYPE = NAMED_ELEMENT_FEATURE_COUNT + 0;

	/**
	 * The number of structural features of the '<em>Parameter</em>' class.
	 */
	int PARAMETER_FEATURE_COUNT = NAMED_ELEMENT_FEATURE_COUNT + 1;

	/**
	 * The meta object id for the '<em>Package Dependency</em>' class.
	 */
	int PACKAGE_DEPENDENCY = 11;

	/**
	 * The feature id for the '<em><b>Target</b></em>' reference.
	 */
	int PACKAGE_DEPENDENCY__TARGET = 0;

	/**
	 * The feature id for the '<em><b>Used Elements</b></em>' reference list.
	 */
	int PACKAGE_DEPENDENCY__USED_ELEMENTS = 1;

	/**
	 * The feature id for the '<em><b>Source</b></em>' container reference.
	 */
	int PACKAGE_DEPENDENCY__SOURCE = 2;

	/**
	 * The number of structural features of the '<em>Package Dependency</em>' class.
	 */
	int PACKAGE_DEPENDENCY_FEATURE_COUNT = 3;

	/**
	 * The meta object id for the '<em>Profile</em>' class.
	 */
	int PROFILE = 12;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int PROFILE__NAME = PROJECT_ELEMENT__NAME;

	/**
	 * The feature id for the '<em><b>Qualified Name</b></em>' attribute.
	 */
	int PROFILE__QUALIFIED_NAME = PROJECT_ELEMENT__QUALIFIED_NAME;

	/**
	 * The feature id for the '<em><b>Projects</b></em>' container reference.
	 */
	int PROFILE__PROJECTS = PROJECT_ELEMENT__PROJECTS;

	/**
	 * The feature id for the '<em><b>Location</b></em>' attribute.
	 */
	int PROFILE__LOCATION = PROJECT_ELEMENT__LOCATION;

	/**
	 * The feature id for the '<em><b>Owned Elements</b></em>' containment reference list.
	 */
	int PROFILE__OWNED_ELEMENTS = PROJECT_ELEMENT_FEATURE_COUNT + 0;

	/**
	 * The number of structural features of the '<em>Profile</em>' class.
	 */
	int PROFILE_FEATURE_COUNT = PROJECT_ELEMENT_FEATURE_COUNT + 1;

	/**
	 * The meta object id for the '<em>Domain</em>' class.
	 */
	int DOMAIN = 13;

	/**
	 * The feature id for the '<em><b>Packages</b></em>' containment reference list.
	 */
	int DOMAIN__PACKAGES = 0;

	/**
	 * The feature id for the '<em><b>Profiles</b></em>' containment reference list.
	 */
	int DOMAIN__PROFILES = 1;

	/**
	 * The feature id for the '<em><b>Projects</b></em>' containment reference list.
	 */
	int DOMAIN__PROJECTS = 2;

	/**
	 * The feature id for the '<em><b>Reference resolver</b></em>' attribute.
	 */
	int DOMAIN__REFERENCE_RESOLVER = 3;

	/**
	 * The feature id for the '<em><b>Packages Groups</b></em>' containment reference list.
	 */
	int DOMAIN__PACKAGES_GROUPS = 4;

	/**
	 * The number of structural features of the '<em>Domain</em>' class.
	 */
	int DOMAIN_FEATURE_COUNT = 5;

	/**
	 * The meta object id for the '<em>Profile Element</em>' class.
	 */
	int PROFILE_ELEMENT = 14;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int PROFILE_ELEMENT__NAME = NAMED_ELEMENT__NAME;

	/**
	 * The feature id for the '<em><b>Qualified Name</b></em>' attribute.
	 */
	int PROFILE_ELEMENT__QUALIFIED_NAME = NAMED_ELEMENT__QUALIFIED_NAME;

	/**
	 * The feature id for the '<em><b>Meta Object</b></em>' containment reference.
	 */
	int PROFILE_ELEMENT__META_OBJECT = NAMED_ELEMENT_FEATURE_COUNT + 0;

	/**
	 * The number of structural features of the '<em>Profile Element</em>' class.
	 */
	int PROFILE_ELEMENT_FEATURE_COUNT = NAMED_ELEMENT_FEATURE_COUNT + 1;

	/**
	 * The meta object id for the '<em>Pre Action</em>' class.
	 */
	int PRE_ACTION = 15;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int PRE_ACTION__NAME = SCRIPT__NAME;

	/**
	 * The feature id for the '<em><b>Qualified Name</b></em>' attribute.
	 */
	int PRE_ACTION__QUALIFIED_NAME = SCRIPT__QUALIFIED_NAME;

	/**
	 * The feature id for the '<em><b>Package</b></em>' container reference.
	 */
	int PRE_ACTION__PACKAGE = SCRIPT__PACKAGE;

	/**
	 * The feature id for the '<em><b>References</b></em>' reference list.
	 */
	int PRE_ACTION__REFERENCES = SCRIPT__REFERENCES;

	/**
	 * The feature id for the '<em><b>Is Referenced By</b></em>' reference list.
	 */
	int PRE_ACTION__IS_REFERENCED_BY = SCRIPT__IS_REFERENCED_BY;

	/**
	 * The feature id for the '<em><b>Redefines</b></em>' reference.
	 */
	int PRE_ACTION__REDEFINES = SCRIPT__REDEFINES;

	/**
	 * The feature id for the '<em><b>Is Redifined By</b></em>' reference list.
	 */
	int PRE_ACTION__IS_REDIFINED_BY = SCRIPT__IS_REDIFINED_BY;

	/**
	 * The feature id for the '<em><b>Return Type</b></em>' attribute.
	 */
	int PRE_ACTION__RETURN_TYPE = SCRIPT__RETURN_TYPE;

	/**
	 * The feature id for the '<em><b>Category</b></em>' attribute.
	 */
	int PRE_ACTION__CATEGORY = SCRIPT__CATEGORY;

	/**
	 * The feature id for the '<em><b>Code</b></em>' attribute.
	 */
	int PRE_ACTION__CODE = SCRIPT__CODE;

	/**
	 * The feature id for the '<em><b>Documentation</b></em>' attribute.
	 */
	int PRE_ACTION__DOCUMENTATION = SCRIPT__DOCUMENTATION;

	/**
	 * The feature id for the '<em><b>Parameters</b></em>' containment reference list.
	 */
	int PRE_ACTION__PARAMETERS = SCRIPT__PARAMETERS;

	/**
	 * The feature id for the '<em><b>Meta Object</b></em>' containment reference.
	 */
	int PRE_ACTION__META_OBJECT = SCRIPT__META_OBJECT;

	/**
	 * The feature id for the '<em><b>Meta Object Name</b></em>' attribute.
	 */
	int PRE_ACTION__META_OBJECT_NAME = SCRIPT__META_OBJECT_NAME;

	/**
	 * The number of structural features of the '<em>Pre Action</em>' class.
	 */
	int PRE_ACTION_FEATURE_COUNT = SCRIPT_FEATURE_COUNT + 0;

	/**
	 * The meta object id for the '<em>Post Action</em>' class.
	 */
	int POST_ACTION = 16;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int POST_ACTION__NAME = SCRIPT__NAME;

	/**
	 * The feature id for the '<em><b>Qualified Name</b></em>' attribute.
	 */
	int POST_ACTION__QUALIFIED_NAME = SCRIPT__QUALIFIED_NAME;

	/**
	 * The feature id for the '<em><b>Package</b></em>' container reference.
	 */
	int POST_ACTION__PACKAGE = SCRIPT__PACKAGE;

	/**
	 * The feature id for the '<em><b>References</b></em>' reference list.
	 */
	int POST_ACTION__REFERENCES = SCRIPT__REFERENCES;

	/**
	 * The feature id for the '<em><b>Is Referenced By</b></em>' reference list.
	 */
	int POST_ACTION__IS_REFERENCED_BY = SCRIPT__IS_REFERENCED_BY;

	/**
	 * The feature id for the '<em><b>Redefines</b></em>' reference.
	 */
	int POST_ACTION__REDEFINES = SCRIPT__REDEFINES;

	/**
	 * The feature id for the '<em><b>Is Redifined By</b></em>' reference list.
	 */
	int POST_ACTION__IS_REDIFINED_BY = SCRIPT__IS_REDIFINED_BY;

	/**
	 * The feature id for the '<em><b>Return Type</b></em>' attribute.
	 */
	int POST_ACTION__RETURN_TYPE = SCRIPT__RETURN_TYPE;

	/**
	 * The feature id for the '<em><b>Category</b></em>' attribute.
	 */
	int POST_ACTION__CATEGORY = SCRIPT__CATEGORY;

	/**
	 * The feature id for the '<em><b>Code</b></em>' attribute.
	 */
	int POST_ACTION__CODE = SCRIPT__CODE;

	/**
	 * The feature id for the '<em><b>Documentation</b></em>' attribute.
	 */
	int POST_ACTION__DOCUMENTATION = SCRIPT__DOCUMENTATION;

	/**
	 * The feature id for the '<em><b>Parameters</b></em>' containment reference list.
	 */
	int POST_ACTION__PARAMETERS = SCRIPT__PARAMETERS;

	/**
	 * The feature id for the '<em><b>Meta Object</b></em>' containment reference.
	 */
	int POST_ACTION__META_OBJECT = SCRIPT__META_OBJECT;

	/**
	 * The feature id for the '<em><b>Meta Object Name</b></em>' attribute.
	 */
	int POST_ACTION__META_OBJECT_NAME = SCRIPT__META_OBJECT_NAME;

	/**
	 * The number of structural features of the '<em>Post Action</em>' class.
	 */
	int POST_ACTION_FEATURE_COUNT = SCRIPT_FEATURE_COUNT + 0;

	/**
	 * The meta object id for the '<em>Post Write Action</em>' class.
	 */
	int POST_WRITE_ACTION = 17;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int POST_WRITE_ACTION__NAME = SCRIPT__NAME;

	/**
	 * The feature id for the '<em><b>Qualified Name</b></em>' attribute.
	 */
	int POST_WRITE_ACTION__QUALIFIED_NAME = SCRIPT__QUALIFIED_NAME;

	/**
	 * The feature id for the '<em><b>Package</b></em>' container reference.
	 */
	int POST_WRITE_ACTION__PACKAGE = SCRIPT__PACKAGE;

	/**
	 * The feature id for the '<em><b>References</b></em>' reference list.
	 */
	int POST_WRITE_ACTION__REFERENCES = SCRIPT__REFERENCES;

	/**
	 * The feature id for the '<em><b>Is Referenced By</b></em>' reference list.
	 */
	int POST_WRITE_ACTION__IS_REFERENCED_BY = SCRIPT__IS_REFERENCED_BY;

	/**
	 * The feature id for the '<em><b>Redefines</b></em>' reference.
	 */
	int POST_WRITE_ACTION__REDEFINES = SCRIPT__REDEFINES;

	/**
	 * The feature id for the '<em><b>Is Redifined By</b></em>' reference list.
	 */
	int POST_WRITE_ACTION__IS_REDIFINED_BY = SCRIPT__IS_REDIFINED_BY;

	/**
	 * The feature id for the '<em><b>Return Type</b></em>' attribute.
	 */
	int POST_WRITE_ACTION__RETURN_TYPE = SCRIPT__RETURN_TYPE;

	/**
	 * The feature id for the '<em><b>Category</b></em>' attribute.
	 */
	int POST_WRITE_ACTION__CATEGORY = SCRIPT__CATEGORY;

	/**
	 * The feature id for the '<em><b>Code</b></em>' attribute.
	 */
	int POST_WRITE_ACTION__CODE = SCRIPT__CODE;

	/**
	 * The feature id for the '<em><b>Documentation</b></em>' attribute.
	 */
	int POST_WRITE_ACTION__DOCUMENTATION = SCRIPT__DOCUMENTATION;

	/**
	 * The feature id for the '<em><b>Parameters</b></em>' containment reference list.
	 */
	int POST_WRITE_ACTION__PARAMETERS = SCRIPT__PARAMETERS;

	/**
	 * The feature id for the '<em><b>Meta Object</b></em>' containment reference.
	 */
	int POST_WRITE_ACTION__META_OBJECT = SCRIPT__META_OBJECT;

	/**
	 * The feature id for the '<em><b>Meta Object Name</b></em>' attribute.
	 */
	int POST_WRITE_ACTION__META_OBJECT_NAME = SCRIPT__META_OBJECT_NAME;

	/**
	 * The number of structural features of the '<em>Post Write Action</em>' class.
	 */
	int POST_WRITE_ACTION_FEATURE_COUNT = SCRIPT_FEATURE_COUNT + 0;

	/**
	 * The meta object id for the '<em>Package Group</em>' class.
	 */
	int PACKAGE_GROUP = 18;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int PACKAGE_GROUP__NAME = NAMED_ELEMENT__NAME;

	/**
	 * The feature id for the '<em><b>Qualified Name</b></em>' attribute.
	 */
	int PACKAGE_GROUP__QUALIFIED_NAME = NAMED_ELEMENT__QUALIFIED_NAME;

	/**
	 * The feature id for the '<em><b>Content</b></em>' reference list.
	 */
	int PACKAGE_GROUP__CONTENT = NAMED_ELEMENT_FEATURE_COUNT + 0;

	/**
	 * The feature id for the '<em><b>Dependencies</b></em>' containment reference list.
	 */
	int PACKAGE_GROUP__DEPENDENCIES = NAMED_ELEMENT_FEATURE_COUNT + 1;

	/**
	 * The feature id for the '<em><b>Is Referenced By</b></em>' reference list.
	 */
	int PACKAGE_GROUP__IS_REFERENCED_BY = NAMED_ELEMENT_FEATURE_COUNT + 2;

	/**
	 * The number of structural features of the '<em>Package Group</em>' class.
	 */
	int PACKAGE_GROUP_FEATURE_COUNT = NAMED_ELEMENT_FEATURE_COUNT + 3;

	/**
	 * The meta object id for the '<em>Package Group Dependency</em>' class.
	 */
	int PACKAGE_GROUP_DEPENDENCY = 19;

	/**
	 * The feature id for the '<em><b>Source</b></em>' container reference.
	 */
	int PACKAGE_GROUP_DEPENDENCY__SOURCE = 0;

	/**
	 * The feature id for the '<em><b>Target</b></em>' reference.
	 */
	int PACKAGE_GROUP_DEPENDENCY__TARGET = 1;

	/**
	 * The feature id for the '<em><b>Used Elements</b></em>' reference list.
	 */
	int PACKAGE_GROUP_DEPENDENCY__USED_ELEMENTS = 2;

	/**
	 * The number of structural features of the '<em>Package Group Dependency</em>' class.
	 */
	int PACKAGE_GROUP_DEPENDENCY_FEATURE_COUNT = 3;

	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IProject <em>Project</em>}'.
	 * @return the meta object for class '<em>Project</em>'.
	 */
	EClass getProject();

	/**
	 * Returns the meta object for the containment reference list '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IProject#getContent <em>Content</em>}'.
	 * @return the meta object for the containment reference list '<em>Content</em>'.
	 */
	EReference getProject_Content();

	/**
	 * Returns the meta object for the attribute '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IProject#getMetamodel <em>Metamodel</em>}'.
	 * @return the meta object for the attribute '<em>Metamodel</em>'.
	 */
	EAttribute getProject_Metamodel();

	/**
	 * Returns the meta object for the attribute '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IProject#getLocation <em>Location</em>}'.
	 * @return the meta object for the attribute '<em>Location</em>'.
	 */
	EAttribute getProject_Location();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackage <em>Package</em>}'.
	 * @return the meta object for class '<em>Package</em>'.
	 */
	EClass getPackage();

	/**
	 * Returns the meta object for the reference '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackage#getExtends <em>Extends</em>}'.
	 * @return the meta object for the reference '<em>Extends</em>'.
	 */
	EReference getPackage_Extends();

	/**
	 * Returns the meta object for the reference list '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackage#getIsExtendedBy <em>Is Extended By</em>}'.
	 * @return the meta object for the reference list '<em>Is Extended By</em>'.
	 */
	EReference getPackage_IsExtendedBy();

	/**
	 * Returns the meta object for the containment reference list '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackage#getOwnedElements <em>Owned Elements</em>}'.
	 * @return the meta object for the containment reference list '<em>Owned Elements</em>'.
	 */
	EReference getPackage_OwnedElements();

	/**
	 * Returns the meta object for the containment reference list '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackage#getDependencies <em>Dependencies</em>}'.
	 * @return the meta object for the containment reference list '<em>Dependencies</em>'.
	 */
	EReference getPackage_Dependencies();

	/**
	 * Returns the meta object for the reference list '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackage#getIsReferencedBy <em>Is Referenced By</em>}'.
	 * @return the meta object for the reference list '<em>Is Referenced By</em>'.
	 */
	EReference getPackage_IsReferencedBy();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IScript <em>Script</em>}'.
	 * @return the meta object for class '<em>Script</em>'.
	 */
	EClass getScript();

	/**
	 * Returns the meta object for the reference '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IScript#getRedefines <em>Redefines</em>}'.
	 * @return the meta object for the reference '<em>Redefines</em>'.
	 */
	EReference getScript_Redefines();

	/**
	 * Returns the meta object for the reference list '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IScript#getIsRedifinedBy <em>Is Redifined By</em>}'.
	 * @return the meta object for the reference list '<em>Is Redifined By</em>'.
	 */
	EReference getScript_IsRedifinedBy();

	/**
	 * Returns the meta object for the attribute '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IScript#getReturnType <em>Return Type</em>}'.
	 * @return the meta object for the attribute '<em>Return Type</em>'.
	 */
	EAttribute getScript_ReturnType();

	/**
	 * Returns the meta object for the attribute '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IScript#getCategory <em>Category</em>}'.
	 * @return the meta object for the attribute '<em>Category</em>'.
	 */
	EAttribute getScript_Category();

	/**
	 * Returns the meta object for the attribute '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IScript#getCode <em>Code</em>}'.
	 * @return the meta object for the attribute '<em>Code</em>'.
	 */
	EAttribute getScript_Code();

	/**
	 * Returns the meta object for the attribute '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IScript#getDocumentation <em>Documentation</em>}'.
	 * @return the meta object for the attribute '<em>Documentation</em>'.
	 */
	EAttribute getScript_Documentation();

	/**
	 * Returns the meta object for the containment reference list '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IScript#getParameters <em>Parameters</em>}'.
	 * @return the meta object for the containment reference list '<em>Parameters</em>'.
	 */
	EReference getScript_Parameters();

	/**
	 * Returns the meta object for the containment reference '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IScript#getMetaObject <em>Meta Object</em>}'.
	 * @return the meta object for the containment reference '<em>Meta Object</em>'.
	 */
	EReference getScript_MetaObject();

	/**
	 * Returns the meta object for the attribute '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IScript#getMetaObjectName <em>Meta Object Name</em>}'.
	 * @return the meta object for the attribute '<em>Meta Object Name</em>'.
	 */
	EAttribute getScript_MetaObjectName();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IMacro <em>Macro</em>}'.
	 * @return the meta object for class '<em>Macro</em>'.
	 */
	EClass getMacro();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IService <em>Service</em>}'.
	 * @return the meta object for class '<em>Service</em>'.
	 */
	EClass getService();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.discovery.metamodel.gendisco.ITemplate <em>Template</em>}'.
	 * @return the meta object for class '<em>Template</em>'.
	 */
	EClass getTemplate();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IProjectElement <em>Project Element</em>}'.
	 * @return the meta object for class '<em>Project Element</em>'.
	 */
	EClass getProjectElement();

	/**
	 * Returns the meta object for the container reference '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IProjectElement#getProjects <em>Projects</em>}'.
	 * @return the meta object for the container reference '<em>Projects</em>'.
	 */
	EReference getProjectElement_Projects();

	/**
	 * Returns the meta object for the attribute '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IProjectElement#getLocation <em>Location</em>}'.
	 * @return the meta object for the attribute '<em>Location</em>'.
	 */
	EAttribute getProjectElement_Location();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IScenario <em>Scenario</em>}'.
	 * @return the meta object for class '<em>Scenario</em>'.
	 */
	EClass getScenario();

	/**
	 * Returns the meta object for the reference '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IScenario#getService <em>Service</em>}'.
	 * @return the meta object for the reference '<em>Service</em>'.
	 */
	EReference getScenario_Service();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackageElement <em>Package Element</em>}'.
	 * @return the meta object for class '<em>Package Element</em>'.
	 */
	EClass getPackageElement();

	/**
	 * Returns the meta object for the container reference '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackageElement#getPackage <em>Package</em>}'.
	 * @return the meta object for the container reference '<em>Package</em>'.
	 */
	EReference getPackageElement_Package();

	/**
	 * Returns the meta object for the reference list '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackageElement#getReferences <em>References</em>}'.
	 * @return the meta object for the reference list '<em>References</em>'.
	 */
	EReference getPackageElement_References();

	/**
	 * Returns the meta object for the reference list '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackageElement#getIsReferencedBy <em>Is Referenced By</em>}'.
	 * @return the meta object for the reference list '<em>Is Referenced By</em>'.
	 */
	EReference getPackageElement_IsReferencedBy();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.discovery.metamodel.gendisco.INamedElement <em>Named Element</em>}'.
	 * @return the meta object for class '<em>Named Element</em>'.
	 */
	EClass getNamedElement();

	/**
	 * Returns the meta object for the attribute '{@link com.mia.studio.generation.discovery.metamodel.gendisco.INamedElement#getName <em>Name</em>}'.
	 * @return the meta object for the attribute '<em>Name</em>'.
	 */
	EAttribute getNamedElement_Name();

	/**
	 * Returns the meta object for the attribute '{@link com.mia.studio.generation.discovery.metamodel.gendisco.INamedElement#getQualifiedName <em>Qualified Name</em>}'.
	 * @return the meta object for the attribute '<em>Qualified Name</em>'.
	 */
	EAttribute getNamedElement_QualifiedName();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IParameter <em>Parameter</em>}'.
	 * @return the meta object for class '<em>Parameter</em>'.
	 */
	EClass getParameter();

	/**
	 * Returns the meta object for the attribute '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IParameter#getType <em>Type</em>}'.
	 * @return the meta object for the attribute '<em>Type</em>'.
	 */
	EAttribute getParameter_Type();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackageDependency <em>Package Dependency</em>}'.
	 * @return the meta object for class '<em>Package Dependency</em>'.
	 */
	EClass getPackageDependency();

	/**
	 * Returns the meta object for the reference '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackageDependency#getTarget <em>Target</em>}'.
	 * @return the meta object for the reference '<em>Target</em>'.
	 */
	EReference getPackageDependency_Target();

	/**
	 * Returns the meta object for the reference list '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackageDependency#getUsedElements <em>Used Elements</em>}'.
	 * @return the meta object for the reference list '<em>Used Elements</em>'.
	 */
	EReference getPackageDependency_UsedElements();

	/**
	 * Returns the meta object for the container reference '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackageDependency#getSource <em>Source</em>}'.
	 * @return the meta object for the container reference '<em>Source</em>'.
	 */
	EReference getPackageDependency_Source();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IProfile <em>Profile</em>}'.
	 * @return the meta object for class '<em>Profile</em>'.
	 */
	EClass getProfile();

	/**
	 * Returns the meta object for the containment reference list '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IProfile#getOwnedElements <em>Owned Elements</em>}'.
	 * @return the meta object for the containment reference list '<em>Owned Elements</em>'.
	 */
	EReference getProfile_OwnedElements();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IDomain <em>Domain</em>}'.
	 * @return the meta object for class '<em>Domain</em>'.
	 */
	EClass getDomain();

	/**
	 * Returns the meta object for the containment reference list '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IDomain#getPackages <em>Packages</em>}'.
	 * @return the meta object for the containment reference list '<em>Packages</em>'.
	 */
	EReference getDomain_Packages();

	/**
	 * Returns the meta object for the containment reference list '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IDomain#getProfiles <em>Profiles</em>}'.
	 * @return the meta object for the containment reference list '<em>Profiles</em>'.
	 */
	EReference getDomain_Profiles();

	/**
	 * Returns the meta object for the containment reference list '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IDomain#getProjects <em>Projects</em>}'.
	 * @return the meta object for the containment reference list '<em>Projects</em>'.
	 */
	EReference getDomain_Projects();

	/**
	 * Returns the meta object for the attribute '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IDomain#getReferenceResolver <em>Reference resolver</em>}'.
	 * @return the meta object for the attribute '<em>Reference resolver</em>'.
	 */
	EAttribute getDomain_ReferenceResolver();

	/**
	 * Returns the meta object for the containment reference list '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IDomain#getPackagesGroups <em>Packages Groups</em>}'.
	 * @return the meta object for the containment reference list '<em>Packages Groups</em>'.
	 */
	EReference getDomain_PackagesGroups();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IProfileElement <em>Profile Element</em>}'.
	 * @return the meta object for class '<em>Profile Element</em>'.
	 */
	EClass getProfileElement();

	/**
	 * Returns the meta object for the containment reference '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IProfileElement#getMetaObject <em>Meta Object</em>}'.
	 * @return the meta object for the containment reference '<em>Meta Object</em>'.
	 */
	EReference getProfileElement_MetaObject();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPreAction <em>Pre Action</em>}'.
	 * @return the meta object for class '<em>Pre Action</em>'.
	 */
	EClass getPreAction();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPostAction <em>Post Action</em>}'.
	 * @return the meta object for class '<em>Post Action</em>'.
	 */
	EClass getPostAction();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPostWriteAction <em>Post Write Action</em>}'.
	 * @return the meta object for class '<em>Post Write Action</em>'.
	 */
	EClass getPostWriteAction();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackageGroup <em>Package Group</em>}'.
	 * @return the meta object for class '<em>Package Group</em>'.
	 */
	EClass getPackageGroup();

	/**
	 * Returns the meta object for the reference list '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackageGroup#getContent <em>Content</em>}'.
	 * @return the meta object for the reference list '<em>Content</em>'.
	 */
	EReference getPackageGroup_Content();

	/**
	 * Returns the meta object for the containment reference list '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackageGroup#getDependencies <em>Dependencies</em>}'.
	 * @return the meta object for the containment reference list '<em>Dependencies</em>'.
	 */
	EReference getPackageGroup_Dependencies();

	/**
	 * Returns the meta object for the reference list '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackageGroup#getIsReferencedBy <em>Is Referenced By</em>}'.
	 * @return the meta object for the reference list '<em>Is Referenced By</em>'.
	 */
	EReference getPackageGroup_IsReferencedBy();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackageGroupDependency <em>Package Group Dependency</em>}'.
	 * @return the meta object for class '<em>Package Group Dependency</em>'.
	 */
	EClass getPackageGroupDependency();

	/**
	 * Returns the meta object for the refrence '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackageGroupDependency#getSource <em>Source</em>}'.
	 * @return the meta object for the refrence '<em>Source</em>'.
	 */
	EReference getPackageGroupDependency_Source();

	/**
	 * Returns the meta object for the reference '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackageGroupDependency#getTarget <em>Target</em>}'.
	 * @return the meta object for the reference '<em>Target</em>'.
	 */
	EReference getPackageGroupDependency_Target();

	/**
	 * Returns the meta object for the reference list '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackageGroupDependency#getUsedElements <em>Used Elements</em>}'.
	 * @return the meta object for the reference list '<em>Used Elements</em>'.
	 */
	EReference getPackageGroupDependency_UsedElements();

	/**
	 * Returns the factory that creates the instances of the model.
	 * @return the factory that creates the instances of the model.
	 */
	IGendiscoFactory getGendiscoFactory();
		
	/**
	 * <p>Defines literals for the meta objects that represent
	 * <ul>
	 *   <li>each class,</li>
	 *   <li>each feature of each class,</li>
	 *   <li>each enum,</li>
	 *   <li>and each data type</li>
	 * </ul>
	 * </p>
	 */
	interface Literals {

		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IProject <em>Project</em>}' class.
		 */
		EClass PROJECT = IGendiscoPackage.eINSTANCE.getProject();

		/**
		 * The meta object literal for the '<em><b>Content</b></em>' containment reference list feature.
		 */
		EReference PROJECT__CONTENT = IGendiscoPackage.eINSTANCE.getProject_Content();

		/**
		 * The meta object literal for the '<em><b>Metamodel</b></em>' attribute feature.
		 */
		EAttribute PROJECT__METAMODEL = IGendiscoPackage.eINSTANCE.getProject_Metamodel();

		/**
		 * The meta object literal for the '<em><b>Location</b></em>' attribute feature.
		 */
		EAttribute PROJECT__LOCATION = IGendiscoPackage.eINSTANCE.getProject_Location();

		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackage <em>Package</em>}' class.
		 */
		EClass PACKAGE = IGendiscoPackage.eINSTANCE.getPackage();

		/**
		 * The meta object literal for the '<em><b>Extends</b></em>' reference feature.
		 */
		EReference PACKAGE__EXTENDS = IGendiscoPackage.eINSTANCE.getPackage_Extends();

		/**
		 * The meta object literal for the '<em><b>Is Extended By</b></em>' reference list feature.
		 */
		EReference PACKAGE__IS_EXTENDED_BY = IGendiscoPackage.eINSTANCE.getPackage_IsExtendedBy();

		/**
		 * The meta object literal for the '<em><b>Owned Elements</b></em>' containment reference list feature.
		 */
		EReference PACKAGE__OWNED_ELEMENTS = IGendiscoPackage.eINSTANCE.getPackage_OwnedElements();

		/**
		 * The meta object literal for the '<em><b>Dependencies</b></em>' containment reference list feature.
		 */
		EReference PACKAGE__DEPENDENCIES = IGendiscoPackage.eINSTANCE.getPackage_Dependencies();

		/**
		 * The meta object literal for the '<em><b>Is Referenced By</b></em>' reference list feature.
		 */
		EReference PACKAGE__IS_REFERENCED_BY = IGendiscoPackage.eINSTANCE.getPackage_IsReferencedBy();

		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IScript <em>Script</em>}' class.
		 */
		EClass SCRIPT = IGendiscoPackage.eINSTANCE.getScript();

		/**
		 * The meta object literal for the '<em><b>Redefines</b></em>' reference feature.
		 */
		EReference SCRIPT__REDEFINES = IGendiscoPackage.eINSTANCE.getScript_Redefines();

		/**
		 * The meta object literal for the '<em><b>Is Redifined By</b></em>' reference list feature.
		 */
		EReference SCRIPT__IS_REDIFINED_BY = IGendiscoPackage.eINSTANCE.getScript_IsRedifinedBy();

		/**
		 * The meta object literal for the '<em><b>Return Type</b></em>' attribute feature.
		 */
		EAttribute SCRIPT__RETURN_TYPE = IGendiscoPackage.eINSTANCE.getScript_ReturnType();

		/**
		 * The meta object literal for the '<em><b>Category</b></em>' attribute feature.
		 */
		EAttribute SCRIPT__CATEGORY = IGendiscoPackage.eINSTANCE.getScript_Category();

		/**
		 * The meta object literal for the '<em><b>Code</b></em>' attribute feature.
		 */
		EAttribute SCRIPT__CODE = IGendiscoPackage.eINSTANCE.getScript_Code();

		/**
		 * The meta object literal for the '<em><b>Documentation</b></em>' attribute feature.
		 */
		EAttribute SCRIPT__DOCUMENTATION = IGendiscoPackage.eINSTANCE.getScript_Documentation();

		/**
		 * The meta object literal for the '<em><b>Parameters</b></em>' containment reference list feature.
		 */
		EReference SCRIPT__PARAMETERS = IGendiscoPackage.eINSTANCE.getScript_Parameters();

		/**
		 * The meta object literal for the '<em><b>Meta Object</b></em>' containment reference feature.
		 */
		EReference SCRIPT__META_OBJECT = IGendiscoPackage.eINSTANCE.getScript_MetaObject();

		/**
		 * The meta object literal for the '<em><b>Meta Object Name</b></em>' attribute feature.
		 */
		EAttribute SCRIPT__META_OBJECT_NAME = IGendiscoPackage.eINSTANCE.getScript_MetaObjectName();

		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IMacro <em>Macro</em>}' class.
		 */
		EClass MACRO = IGendiscoPackage.eINSTANCE.getMacro();

		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IService <em>Service</em>}' class.
		 */
		EClass SERVICE = IGendiscoPackage.eINSTANCE.getService();

		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.discovery.metamodel.gendisco.ITemplate <em>Template</em>}' class.
		 */
		EClass TEMPLATE = IGendiscoPackage.eINSTANCE.getTemplate();

		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IProjectElement <em>Project Element</em>}' class.
		 */
		EClass PROJECT_ELEMENT = IGendiscoPackage.eINSTANCE.getProjectElement();

		/**
		 * The meta object literal for the '<em><b>Projects</b></em>' container reference feature.
		 */
		EReference PROJECT_ELEMENT__PROJECTS = IGendiscoPackage.eINSTANCE.getProjectElement_Projects();

		/**
		 * The meta object literal for the '<em><b>Location</b></em>' attribute feature.
		 */
		EAttribute PROJECT_ELEMENT__LOCATION = IGendiscoPackage.eINSTANCE.getProjectElement_Location();

		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IScenario <em>Scenario</em>}' class.
		 */
		EClass SCENARIO = IGendiscoPackage.eINSTANCE.getScenario();

		/**
		 * The meta object literal for the '<em><b>Service</b></em>' reference feature.
		 */
		EReference SCENARIO__SERVICE = IGendiscoPackage.eINSTANCE.getScenario_Service();

		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackageElement <em>Package Element</em>}' class.
		 */
		EClass PACKAGE_ELEMENT = IGendiscoPackage.eINSTANCE.getPackageElement();

		/**
		 * The meta object literal for the '<em><b>Package</b></em>' container reference feature.
		 */
		EReference PACKAGE_ELEMENT__PACKAGE = IGendiscoPackage.eINSTANCE.getPackageElement_Package();

		/**
		 * The meta object literal for the '<em><b>References</b></em>' reference list feature.
		 */
		EReference PACKAGE_ELEMENT__REFERENCES = IGendiscoPackage.eINSTANCE.getPackageElement_References();

		/**
		 * The meta object literal for the '<em><b>Is Referenced By</b></em>' reference list feature.
		 */
		EReference PACKAGE_ELEMENT__IS_REFERENCED_BY = IGendiscoPackage.eINSTANCE.getPackageElement_IsReferencedBy();

		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.discovery.metamodel.gendisco.INamedElement <em>Named Element</em>}' class.
		 */
		EClass NAMED_ELEMENT = IGendiscoPackage.eINSTANCE.getNamedElement();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 */
		EAttribute NAMED_ELEMENT__NAME = IGendiscoPackage.eINSTANCE.getNamedElement_Name();

		/**
		 * The meta object literal for the '<em><b>Qualified Name</b></em>' attribute feature.
		 */
		EAttribute NAMED_ELEMENT__QUALIFIED_NAME = IGendiscoPackage.eINSTANCE.getNamedElement_QualifiedName();

		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IParameter <em>Parameter</em>}' class.
		 */
		EClass PARAMETER = IGendiscoPackage.eINSTANCE.getParameter();

		/**
		 * The meta object literal for the '<em><b>Type</b></em>' attribute feature.
		 */
		EAttribute PARAMETER__TYPE = IGendiscoPackage.eINSTANCE.getParameter_Type();

		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackageDependency <em>Package Dependency</em>}' class.
		 */
		EClass PACKAGE_DEPENDENCY = IGendiscoPackage.eINSTANCE.getPackageDependency();

		/**
		 * The meta object literal for the '<em><b>Target</b></em>' reference feature.
		 */
		EReference PACKAGE_DEPENDENCY__TARGET = IGendiscoPackage.eINSTANCE.getPackageDependency_Target();

		/**
		 * The meta object literal for the '<em><b>Used Elements</b></em>' reference list feature.
		 */
		EReference PACKAGE_DEPENDENCY__USED_ELEMENTS = IGendiscoPackage.eINSTANCE.getPackageDependency_UsedElements();

		/**
		 * The meta object literal for the '<em><b>Source</b></em>' container reference feature.
		 */
		EReference PACKAGE_DEPENDENCY__SOURCE = IGendiscoPackage.eINSTANCE.getPackageDependency_Source();

		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IProfile <em>Profile</em>}' class.
		 */
		EClass PROFILE = IGendiscoPackage.eINSTANCE.getProfile();

		/**
		 * The meta object literal for the '<em><b>Owned Elements</b></em>' containment reference list feature.
		 */
		EReference PROFILE__OWNED_ELEMENTS = IGendiscoPackage.eINSTANCE.getProfile_OwnedElements();

		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IDomain <em>Domain</em>}' class.
		 */
		EClass DOMAIN = IGendiscoPackage.eINSTANCE.getDomain();

		/**
		 * The meta object literal for the '<em><b>Packages</b></em>' containment reference list feature.
		 */
		EReference DOMAIN__PACKAGES = IGendiscoPackage.eINSTANCE.getDomain_Packages();

		/**
		 * The meta object literal for the '<em><b>Profiles</b></em>' containment reference list feature.
		 */
		EReference DOMAIN__PROFILES = IGendiscoPackage.eINSTANCE.getDomain_Profiles();

		/**
		 * The meta object literal for the '<em><b>Projects</b></em>' containment reference list feature.
		 */
		EReference DOMAIN__PROJECTS = IGendiscoPackage.eINSTANCE.getDomain_Projects();

		/**
		 * The meta object literal for the '<em><b>Reference resolver</b></em>' attribute feature.
		 */
		EAttribute DOMAIN__REFERENCE_RESOLVER = IGendiscoPackage.eINSTANCE.getDomain_ReferenceResolver();

		/**
		 * The meta object literal for the '<em><b>Packages Groups</b></em>' containment reference list feature.
		 */
		EReference DOMAIN__PACKAGES_GROUPS = IGendiscoPackage.eINSTANCE.getDomain_PackagesGroups();

		
		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IProfileElement <em>Profile Element</em>}' class.
		 */
		EClass PROFILE_ELEMENT = IGendiscoPackage.eINSTANCE.getProfileElement();

		/**
		 * The meta object literal for the '<em><b>Meta Object</b></em>' containment reference feature.
		 */
		EReference PROFILE_ELEMENT__META_OBJECT = IGendiscoPackage.eINSTANCE.getProfileElement_MetaObject();

		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPreAction <em>Pre Action</em>}' class.
		 */
		EClass PRE_ACTION = IGendiscoPackage.eINSTANCE.getPreAction();

		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPostAction <em>Post Action</em>}' class.
		 */
		EClass POST_ACTION = IGendiscoPackage.eINSTANCE.getPostAction();

		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPostWriteAction <em>Post Write Action</em>}' class.
		 */
		EClass POST_WRITE_ACTION = IGendiscoPackage.eINSTANCE.getPostWriteAction();

		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackageGroup <em>Package Group</em>}' class.
		 */
		EClass PACKAGE_GROUP = IGendiscoPackage.eINSTANCE.getPackageGroup();

		/**
		 * The meta object literal for the '<em><b>Content</b></em>' reference list feature.
		 */
		EReference PACKAGE_GROUP__CONTENT = IGendiscoPackage.eINSTANCE.getPackageGroup_Content();

		/**
		 * The meta object literal for the '<em><b>Dependencies</b></em>' containment reference list feature.
		 */
		EReference PACKAGE_GROUP__DEPENDENCIES = IGendiscoPackage.eINSTANCE.getPackageGroup_Dependencies();

		/**
		 * The meta object literal for the '<em><b>Is Referenced By</b></em>' reference list feature.
		 */
		EReference PACKAGE_GROUP__IS_REFERENCED_BY = IGendiscoPackage.eINSTANCE.getPackageGroup_IsReferencedBy();

		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackageGroupDependency <em>Package Group Dependency</em>}' class.
		 */
		EClass PACKAGE_GROUP_DEPENDENCY = IGendiscoPackage.eINSTANCE.getPackageGroupDependency();

		/**
		 * The meta object literal for the '<em><b>Source</b></em>' reference feature.
		 */
		EReference PACKAGE_GROUP_DEPENDENCY__SOURCE = IGendiscoPackage.eINSTANCE.getPackageGroupDependency_Source();

		/**
		 * The meta object literal for the '<em><b>Target</b></em>' reference feature.
		 */
		EReference PACKAGE_GROUP_DEPENDENCY__TARGET = IGendiscoPackage.eINSTANCE.getPackageGroupDependency_Target();

		/**
		 * The meta object literal for the '<em><b>Used Elements</b></em>' reference list feature.
		 */
		EReference PACKAGE_GROUP_DEPENDENCY__USED_ELEMENTS = IGendiscoPackage.eINSTANCE.getPackageGroupDependency_UsedElements();

	}

}
