/*
 * Holds the shared state of one conversion run: one instance of each XML processor, the MOO and
 * UML resource sets, a model collecting primitive types, and the maps and pending lists that turn
 * MOO references into UML elements. processReference tries each reference at once by local XML ID.
 * finalizeCurrentModelResourceProcessing retries leftovers after a model resource and then clears
 * the per-resource maps, so it must run before the next resource starts.
 * finalizeInjectionProcessing, called once at the end, binds shortcut targets by object ID across
 * all resources. Path variables and metaclass names are resolved through the PowerAMC properties.
 */
package com.mia.studio.uml2.moo2uml.transfo.context;

import com.mia.studio.uml2.moo2uml.metamodel.uml.UmlHelper;
import com.mia.studio.uml2.moo2uml.transfo.objectref.ReferenceKind;
import com.mia.studio.uml2.moo2uml.transfo.processor.AssociationProcessor;
import com.mia.studio.uml2.moo2uml.transfo.processor.AttributeProcessor;
import com.mia.studio.uml2.moo2uml.transfo.processor.ClassProcessor;
import com.mia.studio.uml2.moo2uml.transfo.processor.DependencyProcessor;
import com.mia.studio.uml2.moo2uml.transfo.processor.ExtendedAttributeProcessor;
import com.mia.studio.uml2.moo2uml.transfo.processor.ExtendedAttributesTextProcessor;
import com.mia.studio.uml2.moo2uml.transfo.processor.GeneralizationProcessor;
import com.mia.studio.uml2.moo2uml.transfo.processor.InterfaceProcessor;
import com.mia.studio.uml2.moo2uml.transfo.processor.ModelProcessor;
import com.mia.studio.uml2.moo2uml.transfo.processor.ModelResourceProcessor;
import com.mia.studio.uml2.moo2uml.transfo.processor.ObjectLanguageProcessor;
import com.mia.studio.uml2.moo2uml.transfo.processor.OperationProcessor;
import com.mia.studio.uml2.moo2uml.transfo.processor.PackageProcessor;
import com.mia.studio.uml2.moo2uml.transfo.processor.ParameterProcessor;
import com.mia.studio.uml2.moo2uml.transfo.processor.ProfileProcessor;
import com.mia.studio.uml2.moo2uml.transfo.processor.ShortcutProcessor;
import com.mia.studio.uml2.moo2uml.transfo.processor.StereotypeProcessor;
import com.mia.studio.uml2.moo2uml.transfo.processor.TargetModelProcessor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.PrimitiveType;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;

public class ProcessingContext {
	
	private Properties poweramcProperties;
	
	/**
	 * Matches a path variable such as %MYLIB%, meaning word characters between percent signs.
	 * buildSourceUri uses the compiled form to find the variable and the string form in
	 * replaceFirst.
	 */
	private static final String STR_PATTERN = "%\\w+%";
	private static final Pattern PATTERN = Pattern.compile(STR_PATTERN);
	
	@SuppressWarnings("unused")
	private static final String FILE_PATTERN = "file://";	
	
	private static final String PRIMITIVE_DATA_TYPES_MODEL_NAME = "PrimitiveDataTypes";
	
	//store all xml processors
	private ModelResourceProcessor modelResourceProcessor = new ModelResourceProcessor();
	private ClassProcessor classProcessor = new ClassProcessor();
	private InterfaceProcessor interfaceProcessor = new InterfaceProcessor();
	private ModelProcessor modelProcessor = new ModelProcessor();
	private PackageProcessor packageProcessor = new PackageProcessor();
	private AttributeProcessor attributeProcessor = new AttributeProcessor();
	private ShortcutProcessor shortcutProcessor = new ShortcutProcessor();
	private OperationProcessor operationProcessor = new OperationProcessor();
	private ParameterProcessor parameterProcessor = new ParameterProcessor();
	private AssociationProcessor associationProcessor = new AssociationProcessor();
	private DependencyProcessor dependencyProcessor = new DependencyProcessor();
	private GeneralizationProcessor generalizationProcessor = new GeneralizationProcessor();
	private TargetModelProcessor targetModelProcessor = new TargetModelProcessor();
	private ObjectLanguageProcessor objectLanguageProcessor = new ObjectLanguageProcessor();
	private ProfileProcessor profileProcessor = new ProfileProcessor();
	private StereotypeProcessor stereotypeProcessor = new StereotypeProcessor();
	private ExtendedAttributeProcessor extendedAttributeProcessor = new ExtendedAttributeProcessor();
	private ExtendedAttributesTextProcessor extendedAttributesTextProcessor = new ExtendedAttributesTextProcessor();
	
