package com.mia.studio.generation.ui.jface.internal.launch.unit;

import com.mia.studio.generation.ui.jface.internal.launch.api.IGeneratorInfoGroup;

import java.util.List;

import org.eclipse.core.runtime.CoreException;

import scriptor.generic.kernel.PackageElement;

/**
 * Definition d'un groupe pour le parametrage du generateur OEM a utiliser.
 * 
 */

public interface IUnitGeneratorInfoGroup extends IGeneratorInfoGroup {

	/**
	 * Renvoie la liste des éléments selectionnés à utiliser.
	 */
	List<PackageElement> getSelectedPackageElements();
	
	/**
	 * Renvoie la liste des chaines de caractères contenant les noms des éléments du package à utiliser.
	 */
	List<String> getSelectedPackageElementsNames();
	
	/**
	 * Initialise la liste des éléments du package à utiliser.
	 * @param lstElements La liste des éléments du package à utiliser.
	 */
	void setSelectedPackageElements(List<PackageElement> lstElements);

	/**
	 * Initialise la liste des noms des éléments du package à utiliser grace à la liste des noms
	 * envoyée en paramètre.
	 * @param lstNames La liste des noms des éléments à utiliser
	 */
	void setSelectedPackageElementsNames(List<String> lstNames) throws CoreException;
	
	/**
	 * Affiche les nom des éléments du package sélectionnés.
	 */
	void showSelectedPackageElements();
}
