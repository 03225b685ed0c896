/*
 * Changes a package action into another kind, named by a type string, as one undoable edit in the
 * package editor. The constructor records references to the action before and after the change,
 * because mutate replaces the live action object. Execute resolves the original reference, mutates
 * the action, marks the package modified, reveals the result and saves. Undo resolves the mutated
 * reference and mutates back to the original kind. It then restores the MacroService return meta
 * object, or copies the template tags, conditions and actions from the mutated template. Redo
 * repeats execute.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.operation;

import com.mia.studio.generation.core.util.CategoryReference;
import com.mia.studio.generation.core.util.PackageElementReference;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.text.MessageFormat;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Template;

public class ActionMutationOperation extends AbstractPackageEditionOperation {

	private final PackageElementReference fOriginal;
	private final PackageElementReference fMutated;
	/**
	 * Return meta object of the action when it is a MacroService, otherwise null. It is captured
	 * before mutation so undo can set it again on the restored action.
	 */
	private final MetaObjectFacade fReturnMeta;
	private final String fNewType;
	private final scriptor.generic.kernel.Package fPackage;

	public ActionMutationOperation(MOFAction action, String newType) {
		super(MessageFormat.format(Messages.ActionMutationOperation_MutationLabel, action.getName(), newType));

		fNewType = newType;
		fPackage = action.getPackage();
		fOriginal = new PackageElementReference(action);
		// Describes the element expected after mutation: the same package, category, name and
		// parameter count, with newType as its kind. Undo finds the mutated action through this
		// reference.
		fMutated = new PackageElementReference(fPackage.getName(), new CategoryReference(action.getCategory()),
				newType, action.getName(), action.getParameters().length);

		if (action instanceof MacroService) {
			fReturnMeta = ((MacroService) action).getReturnMeta();
		} else {
			fReturnMeta = null;
		}
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// The action is looked up through the reference each time rather than held. After an undo
		// has recreated it, a redo therefore finds the current object.
		MOFAction action = (MOFAction) fOriginal.getPackageElement();
		MOFAction mutatedAction = action.mutate(fNewType);
		fPackage.setModified(true);
		notifyViewAndRevealElement(mutatedAction);
		savePackageEditor(monitor);
		return Status.OK_STATUS;
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return execute(monitor, info);
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		try {
			MOFAction mutatedAction = (MOFAction) fMutated.getPackageElement();
			// The kind stored in the original reference is the target of the reverse mutation.
			MOFAction oldAction = mutatedAction.mutate(fOriginal.getElementKind());

			// At most one restoration branch runs. A restored MacroService gets its captured
			// return meta object back. When both ends are templates, the values on the mutated
			// template are copied onto the restored one.
			if (oldAction instanceof MacroService) {
				((MacroService) oldAction).setReturnMeta(fReturnMeta);
			} else if ((oldAction instanceof Template) && (mutatedAction instanceof Template)) {
				copyTemplateProperties((Template) oldAction, (Template) mutatedAction);
			}

			notifyViewAndRevealElement(oldAction);
			savePackageEditor(monitor);

			return Status.OK_STATUS;
		} catch (Exception e) {
			throw new ExecutionException(e.getMessage(), e);
		}
	}

	private static void copyTemplateProperties(Template target, Template source) {
		target.setBeginTag(source.getBeginTag());
		target.setEndTag(source.getEndTag());
		target.setPostaction(source.getPostAction());
		target.setPrecondition(source.getPreCondition());
		target.setPreAction(source.getPreAction());

		// The filename and the post-write action are copied only when both templates are file
		// templates.
		if ((target instanceof FileTemplate) && (source instanceof FileTemplate)) {
			((FileTemplate) target).setFilename(((FileTemplate) source).getFilename());
			((FileTemplate) target).setPostWriteAction(((FileTemplate) source).getPostWriteAction());
		}
	}
}
