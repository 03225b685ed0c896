/*
 * Wraps a JFace CompletionProposal built once from an IProposalInfo and delegates most calls to
 * it. The smart flag only chooses the replacement text at construction. The styled label is read
 * again from the info on first request and then cached. The comparison reads only the info:
 * whether it is a variable, then its name.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Completion proposal built from an {@link IProposalInfo}; ordering puts variables first, then
 * sorts by name.
 */
public class ServiceCompletionProposal implements ICompletionProposal, ICompletionProposalExtension6,
		Comparable<ICompletionProposal> {

	private final CompletionProposal fProposal;

	private final IProposalInfo fInfo;

	/**
	 * Filled on the first call to getStyledDisplayString and kept from then on.
	 */
	private StyledString fDisplayStr;

	/**
	 * @param info what the proposal shows and inserts
	 * @param replacementStart offset of the replaced text
	 * @param replacementLength length of the replaced text
	 * @param smart true to insert the complete call code of a service
	 */
	public ServiceCompletionProposal(IProposalInfo info, int replacementStart, int replacementLength, boolean smart) {
		fInfo = info;
		final String replacement = info.getReplacement(smart);
		final StyledString styled = info.getDisplayString();
		// A null or empty styled string falls back to the bare name, so the plain label is never
		// empty when the name is not.
		final String display = styled == null || styled.length() == 0 ? info.getName() : styled.getString();
		// The cursor offset is relative to replacementStart, so the caret lands just after the
		// inserted text. For example, "foo" inserted at 10 leaves the caret at 13.
		fProposal = new CompletionProposal(replacement, replacementStart, replacementLength, replacement.length(),
				info.getIcon(), display, null, info.getDocumentation());
	}

	public IProposalInfo getInfo() {
		return fInfo;
	}

	@Override
	public StyledString getStyledDisplayString() {
		// Computed lazily and cached, so later changes to the info's display string are not picked
		// up.
		if (fDisplayStr == null) {
			fDisplayStr = fInfo.getDisplayString();
			if (fDisplayStr == null || fDisplayStr.length() == 0) {
				fDisplayStr = new StyledString(fProposal.getDisplayString());
			}
		}
		return fDisplayStr;
	}

	@Override
	public void apply(IDocument document) {
		fProposal.apply(document);
	}

	@Override
	public Point getSelection(IDocument document) {
		return fProposal.getSelection(document);
	}

	@Override
	public String getAdditionalProposalInfo() {
		return fProposal.getAdditionalProposalInfo();
	}

	@Override
	public String getDisplayString() {
		return fProposal.getDisplayString();
	}

	@Override
	public Image getImage() {
		return fProposal.getImage();
	}

	@Override
	public IContextInformation getContextInformation() {
		return fProposal.getContextInformation();
	}

	@Override
	public int compareTo(ICompletionProposal proposal) {
		// Against any proposal of another class the result stays -1, so this one sorts first.
		int result = -1;
		if (proposal instanceof ServiceCompletionProposal) {
			final IProposalInfo other = ((ServiceCompletionProposal) proposal).getInfo();
			final boolean variable = fInfo instanceof VariableProposalInfo;
			// Only when exactly one side is a variable does kind decide the order.
			if (variable != other instanceof VariableProposalInfo) {
				result = variable ? -1 : 1;
			} else {
				// Plain String order, which is case-sensitive. For example, "Zeta" sorts before
				// "alpha" because upper-case letters have lower codes.
				result = fInfo.getName().compareTo(other.getName());
			}
		}
		return result;
	}
}
