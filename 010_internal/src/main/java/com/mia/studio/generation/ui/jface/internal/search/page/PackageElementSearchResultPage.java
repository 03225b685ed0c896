/*
 * Shows the results of a package element search as a four-column tree, with packages at the top
 * level and their matches as children. createPageControl builds the TreeViewer, its columns,
 * context menu and double-click listener, and gives it the current search; setInput and
 * searchResultChanged later swap in a new search result. Double-clicking a row loads the package
 * through the Scriptor, resolves the matched scenario or action, and opens a package editor on it.
 * fViewer stays null until createPageControl runs, which is why setInput checks it first.
 */
package com.mia.studio.generation.ui.jface.internal.search.page;

import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.search.AbstractSearchResultPage;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.search.PackageElementMatch;
import com.mia.studio.generation.ui.jface.internal.search.PackageElementSearchResult;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationViewUtils;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.SearchResultEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.ui.IMemento;

import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;

@SuppressWarnings("restriction")
public class PackageElementSearchResultPage extends AbstractSearchResultPage {
// Variables --------------------------------------------------------------------------------------

	private TreeViewer fViewer;

// Inner types ------------------------------------------------------------------------------------

	private static class ResultContentProvider implements ITreeContentProvider {

		/**
		 * The viewer's current input, cast from whatever inputChanged receives; it is null until
		 * an input is set and becomes null again when the input is cleared.
		 */
		private PackageElementSearchResult fInput;

// Methods ----------------------------------------------------------------------------------------

		public void dispose() {
			// do nothing
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			fInput = (PackageElementSearchResult) newInput;
		}

		/**
		 * Ignores inputElement and reads the stored fInput instead, giving an empty array before
		 * any search result is set.
		 */
		public Object[] getElements(Object inputElement) {
			Object[] result = new Object[0];
			if (fInput != null) {
				List<MSPackage> resources = fInput.getAllResults();
				result = resources.toArray(new MSPackage[resources.size()]);
			}
			return result;
		}

		/**
		 * Only package rows have children, namely the matches the search recorded for that
		 * package; this relies on fInput being set, which holds because package rows come only
		 * from fInput.
		 */
		public Object[] getChildren(Object parentElement) {
			Object[] result = new Object[0];
			if (parentElement instanceof MSPackage) {
				List<PackageElementMatch> matches = fInput.getAllMatches((MSPackage) parentElement);
				result = matches.toArray(new PackageElementMatch[matches.size()]);
			}
			return result;
		}

		/**
		 * A match's parent is its artifact package; packages are roots, so anything else gets
		 * null.
		 */
		public Object getParent(Object element) {
			Object parent = null;
			if (element instanceof PackageElementMatch) {
				parent = ((PackageElementMatch) element).getArtifact();
			}
			return parent;
		}

		/**
		 * Every package row shows an expand arrow without checking its match list; matches never
		 * have children.
		 */
		public boolean hasChildren(Object element) {
			return element instanceof MSPackage;
		}
	}

	/**
	 * Label provider for the first column; it is an inner class rather than static because it
	 * reads the page's current search for match counts.
	 */
	private class ResultLabelProvider extends StyledCellLabelProvider {
		@Override
		public void update(ViewerCell cell) {
			Object element = cell.getElement();
			if (element instanceof MSPackage) {
				MSPackage resource = (MSPackage) element;
				cell.setImage(GenerationImageUtils.getImage("icons/full/eview16/package_logo.gif"));
				// The count comes from the search result, so for a package with 3 matches the text
				// is "Name (3 matches)", and with 1 match it is "Name (1 match)".
				int count = ((PackageElementSearchResult) getSearch()).getMatchesCount(resource);
				cell.setText(MessageFormat.format("{0} ({1} match{2})", resource.getName(),
						Integer.valueOf(count), ( count > 1 ) ? "es" : ""));
			} else if (element instanceof PackageElementMatch) {
				PackageElementMatch match = (PackageElementMatch) element;
				cell.setImage(GenerationImageUtils.getKindImage(match.getKind()));
				StyledString str = new StyledString();
				str.append(match.getSignature().getName());
				// Appends the styled suffix, e.g. " with 2 parameters" for two parameters or "
				// with 1 parameter" for one, so only the suffix gets the colour and font below.
				str.append(MessageFormat.format(" with {0} parameter{1}", Integer
						.valueOf(match.getSignature().getParametersCount()),
						match.getSignature().getParametersCount() > 1 ? "s" : ""),
						new StyledString.Styler() {
							@Override
							public void applyStyles(TextStyle textStyle) {
								// Display.getCurrent is used because label updates run on the UI
								// thread.
								textStyle.foreground = Display.getCurrent().getSystemColor(
										SWT.COLOR_DARK_YELLOW);
								textStyle.font = GenerationViewUtils.getFontReferenceQualifier();
							}
						});
				// Text and style ranges both come from the same StyledString, so the ranges line
				// up with the characters they style.
				cell.setText(str.toString());
				cell.setStyleRanges(str.getStyleRanges());
			}
		}
	}

// IPage contract ---------------------------------------------------------------------------------

