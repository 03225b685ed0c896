/*
 * Builds a block of launch controls inside a caller-supplied grid composite so the user can pick a
 * model. The model can come from a resource field widget checked against the model manager or,
 * when the older selection mode is enabled, from a format combo, a path text, browse buttons and a
 * per-format path history. The constructor only records the parent and which optional check boxes
 * to create. createContents must run before the getters, setters and listener installers, because
 * they read the controls it builds. The flag fSelectionWithModelManager, changed through
 * setSelectionWithModelManager, decides which group of controls is enabled, and the save-related
 * check boxes are enabled from the current URI. Subclasses learn of URI and format changes through
 * the empty hooks modelURIChanged and formatSelectionChanged.
 */
package com.mia.studio.common.ui.jface.internal.launch;

import com.mia.common.util.Strings;
import com.mia.itmf.modelmanager.core.IModelManager;
import com.mia.itmf.modelmanager.core.IModelManagerFactory;
import com.mia.itmf.modelmanager.ui.internal.exported.widget.IResourceFieldWidget;
import com.mia.itmf.modelmanager.ui.internal.exported.widget.IResourceFieldWidgetFactory;
import com.mia.metamodel.AmbiguousFactoryException;
import com.mia.metamodel.FileExtension;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MiaResourceFactory;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.project.Messages;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.dialogs.ResourceSelectionDialog;

/**
 * This class is a composite of widgets to select a model, using format and
 * source explicit selection or existing {@link IModelManager}. This widget
 * allows to input a model by the {@link IResourceFieldWidget} or by file path
 * and format ({@link MiaResourceFactory}).
 * 
 */
public class ModelSelectionWidget {

   /**
    * Grid composite that receives every control; its shell also parents the file dialogs, the
    * workspace dialog and the history menu.
    */
   private final Composite parent;

   /**
    * The {@link ComboViewer} to select the format
    */
   protected ComboViewer fFormatViewer;
   /**
    * The {@link Text} to edit the model path
    */
   protected Text fModelPathText;
   /**
    * The {@link IResourceFieldWidget} to edit the model
    */
   protected IResourceFieldWidget fResourceFieldWidget;

   /**
    * The {@link Button} to select an external file
    */
   protected Button selectExternalFileButton;

   /**
    * Indicate if the user select with {@link IModelManager} or by format and file
    * path
    */
   protected boolean fSelectionWithModelManager;

   /**
    * The Radio button to select the model with the model manager
    */
   protected Button radioModelManagerChoice;

   /**
    * The Radio button to select the model with format and path
    */
   protected Button radioFormatAndPathChoice;

   /**
    * History of model paths, keyed by format id
    */
   private final Map<String, String> fHistory;

   /**
    * A check to indicate to refresh the model before using it
    */
   private Button fRefreshModelCheck;

   /**
    * A check to indicate to save the model after executing the transformation
    */
   private Button fSaveModelCheck;

   /**
    * A check to write by moving elements in the model
    */
   private Button fWriteByMovingElementsCheck;

   /**
    * Indicate if the check to refresh the model should be created
    */
   private final boolean createRefreshModelButton;

   /**
    * Indicate if the check box to save the model is created
    */
   private final boolean fCreateSaveModelCheck;

   /**
    * Indicate if the check box to write by moving elements is created
    */
   private final boolean fCreateMoveElementDuringSaveButton;

   /**
    * Constructor
    * 
    * @param parent
    *           the {@link Composite} where the widget will be added
    * @param createRefreshModelButton
    *           Indicate if the refresh model check box should be created
    * @param createSaveModelButton
    *           Indicate if the save model check box should be created
    * @param createMoveElementsDuringSaveButton
    *           Indicate if the write by moving elements during save check box should be created
    */
   public ModelSelectionWidget(Composite parent, boolean createRefreshModelButton, boolean createSaveModelButton,
         boolean createMoveElementsDuringSaveButton) {
      // Only stores state; no control exists until createContents runs, so every control field
      // stays null until then.
      this.parent = parent;
      // Starts empty; setHistoryItems fills it with entries mapping a format id to a
      // separator-joined list of paths, which getModelPathHistory reads.
      this.fHistory = new HashMap<String, String>();
      this.createRefreshModelButton = createRefreshModelButton;
      fCreateSaveModelCheck = createSaveModelButton;
      fCreateMoveElementDuringSaveButton = createMoveElementsDuringSaveButton;
   }

