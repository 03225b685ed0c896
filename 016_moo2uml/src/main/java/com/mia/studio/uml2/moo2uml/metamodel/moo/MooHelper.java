package com.mia.studio.uml2.moo2uml.metamodel.moo;

import com.mia.studio.uml2.moo2uml.metamodel.xml.XmlHelper;
import com.mia.studio.uml2.moo2uml.transfo.objectref.ObjectRef;
import com.mia.studio.uml2.moo2uml.transfo.objectref.ReferenceKind;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.gmt.modisco.xml.Element;
import org.eclipse.gmt.modisco.xml.resource.GenericXMLResourceFactoryImpl;

/**
 * PowerAMC MOO utility methods.
 */
public final class MooHelper extends XmlHelper {

    /** PowerAMC file extensions. */
    private static final String[] POWERAMC_FILE_EXT = { MooKeys.MOO_FILE_EXT, MooKeys.XOL_FILE_EXT,
            MooKeys.XRL_FILE_EXT, MooKeys.XEM_FILE_EXT };

    /** file extensions supported by the transformation. */
    // XRL files are not supported
    private static final String[] SUPPORTED_FILE_EXT = { MooKeys.MOO_FILE_EXT, MooKeys.XOL_FILE_EXT,
            MooKeys.XEM_FILE_EXT };

    /**
     * Returns an {@code ObjectRef} from the {@code Ref} attribute of a
     * reference {@code Element}. The kind of reference is inferred from the
     * first child element.
     * 
     * @param owner
     *            the owner {@code Element} of the reference
     * @return an {@code ObjectRef} describing the reference,
     *         {@code null} if the {@code owner} {@code Element} does not contain a
     *         reference (no child element).
     */
    public static ObjectRef getObjectRef(final Element owner) {
        // Stays null when the owner has no child element, so callers must check for null before
        // using the result.
        ObjectRef oRef = null;
        Element childElt = getChildElement(owner);
        if (childElt != null) {
            // The Ref attribute is read from the child, not from the owner; the child's name only
            // selects the kind.
            String ref = getAttributeValue(childElt, MooKeys.REF_ATTRIBUTE);
            ReferenceKind refKind;
            if (MooKeys.O__SHORTCUT.equals(childElt.getName())) {
                refKind = ReferenceKind.SHORTCUT;
            } else if (MooKeys.O__CLASS.equals(childElt.getName())) {
                refKind = ReferenceKind.CLASS;
            } else if (MooKeys.O__INTERFACE.equals(childElt.getName())) {
                refKind = ReferenceKind.INTERFACE;
            } else {
                // Any child name other than shortcut, class or interface maps to OTHER rather than
                // failing.
                refKind = ReferenceKind.OTHER;
            }
            oRef = new ObjectRef(ref, refKind);
        }
        return oRef;
    }

    /**
     * Checks the file extension.
     * 
     * @param fileExtension
     * @return {@code fileExtension} is supported
     */
    public static boolean isSupportedExtension(final String fileExtension) {
        // Matching is exact and case sensitive, so "MOO" or ".moo" is rejected; XRL is
        // deliberately absent from this list.
        return Arrays.asList(SUPPORTED_FILE_EXT).contains(fileExtension);
    }

    /**
     * Configures the resource factory registry in order to recognized the
     * PowerAMC file extensions.
     */
    public static void initMooEnv() {
        // Writes into the global EMF registry, so the mapping affects every resource set in the
        // process, not only this transformation's.
        Resource.Factory.Registry registry = Resource.Factory.Registry.INSTANCE;
        Map<String, Object> extensionToFactoryMap = registry.getExtensionToFactoryMap();
        // A single factory instance is shared by all four extensions; XRL is registered here even
        // though it is not a supported extension.
        GenericXMLResourceFactoryImpl resourceFactoryImpl = new GenericXMLResourceFactoryImpl();
        for (String fileExt : POWERAMC_FILE_EXT) {
            extensionToFactoryMap.put(fileExt, resourceFactoryImpl);
        }
    }

}
