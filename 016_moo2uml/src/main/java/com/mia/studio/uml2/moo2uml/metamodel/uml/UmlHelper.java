package com.mia.studio.uml2.moo2uml.metamodel.uml;

import com.mia.studio.uml2.moo2uml.transfo.context.ProcessingContext;
import com.mia.studio.uml2.moo2uml.transfo.context.Reference;
import com.mia.studio.uml2.moo2uml.transfo.context.ReferenceResolutionKind;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.uml2.uml.AggregationKind;
import org.eclipse.uml2.uml.BehavioralFeature;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Feature;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.MultiplicityElement;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Parameter;
import org.eclipse.uml2.uml.ParameterDirectionKind;
import org.eclipse.uml2.uml.PrimitiveType;
import org.eclipse.uml2.uml.Profile;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.TypedElement;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.VisibilityKind;

/**
 * UML mapping utility methods.
 */
public final class UmlHelper {

    // default UML metamodel
    private static Model UML_METAMODEL = null;

    /**
     * PowerAMC encodes boolean flags as "1"; any other value, including null, counts as false.
     */
    private static final String TRUE_CODE = "1";
    /**
     * Must be kept in step with MULTIPLICITY_SEPARATOR_REG_EXP, which escapes its dots for
     * String.split.
     */
    private static final String MULTIPLICITY_SEPARATOR = "..";
    // regular expression form of the separator, for String.split
    private static final String MULTIPLICITY_SEPARATOR_REG_EXP = MULTIPLICITY_SEPARATOR.replace(".", "\\.");
    /**
     * "*" means unbounded multiplicity, yet as a visibility code (PACKAGE_VISIBILITY) the same
     * character means package.
     */
    private static final String MULTIPLICITY_MANY = "*";
    /** default lower value of a multiplicity. **/
    private static final int DEFAULT_MULTIPLICITY_LOWER = 0;
    /** upper value for a multiplicity value without explicit upper bound. **/
    private static final int DEFAULT_MULTIPLICITY_UPPER = 1;

    /**
     * PowerAMC visibility codes; any code not listed here, including null, maps to public.
     */
    private static final String PRIVATE_VISIBILITY = "-";
    private static final String PROTECTED_VISIBILITY = "#";
    private static final String PACKAGE_VISIBILITY = "*";

    /**
     * PowerAMC direction codes; null or any unknown code gives IN.
     */
    private static final String OUT_DIRECTION = "O";
    private static final String INOUT_DIRECTION = "IO";
    private static final String RETURN_DIRECTION = "R";

    /**
     * PowerAMC aggregation codes; anything else yields a plain association.
     */
    private static final String COMPOSITION_TYPE = "C";
    private static final String AGGREGATION_TYPE = "A";

    /**
     * @return an initialized resource set, {@code null} if the environment does
     *         not need any initialization.
     */
    public static ResourceSet initUmlEnv() {
        // nothing to do - EMF is directly usable
        return null;
    }

    /**
     * Sets a comment to a specific model element.
     * 
     * @param element
     * @param comment
     */
    public static void setComment(final Element element, final String comment) {
        // Null and empty comments are skipped, so no empty owned Comment is ever created.
        if (comment != null && comment.length() > 0) {
            Comment c = element.createOwnedComment();
            c.setBody(comment);
        }
    }

    /**
     * Sets the name of a model element. No check is performed on the element
     * name.
     * 
     * @param namedElement
     * @param name
     */
    public static void setName(final NamedElement namedElement, final String name) {
        // spaces and dots are replaced by underscores
        String escapedName = name.replace(' ', '_').replace('.', '_'); 
        // Throws if name is null. For example "my.class name" becomes "my_class_name".
        namedElement.setName(escapedName);
    }

