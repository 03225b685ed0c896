/*
 * Wraps another IActionSupport and keeps, per id, an earlier action that setAction replaced,
 * retrievable through getActionBackup. Lookups, removals and id lists go straight to the delegate,
 * and removal does not clear a backup.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.action;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;

public class BackingActionSupport implements IActionSupport
{
	private final Map<String, IAction> fIDtoActionMap;
	private final IActionSupport fDelegate;

	public BackingActionSupport(IActionSupport actionSupport)
	{
		fDelegate = actionSupport;
		fIDtoActionMap = new HashMap<String, IAction>();
	}
	
	@Override
	public void setAction(String actionID, IAction action) {
		backupAction(actionID);
		fDelegate.setAction(actionID, action);
	}
	
	/**
	 * Only the first non-null action seen per id is stored; e.g. setting A on an empty id stores
	 * nothing, then setting B stores A, and setting C keeps A.
	 */
	public void backupAction(String actionID) {
		if (fIDtoActionMap.get(actionID) == null)
		{
			IAction action = fDelegate.getAction(actionID);
			if (action != null)
			{
				fIDtoActionMap.put(actionID, action);  
			}
		}
	}
	
	@Override
	public IAction getAction(String actionID) {
		return fDelegate.getAction(actionID);
	}
	
	@Override
	public void removeAction(String actionID) {
		fDelegate.removeAction(actionID);
	}
	
	@Override
	public List<String> getActionIds()
	{
		return fDelegate.getActionIds();	
	}

	public IAction getActionBackup(String actionID) {
		return fIDtoActionMap.get(actionID);	
	}

}
