/*
 * Loads the model of a load step at run time. A model held in memory by the step's context entry
 * wins; otherwise the chosen format's factory loads the entry's file or URI, the result goes into
 * the scenario's map under its model ID and is stored on the entry, and listeners hear before and
 * after the load.
 */
package scriptor.trans.rules;

import java.util.Map;

import com.mia.metamodel.MiaResourceFactory;
import com.mia.resource.MiaResource;
import com.mia.resource.VisibilityKind;

import scriptor.trans.io.model.BasicScenarioIOElement;
import scriptor.trans.rules.internal.Evaluation;

/**
 * Loads a model of the scenario, or takes the one given in memory.
 */
public class ScenarioLoadModel extends ScenarioIOElement {

	public ScenarioLoadModel(final Scenario scenario, final BasicScenarioIOElement basic) {
		super(scenario, basic);
	}

	public static String kind() {
		return "load model"; //$NON-NLS-1$
	}

	public String getKind() {
		return kind();
	}

	@Override
	void evaluate(final Evaluation evaluation, final Map<String, MiaResource> models, final ContextEntryAware entries) throws Exception {
		EvaluationContextEntry entry = entries.getEntry(this);
		// Both conditions are needed: an entry that asks for its in-memory model but holds none
		// falls through to loading. The early return skips the format check and sends no listener
		// calls.
		if (entry.isUseModel() && entry.getModel() != null) {
			models.put(getModelID(), entry.getModel());
			return;
		}
		MiaResourceFactory factory = getFactory(entry);
		// The factory is chosen first, so a missing metamodel or a format the edition does not
		// allow is reported before a missing location.
		if (entry.getLocationURI() == null) {
			throw noLocation(this);
		}
		String format = factory.getId();
		for (EvaluationListener listener : evaluation.getListeners()) {
			// Listeners get the entry's file when it has one, else its URI.
			if (entry.getFile() != null) {
				listener.modelAboutToLoad(this, null, format, entry.getFile());
			} else {
				listener.modelAboutToLoad(this, null, format, entry.getURI());
			}
		}
		MiaResource model = evaluation.getScriptor().getMiaResourceSet().loadModel(factory, entry.getLocationURI(), VisibilityKind.PUBLIC, null);
		models.put(getModelID(), model);
		entry.setModel(model);
		for (EvaluationListener listener : evaluation.getListeners()) {
			if (entry.getFile() != null) {
				listener.modelLoaded(this, model, format, entry.getFile());
			} else {
				listener.modelLoaded(this, model, format, entry.getURI());
			}
		}
	}
}
