package com.mia.studio.generation.ui.jface.internal.editor.pkg.template;

import com.mia.studio.generation.ui.jface.internal.editor.text.ActionDocumentProvider;
import com.mia.studio.generation.ui.jface.internal.editor.text.ActionHyperlinkDetector;
import com.mia.studio.generation.ui.jface.internal.editor.text.contentassist.ActionCompletionProposalComputer;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationViewUtils;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.hyperlink.MultipleHyperlinkPresenter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.rules.PatternRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.DefaultAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.RGB;

/**
 * This class provides the template editor source viewer configuration
 * 
 */
public class TemplateSourceViewerConfiguration extends SourceViewerConfiguration {
    /** The command action provider which provides useful information for the invocation of the source viewer configuration */
    private final ActionDocumentProvider.ActionProvider fActionProvider;
    
    /**
     * Constructor
     * 
     * @param commandProvider The command action provider which provides useful information for the invocation of the source viewer configuration
     */
    public TemplateSourceViewerConfiguration(ActionDocumentProvider.ActionProvider commandProvider) {
        super();
        fActionProvider = commandProvider;
    }


    /**
     * This operation is used to build the token scanner to use
     * 
     * @return The created token scanner
     */
    private static ITokenScanner createTokenScanner() {
        RuleBasedScanner scanner = new RuleBasedScanner();
        scanner.setRules(createRules());
        return scanner;
    }
    
    /**
     * This operation is used to create the template editor text rules
     * 
     * @return The text rules for the template editor text scanner 
     */
    private static IRule[] createRules() {
        // One scanner colours "[[...]]" calls in every partition type; everything else keeps the
        // default attribute.
        IToken callToken = new Token(new TextAttribute(GenerationViewUtils.getColorCallInTemplateEditor()));
        
        return new IRule[] {
                // Add the [[...]] call rule 
                new PatternRule("[[", "]]", callToken, '\\', false)
        };
    }

    
    /* (non-Javadoc)
     * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getPresentationReconciler(org.eclipse.jface.text.source.ISourceViewer)
     */
    @Override
    public IPresentationReconciler getPresentationReconciler(ISourceViewer viewer) {
        PresentationReconciler reconciler = new PresentationReconciler();
        // The partitioning must match the one install registers, or the reconciler would read the
        // default partitioning instead.
        reconciler.setDocumentPartitioning(TemplateSourcePartitioner.PARTITIONING);
        DefaultDamagerRepairer damagerRepairer = new DefaultDamagerRepairer(createTokenScanner());
        // A single damager-repairer serves every type in TYPES, so call highlighting also works
        // inside SCRIPT_CALL partitions.
        for (String contentType : TemplateSourcePartitioner.TYPES) {
            reconciler.setDamager(damagerRepairer, contentType);
            reconciler.setRepairer(damagerRepairer, contentType);
        }
        // Build the presentation reconciler
        return reconciler;
    }
    
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getContentAssistant(org.eclipse.jface.text.source.ISourceViewer)
     */
    @Override
    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
        ContentAssistant contentAssist = new ContentAssistant();
        // Content assist uses the same partitioning and one processor for every partition type, so
        // completion is offered both inside and outside calls.
        contentAssist.setDocumentPartitioning(TemplateSourcePartitioner.PARTITIONING);
        // Create and set up the add content assist processor
        IContentAssistProcessor processor = new ActionCompletionProposalComputer();
        for (String contentType : TemplateSourcePartitioner.TYPES) {
            contentAssist.setContentAssistProcessor(processor, contentType);
        }
        // Do not display empty list
        contentAssist.setShowEmptyList(false);
        
        // Build the template source viewer content assist
        return contentAssist;
    }
    

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getHyperlinkDetectors(org.eclipse.jface.text.source.ISourceViewer)
     */
    @Override
    public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
        IHyperlinkDetector[] detectors = super.getHyperlinkDetectors(sourceViewer);
        if (detectors == null) {
            // Slot 0 is kept free for the template detector whether or not the superclass supplied
            // any detectors.
            detectors = new IHyperlinkDetector[1];
        } else {
            IHyperlinkDetector[] newDetectors = new IHyperlinkDetector[detectors.length+1];
            // Existing detectors move up by one so that the template detector comes first.
            System.arraycopy(detectors, 0, newDetectors, 1, detectors.length);
            detectors = newDetectors;
        }
        // Create the specific constant Scriptor template hyper link detector
        detectors[0] = new ActionHyperlinkDetector(fActionProvider);
        return detectors;
    }

    
    /* (non-Javadoc)
     * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getHyperlinkPresenter(org.eclipse.jface.text.source.ISourceViewer)
     */
    @Override
    public IHyperlinkPresenter getHyperlinkPresenter(ISourceViewer sourceViewer) {
        // MultipleHyperlinkPresenter lets the user pick when several detectors find links at one
        // location.
        return new MultipleHyperlinkPresenter(new RGB(0, 15, 210));
    }


    /* (non-Javadoc)
     * 
     * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getAnnotationHover(org.eclipse.jface.text.source.ISourceViewer)
     */
    @Override
    public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
        // true makes the hover list each annotation on its own line when a line has more than one.
        return new DefaultAnnotationHover(true);
    }

}
