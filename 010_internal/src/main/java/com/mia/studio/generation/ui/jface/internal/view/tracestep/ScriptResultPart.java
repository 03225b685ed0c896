/*
 * Fills a form section with a read-only display of one trace step's result and highlights a
 * caller-chosen region in it. createContent has to run first to build the section. show then
 * disposes the previous client and builds an error stack trace viewer, a service result table or a
 * plain text viewer. fViewer holds the current text viewer, or null for service results and before
 * the first show, and highlightRegion and hideHighlightedRegion paint onto it. For error-free
 * script steps, highlighting merges the region with the alternating element colors from
 * StepViewHelper rather than painting it alone.
 */
package com.mia.studio.generation.ui.jface.internal.view.tracestep;

import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.view.tracestep.handlers.ShowWhitespacesHandler;
import com.mia.studio.generation.ui.jface.internal.viewers.tracestep.resultsection.ServiceResultLabelProvider;
import com.mia.studio.generation.ui.jface.internal.viewers.tracestep.resultsection.TraceErrorMouseManager;
import com.mia.studio.generation.ui.jface.internal.viewers.tracestep.resultsection.TraceErrorSourcePartitioner;
import com.mia.studio.generation.ui.jface.internal.viewers.tracestep.resultsection.TraceErrorSourceViewerConfiguration;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

import scriptor.generic.trace.PathStep;
import scriptor.generic.trace.ScriptStep;
import scriptor.generic.trace.ServiceStep;
import scriptor.generic.trace.TraceActionStep;
import scriptor.generic.trace.TraceStep;
import scriptor.generic.trace.util.TraceHelper;

public class ScriptResultPart {

	/**
	 * Background of the highlighted region; static, so one Color is shared by every instance.
	 */
	private static final Color COLOR_HIGHLIGHT = new Color( null, 255, 229, 204 );
	
	/**
	 * Color of the double underline that marks the highlighted region.
	 */
	private static final Color COLOR_BORDER = new Color( null, 255, 0, 0 );
	
	/**
	 * Weight of the single service result column; being the only weighted column, it takes the
	 * whole table width.
	 */
	private static final int SVC_COL_W = 100;

	private Section fSection;

	private TextViewer fViewer;

	private TraceStep fStep;

	/**
	 * Set by highlightRegion and cleared by hideHighlightedRegion; show reads it to clear the
	 * highlight before replacing the content.
	 */
	private boolean fHighlighted;

	public ScriptResultPart() {
		super();
	}

	public Section createContent(Composite container, FormToolkit toolkit) {
		fSection = toolkit.createSection(container, Section.TITLE_BAR | Section.COMPACT | Section.CLIENT_INDENT | Section.TWISTIE);
		fSection.setLayout(new FillLayout());
		fSection.setText(Messages.TraceStepView_2);
		return fSection;
	}

	/**
	 * The highlight is cleared first, while fViewer and fStep still refer to the old content; a
	 * null step leaves the section without a client.
	 */
	public void show(final TraceStep actionStep, FormToolkit toolkit ) {

		if( fHighlighted ) {
			hideHighlightedRegion();
		}
		
		// Only the two text views call setViewer, so fViewer stays null for service results and
		// for a null step.
		fViewer = null;

		fStep = actionStep;

		final Control client = fSection.getClient();

		// The old client is disposed before the new one is created under the same section parent.
		if (null != client) {
			client.dispose();
		}
		
		if (null != actionStep) {

			final Composite content = createStepContent(actionStep, toolkit);

			fSection.setClient(content);
		}

		// layout(true) recomputes sizes so the new client, or its absence, is shown.
		fSection.layout(true);
	}

	/**
	 * Creates the appropriate view to display the results of the given TraceStepAction.
	 */
	private Composite createStepContent(TraceStep actionStep, FormToolkit toolkit ) {

		Composite content = null;

		// Errors take precedence over step type: a service step with an error shows its stack
		// trace, not the table.
		if (actionStep.hasError()) {
			content = createErrorView(fSection, actionStep, toolkit);
		}
		else if ( actionStep instanceof ServiceStep) {
			
			final ServiceStep ss = (ServiceStep) actionStep;
			// Each returned object is wrapped with the project of the step's action;
			// ServiceResultWrapper.toString uses that project to name the object's extended
			// EClass.
			content = createServiceView(fSection, StepViewHelper.wrapServiceResult(ss.getReturnedObjects(), ss.getAction().getPackage().getProject()), toolkit);
		}
		else {
			content = createDefaultView(fSection, actionStep, toolkit);
		}
		
		return content;
	}

