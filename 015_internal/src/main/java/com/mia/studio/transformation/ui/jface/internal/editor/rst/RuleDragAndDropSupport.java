/*
 * Lets rules shown in a tree viewer be moved by drag and drop onto other rules. install creates
 * the support and configures a move-only drag source and drop target on the same tree control,
 * both using UnitElementTransfer. While dragging, the pointer's height inside the hovered item
 * chooses the feedback: the top third inserts before, the bottom third after, and the middle
 * selects. On drop, handleDrop works out the same zone again and passes the dragged list to
 * UnitElementTransferHelper, either into the target's parent rule at a sibling index or appended
 * to the target's own sub-rules.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.rst;

import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.ui.jface.internal.dnd.UnitElementTransfer;
import com.mia.studio.transformation.ui.jface.internal.dnd.UnitElementTransferHelper;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEffect;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TreeDropTargetEffect;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import scriptor.trans.rules.Rule;

/**
 *
 *         This class handles drag and drop of rules in the rule tree. Rules
 *         can be moved before, after or into the rule under the cursor.
 */
public class RuleDragAndDropSupport {

	private final TreeViewer fViewer;
	private final IRuleSetEditor fEditor;

	protected RuleDragAndDropSupport(IRuleSetEditor editor, TreeViewer viewer) {
		super();
		this.fViewer = viewer;
		this.fEditor = editor;
	}

	public TreeViewer getViewer() {
		return this.fViewer;
	}

	/**
	 * <p>
	 * Configure drag source.
	 * </p>
	 * <p>
	 * If current selection has at least one rule, then drag of such an
	 * element is allowed.
	 * </p>
	 * 
	 */
	private void configureDragSource() {
		DragSource source = new DragSource(getViewer().getControl(),DND.DROP_MOVE) ;
		source.addDragListener(
				new DragSourceAdapter() {

					@Override
					public void dragStart(DragSourceEvent event) {
						// A drag only starts when the selection holds a Rule; otherwise doit is
						// false and SWT cancels the drag.
						event.doit = ViewUtils.selectionHasElementsOfType(getViewer().getSelection(), Rule.class) ;
					}

					@Override
					public void dragSetData(DragSourceEvent event) {
						IStructuredSelection ssel = (IStructuredSelection) getViewer().getSelection()  ;
						// The whole selection is sent as a list, including any non-rule elements,
						// and the transfer helper receives it unchanged.
						event.data = Arrays.asList(ssel.toArray());
					}
			
		});
		source.setTransfer( new Transfer[] {UnitElementTransfer.INSTANCE});
	}
	
	
	/**
	 * Configure target : dropped elements are moved before, after or into
	 * the rule under the cursor
	 */
	private void configureDropTarget(){
		DropTarget target = new DropTarget(getViewer().getControl(),DND.DROP_MOVE) ;
		target.addDropListener(
				new DropTargetAdapter(){

					@Override
					public void dragOver(DropTargetEvent event) {
						Tree tree = getViewer().getTree() ;
						Display display = tree.getShell().getDisplay() ;
						event.feedback = DND.FEEDBACK_SCROLL|DND.FEEDBACK_EXPAND;
		                if (event.item != null) {
		                	TreeItem item = (TreeItem) event.item;
		                	// event.x and event.y are display coordinates, so they are mapped into
		                	// the tree before being compared with the item bounds, which are
		                	// relative to the tree.
		                	Point pt = display.map(null, tree, event.x, event.y);
		                	Rectangle bounds = item.getBounds();
		                	// Example: for an item at y=40 with height 18, a point below 46
		                	// inserts before, a point above 52 (2*18/3 = 12, integer division)
		                	// inserts after, and 46 to 52 inclusive selects the item.
		                	if (pt.y < bounds.y + bounds.height/3) {
		                		event.feedback |= DND.FEEDBACK_INSERT_BEFORE;
		                	} else if (pt.y > bounds.y + 2*bounds.height/3) {
		                		event.feedback |= DND.FEEDBACK_INSERT_AFTER;
		                	} else {
		                		event.feedback |= DND.FEEDBACK_SELECT;
		                	}
		                }
					}

					@Override
					public void drop(DropTargetEvent event) {
						if (event.data == null) { // no data to copy, indicate failure in event.detail
							event.detail = DND.DROP_NONE;
							return;
						}
						// Only move operations are handled; any other operation leaves the drop
						// without effect.
						if ((event.operations & DND.DROP_MOVE) > 0){
							handleDrop(event);
						}
					}
			
		}	 );
		target.setTransfer(new Transfer[] {UnitElementTransfer.INSTANCE});
		// The tree effect draws the scrolling, expanding and insertion marks that dragOver
		// requests through event.feedback.
		final DropTargetEffect dropTargetEffect = new TreeDropTargetEffect(getViewer().getTree());
		target.setDropTargetEffect(dropTargetEffect);
	}
	
