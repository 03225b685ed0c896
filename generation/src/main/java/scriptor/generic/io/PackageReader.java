/*
 * Turns a package XML document into a BasicPackage. fileIn reads the root's name, metamodel,
 * extended package, documentation and imports, then passes each element child to readElement.
 * readElement picks the element class from the kind attribute, or skips the element when that kind
 * is not allowed, and fills the shared attributes. Actions then go through readAction and
 * scenarios through readScenario. The same allowed list is passed down every call, so whole
 * elements and their parts (parameters, properties, service call, steps) are filtered against one
 * set.
 */
package scriptor.generic.io;

import static scriptor.generic.io.internal.Xml.children;
import static scriptor.generic.io.internal.Xml.get;
import static scriptor.generic.io.internal.Xml.text;

import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.io.internal.Xml;
import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicFileTemplate;
import scriptor.generic.packages.BasicGenerationStep;
import scriptor.generic.packages.BasicMacro;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.packages.BasicPackageElement;
import scriptor.generic.packages.BasicProperty;
import scriptor.generic.packages.BasicScenario;
import scriptor.generic.packages.BasicScript;
import scriptor.generic.packages.BasicService;
import scriptor.generic.kernel.ScriptProperty;

/**
 * Reads a package file (see {@link PackageWriter} for its format). Only the kinds of element
 * asked for are read; with none, every element is.
 */
public class PackageReader {

	/** The kinds of element a read can be restricted to. */
	public enum ElementType {
		/**
		 * Scenario, Macro, Service and Template filter whole elements; Template covers both file
		 * templates and scripts. The other constants filter parts inside an element.
		 */
		Scenario, ServiceCall, GenerationStep, Parameter, Macro, Property, Template, Service,
		PreAction, PostAction, PostWriteAction, PostCondition
	}

	/**
	 * Reads a package.
	 * @param input the package file's content (not closed).
	 * @param allowedElements the kinds of element to read, all when none is given.
	 */
	public BasicPackage fileIn(final InputStream input, final ElementType... allowedElements) throws IOException {
		Element root = Xml.read(input);
		// With no kinds given, every constant is allowed. For example, fileIn(in, Template) keeps
		// templates and scripts but drops scenarios, macros and services, keeps only parameter
		// counts, and keeps no properties.
		List<ElementType> allowed = Arrays.asList(allowedElements.length == 0 ? ElementType.values() : allowedElements);
		BasicPackage result = new BasicPackage();
		result.setName(get(root, "name")); //$NON-NLS-1$
		result.setMetamodel(get(root, "metamodel")); //$NON-NLS-1$
		result.setSuperPackageName(get(root, "extends")); //$NON-NLS-1$
		result.setDocumentation(text(root, "documentation")); //$NON-NLS-1$
		for (Element imp : children(root, "import")) { //$NON-NLS-1$
			// Each import's whole text content is added in document order.
			result.getCacheMetamodelImports().add(imp.getTextContent());
		}
		for (Element element : children(root, "element")) { //$NON-NLS-1$
			// A null result means an unknown or filtered-out kind, and nothing is added for it.
			BasicPackageElement read = readElement(element, allowed);
			if (read != null) {
				result.getBasicElements().add(read);
			}
		}
		return result;
	}

	/**
	 * Fills a package artefact with the name, metamodel, extended package and documentation read
	 * from its file.
	 */
	public void buildPackageInfo(final MSPackage artefact, final InputStream input) throws IOException {
		// Reads with no restriction, so every element is built; only the four header fields below
		// are copied to the artefact.
		BasicPackage read = fileIn(input);
		artefact.setName(read.getName());
		artefact.setMetamodelName(read.getMetamodel());
		artefact.setExtendedPackage(read.getSuperPackageName());
		artefact.setDocumentation(read.getDocumentation());
	}

