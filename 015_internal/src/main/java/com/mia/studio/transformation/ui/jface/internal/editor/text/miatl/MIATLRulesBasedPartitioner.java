/*
 * Builds a FastPartitioner whose scanner is a RuleBasedPartitionScanner driven by the predicate
 * rules from MIATLContentType. install creates one, registers it under the MIATL partitioning when
 * the document supports IDocumentExtension3, or as the document's only partitioner otherwise, and
 * then connects it.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text.miatl;

import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;

/**
 * Partitioner for MIATL code.
 * 
 */
public final class MIATLRulesBasedPartitioner extends FastPartitioner {

    /**
     * Content types this partitioner reports; text matched by no predicate rule falls into the
     * default type.
     */
    public static final String[] CONTENT_TYPES = { IDocument.DEFAULT_CONTENT_TYPE, MIATLContentType.CONTENT_TYPE_ID };

    /**
     * Creates the rule based partition scanner
     */
    private static IPartitionTokenScanner createPartitionScanner() {
        RuleBasedPartitionScanner s = new RuleBasedPartitionScanner();
        List<IPredicateRule> rules = MIATLContentType.createPredicateRules();
        s.setPredicateRules(rules.toArray(new IPredicateRule[rules.size()]));

        return s;
    }

    /**
     * Ctor, private; instances are created through {@link #newInstance()} or {@link #install(IDocument)}
     */
    private MIATLRulesBasedPartitioner() {
        // Each instance gets its own freshly built scanner, so partitioners do not share scanner
        // state.
        super(createPartitionScanner(), CONTENT_TYPES);
    }

    /**
     * Installs the partitioner on the given document
     * 
     * @param document
     *            the document
     */
    public static void install(IDocument document) {
        FastPartitioner partitioner = newInstance();

        if (document instanceof IDocumentExtension3) {
            IDocumentExtension3 extension3 = (IDocumentExtension3) document;
            extension3.setDocumentPartitioner(MIATLContentType.PARTITIONING, partitioner);
        }
        else {
            document.setDocumentPartitioner(partitioner);
        }

        // Connecting makes the partitioner scan the document and follow its changes; a partitioner
        // that is only registered holds no partitions.
        partitioner.connect(document);
    }

    /**
     * The returned partitioner is neither registered nor connected; callers must do both, as
     * install does.
     */
    public static FastPartitioner newInstance() {
        return new MIATLRulesBasedPartitioner();
    }
}
