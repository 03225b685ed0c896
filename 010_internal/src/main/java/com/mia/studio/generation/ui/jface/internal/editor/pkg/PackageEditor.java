/*
 * Implements a two-pane package editor: the first inner editor is a navigator of package elements,
 * and the second edits whichever element is selected there. Opening goes through the typed init,
 * which links the inner editors to this owner and forwards their dirty state and navigator
 * selection into it. createPartControl then builds a form holding a toolbar, a message line and a
 * vertical sash with the inner parts, and afterControlCreation finishes the setup. Saving writes
 * every inner part and then the package file inside a workspace operation. Disposal undoes the
 * registrations made in init and discards unsaved model changes, and undo, redo and the toolbar
 * actions run through the workbench operation history and command handlers.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg;

import com.mia.common.Resolvable;
import com.mia.common.ResolveException;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.editor.AbstractExtendedMultiEditor;
import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.common.ui.jface.internal.viewers.SelectionProviderWrapper;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.core.compilation.IPackageCompiler;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.handler.RemoveElementsHandler;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationViewUtils;
import com.mia.studio.generation.ui.jface.internal.view.script.IScriptReferences;
import com.mia.studio.generation.ui.jface.internal.widgets.MetaObjectsView;
import com.mia.studio.kernel.compiler.CompileException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.INavigationLocationProvider;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.part.StatusPart;
import org.eclipse.ui.part.MultiEditor;
import org.eclipse.ui.part.MultiEditorInput;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectLoadingHandler;

/**
 * Defines a two-panels editor.
 * <br>
 * The first panel is a "package explorer" showing the package elements (actions, types, categories...) in the package.
 * The second panel is an editor dedicated to the selected package element.
 */

public class PackageEditor extends AbstractExtendedMultiEditor implements IPackageEditor, INavigationLocationProvider
{
 /**
  * Log message used when reverting unsaved changes on dispose fails, both while discarding the
  * project image and while restoring an action's source file.
  */
 private static final String ERROR_DURING_CANCEL_MSG = "Error during cancel of package modifications";

 public static final String EDITOR_ID = "com.mia.studio.generation.ui.jface.packageEditor";

 /**
  * Longest text shown in the message line; checkMessage cuts anything longer to exactly this many
  * characters, ellipsis included.
  */
 private static final int MAX_MESSAGE_LENGTH = 150;
 
 /**
  * Adapter source consulted by getAdapter after the script references; it is cast back to
  * PackageEditionInfo and disposed at the end of dispose.
  */
 private final IAdaptable info = new PackageEditionInfo (this);
 
 /**
  * Created only in createPartControl when the input status is OK; setMessage relays the form out
  * after each message change.
  */
 private Form form;
 private FormToolkit toolkit;
 
 /**
  * Last result of computeScriptReferences, handed out by getAdapter for IScriptReferences; null
  * until computed or after a null element clears it.
  */
 private IScriptReferences scriptReferences;
 /**
  * Flag kept by markDirty and read by isMarkedAsDirty; it is never true for a read-only input.
  */
 private boolean dirty;

 public void markDirty(boolean dirty)
 {
  // A read-only input is forced clean whatever value is passed, and the PROP_DIRTY change is fired
  // in both cases so listeners re-query the state.
  this.dirty = !getPackageEditorInput().isReadOnly() && dirty;
  dirtyStateChanged ();
 }
 
 public boolean isMarkedAsDirty()
 {
  return dirty;
 }

 /**
  * Package edition is allowed only when the edition can edit scripts
  */
 private static void checkCanEditScripts() throws PartInitException
 {
  // A CoreException from looking up the scriptor or its edition is turned into a PartInitException
  // with the same status, so any failure here refuses the editor.
  try
  {
   if (!IScriptorFactory.INSTANCE.getScriptor ().getEdition().canEditScripts ())
   {
    // The refusal uses an INFO status with a translated message rather than an error, since it
    // reports a capability of the current edition.
    throw new PartInitException (new Status (IStatus.INFO, "com.mia.studio.generation.ui.jface", Messages.PackageEditor_PackageEditionNotAllowed));
   }
  }
  catch (CoreException ex)
  {
   throw new PartInitException (ex.getStatus ());
  }
 }
 
 @Override
 public void init(IEditorSite site, IEditorInput input) throws PartInitException
 {
  // The edition check runs before the input is examined, so neither kind of input is accepted when
  // scripts cannot be edited.
  checkCanEditScripts ();
  
  if (input instanceof MultiEditorInput)
  {
   // The normal path: a multi input goes to the typed overload, which does the real setup.
   init (site, (MultiEditorInput) input);
  }
  else
  {
   if (input instanceof IFileEditorInput)
   {
    // A plain file input is not used directly; this instance only schedules its own closing and
    // opens a proper package editor in its place.
    final IPartService partService = site.getService (IPartService.class);

    /*
     * the editor was opened on a solo file (not an instance of MultiEditorInput): close this solo editor
     * as soon as it is opened, and reopen the editor against a PackageEditorInput
     */
    
    partService.addPartListener (new IPartListener()
    {
      // Reacts only when this editor itself is reported open; events for other parts and the
      // remaining callbacks are ignored.
      public void partOpened(IWorkbenchPart part)
      {
       if (PackageEditor.this.equals (part))
       {
        try
        {
         // close the solo file
         PackageEditor.this.close (false);
        }
        finally
        {
         // Removal sits in finally so the one-shot listener is detached even when closing throws.
         partService.removePartListener (this);
        }
       }
      }
      
      public void partDeactivated(IWorkbenchPart part)
      {
      }
      
      public void partClosed(IWorkbenchPart part)
      {
      }
      
      public void partBroughtToTop(IWorkbenchPart part)
      {
      }
      
      public void partActivated(IWorkbenchPart part)
      {
      }
    });
    
    // reopen the editor on a package editor input
    IEditorUtils.INSTANCE.openPackageEditor(new PackageEditorInput ((IFileEditorInput) input));
    // Returns before the typed init, so no inner editor listeners, tracker entry or workspace
    // listener are set up for this short-lived instance.
    return;
   }
   
   // Any input that is neither a multi input nor a file input is refused.
   throw new PartInitException (Messages.PackageEditorInput_InvalidInput);
  }
 }

