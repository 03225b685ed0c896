package com.mia.studio.transformation.core.internal.registries;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.core.internal.MiaStudioTransformationCorePlugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.pde.core.plugin.IPluginAttribute;
import org.eclipse.pde.core.plugin.IPluginElement;
import org.eclipse.pde.core.plugin.IPluginExtension;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.IPluginObject;
import org.eclipse.pde.core.plugin.PluginRegistry;
import org.osgi.framework.Bundle;

import scriptor.trans.io.ProjectUnitReader;
import scriptor.trans.io.ReaderFactory;

/**
 * Base implementation for an extension based registry which can retrieve {@link MSTransformationArtefact} in eclipse target and manages workspace artifacts cataloging.<br>
 * Target related artifacts are retrieved from plugin extension points.<br>
 * Workspace related artifacts are retrieved from workspace plugins files.<br>
 * 
 */
public class BasicTransformationArtefactRegistry<T extends MSTransformationArtefact> {
  
  public static final String FILE_ATT = "file";  //$NON-NLS-1$

  /**
   * Class of artifacts handled by this manager 
   */
  private final EClass fArtifactClass;
  
  /** Extension point id */
  private final String fExtensionPoint;
  
  /** Element name used to identify element in extension point */
  private final String fElementName;
  
  /** {@code true} if manager in in target plugin context, {@code false} if in workspace plugin context */
  private final boolean fInstalled;

  /** Ordered list of existing artefacts */
  private List<T> fArtifacts;
  
  /** some warnings to be unique during session */
  private final Set<Integer> fUniqueWarningsBySession;
  
  /**
   * Constructor
   * @param artifactClass : class of artifacts handled by this registry
   * @param extensionID : extension point identifier
   * @param elementName : extension point element name used to identify element 
   * @param installed : {@code true} if manager in in target plugin context, {@code false} if in workspace plugin context
   */
  public BasicTransformationArtefactRegistry(EClass artifactClass, String extensionID, String elementName, boolean installed) {
    this.fArtifactClass = artifactClass;
    // Every registry id is prefixed with the core plugin namespace, e.g. "transformation_scenario"
    // becomes com.mia.studio.transformation.core.transformation_scenario.
    this.fExtensionPoint = "com.mia.studio.transformation.core." + extensionID; //$NON-NLS-1$
    this.fElementName = elementName;
    this.fInstalled = installed;
    this.fArtifacts = null;
    
    // Holds message hash codes; two distinct messages sharing a hash code would suppress the
    // second.
    this.fUniqueWarningsBySession = new HashSet<>();
  }
  
  /**
   * Returns the {@link MSTransformationArtefact} handled by this registry.
   * @return the {@link MSTransformationArtefact} of this registry
   */
  public List<T> getArtefacts() {
    this.updateArtefactRegistry();
    
    // Read-only view of the live list; the workspace registry replaces the list on each call, so
    // earlier views are not updated.
    return Collections.unmodifiableList(fArtifacts);
  }

