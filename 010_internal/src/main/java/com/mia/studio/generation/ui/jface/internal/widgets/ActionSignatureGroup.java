/*
 * Builds an SWT group for editing a script action's signature: a read-only return-type field
 * filled through a type-selection dialog, and a parameter table with add, edit and remove buttons
 * plus drag-and-drop reordering. Parameters live in fParams. Every edit either changes that list
 * or replaces it, then calls updateParamViewerInput, which gives the table a live view that wraps
 * each stored parameter in a fresh ParamWrapper. ParamWrapper equality is the identity of the
 * wrapped parameter, so selections, indexOf and remove on table elements resolve to the exact
 * stored object, even when two parameters share a name and type. The return type is kept in
 * fReturnType and copied into the text field by setReturnType.
 */
package com.mia.studio.generation.ui.jface.internal.widgets;

import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.dialog.ParameterInfoDialog;
import com.mia.studio.generation.ui.jface.internal.dialog.TypeSelectionDialog;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;

import java.text.MessageFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import scriptor.generic.kernel.ManageableAction.Parameter;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.TypeKind;

public class ActionSignatureGroup extends Group {

    /**
     * Supplies the dragged data. Only the first selected row travels, unwrapped to its stored
     * Parameter, so a multi-row drag carries a single parameter. Start and finish need no work
     * because the drop side rewrites the list itself.
     */
    public class ParamDragListener implements DragSourceListener {

        private final TableViewer viewer;

        public ParamDragListener(TableViewer table) {
            this.viewer = table;
        }

        @Override
        public void dragFinished(DragSourceEvent event) {
        }

        @Override
        public void dragSetData(DragSourceEvent event) {
            IStructuredSelection selection = (IStructuredSelection) this.viewer.getSelection();
            // Table elements are ParamWrappers built by updateParamViewerInput, so the cast holds,
            // and unwrap yields the stored parameter rather than the wrapper.
            Parameter firstSelectedElt = ((ParamWrapper) selection.getFirstElement()).unwrap();
            // Data is set only for the parameter transfer, the one transfer type registered in
            // createContent.
            if (ParameterTransfer.INSTANCE.isSupportedType(event.dataType)) {
                event.data = firstSelectedElt;
            }
        }

        @Override
        public void dragStart(DragSourceEvent event) {
        }

    }

    /**
     * Moves or duplicates a parameter when it is dropped just before or after another row. The new
     * order is built in a copy of the list, which then replaces fParams and becomes the table
     * input.
     */
    public class ParamDropListener extends ViewerDropAdapter {

        private final TableViewer viewer;

        public ParamDropListener(TableViewer viewer) {
            super(viewer);
            this.viewer = viewer;
        }

        @Override
        public boolean performDrop(Object data) {
            // The target is the ParamWrapper under the cursor. ParamWrapper extends Parameter, so
            // this cast holds, and its identity-based equals lets indexOf below find the stored
            // parameter it wraps.
            Parameter target = (Parameter) getCurrentTarget();
            // Only the first element of the transferred array is placed.
            Parameter firstSelectedElt = ((Parameter[]) data)[0];
            // Working on a copy leaves fParams untouched when the method returns early.
            List<Parameter> list = new ArrayList<Parameter>(basicGetParamList());
            int location= getCurrentLocation();
            if (getCurrentOperation() == DND.DROP_MOVE) {
                // A parameter dropped next to its own row stays where it is.
                if (firstSelectedElt.equals(target)) {
                    return false;
                }
                // remove relies on equals, which compares name and type, so the dragged copy
                // removes the stored parameter. Removing it first shifts later indices before the
                // target's index is looked up below.
                list.remove(firstSelectedElt);
            } else if (getCurrentOperation() == DND.DROP_COPY) {
                // a copy leaves the dragged parameter in place
            }
            // indexOf calls target.equals on each entry, which is ParamWrapper.equals, so the
            // match is by identity. Example, MOVE a after c in [a,b,c]: removal gives [b,c], c is
            // at 1, inserting at 2 gives [b,c,a]. MOVE c before a: removal gives [a,b], a is at 0,
            // inserting at 0 gives [c,a,b].
            int index = list.indexOf(target);
            switch (location) {
                case LOCATION_BEFORE:
                    list.add(index, firstSelectedElt);
                    break;

                case LOCATION_AFTER:
                    // Appends when the position after the target would lie past the end; otherwise
                    // inserts directly after the target.
                    if (index >= list.size()) {
                        list.add(firstSelectedElt);
                    } else {
                        list.add(index + 1, firstSelectedElt);
                    }
                    break;
            }
            basicSetParamList(list);
            updateParamViewerInput(list);
            // Returning false makes ViewerDropAdapter set the event detail to DROP_NONE, so the
            // drag source sees no completed move. The list has already been rewritten here.
            return false;
        }

