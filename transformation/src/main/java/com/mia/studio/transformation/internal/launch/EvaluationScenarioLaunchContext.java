package com.mia.studio.transformation.internal.launch;

import com.mia.common.ResolveException;
import com.mia.common.io.Files;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.internal.traces.ITraceManager;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.emf.common.util.URI;

import scriptor.trans.rules.ContextEntryAware;
import scriptor.trans.rules.EvaluationContextEntry;
import scriptor.trans.rules.EvaluationException;
import scriptor.trans.rules.EvaluationListener;
import scriptor.trans.rules.IEvaluationManager;
import scriptor.trans.rules.Project;
import scriptor.trans.rules.ProjectLoadingHandler;
import scriptor.trans.rules.Scenario;
import scriptor.trans.rules.ScenarioIOElement;
import scriptor.trans.rules.ScenarioLoadModel;
import scriptor.trans.rules.internal.Evaluation;
import scriptor.trans.rules.internal.EvaluationManager;
import scriptor.trans.trace.Trace;
import scriptor.trans.trace.TraceRecorder;

/**
 * One launch of a scenario: the scenario of the launched artefact, where each of its load and
 * write elements reads or writes its model (from the launch properties, in the elements' order),
 * and the options of the run. The launch properties are read once, when the context is made. A
 * launch that asks for a trace keeps it in {@link ITraceManager#DEFAULT} under its trace identifier.
 */
public class EvaluationScenarioLaunchContext implements ContextEntryAware {

	private final IEvaluationManager fManager;

	private final ILaunchProperties fProperties;

	private final MSTransformationScenario fArtefact;

	private Scenario fScenario;

	/**
	 * Keeps the scenario's element order.
	 */
	private final Map<ScenarioIOElement, EvaluationContextEntry> fEntries = new LinkedHashMap<ScenarioIOElement, EvaluationContextEntry>();

	private boolean fClearContextBefore;

	private boolean fClearContextAfter;

	private boolean fCheckVariableTypes;

	private boolean fShowDetails;

	private boolean fGenerateTrace;

	private boolean fTraceBySegments;

	private boolean fTraceByFilters;

	private String fTraceID;

	/**
	 * Why the launch cannot be evaluated, found while reading it; null when nothing was found.
	 */
	private Exception fError;

	public EvaluationScenarioLaunchContext(final IEvaluationManager manager, final ILaunchProperties properties,
			final MSTransformationScenario artefact) {
		fManager = manager;
		fProperties = properties;
		fArtefact = artefact;
		// A read that fails skips the reads after it, whose fields keep their defaults; the
		// constructor never throws, and checkIsEvaluable reports the error.
		try {
			fClearContextBefore = properties.isClearContextBeforeTransformation();
			fShowDetails = properties.isShowDetails();
			fTraceBySegments = properties.isUseTraceBySegments();
			fTraceByFilters = fTraceBySegments || properties.isUseTraceByFilters();
			fGenerateTrace = properties.isUseTrace() || fTraceByFilters;
			// May be null; getTraceID then makes an identifier on first use.
			fTraceID = properties.getTraceID();
			if (artefact != null) {
				Project project = manager.getScriptor().getProjectManager().loadProject(artefact, ProjectLoadingHandler.NULL_HANDLER);
				// A project that does not load, or a name with no scenario in it, leaves fScenario
				// null, which checkIsEvaluable reports.
				fScenario = project == null ? null : project.getScenario(artefact.getName());
			}
			if (fScenario != null) {
				readEntries(properties.getModelURIs(), properties.getModelReaderFactories());
			}
		} catch (CoreException ex) {
			fError = ex;
		}
	}

	/**
	 * Gives each load and write element its location and format, by index; a missing or empty
	 * location leaves the element without one.
	 */
	private void readEntries(final List<String> locations, final List<String> formats) {
		int index = 0;
		// The index moves with the iterator, and i.next() is called once at the end of each body,
		// so the location and format at index n go to the n-th element.
		for (Iterator<ScenarioIOElement> i = fScenario.getIOScenarioElements(); i.hasNext(); index++) {
			EvaluationContextEntry entry = new EvaluationContextEntry();
			// With fewer locations than elements, the last elements get none; locations beyond the
			// elements are ignored.
			String location = index < locations.size() ? locations.get(index) : null;
			if (location != null && location.trim().length() > 0) {
				// A location that does not resolve to a file is read as a URI, trimmed.
				File file = Files.resolveFile(location);
				if (file != null) {
					entry.setFile(file);
				} else {
					entry.setURI(URI.createURI(location.trim()));
				}
			}
			// Null or empty formats are skipped; a format is used as given, without trimming.
			if (index < formats.size() && formats.get(index) != null && formats.get(index).length() > 0) {
				entry.setFormat(formats.get(index));
			}
			fEntries.put(i.next(), entry);
		}
	}

	public IEvaluationManager getManager() {
		return fManager;
	}

	/**
	 * @return the launch configuration of the launch, null when its properties are in memory only
	 */
	public ILaunchConfiguration getLaunchConfig() {
		return fProperties.getConfiguration();
	}

	public MSTransformationScenario getArtefact() {
		return fArtefact;
	}

	/**
	 * @return the scenario's load and write elements, in their order; none when the scenario is
	 *         unknown
	 */
	public Iterator<ScenarioIOElement> getIOScenarioElements() {
		return fScenario == null ? Collections.<ScenarioIOElement> emptyList().iterator() : fScenario.getIOScenarioElements();
	}

