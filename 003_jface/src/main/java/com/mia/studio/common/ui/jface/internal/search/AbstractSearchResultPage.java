/*
 * Base search result page that stores what the search view hands it (site, id, action bars, view
 * part, current result and UI state) and exposes these to subclasses. Subclasses supply only their
 * control through createPageControl. The page registers itself as a listener on whichever result
 * it currently shows; setInput moves that registration and dispose drops it. Result change events
 * are ignored here.
 */
package com.mia.studio.common.ui.jface.internal.search;

import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultListener;
import org.eclipse.search.ui.ISearchResultPage;
import org.eclipse.search.ui.ISearchResultViewPart;
import org.eclipse.search.ui.SearchResultEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.IPageSite;

public abstract class AbstractSearchResultPage implements ISearchResultPage,
		ISearchResultListener {

	private IPageSite fSite;

	private String fId;

	private Control fControl;

	private Object fUiState;

	private IActionBars fActionBars;

	private ISearchResult fResult;

	private ISearchResultViewPart fPart;

	@Override
	public IPageSite getSite() {
		return fSite;
	}

	@Override
	public void init(IPageSite site) throws PartInitException {
		fSite = site;
	}

	/**
	 * Subclasses fill an inner container rather than parent directly; the control that is returned
	 * and kept is the container, which holds the subclass's own control.
	 */
	@Override
	public final void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(new FillLayout());

		createPageControl(container);
		// The control returned by the subclass is not kept; getControl always yields the wrapping
		// container.
		fControl = container;
	}

	protected abstract Control createPageControl(Composite parent);

	@Override
	public final Control getControl() {
		return fControl;
	}

	@Override
	public void setActionBars(IActionBars actionBars) {
		fActionBars = actionBars;
	}

	@Override
	public Object getUIState() {
		return fUiState;
	}

	public void setInput(ISearchResult search, Object uiState) {
		// Detaching from the previous result first stops it from notifying this page after the
		// input changes; passing null leaves the page with no result and no listener.
		if (fResult != null) {
			fResult.removeListener(this);
		}
		fResult = search;
		if (fResult != null) {
			fResult.addListener(this);
		}
		fUiState = uiState;
	}

	@Override
	public void setViewPart(ISearchResultViewPart part) {
		fPart = part;
	}

	@Override
	public void setID(String id) {
		fId = id;
	}

	@Override
	public String getID() {
		return fId;
	}

	public ISearchResult getSearch() {
		return fResult;
	}

	public IActionBars getActionBars() {
		return fActionBars;
	}

	public ISearchResultViewPart getPart() {
		return fPart;
	}

	/**
	 * The page stops listening to its current result.
	 */
	@Override
	public void dispose() {
		if (fResult != null) {
			fResult.removeListener(this);
		}
	}

	@Override
	public String getLabel() {
		// An empty label is shown while no result is set.
		String label = ""; //$NON-NLS-1$
		ISearchResult result = getSearch();
		if (result != null) {
			label = result.getLabel();
		}
		return label;
	}

	/**
	 * Change events from the current result arrive here and are ignored; subclasses override to
	 * react.
	 */
	@Override
	public void searchResultChanged(SearchResultEvent e) {
	}

}
