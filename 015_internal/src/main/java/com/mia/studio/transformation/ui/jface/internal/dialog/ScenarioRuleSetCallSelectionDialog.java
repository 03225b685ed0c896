/*
 * Shows a modal dialog where the user picks one rule set from a fixed list and maps each of its
 * top model declarations to one of the scenario's model declarations. The mapping is kept as a
 * list of ModelID parallel to the selected rule set's top declarations, with null meaning
 * unmapped. The table holds row indexes, and its two label providers resolve each index against
 * the rule set and the mapping. Callers use openNew, or openEdit, which calls setInput before open
 * so the combo and table start from an initial rule set and mapping. Choosing a rule set rebuilds
 * the mapping, editing the second column writes a ModelID back into it, and after OK both are read
 * into a Result.
 */
package com.mia.studio.transformation.ui.jface.internal.dialog;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.dialog.IDialog;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;
import com.mia.studio.transformation.ui.jface.internal.widgets.ModelDeclarationGroup;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import scriptor.trans.rules.IModelDeclaration;
import scriptor.trans.rules.ModelID;
import scriptor.trans.rules.RuleSet;

public class ScenarioRuleSetCallSelectionDialog extends Dialog implements IDialog {
    
    /**
     * Pixel margin used both horizontally and vertically around the dialog's three-column grid.
     */
    private static final int MARGIN_SIZE = 10;
    
    /** table of available rule sets */
    private final List<RuleSet> fRuleSets;
    /** table of available model declarations */
    private final List<IModelDeclaration> fModelDeclarations;
    /** current rule set selection */
    private RuleSet fSelectedRuleSet;
    /** current mapping */
    private List<ModelID> fMapping;
    /** intial rule set */
    private RuleSet fInitialRuleSet;
    /** initial mapping */
    private List<ModelID> fInitialMapping;
    /** rule set selection viewer */
    private ComboViewer fRuleSetViewer;
    /** fMappingViewer viewer */
    private TableViewer fMappingViewer;
    
    /**
     * Value returned by openNew and openEdit when the dialog closes with OK: the chosen rule set,
     * which is null if none was selected, and its mapping.
     */
    public static class Result {
        
        private final RuleSet fRuleSet;
        
        private final List<ModelID> fModelIDs;
        
        /**
         * Keeps both references as given; the dialog passes the unmodifiable view from getMapping,
         * so callers cannot modify the list through this result.
         */
        public Result(RuleSet ruleSet, List<ModelID> mapping) {
            fRuleSet = ruleSet;
            fModelIDs = mapping;
        }
        
        public RuleSet getResultSet() {
            return fRuleSet;
        }
        
        public List<ModelID> getMapping() {
            return fModelIDs;
        }
    }
    
    /**
     * Constructor
     * 
     * @param parentShell the parent's shell
     * @param availableRuleSets
     * @param scenarioModels
     */
    public ScenarioRuleSetCallSelectionDialog(Shell parentShell, List<RuleSet> availableRuleSets, List<? extends IModelDeclaration> scenarioModels) {
        super(parentShell);
        // Copies both lists so later changes to the caller's lists do not alter the combo input or
        // the declarations offered in the mapping editor.
        fModelDeclarations = new ArrayList<IModelDeclaration>(scenarioModels);
        fRuleSets = new ArrayList<RuleSet>(availableRuleSets);
    }

	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// Reuses the parent's composite with a three-column grid: icon, label and combo on the
		// first row, then the mapping folder spanning all three columns.
		Composite container = (Composite)super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = ScenarioRuleSetCallSelectionDialog.MARGIN_SIZE;
		gridLayout.marginHeight = ScenarioRuleSetCallSelectionDialog.MARGIN_SIZE;
		container.setLayout(gridLayout);
		
		// The rule set section must come first: selecting the initial rule set there runs
		// ruleSetSelectionChanged while fMappingViewer is still null, which sets fSelectedRuleSet
		// and fills fMapping before the table's label providers need them.
		createRuleSetSection(container);
		createMappingSection(container);
		
