/*
 * Maps action or command ids to JFace actions; implementations decide what removal and id listing
 * actually do.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.action;

import java.util.List;

import org.eclipse.jface.action.IAction;

public interface IActionSupport
{
	public void setAction(String commandId, IAction action);
	
	public IAction getAction(String commandId);

	public void removeAction(String actionID);
	
	public List<String> getActionIds();
}
