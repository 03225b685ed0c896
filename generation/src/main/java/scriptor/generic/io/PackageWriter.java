package scriptor.generic.io;

import static scriptor.generic.io.internal.Xml.add;
import static scriptor.generic.io.internal.Xml.set;

import com.mia.internal.core.resource.ProjectUnitLock;

import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Element;

import scriptor.generic.io.internal.Xml;
import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicGenerationStep;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.packages.BasicPackageElement;
import scriptor.generic.packages.BasicScenario;

/**
 * Writes a package file, an XML document:
 * <pre>
 * &lt;package name="" metamodel="" extends=""&gt;
 *   &lt;documentation/&gt; &lt;import&gt;java import of the metamodel&lt;/import&gt;*
 *   &lt;element kind="Template|FileTemplate|Macro|Service|Scenario" name="" metaObject=""
 *            category="" visibility="PUBLIC|PRIVATE" returnType="" singleEvaluation=""
 *            applicableType=""&gt;
 *     &lt;documentation/&gt; &lt;parameter name="" type=""/&gt;* &lt;property name=""&gt;text&lt;/property&gt;*
 *     &lt;source&gt;text&lt;/source&gt; &lt;service name="" kind="" type=""/&gt; &lt;step name="" kind="" type=""/&gt;*
 *   &lt;/element&gt;*
 * &lt;/package&gt;
 * </pre>
 */
public class PackageWriter {

	/**
	 * Not used when writing; callers read it back through getLock.
	 */
	private final ProjectUnitLock lock;

	/**
	 * @param lock the lock the written package is protected with.
	 */
	public PackageWriter(final ProjectUnitLock lock) {
		this.lock = lock;
	}

	/**
	 * @return the lock the written packages are protected with.
	 */
	public ProjectUnitLock getLock() {
		return lock;
	}

	/**
	 * Writes the package, for the metamodel given, to the stream, and closes it.
	 */
	public void fileOut(final BasicPackage pkg, final String metamodel, final OutputStream output) throws IOException {
		Element root = Xml.newRoot("package"); //$NON-NLS-1$
		set(root, "name", pkg.getName()); //$NON-NLS-1$
		set(root, "metamodel", metamodel); //$NON-NLS-1$
		set(root, "extends", pkg.getSuperPackageName()); //$NON-NLS-1$
		add(root, "documentation", pkg.getDocumentation()); //$NON-NLS-1$
		for (String imp : pkg.getCacheMetamodelImports()) {
			add(root, "import", imp); //$NON-NLS-1$
		}
		for (BasicPackageElement element : pkg.getBasicElements()) {
			// Added empty; writeElement sets its attributes and children.
			writeElement(add(root, "element", null), element); //$NON-NLS-1$
		}
		Xml.write(root, output);
		// The stream is closed here, while the reader leaves its input open.
		output.close();
	}

	/**
	 * The kind comes first; the reader dispatches on it and skips unknown kinds.
	 */
	private static void writeElement(final Element out, final BasicPackageElement element) {
		set(out, "kind", element.getKind()); //$NON-NLS-1$
		set(out, "name", element.getName()); //$NON-NLS-1$
		set(out, "metaObject", element.getMetaObject()); //$NON-NLS-1$
		set(out, "category", element.getCategory()); //$NON-NLS-1$
		set(out, "visibility", element.getVisibility().name()); //$NON-NLS-1$
		add(out, "documentation", element.getDocumentation()); //$NON-NLS-1$
		if (element instanceof BasicAction) {
			BasicAction action = (BasicAction) element;
			set(out, "returnType", action.getReturnType()); //$NON-NLS-1$
			set(out, "singleEvaluation", String.valueOf(action.getUseSingleEvaluation())); //$NON-NLS-1$
			for (BasicAction.BasicParameter parameter : action.getParameters()) {
				Element p = add(out, "parameter", null); //$NON-NLS-1$
				set(p, "name", parameter.getName()); //$NON-NLS-1$
				set(p, "type", parameter.getType()); //$NON-NLS-1$
			}
			// The name goes into an attribute and the source into the text, which the reader takes
			// whole.
			for (String name : action.getBasicProperties()) {
				set(add(out, "property", action.getBasicProperty(name).getSource()), "name", name); //$NON-NLS-1$ //$NON-NLS-2$
			}
			add(out, "source", action.getSource()); //$NON-NLS-1$
		} else if (element instanceof BasicScenario) {
			BasicScenario scenario = (BasicScenario) element;
			set(out, "applicableType", scenario.getApplicableType()); //$NON-NLS-1$
			// Always exactly one service element per scenario; the reader keeps the last.
			writeStep(add(out, "service", null), scenario.getServiceRef()); //$NON-NLS-1$
			for (BasicGenerationStep step : scenario.getGenerationSteps()) {
				writeStep(add(out, "step", null), step); //$NON-NLS-1$
			}
		}
	}

	private static void writeStep(final Element out, final BasicGenerationStep step) {
		set(out, "name", step.getName()); //$NON-NLS-1$
		set(out, "kind", step.getKind()); //$NON-NLS-1$
		set(out, "type", step.getApplicableType()); //$NON-NLS-1$
	}
}
