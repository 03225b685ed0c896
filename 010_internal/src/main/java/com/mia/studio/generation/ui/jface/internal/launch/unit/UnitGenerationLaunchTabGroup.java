/*
 * Creates the tabs of a unit generation launch dialog: the unit main tab, an optional environment
 * tab and the generation file tab, then makes the main tab active. The scriptor edition is read
 * once, handed to the main tab, and decides whether the environment tab is shown.
 */
package com.mia.studio.generation.ui.jface.internal.launch.unit;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.launch.GenerationLaunchFileTab;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.EnvironmentTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

import scriptor.generic.ScriptorEdition;

/**
 * Definit les onglets generaux d'un contexte de lancement de generateur.
 */
public class UnitGenerationLaunchTabGroup
		extends AbstractLaunchConfigurationTabGroup {
	
	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTabGroup#createTabs(org.eclipse.debug.ui.ILaunchConfigurationDialog,
	 *      java.lang.String)
	 */
	public void createTabs( final ILaunchConfigurationDialog dialog, final String mode ) {
		ScriptorEdition edition = null;

		// If the edition cannot be read, the failure is only logged as a warning; edition stays
		// null, the main tab receives null, and the environment tab is left out.
		try {
			edition = IScriptorFactory.INSTANCE.getScriptor().getEdition();
		}
		catch ( final CoreException e ) {
			MiaStudioLogger.logWarning( e, GenerationUiJfacePlugin.getDefault() );
		}

		List<ILaunchConfigurationTab> tabs = new ArrayList<ILaunchConfigurationTab>();
		
		UnitGenerationLaunchMainTab mainTab = new UnitGenerationLaunchMainTab( dialog ); 
		mainTab.setScriptorEdition( edition );
		tabs.add(mainTab);
		
		// The environment tab is added only when the edition allows context keys to be
		// pre-initialised, so the order is main, optional environment, then file.
		if ( edition != null && edition.canPreinitializeContextKeys())
			tabs.add(new EnvironmentTab());
		
		tabs.add(new GenerationLaunchFileTab( dialog ));

		setTabs( tabs.toArray( new ILaunchConfigurationTab[0] ) );
		// The main tab is selected explicitly so the dialog opens on it.
		dialog.setActiveTab( mainTab );
	}

}