   /**
    * Constructor
    * 
    * @param parent
    *           the {@link Composite} where the widget will be added
    * @param createRefreshModelButton
    *           Indicate if the refresh model check box should be created
    * @param createSaveModelButton
    *           Indicate if the save model check box should be created
    */
   public ModelSelectionWidget(Composite parent, boolean createRefreshModelButton, boolean createSaveModelButton) {
      // Delegates with the write-by-moving-elements check box left out.
      this(parent, createRefreshModelButton, createSaveModelButton, false);
   }

   /**
    * Constructor
    * 
    * @param parent
    *           the {@link Composite} where the widget will be added
    * @param createRefreshModelButton
    *           Indicate if the refresh model check box should be created
    */
   public ModelSelectionWidget(Composite parent, boolean createRefreshModelButton) {
      // Delegates with neither the save check box nor the write-by-moving-elements check box.
      this(parent, createRefreshModelButton, false, false);
   }

   /**
    * Builds the rows in order into the parent. Without the older selection mode, only the model
    * manager rows exist and the widget is forced into model manager mode, so the format and path
    * fields stay null.
    */
   public void createContents() {
      createModelManagerWidget(parent);

      if (LaunchUIHelper.isModelOldSelectionTypeEnabled()) {
         createFormatAndModelFields(parent);
      } else {
         setSelectionWithModelManager(true);
      }
   }

