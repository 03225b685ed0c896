package scriptor.generic.kernel.internal;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.common.EvaluationException;
import scriptor.generic.generation.BuildResult;
import scriptor.generic.generation.GenerationErrorHandler;
import scriptor.generic.generation.IGenerationUnit;
import scriptor.generic.kernel.CallsTracerAdapter;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.trace.GenerationTrace;
import scriptor.generic.trace.GenerationUnitStep;

/**
 * A unit generation: each chosen element (a file template or a scenario) runs on each chosen
 * model object it applies to, a file template writing one file per object under the generation
 * directory.
 */
public class GenerationUnitImpl implements IGenerationUnit {

	private final Project project;

	private final List<PackageElement> elements;

	/**
	 * Empty until setObjects, so a unit that has no objects runs nothing and returns no results.
	 */
	private List<EObject> objects = Collections.emptyList();

	private File generationDirectory;

	private GenerationUnitImpl(final Project project, final List<PackageElement> elements) {
		this.project = project;
		this.elements = elements;
	}

	/**
	 * @param elements file templates or scenarios of the project.
	 * @return a unit on no object yet.
	 */
	public static GenerationUnitImpl createFromPackageElements(final Project project, final List<PackageElement> elements) {
		// The list is copied, so later changes to the caller's list leave the unit as it is.
		return new GenerationUnitImpl(project, new ArrayList<PackageElement>(elements));
	}

	public Project getProject() {
		return project;
	}

	public List<PackageElement> getElements() {
		return elements;
	}

	public List<EObject> getObjects() {
		return objects;
	}

	public void setObjects(final List<EObject> objects) {
		this.objects = objects;
	}

	/**
	 * @return the names of the elements.
	 */
	public String getName() {
		StringBuilder result = new StringBuilder();
		for (PackageElement element : elements) {
			// Names are joined with ", ", e.g. elements "a" and "b" give "a, b". No elements give
			// "".
			result.append(result.length() == 0 ? "" : ", ").append(element.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result.toString();
	}

	/**
	 * @return the directory the files are written under, <code>null</code> when not set.
	 */
	public File getGenerationDirectory() {
		return generationDirectory;
	}

	public void setGenerationDirectory(final File generationDirectory) {
		this.generationDirectory = generationDirectory;
	}

	/**
	 * Runs the elements on the objects, recording its steps under a unit step when a trace is given.
	 * @return the results, one per file written or failed, in order.
	 * @throws EvaluationException when an element is neither a file template nor a scenario, or a
	 *         scenario step calls nothing.
	 */
	public List<BuildResult> run(final Charset encoding, final GenerationErrorHandler handler,
			final List<CallsTracerAdapter> tracers, final GenerationTrace trace) throws EvaluationException {
		List<BasicPackage> packages = new ArrayList<BasicPackage>();
		// The order of this list is the lookup priority of the evaluator: the first package that
		// defines an action wins.
		for (Package pkg : project.getListPackages(true)) {
			packages.add(pkg.getBasicPackage());
		}
		// No directory set means files go under the current working directory.
		File directory = generationDirectory == null ? new File(".") : generationDirectory; //$NON-NLS-1$
		TemplateEvaluator evaluator = new TemplateEvaluator(packages);
		evaluator.setClassLoader(TemplateEvaluator.getClassLoader(project.getMetamodelDefinition()));
		GenerationByScenarioImpl.Run run = new GenerationByScenarioImpl.Run(
				new FileGenerator(evaluator, directory, encoding), handler, tracers);
		// Every element is checked before any tracing or generation, so a wrong element fails
		// before any file is written.
		for (PackageElement element : elements) {
			if (!(element instanceof FileTemplate) && !(element instanceof Scenario)) {
				throw new EvaluationException(element.getName() + " is neither a file template nor a scenario"); //$NON-NLS-1$
			}
		}
		// If the trace has no root yet, the unit step becomes its root.
		if (trace != null) {
			evaluator.trace(trace, project.getListPackages(true));
			evaluator.open(new GenerationUnitStep(getName()));
		}
		try {
			runElements(run);
		} finally {
			evaluator.endTrace();
		}
		return new ArrayList<BuildResult>(run.results.values());
	}

	private void runElements(final GenerationByScenarioImpl.Run run) throws EvaluationException {
		// Objects form the outer loop, so every element runs on one object before the next object
		// starts.
		for (EObject object : objects) {
			for (PackageElement element : elements) {
				// isInstance also accepts instances of sub-types of the element's meta-object.
				if (!element.getMetaObjectFacade().getMetaObject().isInstance(object)) {
					continue;
				}
				if (element instanceof FileTemplate) {
					run.file((FileTemplate) element, object);
				} else {
					run.scenario((Scenario) element, Collections.singletonList(object));
				}
			}
		}
	}
}