 @Override
 public void init(IEditorSite site, MultiEditorInput input) throws PartInitException
 {
  // The superclass init must run first, because getInnerEditors below depends on the inner editors
  // it sets up.
  super.init (site, input);

  // The tab title comes from the first sub-input, which getPackageEditorInput also assumes is the
  // PackageEditorInput.
  setPartName (input.getInput ()[0].getName ());

  /*
   * forward selection in package explorer as selection in Package Editor
   */
  ISelectionChangedListener pkgEltListener = new ISelectionChangedListener()
  {
   public void selectionChanged(SelectionChangedEvent event)
   {
    // Only the first selected item matters; an empty selection, or a first item that is not a
    // PackageElement, closes the element editor.
    IStructuredSelection sel = (IStructuredSelection) event.getSelection ();

    // 1st selected item
    if (sel.isEmpty ())
    {
     closeElementEditor ();
    }
    else
    {
     Object obj = sel.getFirstElement ();

     if (obj instanceof PackageElement)
     {
      // Passes reselect as true, so the element container is told to open the element even if it
      // looks already selected.
      openPackageElementEditor((PackageElement) obj, true);
     }
     else
     {
      closeElementEditor ();
     }
    }
   }  
  };
  
  // --------------------------------------------------------------------------------
  
  IPropertyListener dirtyStateListener = new IPropertyListener()
  {
   public void propertyChanged(Object source, int propId)
   {
    // Only PROP_DIRTY is relayed; an inner editor's other property changes do not reach this
    // editor's listeners.
    if (IEditorPart.PROP_DIRTY == propId)
    {
     dirtyStateChanged ();
    }
   }
  };
  
  // --------------------------------------------------------------------------------
  
  // decorate inner editors
  for (IEditorPart innerPart : getInnerEditors())
  {
   // Each inner editor of the right type gets this editor as owner, which lets it reach the shared
   // toolkit, message line and undo context.
   if (innerPart instanceof IPackageInnerEditor)
   {
    ((IPackageInnerEditor) innerPart).setOwnerEditor(this);
   }
   
   // Only the navigator pane feeds selection into the element editor; the element editor's own
   // selection is not listened to here.
   if (innerPart instanceof PackageNavigatorEditorPart)
   {
    ((PackageNavigatorEditorPart) innerPart).addSelectionChangedListener(pkgEltListener);
   }
   
   innerPart.addPropertyListener (dirtyStateListener);
  }
  
  // The input itself is the resource change listener; the matching removal happens in dispose.
  ResourcesPlugin.getWorkspace ().addResourceChangeListener (getPackageEditorInput ());
  
  // setup the site's selection provider
  site.setSelectionProvider (fSelectionProvider);
  
  // register the editor as being open
  IEditorUtils.INSTANCE.getTracker ().track (this);
  
  // The project explorer focus fix is installed only on Juno or later, while dispose uninstalls it
  // without checking the version.
  if (DebugUtils.isJunoOrGreater())
  {
   ProjectExplorerFocusFix.install (getSite ().getWorkbenchWindow ());  
  }
 }
 
 /**
  * Create a form assembling together : <br>
  * - a toolbar and a message area<br>
  * - the package explorer showing the actions, types, categories in the package<br>
  * - the editor of the element selected in the package explorer 
  */
 @Override
 public void createPartControl (Composite parent)
 {
  // ----- startup status -----
  
  IStatus inputStatus = getPackageEditorInput ().getStatus ();

  // When the input failed to load, only a status part is shown, and toolkit, form and the message
  // widgets are not created.
  if (inputStatus.isOK ())
  {
   // ----- toolkit and form -----
   
   toolkit = new FormToolkit (parent.getDisplay ());
   form = toolkit.createForm (parent);
   
   GridData formData = new GridData (SWT.FILL, SWT.FILL, true, true);
   // Minimum 400 by 400 pixels for the whole form.
   formData.minimumHeight = 400;
   formData.minimumWidth = 400;
   form.setLayoutData (formData);
   ToolBarManager toolbarManager = (ToolBarManager) form.getToolBarManager ();

   // The heading is decorated before the toolbar is filled and the title and image are set.
   toolkit.decorateFormHeading (form);
   
   // ----- toolbar -----

   // include toolbar items
   populateToolBar (toolbarManager);
   
   // ----- title -----
   
   form.setText (getPackageEditorInput ().getName ());
   form.setImage (ImageUtils.getImage("com.mia.studio.generation.ui.jface", "icons/full/obj16/package_obj.gif"));

   // ----- body -----
   
   Composite formBody = form.getBody ();
   GridLayout fbLayout = new GridLayout ();
   fbLayout.marginWidth = 3;
   fbLayout.marginHeight = 3;
   formBody.setLayout (fbLayout);
   
   // ----- message area -----
   
   fMsgArea = toolkit.createComposite (formBody);
   // Three columns: the severity icon, the message text, and a hyperlink to the element concerned;
   // only the link takes extra width.
   GridLayout maLayout = new GridLayout (3, false);
   maLayout.marginHeight = 0;
   maLayout.marginWidth = 0;
   fMsgArea.setLayout (maLayout);
   fMsgIconLabel = toolkit.createLabel (fMsgArea, "");
   fMsgIconLabel.setLayoutData (new GridData (SWT.LEFT, SWT.TOP, false, false));
   fMsgLabel = toolkit.createLabel (fMsgArea, "");
   fMsgLabel.setLayoutData (new GridData (SWT.LEFT, SWT.TOP, false, false));

   fMsgLink = toolkit.createHyperlink (fMsgArea, "", SWT.NONE);
   fMsgLink.setLayoutData (new GridData (SWT.LEFT, SWT.TOP, true, false));
   fMsgLink.addHyperlinkListener (new IHyperlinkListener()
   {
    public void linkExited(HyperlinkEvent evt)
    {
    }
    
    public void linkEntered(HyperlinkEvent evt)
    {
    }
    
    public void linkActivated(HyperlinkEvent evt)
    {
     // setMessage stores the target PackageElement as the link's href, so activating the link
     // opens the package editor for that element.
     if (evt.getHref () instanceof PackageElement)
     {
      IEditorUtils.INSTANCE.openPackageEditorFor((PackageElement) evt.getHref ());
     }
    }
   });   
   

   // ------------------------------------------------------------------

   // container of both sides
   Composite containerParent = toolkit.createComposite (formBody);
   FillLayout cpLayout = new FillLayout();
   cpLayout.marginWidth = 0;
   cpLayout.marginHeight = 0;
   containerParent.setLayout (cpLayout);
   // The container takes all remaining space in the body, below the message area.
   containerParent.setLayoutData (new GridData (SWT.FILL, SWT.FILL, true, true, 2, 1));

   // main container
   SashForm container = new SashForm (containerParent, SWT.VERTICAL);
   container.setSashWidth (5);
   
   toolkit.adapt (container, true, true);
   
   // ------------------------------------------------------------------
   // add all declared parts

   for (IEditorPart innerPart : getInnerEditors())
   {
    // Each inner part builds its control inside the sash, and each becomes one sash child.
    createInnerPartControl (container, innerPart);
   }
   
   // 40/60
   int [] weights = new int [] {40, 60};
   // SWT rejects a weight array whose length differs from the number of sash children, so these
   // two weights match the two inner controls; the navigator gets 40 percent and the element
   // editor 60.
   container.setWeights (weights);
   
   // Runs only after every inner control exists, because it configures both panes and the global
   // action handlers.
   afterControlCreation ();
  }
  else
  {
   // A status part displays the failed input's status in place of the editor.
   new StatusPart (parent, inputStatus);
  }
 }

