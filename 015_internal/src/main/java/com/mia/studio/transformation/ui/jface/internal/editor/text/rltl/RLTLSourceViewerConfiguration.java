/*
 * Configures the RLTL source editor around a service wrapper and an undo context supplied by the
 * caller. Colouring uses RLTLPartitionTokenScanner wrapped in a ServiceDamagerRepairer. Hyperlink
 * detection puts an RLTL detector bound to the service wrapper ahead of the inherited detectors.
 * The inherited undo manager is routed through an interceptor that carries the undo context.
 * Content assist and hover popups use DefaultInformationControl instances with settings fixed
 * here.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text.rltl;

import com.mia.studio.transformation.ui.jface.internal.editor.text.ServiceDamagerRepairer;
import com.mia.studio.transformation.ui.jface.internal.editor.text.ServiceDocumentProvider;
import com.mia.studio.transformation.ui.jface.internal.editor.text.UndoContextInterceptor;
import com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist.ServiceCompletionProposalComputer;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.hyperlink.MultipleHyperlinkPresenter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.DefaultAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;

/**
 * RLTL Source viewer configuration
 * 
 */
public class RLTLSourceViewerConfiguration extends SourceViewerConfiguration {

    /** ServiceWrapper associated to this configuration */
    private final ServiceDocumentProvider.ServiceWrapper fServiceWrapper;

    /** IUndoContext associated to this configuration */
    private final IUndoContext fUndoContext;

    /**
     * Constructor.
     * 
     * @param serviceWrapper
     * @param undoContext
     */
    public RLTLSourceViewerConfiguration(final ServiceDocumentProvider.ServiceWrapper serviceWrapper,
            final IUndoContext undoContext) {
        // The service wrapper is used only by the hyperlink detector, and the undo context only by
        // the undo manager proxy.
        fServiceWrapper = serviceWrapper;
        fUndoContext = undoContext;
    }

    @Override
    public IPresentationReconciler getPresentationReconciler(final ISourceViewer viewer) {
        final PresentationReconciler reconciler = new PresentationReconciler();
        reconciler.setDocumentPartitioning(RLTLContentType.PARTITIONING);
        // The no-argument constructor gives the default style manager and a null content type.
        // With these, each token carries a TextAttribute, or just its type name when the style is
        // all default, instead of one partition content type that would give no colouring.
        final RLTLPartitionTokenScanner rltlScanner = new RLTLPartitionTokenScanner();
        // The same damager-repairer instance is registered for both content types below.
        final ServiceDamagerRepairer serviceDamagerRepairer = new ServiceDamagerRepairer(
                rltlScanner);

        for (final String contentType : RLTLSourcePartitioner.CONTENT_TYPES) {
            reconciler.setDamager(serviceDamagerRepairer, contentType);
            reconciler.setRepairer(serviceDamagerRepairer, contentType);
        }

        return reconciler;
    }

    /**
     * @param sourceViewer
     * @return array of IHyperlinkDetector
     */
    @Override
    public IHyperlinkDetector[] getHyperlinkDetectors(final ISourceViewer sourceViewer) {
        // The inherited result may be null, so an array is built either way with slot 0 kept free
        // for the RLTL detector.
        IHyperlinkDetector[] hyperlinkDetectors = super.getHyperlinkDetectors(sourceViewer);
        if (hyperlinkDetectors == null) {
            hyperlinkDetectors = new IHyperlinkDetector[1];
        } else {
            // Example: if the superclass returns 2 detectors, a 3-slot array is made and they are
            // copied into indexes 1 and 2.
            final IHyperlinkDetector[] tempDetectors = new IHyperlinkDetector[hyperlinkDetectors.length + 1];
            System.arraycopy(hyperlinkDetectors, 0, tempDetectors, 1, hyperlinkDetectors.length);
            hyperlinkDetectors = tempDetectors;
        }
        // Index 0 puts the service-aware detector ahead of every inherited one.
        hyperlinkDetectors[0] = new RLTLHyperlinkDetector(fServiceWrapper);

        return hyperlinkDetectors;
    }

    @Override
    public IContentAssistant getContentAssistant(final ISourceViewer sourceViewer) {
        final ContentAssistant contentAssist = new ContentAssistant();
        contentAssist.setDocumentPartitioning(RLTLContentType.PARTITIONING);
        final IContentAssistProcessor processor = new ServiceCompletionProposalComputer();

        for (final String contentType : RLTLSourcePartitioner.CONTENT_TYPES) {
            contentAssist.setContentAssistProcessor(processor, contentType);
        }

        // Context information popups open above the caret line.
        contentAssist.setContextInformationPopupOrientation(ContentAssistant.CONTEXT_INFO_ABOVE);
        contentAssist.setShowEmptyList(false);
        // Supplies the popup that shows a proposal's extra information; the null status text means
        // the popup has no status line.
        contentAssist.setInformationControlCreator(new IInformationControlCreator() {
            @Override
            public IInformationControl createInformationControl(final Shell parent) {
                return new DefaultInformationControl(parent, (String) null);
            }
        });
        // Lets proposals with styled labels show their colours in the list.
        contentAssist.enableColoredLabels(true);

        return contentAssist;
    }

    /**
     * @see org.eclipse.jface.text.source.SourceViewerConfiguration
     *      #getHyperlinkPresenter(org.eclipse.jface.text.source.ISourceViewer)
     */
    @Override
    public IHyperlinkPresenter getHyperlinkPresenter(final ISourceViewer sourceViewer) {
        return new MultipleHyperlinkPresenter(new RGB(0, 15, 210));
    }

    /**
     * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getAnnotationHover(org.eclipse.
     *      jface.text.source.ISourceViewer)
     */
    @Override
    public IAnnotationHover getAnnotationHover(final ISourceViewer sourceViewer) {
        return new DefaultAnnotationHover(true);
    }

    @Override
    public IUndoManager getUndoManager(final ISourceViewer sourceViewer) {
        // The superclass manager is kept as the target. The proxy is built for its runtime class
        // with an UndoContextInterceptor that holds the manager and this configuration's undo
        // context, and the result is cast back to IUndoManager.
        final IUndoManager manager = super.getUndoManager(sourceViewer);
        return (IUndoManager)TransformationViewHelper.createProxy(manager.getClass(),
                new UndoContextInterceptor(manager, fUndoContext));
    }

    @Override
    public IInformationControlCreator getInformationControlCreator(final ISourceViewer sourceViewer) {
        return new IInformationControlCreator() {
            @Override
            public IInformationControl createInformationControl(final Shell parent) {
                // Passing false makes these hover popups non-resizable.
                return new DefaultInformationControl(parent, false);
            }
        };
    }
}
