/*
 * Builds the context menu for the rule set explorer from the current selection and the editor's
 * read-only state. fillContextMenu is the entry point: it picks which submenus to add, and each
 * helper creates fresh JFace actions that call back into the editor, dialogs, handlers or search
 * operations. Submenus are anchored next to the "edition" or "Properties" groups when the manager
 * has them, and are otherwise appended at the end. Actions capture the editor and the selected
 * element when the menu is built, so they act on that state when they run later.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.rst;

import com.mia.common.Resolvable;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.editor.action.EditorHandlerAction;
import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.dialog.RuleDialog;
import com.mia.studio.transformation.ui.jface.internal.dialog.ServicePropertiesDialog;
import com.mia.studio.transformation.ui.jface.internal.dnd.UnitElementTransferHelper;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.handler.AddImportHandler;
import com.mia.studio.transformation.ui.jface.internal.editor.handler.PasteResolvableHandler;
import com.mia.studio.transformation.ui.jface.internal.editor.operation.DeclarationsOfOperation;
import com.mia.studio.transformation.ui.jface.internal.editor.operation.ReferencesToOperation;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.handler.AddRuleSetCallHandler;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.ActionFactory;

import scriptor.trans.rules.QARule;
import scriptor.trans.rules.Rule;
import scriptor.trans.rules.Service;

/**
 * Holds only static helpers; the private constructor prevents instances.
 */
public final class RuleSetExplorerMenuSupport {
	private RuleSetExplorerMenuSupport() {
	}

	/**
	 * The order of the calls decides the order of the entries, except where a helper anchors its
	 * entry to a named group. The selection must not be null, because its size is read at once.
	 */
	public static void fillContextMenu( IMenuManager manager, final RuleSetEditor context, IStructuredSelection selection, boolean readOnly ) {
		// The attribute menu is offered only for a single Rule or Service, which addAttributeMenu
		// relies on when it casts to Rule or Service.
		if ( !readOnly && selection.size()==1 && (selection.getFirstElement() instanceof Rule || selection.getFirstElement()instanceof Service)) {
			addAttributeMenu( manager, (Resolvable)selection.getFirstElement(), context );
		}

		// For a single QARule, editing entries are replaced by sub-rule entries, but trace points
		// stay available in read-only mode. Any other selection, including an empty or multiple
		// one, gets the generic "Add" menu when editing is allowed.
		if ( selection.size()==1 && selection.getFirstElement()instanceof QARule ) {
			if ( !readOnly ) {
				addSubRuleAdditionMenu( manager, context, (QARule)selection.getFirstElement() );
				addSubRuleInsertionMenu( manager, context, (QARule)selection.getFirstElement() );
			}
			addTracePointsMenu( manager, context, (QARule)selection.getFirstElement() );
		} else if ( !readOnly ) {
			addAdditionMenu( manager, context );
		}

		// The declaration and reference searches are available in read-only mode too, but only for
		// a single element that resolves to a Resolvable.
		Resolvable resolvable = null;
		if ( selection.size() == 1 ) {
		  resolvable = getResolvable( context, selection.getFirstElement() );
		}
		if ( resolvable != null ) {
		  Separator separator = new Separator();
			separator.setVisible( true );
			manager.add( separator );
			addDeclarationOfMenu( manager, context, resolvable );
    	addReferenceToMenu( manager, context, resolvable );
		}

		// Paste is offered only when editing is allowed and the clipboard of the editor's display
		// holds a unit element.
		if ( !readOnly && UnitElementTransferHelper.clipboardHasElement( context.getSite().getShell().getDisplay() ) ) {
			addPasteMenu( manager, context );
		}
	}

  /**
   * Returns the element itself when it is Resolvable, maps the rule set node to the editor's unit,
   * and returns null for anything else.
   */
  private static Resolvable getResolvable( final RuleSetEditor context, Object element ) {
    Resolvable resolvable = null;
    if ( element instanceof Resolvable ) {
      resolvable = (Resolvable)element;
    } else if ( element instanceof MSRuleSet ) {
      resolvable = context.getResolvableEditorInput().getUnit();
    }
    return resolvable;
  }

