package com.mia.studio.generation.discovery.metamodel.gendisco.impl;

import com.mia.studio.generation.discovery.metamodel.gendisco.IGendiscoPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPreAction;

import org.eclipse.emf.ecore.EClass;

/**
 * Macro whose only difference is its static EClass, so features and storage come from ScriptImpl.
 */
public class PreActionImpl extends MacroImpl implements IPreAction {

	protected PreActionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// This literal makes eClass() report a pre action rather than the MacroImpl class.
		return IGendiscoPackage.Literals.PRE_ACTION;
	}

}