	/**
	 * Shows the error's stack trace in a read-only source viewer and stores the owning package,
	 * possibly null, as widget data keyed by the Package class name.
	 */
	private Composite createErrorView(Composite parent, TraceStep actionStep, FormToolkit toolkit)  {
		final StringWriter writer = new StringWriter();
		actionStep.getError().printStackTrace(new PrintWriter(writer));
		final Document doc = new Document();
		doc.set(writer.getBuffer().toString());
		final SourceViewer viewer = new SourceViewer(parent, null, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		
		viewer.configure(new TraceErrorSourceViewerConfiguration());
		toolkit.adapt(viewer.getTextWidget(), true, true);
		viewer.getTextWidget().setFont(JFaceResources.getTextFont());
		
		viewer.setEditable(false);

		setViewer(viewer);

		// Stays null unless the step is an action step or a path step with an action step
		// ancestor.
		scriptor.generic.kernel.Package pkg = null;
	
		if ( actionStep instanceof TraceActionStep ) {
			pkg = ((TraceActionStep) actionStep).getAction().getPackage();
		}
		else if( actionStep instanceof PathStep ) {
			// For path steps the package comes from the nearest enclosing action step; with no
			// such ancestor pkg stays null.
			final TraceActionStep step = (TraceActionStep) TraceHelper.findFirstAncestorOfType( TraceActionStep.class, actionStep );
			if( step != null ) {
				pkg = step.getAction().getPackage();
			}
		}
	
		viewer.getTextWidget().setData(scriptor.generic.kernel.Package.class.getName(), pkg);
		
		// The partitioner is installed on the document before setDocument hands it to the viewer.
		TraceErrorSourcePartitioner.install(doc);
		
		TraceErrorMouseManager.install(viewer);
		viewer.setDocument(doc);
		// The StyledText widget itself becomes the section client.
		return viewer.getTextWidget();
	}

	/**
	 * Shows the step's result string read-only; script steps get alternating colors on their
	 * called elements and path steps one background over the whole text.
	 */
	private Composite createDefaultView(Composite parent, TraceStep actionStep, FormToolkit toolkit) {
		
		final String content = actionStep.getResultAsString();

		final SourceViewer viewer = new SourceViewer(parent, null, null, false, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		
		viewer.configure(new TextSourceViewerConfiguration());
		toolkit.adapt(viewer.getControl(), true, true);
		viewer.getTextWidget().setFont(JFaceResources.getTextFont());
		viewer.setEditable(false);
		
		final Document doc = new Document();
		
		viewer.setDocument(doc);
		viewer.getDocument().set(content);

		if (actionStep instanceof ScriptStep) {

			final ScriptStep scriptStep = (ScriptStep) actionStep;

			// computeRanges clips element ranges against the document length, so the content has
			// to be set before this call.
			StepViewHelper.highlightScriptElements(viewer, scriptStep);

		}
		else if (actionStep instanceof PathStep) {
			
			// For example, a 40-character path result gets a single range from 0 with length 40 in
			// HIGHLIGHT_COLOR_1.
			StepViewHelper.highlightScriptElements(viewer, 0, content.length(), StepViewHelper.HIGHLIGHT_COLOR_1 );
		}

		setViewer(viewer);

		return viewer.getTextWidget();
	}

	/**
	 * Lists the wrapped service results in a single-column table without header or grid lines;
	 * static, so it leaves fViewer untouched.
	 */
	private static Composite createServiceView(Composite parent, Object object, FormToolkit toolkit) {
		
		final Composite container = toolkit.createComposite(parent);
		final TableColumnLayout layout = new TableColumnLayout();
		container.setLayout(layout);
		
		final TableViewer viewer = new TableViewer( toolkit.createTable(container, SWT.FULL_SELECTION ));
		viewer.getTable().setHeaderVisible(false);
		viewer.getTable().setLinesVisible(false);
		
		final TableViewerColumn eObjectsColumn = new TableViewerColumn( viewer, SWT.LEFT );
		layout.setColumnData(eObjectsColumn.getColumn(), new ColumnWeightData(SVC_COL_W));

		// ArrayContentProvider accepts the List from wrapServiceResult as input, giving one row
		// per element.
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		
		eObjectsColumn.setLabelProvider(new ServiceResultLabelProvider());
		
		viewer.setInput(object);
		
		return container;
	}
	
	/**
	 * Whitespace display is disabled on the previous viewer and updated on the new one through
	 * ShowWhitespacesHandler.
	 */
	private void setViewer(SourceViewer viewer) {
		if( fViewer != null ) {
			ShowWhitespacesHandler.disable(fViewer);
		}
		fViewer = viewer;
		if( fViewer != null ) {
			ShowWhitespacesHandler.update(fViewer);
		}
	}
	
	/**
	 * Null while a service result or nothing is shown.
	 */
	public TextViewer getTextViewer() {
		return fViewer;
	}

	/**
	 * Paints start..start+len in the highlight style and scrolls it into view. A zero length with
	 * an active highlight only clears it and reveals the position; otherwise the flag is set even
	 * for a zero length.
	 */
	public void highlightRegion(int start, int len) {
		if( len == 0 && fHighlighted ) {
			hideHighlightedRegion();
			fViewer.revealRange(start, len);
			return;
		}
		
		fHighlighted = true;
		final TextPresentation viewerPres = new TextPresentation();

		final StyleRange regionStyleRange = new StyleRange();
		regionStyleRange.background = COLOR_HIGHLIGHT;
		regionStyleRange.underline = true;
		regionStyleRange.underlineStyle = SWT.UNDERLINE_DOUBLE;
		regionStyleRange.underlineColor = COLOR_BORDER;
		regionStyleRange.start = start;
		regionStyleRange.length = len;
		
		// For script steps without an error, the element colors are recomputed and split around the
		// region so both stay visible; a zero length paints nothing here.
		if( fStep instanceof ScriptStep && !fStep.hasError() ) {
			if( len > 0 ) {
				final ScriptStep scriptStep = (ScriptStep) fStep;
				final List<StyleRange> ranges = new LinkedList<StyleRange>();
				// Element ranges are recomputed from the step on each call, bounded by the result
				// length, and collected in a list because computeHighlightPresentation cuts them
				// around the region.
				StepViewHelper.computeRanges(scriptStep, scriptStep.getResultAsString().length(), new CollectionRangeContainer(ranges));

				StepViewHelper.computeHighlightPresentation(viewerPres, ranges, regionStyleRange);
				fViewer.changeTextPresentation(viewerPres, true);
			}
		}
		else {
			// Other steps, including script steps with an error, get the region style alone.
			viewerPres.addStyleRange(regionStyleRange);
			fViewer.changeTextPresentation(viewerPres, true);
		}
		
		// Reached on every path except the early return for clearing.
		fViewer.revealRange(start, len);
	}
	
	/**
	 * For script steps without an error the element colors are repainted in place of the highlight; otherwise an
	 * empty presentation restores the plain text, skipped when the viewer is gone.
	 */
	public void hideHighlightedRegion() {
		fHighlighted = false;
		final TextPresentation viewerPres = new TextPresentation();
		if( fStep instanceof ScriptStep && !fStep.hasError() ) {
			StepViewHelper.highlightScriptElements(fViewer, (ScriptStep)fStep);	
		}
		else {
			if( fViewer != null && ! fViewer.getControl().isDisposed() ) {
				fViewer.changeTextPresentation(viewerPres, true);
			}
		}
	}

	public TraceStep getStep() {
		return fStep;
	}

	/**
	 * Receives each StyleRange produced by StepViewHelper.computeRanges; CollectionRangeContainer
	 * stores them in a collection, while StepViewHelper's inline implementation adds them straight
	 * to a TextPresentation.
	 */
	interface RangeContainer {
		void add( StyleRange r );
	}

}
