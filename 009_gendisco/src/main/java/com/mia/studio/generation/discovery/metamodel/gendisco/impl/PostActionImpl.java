package com.mia.studio.generation.discovery.metamodel.gendisco.impl;

import com.mia.studio.generation.discovery.metamodel.gendisco.IGendiscoPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPostAction;

import org.eclipse.emf.ecore.EClass;

/**
 * Macro whose only difference is its static EClass, so features and storage come from ScriptImpl.
 */
public class PostActionImpl extends MacroImpl implements IPostAction {

	protected PostActionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// This literal makes eClass() report a post action rather than the MacroImpl class.
		return IGendiscoPackage.Literals.POST_ACTION;
	}

}
