/*
 * Orders completion proposals so that every action proposal comes before any other proposal, while
 * two action proposals are ordered by their own compareTo.
 */
package com.mia.studio.generation.ui.jface.internal.editor.text.contentassist;

import java.util.Comparator;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Orders the action proposals (parameters first, then by name) before any other proposal.
 */
public class ActionProposalSorter implements Comparator<ICompletionProposal> {

	@Override
	public int compare(ICompletionProposal prop1, ICompletionProposal prop2) {
		int result = 0;
		if (prop1 instanceof ActionCompletionProposal && prop2 instanceof ActionCompletionProposal) {
			result = ((ActionCompletionProposal) prop1).compareTo(prop2);
		} else if (prop1 instanceof ActionCompletionProposal) {
			result = -1;
		} else if (prop2 instanceof ActionCompletionProposal) {
			result = 1;
		}
		// Two proposals that are not action proposals return 0, so they compare equal and their
		// relative order is left to the sort.
		return result;
	}
}