 /**
  * Add all possible action in the toolbar
  */
 private void populateToolBar(ToolBarManager manager)
 {
  // A read-only package gets an empty toolbar: no creation actions, no save button and no link
  // toggle.
  if (!getPackageEditorInput ().isReadOnly ())
  {
   IAction action;

   // Each creation button runs a command through the handler service via executeCommand, so what
   // it creates depends on the handler active for that command.
   action = new Action ("", GenerationImageUtils.getNewImageDescriptor("icons/full/obj16/scenario.gif")) //$NON-NLS-1$
   {
    @Override
    public void run()
    {
     actionNewScenario ();
    }
   };
   action.setToolTipText (MessageFormat.format (Messages.AbstractPkgElementPropertiesDialog_NewKind, "Scenario"));
   manager.add (action);

   action = new Action ("", GenerationImageUtils.getNewImageDescriptor("icons/full/obj16/file_template.gif")) //$NON-NLS-1$
   {
    @Override
    public void run()
    {
     actionNewFileTemplate ();
    }
   };
   action.setToolTipText (MessageFormat.format (Messages.AbstractPkgElementPropertiesDialog_NewKind, "File Template"));
   manager.add (action);

   action = new Action ("", GenerationImageUtils.getNewImageDescriptor("icons/full/obj16/text_template.gif")) //$NON-NLS-1$
   {
    @Override
    public void run()
    {
     actionNewTextTemplate ();
    }
   };
   action.setToolTipText (MessageFormat.format (Messages.AbstractPkgElementPropertiesDialog_NewKind, "Text Template"));
   manager.add (action);

   action = new Action ("", GenerationImageUtils.getNewImageDescriptor("icons/full/obj16/macro.gif")) //$NON-NLS-1$
   {
    @Override
    public void run()
    {
     actionNewMacro ();
    }
   };
   action.setToolTipText (MessageFormat.format (Messages.AbstractPkgElementPropertiesDialog_NewKind, "Macro"));
   manager.add (action);

   action = new Action ("", GenerationImageUtils.getNewImageDescriptor("icons/full/obj16/service.gif")) //$NON-NLS-1$
   {
    @Override
    public void run()
    {
     actionNewService ();
    }
   };
   action.setToolTipText (MessageFormat.format (Messages.AbstractPkgElementPropertiesDialog_NewKind, "Service"));
   manager.add (action);
   
   // ------------------------------------------------------------------
   
   action = new Action ("", IAction.AS_PUSH_BUTTON)
   {
    @Override
    public void run()
    {
     // The toolbar save only saves when isDirty reports changes, and passes a null monitor, which
     // doSave accepts.
     if (isDirty ())
     {
      doSave (null);
     }
    }
   };
   action.setToolTipText (Messages.PackageEditor_SaveToolTip);
   action.setImageDescriptor (GenerationImageUtils.getImageDescriptor ("icons/full/eview16/save.gif"));
   
   manager.add (action);
   
   // A check box action: JFace flips its checked state before run, and actionShowInProjectExplorer
   // acts only when the new state is checked.
   fLinkWithAction = new Action ("", IAction.AS_CHECK_BOX)
   {
    @Override
    public void run()
    {
     actionShowInProjectExplorer ();
    }
   };
   
   fLinkWithAction.setImageDescriptor (GenerationImageUtils.getImageDescriptor ("icons/full/eview16/synced.gif"));
   fLinkWithAction.setToolTipText (Messages.PackageEditor_ShowInProjectExplorer);
   manager.add (fLinkWithAction);
   
   // ------------------------------------------------------------------
   
   manager.update (true);
  }
 }
 
 /**
  * Kept so actionShowInProjectExplorer can read the checked state; stays null for a read-only
  * package because populateToolBar skips creating it.
  */
 private IAction fLinkWithAction;
 private Label fMsgIconLabel;
 private Label fMsgLabel;
 private Composite fMsgArea;
 private Hyperlink fMsgLink;
 
