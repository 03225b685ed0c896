package com.mia.studio.generation.ui.jface.internal.editor.pkg.operation;

import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.text.MessageFormat;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import scriptor.generic.kernel.IActionDeclaration;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Template;

/**
 * <p>
 * Tags lifecycle operation.
 *
 */
public class TagsLifecycleOperation extends AbstractPackageEditionOperation {
	private final IActionDeclaration fDeclaration;
	private final boolean fCreate;
	private String fBeginTag;
	private String fEndTag;

	/**
	 * @param declaration
	 * @param forCreation
	 * @param beginTag
	 * @param endTag
	 */
	protected TagsLifecycleOperation(IActionDeclaration declaration, boolean forCreation, String beginTag, String endTag) {
		super(getLabel(declaration, forCreation));
		this.fDeclaration = declaration;
		this.fCreate = forCreation;
		this.fBeginTag = beginTag;
		this.fEndTag = endTag;
	}

	/**
	 * @param generationStep
	 * @param forCreation
	 * @param beginTag
	 * @param endTag
	 */
	public TagsLifecycleOperation(Template generationStep, boolean forCreation, String beginTag, String endTag) {
		this(generationStep.getDeclaration(), forCreation, beginTag, endTag);
	}

	/**
	 * {@inheritDoc}
	 */
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		IStatus result = Status.OK_STATUS;
		if (fCreate) {
			result = doAdd();
		} else {
			result = doRemove();
		}
		// The package editor is saved after either step, even when the template was not found.
		savePackageEditor(monitor);
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return execute(monitor, info);
	}

	/**
	 * {@inheritDoc}
	 */
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		IStatus result = null;
		if (fCreate) {
			result = doRemove();
		} else {
			result = doAdd();

		}
		savePackageEditor(monitor);
		return result;
	}

	/**
	 * Restores the tags on the template located by the declaration contained by this operation
	 * @return <code>Status.OK</code> or an error if no such template
	 */
	private IStatus doAdd() {
		// The label follows the step actually running, so after undo of a removal it reads as an
		// addition.
		setLabel(getLabel(fDeclaration, true));
		IStatus status = Status.OK_STATUS;
		Template element = findTemplate();
		if (element == null) {
			status = new Status(IStatus.ERROR, "com.mia.studio.generation.ui.jface", MessageFormat.format(Messages.TagsLifecycleOperation_NoSuchTemplate, fDeclaration.getSignature()));
		} else {
			Template beginTag = element.getBeginTag();
			// Existing tags are updated in place; missing ones are created, so adding twice does
			// not duplicate tags.
			if (beginTag == null) {
				beginTag = element.newBeginTag(fBeginTag);
			} else {
				beginTag.setSource(fBeginTag);
			}
			Template endTag = element.getEndTag();
			if (endTag == null) {
				endTag = element.newEndTag(fEndTag);
			} else {
				endTag.setSource(fEndTag);
			}
			notifyViewAndRevealElement(beginTag);
		}
		return status;
	}

	/**
	 * Removes the tags from the template located by the declaration contained by this operation
	 * @return <code>Status.OK</code> or an error if no such template
	 */
	private IStatus doRemove() {
		setLabel(getLabel(fDeclaration, false));
		IStatus status = Status.OK_STATUS;
		Template element = findTemplate();
		if (element == null) {
			status = new Status(IStatus.ERROR, "com.mia.studio.generation.ui.jface", MessageFormat.format(Messages.TagsLifecycleOperation_NoSuchTemplate, fDeclaration.getSignature()));
		} else {
			Template template = element.getBeginTag();
			if (template != null) {
				// The current sources overwrite the ones given at construction, so a later add
				// restores the latest tag text.
				fBeginTag = template.getSource();
			}
			template = element.getEndTag();
			if (template != null) {
				fEndTag = template.getSource();
			}
			// Both tags are cleared even when only one existed.
			element.setBeginTag(null);
			element.setEndTag(null);
			notifyViewAndRevealElement(element);
		}
		return status;
	}

	/**
	 * @return The action located thanks to {@link #fDeclaration} if it is an instance of {@link Template}
	 */
	private Template findTemplate() {
		MOFAction action = fDeclaration.getCategory().getAction(fDeclaration.getSignature());
		Template result = null;
		// An action with this signature that is not a Template is treated as not found.
		if (action instanceof Template) {
			result = (Template) action;
		}
		return result;
	}

	/**
	 * The operation label
	 * @param template
	 * @param forCreation
	 * @return
	 */
	private static String getLabel(IActionDeclaration template, boolean forCreation) {
		String format = null;
		if (forCreation) {
			format = Messages.TagsLifecycleOperation_AddTags;
		} else {
			format = Messages.TagsLifecycleOperation_RemoveTags;
		}
		return MessageFormat.format(format, template.getName());
	}
}
