package com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist;

import com.mia.common.Resolvable;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import scriptor.trans.rules.Service;

/**
 * Service proposal data holder.
 * 
 * Holds information about a service, and provide values for custom labels rendering.
 * 
 */
public class ServiceProposalInfo implements IProposalInfo {

	/** Wrapped service */
	private final Service fAction;
	/** Target of the calling. */
	private final Resolvable fTarget;
	/** The prefix, never null. Used to qualify service call. */
	private final String fPrefix;

	/**
	 * Creates a new proposal info for the specified action.
	 * 
	 * @param action The action which proposal info should be create
	 */
	public ServiceProposalInfo(Resolvable target, Service action) {
		// An empty prefix leaves the replacement text unchanged.
		this(target, action, "");
	}

	/**
	 * Creates a new proposal info for the specified action.
	 * 
	 * @param action The action which proposal info should be create
	 */
	public ServiceProposalInfo(Resolvable target, Service action, String prefix) {
		super();
		fAction = action;
		fTarget = target;
		// A null prefix is stored as empty so getReplacement never prints "null" in front of the
		// call.
		fPrefix = prefix != null ? prefix : "";
	}

	@Override
	public String getName() {
		return fAction.getShortSignature();
	}

	@Override
	public String getReplacement(boolean smart) {
		String result;

		if (smart) {
			// Smart mode builds the full invocation for the target; plain mode inserts only the
			// service name.
			result = ContentAssistUtil.getInvocationCodeFromManager(fTarget, fAction);
		} else {
			result = getAction().getName();
		}

		// The prefix is prepended in both modes, so "obj." plus "run" gives "obj.run".
		return fPrefix + result;
	}

	@Override
	public Image getIcon() {
		return TransformationImageUtils.getImage("icons/full/obj16/service.gif"); //$NON-NLS-1$
	}

	@Override
	public String getDocumentation() {
		return fAction.getDocumentation();
	}

	@Override
	public StyledString getDisplayString() {
		final StyledString result = new StyledString();

		// name
		result.append(getName());

		// container
		result.append(" - ", GRAY_STYLE); //$NON-NLS-1$
		// Fails with a NullPointerException if the service has no provider.
		result.append(fAction.getProvider().getName(), GRAY_STYLE);

		return result;
	}

	/**
	 * @return action field
	 */
	public Service getAction() {
		return fAction;
	}

	/**
	 * @return target field
	 */
	public Resolvable getTarget() {
		return fTarget;
	}

	@Override
	public Integer getID() {
		// The ID follows the service's own hashCode, so two infos wrapping the same service share
		// an ID.
		return Integer.valueOf(fAction.hashCode());
	}

}