	/**
	 * Call in order to configure drag and drop
	 */
	private void configure(){
		configureDragSource() ;
		configureDropTarget() ;
		getViewer().getControl().setDragDetect(true);
	}

	protected void handleDrop(DropTargetEvent event) {
		if (event.data instanceof List && !(((List<?>)(event.data)).isEmpty())){
			Tree tree = getViewer().getTree(); 
			Object nobject = null;
			TreeItem item = (TreeItem) event.item;
			// When the event carries no item, the item is looked up from the event position; a
			// drop that does not land on a Rule is ignored.
			if (item == null){
				Point npt = tree.toControl(event.x,event.y) ;
				item = tree.getItem(npt) ;
			}
			if (item != null) nobject = item.getData() ;
			if (nobject instanceof Rule){
				// The same thirds as in dragOver are used, so the resulting move matches the
				// feedback that was shown.
				int insertionLoc = computeInsertionLoc(tree,event, item) ;
				
                switch (insertionLoc) {
                case DND.FEEDBACK_INSERT_BEFORE:
                	doInsert((Rule)nobject,(List<?>)event.data,0) ;
                	break ;
                	
                case DND.FEEDBACK_INSERT_AFTER:
                	doInsert((Rule)nobject,(List<?>)event.data,1) ;
                	break ;
                	
                default:
                	// Middle zone: the elements become sub-rules of the target and are placed
                	// after its existing sub-rules.
                	UnitElementTransferHelper.transferElements(getEditor(), (List<?>) event.data, (Rule)nobject, ((Rule)nobject).getSubRules().size(), false, true) ;
                }
			}
		}
	}

	private static int computeInsertionLoc(Tree tree,DropTargetEvent event, TreeItem item) {
		int result = DND.FEEDBACK_SELECT ;
		Point pt = event.display.map(null, tree, event.x, event.y);
		Rectangle bounds = item.getBounds();
		if (pt.y < bounds.y + bounds.height/3)
			result = DND.FEEDBACK_INSERT_BEFORE ;
		else if (pt.y > bounds.y + 2*bounds.height/3)
			result = DND.FEEDBACK_INSERT_AFTER;
		return result ;
	}
	
	private void doInsert(Rule selectedRule,List<?> content,int position){
		Rule parentRule = selectedRule.getParentRule() ;
		// Position 0 inserts before the target and 1 after it; e.g. a target at index 2 gives 2 or
		// 3. If indexOf returns -1, the clamp below turns the result into 0.
		int index = parentRule.getSubRules().indexOf(selectedRule) ;
		index = index + position ;
		if (index < 0) index = 0 ;
		else if (index > parentRule.getSubRules().size()) index = parentRule.getSubRules().size() ;
		
		UnitElementTransferHelper.transferElements(getEditor(), content, parentRule, index, true, true) ;
	}
	
	private  IRuleSetEditor getEditor() {
		return this.fEditor ;
	}
	
	/**
	 * The instance is not stored; it stays reachable through the listeners it registers on the
	 * tree control.
	 */
	public static final void install(IRuleSetEditor editor, TreeViewer viewer){
		RuleDragAndDropSupport support = new RuleDragAndDropSupport(editor, viewer) ;
		support.configure();
	}
	
}
