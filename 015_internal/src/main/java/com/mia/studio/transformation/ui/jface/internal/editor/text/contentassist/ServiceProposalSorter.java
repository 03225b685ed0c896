/*
 * Orders completion proposals so every service proposal sorts ahead of any other kind, with two
 * service proposals ordered by their own compareTo.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist;

import org.eclipse.jdt.ui.text.java.AbstractProposalSorter;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Sorter for {@link ServiceCompletionProposal}.
 *
 */
public class ServiceProposalSorter extends AbstractProposalSorter {

	@Override
	public int compare(ICompletionProposal prop1, ICompletionProposal prop2) {
		// Stays 0 when neither proposal is a service proposal, so such pairs rank as equal.
		int result = 0;

		if ((prop1 instanceof ServiceCompletionProposal) && (prop2 instanceof ServiceCompletionProposal)) {
			result = ((ServiceCompletionProposal) prop1).compareTo(prop2);
		} else if (prop1 instanceof ServiceCompletionProposal) {
			result = -1;
		} else if (prop2 instanceof ServiceCompletionProposal) {
			result = 1;
		}

		return result;
	}

}
