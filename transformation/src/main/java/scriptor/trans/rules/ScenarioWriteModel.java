/*
 * Writes the model of a write step at run time: the model is taken from the scenario's shared map,
 * the format's factory is chosen, and the entry's file or URI must be given. The model is saved
 * through the resource set, and listeners hear before and after the write.
 */
package scriptor.trans.rules;

import java.text.MessageFormat;
import java.util.Map;

import com.mia.metamodel.MiaResourceFactory;
import com.mia.resource.MiaResource;

import scriptor.trans.io.model.BasicScenarioIOElement;
import scriptor.trans.rules.internal.Evaluation;

/**
 * Writes a model of the scenario.
 */
public class ScenarioWriteModel extends ScenarioIOElement {

	public ScenarioWriteModel(final Scenario scenario, final BasicScenarioIOElement basic) {
		super(scenario, basic);
	}

	public static String kind() {
		return "write model"; //$NON-NLS-1$
	}

	public String getKind() {
		return kind();
	}

	@Override
	void evaluate(final Evaluation evaluation, final Map<String, MiaResource> models, final ContextEntryAware entries) throws Exception {
		EvaluationContextEntry entry = entries.getEntry(this);
		// The model must have been put there by an earlier load or rule set call step; a step that
		// only stored null for this ID also ends here.
		MiaResource model = models.get(getModelID());
		if (model == null) {
			throw new EvaluationException(MessageFormat.format("The model \"{0}\" was neither loaded nor created", getModelID())); //$NON-NLS-1$
		}
		// The factory is chosen before the location is checked, so format problems are reported
		// first.
		MiaResourceFactory factory = getFactory(entry);
		if (entry.getLocationURI() == null) {
			throw noLocation(this);
		}
		String format = factory.getId();
		for (EvaluationListener listener : evaluation.getListeners()) {
			if (entry.getFile() != null) {
				listener.modelAboutToWrite(this, model, format, entry.getFile());
			} else {
				listener.modelAboutToWrite(this, model, format, entry.getURI());
			}
		}
		// Any failure of the save goes up to Scenario.evaluate, which wraps it with this step's
		// frame, and the listeners hear nothing of the write.
		evaluation.getScriptor().getMiaResourceSet().saveModel(factory, entry.getLocationURI(), model, null);
		for (EvaluationListener listener : evaluation.getListeners()) {
			if (entry.getFile() != null) {
				listener.modelWritten(this, model, format, entry.getFile());
			} else {
				listener.modelWritten(this, model, format, entry.getURI());
			}
		}
	}
}
