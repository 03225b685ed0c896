package com.mia.studio.generation.ui.jface.internal.launch.unit;

import com.mia.studio.generation.ui.jface.internal.launch.api.IModelInfoGroup;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.MetaObjectFacade;

/**
 * Represente le groupe d'informations nécessaire à la désignation de l'objet dans le modèle à utiliser.
 */

public interface IUnitModelInfoGroup extends IModelInfoGroup {

	/**
	 * Affecte l'objet meta
	 * 
	 * @param metaObject nouvel objet meta
	 */
	void setMetaObject(MetaObjectFacade metaObject);

	/**
	 * Active ou desactive tous les liens
	 * @param state true pour activer les liens
	 */
	void setEnabledAllLinks(boolean state);
	
	/**
	 * Renvoie la liste des éléments de modèle sélectionnés par l'utilisateur
	 */
	List<EObject> getSelectedModelElements();
	
	/**
	 * Renvoie la liste des URIs des modèles selectionnés.
	 */
	List<String> getSelectedModelElementsURIs();

	/**
	 * Vide la liste des éléments de modèle sélectionnés.
	 */
	void clearSelectedModelElements();
	
	/**
	 * Renvoie le meta object
	 */
	MetaObjectFacade getMetaObject();
	
	/**
	 * Renvoie la liste de tous les objets contenus dans le modèle sélectionné
	 * @param canContainTheMetaRoot : indique si la liste peut contenir ou non la racine
	 */
	List<EObject> getAvailableObjects(boolean canContainTheMetaRoot);
	
	/**
	 * Initialise la liste des éléments du modèle à utiliser.
	 * @param lstElements La liste des éléments du modèle à utiliser.
	 */
	void setSelectedModelElements(List<EObject> lstElements);
}
