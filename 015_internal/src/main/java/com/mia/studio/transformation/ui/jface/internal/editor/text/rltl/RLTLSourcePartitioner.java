package com.mia.studio.transformation.ui.jface.internal.editor.text.rltl;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.rules.FastPartitioner;

/**
 * RLTL Source partitioner implementation
 * 
 */
public class RLTLSourcePartitioner extends FastPartitioner {

    /**
     * Content types supported by this partitioner.
     */
    public static final String[] CONTENT_TYPES = new String[] { IDocument.DEFAULT_CONTENT_TYPE,
            RLTLContentType.CONTENT_TYPE_ID };

    /**
     * Constructor
     */
    public RLTLSourcePartitioner() {
        // Because the scanner is given a content type, every token it returns names
        // CONTENT_TYPE_ID. This is the partition type the partitioner produces.
        super(new RLTLPartitionTokenScanner(RLTLContentType.CONTENT_TYPE_ID), CONTENT_TYPES);
    }

    /**
     * Configures Service partitioner for the given document.
     * 
     * @param document
     */
    public static void install(final IDocument document) {
        final RLTLSourcePartitioner partitioner = new RLTLSourcePartitioner();
        if (document instanceof IDocumentExtension3) {
            final IDocumentExtension3 docExtension = (IDocumentExtension3)document;
            docExtension.setDocumentPartitioner(RLTLContentType.PARTITIONING, partitioner);
        } else {
            document.setDocumentPartitioner(partitioner);
        }
        partitioner.connect(document);
    }

    /**
     * @param offset
     * @param length
     * @param includeZeroLengthPartitions
     * @return the compute partitioning
     * @see org.eclipse.jface.text.rules.IDocumentPartitioner#computePartitioning(int, int)
     */
    @Override
    public ITypedRegion[] computePartitioning(final int offset, final int length,
            final boolean includeZeroLengthPartitions) {

        // the positions cache is cleared before each computation
        clearPositionCache();
        // With the cache cleared, positions are taken fresh from the document for each call
        // instead of reused from an earlier call.
        return super.computePartitioning(offset, length, includeZeroLengthPartitions);
    }
}
