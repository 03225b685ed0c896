/*
 * Holds the string keys for reading PowerAMC XML models: file extensions, and element and
 * attribute names built by joining a prefix with a base name. MooHelper registers all four
 * extensions with a generic XML resource factory but treats only MOO, XOL and XEM as supported.
 * MooHelper.getObjectRef compares a reference's first child name against the Shortcut, Class and
 * Interface object names and reads the Ref attribute for the target. Every C__, O__ and A__ key is
 * composed from a prefix when the interface loads, so changing a prefix or base name changes every
 * key built from it.
 */
package com.mia.studio.uml2.moo2uml.metamodel.moo;

/**
 * PowerAMC metamodel keys.
 */
public interface MooKeys {

    /** MOO file extension. **/
    String MOO_FILE_EXT = "moo";
    /** XOL file extension. **/
    String XOL_FILE_EXT = "xol";
    /** XRL file extension. **/
    String XRL_FILE_EXT = "xrl";
    /** XEM file extension. **/
    String XEM_FILE_EXT = "xem";

    /**
     * Base names reused inside qualified keys, so one edit here renames several keys: OPERATION
     * feeds both O__OPERATION ("o:Operation") and A__OPERATION_ABSTRACT ("a:Operation.Abstract").
     */
    String ATTRIBUTE = "Attribute";
    String OPERATION = "Operation";
    String PARAMETER = "Parameter";
    String STEREOTYPE = "StereotypeTargetItem";
    String EXTENDED_ATTRIBUTE = "ExtendedAttributeTargetItem";

    /**
     * Prefixes mark the element family: "c:" for collections, "o:" for objects and "a:" for
     * attributes, so the base name "Classes" becomes the key "c:Classes".
     */
    String COLLECTION_PREFIX = "c:";
    String OBJECT_PREFIX = "o:";
    String ATTRIBUTE_PREFIX = "a:";

    // ... PowerAMC XML collections names
    String C__CHILDREN = COLLECTION_PREFIX + "Children";
    String C__PACKAGES = COLLECTION_PREFIX + "Packages";
    String C__CLASSES = COLLECTION_PREFIX + "Classes";
    String C__INTERFACES = COLLECTION_PREFIX + "Interfaces";
    String C__ATTRIBUTES = COLLECTION_PREFIX + "Attributes";
    String C__IDENTIFIERS = COLLECTION_PREFIX + "Identifiers";
    String C__PRIMARY_IDENTIFIER = COLLECTION_PREFIX + "PrimaryIdentifier";
    String C__ASSOCIATIONS = COLLECTION_PREFIX + "Associations";
    String C__DEPENDENCIES = COLLECTION_PREFIX + "Dependencies";
    String C__OPERATIONS = COLLECTION_PREFIX + "Operations";
    String C__OBJECT1 = COLLECTION_PREFIX + "Object1";
    String C__OBJECT2 = COLLECTION_PREFIX + "Object2";
    String C__OBJECT_RETURN_TYPE = COLLECTION_PREFIX + "ObjectReturnType";
    String C__PARAMETERS = COLLECTION_PREFIX + "Parameters";
    String C__OBJECT_DATA_TYPE = COLLECTION_PREFIX + "ObjectDataType";
    String C__GENERALIZATIONS = COLLECTION_PREFIX + "Generalizations";
    String C__LINK_SHORTCUT_EXTREMITIES = COLLECTION_PREFIX + "LinkShortcutExtremities";
    String C__TARGET_MODELS = COLLECTION_PREFIX + "TargetModels";
    String C__OBJECT_LANGUAGE = COLLECTION_PREFIX + "ObjectLanguage";
    String C__CATEGORIES = COLLECTION_PREFIX + "Categories";
    

    // ... PowerAMC XML objects names
    String O__MODEL = OBJECT_PREFIX + "Model";
    String O__PACKAGE = OBJECT_PREFIX + "Package";
    /**
     * O__CLASS and O__INTERFACE, together with O__SHORTCUT below, are the only names
     * MooHelper.getObjectRef maps to specific reference kinds; any other child name yields
     * ReferenceKind.OTHER.
     */
    String O__CLASS = OBJECT_PREFIX + "Class";
    String O__INTERFACE = OBJECT_PREFIX + "Interface";
    String O__ATTRIBUTE = OBJECT_PREFIX + "Attribute";
    String O__IDENTIFIER = OBJECT_PREFIX + "Identifier";
    String O__ASSOCIATION = OBJECT_PREFIX + "Association";
    String O__DEPENDENCY = OBJECT_PREFIX + "Dependency";
    String O__OPERATION = OBJECT_PREFIX + OPERATION;
    String O__PARAMETER = OBJECT_PREFIX + PARAMETER;
    String O__SHORTCUT = OBJECT_PREFIX + "Shortcut";
    String O__GENERALIZATION = OBJECT_PREFIX + "Generalization";
    String O__TARGET_MODEL = OBJECT_PREFIX + "TargetModel";
    String O__PROFILE_TARGET_ITEM = OBJECT_PREFIX + "ProfileTargetItem";
    String O__META_CLASS_TARGET_ITEM = OBJECT_PREFIX + "MetaClassTargetItem";
    String O__TARGET_CATEGORY = OBJECT_PREFIX + "TargetCategory";
    String O__TYPED_CATEGORY_TARGET_ITEM = OBJECT_PREFIX + "TypedCategoryTargetItem";
    /**
     * Gives "o:StereotypeTargetItem"; the extended attribute keys reuse EXTENDED_ATTRIBUTE in the
     * same way, so both spellings stay in step.
     */
    String O__STEREOTYPE_TARGET_ITEM = OBJECT_PREFIX + STEREOTYPE;
    String O__EXTENDED_ATTRIBUTE_TARGET_ITEM = OBJECT_PREFIX + EXTENDED_ATTRIBUTE;