        @Override
        public boolean validateDrop(Object target, int operation,
            TransferData transferType) {
            int location= getCurrentLocation();
            // Drops onto the middle of a row or onto empty space are refused, leaving performDrop
            // with before and after placements.
            if (location == LOCATION_BEFORE || location == LOCATION_AFTER) {
                return true;
            }
            return false;
        }
    }

    /**
     * Table element standing for one stored parameter. It copies the name and type into the
     * superclass so the label provider and the edit dialog can read them, and it keeps the stored
     * object for identity comparison.
     */
    public class ParamWrapper extends Parameter {

        private final Parameter fDelegate;

        public ParamWrapper(Parameter param) {
            super(param.getName(), param.getType());
            this.fDelegate = param;
        }

        @Override
        public boolean equals(Object otherObj) {
            Parameter other = null;
            if (otherObj instanceof ParamWrapper)
                other = ((ParamWrapper) otherObj).unwrap();
            else if (otherObj instanceof Parameter)
                other = (Parameter) otherObj;
            // Equal only to the same stored parameter, whether that parameter is given bare or
            // inside another wrapper; two distinct parameters with equal name and type are not
            // equal here. The viewer builds a new wrapper on every access, so this rule is what
            // lets selections and indexOf match across wrappers.
            if (this.fDelegate == other)
                return true;
            return false;
        }

        public Parameter unwrap() {
            return this.fDelegate;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }

    private Text fReturnTypeText;
    private ComboViewer fObjectKindViewer;
    private TableViewer fParamsViewer;
    /**
     * Source of the types and meta-object facades offered by the dialogs and by the object-kind
     * combo.
     */
    private final MetamodelScriptsManager fMMScriptsManager;
    /**
     * Backing parameter list. basicGetParamList creates it lazily as a LinkedList, add and drop
     * replace it with copies, and basicGetParamList and basicSetParamList share it by reference.
     */
    private List<Parameter> fParams;
    /**
     * Current return type; null means none chosen and shows as empty text.
     */
    private TypeKind fReturnType;

    public ActionSignatureGroup(Composite parent, int style, MetamodelScriptsManager mmScriptsManager) {
        super(parent, style);
        this.fMMScriptsManager = mmScriptsManager;
        // Widgets are built before the constructor returns, so fReturnTypeText and fParamsViewer
        // exist by the time a caller can use the instance.
        createContent();
    }

    private void createContent() {
        // Three columns: the return-type row is a label beside a two-column composite, the
        // parameters title spans all three, and the table takes two columns next to the one-column
        // button pane.
        GridLayout gLayout = new GridLayout(3, false);
        gLayout.marginHeight = 5;
        gLayout.marginWidth = 5;
        setLayout(gLayout);
        createReturnTypeSection(this);

        Label title = new Label(this, SWT.NONE);
        title.setText(Messages.ActionSignatureGroup_Parameters);
        title.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));
        this.fParamsViewer = new TableViewer(this, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER);
        this.fParamsViewer.getTable().setHeaderVisible(false);
        this.fParamsViewer.getTable().setLinesVisible(false);
        this.fParamsViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        this.fParamsViewer.setContentProvider(new ArrayContentProvider());
        // At construction fParams is still null, so this creates the empty LinkedList and shows an
        // empty table.
        updateParamViewerInput(basicGetParamList());
        this.fParamsViewer.addDoubleClickListener(new IDoubleClickListener() {

            @Override
            public void doubleClick(DoubleClickEvent event) {
                editParameter((IStructuredSelection) event.getSelection());
            }
        });
        this.fParamsViewer.setLabelProvider(new LabelProvider() {

            @Override
            public Image getImage(Object element) {
                return GenerationImageUtils.getImage("icons/full/obj16/parameter_object.gif"); //$NON-NLS-1$
            }

            @Override
            public String getText(Object element) {
                Parameter param = (Parameter) element;
                return MessageFormat.format("  {0} : {1}", param.getName(), param.getType().getTypeName()); //$NON-NLS-1$
            }
        });

        // Both ends offer move and copy with the same transfer; the drop listener decides what
        // each operation does to the list.
        int operations = DND.DROP_MOVE | DND.DROP_COPY;
        Transfer[] transferTypes = new Transfer[] { ParameterTransfer.INSTANCE };
        this.fParamsViewer.addDragSupport(operations, transferTypes, new ParamDragListener(this.fParamsViewer));
        this.fParamsViewer.addDropSupport(operations, transferTypes, new ParamDropListener(this.fParamsViewer));

