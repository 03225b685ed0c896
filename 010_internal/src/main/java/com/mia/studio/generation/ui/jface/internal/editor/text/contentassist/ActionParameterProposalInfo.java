/*
 * Wraps one action parameter as a content-assist proposal, supplying its name, the text to insert,
 * an icon, a styled label and an ID that the proposal computer uses to drop duplicates.
 */
package com.mia.studio.generation.ui.jface.internal.editor.text.contentassist;

import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;
import com.mia.studio.kernel.compiler.ActionParameter;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * Implémentation de l'interface {@link IProposalInfo} pour les paramètres ou
 * les arguments des MÉTHODES et des TEMPLATES.
 *
 */
public class ActionParameterProposalInfo implements IProposalInfo {

	//// FIELDS ////
	
	private final ActionParameter fParam;
	
	
	//// CONSTRUCTION ////

	public ActionParameterProposalInfo(ActionParameter parameter) {
		super();
		this.fParam = parameter;
	}
	
	
	//// INFORMATION ////

	@Override
	public String getName() {
		return this.fParam.getName();
	}

	@Override
	public String getReplacement(boolean isCall) {
		// The parameter is always reached through "args."; for a parameter named x, a call
		// proposal inserts "[[args.x]]" and any other inserts "args.x".
		StringBuilder result = new StringBuilder();
		if (isCall) {
			result.append("[[");
		}
		result.append("args.");
		result.append(this.getName());
		if (isCall) {
			result.append("]]");
		}
		return result.toString();
	}

	@Override
	public Image getIcon() {
		return GenerationImageUtils.getImage("icons/full/obj16/parameter_object.gif");
	}

	@Override
	public String getDocumentation() {
		return null;
	}

	@Override
	public StyledString getDisplayString() {
		// The label reads "name : type", with the separator and type drawn in the interface's
		// styles.
		StyledString str = new StyledString(this.getName());
		str.append(" : ", QUALIFED_SEPARATOR_STYLE);
		str.append(this.fParam.getType(), GRAY_STYLE);
		return str;
	}

	@Override
	public Integer getID() {
		// Two infos for the same parameter share this ID, so only one proposal is kept.
		return this.fParam.hashCode();
	}

}
