package scriptor.trans.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mia.common.Resolvable;

/**
 * The slots of a rule set call, in the order of the called rule set's model declarations (the
 * caller's model IDs) or of its root rule's variables (the caller's variable names). An empty slot
 * holds null.
 */
public class ModelMapping {

	private final Resolvable fContainer;

	private final List<String> fEntries = new ArrayList<String>();

	ModelMapping(final Resolvable container, final List<String> entries) {
		fContainer = container;
		for (String entry : entries) {
			// Empty strings become null, so an empty slot is always null inside the mapping.
			fEntries.add(entry == null || entry.length() == 0 ? null : entry);
		}
	}

	/** The call that holds the mapping. */
	public Resolvable getContainer() {
		return fContainer;
	}

	public int getMappingCount() {
		return fEntries.size();
	}

	/** The caller's model ID of a slot, or null. */
	public ModelID getModelID(final int index) {
		return ModelID.valueOf(getVariableName(index));
	}

	/** Fills a slot, adding empty slots before it as needed. */
	public void setModelID(final int index, final ModelID modelID) {
		setVariableName(index, modelID == null ? null : modelID.getID());
	}

	public void add(final ModelID modelID) {
		// Appends a slot after the last one.
		fEntries.add(modelID == null ? null : modelID.getID());
	}

	/** The caller's name of a slot, or null for an empty or missing one. */
	public String getVariableName(final int index) {
		// An index past the end gives null rather than an exception.
		return index < fEntries.size() ? fEntries.get(index) : null;
	}

	/** Fills a slot, adding empty slots before it as needed. */
	public void setVariableName(final int index, final String name) {
		// With one slot, setting index 3 to "m" gives [first, null, null, "m"].
		while (fEntries.size() <= index) {
			fEntries.add(null);
		}
		fEntries.set(index, name);
	}

	/** The slots, an empty one as "". */
	List<String> getEntries() {
		List<String> result = new ArrayList<String>(fEntries.size());
		for (String entry : fEntries) {
			// An empty slot is written back as "", the reverse of the constructor. The returned
			// list is a read-only copy.
			result.add(entry == null ? "" : entry); //$NON-NLS-1$
		}
		return Collections.unmodifiableList(result);
	}
}
