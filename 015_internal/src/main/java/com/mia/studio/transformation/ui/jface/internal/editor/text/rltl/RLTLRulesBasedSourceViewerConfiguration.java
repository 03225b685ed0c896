/*
 * Configures a source viewer for RLTL text from stateless factory methods, each of which builds a
 * fresh object on every call. Colouring runs through a plain rule-based scanner whose rules come
 * from RLTLContentType with the default style manager. Content assist is served by
 * ServiceCompletionProposalComputer. Hyperlinks use a coloured presenter and annotation hovers
 * show line numbers. No constructor state is kept, so the object can be shared between viewers.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text.rltl;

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
 * RLTL Source viewer configuration
 * 
 */
public class RLTLRulesBasedSourceViewerConfiguration extends SourceViewerConfiguration {

    /**
     * One DefaultDamagerRepairer serves every content type, so default and RLTL partitions are
     * coloured by the same rules.
     */
    @Override
    public IPresentationReconciler getPresentationReconciler(final ISourceViewer viewer) {
        final PresentationReconciler reconciler = new PresentationReconciler();
        // This must be the same partitioning key that both install methods in this package
        // register their partitioner under, or the reconciler will not see those partitions.
        reconciler.setDocumentPartitioning(RLTLContentType.PARTITIONING);

        final RuleBasedScanner scanner = new RuleBasedScanner();
        final List<IRule> rules = RLTLContentType
                .createPresentationRules(ISourceStyleManager.DEFAULT);
        scanner.setRules(rules.toArray(new IRule[rules.size()]));
        final DefaultDamagerRepairer damagerRepairer = new DefaultDamagerRepairer(scanner);

        // Both partitioner classes list the same two content types, so taking them from
        // RLTLSourcePartitioner also covers documents set up by RLTLRulesBasedPartitioner.
        for (final String contentType : RLTLSourcePartitioner.CONTENT_TYPES) {
            reconciler.setDamager(damagerRepairer, contentType);
            reconciler.setRepairer(damagerRepairer, contentType);
        }

        return reconciler;
    }

    /*
     * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getContentAssistant(org.eclipse.
     * jface.text.source.ISourceViewer )
     */
    @Override
    public IContentAssistant getContentAssistant(final ISourceViewer sourceViewer) {
        final ContentAssistant contentAssist = new ContentAssistant();
        contentAssist.setDocumentPartitioning(RLTLContentType.PARTITIONING);
        final IContentAssistProcessor processor = new ServiceCompletionProposalComputer();

        // A single processor instance is registered for each content type, so completion behaves
        // the same inside and outside RLTL partitions.
        for (final String contentType : RLTLSourcePartitioner.CONTENT_TYPES) {
            contentAssist.setContentAssistProcessor(processor, contentType);
        }

        // When the computer returns no proposals, no empty popup is opened.
        contentAssist.setShowEmptyList(false);

        return contentAssist;
    }

    /*
     * @see org.eclipse.jface.text.source.SourceViewerConfiguration
     * #getHyperlinkPresenter(org.eclipse.jface.text.source.ISourceViewer)
     */
    @Override
    public IHyperlinkPresenter getHyperlinkPresenter(final ISourceViewer sourceViewer) {
        // Hyperlink colour given as red 0, green 15, blue 210.
        return new MultipleHyperlinkPresenter(new RGB(0, 15, 210));
    }

    /*
     * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getAnnotationHover(org.eclipse
     * .jface.text.source.ISourceViewer)
     */
    @Override
    public IAnnotationHover getAnnotationHover(final ISourceViewer sourceViewer) {
        // Passing true makes the ruler hover include the line number alongside the annotation
        // text.
        return new DefaultAnnotationHover(true);
    }
}
