/*
 * Edits a mapping from a fixed list of targets to values picked from a list of candidates, as a
 * two-column table. Each target becomes a Pair row in target order. The left column is read-only,
 * and the right column is edited through a read-only combo box of candidates, which subclasses can
 * narrow per target. `setMapping` rebuilds the rows and records the baseline that
 * `hasBeenModified` compares against. `getMapping` reads the current rows back as an ordered map.
 * Each edit refreshes the table and fires the single modify listener.
 */
package com.mia.studio.transformation.ui.jface.internal.widgets;

import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class MappingGroup<T, U> implements IWidgetGroup {

	private class MappingEditingSupport extends EditingSupport {
		public MappingEditingSupport(ColumnViewer viewer) {
			super(viewer);
		}

		@Override
		protected final void setValue(Object element, Object value) {
			Pair match = (Pair) element;
			@SuppressWarnings("unchecked")
			U casted = (U) value;
			match.setRight(casted);
			getViewer().refresh(true);
			notifyChange();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected final Object getValue(Object element) {
			return ((Pair) element).getRight();
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			Pair pair = (Pair) element;

			ComboBoxViewerCellEditor editor = new ComboBoxViewerCellEditor((Composite) getViewer().getControl(),
					SWT.READ_ONLY);
			ViewUtils.setContentProvider(editor, new ArrayContentProvider());
			editor.setInput(MappingGroup.this.filterCandidates(pair.getLeft(), getCandidates()));

			return editor;
		}

		@Override
		protected boolean canEdit(Object element) {
			return true;
		}
	}

	public class PairLabelProvider extends CellLabelProvider {

		private final int fIndex;
		private final ILabelProvider fDelegate;

		public PairLabelProvider(ILabelProvider labelProvider, int columnIndex) {
			fIndex = columnIndex;
			fDelegate = labelProvider;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void update(ViewerCell cell) {
			Pair pair = (Pair) cell.getElement();
			// Column 0 shows the target and any other index the candidate. ColumnLabelProvider
			// returns an empty string for null, so an unassigned row shows a blank right cell.
			if (fIndex == 0) {
				cell.setText(fDelegate.getText(pair.getLeft()));
				cell.setImage(fDelegate.getImage(pair.getLeft()));
			} else {
				cell.setText(fDelegate.getText(pair.getRight()));
				cell.setImage(fDelegate.getImage(pair.getRight()));
			}
		}
	}

	public class Pair {

		private final T fLeft;
		/**
		 * The only mutable part of a row, changed by the combo editor through setRight.
		 */
		private U fRight;

		public Pair(T left) {
			this(left, null);
		}

		public Pair(T left, U right) {
			fLeft = left;
			fRight = right;
		}

		public T getLeft() {
			return fLeft;
		}

		public U getRight() {
			return fRight;
		}

		public void setRight(U right) {
			fRight = right;
		}
	}

	private TableViewer fViewer;

	private final List<T> fTargets;
	private final List<U> fCandidates;
	private final List<Pair> fMapping;
	private final String fTitle;
	private Listener fModifyListener;
	/**
	 * Baseline for hasBeenModified; null until setMapping first runs, which happens during content
	 * creation.
	 */
	private Map<T, U> fInitialMapping;

	public MappingGroup(String title, List<T> targets, List<U> candidates) {
		fTargets = targets;
		fCandidates = candidates;
		fMapping = new ArrayList<Pair>();
		fTitle = title;
	}

	@Override
	public void createContent(Composite parent, FormToolkit toolkit) {
		if (toolkit == null) {
			createBasicContent(parent);
		} else {
			createFormContent(parent, toolkit);
		}
	}

	private void createFormContent(Composite parent, FormToolkit toolkit) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText(fTitle);

		Composite client = toolkit.createComposite(section);
		TableColumnLayout layout = new TableColumnLayout();

		client.setLayout(layout);

		// TableColumnLayout sits on a client composite that holds only the table, because that
		// layout sizes the columns of its one table child.
		Table table = toolkit.createTable(client, SWT.FULL_SELECTION | SWT.MULTI);
		fViewer = new TableViewer(table);

		section.setClient(client);

		configureViewer(fViewer, layout);
	}

	private void configureViewer(TableViewer viewer, TableColumnLayout layout) {
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);

		TableViewerColumn leftColumn = createColumn(viewer, 0);
		TableViewerColumn rightColumn = createColumn(viewer, 1);

		// Each column takes half the width with a minimum of 100 pixels and can be resized.
		layout.setColumnData(leftColumn.getColumn(), new ColumnWeightData(50, 100, true));
		layout.setColumnData(rightColumn.getColumn(), new ColumnWeightData(50, 100, true));

		viewer.setContentProvider(new ArrayContentProvider());

		// Building the viewer resets rows and baseline to an empty mapping, so any mapping set
		// before createContent is lost; call setMapping afterwards to preload values.
		setMapping(Collections.<T, U> emptyMap());

		ColumnViewerEditorActivationStrategy activationSupport = new ColumnViewerEditorActivationStrategy(viewer) {
			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				// Editing starts on traversal, mouse click or programmatic activation, and Enter on
				// a key press.
				return event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
						|| event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION
						|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC
						|| event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.CR;
			}
		};
		// Tab and shift-tab move the editor horizontally between editable cells.
		TableViewerEditor.create(viewer, activationSupport, ColumnViewerEditor.TABBING_HORIZONTAL);
	}

	protected TableViewerColumn createColumn(TableViewer viewer, int index) {
		TableViewerColumn leftColumn = new TableViewerColumn(viewer, SWT.LEFT);
		// The header text carries the index, so column 0 reads "Column #0" and column 1 reads
		// "Column #1".
		leftColumn.getColumn().setText("Column #" + index); //$NON-NLS-1$
		leftColumn.setLabelProvider(new PairLabelProvider(new ColumnLabelProvider(), index));

		// Only the candidate column gets editing support; the target column stays read-only.
		if (index == 1) {
			leftColumn.setEditingSupport(new MappingEditingSupport(viewer));
		}
		return leftColumn;
	}

	private void createBasicContent(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(fTitle);
		TableColumnLayout layout = new TableColumnLayout();
		group.setLayout(layout);

		fViewer = new TableViewer(group, SWT.FULL_SELECTION | SWT.MULTI);

		configureViewer(fViewer, layout);
	}

	@Override
	public Control getControl() {
		Control control = null;
		// Returns null before createContent has built the table.
		if (fViewer != null) {
			control = fViewer.getTable();
		}
		return control;
	}

	public void setMapping(Map<T, U> mapping) {
		fInitialMapping = mapping;
		fMapping.clear();
		// Rows follow fTargets, so keys of mapping that are not targets are dropped and targets
		// missing from it get a null right value.
		for (T key : fTargets) {
			fMapping.add(new Pair(key, mapping.get(key)));
		}
		// Before the viewer exists only the rows are rebuilt; configureViewer later resets them.
		if (fViewer != null) {
			fViewer.setInput(fMapping);
		}
	}

	public Map<T, U> getMapping() {
		// The LinkedHashMap keeps target order. If a target appears twice, the later row's value
		// overwrites the earlier one under the same key.
		Map<T, U> mapping = new LinkedHashMap<T, U>();
		for (Pair match : fMapping) {
			mapping.put(match.getLeft(), match.getRight());
		}
		return Collections.unmodifiableMap(mapping);
	}

	public final List<U> getCandidates() {
		return fCandidates;
	}

	public final List<T> getTargets() {
		return fTargets;
	}

	public final List<Pair> getPairs() {
		return Collections.unmodifiableList(fMapping);
	}

	public void setModifyListener(Listener modifyListener) {
		fModifyListener = modifyListener;
	}

	protected void notifyChange() {
		if (fModifyListener != null) {
			// Sends a blank Event; setModifyListener replaces any earlier listener rather than
			// adding one.
			fModifyListener.handleEvent(new Event());
		}
	}

	/**
	 * Hook for subclasses to narrow the combo choices per target; by default every candidate is
	 * offered.
	 */
	protected List<U> filterCandidates(T target, List<U> candidates) {
		return candidates;
	}

	public boolean hasBeenModified() {
		boolean result = false;

		if (fInitialMapping != null) {
			Map<T, U> mapping = getMapping();
			Loop: for (T left : fTargets) {
				U right1 = fInitialMapping.get(left);
				U right2 = mapping.get(left);
				// A change is null to value, or value to anything unequal including null. For
				// example, initial {a=x} and current {a=null} gives !x.equals(null), which is
				// true, while null to null counts as unchanged.
				result = right1 == null && right2 != null || right1 != null && !right1.equals(right2);
				if (result) {
					break Loop;
				}
			}
		}

		return result;
	}
}