	//other stuff
	private ResourceSet mooResourceSet = new ResourceSetImpl();	
	/**
	 * Supplied by the caller and never replaced. The constructor creates the primitive types
	 * resource in it, so it must be non-null when the context is built.
	 */
	private ResourceSet umlResourceSet;
	/**
	 * Owns every PrimitiveType returned by getUmlPrimitiveType, and its resource URI fixes the
	 * output directory used by getTargetURI.
	 */
	private Model primitiveTypesModel;
	
	//temporary storage of moo items
	private Map<String, String> shortcutsByLocalXmlID = new HashMap<String, String>();
	/**
	 * Keyed by object ID and kept for the whole run, so elements from earlier model resources can
	 * still be found for shortcut targets.
	 */
	private Map<String, Element> umlElementsByObjectID = new HashMap<String, Element>();
	/**
	 * Keyed by XML ID and cleared by finalizeCurrentModelResourceProcessing, so lookups only see
	 * elements registered since the last clear.
	 */
	private Map<String, Element> umlElementsByLocalXmlID = new HashMap<String, Element>();
	private List<Reference> unresolvedElements = new ArrayList<Reference>();
	private List<Reference> unresolvedShortcuts = new ArrayList<Reference>();
	/**
	 * Never cleared. It collects redirected shortcuts from every resource until
	 * finalizeInjectionProcessing reads them.
	 */
	private List<Reference> unresolvedShortcutTargets = new ArrayList<Reference>();

	//profile stuff
	private Map<String, Stereotype> stereotypesByName = new HashMap<String, Stereotype>();

	//path stuff
	private URI rootUri;
	
	public ProcessingContext(URI mooFileUri, Properties poweramcProperties, ResourceSet umlResourceSet) {
		this.poweramcProperties = poweramcProperties;
		this.umlResourceSet= umlResourceSet;
		primitiveTypesModel = UMLFactory.eINSTANCE.createModel();
		primitiveTypesModel.setName(PRIMITIVE_DATA_TYPES_MODEL_NAME);

		// The primitive types resource sits next to the MOO file. For example, file:/w/m/a.moo
		// gives rootUri file:/w/m and the resource file:/w/m/PrimitiveDataTypes.uml.
		rootUri = mooFileUri.trimSegments(1);
		URI umlModelUri = rootUri.appendSegment(PRIMITIVE_DATA_TYPES_MODEL_NAME).appendFileExtension("uml");	
		Resource primtiveTypeResource = this.umlResourceSet.createResource(umlModelUri);
		primtiveTypeResource.getContents().add(primitiveTypesModel);
		// Marked modified so the save loop in Moo2UmlInjector writes this resource even if no
		// primitive type is ever created.
		primtiveTypeResource.setModified(true);
	}
	
	public ModelResourceProcessor getModelResourceProcessor() {
		return modelResourceProcessor;
	}

	public ClassProcessor getClassProcessor() {
		return classProcessor;
	}

	public InterfaceProcessor getInterfaceProcessor() {
		return interfaceProcessor;
	}

	public ModelProcessor getModelProcessor() {
		return modelProcessor;
	}

	public PackageProcessor getPackageProcessor() {
		return packageProcessor;
	}

	public AttributeProcessor getAttributeProcessor() {
		return attributeProcessor;
	}

	public ShortcutProcessor getShortcutProcessor() {
		return shortcutProcessor;
	}

	public OperationProcessor getOperationProcessor() {
		return operationProcessor;
	}

	public ParameterProcessor getParameterProcessor() {
		return parameterProcessor;
	}

	public AssociationProcessor getAssociationProcessor() {
		return associationProcessor;
	}	
	
