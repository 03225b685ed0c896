/*
 * Contract for an editor of a list of VariableInfo entries. It offers actions to add, edit,
 * remove, reorder, copy, paste and select variables. Apart from the full list, it exposes separate
 * lists of modified, added and removed variables and whether the order changed. It can save into
 * an AbstractContext or a RuleContext and can be limited to a set of visibilities. Controls can be
 * built with or without a form toolkit, and a listener can be registered for changes.
 */
package com.mia.studio.transformation.ui.jface.internal.widgets;

import com.mia.resource.VisibilityKind;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;

import scriptor.trans.rules.IModelDeclaration;
import scriptor.trans.rules.RuleContext;
import scriptor.trans.rules.VariableInfo;
import scriptor.trans.rules.internal.AbstractContext;

public interface IVariableGroup {

	void actionAddVariable();

	void actionAddVariable(VariableInfo variableInfo);

	void actionEditVariable();

	void actionRemoveVariables();

	void actionVariablesUp();

	void actionVariablesDown();

	List<VariableInfo> getVariables();

	List<VariableInfo> getModifiedVariables();

	List<VariableInfo> getAddedVariables();

	List<VariableInfo> getRemovedVariables();

	void setVariables(Collection<? extends VariableInfo> list);

	List<? extends IModelDeclaration> getModelDeclarations();

	void setUndoContext(IUndoContext undoContext);

	Control createContent(Composite parent);

	/**
	 * @param toolkit
	 *            the form toolkit to create the controls with, or null for plain controls
	 */
	Control createContent(Composite parent, FormToolkit toolkit);

	/**
	 * @param listener
	 *            notified whenever the variables change
	 */
	void addModifyListener(Listener listener);

	/**
	 * Fills the context menu of the variables table.
	 */
	void populateContextMenu(IMenuManager menuManager);

	boolean elementsOrderHasChanged();

	void save(AbstractContext context);

	/**
	 * The flag chooses whether added variables are written into the rule context during the save.
	 */
	void save(RuleContext context, boolean addVariables);

	void setRuleContext(RuleContext context);

	void setAllowedVisibilities(List<VisibilityKind> allowedVisibilities);

	List<VisibilityKind> getAllowedVisibilities();

	void actionCopy();

	void actionPaste();

	void actionSelectAll();
}
