package com.mia.studio.generation.ui.jface.internal.editor.pkg.operation;

import com.mia.common.util.Strings;
import com.mia.studio.common.core.internal.utils.StringUtils;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.navigator.viewer.AutoRefreshManager;
import com.mia.studio.generation.core.util.ActionInfo;
import com.mia.studio.generation.core.util.DeclarationWrapper;
import com.mia.studio.generation.core.util.PackageElementReference;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditor;
import com.mia.studio.generation.ui.jface.internal.navigator.model.GenerationNodeFactory;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.kernel.DuplicateNameException;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.IActionDeclaration;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroPropertyAware;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.Template;

/**
 * Undoable operation that creates or deletes one script action in a package; the same instance
 * runs the opposite step on undo, so its fields must keep enough state to rebuild or remove the
 * action.
 */
public class ScriptLifecycleOperation extends AbstractPackageEditionOperation implements IMacroPropertyAwareOperation {
	private final String kind;
	private final Package pkg;
	private final String source;
	private final IActionDeclaration declaration;
	private final MetaObjectFacade returnMeta;
	private String documentation;
	private boolean useSingleEvaluation;
	private String fileEncoding;
	private VisibilityKind visibility;
	private final boolean create;
	private PackageElementReference lastResult;
	private String preConditionCode;
	private String preActionCode;
	private String postActionCode;
	private String postwriteActionCode;
	private String beginTagSource;
	private String endTagSource;
	private String filenameSource;

	/**
	 * If <code>true</code>, a creation whose declaration clashes with an existing action removes that existing action
	 * instead of failing with a duplicate name status.
	 */
	private final boolean noErrorOnDuplicate;
	/**
	 * Holds the composite of property operations run after creation; reset on each creation and
	 * undone before the action itself is removed.
	 */
	private AbstractPackageEditionOperation subOperations;
	/**
	 * Holds the deletion of the existing action replaced on creation, if any; undone after the
	 * created action is removed.
	 */
	private AbstractPackageEditionOperation replacedOperation;

	/**
	 * Creates a new lifecycle operation for the action described by the given parameters.
	 * @param aPackage The owner of the new action
	 * @param kind The kind of the new action
	 * @param declaration The declaration of the new action
	 * @param source The source of the new action
	 * @param returnMeta The return meta object if any.
	 * @param forCreation <code>true</code> for creating the action, <code>false</code> for deleting it
	 * @param noErrorOnDuplicate If <code>true</code>, an existing action with the same signature is replaced on creation
	 */
	ScriptLifecycleOperation(Package aPackage, String kind, IActionDeclaration declaration, String source, MetaObjectFacade returnMeta, boolean forCreation, boolean noErrorOnDuplicate) {
		super(getLabel(kind, declaration, forCreation));
		this.kind = kind;
		this.pkg = aPackage;
		this.source = source;
		// The declaration is wrapped at construction; later lookups by signature and category go
		// through this wrapper rather than the caller's object.
		this.declaration = new DeclarationWrapper(declaration);
		this.returnMeta = returnMeta;
		this.create = forCreation;
		// Defaults to the platform charset; setFileEncoding ignores null, so this default stays
		// unless a non-null encoding is given.
		this.fileEncoding = Charset.defaultCharset().name();
		this.noErrorOnDuplicate = noErrorOnDuplicate;
	}

	/**
	 * If set to <code>true</code>, the action will be flagged in order to be executed only once
	 * @param singleEvaluation
	 */
	public void setUseSingleEvaluation(boolean singleEvaluation) {
		this.useSingleEvaluation = singleEvaluation;
	}

	/**
	 * The documentation to set to the new action
	 * @param documentation
	 * @see MOFAction#setDocumentation(String)
	 */
	public void setDocumentation(String documentation) {
		this.documentation = documentation;
	}

	/**
	 * The encoding to set to file resolved by the action if it is a file template
	 * @param fileEncoding
	 * @see FileTemplate
	 */
	public void setFileEncoding(String fileEncoding) {
		if (fileEncoding != null) {
			this.fileEncoding = fileEncoding;
		}
	}

