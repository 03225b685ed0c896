package com.mia.studio.transformation.ui.jface.internal.launch;

import com.mia.common.util.Strings;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.ui.jface.internal.launch.ILaunchInfoGroup;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;

import java.util.List;

import scriptor.trans.common.DirectionKind;
import scriptor.trans.io.model.BasicModelDeclaration;
import scriptor.trans.io.model.BasicScenario;
import scriptor.trans.io.model.BasicScenarioIOElement;

public interface IModelMappingInfoGroup extends ILaunchInfoGroup {
     
    /**
     * Set the artefact which is to be executed.
     * @param anArtefact
     */
    void setArtefact(MSTransformationScenario anArtefact);
    
    /**
     * Get the list of metamodels covered by the artefact.
     * @return a non null but possibly empty list. Never null
     */
    List<MetamodelDefinition> getMetaModels();
    
    /**
     * Get the possible uri of models to bind to the input and output elements of the scenario
     * @return a non null but possibly empty list of uri (workspace relative path). Never null
     */
    List<String> getModelURIs();
    
    /**
     * Get the list of bundles available that may register model readers
     * @return a non null but possibly empty list of bundle symbolic names. Never null
     */
    List<String> getModelReaders();
    
    /**
     * Get, for each mapping, whether its model is taken from the ITMF model manager in memory
     * @return a non null list of "true"/"false", one per mapping in order. Never null
     */
    List<String> getInMemoryOptions();
    
    /**
     * Get, for each mapping, whether its model is refreshed before use
     * @return a non null list of "true"/"false", one per mapping in order. Never null
     */
    List<String> getModelRefreshOptions();
    
    /**
     * Get, for each mapping, whether its model is saved after the transformation
     * @return a non null list of "true"/"false", one per mapping in order. Never null
     */
    List<String> getModelSaveOptions();
    
    /**
     * Get, for each mapping, whether its model is saved by moving its elements
     * @return a non null list of "true"/"false", one per mapping in order. Never null
     */
    List<String> getMoveElementsDuringSaveOptions();
    
    /**
     * Get the configuration of the executable unit in which to create the mappings.
     * @return a non null but possibly empty configuration. Never null
     */
    BasicScenario getUnit();
    
    /**
     * Set the mapping between Io elements of the scenario, model uris a model reader.
     * @param anElement the scenario element to bind
     * @param anUri the possible uri of the bound model relative to the workspace
     * @param aReaderBundleSymbolicName the name of the bundle that may contribute the model reader for the input/output 
     */
    ElementMapping addMapping(BasicScenarioIOElement anElement, String anUri, String aReaderBundleSymbolicName);
    
    
    /**
     * Binding of one scenario input/output element to a model URI and reader bundle, plus save and
     * refresh flags.
     */
    public static class ElementMapping {
    	private BasicScenarioIOElement fElement;
		private String fUri;
		private String fReader;
		private boolean fRefreshBeforeUse;
		private boolean fUseITMFModelManager;
		/**
		 * Saving after the transformation and moving elements during save are on by default;
		 * refresh and use of the ITMF model manager are off.
		 */
		private boolean fSaveModelAfterTransformation = true;
		private boolean fMoveElementsDuringSave = true;
		
		public ElementMapping() {
			
		}
		
		public BasicScenarioIOElement getElement() {
			return fElement;
		}
		
		public void setElement(BasicScenarioIOElement aScenarioIOElement) {
			fElement = aScenarioIOElement;
		}
		
		public String getUri() {
			return fUri;
		}
		
		public void setUri(String anUri) {
			fUri = anUri;
		}
		
		public String getReader() {
			return fReader;
		}
		
		public void setReader(String aReader) {
			fReader = aReader;
		}

		public void setRefreshModelBeforeUse(boolean shouldRefresh) {
			fRefreshBeforeUse = shouldRefresh;
		}
		
		public boolean refreshModelBeforeUse() {
			return fRefreshBeforeUse;
		}
		
		public boolean useITMFModelManager() {
			return fUseITMFModelManager;
		}
		
		public void setUseITMFModelManager(boolean value) {
			fUseITMFModelManager = value;
		}
		
		public boolean saveModelAfterTransformation() {
			return fSaveModelAfterTransformation;
		}
		
		public void setSaveModelAfterTransformation(boolean value) {
			fSaveModelAfterTransformation = value;
		}
		
		public boolean moveElementsDuringSave() {
			return fMoveElementsDuringSave;
		}
		
		public void setMoveElementsDuringSave(boolean value) {
			fMoveElementsDuringSave = value;
		}
		
		/**
		 * Label "reader - file", where file is the URI part after its last slash. For example
		 * reader "r" with URI "/p/m.xmi" gives "r - m.xmi". An empty part is left out, along with
		 * the separator.
		 */
		@Override
		public String toString() {
			StringBuilder text = new StringBuilder();
			String uri = getUri();
			String reader = getReader();
			if (!Strings.isEmpty(reader)) {
				text.append(reader);
			}
			if (!Strings.isEmpty(uri)) {
				if (text.length() > 0) {
					text.append(" - ");
				}
				int slash = uri.lastIndexOf('/');
				// A slash at index 0 keeps the whole URI, so "/m.xmi" is shown unchanged.
				if (slash > 0) {
					text.append(uri.substring(slash + 1));
				} else {
					text.append(uri);
				}
			}
			return text.toString();
		}

		/**
		 * @return true if a model element is defined and its direction is INOUT, false otherwise.
		 */
		public boolean isInOutModel() {
			boolean result = false;
			if (fElement.getModelID() != null) {
				for (BasicModelDeclaration modelDecl : fElement.getScenario().getModelDeclarations()) {
					if (fElement.getModelID().equals(modelDecl.getModelID())) {
						result = DirectionKind.INOUT.equals(modelDecl.getDirection());
						break;
					}
				}
			}
			return result;
		}
    }
}
