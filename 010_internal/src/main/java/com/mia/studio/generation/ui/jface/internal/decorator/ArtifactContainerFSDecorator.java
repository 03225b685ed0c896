/*
 * Decorates workspace resources whose location URI uses the "miaStudioArtifactStore" scheme. The
 * URI is resolved through EFS to a file store, and the store's runtime type picks the label and
 * icon. decorateText turns an artifact store holding a generation artefact into "metamodel name -
 * artefact name". decorateImage asks getStoreImage for an icon, then overlays an error or warning
 * decoration from the highest problem severity on the resource or any descendant. Whenever nothing
 * matches or an exception occurs, the incoming text or image is returned unchanged. The static
 * image helpers hold no state, so callers can use them without a decorator instance.
 */
package com.mia.studio.generation.ui.jface.internal.decorator;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.ErrorStatus;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.artefact.metamodel.generation.MSProfile;
import com.mia.studio.generation.core.internal.fs.ArtifactContainerStore;
import com.mia.studio.generation.core.internal.fs.ArtifactStore;
import com.mia.studio.generation.core.internal.fs.CategoryStore;
import com.mia.studio.generation.core.internal.fs.KindStore;
import com.mia.studio.generation.core.internal.fs.MetaObjectStore;
import com.mia.studio.generation.core.internal.fs.PackageElementStore;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;