	public DependencyProcessor getDependencyProcessor() {
		return dependencyProcessor;
	}
	
	public GeneralizationProcessor getGeneralizationProcessor() {
		return generalizationProcessor;
	}	

	public TargetModelProcessor getTargetModelProcessor() {
		return targetModelProcessor;
	}

	public ObjectLanguageProcessor getObjectLanguageProcessor() {
		return objectLanguageProcessor;
	}

	public ProfileProcessor getProfileProcessor() {
		return profileProcessor;
	}

	public StereotypeProcessor getStereotypeProcessor() {
		return stereotypeProcessor;
	}
	
	public ExtendedAttributeProcessor getExtendedAttributeProcessor() {
		return extendedAttributeProcessor;
	}

	public ExtendedAttributesTextProcessor getExtendedAttributesTextProcessor() {
		return extendedAttributesTextProcessor;
	}

	public ResourceSet getUmlResourceSet() {
		return umlResourceSet;
	}

	public ResourceSet getMooResourceSet() {
		return mooResourceSet;
	}
	
	public Model getPrimtiveTypesModel() {
		return primitiveTypesModel;
	}
	
	public void addShortcut(String objectId, String targetId) {
		shortcutsByLocalXmlID.put(objectId, targetId);
	}

	/**
	 * The same element is registered under both keys, and a repeated ID overwrites the earlier
	 * entry in that map.
	 */
	public void addUmlElement(String id, String objectId, Element umlElement) {
		umlElementsByLocalXmlID.put(id, umlElement);
		umlElementsByObjectID.put(objectId, umlElement);
	}
	
	/**
	 * 
	 * @param typeName type name (string, int, ...)
	 * @return the UML primitive type associated to the specified type name (name compared ignoring case), created in the primitive types model if not yet present
	 */
	public PrimitiveType getUmlPrimitiveType(String typeName) {
		// The arguments request a case-insensitive match restricted to PrimitiveType, with
		// creation on demand, so asking for String and then string returns one shared type.
		return (PrimitiveType) primitiveTypesModel.getOwnedType(typeName, true, UMLPackage.eINSTANCE.getPrimitiveType(), true);
	}	
	
	private Element getUmlElementByLocalXmlID(String xmlId) {
		return umlElementsByLocalXmlID.get(xmlId);
	}
	
	/**
	 * @param objectId object ID used in MOO model 
	 * @return UML element registered under the specified object ID, or null if none
	 */
	public Element getUmlElementByObjectID(String objectId) {
		return umlElementsByObjectID.get(objectId);
	}
	
	public void addStereotype(String stereotypeName, Stereotype umlStereotype) {
		// The first stereotype registered under a name is kept; later ones with the same name are
		// only logged.
		if (stereotypesByName.containsKey(stereotypeName)) {
			StringBuilder sb = new StringBuilder();
			sb.append("Stereotype [").append(stereotypeName).append("] already defined." );
			log(sb.toString());
		} else {
			stereotypesByName.put(stereotypeName, umlStereotype);
		}
	}
	
	public Stereotype getStereotype(String stereotypeName) {
		return stereotypesByName.get(stereotypeName);
	}

	private String getShortcutItemByLocalXmlID(String xmlId) {
		return shortcutsByLocalXmlID.get(xmlId);
	}

	/**
	 * Leftover references that still fail are logged and dropped, not carried over. Shortcuts that
	 * resolve here are queued in unresolvedShortcutTargets by resolveShortcutReference.
	 */
	public void finalizeCurrentModelResourceProcessing() {
		for (Reference ref : unresolvedElements) {
			if (!resolveElementReference(ref)) {
				log(getUnresolvedReferenceMessage(ref));
			}
		}
		
		for (Reference ref : unresolvedShortcuts) {
			if (!resolveShortcutReference(ref)) {
				log(getUnresolvedReferenceMessage(ref));
			}
		}
		
		// The maps are cleared only after both retry loops, because those loops read them.
		unresolvedElements.clear();
		unresolvedShortcuts.clear();
		shortcutsByLocalXmlID.clear();
		umlElementsByLocalXmlID.clear();	
	}
	