    // ... PowerAMC XML attributes names
    String A__NAME = ATTRIBUTE_PREFIX + "Name";
    String A__STATIC = ATTRIBUTE_PREFIX + "Static";
    String A__OBJECT_ID = ATTRIBUTE_PREFIX + "ObjectID";
    String A__MULTIPLICITY = ATTRIBUTE_PREFIX + "Multiplicity";
    String A__COMMENT = ATTRIBUTE_PREFIX + "Comment";
    String A__DATA_TYPE = ATTRIBUTE_PREFIX + "DataType";
    String A__PERSISTENT_DATA_TYPE = ATTRIBUTE_PREFIX + "PersistentDataType";
    String A__PERSISTENT_LENGTH = ATTRIBUTE_PREFIX + "PersistentLength";
    /**
     * Dotted keys join an owner base name and a property name: ATTRIBUTE plus ".Visibility" gives
     * "a:Attribute.Visibility".
     */
    String A__ATTRIBUTE_VISIBILITY = ATTRIBUTE_PREFIX + ATTRIBUTE + ".Visibility";
    String A__STEREOTYPE = ATTRIBUTE_PREFIX + "Stereotype";
    String A__RETURN_TYPE = ATTRIBUTE_PREFIX + "ReturnType";
    /**
     * There is no dot here, so this key is "a:ParameterType", while the next key is
     * "a:Parameter.DataType".
     */
    String A__PARAMETER_TYPE = ATTRIBUTE_PREFIX + PARAMETER + "Type";
    String A__PARAMETER_DATA_TYPE = ATTRIBUTE_PREFIX + PARAMETER + ".DataType";
    String A__OPERATION_ABSTRACT = ATTRIBUTE_PREFIX + OPERATION + ".Abstract";
    String A__TARGET_ID = ATTRIBUTE_PREFIX + "TargetID";
    String A__CLASSIFIER_ABSTRACT = ATTRIBUTE_PREFIX + "Classifier.Abstract";
    String A__ARRAY = ATTRIBUTE_PREFIX + "Array";
    String A__PARAMETER_ARRAY = ATTRIBUTE_PREFIX + PARAMETER + ".Array";
    String A__DEFAULT_VALUE = ATTRIBUTE_PREFIX + "DefaultValue";
    String A__INITIAL_VALUE = ATTRIBUTE_PREFIX + "InitialValue";
    /**
     * Role keys come in A/B pairs, and the two keys of each pair differ only in that letter.
     */
    String A__ROLE_A_INDICATOR = ATTRIBUTE_PREFIX + "RoleAIndicator";
    String A__ROLE_B_INDICATOR = ATTRIBUTE_PREFIX + "RoleBIndicator";
    String A__ROLE_A_NAME = ATTRIBUTE_PREFIX + "RoleAName";
    String A__ROLE_B_NAME = ATTRIBUTE_PREFIX + "RoleBName";
    String A__ROLE_A_MULTIPLICITY = ATTRIBUTE_PREFIX + "RoleAMultiplicity";
    String A__ROLE_B_MULTIPLICITY = ATTRIBUTE_PREFIX + "RoleBMultiplicity";
    String A__ROLE_A_NAVIGABILITY = ATTRIBUTE_PREFIX + "RoleANavigability";
    String A__ROLE_B_NAVIGABILITY = ATTRIBUTE_PREFIX + "RoleBNavigability";
    String A__TARGET_MODEL_URL = ATTRIBUTE_PREFIX + "TargetModelURL";
    String A__TARGET_MODEL_ID = ATTRIBUTE_PREFIX + "TargetModelID";
    String A__TYPE_PUBLIC_NAME = ATTRIBUTE_PREFIX + "TypePublicName";
    /**
     * Gives "a:ExtendedAttributeTargetItem.DataType", and the next line gives
     * "a:ExtendedAttributeTargetItem.Value".
     */
    String A__EXTENDED_ATTRIBUTE_TARGET_ITEM_DATA_TYPE = ATTRIBUTE_PREFIX + EXTENDED_ATTRIBUTE + ".DataType";
    String A__EXTENDED_ATTRIBUTE_TARGET_ITEM_VALUE = ATTRIBUTE_PREFIX + EXTENDED_ATTRIBUTE + ".Value";
    String A__EXTENDED_ATTRIBUTES_TEXT = ATTRIBUTE_PREFIX + "ExtendedAttributesText";

    // ... identity key
    String ID_ATTRIBUTE = "Id";
    // ... reference key
    String REF_ATTRIBUTE = "Ref";

}
