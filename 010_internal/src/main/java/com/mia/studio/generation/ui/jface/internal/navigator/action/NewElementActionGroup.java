/*
 * Builds the five add actions for macros, scenarios, services, file templates and text templates,
 * each with a label and an id. It passes each action the current selection and adds the visible
 * ones to the context menu and the action bars. createActions runs from the constructor, so every
 * field is set before setContext or the fill methods use it. All three of those methods work
 * through the same five fields, and getActions sets the order in which they are visited.
 */
package com.mia.studio.generation.ui.jface.internal.navigator.action;

import com.mia.studio.common.ui.jface.internal.navigator.action.NodeAction;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionGroup;

public class NewElementActionGroup extends ActionGroup {

  /**
   * Label pattern where {0} takes the element kind, so "Macro" yields "Add Macro".
   */
  private static final String ADD_MSG = "Add {0}";

  private static final String ADD_PREFIX = "Add";

  /**
   * The prefix is joined with no separator, so this id is "AddFile Template" and ID_ADD_MACRO is
   * "AddMacro"; the labels built from ADD_MSG do have a space.
   */
  public static final String ID_ADD_FILE_TEMPLATE = ADD_PREFIX + "File Template"; //$NON-NLS-1$

  public static final String ID_ADD_TEXT_TEMPLATE = ADD_PREFIX + "Text Template"; //$NON-NLS-1$

  public static final String ID_ADD_MACRO = ADD_PREFIX + "Macro"; //$NON-NLS-1$

  public static final String ID_ADD_SERVICE = ADD_PREFIX + "Service"; //$NON-NLS-1$

  public static final String ID_ADD_SCENARIO = ADD_PREFIX + "Scenario"; //$NON-NLS-1$

  private AddFileTemplateAction fAddFileTemplateAction;

  private AddMacroAction fAddMacroAction;

  private AddScenarioAction fAddScenarioAction;

  private AddServiceAction fAddServiceAction;

  private AddTextTemplateAction fAddTextTemplateAction;

  /**
   * Creating the actions here means the five fields are non-null for every later call; setContext
   * uses all of them without a null check.
   */
  public NewElementActionGroup() {
    createActions();
  }

  @Override
  public void fillContextMenu(IMenuManager menu) {
    super.fillContextMenu(menu);

    // Entries are added in the order getActions returns, which is Scenario, File Template, Text
    // Template, Macro, Service; actions that are not visible are skipped.
    for (NodeAction action : getActions()) {
      if (action.isVisible()) {
        menu.add(action);
      }
    }
  }

  @Override
  public void fillActionBars(IActionBars actionBars) {
    super.fillActionBars(actionBars);

    for (NodeAction action : getActions()) {
      if (action.isVisible()) {
        // Each visible action is registered under the id set in createActions, for example
        // "AddScenario".
        actionBars.setGlobalActionHandler(action.getId(), action);
      }
    }
  }

  /**
   * An override must still assign all five fields, because setContext and getActions use each of
   * them directly and setContext would throw a NullPointerException on a missing one.
   */
  protected void createActions() {
    fAddMacroAction = new AddMacroAction(MessageFormat.format(ADD_MSG, "Macro")); //$NON-NLS-1$
    fAddMacroAction.setId(ID_ADD_MACRO);

    fAddScenarioAction = new AddScenarioAction(MessageFormat.format(ADD_MSG, "Scenario")); //$NON-NLS-1$
    fAddScenarioAction.setId(ID_ADD_SCENARIO);

    fAddServiceAction = new AddServiceAction(MessageFormat.format(ADD_MSG, "Service")); //$NON-NLS-1$
    fAddServiceAction.setId(ID_ADD_SERVICE);

    fAddFileTemplateAction =
        new AddFileTemplateAction(MessageFormat.format(ADD_MSG, "File Template")); //$NON-NLS-1$
    fAddFileTemplateAction.setId(ID_ADD_FILE_TEMPLATE);

    fAddTextTemplateAction =
      new AddTextTemplateAction(MessageFormat.format(ADD_MSG, "Text Template")); //$NON-NLS-1$
    fAddTextTemplateAction.setId(ID_ADD_TEXT_TEMPLATE);
  }

  @Override
  public void setContext(ActionContext context) {
    super.setContext(context);

    // A null context leaves the selection null, and that null is still passed to every action
    // below.
    ISelection selection = null;
    if (context != null) {
      selection = context.getSelection();
    }

    fAddFileTemplateAction.setSelection(selection);
    fAddMacroAction.setSelection(selection);
    fAddScenarioAction.setSelection(selection);
    fAddServiceAction.setSelection(selection);
    fAddTextTemplateAction.setSelection(selection);
  }

  /**
   * Arrays.asList gives a fixed-size list built on each call, so adding or removing elements
   * throws; its order sets the menu order and the order in which handlers are registered.
   */
  public List<NodeAction> getActions() {
    return Arrays.asList(fAddScenarioAction, fAddFileTemplateAction, fAddTextTemplateAction,
        fAddMacroAction, fAddServiceAction);
  }
}