		return container;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.ScenarioRuleSetCallSelectionDialog_RuleSetCallProperties);
	}
	
	/**
	 * Creates models mapping tab folder
	 * 
	 * @param container
	 */
	private void createMappingSection(Composite container) {
		// Reads back the grid set in createDialogArea so the folder can span its column count.
		GridLayout layout = (GridLayout)container.getLayout();
		TableColumnLayout tableLayout = new TableColumnLayout();
		
		CTabFolder folder = new CTabFolder(container, SWT.NONE);
		CTabItem item = new CTabItem(folder, SWT.NONE);
		item.setText(Messages.ScenarioRuleSetCallSelectionDialog_ModelDeclarationMapping);
		folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, layout.numColumns, 1));
		
		Composite tableContainer = new Composite(folder, SWT.NONE);
		tableContainer.setLayout(tableLayout);
		item.setControl(tableContainer);
		
		// Rows are Integer indexes into the selected rule set's top declarations and into the
		// mapping, not the objects themselves; the label providers and editing support resolve
		// each index.
		fMappingViewer = new TableViewer(tableContainer, SWT.FULL_SELECTION);
		fMappingViewer.setContentProvider(new ArrayContentProvider());
		fMappingViewer.getTable().setHeaderVisible(true);
		fMappingViewer.getTable().setLinesVisible(true);
		createMappingColumns(fMappingViewer, tableLayout);
		
		// Fills the table only when setInput stored an initial mapping, which it sized to the rule
		// set's top declarations; e.g. 3 top declarations give rows 0, 1 and 2. Otherwise the
		// table stays empty until a rule set is chosen.
		if(fInitialMapping != null) {
		    List<Integer> input = new ArrayList<Integer>();
		    
		    for(int i = 0; i < fInitialMapping.size(); i++) {
		        input.add(i);
		    }
		    
		    fMappingViewer.setInput(input);
		}
		
		// Makes the single tab the selected one so its table is displayed.
		folder.setSelection(item);
	}
	
	/**
	 * Creates columns in the fMappingViewer viewer
	 * 
	 * @param viewer
	 * @param tableLayout
	 */
	private void createMappingColumns(final TableViewer viewer, TableColumnLayout tableLayout) {
	    TableViewerColumn viewerColumn;
	    
	    // proxy ID column
        viewerColumn = new TableViewerColumn(viewer, SWT.CENTER);
        
        viewerColumn.getColumn().setText(Messages.ScenarioRuleSetCallSelectionDialog_ProxyID);
        viewerColumn.setLabelProvider(new ModelDeclarationGroup.DeclarationLabelProvider() {
            
            @Override
            public void update(ViewerCell cell) {
                Integer index = (Integer)cell.getElement();
                // The index comes from the same top-declaration list that sized the table input,
                // so it stays in range while the rows and the selected rule set match.
                IModelDeclaration declaration = getSelectedRuleSet().getTopModelDeclarations().get(index);
                super.doUpdate(declaration, cell);
            }
        });
        tableLayout.setColumnData(viewerColumn.getColumn(), new ColumnWeightData(50));
        
        // model ID column
        viewerColumn = new TableViewerColumn(viewer, SWT.CENTER);
        
        viewerColumn.getColumn().setText(Messages.ScenarioRuleSetCallSelectionDialog_ModelID);
        viewerColumn.setLabelProvider(new ModelDeclarationGroup.DeclarationLabelProvider() {
            
            @Override
            public void update(ViewerCell cell) {
                Integer index = (Integer)cell.getElement();
                // Reads through the public unmodifiable view; the entry is null for an unmapped
                // declaration.
                ModelID modelID = getMapping().get(index);
                
                IModelDeclaration declaration = getModelDeclaration(modelID);
                
                // Null results both from an unmapped entry and from a ModelID matching none of the
                // available declarations; either way the cell shows the message text in the system
                // gray color instead of a declaration.
                if(declaration == null) {
                    StyledString text = new StyledString();
                    
                    text.append(Messages.ScenarioRuleSetCallSelectionDialog_ClickHereToSelectAModel , new StyledString.Styler() {
                        
                        @Override
                        public void applyStyles(TextStyle textStyle) {
                            textStyle.foreground = getShell().getDisplay().getSystemColor(SWT.COLOR_GRAY);
                        }
                    });
                    
                    // The cell takes the plain string and the styler's color separately, as style
                    // ranges over that string.
                    cell.setText(text.getString());
                    cell.setStyleRanges(text.getStyleRanges());
                } else {
                    super.doUpdate(declaration, cell);
                }
            }
        });
        tableLayout.setColumnData(viewerColumn.getColumn(), new ColumnWeightData(50));
        
        // Only the model ID column is editable; the proxy ID column gets no editing support.
        createMappingEditingSupport(viewerColumn);
	}
	
	/**
	 * Creates editing support for the 2nd column
	 * 
	 * @param viewerColumn
	 */
	private void createMappingEditingSupport(final TableViewerColumn viewerColumn) {
	    // Edits a row's mapping entry through a read-only combo of the scenario's model
	    // declarations; the combo's value is an IModelDeclaration while the mapping stores only
	    // its ModelID.
	    EditingSupport editingSupport = new EditingSupport(getMappingViewer()) {
            
            // Created on the first edit and reused for every row, since its input does not depend
            // on the row.
            private ComboBoxViewerCellEditor fEditor;
            
            @Override
            protected void setValue(Object element, Object value) {
                Integer index = (Integer)element;
                
                // An index outside 0..size-1, e.g. 3 when the mapping has 3 entries, is ignored
                // rather than throwing.
                if(index != null && index > -1 && index < getMapping().size()) {
                    ModelID modelID = null;
                    
                    // A null value stores null and leaves the entry unmapped.
                    if(value != null) {
                        modelID = ((IModelDeclaration)value).getModelID();
                    }
                    
                    // Writes through basicGetMapping because getMapping returns an unmodifiable
                    // view; the refresh then redraws the model ID label for the changed row.
                    basicGetMapping().set(index, modelID);
                    getMappingViewer().refresh(true);
                }
            }
            
            @Override
            protected Object getValue(Object element) {
                Integer index = (Integer)element;
                Object value = null;
                
                // Same range check as setValue; an out-of-range row yields null, so no combo entry
                // is preselected.
                if(index != null && index > -1 && index < getMapping().size()) {
                    ModelID modelID = getMapping().get(index);
                    
                    // Turns the stored ModelID back into the declaration object the combo holds,
                    // since the combo's entries are declarations, not IDs.
                    value = getModelDeclaration(modelID);
                }
                
                return value;
            }
            
            @Override
            protected CellEditor getCellEditor(Object element) {
                if(fEditor == null) {
                    fEditor = new ComboBoxViewerCellEditor(getMappingViewer().getTable(), SWT.READ_ONLY);
                    
                    Method method = null;
                    
                    try {
                        // try the misspelled method name first
                        method = ComboBoxViewerCellEditor.class.getMethod("setContenProvider", IStructuredContentProvider.class); //$NON-NLS-1$
                    } catch (Exception e) {
                        // fall back to the correctly spelled method name
                        try {
                            method = ComboBoxViewerCellEditor.class.getMethod("setContentProvider", IStructuredContentProvider.class); //$NON-NLS-1$
                        } catch (Exception ex) {
                            // If neither name resolves, the error is logged, method stays null and
                            // the editor is set up without a content provider from this step.
                            MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
                        }
                    }
                    
                    // Any failure of the reflective call is logged, not rethrown, and the editor
                    // is still configured and returned.
                    if(method != null) {
                        try {
                            method.invoke(fEditor, new ArrayContentProvider());
                        } catch (Exception ex) {
                            MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
                        }
                    }
                    
                    fEditor.setLabelProvider(new ModelDeclarationGroup.DeclarationLabelProvider());
                    // The combo lists every scenario model declaration, whichever rule set is
                    // selected.
                    fEditor.setInput(getAvailableModelDeclarations());
                }
                
                return fEditor;
            }
            
            @Override
            protected boolean canEdit(Object element) {
                // Every row of the model ID column can be edited.
                return true;
            }
        };
        
        viewerColumn.setEditingSupport(editingSupport);
	}
	
	/**
	 * Return the model declaration having the given ID in the list of available
	 * model declaration.
	 * 
	 * @return the matching model declaration
	 */
	protected IModelDeclaration getModelDeclaration(ModelID modelID) {
	    // Linear search comparing with ModelID.equals, stopping at the first match; a null ID or
	    // no match gives null. E.g. with declarations A(id1) and B(id2), id2 returns B and an
	    // absent ID returns null.
	    IModelDeclaration value = null;
	    
        if(modelID != null) {
            
            for(IModelDeclaration declaration : getAvailableModelDeclarations()) {
                if(modelID.equals(declaration.getModelID())) {
                    value = declaration;
                    break;
                }
            }
        }
        
        return value;
	}
	
	/**
	 * Sets the dialog's input.
	 *    
	 * @param ruleSet the initial rule set
	 * @param mapping list of ModelID that will be the initial mapping between initial rule set top level declared input variables and the models
	 */	
	public void setInput(RuleSet ruleSet, List<ModelID> mapping) {
	    // Must be called before open to take full effect: createRuleSetSection and
	    // createMappingSection read fInitialRuleSet and fInitialMapping only while the widgets are
	    // built.
	    fInitialRuleSet = ruleSet;
	    List<Integer> input = new ArrayList<Integer>();
	    
	    if(ruleSet != null) {
	        // Builds fInitialMapping with one entry per top declaration, padding with null and
	        // dropping surplus entries; e.g. 3 declarations with mapping [m1] give [m1, null,
	        // null], and [m1, m2, m3, m4] gives [m1, m2, m3].
	        for(int i = 0; i < ruleSet.getTopModelDeclarations().size(); i++) {
	            ModelID declaration = null;
	            
	            if(mapping != null && i < mapping.size()) {
	                declaration = mapping.get(i);
	            }
	            
	            basicGetInitialMapping().add(declaration);
	            input.add(i);
	        }
	    }
	    
	    // Once the widgets exist, selecting the rule set in the combo rebuilds the mapping through
	    // the selection listener.
	    if(fRuleSetViewer != null) {
	        fRuleSetViewer.setSelection(new StructuredSelection(ruleSet));
	    }
	}
	
	/**
	 * Created lazily, so fInitialMapping stays null until setInput adds an entry;
	 * createMappingSection uses that null to decide whether to fill the table.
	 */
	protected List<ModelID> basicGetInitialMapping() {
	    if(fInitialMapping == null) {
	        fInitialMapping = new ArrayList<ModelID>();
	    }
	    
	    return fInitialMapping;
	}
	
	protected List<IModelDeclaration> getAvailableModelDeclarations() {
	    return fModelDeclarations;
	}
	
	/**
	 * @return the fMappingViewer
	 */
	protected TableViewer getMappingViewer() {
		return fMappingViewer;
	}
	
	/**
	 * Takes entry index from the current mapping when ruleSet is the selected rule set, else from
	 * the initial mapping when ruleSet is the initial one; any other rule set, a null one or an
	 * index beyond the chosen list yields null.
	 */
	private ModelID getMapping(RuleSet ruleSet, int index) {
	    ModelID modelID = null;
        
        if(ruleSet != null && ruleSet.equals(fSelectedRuleSet) && fMapping != null && index < fMapping.size()) {
            modelID = fMapping.get(index);
        } else if(ruleSet != null && ruleSet.equals(fInitialRuleSet) && fInitialMapping != null && index < fInitialMapping.size()) {
            modelID = fInitialMapping.get(index);
        }
        
        return modelID;
	}
	
	/**
	 * Called when the rule set selection changed.
	 * 
	 * @param ruleSet the newly selected rule set
	 */
	protected void ruleSetSelectionChanged(RuleSet ruleSet) {
		fSelectedRuleSet = ruleSet;
		// fMapping is replaced before the loop, so at step i it holds exactly i entries and
		// getMapping takes entry i from the initial mapping when ruleSet is the initial rule set,
		// otherwise null; e.g. reselecting the initial rule set restores its initial mapping, and
		// any other rule set starts fully unmapped.
		fMapping = new ArrayList<ModelID>();
		List<Integer> input = new ArrayList<Integer>();
		
		if(ruleSet != null) {
		    // Rows and mapping entries are added together, so both get one element per top
		    // declaration.
		    for(int i = 0; i < ruleSet.getTopModelDeclarations().size(); i++) {
		        input.add(i);
		        fMapping.add(getMapping(ruleSet, i));
		    }
		}
		
		// The viewer is null while the initial selection is applied from createRuleSetSection,
		// before createMappingSection runs.
		if(fMappingViewer != null) {
		    fMappingViewer.setInput(input);
		}
	}

	/**
	 * Creates the UI for selecting a rule set
	 * 
	 * @param container
	 */
	private void createRuleSetSection(Composite container) {
	    Label label = new Label(container, SWT.NONE);
	    label.setImage(TransformationImageUtils.getImage("icons/full/obj16/rule_set_top_level.gif")); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
	    
	    label = new Label(container, SWT.NONE);
	    label.setText(MessageFormat.format("{0} :", Messages.ScenarioRuleSetCallSelectionDialog_RuleSet)); //$NON-NLS-1$
	    label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
	    
		Combo ruleSetSelection = new Combo(container, SWT.READ_ONLY);
		// Limits the drop-down to four visible entries; further rule sets scroll.
		ruleSetSelection.setVisibleItemCount(4);
		ruleSetSelection.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		fRuleSetViewer = new ComboViewer(ruleSetSelection);
		fRuleSetViewer.setContentProvider(new ArrayContentProvider());
		// A plain LabelProvider shows each rule set through its toString.
		fRuleSetViewer.setLabelProvider(new LabelProvider());
		fRuleSetViewer.setInput(fRuleSets);
		
		fRuleSetViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection passes null, which clears fSelectedRuleSet and the mapping
				// and empties the table.
				ruleSetSelectionChanged((RuleSet)((IStructuredSelection)event.getSelection()).getFirstElement());
			}
		});
		
		// Applies the rule set from setInput; this selection also runs the listener above, which
		// sets fSelectedRuleSet and fills fMapping from the initial mapping.
		if(fInitialRuleSet != null) {
		    fRuleSetViewer.setSelection(new StructuredSelection(fInitialRuleSet));
		}
	}
	
	/**
     * Return the selected rule set
     * 
     * @return the selected rule set
     */
	public RuleSet getSelectedRuleSet() {
		return fSelectedRuleSet;
	}
	
	public List<ModelID> getMapping() {
	    // Returns a read-only view over fMapping, first creating an empty list if none exists, so
	    // callers never get null.
	    return Collections.unmodifiableList(basicGetMapping());
	}

	protected List<ModelID> basicGetMapping() {
		if(fMapping == null) {
			fMapping = new ArrayList<ModelID>();
		}
		
		return fMapping;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#getInitialSize()
	 */
	@Override
	protected Point getInitialSize() {
		// Initial dialog size in pixels, width then height.
		return new Point(520, 320);
	}
	
	/* (non-Javadoc)
	 * @see com.mia.studio.common.ui.jface.internal.dialog.IDialog#cancel()
	 */
	public void cancel() {
		// Calls the inherited handler directly, since calling cancelPressed here would recurse
		// through the override below.
		super.cancelPressed();
	}
	
	@Override
	protected void cancelPressed() {
		// Routes the Cancel button through the IDialog method, so button and programmatic cancel
		// behave the same.
		cancel();
	}
	
	/* (non-Javadoc)
	 * @see com.mia.studio.common.ui.jface.internal.dialog.IDialog#commit()
	 */
	public void commit() {
		super.okPressed();
	}
	
	@Override
	protected void okPressed() {
		// Routes the OK button through commit, which calls the inherited handler directly to avoid
		// recursing back here.
		commit();
	}
	
	/**
     * Open a dialog for editing existing scenario rule set call and model proxy mapping
     * 
     * @param shell
     * @param ruleSets list of available rule sets
     * @param allDeclarations all model declarations available within the current scenario
     * @param initalRuleSet the initial rule set
     * @param initialMapping the initial mapping
     * @return a non null value if ok was pressed, <code>null</code> otherwise
     */
	public static Result openEdit(Shell shell, List<RuleSet> ruleSets, List<? extends IModelDeclaration> allDeclarations, RuleSet initalRuleSet, List<ModelID> initialMapping) {
		ScenarioRuleSetCallSelectionDialog dialog = new ScenarioRuleSetCallSelectionDialog(shell, ruleSets, allDeclarations);
		
		// Input is set before open because the widgets read the initial rule set and mapping while
		// being created.
		dialog.setInput(initalRuleSet, initialMapping);
		dialog.setBlockOnOpen(true);
		
		Result result = null;
		
		// With blocking enabled, open returns only after the dialog closes; any code other than OK
		// yields a null result.
		if(dialog.open() == Window.OK) {
			RuleSet ruleSet = dialog.getSelectedRuleSet();
			// Read after the dialog closes: an unmodifiable view holding one ModelID or null per
			// top declaration of the selected rule set.
			List<ModelID> resultMapping = dialog.getMapping();
			result = new Result(ruleSet, resultMapping);
		}
		
		return result;
	}
	
	/**
     * Open a dialog for creating a new scenario rule set call and model proxy mapping
     * 
     * @param shell
     * @param ruleSets list of available rule sets
     * @param allDeclarations all model declarations available within the current scenario
     * @return a non null value if ok was pressed, <code>null</code> otherwise
     */
	public static Result openNew(Shell shell, List<RuleSet> ruleSets, List<? extends IModelDeclaration> allDeclarations) {
		// Like openEdit without setInput, so no rule set is preselected and the table stays empty
		// until one is chosen; OK without a choice gives a Result with a null rule set and an
		// empty mapping.
		ScenarioRuleSetCallSelectionDialog dialog = new ScenarioRuleSetCallSelectionDialog(shell, ruleSets, allDeclarations);
		
		dialog.setBlockOnOpen(true);
		
		Result result = null;
		
		if(dialog.open() == Window.OK) {
			RuleSet ruleSet = dialog.getSelectedRuleSet();
			List<ModelID> resultMapping = dialog.getMapping();
			result = new Result(ruleSet, resultMapping);
		}
		
		return result;
	}
}