	/*
	 * @see org.eclipse.ui.part.IPage#setFocus()
	 */
	@Override
	public void setFocus() {
		/* Do nothing */
	}

// AbstractSearchResultPage contract --------------------------------------------------------------

	/*
	 * @see com.mia.studio.common.ui.jface.internal.search.AbstractSearchResultPage#createPageControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createPageControl(Composite container) {
		// Per-column weights and minimum widths: 200/150 for the name column, 150/100 for the
		// project column, and 75/50 for every later column, all resizable.
		container.setLayout(new TreeColumnLayout() {
			@Override
			protected ColumnLayoutData getLayoutData(Scrollable tableTree, int columnIndex) {
				ColumnLayoutData layoutData = null;
				switch (columnIndex) {
					case 0:
						layoutData = new ColumnWeightData(200, 150, true);
						break;
					case 1:
						layoutData = new ColumnWeightData(150, 100, true);
						break;
					default:
						layoutData = new ColumnWeightData(75, 50, true);
						break;
				}

				return layoutData;
			}
		});

		// Create the viewer.
		fViewer = new TreeViewer(container, SWT.FULL_SELECTION);
		fViewer.setContentProvider(new ResultContentProvider());
		fViewer.getTree().setHeaderVisible(true);
		fViewer.getTree().setLinesVisible(true);
		// A plain ViewerComparator sorts sibling rows by their label text.
		fViewer.setComparator(new ViewerComparator());
		// Publishing the viewer as the site's selection provider lets the context menu registered
		// in createContextMenu act on the tree selection.
		getSite().setSelectionProvider(fViewer);

		// These helpers all use fViewer, so they must run after it is created and before the input
		// is set.
		createViewerColumns();
		createContextMenu();
		installDoubleClickListener();

		// Initialize the viewer.
		if (getSearch() != null) {
			// No search may exist yet when the control is built; setInput supplies it later in
			// that case.
			fViewer.setInput(getSearch());
		}

		return container;
	}

	/*
	 * @see com.mia.studio.common.ui.jface.internal.search.AbstractSearchResultPage#setInput(org.eclipse.search.ui.ISearchResult,
	 * java.lang.Object)
	 */
	@Override
	public void setInput(ISearchResult search, Object uiState) {
		// The superclass stores the search so getSearch returns it; the viewer is refreshed only
		// once the control exists.
		super.setInput(search, uiState);
		if (fViewer != null) {
			fViewer.setInput(search);
		}
	}

	/*
	 * @see org.eclipse.search.ui.ISearchResultPage#restoreState(org.eclipse.ui.IMemento)
	 */
	public void restoreState(IMemento memento) {
		/* Do nothing */
	}

	/*
	 * @see org.eclipse.search.ui.ISearchResultPage#saveState(org.eclipse.ui.IMemento)
	 */
	@Override
	public void saveState(IMemento memento) {
		/* Do nothing */
	}

// Methods ----------------------------------------------------------------------------------------

	private void createViewerColumns() {
		// Create the "name" column to display the name of the found action.
		TreeViewerColumn viewerColumn = new TreeViewerColumn(fViewer, SWT.LEFT);
		// The first column gets no header text, only the name label provider.
		viewerColumn.setLabelProvider(new ResultLabelProvider());

		// Create the "project" column to display the project of the found action.
		viewerColumn = new TreeViewerColumn(fViewer, SWT.LEFT);
		viewerColumn.getColumn().setText("Project");
		viewerColumn.setLabelProvider(new CellLabelProvider() {
			public void update(ViewerCell cell) {
				// Stays null for any element that is neither a match nor a package.
				String projectName = null;
				Object element = cell.getElement();
				if (element instanceof PackageElementMatch) {
					projectName = ((PackageElementMatch) element).getArtifact()
							.getBundleSymbolicName();
				} else if (element instanceof MSPackage) {
					projectName = ((MSPackage) element).getBundleSymbolicName();
				}
				cell.setText(projectName);
			}
		});

		// Create the "category" column to display the category of the found action.
		viewerColumn = new TreeViewerColumn(fViewer, SWT.LEFT);
		viewerColumn.getColumn().setText("Category");
		viewerColumn.setLabelProvider(new CellLabelProvider() {
			public void update(ViewerCell cell) {
				Object element = cell.getElement();
				if (element instanceof PackageElementMatch) {
					PackageElementMatch ref = (PackageElementMatch) element;
					// Only match rows show a category; package rows leave this column empty.
					cell.setText(ref.getCategory());
					cell.setImage(GenerationImageUtils
							.getImage("icons/full/eview16/category.gif"));
				}
			}
		});

		// Create the "meta-object" column to display the meta-object of the found action.
		viewerColumn = new TreeViewerColumn(fViewer, SWT.LEFT);
		viewerColumn.getColumn().setText("Type");
		viewerColumn.setLabelProvider(new CellLabelProvider() {
			public void update(ViewerCell cell) {
				Object element = cell.getElement();
				if (element instanceof PackageElementMatch) {
					PackageElementMatch ref = (PackageElementMatch) element;
					// Like the category column, only match rows get a meta-object name and icon.
					cell.setText(ref.getMetaObject());
					cell.setImage(ImageUtils.getMetaObjectImage());
				}
			}
		});
	}

