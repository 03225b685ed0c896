package com.mia.studio.generation.ui.jface.internal.editor.text.contentassist;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.PackageElement;

/**
 * Implémentation représentant une PROPRIÉTÉ de l'action ou de l'objet en cours
 * d'édition.
 * 
 *
 */
public class ActionPropertyProposalInfo extends ActionProposalInfo {

	//// CONSTRUCTION ////
	
	public ActionPropertyProposalInfo(PackageElement target, MOFAction action) {
		super(target, action);
	}
	
	
	//// ACCESSING ////
	
	/*
	 * Implémentation par le nom de la propriété sans le préfixe
	 * $ (en supposant qu'il existe 1 seul préfixe).
	 */
	@Override
	public String getName() {
		// Keeps only the text after the last "$", e.g. "Owner$size" gives "size"; a name with no
		// "$" is returned unchanged.
		return this.getAction().getName().replaceAll("^.+\\$(.+)", "$1");
	}

}
