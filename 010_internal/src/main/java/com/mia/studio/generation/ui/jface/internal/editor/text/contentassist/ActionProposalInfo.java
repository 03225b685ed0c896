package com.mia.studio.generation.ui.jface.internal.editor.text.contentassist;

import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.TypeKind;

/**
 * Proposal of a call of an action (template, macro, service) from the element being edited.
 */
public class ActionProposalInfo implements IProposalInfo {

	private final PackageElement fTarget;

	private final MOFAction fAction;

	/** The chain written before the call ("a.b."), never null. */
	private final String fPrefix;

	public ActionProposalInfo(PackageElement target, MOFAction action) {
		this(target, action, null);
	}

	/**
	 * @param prefix the call chain written before the name, inserted again before it
	 */
	public ActionProposalInfo(PackageElement target, MOFAction action, String prefix) {
		fTarget = target;
		fAction = action;
		// A null prefix becomes empty, so getReplacement can always start from it.
		fPrefix = prefix == null ? "" : prefix; //$NON-NLS-1$
	}

	public MOFAction getAction() {
		return fAction;
	}

	public PackageElement getTarget() {
		return fTarget;
	}

	@Override
	public String getName() {
		return fAction.getName();
	}

	/**
	 * @return the call, its arguments set to default values: <code>name("", 0)</code>, within
	 *         "[[" and "]]" for a whole call.
	 */
	@Override
	public String getReplacement(boolean isCall) {
		// Example: prefix "a.b.", action "run" with an INT and a String parameter gives
		// a.b.run("0", ""), or [[a.b.run("0", "")]] for a whole call.
		StringBuilder code = new StringBuilder(fPrefix).append(getName());
		ManageableAction.Parameter[] parameters = fAction.getParameters();
		// An action without parameters gets no parentheses at all.
		if (parameters.length > 0) {
			code.append('(');
			for (int i = 0; i < parameters.length; i++) {
				code.append(i == 0 ? "" : ", ").append(getDefaultValue(parameters[i].getType())); //$NON-NLS-1$ //$NON-NLS-2$
			}
			code.append(')');
		}
		return isCall ? "[[" + code + "]]" : code.toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String getDefaultValue(TypeKind type) {
		// Every default is a quoted literal: INT and DOUBLE give "0", BOOLEAN "false", any other
		// type "".
		if (TypeKind.PrimitiveType.INT.equals(type) || TypeKind.PrimitiveType.DOUBLE.equals(type)) {
			return "\"0\""; //$NON-NLS-1$
		} else if (TypeKind.PrimitiveType.BOOLEAN.equals(type)) {
			return "\"false\""; //$NON-NLS-1$
		}
		return "\"\""; //$NON-NLS-1$
	}

	@Override
	public Image getIcon() {
		return GenerationImageUtils.getKindImage(fAction.getKind());
	}

	@Override
	public String getDocumentation() {
		return fAction.getDocumentation();
	}

	@Override
	public StyledString getDisplayString() {
		StyledString result = new StyledString(getName());
		// The short signature begins with the action name, so only what follows it is appended:
		// "run(a, b)" adds "(a, b)".
		result.append(fAction.getTextualShortSignature().substring(fAction.getName().length()));
		result.append(" : ", QUALIFED_SEPARATOR_STYLE); //$NON-NLS-1$
		result.append(fAction.getReturnType().getTypeName(), GRAY_STYLE);
		result.append(" - ", GRAY_STYLE); //$NON-NLS-1$
		// The label reads as "name(args) : Type - MetaObject (package)", everything after the
		// signature in gray.
		result.append(fAction.getBasicElement().getMetaObject() + " (" + fAction.getPackage().getName() + ')', GRAY_STYLE); //$NON-NLS-1$
		return result;
	}

	@Override
	public Integer getID() {
		// The key is the action's hash code, so proposals of one action share an ID whatever their
		// target or prefix.
		return Integer.valueOf(fAction.hashCode());
	}
}
