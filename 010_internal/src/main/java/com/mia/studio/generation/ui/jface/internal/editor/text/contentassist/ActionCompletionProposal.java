package com.mia.studio.generation.ui.jface.internal.editor.text.contentassist;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import scriptor.generic.kernel.ManageableAction;

/**
 * Completion proposal wrapping a JFace CompletionProposal; ordering puts parameters first, then
 * sorts by name.
 */
public class ActionCompletionProposal implements ICompletionProposal, ICompletionProposalExtension6, Comparable<ICompletionProposal> {
	
	//// FIELDS ////
	
	private final CompletionProposal fProposal;
	private final boolean fIsCall;
	private final IProposalInfo fInfo;
	private StyledString fDisplayStr;
	
	
	//// CONSTRUCTION ////
	
	public ActionCompletionProposal(IProposalInfo proposalInfo,
			int replacementStart, int replacementLength, boolean isCall) {
		this.fProposal = configureProposal(proposalInfo, replacementStart, replacementLength, isCall);
		this.fIsCall = isCall;
		this.fInfo = proposalInfo;
	}
	
	private static CompletionProposal configureProposal(IProposalInfo info, int replacementStart, int replacementLength, boolean isCall) {
		CompletionProposal proposal = null;
		// Calcul du remplacement :
		String replacement = info.getReplacement(isCall);
		// Calcul de la position du curseur :
		int cursorPosition = replacement.length();
		// Icône :
		Image image = info.getIcon();
		// Chaîne textuelle d'affichage :
		// 		Récupération stylée :
		StyledString styledStr = info.getDisplayString();
		// 		Implémentation déstylée :
		String displayStr = null;
		// A null or empty styled string falls back to the plain name as the display text.
		if (styledStr == null || styledStr.length() == 0) {
			displayStr = info.getName();
		} else {
			displayStr = styledStr.getString();
		}
		// Configuration :
		proposal = new CompletionProposal(replacement, replacementStart,
				                          replacementLength, cursorPosition,
				                          image, displayStr, null,
				                          info.getDocumentation());
		return proposal;
	}
	
	
	//// ACCESSING ////
	
	/**
	 * Retourne la chaîne d'affichage dans l'assistant à la saisie.
	 * 
	 * @return la chaîne d'affichage dans l'assistant à la saisie.
	 */
	public StyledString getStyledDisplayString() {
		// Built lazily once and cached; later changes in the info are not seen.
		if (this.fDisplayStr == null) {
			this.fDisplayStr = this.fInfo.getDisplayString();
		}
		return this.fDisplayStr;
	}
	
	
	//// PROPOSAL ////
	
	@Override
	public void apply(IDocument document) {
		this.fProposal.apply(document);
	}

	@Override
	public Point getSelection(IDocument document) {
		return this.fProposal.getSelection(document);
	}

	@Override
	public String getAdditionalProposalInfo() {
		return this.fProposal.getAdditionalProposalInfo();
	}

	@Override
	public String getDisplayString() {
		return this.fProposal.getDisplayString();
	}

	@Override
	public Image getImage() {
		return this.fProposal.getImage();
	}

	@Override
	public IContextInformation getContextInformation() {
		return this.fProposal.getContextInformation();
	}
	
	
	//// CALCULATE ////

	/**
	 * Retourne une référence sur les informations de la PROPOSITION courante.
	 * 
	 * @return une référence sur les informations de la PROPOSITION courante.
	 */
	public IProposalInfo getInfo() {
		return this.fInfo;
	}
	
	/**
	 * Indique si cette PROPOSITION est une PROPOSITION d'appel d'action.
	 * 
	 * @return {@code true} si cette PROPOSITION est une PROPOSITION d'appel d'action,
	 * {@code false} sinon.
	 */
	public boolean isCall() {
		return this.fIsCall;
	}


	@Override
	public int compareTo(ICompletionProposal proposal) {
		// Any non-ActionCompletionProposal sorts after this one, so the ordering is not symmetric
		// for mixed types.
		int result = -1;
		// Si les termes sont bien des propositions :
		if (proposal instanceof ActionCompletionProposal) {
			ActionCompletionProposal theOther = (ActionCompletionProposal) proposal;
			// Récupération des informations :
			IProposalInfo inf1 = this.getInfo();
			IProposalInfo inf2 = theOther.getInfo();
			// Les paramètres sont placés avant les autres propositions :
			if (inf1 instanceof ActionParameterProposalInfo && !(inf2 instanceof ActionParameterProposalInfo)) {
				result = -1;
			} else if (!(inf1 instanceof ActionParameterProposalInfo) && inf2 instanceof ActionParameterProposalInfo) {
				result = 1;
			} else {
				// Names compare case-sensitively, so uppercase names precede lowercase ones.
				result = inf1.getName().compareTo(inf2.getName());
			}
		}
		return result;
	}
	
	/**
	 * Indique si la proposition correspond à la signature d'action indiquée
	 * en argument.
	 * 
	 * @param signature une signature d'action
	 * @return {@code true} si la proposition correspond à la signature d'action indiquée
	 * en argument, {@code false} sinon.
	 */
	public boolean matches(ManageableAction.Signature signature) {
		boolean result = false;
		// Only action proposals can match; parameter proposals always return false.
		if (this.fInfo instanceof ActionProposalInfo &&
			((ActionProposalInfo) this.fInfo).getAction().getSignature().equals(signature)) {
			result = true;
		}
		return result;
	}

}
