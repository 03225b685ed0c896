/*
 * Exposes one input or output element of an evaluation scenario as an engine parameter. Every
 * getter and setter looks up that element's EvaluationContextEntry in the launch context and reads
 * or writes its format, file, URI or model there, so the parameter holds no connector settings of
 * its own. setModel first turns a plain EMF Resource into a MiaResource through the engine's
 * Scriptor, reusing a wrapper of the same resource if one exists, and then hands it to
 * useExistingModel. The last wrapper this parameter creates is remembered so
 * clearExternalModelsCache can clear its instance caches.
 */
package com.mia.studio.transformation.core.internal.openapi;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MiaResourceFactory;
import com.mia.metamodel.NoSuchFactoryException;
import com.mia.openapi.oem.EngineException;
import com.mia.openapi.oem.TransformationParameter;
import com.mia.resource.MiaResource;
import com.mia.resource.VisibilityKind;
import com.mia.resource.internal.MiaResourceImpl;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.transformation.core.internal.MiaStudioTransformationCorePlugin;
import com.mia.studio.transformation.internal.launch.EvaluationScenarioLaunchContext;

import java.io.File;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

import scriptor.trans.Scriptor;
import scriptor.trans.rules.ContextEntryAware;
import scriptor.trans.rules.EvaluationContextEntry;
import scriptor.trans.rules.ScenarioIOElement;
import scriptor.trans.rules.ScenarioLoadModel;
import scriptor.trans.rules.ScenarioWriteModel;

/**
 * Mia parameter implementation
 *
 */
public class TransformationParameterImpl implements
    TransformationParameter {
  private final TransformationEngineImpl engine;
  private final EvaluationScenarioLaunchContext context;
  private final ScenarioIOElement element;
  
  TransformationParameterImpl(TransformationEngineImpl engine,EvaluationScenarioLaunchContext context, ScenarioIOElement element) {
    this.engine = engine;
    this.context = context;
    this.element = element;
  }
  
  public String getName() {
    // The element's toString is the parameter name, and toString below returns the same text.
    return element.toString();
  }

  public boolean isModelReader() {
    return element instanceof ScenarioLoadModel;
  }

  public boolean isModelWriter() {
    return element instanceof ScenarioWriteModel;
  }

  public MiaResourceFactory getConnector() {
    // The launch context must implement ContextEntryAware; otherwise this cast throws
    // ClassCastException, as in every other entry lookup here.
    EvaluationContextEntry entry = ((ContextEntryAware)context).getEntry(element);
    String format = entry.getFormat();
    MiaResourceFactory result = null;
    // A null or empty format yields a null connector without consulting the metamodel.
    if ((format != null) && (format.length() > 0)) {
      MetamodelDefinition metaModel = element.getMetamodel();
      try {
        result = metaModel.getFactory(format);
      } catch (NoSuchFactoryException exn) {
        DebugUtils.debug(MiaStudioTransformationCorePlugin.getDefault(), exn.getMessage());
      }
    }
    return result;
  }

  public File getFile() {
    return ((ContextEntryAware)context).getEntry(element).getFile();
  }

  public void setConnector(MiaResourceFactory connectorFactory, File file) {
    // The factory id becomes the entry format, which is the key getConnector later passes to
    // getFactory.
    setConnector(connectorFactory.getId(), file);
  }

  public void setConnector(MiaResourceFactory connectorFactory, URI uri) {
    setConnector(connectorFactory.getId(), uri);
  }
  
  public void setConnector(String format, File file) {
    EvaluationContextEntry entry = ((ContextEntryAware)context).getEntry(element);
    entry.setFormat(format);
    entry.setFile(file);
  }
  
  public void setConnector(String format, URI uri) {
    EvaluationContextEntry entry = ((ContextEntryAware)context).getEntry(element);
    entry.setFormat(format);
    entry.setURI(uri);
  }

  public void useExistingModel(MiaResource internModel) {
    EvaluationContextEntry entry = ((ContextEntryAware)context).getEntry(element);
    entry.setModel(internModel);
    entry.setUseModel(true);
  }
  
  /**
   * Defines the model format (metaModelElement identifier) of file read by this Mia parameter.
   */
  public void setModelFormat(String aFormat) {
    EvaluationContextEntry entry = ((ContextEntryAware)context).getEntry(element);

    // Update format
    entry.setFormat(aFormat);

  }
  
  /**
   * Retrieves the model format (metaModelElement identifier) of file read by this Mia parameter. 
   */
  public String getModelFormat() {
    EvaluationContextEntry entry = ((ContextEntryAware)context).getEntry(element);

    // This is the only accessor that tolerates a missing entry; it returns null instead of
    // failing.
    return (entry == null) ? null : entry.getFormat();
  }
  
  @Override
  public String toString() {
      return getName();
  }

  public void setModel(Resource model) throws EngineException {

    // Wrapping can throw EngineException before the entry is touched, so on failure the entry
    // keeps its previous model.
    MiaResource internModel = wrapExternalResource(model);
    useExistingModel(internModel);
  }

  
  /**
   * Holds only a wrapper created by this parameter; reused wrappers and models that already were
   * MiaResources never replace it, and it stays null until one is created.
   */
  private MiaResource wrappedExternalResource = null;
  
  /**
   * Creates a wrapper around external resource in order to analyze it with mia  
   * @param userModel model to wrap; returned as is if it already is a {@link MiaResource} 
   * @return mia resource which decorates userModel  
   * @throws EngineException if the current edition does not allow wrapping
   */
  private MiaResource wrapExternalResource(Resource userModel) throws EngineException {
    MiaResource wrappingResource = null;
    if (!(userModel instanceof MiaResource)) {
      Scriptor scriptor = engine.getScriptor();
      // reuse an existing wrapper of this model if there is one
      boolean alreadyWrapped = false; 
      // There is no break, so if several wrappers decorate the same resource the last one in the
      // set wins; every model in the set is cast to MiaResourceImpl.
      for (MiaResource miaResource : scriptor.getMiaResourceSet().getModels()) {
        
        if (((MiaResourceImpl)miaResource).getDecoratedResource() == userModel) {
          alreadyWrapped = true;
          wrappingResource = miaResource;
        }
      }
      if (!alreadyWrapped) {
        boolean advancedUse = scriptor.getEdition().canUseEngineAPIForAdvancedModelUse(); 
            
        if (advancedUse) {
          // A resource with no ResourceSet is first placed in a new ResourceSetImpl before it is
          // added to the Mia resource set.
          if(userModel.getResourceSet() == null) {
            ResourceSet resourceSet = new ResourceSetImpl();
            resourceSet.getResources().add(userModel);
          }
          wrappingResource = scriptor.getMiaResourceSet().addModelFromResource(element.getMetamodel(), userModel, VisibilityKind.SYSTEM);
          wrappedExternalResource = wrappingResource;
        }
        else {
          // Reached only when no wrapper exists yet; reusing a wrapper or passing a MiaResource
          // succeeds whatever the edition.
          throw new EngineException("This feature is not available with current edition.");
        }
      }
    } else {
      // MiaResource
      wrappingResource = (MiaResource)userModel;
    }
    return wrappingResource;
  }

  public void clearExternalModelsCache() {
    // Does nothing if this parameter never created a wrapper.
    if (wrappedExternalResource != null) {
      ((MiaResourceImpl)wrappedExternalResource).clearInstancesCaches();
    }
  }
}