	/**
	 * The visibility to set to file resolved by the action if it is a file template
	 * @param visibility
	 * @see FileTemplate
	 */
	public void setVisibility(VisibilityKind visibility) {
		if (visibility != null) {
			this.visibility = visibility;
		}
	}

	/**
	 * Sets the source of the pre-condition script if any
	 * @param preConditionCode
	 */
	public void setPreConditionCode(String preConditionCode) {
		this.preConditionCode = preConditionCode;
	}

	/**
	 * Sets the source of the pre-action script if any
	 * @param preActionCode
	 */
	public void setPreActionCode(String preActionCode) {
		this.preActionCode = preActionCode;
	}

	/**
	 * Sets the source of the post-action script if any
	 * @param postActionCode
	 */
	public void setPostActionCode(String postActionCode) {
		this.postActionCode = postActionCode;
	}

	/**
	 * Sets the source of the post-write script if any
	 * @param postwriteActionCode
	 */
	public void setPostWriteActionCode(String postwriteActionCode) {
		this.postwriteActionCode = postwriteActionCode;
	}

	/**
	 * Sets the source of tags if any
	 * @param beginTagStep
	 * @param endTagStep
	 * @see Template#newBeginTag(String)
	 * @see Template#newEndTag(String)
	 */
	public void setTagsCode(String beginTagStep, String endTagStep) {
		beginTagSource = beginTagStep;
		endTagSource = endTagStep;
	}

