package scriptor.generic.trace;

import java.util.List;

/**
 * A trace step whose text is made of the texts of its sub-steps at their offsets, so that the step
 * that produced a part of it can be searched ({@link SearchResponsibleTrace}).
 */
public interface SearchableTraceItem {

	/**
	 * For TraceStep implementors this is null when the step produced no text.
	 */
	String getResultAsString();

	/**
	 * Each sub-step's text lies at its offset within getResultAsString.
	 */
	List<TraceStep> getSubsteps();
}
