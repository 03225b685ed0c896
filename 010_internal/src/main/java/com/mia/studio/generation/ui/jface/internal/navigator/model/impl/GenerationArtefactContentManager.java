/*
 * Supplies the navigator with display and behaviour for generation artefacts: it accepts only
 * generation artefacts, builds their icons and styled labels, labels dependencies on them, adapts
 * workspace files to artefacts and forwards open, refresh and removal events to the matching
 * helpers. Children under an artefact file become meta-object nodes only when the virtual-resource
 * tree preference is on. The action provider is created lazily and then shared for the lifetime of
 * this manager.
 */
package com.mia.studio.generation.ui.jface.internal.navigator.model.impl;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactContentManager;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactDependencyNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactFileNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.navigator.model.impl.AbstractNodeContainer;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackageSystem;
import com.mia.studio.generation.artefact.metamodel.generation.MSProfile;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;
import com.mia.studio.generation.core.internal.fs.PackageImageCache;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.adapter.ArtefactFileAdapterFactory;
import com.mia.studio.generation.ui.jface.internal.navigator.PkgActionProvider;
import com.mia.studio.generation.ui.jface.internal.navigator.model.GenerationNodeFactory;
import com.mia.studio.generation.ui.jface.internal.navigator.viewer.NodeOpener;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.navigator.CommonActionProvider;

/**
 * Implementation of the ArtefactContentManager used to handle generation packages
 * that are stored as artefacts.
 */
public class GenerationArtefactContentManager implements ArtefactContentManager
{
  /**
   * Created on first request by getActionProvider and reused afterwards.
   */
  private PkgActionProvider fActionProvider;

  @Override
  public Node createChildElement(ArtefactFileNode parent, IResource virtualResource)
  {
    Node result = null;
    // With the preference off no child is created and null is returned for every resource.
    if (AbstractNodeContainer.isFSEnabledForArtifactsSubElements())
    {
      result = GenerationNodeFactory.INSTANCE.createMetaObject(parent, virtualResource);
    }

    return result;
  }

  @Override
  public boolean canHandle(MSArtefact artefact)
  {
    return artefact instanceof MSGenerationArtefact;
  }

  @Override
  public Image getImage(MSArtefact artefact)
  {
    String basePath;

    // Profiles get their own icon; every other generation artefact uses the package icon.
    if (artefact instanceof MSProfile)
    {
      basePath = "icons/full/obj16/profile.gif";
    }
    else
    {
      basePath = "icons/full/obj16/package_obj.gif"; //$NON-NLS-1$
    }
    Image result = GenerationImageUtils.getImage(basePath);

    // The base path is passed along with the image when adding the logo overlay at the bottom
    // right.
    result = ImageUtils.addLogoOverlay(basePath, result, IDecoration.BOTTOM_RIGHT);

    return result;
  }

  @Override
  public StyledString getLabel(MSArtefact artefact)
  {
    StyledString result = new StyledString();

    // Unchecked cast: callers must only pass artefacts accepted by canHandle, otherwise a
    // ClassCastException is thrown.
    MSGenerationArtefact msArtefact = (MSGenerationArtefact) artefact;

    // Label parts are appended in order: gray metamodel name and separator, the name (gray for
    // package systems), then an extends suffix; for metamodel M and name P extending Q this gives
    // 'M - P (extends Q)'.
    if (!TextUtil.isEmpty(msArtefact.getMetamodelName()))
    {
      result.append(msArtefact.getMetamodelName(), Node.GRAY_STYLE);
      result.append(" - "); //$NON-NLS-1$
    }
    if (!TextUtil.isEmpty(msArtefact.getName()))
    {
      if (msArtefact instanceof MSPackageSystem)
      {
        result.append(msArtefact.getName(), Node.GRAY_STYLE);
      }
      else
      {
        result.append(msArtefact.getName());
      }
    }
    if (msArtefact instanceof MSPackage)
    {
      if (!TextUtil.isEmpty(((MSPackage) msArtefact).getExtendedPackage()))
      {
        result.append(" ("); //$NON-NLS-1$
        result.append("extends ", Node.BOLD_STYLE); //$NON-NLS-1$
        result.append(((MSPackage) msArtefact).getExtendedPackage());
        result.append(")"); //$NON-NLS-1$
      }
    }

    // If every part was empty, the workspace file name is shown in error style, or '(invalid)'
    // when no file is found.
    if (result.length() == 0)
    {
      IFile file = IArtefactUtils.INSTANCE.getWorkspaceFile(artefact);

      if (file != null)
      {
        result.append(file.getName(), Node.ERROR_STYLE);
      }
      else
      {
        result.append("(invalid)", Node.ERROR_STYLE); //$NON-NLS-1$
      }
    }

    return result;
  }