  /**
   * Inits/updates the artefacts list (through extension analyze)
   */
  private void updateArtefactRegistry() {
    // Target artefacts are scanned once and cached, and rescanned only while the list is still
    // empty; workspace artefacts are rebuilt on every call.
    if (fInstalled) {
      if (fArtifacts == null || fArtifacts.isEmpty()) {
        resolveTargetArtefacts();
      }
    } else {
      resolveWorkspaceArtefacts();
    }
    
    // Guarantees a non-null list even when the extension point is missing or contributed nothing.
    if (fArtifacts == null) {
      fArtifacts = new ArrayList<>();
    }
  }

  
  /**
   * Resolves and creates all on disc installed {@link MSTransformationArtefact}.<br>
   * Artefacts are managed through extension point.
   */
  private void resolveTargetArtefacts() {
    IExtensionRegistry registry = Platform.getExtensionRegistry();
    IExtensionPoint point = registry.getExtensionPoint(fExtensionPoint);
    
    if (point != null) {
      for (IExtension extension : point.getExtensions()) {
        // get bundle context
        String bundleName = extension.getContributor().getName();
        String artifactPath = null;
        
        for (IConfigurationElement element : extension
            .getConfigurationElements()) {
          // If an extension holds several matching elements only the last file attribute is kept.
          if (fElementName.equals(element.getName())) {
            artifactPath = element.getAttribute(FILE_ATT);
          }
        }
        
        // check artifact path availability 
        if (artifactPath == null) {
          MiaStudioLogger.logError(MessageFormat
              .format(
                  "Error in initializing Mia-Studio artefacts catalog : empy artifact path in {0} extension point from {1}",
                  fExtensionPoint, bundleName),
              MiaStudioTransformationCorePlugin.getDefault());
          
        } else {
          // open artifact stream
          Bundle bundle = Platform.getBundle(bundleName);
          // Path is resolved inside the contributing bundle, relative to its root.
          URL controlURL = bundle.getResource(artifactPath);
          
          if (controlURL == null) {
            MiaStudioLogger.logError(
                MessageFormat
                    .format(
                        "Error in initializing Mia-Studio artefacts catalog : could not access {0} resource from {1}",
                        artifactPath, bundleName),
                MiaStudioTransformationCorePlugin.getDefault());
            
          } else {
            // deserialize artifact from resource
            
            try {
              ProjectUnitReader unitReader = ReaderFactory.createReader(controlURL);
              
              // create artifact
              InputStream content = controlURL.openStream();
              try {
                createArtefact(bundleName, artifactPath, content, unitReader);
              } finally {
                // Stream is closed even when reading the artefact fails; the failure is then
                // logged and the scan continues with the next extension.
                content.close();
              }
              
            } catch (Exception e) {
              MiaStudioLogger.logError(e,
                  MessageFormat
                      .format(
                          "Error in initializing Mia-Studio artefacts catalog : io exception to {0} resource from {1}",
                          artifactPath, bundleName),
                  MiaStudioTransformationCorePlugin.getDefault());
            }
          }
        }
      }
      
    } else {
      // error on plugin definition
      // XXX mia-s plugin badly initialized
      MiaStudioLogger
          .logError(
              MessageFormat
                  .format(
                      "Mia-Studio core framework badly initialized : Could Not retrieve {0} extension point.",
                      fExtensionPoint), MiaStudioTransformationCorePlugin
                  .getDefault());
    }
  }
  
