/*
 * Builds keyword completion proposals for RLTL text, filtering them by the kind of service being
 * edited.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text.rltl;

import com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist.IProposalInfo;
import com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist.KeywordProposalInfo;

import java.util.Collection;

import org.eclipse.jface.text.IDocument;

import scriptor.trans.rules.rltl.RLAbstractService;
import scriptor.trans.rules.rltl.RLActionService;
import scriptor.trans.rules.rltl.RLQueryService;

public final class RLTLContentAssistUtil {
	private RLTLContentAssistUtil(){}
	
	/**
	 * Rejects only "return", and only when the element is a query or action service; for any other
	 * element, null included, every keyword passes.
	 */
	private static boolean checkKeyword(RLAbstractService element, String keyword){
		boolean accept = true;
		if (element instanceof RLQueryService ||
				element instanceof RLActionService){
			accept = !"return".equals(keyword);
		}
		return accept;
	}

	/**
	 * Appends to result without clearing it, so repeated calls add duplicates. Only the KEYWORDS
	 * group is filtered; operator and constant keywords are added every time.
	 */
	public static void collectKeyworksProposalInfos(RLAbstractService element, IDocument document, Collection<IProposalInfo> result){
		for (String keyword : RLTLContentType.KEYWORDS) {
			if (checkKeyword(element, keyword)){
				result.add(new KeywordProposalInfo(keyword));
			}
		}
		for (String keyword : RLTLContentType.OPERATOR_KEYWORDS) {
			result.add(new KeywordProposalInfo(keyword));
		}
		for (String keyword : RLTLContentType.CONSTANT_KEYWORDS) {
			result.add(new KeywordProposalInfo(keyword));
		}
	}
	
}