	/**
	 * An element of another scenario gets a fresh entry, kept for later calls.
	 */
	public EvaluationContextEntry getEntry(final ScenarioIOElement element) {
		// The fresh entry is stored, so later calls, and the changes made to it, see the same
		// entry.
		EvaluationContextEntry entry = fEntries.get(element);
		if (entry == null) {
			entry = new EvaluationContextEntry();
			fEntries.put(element, entry);
		}
		return entry;
	}

	public boolean clearGlobalContextBeforeTransforming() {
		return fClearContextBefore;
	}

	public void setClearContextBeforeTransforming(final boolean clear) {
		fClearContextBefore = clear;
	}

	public boolean clearContextAfterTransforming() {
		return fClearContextAfter;
	}

	public void setClearContextAfterTransforming(final boolean clear) {
		fClearContextAfter = clear;
	}

	public boolean checkVariableTypes() {
		return fCheckVariableTypes;
	}

	public void setCheckVariableTypes(final boolean check) {
		fCheckVariableTypes = check;
	}

	public boolean showTransformationDetails() {
		return fShowDetails;
	}

	/**
	 * @return whether the launch asks for a trace, complete or by segments or filters
	 */
	public boolean generateTrace() {
		return fGenerateTrace;
	}

	/**
	 * @return the identifier the trace of the launch is kept under in {@link ITraceManager#DEFAULT}
	 */
	public String getTraceID() {
		// Made once and then kept, so every later call and trace uses the same identifier.
		if (fTraceID == null) {
			fTraceID = UUID.randomUUID().toString();
		}
		return fTraceID;
	}

	/**
	 * @throws EvaluationException
	 *             when the launch names no known scenario, its properties cannot be read, the
	 *             scenario has an error, a model it loads has no file, URI or model in memory,
	 *             or it uses a metamodel the engine does not know
	 */
	public void checkIsEvaluable() throws EvaluationException {
		// The errors are checked in order: read error, artefact, scenario, scenario error, model
		// sources, and then whether the artefact may be used. String.valueOf turns a null message
		// into "null".
		if (fError != null) {
			throw new EvaluationException(String.valueOf(fError.getMessage()), fError);
		}
		if (fArtefact == null) {
			throw new EvaluationException("The launch names no scenario"); //$NON-NLS-1$
		}
		if (fScenario == null) {
			throw new EvaluationException(MessageFormat.format("No scenario \"{0}\" in \"{1}\"", //$NON-NLS-1$
					fArtefact.getName(), fArtefact.getBundleSymbolicName()));
		}
		ResolveException error = fScenario.getFirstError();
		if (error != null) {
			throw new EvaluationException(String.valueOf(error.getMessage()), error);
		}
		for (Iterator<ScenarioIOElement> i = fScenario.getIOScenarioElements(); i.hasNext();) {
			ScenarioIOElement element = i.next();
			EvaluationContextEntry entry = getEntry(element);
			// Only load elements need a source; write elements may have none. A model in memory
			// counts only when it is marked for use and is not null.
			if (element instanceof ScenarioLoadModel && entry.getLocationURI() == null && !(entry.isUseModel() && entry.getModel() != null)) {
				throw new EvaluationException(MessageFormat.format("No file or URI is given for the model \"{0}\"", element.getModelID())); //$NON-NLS-1$
			}
		}
		try {
			IStatus status = fManager.getScriptor().canUseArtefact(fArtefact);
			if (!status.isOK()) {
				throw new EvaluationException(status.getMessage());
			}
		} catch (CoreException ex) {
			throw new EvaluationException(String.valueOf(ex.getMessage()), ex);
		}
	}

	/**
	 * Evaluates the scenario with the manager's context data and listeners, clearing the global
	 * context before and after as asked.
	 */
	public void evaluate() throws EvaluationException {
		// Checked again on every call, before the global context is touched, so a launch that
		// fails the check clears nothing.
		checkIsEvaluable();
		if (fClearContextBefore) {
			fManager.getEvaluationContextData().getGlobalContext().clear();
		}
		// Only an EvaluationManager supplies listeners; any other manager evaluates with none.
		List<EvaluationListener> listeners = fManager instanceof EvaluationManager ? ((EvaluationManager) fManager).getListeners()
				: Collections.<EvaluationListener> emptyList();
		Evaluation evaluation = new Evaluation(fManager.getScriptor(), fScenario, fManager.getEvaluationContextData(), listeners,
				fCheckVariableTypes);
		if (fGenerateTrace) {
			Trace trace = new Trace(getTraceID());
			evaluation.setTraceRecorder(new TraceRecorder(trace, fTraceBySegments, fTraceByFilters));
			// The trace is registered before the run, so it stays registered when the run throws.
			// A second evaluate adds another trace under the same identifier.
			ITraceManager.DEFAULT.addTrace(trace);
		}
		try {
			// Passes this launch so that the scenario reads each element's location and format
			// through getEntry.
			fScenario.evaluate(evaluation, this);
		} finally {
			// Runs even when the evaluation throws, but not when checkIsEvaluable fails, since
			// that happens before the try.
			if (fClearContextAfter) {
				fManager.getEvaluationContextData().getGlobalContext().clear();
			}
		}
	}
}