        Composite buttonsPane = new Composite(this, SWT.NONE);
        buttonsPane.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true, 1, 1));
        GridLayout bpLayout = new GridLayout();
        bpLayout.marginHeight = 0;
        bpLayout.marginWidth = 0;
        buttonsPane.setLayout(bpLayout);
        Button button = new Button(buttonsPane, SWT.PUSH);
        button.setText(Messages.ActionSignatureGroup_AddButtonLabel);
        button.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                addParameter();
            }
        });
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        button = new Button(buttonsPane, SWT.PUSH);
        button.setText(Messages.ActionSignatureGroup_EditButtonLabel);
        button.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                editParameter((IStructuredSelection) ActionSignatureGroup.this.fParamsViewer.getSelection());
            }
        });
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        button = new Button(buttonsPane, SWT.PUSH);
        button.setText(Messages.ActionSignatureGroup_RemoveButtonLabel);
        button.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                removeParameters();
            }
        });
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    /**
     * SWT widgets refuse subclasses outside SWT's own packages by default; the empty override
     * allows this subclass.
     */
    @Override
    protected void checkSubclass() {
    }

    protected void createReturnTypeSection(Composite parent) {
        Label title = new Label(parent, SWT.NONE);
        title.setText(Messages.ActionSignatureGroup_ReturnType);
        title.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        Composite rtGroup = new Composite(parent, SWT.NONE);
        GridLayout rtGroupLayout = new GridLayout(2, false);
        rtGroupLayout.marginWidth = 0;
        rtGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        rtGroup.setLayout(rtGroupLayout);
        this.fReturnTypeText = new Text(rtGroup, SWT.BORDER | SWT.READ_ONLY);
        this.fReturnTypeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The text is filled only when a return type is already set; later changes go through
        // setReturnType.
        if (this.fReturnType != null) {
            this.fReturnTypeText.setText(this.fReturnType.getTypeName());
        }
        Button button = new Button(rtGroup, SWT.PUSH);
        button.setText("..."); //$NON-NLS-1$
        button.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                selectReturnType();
            }
        });
    }

    /**
     * Alternative return-type control: a read-only combo listing all meta-object facades, sorted
     * by label. The parent must use a GridLayout, because the combo spans every column except the
     * label's.
     */
    protected void createReturnObjectKindSection(Composite parent) {
        GridLayout parentLayout = (GridLayout) parent.getLayout();
        Label title = new Label(parent, SWT.NONE);
        title.setText(Messages.ActionSignatureGroup_ReturnObjectsKind);
        title.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        Collection<MetaObjectFacade> metaObjects = this.fMMScriptsManager.getMetaObjectFacades();
        this.fObjectKindViewer = new ComboViewer(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
        this.fObjectKindViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, parentLayout.numColumns-1, 1));
        this.fObjectKindViewer.setContentProvider(new ArrayContentProvider());
        this.fObjectKindViewer.setComparator(new ViewerComparator());
        this.fObjectKindViewer.setInput(metaObjects);
        // Element 0 after sorting is preselected. The listener is added afterwards, so this
        // initial selection does not set fReturnType.
        Object firstElement = this.fObjectKindViewer.getElementAt(0);
        if (firstElement != null) {
            this.fObjectKindViewer.setSelection(new StructuredSelection(firstElement));
        }
        this.fObjectKindViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                TypeKind newSelection = null;
                IStructuredSelection sel = (IStructuredSelection) event.getSelection();
                if (! sel.isEmpty()) {
                    // The chosen facade becomes a metaModel type kind built from its unambiguous
                    // name; an empty selection clears the return type.
                    newSelection = TypeKind.parse("metaModel", ((MetaObjectFacade) sel.getFirstElement()).getMetaObjectUnambiguousName()); //$NON-NLS-1$
                }
                ActionSignatureGroup.this.fReturnType = newSelection;
            }
        });
    }

    /**
     * Opens the type dialog on the current return type; a null result keeps the existing one.
     */
    private final void selectReturnType() {
        final TypeKind type = TypeSelectionDialog.open(
            getShell(),
            getReturnType(),
            this.fMMScriptsManager,
            Messages.ActionSignatureGroup_ScriptReturnType);
        if (type != null) {
            setReturnType(type);
        }
    }

    private void addParameter() {
        Parameter parameter = ParameterInfoDialog.open(
            getShell(),
            Messages.ActionSignatureGroup_ScriptParameter,
            this.fMMScriptsManager);
        if (parameter != null) {
            // Appends to a copy that then replaces fParams, instead of changing the old list in
            // place.
            List<Parameter> list = new ArrayList<Parameter>(basicGetParamList());
            list.add(parameter);
            basicSetParamList(list);
            updateParamViewerInput(list);
        }
    }

    private void editParameter(IStructuredSelection selection) {
        // An empty selection yields null and nothing happens; with several rows selected, only the
        // first is edited.
        ParamWrapper parameter = (ParamWrapper) selection.getFirstElement();
        if (parameter != null) {
            Parameter newParam = ParameterInfoDialog.open(
                getShell(),
                parameter.getName(),
                parameter.getType(),
                Messages.ActionSignatureGroup_ScriptParameter,
                this.fMMScriptsManager);
            if (newParam != null) {
                // The input view's indexOf calls parameter.equals on each freshly built wrapper,
                // so it finds the row of this exact stored parameter.
                int index = ((List<?>)this.fParamsViewer.getInput()).indexOf(parameter);
                List<Parameter> list = basicGetParamList();
                // Unlike add and drop, editing replaces the entry in place in fParams.
                list.set(index, newParam);
                updateParamViewerInput(list);
            }
        }
    }

    private void removeParameters() {
        IStructuredSelection selection = (IStructuredSelection) this.fParamsViewer.getSelection();
        if (! selection.isEmpty() && this.fParams != null) {
            // The selection holds ParamWrappers, which equal only the parameter they wrap, so a
            // copy with the same name and type stays in the list.
            for (Object wrapper : selection.toList()) {
                this.fParams.remove(wrapper);
            }
            updateParamViewerInput(this.fParams);
        }
    }

    /**
     * Updates the field, then whichever control exists. The text field shows the type name, or
     * empty text for null. Only when there is no text field does the combo select the matching
     * facade, and only for meta-model types; a name with no facade is logged as a warning and the
     * combo selection stays as it was.
     */
    public void setReturnType(final TypeKind returnType) {
        this.fReturnType = returnType;
        if (this.fReturnTypeText != null) {
            if (this.fReturnType == null) {
                this.fReturnTypeText.setText(""); //$NON-NLS-1$
            } else {
                this.fReturnTypeText.setText(this.fReturnType.getTypeName());
            }
        } else if (this.fObjectKindViewer != null && returnType instanceof TypeKind.MetaModelType) {
            try {
                this.fObjectKindViewer.setSelection(new StructuredSelection(this.fMMScriptsManager.getMetaObjectFacade(returnType.getTypeName())));
            } catch (NoSuchMetaObjectException e) {
                MiaStudioLogger.logWarning(e.getMessage(), GenerationUiJfacePlugin.getDefault());
            }
        }
    }

    public TypeKind getReturnType() {
        return this.fReturnType;
    }

    /**
     * Stores a copy, so later changes to the caller's list are not seen, and null becomes an empty
     * list. The table is refreshed only once it exists.
     */
    public void setParametersList(List<Parameter> parameters) {
        if (parameters != null) {
            this.fParams = new ArrayList<Parameter>(parameters);
        } else {
            this.fParams = new ArrayList<Parameter>();
        }
        if (this.fParamsViewer != null) {
            updateParamViewerInput(getParametersList());
        }
    }

    /**
     * Read-only view of the live list: it shows later edits but cannot be changed through this
     * reference.
     */
    public List<Parameter> getParametersList() {
        return Collections.unmodifiableList(basicGetParamList());
    }

    /**
     * Returns the live list itself, creating an empty one on first use; a caller that changes it
     * changes the widget's state directly.
     */
    public List<Parameter> basicGetParamList() {
        if (this.fParams == null) {
            this.fParams = new LinkedList<Parameter>();
        }
        return this.fParams;
    }

    /**
     * Stores the given list by reference, with no copy and no table refresh; callers refresh with
     * updateParamViewerInput.
     */
    public void basicSetParamList(List<Parameter> paramList) {
        this.fParams = paramList;
    }

    /**
     * Requires fParamsViewer to exist. The input is a read-only view over the given list, not a
     * copy: size and elements are read at access time, and each get builds a new ParamWrapper
     * around the stored parameter.
     */
    private void updateParamViewerInput(final List<Parameter> input) {
        this.fParamsViewer.setInput(new AbstractList<ParamWrapper>() {

            @Override
            public ParamWrapper get(int index) {
                return new ParamWrapper(input.get(index));
            }

            @Override
            public int size() {
                return input.size();
            }
        });
    }
}