    /**
     * Sets the visibility of a model element.
     * 
     * @param namedElement
     * @param visibility
     */
    public static void setVisibility(final NamedElement namedElement, final String visibility) {
        if (PRIVATE_VISIBILITY.equals(visibility)) {
            namedElement.setVisibility(VisibilityKind.PRIVATE_LITERAL);
        } else if (PROTECTED_VISIBILITY.equals(visibility)) {
            namedElement.setVisibility(VisibilityKind.PROTECTED_LITERAL);
        } else if (PACKAGE_VISIBILITY.equals(visibility)) {
            namedElement.setVisibility(VisibilityKind.PACKAGE_LITERAL);
        } else {
            // default is public
            namedElement.setVisibility(VisibilityKind.PUBLIC_LITERAL);
        }
    }

    /**
     * Applies a multiplicity to a model element. The multiplicity value must
     * follow the syntax {@code '<lower>..{<upper>|*}'}.
     * 
     * @param multiplicityElement
     * @param multiplicity
     */
    public static void setMultiplicity(final MultiplicityElement multiplicityElement, final String multiplicity) {
        // A bare "*" gives 0..unbounded; -1 is the UML2 encoding of an unlimited upper bound.
        if (MULTIPLICITY_MANY.equals(multiplicity)) {
            multiplicityElement.setLower(DEFAULT_MULTIPLICITY_LOWER);
            multiplicityElement.setUpper(-1);
            return;
        }
        // Without "..", any value, even a number such as "3", gives 0..1; a null multiplicity
        // throws here.
        if (!multiplicity.contains(MULTIPLICITY_SEPARATOR)) {
            multiplicityElement.setLower(DEFAULT_MULTIPLICITY_LOWER);
            multiplicityElement.setUpper(DEFAULT_MULTIPLICITY_UPPER);
            return;
        }
        // A value such as "1.." splits into only one part, so reading the second part throws
        // ArrayIndexOutOfBoundsException.
        String[] multplicityParts = multiplicity.split(MULTIPLICITY_SEPARATOR_REG_EXP);
        int min = 0;
        try {
            min = Integer.parseInt(multplicityParts[0]);
            // Negative lower bounds are clamped to 0, and an unparsable one falls back to 0.
            multiplicityElement.setLower(Math.max(min, 0));

        } catch (NumberFormatException e) {
            multiplicityElement.setLower(DEFAULT_MULTIPLICITY_LOWER);
        }
        int max = 1;
        if (MULTIPLICITY_MANY.equals(multplicityParts[1])) {
            multiplicityElement.setUpper(-1);
        } else {
            try {
                max = Integer.parseInt(multplicityParts[1]);
                // Clamped to at least 1, so "0..0" gives 0..1.
                multiplicityElement.setUpper(Math.max(max, 1));

            } catch (NumberFormatException e) {
                // An unparsable upper bound falls back to the lower bound, at least 1; "2..x"
                // gives 2..2, and "a..x" gives 0..1 because min stays 0.
                multiplicityElement.setUpper(Math.max(min, 1));
            }
        }
    }

    /**
     * Sets the data type of a typed element.
     * 
     * @param typedElement
     * @param dataType
     *            Data model data type
     * @param defaultValue
     * @param context
     */
    public static void setDataType(final TypedElement typedElement, final String dataType, final String defaultValue,
            final ProcessingContext context) {
        // The type is set before the default value; a default is stored only on a Property or a
        // Parameter, and any other typed element silently ignores it.
        PrimitiveType pType = context.getUmlPrimitiveType(dataType);
        // a null pType leaves the element untyped
        typedElement.setType(pType);
        if (defaultValue != null) {
            if (typedElement instanceof Property) {
                Property property = (Property) typedElement;
                property.setStringDefaultValue(defaultValue);
            } else if (typedElement instanceof Parameter) {
                Parameter parameter = (Parameter) typedElement;
                parameter.setStringDefaultValue(defaultValue);
            }
        }
    }

    /**
     * Sets the return data type of an operation.
     * 
     * @param operation
     *            the UML operation
     * @param dataType
     *            the Data model attribute data type
     * @param context
     */
    public static void setDataType(final Operation operation, final String dataType, final ProcessingContext context) {
        PrimitiveType pType = context.getUmlPrimitiveType(dataType);
        // unnamed return result; a null pType leaves it untyped
        operation.createReturnResult(null, pType);
    }

