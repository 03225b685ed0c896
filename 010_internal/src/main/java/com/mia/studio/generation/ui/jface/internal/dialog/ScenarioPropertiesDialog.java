package com.mia.studio.generation.ui.jface.internal.dialog;

import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.propertypage.IPackageElementPropertyPage;
import com.mia.studio.generation.ui.jface.internal.propertypage.ScenarioPropertyPage;

import java.text.MessageFormat;

import org.eclipse.swt.widgets.Shell;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.Scenario;

/**
 * This dialog allows to define the properties of a new or existing scenario.
 */
public final class ScenarioPropertiesDialog extends AbstractPkgElementPropertiesDialog {
	
	//------------- CONSTRUCTOR -------------//
	
	/**
	 * Constructor
	 * @param parentShell parent shell
	 * @param aPackage the package where the scenario belongs to
	 * @param category the category where the scenario belongs to
	 */
	private ScenarioPropertiesDialog(final Shell parentShell, final Package aPackage, final Category category) {
		// The kind string "Scenario" is passed to the base dialog together with the package and
		// category.
		super(parentShell, aPackage, category, "Scenario");
	}
	
	/**
	 * Constructor
	 * @param parentShell parent shell
	 * @param aScenario a scenario
	 */
	private ScenarioPropertiesDialog(final Shell parentShell, final Scenario aScenario) {
		// Package and category are taken from the scenario, so the scenario must not be null;
		// showScenario checks this before calling.
		this(parentShell, aScenario.getPackage(), aScenario.getCategory());
		// Marks the dialog as editing this scenario rather than creating a new one.
		setEditedElement(aScenario);
	}
	
	@Override
	protected ScenarioPropertyPage getPage() {
		// The cast holds because createPage always builds a ScenarioPropertyPage.
		return (ScenarioPropertyPage) super.getPage();
	}
	
	public void setDocumentation(final String documentation) {
		getPage().setDocumentation(documentation);
	}
	
	public String getDocumentation() {
		return getPage().getDocumentation();
	}
	
	public VisibilityKind getVisibility() {
		return getPage().getVisibility();
	}
	
	@Override
	protected IPackageElementPropertyPage createPage(Package aPackage, Category category, String kind) {
		return new ScenarioPropertyPage(aPackage, category);
	}
	
	
	/**
	 * Open the dialog to edit a existing scenario.
	 * @param parentShell parent shell
	 * @param aScenario the selected scenario
	 */
	public static void showScenario(final Shell parentShell, final Scenario aScenario) {
		// A null scenario is rejected with a message naming the kind, before any dialog is built.
		if (aScenario == null) {
			throw new IllegalArgumentException(MessageFormat.format(
					Messages.AbstractPkgElementPropertiesDialog_ParameterMustNotBeNull, "Scenario"));
		}
		final ScenarioPropertiesDialog dialog = new ScenarioPropertiesDialog(parentShell, aScenario);
		dialog.setBlockOnOpen(true);
		dialog.setDialogTitle(MessageFormat.format(Messages.AbstractPkgElementPropertiesDialog_EditPropertiesTitle, 
				aScenario.getName()));
		// Blocks until closed; nothing is returned, so any change has to be applied by the dialog
		// itself.
		dialog.open();
	}
	
	/**
	 * Opens the dialog to create a new scenario.
	 * @param parentShell parent shell
	 * @param aPackage the package where the scenario belongs to
	 * @param category the category where the scenario belongs to
	 */
	public static void newScenario(final Shell parentShell, final Package aPackage, final Category category) {
		final ScenarioPropertiesDialog dialog = new ScenarioPropertiesDialog(parentShell, aPackage, category);
		dialog.setBlockOnOpen(true);
		// No title is set here, so the title comes from the base dialog.
		dialog.open();
	}
}
