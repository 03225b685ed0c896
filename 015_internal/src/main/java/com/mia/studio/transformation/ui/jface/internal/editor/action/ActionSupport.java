/*
 * Keeps actions in a hash map keyed by id. Setting a null action is ignored rather than clearing
 * the entry, and getActionIds returns a read-only copy whose order follows the hash map, not
 * insertion, and which later changes do not alter.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;

public class ActionSupport implements IActionSupport
{
	private final Map<String, IAction> fIdToActionMap;

	public ActionSupport()
	{
		super();
		fIdToActionMap = new HashMap<String, IAction>();
	}
	
	@Override
	public void setAction(final String commandId, final IAction action)
	{
		if (action != null)
		{
			fIdToActionMap.put(commandId, action);
		}
	}

	@Override
	public IAction getAction(final String commandId)
	{
		return fIdToActionMap.get(commandId);
	}

	@Override
	public void removeAction(final String actionID)
	{
		fIdToActionMap.remove(actionID);
	}
	
	@Override
	public List<String> getActionIds()
	{
		return Collections.unmodifiableList(new ArrayList<String>(fIdToActionMap.keySet()));
	}

}
