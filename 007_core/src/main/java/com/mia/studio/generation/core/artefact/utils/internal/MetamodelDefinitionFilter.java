/*
 * Accepts packages whose metamodel is a given metamodel or any metamodel it uses, directly or
 * transitively. The constructor computes that used-metamodel closure once. Each accept call
 * resolves the package's metamodel by name through the shared scriptor and checks it against both
 * the given metamodel and the closure.
 */
package com.mia.studio.generation.core.artefact.utils.internal;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.MiaCommonCorePlugin;
import com.mia.studio.common.core.artefact.utils.IArtefactFilter;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.eclipse.emf.common.util.UniqueEList;

/**
 * IArtefactFilter for generation metapackage.
 * 
 */
public class MetamodelDefinitionFilter extends IArtefactFilter.Default {

	private final List<MetamodelDefinition> usedMetamodels;
	private final MetamodelDefinition metamodel;

	public MetamodelDefinitionFilter(MetamodelDefinition metamodel) {
		super();
		this.usedMetamodels = getUsedMetamodels(metamodel);
		this.metamodel = metamodel;
	}

	@Override
	public boolean accept(MSArtefact artefact) {
		
		boolean result = false;
		// A null metamodel makes the filter reject everything, and the closure is then empty too.
		if(metamodel!=null){
			final MetamodelDefinition targetMetamodel = getArtefactMetamodel((MSPackage)artefact);
			result = targetMetamodel!=null && 
			(this.metamodel.equals(targetMetamodel) || usedMetamodels.contains(targetMetamodel));
		}
		
		return result;
	}

	/**
	 * Walks the uses graph depth-first with a stack, starting from the direct uses, and returns a
	 * read-only list; the contains check stops cycles, e.g. with A using B and B using A, starting
	 * at A: B is popped and added, A is pushed, popped and added, then B is already listed so the
	 * walk ends with both.
	 */
	private static List<MetamodelDefinition> getUsedMetamodels(MetamodelDefinition metamodel) {
		List<MetamodelDefinition> usedMetamodels= new  UniqueEList.FastCompare();
		usedMetamodels= new  UniqueEList.FastCompare();
		if(metamodel!=null){
			Stack <MetamodelDefinition> stack= new Stack();
			stack.addAll(metamodel.getUsedMetamodels());
			
			while(!stack.isEmpty()){
				final MetamodelDefinition def = stack.pop();
				usedMetamodels.add(def);
				for (MetamodelDefinition usedMetamodel : def.getUsedMetamodels()) {
					if(!usedMetamodels.contains(usedMetamodel)){
						stack.push(usedMetamodel);
					}
				}
			}
		}
		
		return Collections.unmodifiableList(usedMetamodels);
	}
	

	/**
	 * Lookup failures are logged and give null, which accept treats as a rejection.
	 */
	private static MetamodelDefinition getArtefactMetamodel(MSGenerationArtefact artefact) {
		MetamodelDefinition metamodel = null;
		final String metamodelName = artefact.getMetamodelName();
		try {
			metamodel = IScriptorFactory.INSTANCE.getScriptor().getMetaModelRepository().getMetamodel(metamodelName);
		} catch (Exception e) {
			MiaStudioLogger.logError(e, MessageFormat.format("Unable to find the metamodel {0}", metamodelName), //$NON-NLS-1$
					MiaCommonCorePlugin.getDefault());
		}
		return metamodel;
	}

}