    /**
     * Sets the data type of a typed element.
     * 
     * @param typedElement
     * @param dataTypeIdx
     *            Data model data type index
     * @param defaultValue
     * @param context
     */
    public static void setDataType(final TypedElement typedElement, final int dataTypeIdx,
            final String defaultValue, final ProcessingContext context) {
        // Maps the numeric PowerAMC type to a name for the string overload, for example 10 gives
        // "Integer" and 7 gives "String".
        String dataType = resolveDataType(dataTypeIdx);
        setDataType(typedElement, dataType, defaultValue, context);
    }

    /**
     * @param dataTypeIndex
     * @return the conversion from a data type index to a data type
     */
    private static String resolveDataType(final int dataTypeIndex) {
        /*
         * data type indexes: 0 Boolean, 2 and 13 Date, 4 Double, 10 Integer,
         * any other String
         */
        switch (dataTypeIndex) {
        case 0:
            return "Boolean";
        case 4:
            return "Double";
        case 10:
            return "Integer";
        case 2:
        case 13:
            return "Date";
        default:
            return "String";
        }

    }

    /**
     * Sets the abstract status of a {@code classifier} model element.
     * 
     * @param classifier
     * @param isAbstract
     *            {@code "1"} to set the abstract status
     */
    public static void setAbstract(final Classifier classifier, final String isAbstract) {
        classifier.setIsAbstract((TRUE_CODE.equals(isAbstract)));
    }

    /**
     * Sets the abstract status of a {@code Behavioral Feature} model element.
     * 
     * @param behavioralFeature
     *            Data model behavioral feature (operation),
     * @param isAbstract
     *            {@code "1"} to set the abstract status
     */
    public static void setAbstract(final BehavioralFeature behavioralFeature, final String isAbstract) {
        behavioralFeature.setIsAbstract((TRUE_CODE.equals(isAbstract)));
    }

    /**
     * Sets the static status of a {@code Feature} model element.
     * 
     * @param feature
     * @param isStatic
     *            {@code "1"} to set the static status
     */
    public static void setStatic(final Feature feature, final String isStatic) {
        feature.setIsStatic((TRUE_CODE.equals(isStatic)));
    }

    /**
     * Sets the direction of a parameter.
     * 
     * @param parameter
     * @param direction
     *            {@code "O"}, {@code "IO"} or {@code "R"}
     */
    public static void setDirection(final Parameter parameter, final String direction) {
        // by default direction is 'in'
        ParameterDirectionKind directionKind;
        if (OUT_DIRECTION.equals(direction)) {
            directionKind = ParameterDirectionKind.OUT_LITERAL;
        } else if (INOUT_DIRECTION.equals(direction)) {
            directionKind = ParameterDirectionKind.INOUT_LITERAL;
        } else if (RETURN_DIRECTION.equals(direction)) {
            directionKind = ParameterDirectionKind.RETURN_LITERAL;
        } else {
            directionKind = ParameterDirectionKind.IN_LITERAL;
        }
        parameter.setDirection(directionKind);
    }

    /**
     * Sets the aggregation of a property.
     * <p>
     * {@code PowerAMC} supports:
     * <ul>
     * <li>composition</li>
     * <li>aggregation</li>
     * <li>association</li>
     * </ul>
     * </p>
     * Composition is mapped to {@code AggregationKind.COMPOSITE}, aggregation
     * to {@code AggregationKind.SHARED} and association to
     * {@code AggregationKind.NONE} in UML2.
     * 
     * @param property
     * @param aggregation
     *            {@code "C"} or {@code "A"}
     */
    public static void setAggregation(final Property property, final String aggregation) {
        AggregationKind aggregationKind;
        if (COMPOSITION_TYPE.equals(aggregation)) {
            aggregationKind = AggregationKind.COMPOSITE_LITERAL;
        } else if (AGGREGATION_TYPE.equals(aggregation)) {
            aggregationKind = AggregationKind.SHARED_LITERAL;
        } else {
            // by default, this is an association
            aggregationKind = AggregationKind.NONE_LITERAL;
        }
        property.setAggregation(aggregationKind);
    }