	/**
	 * Looks up targets by object ID, which spans all processed resources. A failure is only
	 * logged, and the list is left as it is.
	 */
	public void finalizeInjectionProcessing() {
		for (Reference ref : unresolvedShortcutTargets) {
			resolveShortcutTargetReference(ref);
		}		
	}

	/**
	 * Replaces the first variable pattern (%...%) present in srcModelPath with its value found in poweramc properties file.
	 * Note that if variable refers to a relative path, this path is converted to an absolute one.
	 * If value could not be resolved, the method returns null.
	 * Source model path is transformed to model Uri. 
	 * 
	 * @param srcModelPath
	 * @return
	 */
	public URI buildSourceUri(String srcModelPath) {
		// The bar character is read as a colon before matching. For example, with
		// poweramc.lib=../shared and the MOO file in /w/m, %LIB%/x.moo becomes /w/shared/x.moo; a
		// path without a variable is used as given.
		String path = srcModelPath.replace('|', ':');
		Matcher matcher = PATTERN.matcher(path);	
		if (matcher.find()) {			
			// Strips the surrounding percent signs. Only the first variable is replaced, and the
			// property key is lowercased, so %Lib% and %LIB% read the same entry.
			String varName = path.substring(matcher.start()+1, matcher.end()-1);
			//look for property value in poweramc properties
			String propKey = new StringBuilder("poweramc.").append(varName.toLowerCase()).toString();
			String propValue = poweramcProperties.getProperty(propKey, null);
			if (propValue != null) {
				// Escapes backslashes and dollar signs so that replaceFirst inserts the value
				// literally rather than as group references.
				propValue = Matcher.quoteReplacement(propValue);
				propValue = convertToAbsolutePath(propValue, srcModelPath);
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append("Path variable [").append(path).append("] cannot be resolved => Resource [").append(srcModelPath).append("] will not be processed.");
				log(sb.toString());
				return null;
			}
			path = path.replaceFirst(STR_PATTERN, propValue);
		}
		return URI.createURI(path);
	}
	
	private String convertToAbsolutePath(String path, String srcModelPath) {
		String result = path;
		File dir = new File(path);
		// Absolute values are returned unchanged. A relative value is resolved against the MOO
		// file's directory and written with forward slashes.
		if (!dir.isAbsolute()) {
			dir = new File(rootUri.toFileString(), path);
			try {
				// getCanonicalPath collapses . and .. segments; if it throws an IOException, the
				// method logs and returns null.
				result = dir.getCanonicalPath();
				result = result.replaceAll("\\\\", "/");
			} catch (IOException e) {
				StringBuilder sb = new StringBuilder();
				sb.append("Malformed relative path [").append(path).append("] => Resource [").append(srcModelPath).append("] will not be processed.");
				log(sb.toString());
				return null;
			}
		}
		return result;
	}
	
	/**
	 * Uses contents of "metaclassMappings.properties" resource to map specified meta class name
	 * to an equivalent within UML metamodel.
	 * 
	 * @param metaClassName
	 * @return the UML metaclass name associated to specified name.
	 */
	public String convertMetaClassName(String metaClassName) {		
		String mappedName = metaClassName;	
		// For example, Class is looked up as metaclass.class. A name with no entry is returned
		// unchanged, and each successful mapping is logged through log.
		String propKey = new StringBuilder("metaclass.").append(metaClassName.toLowerCase()).toString();
		String propValue = poweramcProperties.getProperty(propKey, null);
		if (propValue != null) {
			mappedName = propValue;
			StringBuilder sb = new StringBuilder();
			sb.append("PowerAmc metaclass [").append(metaClassName).append("] mapped to UML metaclass [").append(mappedName).append("].");
			log(sb.toString());
		}
		return mappedName;
	}
	