	/**
	 * Each action works on the unit of the editor input: new rules and rule set calls go under the
	 * unit's root rule, while imports and services are added to the unit itself.
	 */
	private static void addAdditionMenu( IMenuManager manager, final RuleSetEditor context ) {
		MenuManager addMenu = new MenuManager( Messages.RuleSetExplorerMenuSupport_Add );
		// insertBefore throws IllegalArgumentException when the manager has no "edition" item, so
		// the submenu is appended instead.
		try {
			manager.insertBefore( "edition", addMenu );
		} catch ( IllegalArgumentException e ) {
			manager.add( addMenu );
		}
		IAction action = new Action( Messages.RuleSetExplorerMenuSupport_Rule ) {
			@Override
			public void run() {
				RuleDialog.openNew( context.getSite().getShell(), context.getResolvableEditorInput().getUnit().getRootRule() );
			}
		};
		action.setImageDescriptor( TransformationImageUtils.getImageDescriptor( "icons/full/eview16/new_rule.gif" ) );
		addMenu.add( action );

		action = new Action( Messages.RuleSetExplorerMenuSupport_RuleSetCall ) {
			@Override
			public void run() {
				// Passes -1 as the position, unlike the insertion menu, which passes an explicit
				// index.
				AddRuleSetCallHandler.doAddCalls( context.getSite().getShell(), context.getResolvableEditorInput().getUnit().getRootRule(), context, -1 );
			}
		};
		action.setImageDescriptor( TransformationImageUtils.getImageDescriptor( "icons/full/eview16/new_call.gif" ) );
		addMenu.add( action );

		action = new Action( Messages.RuleSetExplorerMenuSupport_Import ) {
			@Override
			public void run() {
				AddImportHandler.doImport( context.getSite().getShell(), context.getResolvableEditorInput().getUnit(), context );
			}
		};
		action.setImageDescriptor( TransformationImageUtils.getImageDescriptor( "icons/full/eview16/new_import.gif" ) );
		addMenu.add( action );

		action = new Action( Messages.RuleSetExplorerMenuSupport_Service ) {
			@Override
			public void run() {
				ServicePropertiesDialog.newService( context.getSite().getShell(), context.getResolvableEditorInput().getUnit() );
			}
		};
		action.setImageDescriptor( TransformationImageUtils.getImageDescriptor( "icons/full/eview16/new_service.gif" ) );
		addMenu.add( action );
	}

	/**
	 * Same layout as the generic "Add" menu, but new rules and calls become children of the
	 * selected rule, and no import or service entries are offered.
	 */
	private static void addSubRuleAdditionMenu( IMenuManager manager, final RuleSetEditor context, final QARule parentRule ) {
		MenuManager addMenu = new MenuManager( Messages.RuleSetExplorerMenuSupport_Add );
		try {
			manager.insertBefore( "edition", addMenu );
		} catch ( IllegalArgumentException e ) {
			manager.add( addMenu );
		}
		IAction action = new Action( Messages.RuleSetExplorerMenuSupport_SubRule ) {
			@Override
			public void run() {
				RuleDialog.openNew( context.getSite().getShell(), parentRule );
			}
		};
		action.setImageDescriptor( TransformationImageUtils.getImageDescriptor( "icons/full/eview16/new_rule.gif" ) );
		addMenu.add( action );

		action = new Action( Messages.RuleSetExplorerMenuSupport_SubRuleSetCall ) {
			@Override
			public void run() {
				AddRuleSetCallHandler.doAddCalls( context.getSite().getShell(), parentRule, context, -1 );
			}
		};
		action.setImageDescriptor( TransformationImageUtils.getImageDescriptor( "icons/full/eview16/new_call.gif" ) );
		addMenu.add( action );
	}

	/**
	 * Both entries create a sibling placed directly after the selected rule, so the selected rule
	 * must have a parent rule.
	 */
	private static void addSubRuleInsertionMenu( IMenuManager manager, final RuleSetEditor context, QARule rule ) {
		final Rule parentRule = rule.getParentRule();
		// The index is computed once when the menu is built; for a rule at position 2 among its
		// siblings, both actions pass 3.
		final int insertionIndex = parentRule.getSubRules().indexOf( rule );

		MenuManager addMenu = new MenuManager( Messages.RuleSetExplorerMenuSupport_Insert );
		try {
			manager.insertBefore( "edition", addMenu );
		} catch ( IllegalArgumentException e ) {
			manager.add( addMenu );
		}
		IAction action = new Action( Messages.RuleSetExplorerMenuSupport_Rule ) {
			@Override
			public void run() {
				RuleDialog.openNew( context.getSite().getShell(), insertionIndex + 1, parentRule );
			}
		};
		action.setImageDescriptor( TransformationImageUtils.getImageDescriptor( "icons/full/eview16/new_rule.gif" ) );
		addMenu.add( action );
		action = new Action( Messages.RuleSetExplorerMenuSupport_RuleSetCall ) {
			@Override
			public void run() {
				AddRuleSetCallHandler.doAddCalls( context.getSite().getShell(), parentRule, context, insertionIndex + 1 );
			}
		};
		action.setImageDescriptor( TransformationImageUtils.getImageDescriptor( "icons/full/eview16/new_call.gif" ) );
		addMenu.add( action );
	}

	/**
	 * The variable viewer is handed over only when the element editor in use is a QARuleEditor;
	 * otherwise null is passed in its place.
	 */
	public static void addTracePointsMenu( IMenuManager manager, final RuleSetEditor context, QARule element ) {
		ColumnViewer variableViewer = null;
		if ( context.getElementEditor()instanceof QARuleEditor ) {
			variableViewer = ((QARuleEditor)context.getElementEditor()).getVariableViewer();
		}
		MenuManager menuManager = new MenuManager( Messages.RuleSetEditor_TracePoints );
		// TracePointsSupport fills the submenu from the unit project's trace point manager, the
		// explorer viewer and the selected rule before the submenu is placed in the context menu.
		TracePointsSupport.install(context.getResolvableEditorInput().getUnit().getProject().getTracePointsManager(), menuManager, context.getExplorer().getViewer(), variableViewer, element);

		try {
			// Falls back to appending when no "Properties" item exists.
			manager.insertAfter( "Properties", menuManager );
		} catch ( IllegalArgumentException e ) {
			manager.add( menuManager );
		}
	}

