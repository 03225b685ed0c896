/*
 * Supplies a MIATL source viewer with syntax colouring, content assist, hyperlink presentation and
 * annotation hover. Colouring and content assist both read partitions from
 * MIATLContentType.PARTITIONING and are registered for each type in
 * MIATLSourcePartitioner.CONTENT_TYPES, so they only take effect on documents where a partitioner
 * reporting those types is installed under that partitioning, as MIATLSourcePartitioner.install or
 * MIATLRulesBasedPartitioner.install do.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text.miatl;

import com.mia.studio.transformation.ui.jface.internal.editor.text.ISourceStyleManager;
import com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist.ServiceCompletionProposalComputer;

import java.util.List;

import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.hyperlink.MultipleHyperlinkPresenter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.source.DefaultAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.RGB;

/**
 * Configuration implementation of the MIATL Source viewer.
 * 
 */
public class MIATLRulesBasedSourceViewerConfiguration extends SourceViewerConfiguration {

    /**
     * Ctor
     */
    public MIATLRulesBasedSourceViewerConfiguration() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.text.source.SourceViewerConfiguration#getPresentationReconciler(org.eclipse.jface.text.source
     * .ISourceViewer)
     */
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
        PresentationReconciler reconciler = new PresentationReconciler();
        // Without this the reconciler would use the document's default partitioning and would not
        // see the MIATL partitions.
        reconciler.setDocumentPartitioning(MIATLContentType.PARTITIONING);

        RuleBasedScanner scanner = new RuleBasedScanner();
        List<IRule> rules = MIATLContentType.createPresentationRules(ISourceStyleManager.DEFAULT);
        scanner.setRules(rules.toArray(new IRule[rules.size()]));

        // One damager-repairer and one rule scanner serve both the default and the MIATL partition
        // types, so both are coloured by the same presentation rules using the default style
        // manager.
        DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
        for (String partitionType : MIATLSourcePartitioner.CONTENT_TYPES) {
            reconciler.setDamager(dr, partitionType);
            reconciler.setRepairer(dr, partitionType);
        }

        return reconciler;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.text.source.SourceViewerConfiguration#getContentAssistant(org.eclipse.jface.text.source.
     * ISourceViewer)
     */
    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
        ContentAssistant contentAssist = new ContentAssistant();
        contentAssist.setDocumentPartitioning(MIATLContentType.PARTITIONING);

        // A single ServiceCompletionProposalComputer answers content assist in every partition
        // type.
        IContentAssistProcessor contentAssistProcessor = new ServiceCompletionProposalComputer();
        for (String partitionType : MIATLSourcePartitioner.CONTENT_TYPES) {
            contentAssist.setContentAssistProcessor(contentAssistProcessor, partitionType);
        }

        // When the computer returns no proposals, no empty popup is shown.
        contentAssist.setShowEmptyList(false);

        return contentAssist;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.text.source.SourceViewerConfiguration#getHyperlinkPresenter(org.eclipse.jface.text.source.
     * ISourceViewer)
     */
    @Override
    public IHyperlinkPresenter getHyperlinkPresenter(ISourceViewer sourceViewer) {
        // MultipleHyperlinkPresenter lets the user choose among several links on one region, which
        // matters because every link found in an invocation covers the same span; links are drawn
        // in a mostly blue colour (red 0, green 15, blue 210).
        return new MultipleHyperlinkPresenter(new RGB(0, 15, 210));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.text.source.SourceViewerConfiguration#getAnnotationHover(org.eclipse.jface.text.source.ISourceViewer
     * )
     */
    @Override
    public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
        // The true argument makes the hover show the line number along with the annotation
        // messages of that line.
        return new DefaultAnnotationHover(true);
    }
}