	/**
	 * {@inheritDoc}
	 */
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		IStatus result = null;
		if (create) {
			result = doCreate(monitor, info);
		} else {
			result = doRemove();
		}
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
		// Undoing a creation undoes the property sub-operations first, while the action still
		// exists for them to locate, and only then removes the action.
		IStatus result = null;
		if (create) {
			if (subOperations != null) {
				subOperations.undo(monitor, info);
			}
			result = doRemove();
			if (replacedOperation != null) {
				replacedOperation.undo(monitor, info);
			}
		} else {
			result = doCreate(monitor, info);
		}
		return result;
	}

	/**
	 * Executes the deletion of the script
	 * @return <code>Status.OK</code> or a cancel status if no script was found with the signature of this {@link #declaration}.
	 * @throws ExecutionException If the deletion failed
	 */
	private IStatus doRemove() throws ExecutionException {
		IStatus result = Status.OK_STATUS;
		try {

			// The action is located again by signature at each run, so a remove works even after a
			// redo recreated it as a new object.
			MOFAction action = declaration.getCategory().getAction(declaration.getSignature());
			if (action == null) {
				result = new Status(IStatus.CANCEL, "com.mia.studio.generation.ui.jface", MessageFormat.format(Messages.ScriptLifecycleOperation_NoSuchScript, declaration.getSignature()));
			} else {
				IPackageEditor editor = IEditorUtils.INSTANCE.findPackageEditor(action);
				try {
					IResource virtualResource = action.getVirtualResource();
					// Properties are read back from the action before removal so that a later undo
					// recreates the action with the same settings.
					copyProperties(action, this);
					beforeRemoval(action);
					action.remove();
					// The virtual resource is captured before remove because the action may no
					// longer answer for it afterwards.
					refreshVirtualResource(virtualResource);
					AutoRefreshManager.requestDelete(new Node[] { GenerationNodeFactory.INSTANCE.createPackageElement(virtualResource) });
				} finally {
					// The editor is marked dirty and saved even when removal throws, so the
					// package file reflects whatever state the model reached.
					if (editor != null) {
						editor.markDirty(true);
						editor.save(false);
					}
				}
			}
			// Called with null on every path, including when no action was found.
			notifyViewAndRevealElement(null);

		} catch (SecurityException e) {
			throw new ExecutionException(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Executes the creation of the script
	 * @param monitor
	 * @param info
	 * @return <code>Status.OK</code> or a non-OK status if the declaration clashes, the kind is unknown or a property could not be created.
	 */
	private IStatus doCreate(IProgressMonitor monitor, IAdaptable info) {
		IStatus status = Status.OK_STATUS;
		replacedOperation = null;
		try {
			// With noErrorOnDuplicate set, a clash is resolved by removing the clashing action of
			// pkg, then creation proceeds with an OK status.
			pkg.checkDeclaration(declaration);
		} catch (DuplicateNameException ex) {
			if (noErrorOnDuplicate) {
				// The same lookup as checkDeclaration, so the removed action is the one of pkg that
				// clashes.
				MOFAction oldAction = pkg.getAction(declaration.getCategory().getMetaObject().getMetaObject().getName(), declaration.getSignature());
				replacedOperation = newDeleteOperation(oldAction);
				try {
					replacedOperation.execute(monitor, info);
				} catch (ExecutionException e) {
					status = new Status(IStatus.ERROR, "com.mia.studio.generation.ui.jface", e.getMessage(), e);
				}
			} else {
				status = new Status(IStatus.CANCEL, "com.mia.studio.generation.ui.jface", ex.getMessage(), ex);
			}
		}
		if (status.isOK()) {
			MOFAction action = null;
			// Kind must match one of these four literals exactly; any other string leaves action
			// null and yields a cancel status.
			if ("File Template".equals(kind)) { //$NON-NLS-1$
				action = pkg.addFileTemplate(declaration, source);
				((FileTemplate) action).setVisibility(visibility);
				((FileTemplate) action).setFileEncoding(fileEncoding);
				// A null or empty filename source falls back to a fixed default so a file template
				// always has a filename script.
				if (StringUtils.isEmpty(filenameSource)) {
					((FileTemplate) action).newFilename("result.txt"); //$NON-NLS-1$
				} else {
					((FileTemplate) action).newFilename(filenameSource);
				}
			} else if ("Text Template".equals(kind)) { //$NON-NLS-1$
				action = pkg.addTemplate(declaration, source);
			} else if ("Service".equals(kind)) { //$NON-NLS-1$
				action = pkg.addService(declaration, source, returnMeta);
			} else if ("Macro".equals(kind)) { //$NON-NLS-1$
				action = pkg.addMacro(declaration, source);
			}
			if (action == null) {
				status = new Status(IStatus.CANCEL, "com.mia.studio.generation.ui.jface", MessageFormat.format(Messages.ScriptLifecycleOperation_UnknowScriptKind, kind));
			} else {
				action.setDocumentation(documentation);
				action.setUseSingleEvaluation(useSingleEvaluation);
				status = createActionProperties(action, monitor, info);
				// postAddition and the view notification run only when every property
				// sub-operation succeeded; a failed sub-operation leaves the action in place with
				// its error status.
				if (status.isOK()) {
					status = postAddition(action);
					/*
					 * notify the model to add the new action
					 */
					notifyViewAndRevealElement(action);
				}
			}
			// Recorded even when action is null, so getLastResult may then return null.
			lastResult = new PackageElementReference(action);
			IPackageEditor editor = IEditorUtils.INSTANCE.findPackageEditor(action);
			// Skipped when this operation is itself a child whose package save is disabled,
			// letting the parent save once.
			if (editor != null && !isDisablePackageSave()) {
				editor.markDirty(true);
				editor.save(false);
			}
		}
		return status;
	}

	/**
	 * Executes any sub-operations relative to the properties of the action
	 * @param action
	 * @param monitor
	 * @param info
	 * @return <code>Status.OK</code> or an error status if the sub-operations failed.
	 */
	private IStatus createActionProperties(MOFAction action, IProgressMonitor monitor, IAdaptable info) {
		IStatus result = Status.OK_STATUS;
		// Cleared first so a redo never undoes sub-operations from an earlier run.
		subOperations = null;
		if (action instanceof MacroPropertyAware) {
			CompositePackageEditionOperation cpo = new CompositePackageEditionOperation(MessageFormat.format("Properties of {0}", action.getTextualShortSignature())); //$NON-NLS-1$
			// The sub-operations run inside the current execution, so they are not wrapped in a
			// separate workspace modify operation.
			cpo.setUseWorkspaceModifyOperation(false);
			MacroPropertyAware mpa = (MacroPropertyAware) action;
			// Pre-condition
			if (!StringUtils.isEmpty(preConditionCode)) {
				// Each child has package save disabled; doCreate saves the editor once after all
				// of them run.
				cpo.add(new PreConditionLifecycleOperation(mpa, true, preConditionCode).setDisablePackageSave(true));
			}
			// Pre-action
			if (!StringUtils.isEmpty(preActionCode)) {
				cpo.add(new PreActionLifecycleOperation(mpa, true, preActionCode).setDisablePackageSave(true));
			}
			// Post-action
			if (!StringUtils.isEmpty(postActionCode)) {
				cpo.add(new PostActionLifecycleOperation(mpa, true, postActionCode).setDisablePackageSave(true));
			}
			if (action instanceof FileTemplate) {
				// Post-write
				if (!StringUtils.isEmpty(postwriteActionCode)) {
					cpo.add(new PostWriteActionLifecycleOperation((FileTemplate) action, true, postwriteActionCode).setDisablePackageSave(true));
				}
				// file template settings
				if (!StringUtils.isEmpty(filenameSource)) {
					cpo.add(new FilenameLifecycleOperation((FileTemplate) action, true, filenameSource).setDisablePackageSave(true));
				}
			}
			// tag
			if (action instanceof Template && (!Strings.isEmpty(beginTagSource) || !Strings.isEmpty(endTagSource))) {
				cpo.add(new TagsLifecycleOperation((Template) action, true, beginTagSource, endTagSource).setDisablePackageSave(true));
			}

			// An empty composite is dropped so undo has nothing to reverse.
			if (cpo.hasChildren()) {
				subOperations = cpo;
			}
		}
		if (subOperations != null) {
			try {
				subOperations.execute(monitor, info);
			} catch (ExecutionException ex) {
				result = new Status(IStatus.ERROR, "com.mia.studio.generation.ui.jface", ex.getMessage(), ex);
			}
		}
		return result;
	}

	/**
	 * @return For creation, a reference to the action to create is available only after {@link #execute(IProgressMonitor, IAdaptable)} is invoked.
	 */
	public MOFAction getLastResult() {
		MOFAction result = null;
		if (lastResult != null) {
			result = lastResult.getPackageElement();
		}
		return result;
	}

	/**
	 * Creates a new operation to delete the given {@link MOFAction}.<br/>
	 * The resulting operation merges several operation: pre-condition, pre-action, ...
	 * @param action An existing {@link MOFAction} to delete.
	 * @return The resulting {@link AbstractPackageEditionOperation}
	 */
	public static AbstractPackageEditionOperation newDeleteOperation(MOFAction action) {
		List<AbstractPackageEditionOperation> subOperations = new LinkedList<AbstractPackageEditionOperation>();

		// Tags are captured for deletion only when both begin and end tags exist.
		if (action instanceof Template) {
			Template template = (Template) action;
			Template beginTag = template.getBeginTag();
			Template endTag = template.getEndTag();
			if (beginTag != null && endTag != null) {
				subOperations.add(new TagsLifecycleOperation(template, false, beginTag.getSource(), endTag.getSource()));
			}
		}
		if (action instanceof MacroPropertyAware) {
			MacroPropertyAware mpa = (MacroPropertyAware) action;
			if (mpa.hasPreCondition()) {
				subOperations.add(new PreConditionLifecycleOperation(mpa, false, mpa.getPreCondition().getSource()));
			}
			if (mpa.hasPostAction()) {
				subOperations.add(new PostActionLifecycleOperation(mpa, false, mpa.getPostAction().getSource()));
			}
			if (mpa.hasPreAction()) {
				subOperations.add(new PreActionLifecycleOperation(mpa, false, mpa.getPreAction().getSource()));
			}
		}
		if (action instanceof FileTemplate && ((FileTemplate) action).hasPostWriteAction()) {
			FileTemplate template = (FileTemplate) action;
			subOperations.add(new PostWriteActionLifecycleOperation(template, false, template.getPostWriteAction().getSource()));
		}

		MetaObjectFacade returnMeta = null;
		if (action instanceof MacroService) {
			returnMeta = ((MacroService) action).getReturnMeta();
		}
		// The delete operation does not replace duplicates; on undo it recreates from the captured
		// source and properties.
		ScriptLifecycleOperation mainOperation = new ScriptLifecycleOperation(action.getPackage(), action.getKind(), action.getDeclaration(), action.getSource(), returnMeta, false, false);
		copyProperties(action, mainOperation);

		AbstractPackageEditionOperation result = null;
		if (!subOperations.isEmpty()) {
			CompositePackageEditionOperation compositeOp = new CompositePackageEditionOperation(MessageFormat.format(Messages.ScriptLifecycleOperation_DeleteScript, action.getKind(), action.getName()));
			for (IUndoableOperation subOperation : subOperations) {
				compositeOp.add(subOperation);
			}
			// The main removal is added last so the property operations run while the action still
			// exists, and undo recreates the action before restoring them.
			compositeOp.add(mainOperation);
			result = compositeOp;
		} else {
			result = mainOperation;
		}
		return result;
	}

	/**
	 * Creates a new operation to create an {@link MOFAction} that matches with the given parameters.
	 * @param aPackage The {@link Package} that will be the owner of the coming {@link MOFAction}
	 * @param kind The kind of the script to create
	 * @param declaration The declaration if the script to create
	 * @param source The source of the script to create
	 * @param returnMeta The return meta object if any
	 * @return
	 */
	public static ScriptLifecycleOperation newCreateOperation(Package aPackage, String kind, IActionDeclaration declaration, String source, MetaObjectFacade returnMeta) {
		return new ScriptLifecycleOperation(aPackage, kind, declaration, source, returnMeta, true, false);
	}

	/**
	 * Creates a new operation to create an {@link MOFAction} that matches with the given parameters.
	 * @param aPackage The {@link Package} that will be the owner of the coming {@link MOFAction}
	 * @param kind The kind of the script to create
	 * @param declaration The declaration if the script to create
	 * @param source The source of the script to create
	 * @param returnMeta The return meta object if any
	 * @param noErrorOnDuplicate If <code>true</code> on duplicate error, then the action with the same name is replaced
	 * @return
	 */
	public static ScriptLifecycleOperation newCreateOperation(Package aPackage, String kind, IActionDeclaration declaration, String source, MetaObjectFacade returnMeta,
			boolean noErrorOnDuplicate) {
		return new ScriptLifecycleOperation(aPackage, kind, declaration, source, returnMeta, true, noErrorOnDuplicate);
	}

	/**
	 * Creates a new operation to create an {@link MOFAction} that matches with the given template.
	 * @param pkg The {@link Package} that will be the parent of the coming {@link MOFAction}
	 * @param action The template that describes the {@link MOFAction} to create.
	 * @return
	 * @throws CoreException
	 */
	public static ScriptLifecycleOperation newCreateOperation(Package pkg, ActionInfo action) throws CoreException {
		// Uses the overload that reports duplicates as a cancel status rather than replacing them.
		return newCreateOperation(pkg, action.getKind(), action.createDeclaration(pkg), action.getSource(), action.getReturnMeta(pkg.getMetamodelScriptsManager()));
	}

	/**
	 * @param kind
	 * @param declaration
	 * @param forCreation
	 * @return The operation label
	 */
	private static String getLabel(String kind, IActionDeclaration declaration, boolean forCreation) {
		String format;
		if (forCreation) {
			format = Messages.ScriptLifecycleOperation_CreateScript;
		} else {
			format = Messages.ScriptLifecycleOperation_DeleteScript;
		}
		return MessageFormat.format(format, kind, declaration.getName());
	}

	/**
	 * Sets the source of the filename script if any
	 * @param source
	 */
	public void setFilenameCode(String source) {
		filenameSource = source;
	}
}
