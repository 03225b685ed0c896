/*
 * Builds the main tab of a unit generation launch configuration, pairing a unit generator group
 * with a unit model group and keeping the model group in step with choices made in the generator
 * group. The generator group is an anonymous subclass whose change callbacks push the metamodel
 * name, bundle symbolic name, applicable meta object and link enablement into the model group. The
 * overridden getters narrow the inherited groups to the unit types, which holds because the
 * factory methods here create those types.
 */
package com.mia.studio.generation.ui.jface.internal.launch.unit;

import com.mia.common.util.Strings;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.ui.jface.internal.launch.GenerationLaunchMainTab;
import com.mia.studio.generation.ui.jface.internal.launch.api.IGeneratorInfoGroup;
import com.mia.studio.generation.ui.jface.internal.launch.api.IModelInfoGroup;

import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import scriptor.generic.kernel.MetamodelScriptsManager;

/**
* Gere l'onglet principal de configuration de la generation unitaire.
*/
public class UnitGenerationLaunchMainTab
extends GenerationLaunchMainTab {

	/**
	 * Constructeur.
	 */
	public UnitGenerationLaunchMainTab( final ILaunchConfigurationDialog dialog ) {
		super(dialog);
		
	}

	@Override
	protected IGeneratorInfoGroup createGeneratorInfoGroup( final Composite container ) {
		return new UnitGeneratorInfoGroup( container, SWT.NONE, getLaunchConfigurationDialog() ) {
			@Override
			protected void bundleSymbolicNameChanged( final String bundleSymbolicName, final MSPackage preservingArtifact ) {

				// The inherited handling runs first; the model group is then brought in line with
				// the new bundle.
				super.bundleSymbolicNameChanged( bundleSymbolicName, preservingArtifact );

				// The model group may not exist yet when this callback fires, so nothing is
				// propagated until it has been created.
				if ( UnitGenerationLaunchMainTab.this.getModelInfoGroup() != null ) {
					// An empty bundle name clears the metamodel; otherwise the name is read from
					// the scripts manager, and is left unchanged when there is none.
					if ( Strings.isEmpty( bundleSymbolicName ) )
						UnitGenerationLaunchMainTab.this.getModelInfoGroup().setMetamodel( "" ); //$NON-NLS-1$
					else {
						MetamodelScriptsManager scriptsManager = getMetamodelScriptsManager();

						if ( scriptsManager != null )
							UnitGenerationLaunchMainTab.this.getModelInfoGroup().setMetamodel( scriptsManager.getMetamodelDefinition().getName() );

						// Links are enabled only if an applicable meta object is already chosen;
						// this branch never disables them.
						if ( getApplicableMetaObject() != null ) 
							UnitGenerationLaunchMainTab.this.getModelInfoGroup().setEnabledAllLinks(true);
					}

					// The bundle name reaches the model group whether it is empty or not.
					UnitGenerationLaunchMainTab.this.getModelInfoGroup().setBundleSymbolicName( bundleSymbolicName );
				}
			}
			@Override
			protected void applicableTypeChanged( final SelectionChangedEvent event ) {

				super.applicableTypeChanged( event );

				if ( UnitGenerationLaunchMainTab.this.getModelInfoGroup() != null ) {
					// The model group gets the new meta object, and links are enabled only when
					// both a bundle name and a meta object are set; a null meta object, for
					// example, disables them.
					UnitGenerationLaunchMainTab.this.getModelInfoGroup().setMetaObject( getApplicableMetaObject() );
					UnitGenerationLaunchMainTab.this.getModelInfoGroup().setEnabledAllLinks(getBundleSymbolicName() != null && getApplicableMetaObject() != null);
				}
			}

		};
	}

	@Override
	protected IModelInfoGroup createModelInfoGroup( final Composite container ) {
		// The tab passes itself so the model group can reach the main tab.
		return new UnitModelInfoGroup( container, SWT.NONE, getLaunchConfigurationDialog(), this );
	}

	@Override
	public UnitModelInfoGroup getModelInfoGroup() {
		// The cast holds because createModelInfoGroup returns a UnitModelInfoGroup; returning
		// another type there would make this throw ClassCastException.
		return (UnitModelInfoGroup) super.getModelInfoGroup();
	}

	@Override
	public UnitGeneratorInfoGroup getGeneratorInfoGroup() {
		// Same rule as above: it relies on createGeneratorInfoGroup building a
		// UnitGeneratorInfoGroup.
		return (UnitGeneratorInfoGroup) super.getGeneratorInfoGroup();
	}

}
