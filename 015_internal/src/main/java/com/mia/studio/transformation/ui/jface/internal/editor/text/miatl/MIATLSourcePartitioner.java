/*
 * Partitions MIATL documents with MIATLPartitionTokenScanner, which lexes with MIAParser instead
 * of predicate rules. install registers a new instance under the MIATL partitioning when the
 * document supports IDocumentExtension3, or as the plain partitioner otherwise, then connects it
 * so partitions are computed.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text.miatl;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.rules.FastPartitioner;

/**
 * Partitioner for MIATL code.
 * 
 */
public class MIATLSourcePartitioner extends FastPartitioner {

    /**
     * The valid content types
     */
    public static final String[] CONTENT_TYPES = { IDocument.DEFAULT_CONTENT_TYPE, MIATLContentType.CONTENT_TYPE_ID };

    /**
     * Ctor
     */
    public MIATLSourcePartitioner() {
        // Because a content type is passed, the scanner marks each recognised token with the MIATL
        // content type id, which FastPartitioner takes as that token's partition type.
        super(new MIATLPartitionTokenScanner(MIATLContentType.CONTENT_TYPE_ID), CONTENT_TYPES);
    }

    /**
     * Installs the partitioner on the given document
     * 
     * @param document
     *            the document
     */
    public static void install(IDocument document) {
        MIATLSourcePartitioner partitioner = new MIATLSourcePartitioner();

        if (document instanceof IDocumentExtension3) {
            IDocumentExtension3 extension3 = (IDocumentExtension3) document;
            extension3.setDocumentPartitioner(MIATLContentType.PARTITIONING, partitioner);
        }
        else {
            document.setDocumentPartitioner(partitioner);
        }

        partitioner.connect(document);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.text.rules.FastPartitioner#computePartitioning(int,
     * int, boolean)
     */
    @Override
    public ITypedRegion[] computePartitioning(int offset, int length, boolean includeZeroLengthPartitions) {
        // Dropping FastPartitioner's cached partition positions first makes each call read the
        // document's current positions instead of a possibly stale cached array.
        clearPositionCache();
        return super.computePartitioning(offset, length, includeZeroLengthPartitions);
    }
}