 /**
  * Retrieve the form toolkit
  */
 public FormToolkit getToolkit()
 {
  // Null when the input status was not OK, since the toolkit is created only on that path.
  return toolkit;
 }
 
 /**
  * Save all inner parts, even when unmodified.<br>
  * Finally, save the package itself.
  */
 @Override
 public void doSave(IProgressMonitor monitor)
 {
  // Every inner editor is cast to IPackageInnerEditor, so all of them must implement it; all are
  // saved, not only the dirty ones.
  IEditorPart[] innerEditors = getInnerEditors ();
  
  // Progress is 100 ticks per inner editor plus 100 for the package file: with two inner editors
  // the total is 300, and each child call consumes its own 100.
  SubMonitor monitor0 = SubMonitor.convert(monitor, 100 * (innerEditors.length + 1));
  
  try
  {
   for (IEditorPart part : innerEditors)
   {
    ((IPackageInnerEditor) part).doInnerSave(monitor0.newChild(100));
   }

   // The package file is written only after every inner editor has saved, so it reflects their
   // changes.
   doSavePackage (monitor0.newChild(100));
  }
  finally
  {
   // SubMonitor.convert accepts null, so a null monitor is fine above; done is called only on a
   // real monitor.
   if (monitor != null) 
   {
    monitor.done ();
   }
  }
 }

 /**
  * Save the package into its file, as a workspace operation.
  */
 public void doSavePackage(IProgressMonitor monitor)
 {
  // Without a backing file the package is not written, and the dirty state is left as it is.
  final IFile packageFile = getPackageEditorInput ().getPackageFile();
  
  if (packageFile != null)
  {
   final scriptor.generic.kernel.Package pkg = getPackageEditorInput ().getPackage();

   try
   {
    // Running inside a workspace runnable batches the resource change notifications caused by the
    // save into one delta at the end.
    ResourcesPlugin.getWorkspace ().run (new IWorkspaceRunnable()
    {
     public void run(IProgressMonitor monitor) throws CoreException
     {
      basicSavePackage (packageFile, pkg);
     }}, monitor);
   }
   catch (CoreException ex)
   {
    // Failures are logged, not rethrown, so callers of doSave are not told; since markDirty(false)
    // runs only after a successful save, the editor then stays dirty.
    MiaStudioLogger.logError (ex, GenerationUiJfacePlugin.getDefault ());
   }
  }
 }

 /**
  * Save the package into the given file and notify the inner editors.
  */
 private void basicSavePackage(IFile packageFile, scriptor.generic.kernel.Package pkg) throws CoreException
 {
  try
  {
   // An IOException here skips the clean-up and notification below and comes out as a
   // CoreException with an ERROR status.
   pkg.save(packageFile);

   // Clearing the flag follows the successful write, so a failed save keeps the editor dirty.
   markDirty (false);
   dirtyStateChanged ();

   // fire package saved
   for (IEditorPart part : getInnerEditors())
   {
    // Only inner editors of the IPackageInnerEditor type are told the package was saved.
    if (part instanceof IPackageInnerEditor)
    {
     ((IPackageInnerEditor) part).packageSaved ();
    }
   }
  }
  catch (IOException e)
  {
   throw new CoreException (new Status (IStatus.ERROR, "com.mia.studio.generation.ui.jface", e.getMessage (), e));
  }
 }
 
 @Override
 public boolean isSaveAsAllowed()
 {
  return false;
 }

 /**
  * Called once the controls of all inner parts have been created.
  * <ul>
  * <li>Global actions are forwarded to this editor.</li>
  * <li>The element editor and the package explorer are set up.</li>
  * </ul> 
  */
 protected void afterControlCreation()
 {
  // forward global actions
  org.eclipse.ui.IEditorSite site = getEditorSite ();
  
  // Sixteen registrations: the eight workbench action ids and the eight matching command ids, each
  // mapped to a PackageEditorAction that carries its id.
  for (String actionID : new String [] {ActionFactory.PROPERTIES.getId(), ActionFactory.COPY.getId(), ActionFactory.PASTE.getId(), ActionFactory.CUT.getId(), ActionFactory.DELETE.getId(), ActionFactory.SAVE.getId(), ActionFactory.UNDO.getId(), ActionFactory.REDO.getId(), 
    ActionFactory.PROPERTIES.getCommandId(), ActionFactory.COPY.getCommandId(), ActionFactory.PASTE.getCommandId(), ActionFactory.CUT.getCommandId(), ActionFactory.DELETE.getCommandId(), ActionFactory.SAVE.getCommandId(), ActionFactory.UNDO.getCommandId(), ActionFactory.REDO.getCommandId()})
  {
   site.getActionBars ().setGlobalActionHandler(actionID, new PackageEditorAction (this, actionID));
  }
  
  // by default after control creation, the element editor starts with no script editor
  PackageElementEditorPart peep = getElementEditorContainer();
  
  // Both panes are looked up by position and may be null when an inner editor is of another type,
  // so each step is guarded.
  if (peep != null)
  {
   // The element editor starts with no script editor, so it is told one has just closed and can
   // set its initial state.
   peep.scriptEditorPartClosed ();
  }

  // configure package explorer
  PackageNavigatorEditorPart pnep = getPackageExplorer(); 
  
  if (pnep != null)
  {
   pnep.afterControlCreation ();
  }
  
  // display if any pending compile error exists
  showResolveException (null);
 }
  
 /**
  * Open the element editor on the package element of the editor input.
  */
 public void updateActionEditor()
 {
  // Passes reselect as false, unlike the navigator selection listener, so an element that is
  // already shown is not forced to reopen.
  openPackageElementEditor (getPackageEditorInput ().getPackageElement (), false);
 }
 