	private static BasicPackageElement readElement(final Element element, final List<ElementType> allowed) {
		// A missing kind attribute gives null here.
		String kind = get(element, "kind"); //$NON-NLS-1$
		BasicPackageElement result;
		if (BasicScenario.kind().equals(kind)) {
			result = allowed.contains(ElementType.Scenario) ? readScenario(element, allowed) : null;
		} else if (BasicMacro.kind().equals(kind)) {
			result = allowed.contains(ElementType.Macro) ? new BasicMacro() : null;
		} else if (BasicService.kind().equals(kind)) {
			result = allowed.contains(ElementType.Service) ? new BasicService() : null;
		} else if (BasicFileTemplate.kind().equals(kind)) {
			result = allowed.contains(ElementType.Template) ? new BasicFileTemplate() : null;
		} else if (BasicScript.kind().equals(kind)) {
			// Scripts are gated by Template, the same constant as file templates.
			result = allowed.contains(ElementType.Template) ? new BasicScript() : null;
		} else {
			// Elements of any other kind are skipped without error.
			result = null;
		}
		if (result != null) {
			result.setName(get(element, "name")); //$NON-NLS-1$
			// Must be set before readAction runs, because the properties it reads copy this
			// meta-object.
			result.setMetaObject(get(element, "metaObject")); //$NON-NLS-1$
			result.setCategory(get(element, "category")); //$NON-NLS-1$
			result.setDocumentation(text(element, "documentation")); //$NON-NLS-1$
			// Enum.valueOf throws an unchecked exception when the attribute is missing or names no
			// constant, which aborts the whole read.
			result.setVisibility(VisibilityKind.valueOf(get(element, "visibility"))); //$NON-NLS-1$
			if (result instanceof BasicAction) {
				readAction((BasicAction) result, element, allowed);
			}
		}
		return result;
	}

	private static void readAction(final BasicAction action, final Element element, final List<ElementType> allowed) {
		action.setReturnType(get(element, "returnType")); //$NON-NLS-1$
		// Parses as false when the attribute is missing or is anything other than "true", ignoring
		// case.
		action.setUseSingleEvaluation(Boolean.parseBoolean(get(element, "singleEvaluation"))); //$NON-NLS-1$
		action.setSource(text(element, "source")); //$NON-NLS-1$
		if (allowed.contains(ElementType.Parameter)) {
			List<BasicAction.BasicParameter> parameters = new ArrayList<BasicAction.BasicParameter>();
			for (Element parameter : children(element, "parameter")) { //$NON-NLS-1$
				parameters.add(new BasicAction.BasicParameter(get(parameter, "name"), get(parameter, "type"))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Parameters keep their document order.
			action.setParameters(parameters.toArray(new BasicAction.BasicParameter[parameters.size()]));
		} else {
			// the parameter count is kept so that signatures stay distinct
			action.setParameters(new BasicAction.BasicParameter[children(element, "parameter").size()]); //$NON-NLS-1$
		}
		// Each property is kept only if its kind, chosen by its name, is allowed.
		for (Element property : children(element, "property")) { //$NON-NLS-1$
			String name = get(property, "name"); //$NON-NLS-1$
			if (allowed.contains(propertyType(name))) {
				BasicProperty read = new BasicProperty();
				read.setName(name);
				read.setMetaObject(action.getMetaObject());
				// The property's whole text content becomes its source.
				read.setSource(property.getTextContent());
				action.setBasicProperty(name, read);
			}
		}
	}

	/**
	 * The three action property names map to their own kinds, and any other name maps to Property.
	 * So, for example, allowing only PreAction keeps the pre-action property and drops all the
	 * others.
	 */
	private static ElementType propertyType(final String name) {
		if (ScriptProperty.PREACTION.getValue().equals(name)) {
			return ElementType.PreAction;
		} else if (ScriptProperty.POSTACTION.getValue().equals(name)) {
			return ElementType.PostAction;
		} else if (ScriptProperty.POSTWRITEACTION.getValue().equals(name)) {
			return ElementType.PostWriteAction;
		}
		return ElementType.Property;
	}

	private static BasicScenario readScenario(final Element element, final List<ElementType> allowed) {
		BasicScenario scenario = new BasicScenario();
		scenario.setApplicableType(get(element, "applicableType")); //$NON-NLS-1$
		for (Element service : children(element, "service")) { //$NON-NLS-1$
			// The check sits inside the loop, and each accepted service replaces the previous
			// reference, so when there are several service children only the last one is kept.
			if (allowed.contains(ElementType.ServiceCall)) {
				scenario.setServiceRef(readStep(service));
			}
		}
		if (allowed.contains(ElementType.GenerationStep)) {
			for (Element step : children(element, "step")) { //$NON-NLS-1$
				// Steps are appended in document order.
				scenario.getGenerationSteps().add(readStep(step));
			}
		}
		return scenario;
	}

	private static BasicGenerationStep readStep(final Element step) {
		// The type attribute is passed as the third argument, matching what PackageWriter writes
		// from the step's applicable type.
		return new BasicGenerationStep(get(step, "name"), get(step, "kind"), get(step, "type")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
