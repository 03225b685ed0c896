package com.mia.studio.generation.ui.jface.internal.editor.pkg.template;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.PatternRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

/**
 * This class allows to partition a document relatively to the template specific features
 * 
 */
public class TemplateSourcePartitioner extends FastPartitioner {
    /** The identifier of the template editor document partitioning */
    public static final String PARTITIONING = TemplateSourcePartitioner.class.getName()+".partitioning";
    /** The identifier of the MIA-Scripter call */
    public static final String SCRIPT_CALL = "miaScriptCall";
    /** The identifier of the template keyword */
    public static final String TEMPLATE_KEYWORD = "templateKeyWord";
    
    
    /**
     * This method is used to create a partition scanner for template source
     * 
     * @return The created partition scanner for template source
     */
    private static final IPartitionTokenScanner createPartitionScanner() {
        RuleBasedPartitionScanner scanner = new RuleBasedPartitionScanner();
        // Text between "[[" and "]]" becomes a SCRIPT_CALL partition; a backslash escapes the
        // delimiters, and an unclosed "[[" does not run to end of line because breaksOnEOF is
        // false.
        scanner.setPredicateRules(new IPredicateRule[] {
            new PatternRule("[[", "]]", new Token(SCRIPT_CALL), '\\', false)
          });
        return scanner;
    }
    
    
    /** The template source partition content types */
    public static final String[] TYPES = {
        IDocument.DEFAULT_CONTENT_TYPE,
        SCRIPT_CALL,
    };
    
    
    /**
     * Constructor
     */
    public TemplateSourcePartitioner() {
            // TYPES must list every token the scanner can return, otherwise its partitions get no
            // damager, repairer or content assist.
            super(createPartitionScanner(), TYPES);
    }
    
    
    /**
     * This method is used to install the partitioner on the given document
     * 
     * @param document The document on which the template source partitioner must be installed 
     */
    public static void install(IDocument document) {
        TemplateSourcePartitioner partitioner = new TemplateSourcePartitioner();
        // Documents that support several partitionings keep this one under PARTITIONING, which the
        // viewer configuration also asks for; other documents take it as their only partitioner.
        if (document instanceof IDocumentExtension3) {
            IDocumentExtension3 extension = (IDocumentExtension3) document;
            extension.setDocumentPartitioner(PARTITIONING, partitioner);
        } else {
            document.setDocumentPartitioner(partitioner);
        }
        // connect must come after the partitioner is set so the first partitioning covers the
        // whole document.
        partitioner.connect(document);
    }
}