 /**
  * Retrieve the {@link PackageEditorInput} being displayed in this {@link PackageEditor}.
  */
 public PackageEditorInput getPackageEditorInput()
 {
  // Assumes the editor input is a MultiEditorInput whose first sub-input is the
  // PackageEditorInput; any other input fails with a ClassCastException.
  MultiEditorInput editorInput = (MultiEditorInput) getEditorInput ();
  
  return (PackageEditorInput) editorInput.getInput ()[0];
 }
 
 /**
  * Open the given element in the element editor container and activate the package explorer
  * @param packageElement Element to edit
  * @param reselect forwarded to the element editor container to force the opening
  */
 public void openPackageElementEditor(PackageElement packageElement, boolean reselect)
 {
  // Neither pane is null-checked here, unlike the reveal and goto helpers below.
  getElementEditorContainer ().openElementEditor (packageElement, reselect);
  // The navigator is activated after opening the element.
  getPackageExplorer ().activate ();
 }
 
 public void closeElementEditor()
 {
  getElementEditorContainer ().closeElementEditor ();
  // Closing an element editor can change whether the editor is dirty, so listeners are asked to
  // query it again.
  dirtyStateChanged ();
 }

 /**
  * Retrieve the Edition dedicated properties of this editor.
  */
 @Override
 public Object getAdapter(Class adapterClass)
 {
  // Lookup order: the script references for IScriptReferences, then the edition info adapter, then
  // the superclass; the first non-null result wins.
  Object result = null;

  if (IScriptReferences.class == adapterClass)
  {
   result = scriptReferences;
  }
  
  if (result == null)
  {
   result = info.getAdapter(adapterClass);
  }

  if (result == null)
  {
   result = super.getAdapter(adapterClass);
  }
  
  return result;
 }
 
 public PackageNavigatorEditorPart getPackageExplorer()
 {
  PackageNavigatorEditorPart explorer = null;
  // The navigator is expected at index 0 of the inner editors; any other part type there gives
  // null.
  IEditorPart editor = getInnerEditors()[0];
  
  // first inner editor
  if (editor instanceof PackageNavigatorEditorPart)
  {
   explorer = (PackageNavigatorEditorPart) editor;
  }
  
  return explorer;
 }

 public void dirtyStateChanged()
 {
  // Fires PROP_DIRTY so the workbench re-queries isDirty; both the inner editor listener and
  // markDirty route through here.
  firePropertyChange (IEditorPart.PROP_DIRTY);
 }

 public void revealPackageElement (PackageElement packageElement, boolean forceReopen)
 {
  PackageNavigatorEditorPart explorer = getPackageExplorer ();
  
  if (explorer != null)
  {
   // forceReopen is passed on to the navigator unchanged.
   explorer.revealPackageElement (packageElement, forceReopen);
  }
 }

 @Override
 public void dispose()
 {
  // The superclass is disposed first, then each child is disposed again explicitly. A failing
  // child is logged as a warning, so the remaining cleanup still runs. An editor whose init was
  // refused (no site yet) has nothing to dispose.
  if (getSite () == null) return;
  super.dispose ();

  // Balances the track call made in init.
  IEditorUtils.INSTANCE.getTracker ().untrack (this);

  ProjectExplorerFocusFix.uninstall (getSite ().getWorkbenchWindow ());
  
  // Each child failure is caught separately so one failing child does not stop the others or the
  // rest of disposal.
  for (IEditorPart childEditor : getInnerEditors())
  {
   try
   {
    childEditor.dispose ();
   }
   catch (Exception ex)
   {
    MiaStudioLogger.logWarning (ex, GenerationUiJfacePlugin.getDefault ());
   }
  }
  
  // discard any modification
  discardUnsavedModifications ();
  
  // Detaches the input registered as a resource listener in init.
  ResourcesPlugin.getWorkspace ().removeResourceChangeListener (getPackageEditorInput ());
  
  // cleanup information
  ((PackageEditionInfo) info).dispose ();
 }

 private void discardUnsavedModifications()
 {
  if (isDirty ())
  {
   // Collects the actions carrying the modified-action marker before the project image is
   // discarded, because afterwards those action objects no longer belong to the current image.
   Collection<MOFAction> actionsToRevert = IPackageCompiler.INSTANCE.findActionsByMarker (getPackageEditorInput ().getPackage (), "com.mia.studio.generation.core.markers.modified_action", true);
   List<ManageableAction.Signature> actionsSignaturesToRevert = new ArrayList<ManageableAction.Signature>();

   for (MOFAction anAction : actionsToRevert)
   {
    // Signatures are kept rather than the actions so the same actions can be found again in a
    // freshly loaded project image.
    actionsSignaturesToRevert.add (anAction.getSignature ());
   }
   
   // get the package image before replacing the project
   MSPackage msArtefact = getPackageEditorInput ().getPackage ().getArtefact ();
   Project project = getPackageEditorInput ().getPackage ().getProject ();

   try
   {
    // Discarding the project image drops the in-memory changes; the action source files are then
    // reverted from a reloaded image.
    getPackageEditorInput ().getScriptor ().getProjectManager ().discardProjectImage (project);
    
    discardJavaFileModifiedForMacros (actionsSignaturesToRevert, msArtefact);
   }
   catch (CoreException e)
   {
    // Any failure is logged under the cancel message and the remaining disposal continues.
    MiaStudioLogger.logError(e, ERROR_DURING_CANCEL_MSG, GenerationUiJfacePlugin.getDefault());
   }
  }
 }

