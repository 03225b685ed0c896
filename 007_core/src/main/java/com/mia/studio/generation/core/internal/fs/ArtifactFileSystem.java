package com.mia.studio.generation.core.internal.fs;

import java.net.URI;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileSystem;

/**
 * The "miaStudioArtifactStore" file system: "miaStudioArtifactStore:/&lt;bundle symbolic
 * name&gt;/&lt;artefact&gt;/&lt;meta-object&gt;/..." names an element of the generation artefacts of a
 * bundle (see {@link com.mia.studio.common.core.internal.utils.VirtualStoreURI}).
 * 
 */
public class ArtifactFileSystem extends FileSystem {

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.filesystem.provider.FileSystem#getStore(java.net.URI)
     */
    @Override
    public IFileStore getStore(URI uri) {
        IFileStore store = null;
        // Empty segments, from a leading, doubled or trailing slash, are skipped. The first
        // non-empty segment names the bundle and each later one is a child of the store before it.
        for (String segment : uri.getPath().split("/")) { //$NON-NLS-1$
            if (segment.length() > 0) {
                store = store == null ? new ArtifactContainerStore(segment) : store.getChild(segment);
            }
        }
        // A path with no non-empty segment, such as "/", gives the null file system's store rather
        // than null.
        return store == null ? EFS_NULL : store;
    }

    /** The store of an URI naming no bundle */
    private static final IFileStore EFS_NULL = org.eclipse.core.filesystem.EFS.getNullFileSystem().getStore(
            new org.eclipse.core.runtime.Path("/")); //$NON-NLS-1$
}
