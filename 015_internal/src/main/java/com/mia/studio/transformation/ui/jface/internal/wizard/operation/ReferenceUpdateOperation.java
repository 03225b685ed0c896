/*
 * Rewrites references inside imported transformation artefacts so that they point to units renamed
 * during import. run reads each target artefact's content and renames matching rule set calls in
 * scenarios and in rule set rule trees. It renames matching imports in every unit and writes the
 * content back only when something changed.
 */
package com.mia.studio.transformation.ui.jface.internal.wizard.operation;

import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;

import java.util.List;
import java.util.Stack;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

import scriptor.trans.io.UnitElementType;
import scriptor.trans.io.model.BasicImport;
import scriptor.trans.io.model.BasicProjectUnit;
import scriptor.trans.io.model.BasicRule;
import scriptor.trans.io.model.BasicRuleSet;
import scriptor.trans.io.model.BasicRuleSetCall;
import scriptor.trans.io.model.BasicScenario;
import scriptor.trans.io.model.BasicScenarioElement;
import scriptor.trans.io.model.BasicScenarioRuleSetCall;

public class ReferenceUpdateOperation {
	
	/**
	 * Pairs the unit name that references still use with the artefact registered under the new
	 * name.
	 */
	public static class RenamedUnit {

		private final String oldName;
		private final MSTransformationArtefact artefact;
		
		public RenamedUnit( String oldName , MSTransformationArtefact artefact ) {
			this.oldName = oldName;
			this.artefact = artefact;
		}
		
		public String getOldName() {
			return oldName;
		}
		
		public MSTransformationArtefact getArtefact() {
			return artefact;
		}
		
	}
	
	private final List<MSTransformationArtefact> fTargetArtifacts;
	private final List<RenamedUnit> fRenamedUnits;
	
	public ReferenceUpdateOperation(List<MSTransformationArtefact> targetArtifacts, List<RenamedUnit> renamedUnits) {
		fTargetArtifacts = targetArtifacts;
		fRenamedUnits = renamedUnits;
	}
	
	public void run(IProgressMonitor aMonitor) throws CoreException {
	
		SubMonitor monitor = SubMonitor.convert( aMonitor , fTargetArtifacts.size() );
		
		for (MSTransformationArtefact importedArtefact: fTargetArtifacts) {
			updateReferencesToRenamedUnits( importedArtefact , fRenamedUnits );
			monitor.worked( 1 );
		}
		
	}
	
	private static void updateReferencesToRenamedUnits( MSTransformationArtefact artefact , List<RenamedUnit> renamedUnits) throws CoreException {

		boolean modified = false;
		
		BasicProjectUnit unit = ITransformationArtefactUtils.INSTANCE.readContent( 
				artefact , 
				new UnitElementType[0] );
		
		// Scenario elements are checked only when they are rule set calls; units that are neither
		// scenarios nor rule sets have only their imports checked.
		if (unit instanceof BasicScenario) {
			
			BasicScenario scenario = (BasicScenario) unit;
			
			for (BasicScenarioElement element: scenario.getElements()) {
				
				BasicScenarioRuleSetCall call = null;
				
				String ruleSetNewName = null;
				
				if (element instanceof BasicScenarioRuleSetCall) {
					call = (BasicScenarioRuleSetCall) element;
				} 
				
				if (call != null) {
					ruleSetNewName = getNewName(call.getName() , renamedUnits , MSRuleSet.class);
				} 
				
				if (ruleSetNewName != null && call != null) {
					call.setName( ruleSetNewName );
					modified = true;
				}
				
			}
			
		} else if (unit instanceof BasicRuleSet) {
			
			BasicRuleSet ruleSet = (BasicRuleSet) unit;
			
			// Walks the rule tree from the root with an explicit stack, so nested sub-rules at any
			// depth are visited without recursion.
			Stack<BasicRule> stack = new Stack<BasicRule>();
			
			stack.add( ruleSet.getRootRule() );
			
			while (!stack.isEmpty()) {
				
				BasicRule rule = stack.pop();
				
				if (rule instanceof BasicRuleSetCall) {
					
					BasicRuleSetCall call = (BasicRuleSetCall) rule;
					String newName = getNewName( call.getName() , renamedUnits , MSRuleSet.class );
					
					if (newName != null) {
						modified = true;
						call.setName( newName );
					}
					
				}
				
				stack.addAll( rule.getSubRules() );
				
			}
			
		}
				
		// Import names are matched only against renamed service sets, while the call names above
		// are matched only against renamed rule sets.
		for (BasicImport imp: unit.getImports()) {
			
			String newName = getNewName( imp.getName() , renamedUnits , MSServiceSet.class );
			
			if (newName != null) {
				imp.setName( newName );
				modified = true;
			}
			
		}
		
		// Content is written back only if at least one name changed, so unaffected artefacts are
		// not rewritten.
		if (modified) {
			
			ITransformationArtefactUtils.INSTANCE.writeContent( 
					artefact , 
					unit );
			
		}
		
	}

	/**
	 * Returns the current name of the renamed artefact whose old name equals name and whose
	 * artefact is of the given kind, or null when name is null or nothing matches. The whole list
	 * is scanned and the last match wins: if two imported files both held a unit Foo and became
	 * Foo_0 and Foo_1, Foo maps to Foo_1.
	 */
	private static String getNewName(String name, List<RenamedUnit> renamedUnits , Class<?> kind) {
		String result = null;
		if (name != null) {
			for (RenamedUnit renamedUnit: renamedUnits) {
				if (name.equals( renamedUnit.getOldName() ) 
						&& kind.isInstance( renamedUnit.getArtefact() )) {
					result = renamedUnit.getArtefact().getName();
				}
			}
		}
		return result;
	}
	
}