import java.net.URI;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class ArtifactContainerFSDecorator implements ILabelDecorator {

  /*
   * @see org.eclipse.jface.viewers.ILabelDecorator#decorateText(java.lang.String, java.lang.Object)
   */
  public String decorateText(String text, Object element) {
    // Starting from the given text means every path that does not reach the artefact branch
    // returns the label unchanged.
    String result = text;
    // The element must be an IResource: this cast sits before the try block, so any other element
    // type raises ClassCastException to the caller instead of returning the text.
    IResource resource = (IResource) element;
    IFileStore store = null;
    URI uri = null;
    try {
      uri = resource.getLocationURI();
      // A null location or any other scheme skips decoration, so ordinary workspace files keep
      // their plain label.
      if (uri != null && "miaStudioArtifactStore".equals(uri.getScheme())) {
        store = EFS.getStore(uri);
        if (store instanceof ArtifactStore) {
          ArtifactStore aStore = (ArtifactStore) store;
          MSArtefact artefact = aStore.getArtefact();
          if (artefact instanceof MSGenerationArtefact) {
            MSGenerationArtefact gArtefact = (MSGenerationArtefact) artefact;
            // For example, a generation artefact with metamodel name "UML" and name "Core" is
            // labelled "UML - Core"; other artefact types keep the original text.
            result = gArtefact.getMetamodelName() + " - " + gArtefact.getName();
          }
        }
      }
    } catch (Exception ex) {}
    return result;
  }

  /*
   * @see org.eclipse.jface.viewers.ILabelDecorator#decorateImage(org.eclipse.swt.graphics.Image,
   * java.lang.Object)
   */
  public Image decorateImage(Image image, Object element) {
    // Null means "no icon of our own"; the fallback at the end swaps it for the incoming image.
    Image result = null;
    try {
      // Here the cast is inside the try, so a non-resource element ends in the outer catch and
      // gets the original image back.
      IResource resource = (IResource) element;
      URI uri = resource.getLocationURI();
      if (uri != null && "miaStudioArtifactStore".equals(uri.getScheme())) {
        IFileStore store = null;
        try {
          // If the store cannot be resolved, the failure is only written as a debug message and
          // store stays null; getStoreImage(null) then yields null, because null matches no
          // instanceof test.
          store = EFS.getStore(uri);
        } catch (CoreException e) {
          DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), e.getMessage());
        }
        result = getStoreImage(store);
        // Problem overlays are only added on top of an icon this class produced, never on the
        // incoming image.
        if (result != null && store != null) {
          try {
            // With DEPTH_INFINITE and subtypes included, a container shows an error when any
            // marker of a problem subtype anywhere below it has error severity. Info severity, or
            // no markers at all, leaves the base icon undecorated.
            int maxSeverity = resource.findMaxProblemSeverity(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
            if (maxSeverity == IMarker.SEVERITY_ERROR) {
              // The key pairs the store's class name with "[err]" or "[warn]", so the two variants
              // get distinct keys while every store of one class shares them.
              result = GenerationImageUtils.addErrorDecoration(result, store.getClass().getName() + "[err]",
                  ErrorStatus.Error);
            } else if (maxSeverity == IMarker.SEVERITY_WARNING) {
              result = GenerationImageUtils.addErrorDecoration(result, store.getClass().getName() + "[warn]",
                  ErrorStatus.Warning);
            }
          } catch (CoreException ce) {
          	// A failed marker lookup is logged as a warning and the store icon is kept without an
          	// overlay.
          	MiaStudioLogger.logWarning(ce, GenerationUiJfacePlugin.getDefault());
          }
        }
      }
    } catch (Exception ex) {}
    // Covers both non-matching URIs and store types that getStoreImage does not know.
    if (result == null) {
      result = image;
    }
    return result;
  }

  /*
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
   */
  public void dispose() {
  }

  /*
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object,
   * java.lang.String)
   */
  public boolean isLabelProperty(Object element, String property) {
    // Returning true tells viewers that a change to any property may alter the label, so every
    // property update triggers redecoration.
    return true;
  }

  /*
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
   */
  public void addListener(ILabelProviderListener listener) {
  }

  /*
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
   */
  public void removeListener(ILabelProviderListener listener) {
  }

  /**
   * Loads the directory icon and overlays the logo at the top right; the "[vstore]" suffix gives
   * the overlaid result a key distinct from the plain directory icon.
   */
  public static Image getContainerImage() {
    Image result = null;
    result = GenerationImageUtils.getImage("icons/full/eview16/directory.gif");
    result = ImageUtils.getOverlayImage("com.mia.studio.generation.ui.jface", "icons/full/eview16/directory.gif[vstore]",
        result, GenerationImageUtils.getImageDescriptor("icons/full/ovr16/logo.gif"), IDecoration.TOP_RIGHT);
    return result;
  }

  public static Image getArtifactImage(IFileStore store) {
    Image result = null;
    // The caller must pass an ArtifactStore, because the cast fails for any other store.
    MSArtefact artifact = ((ArtifactStore) store).getArtefact();
    // Only profiles and packages get an icon; any other artefact returns null, and decorateImage
    // then falls back to the viewer's own image.
    if (artifact instanceof MSProfile)
      result = GenerationImageUtils.getImage("icons/full/obj16/profile.gif");
    else if (artifact instanceof MSPackage)
      result = GenerationImageUtils.getImage("icons/full/obj16/package_obj.gif");
    return result;
  }

  /**
   * Dispatches on the concrete store class to the matching icon helper. A null store or an
   * unlisted store type falls through to null.
   */
  public static Image getStoreImage(IFileStore store) {
    Image result = null;
    if (store instanceof ArtifactContainerStore)
      result = getContainerImage();
    else if (store instanceof ArtifactStore)
      result = getArtifactImage(store);
    else if (store instanceof MetaObjectStore) {
      result = ImageUtils.getMetaObjectImage();
    } else if (store instanceof CategoryStore) {
      result = GenerationImageUtils.getImage("icons/full/eview16/category.gif");
    } else if (store instanceof KindStore) {
      // The kinds icon is looked up by the store's name rather than by its class.
      result = GenerationImageUtils.getKindsImage(((KindStore) store).getName(), false);
    } else if (store instanceof PackageElementStore) {
      PackageElementStore pkgStore = (PackageElementStore) store;
      // A package element's icon follows its element kind, so elements of one kind share an icon.
      result = GenerationImageUtils.getKindImage(pkgStore.getElementKind());
    }
    
    return result;
  }


}