	/**
	 * The element must be a Rule or a Service: anything else that is not a Service is cast to
	 * Rule.
	 */
	public static void addAttributeMenu( IMenuManager manager, final Resolvable element, final RuleSetEditor editor ) {
		MenuManager subMenu = new MenuManager( Messages.RuleSetEditor_Attributes );

		// A check-box action that starts checked when the element is enabled; running it asks the
		// editor to toggle that state.
		IAction action = new Action( Messages.RuleSetEditor_Enabled, IAction.AS_CHECK_BOX ) {
			@Override
			public void run() {
				editor.actionToggleEnabledState( element );
			}
		};
		if (element instanceof Service) {
			action.setChecked( ((Service)element).isEnabled() );
		} else {
			action.setChecked( ((Rule)element).isEnabled() );
		}
		subMenu.add( action );

		try {
			manager.insertAfter( "Properties", subMenu );
		} catch ( IllegalArgumentException e ) {
			manager.add( subMenu );
		}
	}

	/**
	 * Both entries run a DeclarationsOfOperation on the element and differ only in the boolean
	 * flag: true for "this object", false for "called objects". The adaptable context is passed to
	 * execute as its info argument.
	 */
	public static void addDeclarationOfMenu( IMenuManager manager, final IAdaptable context, final Resolvable element ) {
		MenuManager subMenu = new MenuManager( Messages.RuleSetExplorerMenuSupport_DeclarationOf );
		manager.add( subMenu );
		IAction action = new Action( Messages.RuleSetExplorerMenuSupport_ThisObject ) {
			@Override
			public void run() {
				try {
					// An ExecutionException is logged through the plugin logger instead of being
					// propagated to the menu.
					new DeclarationsOfOperation( element, true ).execute( null, context );
				} catch ( ExecutionException ex ) {
					MiaStudioLogger.logError( ex, TransformationUiJfacePlugin.getDefault() );
				}
			}
		};
		subMenu.add( action );
		action = new Action( Messages.RuleSetExplorerMenuSupport_CalledObjects ) {
			@Override
			public void run() {
				try {
					new DeclarationsOfOperation( element, false ).execute( null, context );
				} catch ( ExecutionException ex ) {
					MiaStudioLogger.logError( ex, TransformationUiJfacePlugin.getDefault() );
				}
			}
		};
		subMenu.add( action );
	}

	/**
	 * Mirrors addDeclarationOfMenu but runs ReferencesToOperation, again with true for "this
	 * object" and false for "called objects".
	 */
	public static void addReferenceToMenu( IMenuManager manager, final IAdaptable context, final Resolvable element ) {
		MenuManager subMenu = new MenuManager( Messages.RuleSetExplorerMenuSupport_ReferenceTo );
		manager.add( subMenu );
		IAction action = new Action( Messages.RuleSetExplorerMenuSupport_ThisObject ) {
			@Override
			public void run() {
				try {
					new ReferencesToOperation( element, true ).execute( null, context );
				} catch ( ExecutionException ex ) {
					MiaStudioLogger.logError( ex, TransformationUiJfacePlugin.getDefault() );
				}
			}
		};
		subMenu.add( action );
		action = new Action( Messages.RuleSetExplorerMenuSupport_CalledObjects ) {
			@Override
			public void run() {
				try {
					new ReferencesToOperation( element, false ).execute( null, context );
				} catch ( ExecutionException ex ) {
					MiaStudioLogger.logError( ex, TransformationUiJfacePlugin.getDefault() );
				}
			}
		};
		subMenu.add( action );
	}

	public static void addPasteMenu( IMenuManager manager, final IResolvableEditor editor ) {
		IAction action = editor.getActionSupport().getAction( ActionFactory.PASTE.getCommandId() );
		// Only contribute a paste entry when the editor has no handler-based paste action of its own
		if ( !(action instanceof EditorHandlerAction) ) {
			// The new action wraps a PasteResolvableHandler bound to the editor and the platform
			// paste command id.
			action = new EditorHandlerAction( editor, ActionFactory.PASTE.getCommandId(), new PasteResolvableHandler() );
			action.setText( "Paste" ); //$NON-NLS-1$
			// Uses the paste action id from ActionFactory as the definition id, linking the entry
			// to the workbench paste command.
			action.setActionDefinitionId( ActionFactory.PASTE.getId() );
			try {
				// Placed before the "Properties" item when the manager has one, and appended at
				// the end otherwise.
				manager.insertBefore( "Properties", action );
			} catch ( IllegalArgumentException e ) {
				manager.add( action );
			}
		}
	}
}