	/**
	 * The result URI is converted from a MOO to UML extension.
	 * Result URI points within primitive types model directory.
	 *  
	 * @param xmlUri
	 * @return generated target URI associated with specified @param xmlUri.
	 */
	public URI getTargetURI(URI xmlUri) {
		// Output always goes to the primitive types model's directory, whatever folder the source
		// came from. For example, .../lib/Base.moo gives <dir>/Base.uml and .../Std.xml gives
		// <dir>/Std.profile.uml; any extension other than moo, or none, gets profile.uml.
		URI targetUri = primitiveTypesModel.eResource().getURI().trimSegments(1);
		targetUri = targetUri.appendSegment(xmlUri.lastSegment()).trimFileExtension();
		String fileExtension = xmlUri.fileExtension();
		if ("moo".equals(fileExtension)) {
			targetUri = targetUri.appendFileExtension("uml");
		} else {
			targetUri = targetUri.appendFileExtension("profile.uml");
		}
		return targetUri;
	}
	
	public void processReference(Reference reference) {		
		// A resolved reference needs nothing more here. A failed one is queued by kind for the
		// retry in finalizeCurrentModelResourceProcessing.
		if (reference.getRefKind() == ReferenceKind.SHORTCUT) {
			if (!resolveShortcutReference(reference)) {
				unresolvedShortcuts.add(reference);
			}
		} else if (!resolveElementReference(reference)) {
			unresolvedElements.add(reference);
		}		
	}
	
	/**
	 * 
	 * @param reference
	 * @return true if reference is successfully resolved, false if reference could not be resolved
	 */
	private boolean resolveShortcutReference(Reference reference) {
		boolean refResolved = false;
		// A shortcut resolves in two hops: here its local XML ID maps to the target's object ID,
		// and resolveShortcutTargetReference binds the element later. A true result means only the
		// first hop succeeded.
		String targetId = getShortcutItemByLocalXmlID(reference.getRef());
		if (targetId != null) {
			refResolved = true;
			// Changes the reference in place, so the same object now carries an object ID and the
			// SHORTCUT_TARGET kind.
			reference.setRef(targetId);
			reference.setRefKind(ReferenceKind.SHORTCUT_TARGET);
			unresolvedShortcutTargets.add(reference);
		}
		return refResolved;
	}
	
	/**
	 * @param reference
	 * @return true if reference has been resolved, false if reference could not be resolved
	 */
	private boolean resolveElementReference(Reference reference) {
		boolean refResolved = false;
		// Looks only in the local XML ID map; UmlHelper.setResolvedReference performs the actual
		// binding.
		Element resolvedElt = getUmlElementByLocalXmlID(reference.getRef());
		if (resolvedElt != null) {
			refResolved = true;
			UmlHelper.setResolvedReference(reference, resolvedElt);
		}
		return refResolved;
	}
	
	/**
	 * Generates a log message if reference could not be resolved. 
	 * @param reference
	 */
	private void resolveShortcutTargetReference(Reference reference) {
		Element resolvedElt = getUmlElementByObjectID(reference.getRef());
		if (resolvedElt != null) {
			UmlHelper.setResolvedReference(reference, resolvedElt);
		} else {
			log(getUnresolvedReferenceMessage(reference));
		}
	}
	
	/**
	 * @param modelUri
	 * @return true if a PowerAmc model identified by @param modelUri has already been processed
	 *         false otherwise 
	 */
	public boolean powerAmcAlreadyProcessedModel(URI modelUri) {
		// Makes a linear scan comparing URIs by equality across every resource loaded in the MOO
		// resource set.
		for (Resource res : mooResourceSet.getResources()) {
			if (res.getURI().equals(modelUri)) {
				return true;
			}
		}
		return false;
	}	
	
	private String getUnresolvedReferenceMessage(Reference ref) {
		StringBuilder sb = new StringBuilder();

		sb.append("Unresolved [").append(ref.getRefKind().name()).append("] reference in model [").append("]: ");		
		// Produces {resource kind;ref;feature name;element}, where ref is whatever ID the
		// reference holds at that moment, local or object ID.
		sb.append("{").append(ref.getResKind().name()).append(";").append(ref.getRef()).append(";").append(ref.getEReference().getName()).append(";").append(ref.getElement()).append("}");

		return sb.toString();
	}
	
	public void log(String message) {
		// Warnings and info messages both go to standard output and differ only by their prefix.
		System.out.println("WARNING >>> "+message);
	}
	
	public static void logInfo(String message) {
		System.out.println("INFO >>> "+message);
	}
}
