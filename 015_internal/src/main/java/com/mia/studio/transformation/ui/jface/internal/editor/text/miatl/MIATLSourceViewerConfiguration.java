/*
 * Configures a JFace source viewer for MIATL text, covering partition-based highlighting,
 * hyperlinks, content assist, hovers, undo handling and information popups. The service wrapper
 * and undo context given to the constructor are kept for the life of the configuration. The
 * wrapper feeds the hyperlink detector, and the undo context goes to the interceptor around the
 * default undo manager. Highlighting and content assist each register one shared object for every
 * content type in MIATLSourcePartitioner.CONTENT_TYPES under MIATLContentType.PARTITIONING. The
 * viewer's document must therefore be partitioned under that same name.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text.miatl;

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

public class MIATLSourceViewerConfiguration extends SourceViewerConfiguration {

	private final ServiceDocumentProvider.ServiceWrapper fServiceWrapper;

	private final IUndoContext fUndoContext;

	public MIATLSourceViewerConfiguration(
			ServiceDocumentProvider.ServiceWrapper serviceWrapper,
			IUndoContext undoContext) {
		
		fServiceWrapper = serviceWrapper;
		fUndoContext = undoContext;
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer viewer) {
		PresentationReconciler reconciler= new PresentationReconciler();
		// Partitions are read under the MIATL partitioning name, not the default one, so this must
		// match the name the document's partitioner is registered with.
		reconciler.setDocumentPartitioning(MIATLContentType.PARTITIONING);

		// One damager-repairer instance, driven by the partition token scanner, serves every
		// content type.
		ServiceDamagerRepairer dr = new ServiceDamagerRepairer(
				new MIATLPartitionTokenScanner());
		
		for (String contentType : MIATLSourcePartitioner.CONTENT_TYPES) {
			reconciler.setDamager(dr, contentType);
			reconciler.setRepairer(dr, contentType);
		}
		
		return reconciler;
	}

	@Override
	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
		// Default detectors from the superclass are kept, and the MIATL detector is placed in
		// front of them.
		IHyperlinkDetector[] detectors = super.getHyperlinkDetectors(sourceViewer);

		if (detectors == null) {
			// With no default detectors, the array holds only the slot for the MIATL detector.
			detectors = new IHyperlinkDetector[1];
		} else {
			IHyperlinkDetector[] newDetectors = new IHyperlinkDetector[detectors.length + 1];
			// Existing detectors shift one place right to free index 0; for example, two defaults
			// end up at indices 1 and 2 of a length-3 array.
			System.arraycopy(detectors, 0, newDetectors, 1, detectors.length);
			detectors = newDetectors;
		}
		
		detectors[0] = new MIATLHyperlinkDetector(fServiceWrapper);
		return detectors;
	}

	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		ContentAssistant contentAssist = new ContentAssistant();
		contentAssist.setDocumentPartitioning(MIATLContentType.PARTITIONING);
		// One completion computer instance is shared by all content types.
		IContentAssistProcessor processor = new ServiceCompletionProposalComputer();
		for (String contentType : MIATLSourcePartitioner.CONTENT_TYPES) {
			contentAssist.setContentAssistProcessor(processor, contentType);
		}
		contentAssist.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
		
		// When there are no proposals, no empty popup is opened.
		contentAssist.setShowEmptyList(false);
		contentAssist.setInformationControlCreator(new IInformationControlCreator(){
			@Override
			public IInformationControl createInformationControl(Shell parent) {
				// The null status text means the popup shows no status line.
				return new DefaultInformationControl(parent, (String) null);
			}}
		);

		contentAssist.enableColoredLabels(true);
		return contentAssist;
	}

	@Override
	public IHyperlinkPresenter getHyperlinkPresenter(ISourceViewer sourceViewer) {
		// When several links exist at one spot, they are offered as a list; the RGB value sets the
		// link colour.
		return new MultipleHyperlinkPresenter(new RGB(0, 15, 210));
	}

	@Override
	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		// The true flag makes the hover include the line number.
		return new DefaultAnnotationHover(true);
	}

	@Override
	public IUndoManager getUndoManager(ISourceViewer sourceViewer) {
		IUndoManager manager = super.getUndoManager(sourceViewer);
		
		// The default undo manager is replaced by a proxy of its runtime class whose calls go
		// through UndoContextInterceptor with this configuration's undo context; the superclass
		// must therefore return a non-null manager.
		return (IUndoManager)TransformationViewHelper.createProxy(manager.getClass(), new UndoContextInterceptor(manager, fUndoContext));
	}

	@Override
	public IInformationControlCreator getInformationControlCreator(
			ISourceViewer sourceViewer) {
		return new IInformationControlCreator() {
			@Override
			public IInformationControl createInformationControl(Shell parent) {
				// Information popups created here are not resizable.
				return new DefaultInformationControl(parent, false);
			}
		};
	}

	
}