  /**
   * Resolves and creates all workspace defined {@link MSTransformationArtefact}, analyzing all workspace plugins'extension points<br>
   * 
   */
  private void resolveWorkspaceArtefacts() {

    // Full rebuild: previous workspace artefacts are discarded so removed or edited plugins are
    // reflected.
    this.fArtifacts = new ArrayList<T>();
    
    // resolve plugins
    for (IPluginModelBase pluginModel : PluginRegistry.getWorkspaceModels()) {
      
      for (IPluginExtension extension : pluginModel.getExtensions().getExtensions()) {
        
        // test if it correspond to the identifier of this manager
        if (extension.getPoint().equals(fExtensionPoint)) {
          String bundleName = pluginModel.getBundleDescription().getSymbolicName();
          
          for (IPluginObject child : extension.getChildren()) {
            // Assumes every child of a plugin extension is an IPluginElement.
            IPluginElement pluginElt = (IPluginElement) child;
            
            // test if it correspond to the element used by this manager
            if (fElementName.equals(pluginElt.getName())) {
              String artifactPath = null;
              
              IPluginAttribute fileAttr = pluginElt.getAttribute(FILE_ATT);
              if (fileAttr != null) {
                artifactPath = fileAttr.getValue();
              }
              
              if (artifactPath == null) {
                // XXX mia-s plugin badly initialized : empty path in mia extension point
                String message;
                message = MessageFormat.format(
                    "Error in updating Mia-Studio artefacts catalog : empty artifact path in {0} extension from {1}",
                    fExtensionPoint, pluginModel.getInstallLocation());

                MiaStudioLogger.logError(message, MiaStudioTransformationCorePlugin.getDefault());
                
              } else {
                // resolve file path
                final IResource resource = pluginModel.getUnderlyingResource();
                // Artifact path is taken relative to the plugin project root.
                final IFile wsArtefactFile = resource.getProject().getFile(artifactPath);

                if (wsArtefactFile != null && wsArtefactFile.exists()) {
                  
                  // open artifact resource stream
                  try {
                    ProjectUnitReader reader = ReaderFactory.createReader(wsArtefactFile);
                    
                    // create artifact
                    InputStream content = wsArtefactFile.getContents();
                    try {
                      createArtefact(bundleName, artifactPath, content, reader);
                    } finally {
                      content.close();
                    }
                    
                  } catch (Exception e) {
                    MiaStudioLogger.logError(e,
                        MessageFormat.format(
                            "Error in initializing Mia-Studio artefacts catalog : io exception to {0} resource from {1}",
                            artifactPath, bundleName),
                        MiaStudioTransformationCorePlugin.getDefault());
                  }
                  
                } else {
                  // XXX manage mia-s plugin badly initialized : unresolved path in mia extension point 
                  String message;
                  message = MessageFormat.format(
                      "Error in initializing Mia-Studio artefacts catalog : could not access {0} resource from {1}",
                      artifactPath, pluginModel.getUnderlyingResource());

                  // A missing workspace file is reported only once per session, since this scan
                  // repeats on every getArtefacts call.
                  logUniqueWarning(null, message, MiaStudioTransformationCorePlugin.getDefault());
                }
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Creates a new instance of {@link MSTransformationArtefact} Class based on provided read information
   * @param symbolicName : scenario symbolic name
   * @param artifactPath : plugin relative path to source file
   * @param content : scenario stream content
   * @param reader : scenario project unit reader
   * @throws CoreException : exception during scenario instance creation
   */
  private void createArtefact(String symbolicName, String artifactPath, InputStream content, ProjectUnitReader reader) throws CoreException {
    // Unchecked cast; the reader decides the actual artefact type, not fArtifactClass.
    T newArtifact = (T) reader.readArtefact(symbolicName, artifactPath, content, null);
    DebugUtils.debug(MiaStudioTransformationCorePlugin.getDefault(), MessageFormat
        .format("New {0} initialized : {1} ", fArtifactClass.getName(), //$NON-NLS-1$
            newArtifact));

    // Creates the list lazily for the target path, where fArtifacts may still be null on the first
    // scan.
    if (fArtifacts == null) {
      fArtifacts = new ArrayList<T>();
    }

    fArtifacts.add(newArtifact);
  }
  
  /**
   * Log unique warning message to eclipse .log file<br> Messages Ids are hold in {@link #fUniqueWarningsBySession} 
   * @param throwable   : exception cause
   * @param message     : warning message
   * @param plugin      : plugin source of warning
   */
  private void logUniqueWarning(Throwable throwable, String message, Plugin plugin) {
    if (message == null) {
      return;
    }
    
    // Deduplicates on the message text hash, so the same path and plugin yield one warning for the
    // registry lifetime.
    int hashcode = message.hashCode();
    if (!fUniqueWarningsBySession.contains(hashcode)) {
      MiaStudioLogger.logWarning(throwable, message, plugin);
      fUniqueWarningsBySession.add(hashcode);
    }
  }

  /**
   * Returns the extension point identifier of this registry.
   */
  public String getExtensionPoint() {
    return this.fExtensionPoint;
  }
  
  /**
   * Creates a new instance of {@link MSTransformationArtefact} Class based on provided read information
   * @param location : file resource URI
   * @param bundleSymbolicName : scenario container bundle symbolic name
   * @param path : scenario plugin relative path
   */
  protected final T createMSArtefact(URL location, String bundleSymbolicName, String path) throws CoreException {
    T newArtifact = null;
    try {
      ProjectUnitReader unitReader = ReaderFactory.createReader(location);
      
      InputStream content = location.openStream();
      try {
        // Artefact is built without being added to the registry list.
        newArtifact = (T) unitReader.readArtefact(bundleSymbolicName, path, content, null);
        DebugUtils.debug(MiaStudioTransformationCorePlugin.getDefault(), MessageFormat
            .format("New {0} initialized on the fly: {1} ", fArtifactClass.getName(), //$NON-NLS-1$
                newArtifact));
      } finally {
        content.close();
      }
      
      return newArtifact;
      
    } catch (IOException ex) {
      throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.transformation.core", ex.getMessage()));
    }
  }
  
  /**
   * Creates a new non persistent instance of {@link MSTransformationArtefact} Class based on provided source file 
   * @param file : source file containing {@link MSTransformationArtefact}
   * @return the newly created {@link MSTransformationArtefact} based on file 
   */
  public T createNonPersistentArtefact(IFile file) throws CoreException {
    try {
      // get artefact bundle symbolic name
      String bundleSymbolicName = IProjectUtils.getBundleSymbolicName(file.getProject());
      // Converts the workspace file to a file URL so the same reader path as installed artefacts
      // is used.
      return createMSArtefact(file.getLocation().toFile().toURI().toURL(), bundleSymbolicName, file.getProjectRelativePath().toString());
      
    } catch (IOException ex) {
      throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.transformation.core", ex.getMessage()));
    }
  }
}
