/*
 * Handles the Delete command in the package editor. doExecute adapts info to a PackageEditor,
 * takes its package explorer and looks at the first selected element: a Category sends the removal
 * to the categories view, a MOFAction or Scenario to the actions view. Each removal builds one
 * undoable operation, a composite when several items are selected, gives it the edition context
 * and the undo context from info, and runs it through ViewUtils. getOperation maps a single action
 * to the lifecycle operation that removes it from its owner.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.handler;

import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.PackageEditor;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.PackageNavigatorEditorPart;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.AbstractPackageEditionOperation;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.CategoryLifecycleOperation;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.CompositePackageEditionOperation;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.FilenameLifecycleOperation;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.PostActionLifecycleOperation;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.PostWriteActionLifecycleOperation;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.PreActionLifecycleOperation;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.PreConditionLifecycleOperation;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.ScenarioLifecycleOperation;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.ScriptLifecycleOperation;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.widgets.ActionsView;
import com.mia.studio.generation.ui.jface.internal.widgets.ICategoriesView;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.ActionFactory;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroCondition;
import scriptor.generic.kernel.MacroPostWriteAction;
import scriptor.generic.kernel.MacroPostaction;
import scriptor.generic.kernel.MacroPreAction;
import scriptor.generic.kernel.MacroPropertyAware;
import scriptor.generic.kernel.Property;
import scriptor.generic.kernel.Scenario;

public class RemoveElementsHandler extends AbstractPackageEditionHandler {

	/**
	 * Reuses the workbench's standard Delete command id, so this handler answers the global Delete
	 * action.
	 */
	public static final String COMMAND_ID = ActionFactory.DELETE.getCommandId();
	
	@Override
	protected Object doExecute(ExecutionEvent event, IAdaptable info)
			throws ExecutionException {
		
		IStatus status = null;
		
		//get package explorer
		PackageNavigatorEditorPart navigatorPart = null;
		PackageEditor editor = IAdapterUtils.adapt(info, PackageEditor.class);
		if (editor != null) {
			navigatorPart = editor.getPackageExplorer();
		}
		
		//depending on selection, we apply a different action
		if (navigatorPart != null) {
			// Only the first selected element decides the branch, so a mixed selection is handled
			// by the type of its first item.
			IStructuredSelection selection = (IStructuredSelection) navigatorPart.getSelection();
			if (selection.getFirstElement() instanceof Category) {
				status = removeCategories(navigatorPart.getCategoriesView(), info);
			} else if (selection.getFirstElement() instanceof MOFAction || 
					   selection.getFirstElement() instanceof Scenario) {
				status = removeActions(navigatorPart.getActionsView(), info);
			}
		}
		
		// Null when there is no editor or explorer, or when the first element is neither a
		// Category, a MOFAction nor a Scenario; an empty selection gives a null first element and
		// lands here too.
		if (status == null) {
			status = Status.CANCEL_STATUS;
		}
		
		return status;
	}
	
	/**
	 * Remove categories from categories view.
	 * @param view
	 * @param info
	 */
	private static IStatus removeCategories(ICategoriesView view, IAdaptable info) throws ExecutionException {
		
		// Returned unchanged when the view refuses removal, so nothing is run and OK is reported.
		IStatus result = Status.OK_STATUS;
		
		if (view.canRemoveSelection()) {
			
			//get selected category
			List<Category> categories = view.getSelectedCategories();
			
			//create undo/redo operation
			IUndoableOperation operation = null;
			
			// Example: three selected categories give a composite of three
			// CategoryLifecycleOperations that undo as one step; exactly one gives a plain
			// operation.
			if (categories.size() != 1) {
				operation = new CompositePackageEditionOperation(Messages.RemoveElementsHandler_RemoveCategories);
				//add each remove category operation
				for (Category category : categories) {
					// Each operation names its category by name within the view's meta object.
					CategoryLifecycleOperation clop = new CategoryLifecycleOperation(view.getMetaObject(), category.getName(), false);
					((CompositePackageEditionOperation) operation).add(clop);
				}
				((CompositePackageEditionOperation) operation).setEditionContext(info);
			} else {
				operation = new CategoryLifecycleOperation(view.getMetaObject(), categories.get(0).getName(), false);
				((CategoryLifecycleOperation) operation).setEditionContext(info);
			}
			// Only the top-level operation receives the undo context.
			operation.addContext(getAdapter(info, IUndoContext.class));
			
			//execute undoable operation
			result = ViewUtils.runUndoableOperation(operation, null, info);
		}
		
		return result;
	}
	
	/**
	 * Remove action from actions view.
	 * @param view
	 * @param info
	 */
	private static IStatus removeActions(ActionsView view, IAdaptable info) throws ExecutionException {
		
		// Returned unchanged when the view refuses deletion.
		IStatus result = Status.OK_STATUS;
		
		if (view.canDeleteSelection()) {
			
			//get selected actions
			List<MOFAction> actions = view.getSelectedActions();
			
			//create undo/redo operation
			IUndoableOperation operation = null;
			
			//composite operation or not?
			if (actions.size() != 1) {
				
				//a composite operation is meant to delete several scripts together
				operation = new CompositePackageEditionOperation(Messages.RemoveElementsHandler_RemoveScripts);
			
				//add each remove action operation
				for (MOFAction action : actions) {
					// getOperation may return null, for example for a property condition, and such
					// actions are left out of the composite.
					IUndoableOperation actionOp = getOperation(action);
					if (actionOp != null) {
						((CompositePackageEditionOperation) operation).add(actionOp);
					}
				}
			} else {
				operation = getOperation(actions.get(0));
			}
			
			//check scenarios
			List<Scenario> scenarios = view.getSelectedScenarios();
			// Scenarios join the same operation. Example: one action and two scenarios give a
			// plain action operation; the first scenario wraps it in a new composite, and the
			// second is added to that composite, giving three children.
			for (Scenario scenario : scenarios) {
				
				//create a composite operation if needed
				CompositePackageEditionOperation cmpOp;
				if (operation instanceof CompositePackageEditionOperation) {
					cmpOp = (CompositePackageEditionOperation) operation;
				} else {
					cmpOp = new CompositePackageEditionOperation(Messages.RemoveElementsHandler_RemoveScripts);
					cmpOp.add(operation);
					operation = cmpOp;
				}
				
				//add scenario lifecycle operation
				cmpOp.add(new ScenarioLifecycleOperation(scenario.getPackage(), scenario.getCategory(), scenario.getName(), false));
			}
			
			// Null only when exactly one action was selected, it maps to no operation and no
			// scenario is selected; CANCEL is then returned.
			if (operation != null) {
			
				// link edition context
				((AbstractPackageEditionOperation) operation).setEditionContext(info);
			
				// add undo context to the list
				operation.addContext(getAdapter(info, IUndoContext.class));
			
				//execute undoable operation
				result = ViewUtils.runUndoableOperation(operation, null, info);
			
			} else {
				result = Status.CANCEL_STATUS;
			}
		}
		
		return result;
	}
	
	/**
	 * Builds the removal operation for one action. When the owner is a MacroPropertyAware, the
	 * slot is found first by identity (precondition, then filename of a FileTemplate), then by
	 * action subtype. An action that is both a MacroCondition and a Property gives null, and any
	 * other action gets a script delete operation. A MacroPropertyAware owner matching none of
	 * these cases also gives null.
	 */
	private static IUndoableOperation getOperation(MOFAction action) {
		
		IUndoableOperation result = null;
		
		if (action.getOwner() instanceof MacroPropertyAware) {
			
			//get object that owns term
			MacroPropertyAware step = (MacroPropertyAware)action.getOwner();
				
			//try to find out which feature of this object is meant to be deleted
			if (step.getPreCondition() == action) {
				// The comparison is by identity, so the action must be the very object held as the
				// owner's precondition.
				result = new PreConditionLifecycleOperation(step, false, action.getSource());
			} else if (step instanceof FileTemplate && ((FileTemplate)step).getFilename() == action) {
				result = new FilenameLifecycleOperation((FileTemplate)step, false, action.getSource());
			} else if (action instanceof MacroPostaction) {
				result = new PostActionLifecycleOperation((MacroPropertyAware)action.getOwner(), false, action.getSource());
			} else if (action instanceof MacroPreAction) {
				result = new PreActionLifecycleOperation((MacroPropertyAware)action.getOwner(), false, action.getSource());
			} else if (action instanceof MacroPostWriteAction) {
				// The owner is cast to FileTemplate for post-write actions.
				result = new PostWriteActionLifecycleOperation((FileTemplate)action.getOwner(), false, action.getSource());
			}
			
		} else if (action instanceof MacroCondition && action instanceof Property) {
			//properties are not removed this way
		} else {
			result = ScriptLifecycleOperation.newDeleteOperation(action);
		}
		return result;
	}

}