 private void discardJavaFileModifiedForMacros(List<ManageableAction.Signature> actionsSignaturesToRevert, MSPackage msArtefact) throws CoreException
 {
  // With no modified actions, no project image is reloaded.
  if (!actionsSignaturesToRevert.isEmpty())
  {
   // Loads a new project image from the saved artefact, with the null loading handler, to obtain
   // unmodified copies of the actions.
   Project newProjectImage = getPackageEditorInput().getScriptor().getProjectManager().loadProject(msArtefact, ProjectLoadingHandler.NULL_HANDLER);
   scriptor.generic.kernel.Package newPackageImage = newProjectImage.getPackage(msArtefact);
   
   for(ManageableAction.Signature signature:actionsSignaturesToRevert)
   {
    Collection<MOFAction> newActionImages = newPackageImage.getActions(signature);
    
    // A signature with no match in the reloaded package is skipped, and only the first match is
    // used when there are several.
    if ((newActionImages != null) && (!newActionImages.isEmpty()))
    {
     MOFAction actionToRevertJavaCode = newActionImages.iterator().next();
     try
     {
      // The returned file is not used; the call is made for its effect on the action's source
      // file.
      actionToRevertJavaCode.getSourceFile (true);
     }
     catch (CompileException e)
     {
      // A compile failure on one action is logged, and the loop goes on to the remaining
      // signatures.
      MiaStudioLogger.logError(e, ERROR_DURING_CANCEL_MSG, GenerationUiJfacePlugin.getDefault());
     }
    }
   }
  }
 }

 public PackageElementEditorPart getElementEditorContainer()
 {
  // The element editor container is expected at index 1; any other part type there gives null.
  IEditorPart part = getInnerEditors()[1];
  PackageElementEditorPart result = null;
  
  if (part instanceof PackageElementEditorPart)
  {
   result = (PackageElementEditorPart) part;
  }
  
  return result;
 }
 
 @Override
 public void activateEditor(IEditorPart part)
 {
  IEditorPart activePart = getActiveEditor ();
  
  // Only a change to a different, non-null part does anything extra; reactivating the current part
  // just reaches the superclass.
  if ((part != null) && (!part.equals (activePart)))
  {
   // The outgoing inner editor is warned before activation moves, and the site's selection
   // provider is pointed at the incoming part's provider, but only when the outgoing part is an
   // AbstractPackageInnerEditor.
   if (activePart instanceof AbstractPackageInnerEditor)
   {
    ((AbstractPackageInnerEditor) activePart).activationAboutToChange();
    fSelectionProvider.setProvider (part.getSite ().getSelectionProvider ());
   }
  }
  
  // Activation itself is always delegated to the superclass, whatever happened above.
  super.activateEditor(part);
 }

 /**
  * No gradient is drawn for the inner editors.
  */
 @Override
 protected void drawGradient(IEditorPart innerEditor, MultiEditor.Gradient gradient)
 {
 }
  
 /**
  * Adjust the given inner editor so it is activated when the control is clicked.
  */
 public static void hookActivationStrategy (IPackageInnerEditor innerEditor, Control control)
 {
  // Any mouse-down on the control activates the inner editor; each call adds another listener, so
  // a control should be hooked once.
  Listener activationListener = new Listener()
  {
   public void handleEvent (Event event)
   {
    innerEditor.activate ();                                    
   }
  };

  control.addListener(SWT.MouseDown, activationListener);
 }
 
 // --------------------------------------------------------------------------------

 private final SelectionProviderWrapper fSelectionProvider = new SelectionProviderWrapper();

 /**
  * execute the specific command by its id
  */
 private void executeCommand(String commandId)
 {
  try
  {
   // Commands run through this editor site's handler service with no triggering event.
   IHandlerService service = getSite ().getService(IHandlerService.class);

   service.executeCommand (commandId, null);
  }
  catch (Exception ex)
  {
   // Any failure, including a missing or disabled handler, is rethrown unchecked, so a failing
   // toolbar or menu action propagates to the caller.
   throw new IllegalStateException (ex);
  }
 }

 /**
  * Undo the last operation of this editor's undo context
  */
 public void actionUndo()
 {
  // The undo context is created on first use, so the null check guards only against a null context
  // object.
  IUndoContext undoContext = getUndoContext ();
  
  if (undoContext != null)
  {
   try
   {
    // This editor is passed as the adaptable UI info, and any failure of the history is rethrown
    // unchecked.
    getSite ().getWorkbenchWindow ().getWorkbench ().getOperationSupport ().getOperationHistory ().undo(undoContext, null, this);
   }
   catch (Exception ex)
   {
    throw new IllegalStateException (ex);
   }
  }
 }
 
 public void actionRedo()
 {
  IUndoContext undoContext = getUndoContext ();
  
  if (undoContext != null)
  {
   try
   {
    // Mirror of actionUndo on the redo side of the same context.
    getSite ().getWorkbenchWindow ().getWorkbench ().getOperationSupport ().getOperationHistory ().redo(undoContext, null, this);
   }
   catch (Exception ex)
   {
    throw new IllegalStateException (ex);
   }
  }
 }
 
 public void viewAlphabeticMetaTypes()
 {
  // The three view-kind switches assume the navigator pane is present and do not check for null.
  getPackageExplorer ().getTypesView ().setViewKind (MetaObjectsView.ViewKind.Alphabetic);
 }
 
 public void viewInheritanceMetaTypes()
 {
  getPackageExplorer ().getTypesView ().setViewKind (MetaObjectsView.ViewKind.Inheritance);
 }

 public void viewPackagesMetaTypes()
 {
  getPackageExplorer ().getTypesView ().setViewKind (MetaObjectsView.ViewKind.Packages);
 }
 
 
 public void actionBecomeMacro()
 {
  executeCommand ("com.mia.studio.generation.ui.jface.commands.BecomeMacro");
 }
 
 public void actionBecomeService()
 {
  executeCommand ("com.mia.studio.generation.ui.jface.commands.BecomeService");
 }

 public void actionBecomeFileTemplate()
 {
  executeCommand ("com.mia.studio.generation.ui.jface.commands.BecomeFileTemplate");
 }

 public void actionBecomeTextTemplate()
 {
  executeCommand ("com.mia.studio.generation.ui.jface.commands.BecomeTextTemplate");
 }
 
