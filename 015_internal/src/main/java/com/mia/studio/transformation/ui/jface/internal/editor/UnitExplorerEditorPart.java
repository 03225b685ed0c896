/*
 * Shows a unit's contents as a one-column tree inside a titled form section, with a toolbar and a
 * context menu filled from menu contributions keyed on the master editor's site id. Selection
 * changes go to the master. Double-clicking opens a rule or service properties dialog. Inline
 * editing starts only through the rename shortcut or programmatic and traversal activation.
 * createPartControl builds the viewer, and initContents (also used by reload) later sets its input
 * from the editor input's unit and reveals the requested element. If there is no master, nothing
 * is built and the viewer stays null.
 */
package com.mia.studio.transformation.ui.jface.internal.editor;

import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.common.ui.jface.internal.viewers.HtmlToolTipSupport;
import com.mia.studio.transformation.ui.jface.internal.dialog.RuleDialog;
import com.mia.studio.transformation.ui.jface.internal.dialog.ServicePropertiesDialog;
import com.mia.studio.transformation.ui.jface.internal.editor.util.ResolvableEditingSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.util.SelectionProviderSwitcher;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.viewers.UnitContentProvider;
import com.mia.studio.transformation.ui.jface.internal.viewers.UnitElementLabelProvider;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ContributionManager;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.menus.IMenuService;

import scriptor.trans.rules.QARule;
import scriptor.trans.rules.Service;

public class UnitExplorerEditorPart extends AbstractUnitInnerEditor
{

	public static final String EDITOR_ID = "com.mia.studio.transformation.ui.jface.editor.UnitExplorer";
	
	/**
	 * Created by initializeViewer during createPartControl; stays null when createPartControl
	 * returns early for lack of a master, which is why the guards below test it.
	 */
	private TreeViewer fViewer;

	public UnitExplorerEditorPart()
	{
	}
	
	/**
	 * refresh(true) also updates the labels of existing items, not only the tree structure; it is
	 * skipped once the tree is gone.
	 */
	public void refreshLabels() {
		if (!isControlDisposed())
			fViewer.refresh(true);
	}
	
	/**
	 * Returns true both when the viewer was never created and when its tree widget has been
	 * disposed, so callers treat "not built" and "torn down" alike.
	 */
	public boolean isControlDisposed() {
		if ( fViewer != null && ! fViewer.getTree().isDisposed() )
			return false;
		return true;
	}
	
	/**
	 * Only records site and input; widgets are built later in createPartControl.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		setSite(site);
		setInput(input);
	}
	
	/**
	 * Always clean, matching doInnerSave, which does nothing.
	 */
	@Override
	public boolean isDirty()	{
		return false;
	}
		