  @Override
  public void aboutToRefresh(MSArtefact artefact)
  {
    if (artefact instanceof MSPackage)
    {
      // Only packages have a cached image released before refresh; other artefacts need nothing
      // here.
      PackageImageCache.releaseImage((MSPackage) artefact);
    }
  }

  @Override
  public void openInEditor(Node element)
  {
    // Perform default opening
    NodeOpener.openInEditor(element, null);
  }

  @Override
  public Object adapt(Object adaptable, Class<?> adapterType)
  {
    Object result = null;

    // Only workspace files requested as MSArtefact or a subtype of it are handled; any other pair
    // returns null.
    if (adaptable instanceof IFile && MSArtefact.class.isAssignableFrom(adapterType))
    {
      result = ArtefactFileAdapterFactory.getArtefact(adaptable);
    }

    return result;
  }

  @Override
  public CommonActionProvider getActionProvider()
  {
    if (this.fActionProvider == null)
    {
      this.fActionProvider = new PkgActionProvider();
    }
    return this.fActionProvider;
  }

  @Override
  public void artefactFileRemoved(MSArtefact artefact, IFile resource)
  {
    try
    {
      // A CoreException from unregistering is logged and swallowed, so removal handling does not
      // throw it to the caller.
      IGenerationArtefactUtils.INSTANCE.unregisterArtefact(resource);
    }
    catch (CoreException e)
    {
      MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
    }
  }

  /**
   * Cached preference telling whether artefact sub-elements are shown as a virtual resources tree.
   */
  private static Boolean fsEnabledForArtifactsSubElements = null;

  /**
   * Reads the preference once and caches it in the static field; after the first call the cached
   * value is returned and later preference changes are not picked up.
   */
  public static boolean isFSEnabledForArtifactsSubElements()
  {
    if (fsEnabledForArtifactsSubElements == null)
    {
      IPreferenceStore prefs = MiaCommonUiJfacePlugin.getDefault().getPreferenceStore();
      // Defaults to false, so a missing preference store still leaves a non-null cached value.
      fsEnabledForArtifactsSubElements = Boolean.FALSE;
      if (prefs != null)
      {
        fsEnabledForArtifactsSubElements = prefs.getBoolean("ComputeArtefactsElementsVirtualResourcesTree");
      }
    }
    return fsEnabledForArtifactsSubElements;
  }

  @Override
  public StyledString decorateDependency(ArtefactDependencyNode dependency)
  {
    MSArtefact artefact = dependency.getArtefact();
    StyledString result;

    // Generation artefacts are labelled like getLabel, except that a system dependency shows
    // 'System' in place of the artefact name; other artefacts keep the dependency's own label.
    if (artefact instanceof MSGenerationArtefact)
    {
      result = new StyledString();

      MSGenerationArtefact msArtefact = (MSGenerationArtefact) artefact;

      if (!TextUtil.isEmpty(msArtefact.getMetamodelName()))
      {
        result.append(msArtefact.getMetamodelName(), Node.GRAY_STYLE);
        result.append(" - "); //$NON-NLS-1$
      }
      if (dependency.isSystem())
      {
        result.append("System", Node.SYSTEM_STYLE);
      }
      else
      {
        if (!TextUtil.isEmpty(msArtefact.getName()))
        {
          result.append(msArtefact.getName());
        }
      }
      if (msArtefact instanceof MSPackage)
      {
        if (!TextUtil.isEmpty(((MSPackage) msArtefact).getExtendedPackage()))
        {
          result.append(" ("); //$NON-NLS-1$
          result.append("extends ", Node.BOLD_STYLE); //$NON-NLS-1$
          result.append(((MSPackage) msArtefact).getExtendedPackage());
          result.append(")"); //$NON-NLS-1$
        }
      }

      // Same fallback as getLabel: workspace file name in error style, else '(invalid)'.
      if (result.length() == 0)
      {
        IFile file = IArtefactUtils.INSTANCE.getWorkspaceFile(artefact);

        if (file != null)
        {
          result.append(file.getName(), Node.ERROR_STYLE);
        }
        else
        {
          result.append("(invalid)", Node.ERROR_STYLE); //$NON-NLS-1$
        }
      }
    }
    else
    {
      result = dependency.getLabel();
    }
    return result;
  }

}
