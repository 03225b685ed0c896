package com.mia.studio.transformation.ui.jface.internal.editor.text.rltl;

import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;

/**
 * Default RLTL Source rule based partitioner implementation
 * 
 */
public final class RLTLRulesBasedPartitioner extends FastPartitioner {
    /**
     * List of content types supported by this partitioner
     */
    public static final String[] CONTENT_TYPES = new String[] { IDocument.DEFAULT_CONTENT_TYPE,
            RLTLContentType.CONTENT_TYPE_ID };

    /**
     * @return the partition token scanner to be used with this partitioner
     */
    private static IPartitionTokenScanner createPartitionScanner() {
        final RuleBasedPartitionScanner scanner = new RuleBasedPartitionScanner();
        final List<IPredicateRule> rules = RLTLContentType.createPredicateRules();
        // Only predicate rules are accepted, because RuleBasedPartitionScanner needs them to
        // resume scanning inside a partition.
        scanner.setPredicateRules(rules.toArray(new IPredicateRule[rules.size()]));

        return scanner;
    }

    private RLTLRulesBasedPartitioner() {
        super(createPartitionScanner(), CONTENT_TYPES);
    }

    /**
     * Configures Service partitioner for the given document.
     * 
     * @param document
     */
    public static void install(final IDocument document) {
        final RLTLRulesBasedPartitioner partitioner = new RLTLRulesBasedPartitioner();
        // Documents that support several partitionings get this partitioner under the RLTL
        // partitioning, so other partitionings stay in place. Other documents get it as their only
        // partitioner.
        if (document instanceof IDocumentExtension3) {
            final IDocumentExtension3 docExtension = (IDocumentExtension3)document;
            docExtension.setDocumentPartitioner(RLTLContentType.PARTITIONING, partitioner);
        } else {
            document.setDocumentPartitioner(partitioner);
        }
        // The partitioner is attached to the document before connect is called, so connect builds
        // the first partitions for that document.
        partitioner.connect(document);
    }

    /**
     * Returns a new instance of the {@link RLTLRulesBasedPartitioner}.
     * 
     * @return a new instance of the {@link FastPartitioner}.
     */
    public static FastPartitioner newInstance() {
        return new RLTLRulesBasedPartitioner();
    }
}