	@SuppressWarnings("synthetic-access")
	@Override
	public void createPartControl(Composite parent) {
		// Without a master no widgets are created and fViewer stays null, so initContents, which
		// uses fViewer directly, must only run when a master exists.
		if (getMaster() == null )
			return;
		FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText(Messages.ServiceSetEditor_ExplorerLabel);

		IMenuService menuService = getSite().getService(IMenuService.class);
		// The toolbar exists only for editable input; its items come from "toolbar:<site
		// id>.explorer", e.g. site id "a.b" gives "toolbar:a.b.explorer", and update(true) creates
		// them before the toolbar becomes the section's text client.
		if (! getResolvableEditorInput().isReadOnly()) {
			final ToolBar toolbar = new ToolBar(section, SWT.FLAT);
			toolkit.adapt(toolbar, true, true);
			ToolBarManager tbManager = new ToolBarManager(toolbar);
			menuService.populateContributionManager(tbManager, MessageFormat.format("toolbar:{0}.explorer", getMaster().getSite().getId()));
			tbManager.update(true);
			section.setTextClient(toolbar);
		}
		
		Composite treeContainer = toolkit.createComposite(section);
		TreeColumnLayout columnLayout = new TreeColumnLayout();
		treeContainer.setLayout(columnLayout);		
		// Rows are fully selectable and several elements can be selected, but actionEditSelection
		// and actionShowProperties act on the first one only.
		final Tree tree = toolkit.createTree(treeContainer, SWT.FULL_SELECTION | SWT.MULTI);
		initializeViewer(tree, columnLayout);
		section.setClient(treeContainer);
		MenuManager menuManager = new MenuManager();
		Menu menu = menuManager.createContextMenu(tree);
		tree.setMenu (menu);
		menuManager.setRemoveAllWhenShown(true);
		// The menu is rebuilt each time it opens: the master's selection provider is first pointed
		// at this viewer so contributed popup items see the explorer's selection, then
		// "popup:<site id>.explorer" contributions and the master's own entries are added.
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.removeAll();
				getMaster().getSelectionProviderWrapper().setProvider(getExplorer());
				menuService.populateContributionManager((ContributionManager) manager, MessageFormat.format("popup:{0}.explorer", getMaster().getSite().getId()));
				getMaster().completeExplorerMenu(manager);
				manager.update();
			}
		}); 
		// Switch the master's selection provider to this viewer on control activation events
		ViewUtils.hookListenerOnEvents(new SelectionProviderSwitcher(this, 
				fViewer,  "Unit-Explorer", getMaster(), getMaster().getSelectionProviderWrapper()),
				tree, CONTROL_ACTIVATION_EVENTS);
        HtmlToolTipSupport.enableFor(fViewer, 0);
    }

	/**
	 * Expects the tree to sit in a container using columnLayout; the single column gets weight
	 * 100, i.e. the whole width.
	 */
	private void initializeViewer(final Tree tree, TreeColumnLayout columnLayout) {
		fViewer = new TreeViewer(tree);
		fViewer.setContentProvider(new UnitContentProvider());
		// Post-selection events settle after keyboard navigation, so the master is not told about
		// every intermediate row; the cast relies on a tree viewer giving structured selections.
		fViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				getMaster().explorerSelectionChanged((IStructuredSelection) event.getSelection());
			}
		});
		fViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event)
			{
				actionShowProperties();
			}
		});
		TreeViewerColumn viewerColumn = new TreeViewerColumn(fViewer, SWT.LEFT);
		viewerColumn.setLabelProvider(new UnitElementLabelProvider());
		// The editing support supplies the cell editor once an activation accepted by the strategy
		// below occurs.
		viewerColumn.setEditingSupport(new ResolvableEditingSupport(fViewer));
		columnLayout.setColumnData(viewerColumn.getColumn(), new ColumnWeightData(100));
		// Cell editing starts only for the event types accepted below, never by mouse click, with
		// the default feature flags.
		TreeViewerEditor.create(fViewer, new ColumnViewerEditorActivationStrategy(fViewer) {
			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event)
			{
				// Traversal and programmatic activation are the only ones that activate the editor.
				if ( event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL ||
						event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC)
					return true;
				return false;
			}}, ColumnViewerEditor.DEFAULT);
		// editElement in actionEditSelection raises a PROGRAMMATIC activation, which the strategy
		// above accepts, so the rename shortcut is the keyboard route into editing.
		ViewUtils.overrideShortcut(tree, ActionFactory.RENAME.getCommandId(), new Action() {
			@Override
			public void run()
			{
				actionEditSelection();
			}
 		}, false);
	}
      
    /**
     * An empty selection gives a null first element and nothing happens; column 0 is the only
     * column.
     */
    public void actionEditSelection()    {
    	Object element = ((IStructuredSelection) getExplorer().getSelection()).getFirstElement();
    	if(element != null) 
    		fViewer.editElement(element, 0);
    }

    /**
     * QARule is checked before Service; any other element, or an empty selection, is ignored.
     */
    public void actionShowProperties() {
    	Object element = ((IStructuredSelection) getExplorer().getSelection()).getFirstElement();
    	if ( element instanceof QARule )
    		RuleDialog.openEdit(getSite().getShell(), (QARule) element);
    	else if ( element instanceof Service )
    		ServicePropertiesDialog.editService(getSite().getShell(), (Service) element);
    }

    
    
	@Override
	public void setFocus() {
		if (fViewer != null && !fViewer.getTree().isDisposed())
			fViewer.getTree().forceFocus();
	}

	/**
	 * Same viewer as getViewer; null before createPartControl has built it.
	 */
	public TreeViewer getExplorer() {
		return fViewer;
	}

	@Override
	public void doInnerSave(IProgressMonitor monitor) {		
    }
	
	@Override
	public TreeViewer getViewer() {
		return fViewer;
	}
	
	/**
	 * Initial opening of the editor 
	 */
	@Override
	public void initContents() {
		// Get the element to reveal
		Object toReveal = getResolvableEditorInput().getElement();
		if ( toReveal == null )
			toReveal = getResolvableEditorInput().getArtefact();
		// Work in edition mode
		fViewer.getControl().setRedraw(false);
		// Set viewer input
		try {
			// The try/finally re-enables redraw even if setting input, expanding or selecting
			// throws, so the tree is never left frozen; reveal=true scrolls the selected element
			// into view after three levels are expanded.
			fViewer.setInput(getResolvableEditorInput().getUnit());
			// Expand tree to a reasonable level
			fViewer.expandToLevel(3);
			// Set selection to object
			fViewer.setSelection(new StructuredSelection(toReveal), true);
		}
		finally {
			// Work in normal mode
			fViewer.getControl().setRedraw(true);
		}
	}

	/**
	 * Rebuilds input and selection from the editor input, so any expansion state is reset to three
	 * levels.
	 */
	@Override
	public void reload() {
		initContents();		
	}

}
