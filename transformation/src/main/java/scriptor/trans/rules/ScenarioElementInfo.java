package scriptor.trans.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A detached copy of a scenario step that an editor changes before it saves the scenario: its kind
 * (load, write or rule set call), the model it loads or writes with its format, or the rule set it
 * calls with the model mapping, and the step it was copied from, if any. Two infos are equal when
 * their values are.
 */
public class ScenarioElementInfo {

	private final String fKind;

	private final ScenarioElement fOriginalElement;

	private ModelID fModelID;

	private final String fFormat;

	private RuleSet fCalledRuleSet;

	private List<ModelID> fMapping;

	/**
	 * A new step.
	 * 
	 * @param kind
	 *            the kind of {@link ScenarioLoadModel}, {@link ScenarioWriteModel} or
	 *            {@link ScenarioRuleSetCall}
	 * @param format
	 *            the format of a load or write step, null for the default one
	 */
	public ScenarioElementInfo(final String kind, final ModelID modelID, final RuleSet calledRuleSet, final String format,
			final List<ModelID> mapping) {
		this(kind, null, modelID, calledRuleSet, format, mapping);
	}

	public ScenarioElementInfo(final ScenarioIOElement element) {
		// The format is the scenario's own, possibly null. An IO copy has no rule set and an empty
		// mapping.
		this(element.getKind(), element, ModelID.valueOf(element.getModelID()), null, element.getDefaultFormat(), null);
	}

	public ScenarioElementInfo(final ScenarioRuleSetCall element) {
		this(element.getKind(), element, null, element.getCalledRuleSet(), null, mappingOf(element));
	}

	private ScenarioElementInfo(final String kind, final ScenarioElement original, final ModelID modelID, final RuleSet calledRuleSet,
			final String format, final List<ModelID> mapping) {
		fKind = kind;
		fOriginalElement = original;
		fModelID = modelID;
		fCalledRuleSet = calledRuleSet;
		fFormat = format;
		// The list is copied, so later changes to the caller's list do not reach the info. A null
		// mapping becomes an unmodifiable empty list until setMapping replaces it.
		fMapping = mapping == null ? Collections.<ModelID> emptyList() : new ArrayList<ModelID>(mapping);
	}

	private static List<ModelID> mappingOf(final ScenarioRuleSetCall call) {
		List<ModelID> result = new ArrayList<ModelID>();
		for (int i = 0; i < call.getModelMapping().getMappingCount(); i++) {
			result.add(call.getModelMapping().getModelID(i));
		}
		return result;
	}

	/** The copy of a step, or null for a step of no known kind. */
	public static ScenarioElementInfo valueOf(final ScenarioElement element) {
		if (element instanceof ScenarioIOElement) {
			return new ScenarioElementInfo((ScenarioIOElement) element);
		}
		// Returns null for any other kind of step.
		return element instanceof ScenarioRuleSetCall ? new ScenarioElementInfo((ScenarioRuleSetCall) element) : null;
	}

	public String getKind() {
		return fKind;
	}

	/** Whether the step loads or writes a model. */
	public boolean isIOElement() {
		// Any kind other than load or write is taken as a rule set call.
		return ScenarioLoadModel.kind().equals(fKind) || ScenarioWriteModel.kind().equals(fKind);
	}

	/** The step this info was copied from, or null for a new one. */
	public ScenarioElement getOriginalElement() {
		return fOriginalElement;
	}

	public ModelID getModelID() {
		return fModelID;
	}

	public void setModelID(final ModelID modelID) {
		fModelID = modelID;
	}

	public String getFormat() {
		return fFormat;
	}

	public RuleSet getCalledRuleSet() {
		return fCalledRuleSet;
	}

	public void setCalledRuleSet(final RuleSet calledRuleSet) {
		fCalledRuleSet = calledRuleSet;
	}

	/** The scenario's model IDs, in the order of the called rule set's declarations. */
	public List<ModelID> getMapping() {
		return Collections.unmodifiableList(fMapping);
	}

	public void setMapping(final List<ModelID> mapping) {
		fMapping = new ArrayList<ModelID>(mapping);
	}

	@Override
	public boolean equals(final Object object) {
		if (!(object instanceof ScenarioElementInfo)) {
			return false;
		}
		ScenarioElementInfo other = (ScenarioElementInfo) object;
		// The called rule set is compared by identity. The original step is left out, so a copy
		// equals a new info with the same values.
		return fKind.equals(other.fKind) && same(fModelID, other.fModelID) && same(fFormat, other.fFormat)
				&& fCalledRuleSet == other.fCalledRuleSet && fMapping.equals(other.fMapping);
	}

	private static boolean same(final Object first, final Object second) {
		return first == null ? second == null : first.equals(second);
	}

	@Override
	public int hashCode() {
		// Only the kind and the model ID are hashed; equal infos share both. The kind must not be
		// null.
		return fKind.hashCode() * 31 + (fModelID == null ? 0 : fModelID.hashCode());
	}
}