    /**
     * Applies a stereotype to a model element.
     * <p>
     * The stereotype must have been declared before.
     * </p>
     * 
     * @param element
     * @param stereotypeName
     *            the stereotype full name
     * @param context
     * @return the Stereotype instance or {@code null} if the Stereotype cannot
     *         be found
     */
    public static Stereotype applyStereotype(final Element element, final String stereotypeName,
            final ProcessingContext context) {
        Stereotype umlStereotype = context.getStereotype(stereotypeName);
        if (umlStereotype != null) {
            // Assumes the stereotype's root container is a Profile and the element's root is a
            // Package; any other root makes these casts throw ClassCastException.
            Profile umlProfile = (Profile) EcoreUtil.getRootContainer(umlStereotype);
            org.eclipse.uml2.uml.Package umlPackage = (org.eclipse.uml2.uml.Package) EcoreUtil.getRootContainer(element);
            // The profile must be applied to the root package before applyStereotype; the check
            // keeps it from being applied twice.
            if (!umlPackage.getAppliedProfiles().contains(umlProfile)) {
                umlPackage.applyProfile(umlProfile);
            }
            element.applyStereotype(umlStereotype);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("Stereotype [").append(stereotypeName);
            sb.append("] referenced without being declared!");
            // An undeclared stereotype is only logged and null is returned; the caller continues
            // without it.
            context.log(sb.toString());
        }
        return umlStereotype;
    }

    /**
     * Connects two objects according to a pending UML reference.
     * 
     * @param ref
     *            the pending reference
     * @param resolvedElt
     *            the target of the reference
     */
    public static void setResolvedReference(final Reference ref, final Element resolvedElt) {
        // set reference
        Element source;
        Element target;
        // TO_REFERENCE sets the feature on the pending element and points it at the resolved one;
        // any other kind reverses the direction.
        if (ref.getResKind() == ReferenceResolutionKind.TO_REFERENCE) {
            source = ref.getElement();
            target = resolvedElt;
        } else {
            source = resolvedElt;
            target = ref.getElement();
        }
        // Many-valued features are appended to, so resolving the same reference twice adds a
        // duplicate, while single-valued ones overwrite.
        if (ref.getEReference().isMany()) {
            @SuppressWarnings("unchecked")
            EList<EObject> values = (EList<EObject>) source.eGet(ref.getEReference());
            values.add(target);
        } else {
            source.eSet(ref.getEReference(), target);
        }
    }

    /**
     * Returns the UML metaclass from its name.
     * 
     * @param metaClassName
     *            the (powerAMC) metaclass name
     * @param context
     * @return an UML metaclass, {@code null} if no owned type has that name
     */
    public static org.eclipse.uml2.uml.Class getMetaClass(final String metaClassName, final ProcessingContext context) {
        String umlMetaClassName = context.convertMetaClassName(metaClassName);
        // The cast throws if the type found under the converted name is not a Class.
        return (org.eclipse.uml2.uml.Class) getUmlMetaModel(context.getUmlResourceSet()).getOwnedType(umlMetaClassName);
    }

    /**
     * @param umlResourceSet
     * @return the UML metamodel
     */
    private static Model getUmlMetaModel(final ResourceSet umlResourceSet) {
        // Loaded once and cached in a static field, so the resource set from the first call is the
        // one that owns the model for every later caller.
        if (UML_METAMODEL == null) {
            // load the UML model
            Resource resource = umlResourceSet.getResource(URI.createURI("pathmap://UML_METAMODELS/UML.metamodel.uml"),
                    true);
            // Takes the first Package found in the resource, cast to Model.
            UML_METAMODEL = (Model) EcoreUtil.getObjectByType(resource.getContents(), UMLPackage.Literals.PACKAGE);
        }
        return UML_METAMODEL;
    }

}