 public void actionNewMacro()
 {
  executeCommand ("com.mia.studio.generation.ui.jface.commands.NewMacro");
 }
 
 public void actionNewService()
 {
  executeCommand ("com.mia.studio.generation.ui.jface.commands.NewService");
 }

 public void actionNewFileTemplate()
 {
  executeCommand ("com.mia.studio.generation.ui.jface.commands.NewFileTemplate");
 }

 public void actionNewTextTemplate()
 {
  executeCommand ("com.mia.studio.generation.ui.jface.commands.NewTextTemplate");
 }

 public void actionNewScenario()
 {
  executeCommand ("com.mia.studio.generation.ui.jface.commands.NewScenario");
 }
 
 /**
  * Select the current object in the explorer
  */
 public void actionShowInProjectExplorer()
 {
  // Unchecking the toggle does nothing; only the checked state runs the link command.
  if (fLinkWithAction.isChecked ())
  {
   // This editor is activated before the command and again in finally, so it is the active part
   // when the command runs and becomes active again afterwards, even if the command fails.
   getSite ().getPage ().activate (this);
   try
   {
    executeCommand ("com.mia.studio.generation.ui.jface.commands.LinkWithProjectExplorer");
   }
   finally
   {
    getSite ().getPage ().activate (this);
   }
  }
 }

 public void actionDelete()
 {
  // Delete goes to the command id published by RemoveElementsHandler; copy, paste and cut use the
  // standard workbench command ids.
  executeCommand (RemoveElementsHandler.COMMAND_ID);
 }
 
 public void actionCopy()
 {
  executeCommand (ActionFactory.COPY.getCommandId ());
 }
 
 public void actionPaste()
 {
  executeCommand (ActionFactory.PASTE.getCommandId ());
 }
 
 public void actionCut()
 {
  executeCommand (ActionFactory.CUT.getCommandId ());
 }
 
 public void actionRefactorCopy()
 {
  executeCommand ("com.mia.studio.generation.ui.jface.commands.RefactorCopy");
 }
 
 public void actionRefactoryMove()
 {
  executeCommand ("com.mia.studio.generation.ui.jface.commands.RefactoryMove");
 }
 
 // -------------------------------------------------------------------------

 public void activateExplorer()
 {
  getPackageExplorer ().activate ();
 }

 public void activateElementEditorContainer()
 {
  getElementEditorContainer ().activate ();
 }
 
 /**
  * Give the focus to the Actions view of the explorer
  */
 public void focusActionsView()
 {
  // The three focus helpers assume the navigator pane is present.
  getPackageExplorer ().getActionsView ().setFocus ();
 }

 /**
  * Give the focus to the Types view of the explorer
  */
 public void focusTypesView()
 {
  getPackageExplorer ().getTypesView ().setFocus ();
 }

 /**
  * Give the focus to the Categories view of the explorer
  */
 public void focusCategoriesView()
 {
  getPackageExplorer ().getCategoriesView ().setFocus ();
 }

 public void actionUndoAll()
 {
  IUndoContext undoContext = getUndoContext ();
  
  if (undoContext != null)
  {
   try
   {
    // operation history
    IOperationHistory history = getSite ().getWorkbenchWindow ().getWorkbench ().getOperationSupport ().getOperationHistory ();
    // Undoes repeatedly until the history has no undo operation left for this context, reverting
    // every recorded change in it.
    IUndoableOperation operation = history.getUndoOperation (undoContext);
    
    while (operation != null)
    {
     history.undoOperation(operation, null, this);
     operation = history.getUndoOperation (undoContext);
    }
   }
   catch (Exception ex)
   {
    throw new IllegalStateException (ex);
   }
  }
 }

 public void actionRedoAll()
 {
  IUndoContext undoContext = getUndoContext ();
  
  if (undoContext != null)
  {
   try
   {
    // operation history
    IOperationHistory history = getSite ().getWorkbenchWindow ().getWorkbench ().getOperationSupport ().getOperationHistory ();
    // Same loop on the redo side, redoing until nothing remains to redo in this context.
    IUndoableOperation operation = history.getRedoOperation (undoContext);
    
    while (operation != null)
    {
     history.redoOperation(operation, null, this);
     operation = history.getRedoOperation (undoContext);
    }
   }
   catch (Exception ex)
   {
    throw new IllegalStateException (ex);
   }
  }
 }

 public void viewMaskEmptyTypes(boolean value)
 {
  PackageNavigatorEditorPart explorer = getPackageExplorer ();
  
  // Null-safe: nothing happens when the first inner editor is not a navigator.
  if (explorer != null)
  {
   explorer.getTypesView ().setEmptyTypesMasked (value);
  }
 }

 public IScriptReferences computeScriptReferences(PackageElement element, IScriptReferences.RefType referenceType)
 {
  // A null element clears the stored references, so getAdapter no longer supplies
  // IScriptReferences.
  if (element == null)
  {
   scriptReferences = null;
  }
  else
  {
   scriptReferences = new ScriptReferences (referenceType, element);
  }
  
  return scriptReferences;
 }
 
 public void gotoLine(int line)
 {
  PackageElementEditorPart part = getElementEditorContainer ();
  
  // Line navigation goes to the element editor container and is skipped when it is absent.
  if (part != null)
  {
   part.gotoLine (line);
  }
 }

 public void revealCategory(Category category)
 {
  PackageNavigatorEditorPart part = getPackageExplorer ();
  
  if (part != null)
  {
   part.revealCategory (category);
  }
 }

 public void revealMetaObject(MetaObjectFacade metaObject)
 {
  PackageNavigatorEditorPart part = getPackageExplorer ();
  
  if (part != null)
  {
   part.revealMetaObject (metaObject);
  }
 }
 