   private void createModelManagerWidget(final Composite container) {
      // The sash row and the radio button exist only when the user can switch between the two
      // selection modes; with a single mode no choice is shown.
      if (LaunchUIHelper.isModelOldSelectionTypeEnabled()) {
         {// Empty row
            // The sash spans five columns, and the label plus radio (1 + 4) and the later check
            // rows (2 + 3) also add up to five, so these spans fit a five-column grid layout.
            final Sash sash = new Sash(container, SWT.HORIZONTAL);
            sash.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
         }

         new Label(container, SWT.NONE);
         radioModelManagerChoice = new Button(container, SWT.RADIO);
         radioModelManagerChoice.setText(Messages.ModelSelectionWidget_ModelExplorerSelection);
         radioModelManagerChoice.setSelection(true);
         radioModelManagerChoice.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 4, 1));
         radioModelManagerChoice.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
               setSelectionWithModelManager(true);
            }
         });
      }

      LaunchUIHelper.renderIcon(container, ImageUtils.getModelImage());
      LaunchUIHelper.renderLabel(container, Messages.ModelSelectionWidget_ModelLabel);

      final GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);

      // The field widget is created by a factory and its SWT control is obtained through
      // getAdapter; layout, enablement and listeners are all applied to that control.
      fResourceFieldWidget = IResourceFieldWidgetFactory.DEFAULT.createIResourceFieldWidget(container);
      final Control control = fResourceFieldWidget.getAdapter(Control.class);
      control.setLayoutData(gridData);
      // Enablement follows the mode flag at creation time; setSelectionWithModelManager updates it
      // later.
      control.setEnabled(fSelectionWithModelManager);
      // Listeners go on the Text descendants of the control, so typing in the field reaches
      // modelURIChanged.
      hookModelURIChangeListener(fResourceFieldWidget, control);

      selectExternalFileButton = new Button(container, SWT.PUSH);
      selectExternalFileButton.setImage(ImageUtils.getLoadModelImage());
      selectExternalFileButton.setToolTipText(Messages.ModelSelectionWidget_SELECT_EXTERNAL_MODEL_FILE);
      // Opens a file dialog with no filter and puts the chosen file into the model manager field
      // as a file URI, e.g. /tmp/m.xmi becomes file:/tmp/m.xmi; a cancelled dialog returns null
      // and nothing changes.
      selectExternalFileButton.addListener(SWT.Selection, new Listener() {
         public void handleEvent(Event event) {
            actionBrowseModelPath2();

         }

         private void actionBrowseModelPath2() {
            FileDialog dialog = new FileDialog(container.getShell(), SWT.SHEET);
            dialog.setText(Messages.ModelSelectionWidget_OpenModelMessage);
            String result = dialog.open();
            if (result != null) {
               setModelManagerSelectedURI(new File(result).toURI().toString());
            }
         }
      });

      // Each optional check row begins with an empty label spanning two columns, so the check box
      // sits under the field in the remaining three columns.
      if (createRefreshModelButton) {
         final Label empty = new Label(container, SWT.NONE);
         empty.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

         fRefreshModelCheck = new Button(container, SWT.CHECK);
         fRefreshModelCheck.setText(Messages.ModelSelectionWidget_RefreshModelBeforeUse);
         fRefreshModelCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));
      }

      if (fCreateSaveModelCheck) {
         // When the save check exists, every edit of the field recomputes the save and
         // move-elements enablement, since the URI decides whether saving is possible.
         control.addListener(SWT.Modify, new Listener() {

            public void handleEvent(Event event) {
               updateSaveCheckBoxesEnablement();
            }

         });

         final Label empty = new Label(container, SWT.NONE);
         empty.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
         fSaveModelCheck = new Button(container, SWT.CHECK);
         fSaveModelCheck.setText(Messages.ModelSelectionWidget_SaveModelAfter);
         fSaveModelCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));
      }

      if (fCreateMoveElementDuringSaveButton) {
         final Label empty = new Label(container, SWT.NONE);
         empty.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
         fWriteByMovingElementsCheck = new Button(container, SWT.CHECK);
         fWriteByMovingElementsCheck.setText(Messages.ModelSelectionWidget_WriteByMovingElementsLabel);
         fWriteByMovingElementsCheck.setToolTipText(Messages.ModelSelectionWidget_WriteByMovingElementsToolTip);
         fWriteByMovingElementsCheck
               .setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));
      }

      // Runs once after all check boxes exist, so their initial enablement matches the current,
      // possibly empty, URI.
      updateSaveCheckBoxesEnablement();
   }

   /**
    * Walks the control tree depth first with an explicit stack, starting at the given control, and
    * adds a modify listener to every Text found, including the root if it is one. For example, a
    * composite holding a Text and a nested composite with another Text gets two listeners, each
    * reporting the widget's URI at the time of the edit.
    */
   private void hookModelURIChangeListener(final IResourceFieldWidget widget, Control control) {
      Stack<Control> controls = new Stack<Control>();

      controls.push(control);

      while (!controls.isEmpty()) {
         Control ctrl = controls.pop();

         if (ctrl instanceof Composite) {
            for (Control child : ((Composite) ctrl).getChildren()) {
               controls.push(child);
            }
         }

         if (ctrl instanceof Text) {
            ((Text) ctrl).addModifyListener(new ModifyListener() {

               public void modifyText(ModifyEvent evt) {
                  // The URI is read again from the field widget on every edit instead of being
                  // taken from the event.
                  modelURIChanged(widget.getURI());
               }
            });
         }
      }
   }

   /**
    * Empty hook for subclasses. It is called on edits in the field widget, by
    * setModelManagerSelectedURI and by setModelURI; setModelURI passes null for an empty path.
    */
   protected void modelURIChanged(URI newURI) {
   }

   /**
    * The save and move-elements checks are enabled when the field has no URI, or when the model
    * manager manages the URI and it is neither read-only nor transient. For example, a managed,
    * writable, non-transient URI enables both, and a read-only one disables them. If obtaining the
    * manager or a query throws, the error is logged and the result falls back to whether the URI
    * is null.
    */
   protected final void updateSaveCheckBoxesEnablement() {
      if (fCreateMoveElementDuringSaveButton || fCreateSaveModelCheck) {
         URI uri = fResourceFieldWidget.getURI();
         // A null URI short-circuits the disjunction below, so isManaged and the other queries
         // never receive null.
         boolean enabled = uri == null;
         try {
            final IModelManager modelManager = IModelManagerFactory.DEFAULT.getOrCreateModelManager();

            enabled = enabled || (modelManager.isManaged(uri) && !modelManager.isReadOnly(uri) && !modelManager.isTransient(uri));
         } catch (Exception ex) {
            MiaStudioLogger.logError(ex, MiaCommonUiJfacePlugin.getDefault());
         }

         // The null and disposal checks let this run when a check box was not created or its
         // control is gone.
         if (fSaveModelCheck != null && fResourceFieldWidget != null && !fSaveModelCheck.isDisposed()) {
            fSaveModelCheck.setEnabled(enabled);
         }

         if (fWriteByMovingElementsCheck != null && !fWriteByMovingElementsCheck.isDisposed()) {
            fWriteByMovingElementsCheck.setEnabled(enabled);
         }
      }
   }

   /**
    * Adds the second mode: its radio button, then the format row and the path row beneath it.
    */
   private void createFormatAndModelFields(final Composite container) {
      new Label(container, SWT.NONE);
      radioFormatAndPathChoice = new Button(container, SWT.RADIO);
      radioFormatAndPathChoice.setText(Messages.ModelSelectionWidget_PathAndFormatModelSelection);
      radioFormatAndPathChoice.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 4, 1));
      radioFormatAndPathChoice.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent event) {
            setSelectionWithModelManager(false);
         }
      });

      createFormatField(container);

      createModelField(container);
   }

   // ------ Format Field ------ //

   @Deprecated
   private void createFormatField(Composite container) {
      // Format row: a combo over the factories of the current metamodel, shown through the default
      // label provider's toString text; its input is set only by metamodelChanged.
      LaunchUIHelper.renderIcon(container, ImageUtils.getFormatImage());
      LaunchUIHelper.renderLabel(container, Messages.ModelSelectionWidget_FormatLabel);

      final GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
      fFormatViewer = LaunchUIHelper.createComboViewer(container, false, gridData, true);
      fFormatViewer.getControl().setEnabled(!fSelectionWithModelManager);
      fFormatViewer.setContentProvider(new ArrayContentProvider());
      fFormatViewer.setLabelProvider(new LabelProvider());
      // The post-selection listener passes the first selected factory, or null when the selection
      // is empty, to the formatSelectionChanged hook.
      fFormatViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
         public void selectionChanged(SelectionChangedEvent event) {
            formatSelectionChanged((MiaResourceFactory) ((IStructuredSelection) event.getSelection())
                  .getFirstElement());
         }
      });

      // A trailing empty label takes a cell at the end of the format row.
      new Label(container, SWT.NONE);
   }

   /**
    * Empty hook for subclasses; it receives the factory chosen in the format combo, or null.
    */
   protected void formatSelectionChanged(MiaResourceFactory selectedElement) {

   }

   // ------ Model Field ------ //

   @Deprecated
   private void createModelField(Composite container) {
      // Path row: icon, label, a bordered path text enabled only outside model manager mode, then
      // the browse tool bar.
      LaunchUIHelper.renderIcon(container, ImageUtils.getModelImage());
      LaunchUIHelper.renderLabel(container, Messages.ModelSelectionWidget_ModelLabel);

      fModelPathText = LaunchUIHelper.renderFileText(container, true, null, SWT.BORDER);
      fModelPathText.setEnabled(!fSelectionWithModelManager);
      fModelPathText.setToolTipText(Messages.ModelSelectionWidget_ModelPathToolTip);

      createModelButtons(container);
   }

   private void createModelButtons(Composite container) {
      // Both tool items are drop-downs: a click on the arrow opens the path history, and a click
      // on the body opens a browse dialog.
      final ToolBar toolBar = new ToolBar(container, SWT.FLAT);
      toolBar.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
      final ToolItem browseItem = new ToolItem(toolBar, SWT.DROP_DOWN);
      browseItem.setImage(ImageUtils.getLoadModelImage());
      browseItem.addListener(SWT.Selection, new Listener() {
         public void handleEvent(Event event) {
            if ((event.detail & SWT.ARROW) != 0) {
               // The history menu opens at the item's bottom-right corner, converted to display
               // coordinates because menu locations are given relative to the screen.
               Rectangle rect = browseItem.getBounds();
               Point loc = new Point(rect.x + rect.width, rect.y + rect.height);
               loc = toolBar.toDisplay(loc);
               actionShowModelURIHistoryMenu(loc.x, loc.y, false);
            } else {
               actionBrowseModelPath();
            }
         }
      });
      browseItem.setToolTipText(Messages.ModelSelectionWidget_BrowseModelToolTip);

      final ToolItem browseWSItem = new ToolItem(toolBar, SWT.DROP_DOWN);
      browseWSItem.setImage(ModelSelectionWidget.getBrowserWorkspaceModelImage());
      browseWSItem.addListener(SWT.Selection, new Listener() {
         public void handleEvent(Event event) {
            if ((event.detail & SWT.ARROW) != 0) {
               Rectangle rect = browseWSItem.getBounds();
               // For the workspace item the menu opens at its bottom-left corner instead.
               Point loc = new Point(rect.x, rect.y + rect.height);
               loc = toolBar.toDisplay(loc);
               actionShowModelURIHistoryMenu(loc.x, loc.y, true);
            } else {
               actionBrowseModelFromWorkspace();
            }
         }
      });
      browseWSItem.setToolTipText(Messages.ModelSelectionWidget_BrowseWorkspaceModelToolTip);
   }

   /**
    * Lists the remembered paths for the selected format, minus the current path, in a pop-up menu.
    * Each item stores its path as data and writes it to the path text when chosen. With no other
    * remembered path, no menu appears and the matching browse dialog opens directly, so the arrow
    * then behaves like the item's body.
    */
   protected final void actionShowModelURIHistoryMenu(int posX, int posY, boolean modelFromWorkSpace) {
      List<String> history = getModelPathHistory(getFormat());
      if (!history.isEmpty()) {
         final Menu menu = new Menu(parent.getShell());
         for (final String path : history) {
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(path);
            item.setData(path);
            item.addListener(SWT.Selection, new Listener() {
               public void handleEvent(Event event) {
                  setModelURI((String) event.widget.getData());
               }
            });
         }
         menu.setLocation(posX, posY);
         menu.setVisible(true);
      } else {
         if (modelFromWorkSpace) {
            actionBrowseModelFromWorkspace();
         } else {
            actionBrowseModelPath();
         }
      }
   }

   /**
    * Builds parallel filter lists for the file dialog, starting with the all-files entry and then
    * adding each extension of the accessible formats once; the first description seen for an
    * extension is kept. For example, two factories declaring the same extension add a single
    * filter. The chosen file is written to the path text as a file URI, and cancelling changes
    * nothing.
    */
   protected final void actionBrowseModelPath() {
      List<String> extensions = new ArrayList<String>();
      List<String> descriptions = new ArrayList<String>();

      extensions.add("*.*");
      descriptions.add(Messages.ModelSelectionWidget_AllFileExtensionFilter);

      // Requires the format viewer, which exists only in the older selection mode; without viewer
      // input, the dialog offers only the all-files filter.
      if (fFormatViewer.getInput() != null) {
         for (MiaResourceFactory factory : getAccessibleFormats()) {
            for (FileExtension ext : factory.getFileExtensions()) {
               if (!extensions.contains(ext.getExtension())) {
                  extensions.add(ext.getExtension());
                  descriptions.add(ext.getDescription());
               }
            }
         }
      }

      FileDialog dialog = new FileDialog(parent.getShell(), SWT.SHEET);
      // Extensions and names are kept the same length and in the same order, because the dialog
      // pairs them by index.
      dialog.setFilterExtensions(extensions.toArray(new String[] {}));
      dialog.setFilterNames(descriptions.toArray(new String[] {}));
      dialog.setText(Messages.ModelSelectionWidget_OpenModelMessage);
      String result = dialog.open();
      if (result != null) {
         setModelURI(new File(result).toURI().toString());
      }
   }

   /**
    * Opens a workspace resource picker, preselecting the current path's file when it can be
    * resolved. On OK, the first selected file is written to the path text as a platform URI; a
    * non-file selection or a cancel leaves the text unchanged.
    */
   protected final void actionBrowseModelFromWorkspace() {
      ResourceSelectionDialog dialog = new ResourceSelectionDialog(parent.getShell(),
            ResourcesPlugin.getWorkspace().getRoot(), Messages.ModelSelectionWidget_BrowseWorkspaceModel);

      String uri = getModelURI();

      // Only paths starting with the platform resource prefix are resolved for preselection; any
      // other path opens the dialog with nothing selected.
      IFile file = null;

      // FIXME: Not very accurate. "platform:" should be managed as well, for example.
      if (uri != null && uri.startsWith("platform:/resource")) {
         file = IFileUtils.getWorkspaceFileFromURI(uri);
      }

      if (file != null) {
         dialog.setInitialElementSelections(Collections.singletonList(file));
      }

      // A blocking open makes open() return only after the dialog closes, so getResult below
      // reflects the user's choice.
      dialog.setBlockOnOpen(true);

      if (dialog.open() == Window.OK) {
         Object[] object = dialog.getResult();

         if (object.length > 0 && object[0] instanceof IFile) {
            setModelURI(IFileUtils.getPlatformURI((IFile) object[0]));
         }
      }
   }

   /**
    * Set the {@link MetamodelDefinition} to select the model format
    * 
    * @param metamodel
    *           the {@link MetamodelDefinition} to select the model format
    */
   public void metamodelChanged(MetamodelDefinition metamodel) {
      // Acts only in the older selection mode, where the format combo exists. The previous
      // selection is read before setInput replaces the items, then restored if the new metamodel
      // still offers that factory; otherwise the metamodel's default factory is selected through
      // setFormat, which rejects null. For example, switching between metamodels that share a
      // factory keeps that factory selected.
      if (fFormatViewer != null) {
         if (metamodel != null) {
            final MiaResourceFactory previousFormat = getFormat();
            fFormatViewer.setInput(metamodel.getFactories());
            if (previousFormat != null && metamodel.getFactories().contains(previousFormat)) {
               setFormat(previousFormat);
            } else {
               try {
                  setFormat(metamodel.getFactoryDefault());
               } catch (AmbiguousFactoryException e) {
                  MiaStudioLogger.logWarning(e, MiaCommonUiJfacePlugin.getDefault());
               }
            }
         } else {
            // A null metamodel empties the combo instead of leaving the previous formats in place.
            fFormatViewer.setInput(Collections.emptyList());
         }
      }
   }

   /**
    * In order to add listeners generalizing from the whole widget contents instead
    * of listening to a specific widget.
    * 
    * @param listener
    */
   public void internalInstallChangeListener(final Listener listener) {

      // Fans one listener out to every input control so the caller can react to any change; it
      // must run after createContents. Format combo changes are forwarded as a new empty Event,
      // because the viewer reports selection-changed events rather than SWT events.
      final Control modelControl = fResourceFieldWidget.getAdapter(Control.class);
      modelControl.addListener(SWT.Modify, listener);
      if (fRefreshModelCheck != null) {
         fRefreshModelCheck.addListener(SWT.Selection, listener);
      }
      if (fSaveModelCheck != null) {
         fSaveModelCheck.addListener(SWT.Selection, listener);
      }
      // The format-and-path radio exists only with the older selection mode, and createContents
      // builds it together with the combo, the path text and the other radio, so all of them are
      // non-null here.
      if (radioFormatAndPathChoice != null) {
         fFormatViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
               listener.handleEvent(new Event());
            }
         });
         fModelPathText.addListener(SWT.Modify, listener);
         radioModelManagerChoice.addListener(SWT.Selection, listener);
         radioFormatAndPathChoice.addListener(SWT.Selection, listener);
      }
   }

   /**
    * @return The formats accessible in the current selected source, Empty if null
    */
   public List<MiaResourceFactory> getAccessibleFormats() {
      // Returns an unmodifiable copy of the combo input, so a later setInput does not change a
      // list already returned. The list is empty when the combo is absent or has no input.
      List<MiaResourceFactory> result = null;
      if (fFormatViewer != null) {
         @SuppressWarnings("unchecked")
         final List<?> list = (List<?>) fFormatViewer.getInput();
         if (list != null) {
            result = new ArrayList<MiaResourceFactory>((List<MiaResourceFactory>) list);
            result = Collections.unmodifiableList(result);
         }
      }
      if (result == null) {
         result = Collections.emptyList();
      }
      return result;
   }

   /**
    * Defines whether the widget should select using a {@link IModelManager}. If
    * false, the user must specify format and model path.
    * 
    * @param choice
    */
   public void setSelectionWithModelManager(boolean choice) {
      // Keeps the two radios mutually exclusive. It enables the path and format controls only
      // outside model manager mode, and the field widget and refresh check only inside it. The
      // null checks allow calling it when the older-mode controls were never built, as
      // createContents does.
      fSelectionWithModelManager = choice;
      if (radioFormatAndPathChoice != null) {
         radioModelManagerChoice.setSelection(choice);
         radioFormatAndPathChoice.setSelection(!choice);
         fModelPathText.setEnabled(!choice);
         fFormatViewer.getControl().setEnabled(!choice);
      }
      if (fResourceFieldWidget != null) {
         fResourceFieldWidget.getAdapter(Control.class).setEnabled(choice);
      }
      if (fRefreshModelCheck != null) {
         fRefreshModelCheck.setEnabled(choice);
      }
   }

   /**
    * Returns the stored flag; it does not read the radio buttons.
    */
   public boolean getSelectionWithModelManager() {
      return fSelectionWithModelManager;
   }

   public String getModelManagerSelectedURI() {
      // An empty field gives no URI, which the callers treat as a missing selection.
      URI uri = fResourceFieldWidget.getURI();
      return uri == null ? null : uri.toString();
   }

   /**
    * Sets the field widget's URI, then notifies the modelURIChanged hook and recomputes the save
    * enablement for the new URI.
    */
   public void setModelManagerSelectedURI(String modelPath) {
      URI newURI = URI.createURI(modelPath);

      fResourceFieldWidget.setURI(newURI);
      modelURIChanged(newURI);
      updateSaveCheckBoxesEnablement();
   }

   /**
    * Returns the first selected factory, or null when nothing is selected or the combo does not
    * exist.
    */
   public MiaResourceFactory getFormat() {
      MiaResourceFactory result = null;
      if (fFormatViewer != null) {
         result = (MiaResourceFactory) ((IStructuredSelection) fFormatViewer.getSelection()).getFirstElement();
      }
      return result;
   }

   /**
    * A null format is rejected only when the combo exists; without the combo, any argument, null
    * included, is ignored.
    */
   public void setFormat(MiaResourceFactory format) {
      if (fFormatViewer != null) {
         checkArgument(format);
         fFormatViewer.setSelection(new StructuredSelection(format));
      }
   }

   /**
    * Throws IllegalArgumentException for null, so a missing format fails at the call instead of
    * inside the viewer.
    */
   private static void checkArgument(Object argument) {
      if (argument == null) {
         throw new IllegalArgumentException("Argument must not be null");
      }
   }

   /**
    * Returns the raw text of the path field, which may be empty, or null when the older-mode path
    * field does not exist.
    */
   @Deprecated
   public String getModelURI() {
      String result = null;
      if (fModelPathText != null) {
         result = fModelPathText.getText();
      }
      return result;
   }

   /**
    * Writes the path into the text field and notifies modelURIChanged, passing null instead of a
    * URI for an empty path; it does nothing when the path field does not exist.
    */
   @Deprecated
   public void setModelURI(String modelPath) {
      if (fModelPathText != null) {
         URI newURI = null;
         if (!Strings.isEmpty(modelPath)) {
            newURI = URI.createURI(modelPath);
         }
         fModelPathText.setText(modelPath);
         modelURIChanged(newURI);
      }
   }

   /**
    * Replaces the whole history; the entries are copied, so later changes to the caller's map are
    * not seen here.
    */
   public void setHistoryItems(Map<String, String> items) {
      fHistory.clear();
      fHistory.putAll(items);
   }

   /**
    * Splits the value stored under the format's id on the history separator message, which
    * String.split treats as a regular expression, then drops the current path so the menu offers
    * only other entries. For example, a.xmi, separator, b.xmi with current path a.xmi yields
    * [b.xmi]. A null format or a missing id yields an empty list, and only the first occurrence of
    * the current path is removed.
    */
   private List<String> getModelPathHistory(MiaResourceFactory format) {
      List<String> result = null;

      String path = null;
      if (format != null) {
         path = fHistory.get(format.getId());
      }
      if (path != null) {
         result = new ArrayList<String>(Arrays.asList(path
               .split(Messages.ModelSelectionWidget_HISTORY_PATH_SEPARATOR)));
      }
      if (result == null) {
         result = Collections.emptyList();
      } else {
         result.remove(getModelURI());
      }
      return Collections.unmodifiableList(result);
   }

   /**
    * Composes the load-model icon with the workspace icon placed at the top right. The name built
    * with MessageFormat, ovr:icons/obj16/load_model.gif[icons/ovr16/workspace.gif], is passed to
    * getOverlayImage together with both images.
    */
   private static Image getBrowserWorkspaceModelImage() {
      Image openIcon = ImageUtils.getLoadModelImage();
      ImageDescriptor workspaceIcon = ImageUtils
            .getImageDescriptor("com.mia.studio.common.ui.jface", "icons/ovr16/workspace.gif");
      return ImageUtils.getOverlayImage("com.mia.studio.common.ui.jface", MessageFormat.format("ovr:{0}[{1}]",
            "icons/obj16/load_model.gif", "icons/ovr16/workspace.gif"), openIcon, workspaceIcon,
            IDecoration.TOP_RIGHT);
   }

   /**
    * Exposes the SWT control of the field widget; this is valid only after createContents.
    */
   public Control getModelManagerControl() {
      return fResourceFieldWidget.getAdapter(Control.class);
   }

   public void setRefreshModelBeforeUse(boolean refreshBeforeUse) {
      if (fRefreshModelCheck != null) {
         fRefreshModelCheck.setSelection(refreshBeforeUse);
      }
   }

   /**
    * Refreshing applies only in model manager mode, so this returns the mode flag rather than the
    * check box state.
    */
   public boolean refreshModelAllowed() {
      return fSelectionWithModelManager;
   }

   /**
    * Reads only the check state: unlike the save checks, a disabled refresh check still counts
    * when it is ticked.
    */
   public boolean shouldRefreshModelBeforeUse() {
      if (fRefreshModelCheck != null && !fRefreshModelCheck.isDisposed() && fRefreshModelCheck.getSelection()) {
         return true;
      }
      return false;
   }

   /**
    * setSelectionWithModelManager also sets this enablement, so a later mode switch overrides the
    * value given here.
    */
   public void enableRefreshModelButton(boolean enabled) {
      if (fRefreshModelCheck != null) {
         fRefreshModelCheck.setEnabled(enabled);
      }
   }

   /**
    * Changes only the ticked state; shouldSaveModelAfterTransformation also requires the check to
    * be enabled.
    */
   public void setSaveModelAfterTransformation(boolean saveAfter) {
      if (fSaveModelCheck != null) {
         fSaveModelCheck.setSelection(saveAfter);
      }
   }

   public void setWriteByMovingElements(boolean moveElements) {
      if (fWriteByMovingElementsCheck != null) {
         fWriteByMovingElementsCheck.setSelection(moveElements);
      }
   }

   /**
    * True only when the check exists, is not disposed, is enabled and is ticked. A check that
    * updateSaveCheckBoxesEnablement disabled for a read-only, transient or unmanaged URI therefore
    * never requests a save.
    */
   public boolean shouldSaveModelAfterTransformation() {
      if (fSaveModelCheck != null && !fSaveModelCheck.isDisposed() && fSaveModelCheck.isEnabled()
            && fSaveModelCheck.getSelection()) {
         return true;
      }
      return false;
   }

   /**
    * Same rule as for the save check: the check must exist, be undisposed, be enabled and be
    * ticked.
    */
   public boolean shouldWriteByMovingElements() {
      if (fWriteByMovingElementsCheck != null && !fWriteByMovingElementsCheck.isDisposed()
            && fWriteByMovingElementsCheck.isEnabled() && fWriteByMovingElementsCheck.getSelection()) {
         return true;
      }
      return false;
   }

   /**
    * The enablement given here is recomputed at once from the current URI by
    * updateSaveCheckBoxesEnablement, so the URI rule decides the final state.
    */
   public void enableSaveModelAfterTransformation(boolean enabled) {
      if (fSaveModelCheck != null) {
         fSaveModelCheck.setEnabled(enabled);
         updateSaveCheckBoxesEnablement();
      }
   }

   /**
    * As with the save check, the value set here is replaced by the URI-based enablement computed
    * right after.
    */
   public void enableWriteByMovingElements(boolean enabled) {
      if (fWriteByMovingElementsCheck != null) {
         fWriteByMovingElementsCheck.setEnabled(enabled);
         updateSaveCheckBoxesEnablement();
      }
   }
}
