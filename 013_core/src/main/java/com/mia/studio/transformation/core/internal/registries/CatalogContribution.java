package com.mia.studio.transformation.core.internal.registries;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.artefact.metamodel.catalog.ICatalogContribution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Creating collection of all transformation artefacts (target and workspace) catlogued via mia plugins.
 * <br> Proxy simplifying following artefact registries call :<ul>
 * <li>{@link TransformationScenarioRegistry}</li>
 * <li>{@link TransformationRuleSetRegistry}</li>
 * <li>{@link TransformationServiceSetRegistry}</li>
 * </ul>
 * 
 */
public class CatalogContribution implements ICatalogContribution {

  public List<MSArtefact> getTargetArtefacts() {
	  
	// Order is scenarios, then rule sets, then service sets, each in its registry order.
	List<MSArtefact> artefacts = new ArrayList<>(TransformationScenarioRegistry.TARGET.getArtefacts());
	artefacts.addAll(TransformationRuleSetRegistry.TARGET.getArtefacts());
	artefacts.addAll(TransformationServiceSetRegistry.TARGET.getArtefacts());
	
    return Collections.unmodifiableList(artefacts);
  }

  public List<MSArtefact> computeWorkspaceArtefacts() {
	  
	// Each WORKSPACE registry rescans workspace plugins, so this call re-reads every workspace
	// artefact file.
	List<MSArtefact> artefacts = new ArrayList<>(TransformationScenarioRegistry.WORKSPACE.getArtefacts());
	artefacts.addAll(TransformationRuleSetRegistry.WORKSPACE.getArtefacts());
	artefacts.addAll(TransformationServiceSetRegistry.WORKSPACE.getArtefacts());
	
    return Collections.unmodifiableList(artefacts);
  }
}