 public void setMessage(String message, int messageKind, final PackageElement target)
 {
  // Does nothing once the message area has been disposed, for example after the editor has closed.
  if (! fMsgArea.isDisposed ())
  {
   Image image = null;
   String text = null;
   Color fgColor = null;
   
   // A null message leaves text null, which hides the message area further down.
   if (message == null)
   {
    fgColor = getSite ().getShell ().getDisplay ().getSystemColor (SWT.COLOR_LIST_FOREGROUND);
   }
   else
   {
    text = message;
    
    // Kind 1 gives the problem icon and error colour, and kind 4 the warning icon and warning
    // colour, as setResolveMessage passes them; any other kind shows no icon and the default list
    // colour.
    switch (messageKind)
    {
      // error
      case 1:
       image = ImageUtils.getProblemImage();
       fgColor = GenerationViewUtils.getColorTextError ();
       break;
       
      // warning
      case 4:
       image = ImageUtils.getWarningImage();
       fgColor = GenerationViewUtils.getColorTextWarning ();
       break;
       
      default:
       fgColor = getSite ().getShell ().getDisplay ().getSystemColor (SWT.COLOR_LIST_FOREGROUND);
       break;
    }
   }
   
   // An empty or null text hides the whole area, and the form layout below removes its space.
   if (TextUtil.isNotEmpty (text))
   {
    fMsgArea.setVisible (true);
    fMsgIconLabel.setImage (image);
    fMsgLabel.setForeground (fgColor);

    if (target == null)
    {
     fMsgLabel.setText (checkMessage (text));
     fMsgLink.setText ("");
    }
    else
    {
     // With a target, the text ends with " at: " and the link, whose href carries the target for
     // the link listener, shows an action's short signature or another element's name.
     fMsgLabel.setText (checkMessage (text) + " at: ");
     fMsgLink.setHref (target);
     if (target instanceof MOFAction)
     {
      fMsgLink.setText (((MOFAction) target).getTextualShortSignature());
     }
     else
     {
      fMsgLink.setText (target.getName());
     }
    }
   }
   else
   {
    fMsgArea.setVisible (false);
   }
   
   // Relayout is needed because visibility and label text change size; passing true makes the
   // layout recompute cached sizes.
   form.layout(true);
  }
 }

 private static String checkMessage(String text)
 {
  String result;
  
  // Texts up to 150 characters pass unchanged; a 200-character text becomes its first 147
  // characters plus "...", 150 in all. The text must not be null.
  if (text.length () > MAX_MESSAGE_LENGTH)
  {
   result = text.substring (0, MAX_MESSAGE_LENGTH - 3) + "...";
  }
  else
  {
   result = text;
  }
  
  return result;
 }
 
 /**
  * Show the given resolve exception; when null, show the last error of the package, if any.
  */
 public void showResolveException(ResolveException resolveException)
 {
  ResolveException rex = null;

  if (resolveException == null)
  {
   // The package's last error can itself be null, in which case the message line is cleared.
   rex = getPackageEditorInput ().getPackage ().getLastError ();
  }
  else
  {
   rex = resolveException;
  }

  setResolveMessage (rex);
 }

 /**
  * Show the last error of the given resolvable; when it has none, show the last error of the package, if any. 
  */
 public void showResolvableError(Resolvable resolvable)
 {
  // Falls back to the package-level error when the resolvable is null or has no error of its own.
  if ((resolvable != null) && (resolvable.getLastError () != null))
  {
   setResolveMessage (resolvable.getLastError ());
  }
  else
  {
   showResolveException (null);
  }
 }

 private void setResolveMessage (ResolveException rex)
 {
  PackageElement target = null;

  // A link target is set only when the exception's source is a PackageElement; otherwise the
  // message is shown without a link.
  if ((rex != null) && (rex.getSource () instanceof PackageElement))
  {
   target = (PackageElement) rex.getSource ();
  }

  if (rex != null)
  {
   // A warning maps to kind 4 and anything else to kind 1, the two kinds setMessage colours.
   setMessage(rex.getMessage (), rex.isWarning () ? 4 : 1, target);
  }
  else
  {
   // No exception clears the message line, because a null message hides the area.
   setMessage(null, IStatus.OK, target);
  }
 }
 
 public IPackageInnerEditor[] getSiblings(IPackageInnerEditor innerEditor)
 {
  IPackageInnerEditor[] editors = new IPackageInnerEditor [0];
  
  // Compares by identity with the two panes, so each pane gets the other as its only sibling, and
  // any other editor gets an empty array.
  if (innerEditor == getPackageExplorer ())
  {
   editors = new IPackageInnerEditor [] {getElementEditorContainer ()};
  }
  else if (innerEditor == getElementEditorContainer ())
  {
   editors = new IPackageInnerEditor [] {getPackageExplorer ()};
  }
  
  return editors;
 }

 // --------------------------------------------------------------------------------
 // undo/redo support
 // 
 
 private PackageEditionUndoContext fUndoContext;
 
 public PackageEditionUndoContext getUndoContext()
 {
  // Created once on first use and kept; the site must already exist, since the workbench context
  // is read through it.
  if (fUndoContext == null)
  {
   fUndoContext = new PackageEditionUndoContext (this);
   // Adds the workbench operation-support undo context as a match of this one.
   fUndoContext.addMatch (getSite ().getPage().getWorkbenchWindow().getWorkbench ().getOperationSupport ().getUndoContext ());
  }
  
  return fUndoContext;
 }

 // --------------------------------------------------------------------------------
 // INavigationLocation provider support
 // 
 
 public INavigationLocation createEmptyNavigationLocation()
 {
  // Both location methods assume the element editor container exists and let it describe the
  // current position.
  return getElementEditorContainer ().createEmptyNavigationLocation ();
 }

 public INavigationLocation createNavigationLocation()
 {
  return getElementEditorContainer ().createNavigationLocation ();
 }
 
 public void updateHistory()
 {
  // Marks the current position in the page's navigation history, which then asks this editor, as
  // location provider, for the location.
  getSite ().getPage ().getNavigationHistory ().markLocation (this);
 }

}