	private void installDoubleClickListener() {
		fViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// Only the first selected element is opened; other elements of a multiple
				// selection are ignored.
				Object obj = ((IStructuredSelection) event.getSelection()).getFirstElement();
				PackageElement elt = null;
				try {
					elt = getPackageElement(obj);
				} catch (CoreException ex) {
					// A resolution failure is only logged; elt stays null, so no editor is opened.
					MiaStudioLogger.logError(ex, GenerationUiJfacePlugin.getDefault());
				}
				if (elt != null) {
					IEditorUtils.INSTANCE.openPackageEditorFor(elt);
				}
			}
		});
	}

	private void createContextMenu() {
		// Add a context menu to the tree.
		MenuManager menuManager = new MenuManager();
		// The menu manager starts empty; its items come from contributions made through the
		// registration below, which uses the viewer as the selection provider.
		Menu menu = menuManager.createContextMenu(fViewer.getControl());
		fViewer.getControl().setMenu(menu);

		// register the context menu
		getPart().getSite().registerContextMenu(menuManager, fViewer);
	}

	/*
	 * @see org.eclipse.search.ui.ISearchResultListener#searchResultChanged(org.eclipse.search.ui.
	 * SearchResultEvent)
	 */
	public void searchResultChanged(final SearchResultEvent event) {
		// The input change is posted to the display thread with asyncExec, so the viewer is
		// updated on the UI thread whichever thread delivers the event.
		getPart().getViewSite().getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				getViewer().setInput(event.getSearchResult());
			}
		});
	}

	/**
	 * Returns the tree viewer.
	 * 
	 * @return the tree viewer
	 */
	public TreeViewer getViewer() {
		return fViewer;
	}

	/**
	 * Returns the package element associated with the given object.
	 * 
	 * @param object is the object for which to return the associated package element
	 * @return the package element associated with the given match
	 * @exception CoreException exception thrown if the given match is not valid
	 */
	protected final PackageElement getPackageElement(Object object) throws CoreException {
		PackageElement element = null;
		MSPackage msPackage = null;
		PackageElementMatch match = null;
		// For a package row the first match in its list is used, so double-clicking a package
		// opens that match's element; an empty list leaves match null and the method returns null.
		if (object instanceof MSPackage) {
			msPackage = (MSPackage) object;
			MSPackage resource = (MSPackage) object;
			List<PackageElementMatch> list = ((PackageElementSearchResult) getSearch())
					.getAllMatches(resource);
			if (!list.isEmpty()) {
				match = list.get(0);
			}
		} else if (object instanceof PackageElementMatch) {
			match = (PackageElementMatch) object;
			msPackage = match.getArtifact();
		}
		// Anything that is neither a package nor a match, or a package with no matches, yields
		// null.
		if (match != null && msPackage != null) {
			element = getPackageElement(msPackage, match);
		}
		return element;
	}

	/**
	 * Returns the package element defined by the given meta-artefact.
	 * 
	 * @param msPackage is the meta-artefact of the package element to return
	 * @param match describes the element to search in the package
	 * @return the corresponding package element
	 * @exception CoreException exception thrown if the given match is not valid
	 */
	private static PackageElement getPackageElement(MSPackage msPackage,
			PackageElementMatch match) throws CoreException {
		scriptor.generic.kernel.Package pkg = null;
		PackageElement element = null;
		try {
			// Any failure while loading the package is wrapped in a CoreException carrying the
			// plugin id and the original message and cause.
			pkg = GenerationViewUtils.loadPackage(IScriptorFactory.INSTANCE.getScriptor(), msPackage);
		} catch (Exception ex) {
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.generation.ui.jface", ex.getMessage(), ex));
		}
		// If loading returned no package, the result is null.
		if (pkg != null) {
			try {
				MetaObjectFacade meta = pkg.getMetamodelScriptsManager().getMetaObjectFacade(
						match.getMetaObject());
				// A match whose kind is "Scenario" is looked up as a scenario by name; every other
				// kind is looked up as an action by name plus parameter count, e.g. "run" with 2
				// parameters.
				if ("Scenario".equals(match.getKind())) {
					element = pkg.getScenario(match.getSignature().getName(), meta);
				} else {
					element = meta.getAction(new ManageableAction.Signature(match.getSignature()
							.getName(), match.getSignature().getParametersCount()));
				}
			} catch (NoSuchMetaObjectException e) {
				// A missing meta-object is only written to the debug log, and the method returns
				// null, so the double-click does nothing.
				DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), e.getMessage());
			}
		}
		return element;
	}
}
