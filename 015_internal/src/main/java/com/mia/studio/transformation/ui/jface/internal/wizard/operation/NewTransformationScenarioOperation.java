/*
 * Creates a scenario file and, when a source rule set is given, fills the new scenario before it
 * is written so that it calls that rule set. customizeModel reads the rule set's content and hands
 * it to initScenarioFromRuleSet. The inherited operation then writes and registers the result.
 */
package com.mia.studio.transformation.ui.jface.internal.wizard.operation;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.util.EcoreUtil;

import scriptor.trans.common.DirectionKind;
import scriptor.trans.io.UnitElementType;
import scriptor.trans.io.model.BasicModelDeclaration;
import scriptor.trans.io.model.BasicProjectUnit;
import scriptor.trans.io.model.BasicRuleSet;
import scriptor.trans.io.model.BasicScenario;
import scriptor.trans.io.model.BasicScenarioIOElement;
import scriptor.trans.io.model.BasicScenarioRuleSetCall;
import scriptor.trans.io.model.BasicUnitModelFactory;

public class NewTransformationScenarioOperation extends
		AbstractNewTransformationArtefactOperation {

	/**
	 * Rule set to seed the scenario from; null leaves the scenario as it was passed in.
	 */
	private final MSRuleSet fInitFrom;
	
	public NewTransformationScenarioOperation(
			IFile location, BasicScenario scenario, MSRuleSet initFrom) {
		super(location, scenario);
		fInitFrom = initFrom;
	}
	
	@Override
	protected void customizeModel(BasicProjectUnit model, IProgressMonitor monitor) {
		
		super.customizeModel(model, monitor);
		
		// A failed read is logged and the scenario is still written, only without the rule set
		// content; a null result is skipped the same way.
		if (fInitFrom != null) {
			try {
				
				BasicRuleSet ruleSet = (BasicRuleSet) ITransformationArtefactUtils.INSTANCE.readContent( 
						fInitFrom , new UnitElementType[0] );
				
				if (ruleSet != null) {
					initScenarioFromRuleSet( (BasicScenario) model , ruleSet );
				}
				
			} catch (CoreException ex) {
				MiaStudioLogger.logError( ex , TransformationUiJfacePlugin.getDefault() );
			}
		}
		
	}

	/**
	 * Builds the scenario in a fixed order: copies of the rule set's model declarations, a load
	 * element for each IN or INOUT declaration, one call to the rule set that maps every declared
	 * model ID in declaration order, and a non-load element for each OUT or INOUT declaration. For
	 * declarations A (IN) and B (OUT) this gives load A, then a call mapping A and B, then a
	 * non-load element for B.
	 */
	private static void initScenarioFromRuleSet(
			BasicScenario model, BasicRuleSet ruleSet) {
	
		for (BasicModelDeclaration modelDeclaration: ruleSet.getModelDeclarations()) {
			// Copies are added because adding the originals to another containment list would move
			// them out of the rule set.
			model.getModelDeclarations().add( 
					EcoreUtil.copy( modelDeclaration ) );
		}
		
		for (BasicModelDeclaration modelDeclaration: model.getModelDeclarations()) {
			
			if (DirectionKind.IN.equals( modelDeclaration.getDirection()) || 
					DirectionKind.INOUT.equals( modelDeclaration.getDirection() )) {
				
				BasicScenarioIOElement loadElement = BasicUnitModelFactory.eINSTANCE.createScenarioIOElement();
				loadElement.setLoad( true );
				loadElement.setModelID( modelDeclaration.getModelID() );
				loadElement.setScenario( model );
				
			}
		}
		
		BasicScenarioRuleSetCall call = BasicUnitModelFactory.eINSTANCE.createScenarioRuleSetCall();
		call.setName( ruleSet.getName() );
		call.setScenario( model );
		
		for (BasicModelDeclaration modelDeclaration: model.getModelDeclarations()) {
			call.getModelMapping().add( modelDeclaration.getModelID() );
		}
		
		for (BasicModelDeclaration modelDeclaration: model.getModelDeclarations()) {
			
			if (DirectionKind.OUT.equals( modelDeclaration.getDirection()) || 
					DirectionKind.INOUT.equals( modelDeclaration.getDirection() )) {
				
				BasicScenarioIOElement loadElement = BasicUnitModelFactory.eINSTANCE.createScenarioIOElement();
				loadElement.setLoad( false );
				loadElement.setModelID( modelDeclaration.getModelID() );
				loadElement.setScenario( model );
				
			}
		}
		
	}
	
}
