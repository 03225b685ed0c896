package com.mia.studio.generation.ui.jface.internal.viewers.tracestep.resultsection;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.rules.FastPartitioner;

/**
 * This partitioner is dedicated to manage the part of error trace which
 * contains a link to a source file.
 * <ul>
 * <li><code>__dftl_partition_content_type</code> represents plane text;</li>
 * <li><code>atOnLink</code> represents the pattern
 * <code>at ... on ...</code>;</li>
 * <li><code>userCodeLink</code> represents the pattern
 * <code>at className.__invoke_user_code__(path.java:number)</code> .</li>
 * </ul>
 */
public class TraceErrorSourcePartitioner extends FastPartitioner {

	/** The partitioning id on this object. */
	public static final String PARTITIONING = TraceErrorSourcePartitioner.class
			.getSimpleName()
			+ "_partitioning";

	/** The partition type of the pattern <code>at ... on ...</code>. */
	public static final String AT_ON_LINK = "atOnLink";

	/**
	 * The partition type of the pattern
	 * <code>at className.__invoke_user_code__(path.java:number)</code>.
	 */
	public static final String USER_CODE_LINK = "userCodeLink";

	/** The partitions types. */
	public static final String[] TYPES = {
			IDocument.DEFAULT_CONTENT_TYPE, AT_ON_LINK, USER_CODE_LINK };

	/**
	 * Default constructor.
	 */
	public TraceErrorSourcePartitioner() {
		// The partition-mode scanner supplies the partition types, and TYPES lists every type it
		// can return.
		super(TraceErrorPartitionTokenScanner.newPartitionScanner(), TYPES);
	}

	/**
	 * (@inheritDoc)
	 * 
	 * @see org.eclipse.jface.text.rules.FastPartitioner#computePartitioning(int,
	 *      int, boolean)
	 */
	@Override
	public ITypedRegion[] computePartitioning(int offset, int length,
			boolean includeZeroLengthPartitions) {
		// The cached partition positions are dropped before each request, so results are read from
		// the document's current positions.
		clearPositionCache();
		return super.computePartitioning(offset, length,
				includeZeroLengthPartitions);
	}

	/**
	 * This method installs the partitioner on the given document instance.
	 * 
	 * @param document
	 *            the document
	 */
	public static void install(IDocument document) {
		FastPartitioner partitioner = new TraceErrorSourcePartitioner();

		// The partitioner is registered under PARTITIONING when the document supports named
		// partitionings. That is the name the presentation reconciler asks for.
		if (document instanceof IDocumentExtension3) {
			((IDocumentExtension3) document).setDocumentPartitioner(
					PARTITIONING, partitioner);
		} else {
			// Connecting after registration lets the partitioner compute the initial partitions of
			// the document's content.
			document.setDocumentPartitioner(partitioner);
		}

		// connect the document to the partitioner
		partitioner.connect(document);
	}
}
