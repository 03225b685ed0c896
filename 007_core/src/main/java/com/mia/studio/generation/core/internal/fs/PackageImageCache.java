package com.mia.studio.generation.core.internal.fs;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.MiaStudioGenerationCorePlugin;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

import scriptor.generic.io.PackageReader;
import scriptor.generic.io.PackageReader.ElementType;
import scriptor.generic.packages.BasicPackage;

/**
 * Caches the package image model.<br>
 * Does the job of joining requests to a same package.<br>
 * <b>Since cached images are shared, caller must take care 
 * NEVER to modify the image.</b>
 * 
 */
public final class PackageImageCache {


    /**
     * Defines the element types to read
     * when constructing the package.
     */
    private static final PackageReader.ElementType[] TYPES = {
            /* Scenario */
            ElementType.Scenario,

            /* Generation */
            ElementType.ServiceCall, ElementType.GenerationStep,

            /* Macro
             * Script
             * Service
             */
            ElementType.Parameter, ElementType.Macro, ElementType.Property, ElementType.Template,
            ElementType.Service,

            /* Action-Completion */
            ElementType.PreAction, ElementType.PostAction, ElementType.PostWriteAction, ElementType.PostCondition,};


    /** Singleton instance */
    private static final PackageImageCache INSTANCE = new PackageImageCache();



    /**
     * Returns the image for the specified package
     * 
     * @param msPackage The package to request image for a package
     * 
     * @return A cached image, or <code>null</code> if the package isn't
     *         readable/visible.
     */
    public static BasicPackage requestImage(MSPackage msPackage) {
        return INSTANCE.getImage(msPackage);
    }

    /**
     * Discards the cached image for the specified package
     * 
     * @param msPackage The package to request discard
     */
    public static void releaseImage(MSPackage msPackage) {
        INSTANCE.discardImage(msPackage);
    }

    /**
     * Releases all images of the specified bundle
     * 
     * @param bundleSymbolicName
     */
    public static void releaseImages(String bundleSymbolicName) {
        INSTANCE.discardImages(bundleSymbolicName);
    }



    /** The image storage map */
    private final Map<String, BasicPackage> fImageMap = new HashMap<String, BasicPackage>();

    /**
     * Requests the image for a package
     * @param aMsPkg The package
     * @return The cached package image
     */
    private BasicPackage getImage(MSPackage aMsPkg) {
        BasicPackage pkg = null;
        // Lookup, read and insert all happen under one lock, so concurrent requests for the same
        // package wait for a single read instead of reading twice; all other package reads also
        // wait during that time.
        synchronized (this) {
            String cacheKey = getKey(aMsPkg);
            // A package with no bundle or name has no key; it is never cached and yields null.
            if (cacheKey != null) {
                pkg = fImageMap.get(cacheKey);
                if (pkg == null) {
                    // A failed read is not cached, so the next request tries the read again.
                    pkg = readImage(aMsPkg);
                    if (pkg != null) {
                        log("Caching package image of {0}", cacheKey); //$NON-NLS-1$
                        fImageMap.put(cacheKey, pkg);
                    }
                }
            }
        }
        return pkg;
    }

    /**
     * Discards the images of a package
     * @param aMsPkg The package
     */
    private void discardImage(MSPackage aMsPkg) {
        synchronized (this) {
            String cacheKey = getKey(aMsPkg);
            if (cacheKey != null) {
                if (fImageMap.remove(cacheKey) != null) {
                    log("Image of {0} successfully discarded", cacheKey); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Discards all images for the specified bundle name
     * @param aBundleSymbolicName
     */
    private void discardImages(String aBundleSymbolicName) {
        synchronized (this) {
            // Keys have the form bundle:name, so adding the colon to the prefix stops "a.b" from
            // also matching bundle "a.bc".
            String prefix = new StringBuilder().append(aBundleSymbolicName).append(':').toString();
            List<String> toRem = new LinkedList<String>();
            for (String cacheKey : fImageMap.keySet()) {
                if (cacheKey.startsWith(prefix)) {
                    toRem.add(cacheKey);
                }
            }
            // Removal happens in a second pass because removing from the map while iterating its
            // key set would throw ConcurrentModificationException.
            for (String cacheKey : toRem) {
                fImageMap.remove(cacheKey);
            }
        }
    }

    /**
     * @param msPackage
     * @return The package image
     */
    private static BasicPackage readImage(MSPackage msPackage) {
        BasicPackage pkg = null;
        try {
            pkg = IGenerationArtefactUtils.INSTANCE.readPackage(msPackage, TYPES);
        } catch (CoreException ce) {
            // Read errors are logged and turned into a null image rather than propagated.
            MiaStudioLogger.logError(ce, MiaStudioGenerationCorePlugin.getDefault());
        }
        return pkg;
    }

    /**
     * @param msPackage
     * @return The cache key
     */
    private static String getKey(MSArtefact msPackage) {
        String key = null;
        /* Check enough information to make a key */
        if ((msPackage != null) && (msPackage.getBundleSymbolicName() != null) && (msPackage.getName() != null)) {
            // For example, bundle "x.y" with package "P" gives the key "x.y:P".
            key = new StringBuilder().append(msPackage.getBundleSymbolicName()).append(':').append(msPackage.getName())
                    .toString();
        }
        return key;
    }

    /**
     * Logs a debug message
     * @param template
     * @param args
     */
    private static void log(String template, Object... args) {
        DebugUtils.debug(MiaStudioGenerationCorePlugin.getDefault());
        String logtxt = MessageFormat.format("[PackageImageCache] " + template, args); //$NON-NLS-1$
        DebugUtils.debug(MiaStudioGenerationCorePlugin.getDefault(), logtxt);
    }

}
