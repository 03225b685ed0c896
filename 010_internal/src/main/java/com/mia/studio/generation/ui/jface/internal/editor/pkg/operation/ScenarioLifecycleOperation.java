package com.mia.studio.generation.ui.jface.internal.editor.pkg.operation;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.StringUtils;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.navigator.viewer.AutoRefreshManager;
import com.mia.studio.generation.core.util.PackageElementReference;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditor;
import com.mia.studio.generation.ui.jface.internal.navigator.model.GenerationNodeFactory;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.text.MessageFormat;
import java.util.List;
import java.util.NoSuchElementException;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.DuplicateNameException;
import scriptor.generic.kernel.FileTemplateCall;
import scriptor.generic.kernel.GenerationStepCall;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.ScenarioCall;

/**
 * Creates/removes a Scenario from a package.
 */
public class ScenarioLifecycleOperation extends AbstractPackageEditionOperation implements IMacroPropertyAwareOperation {

  private final boolean         fCreate;
  private final PackageElementReference fReference;
  private final Package         fPackage;

  // creation attributes
  private String                fDocumentation;
  private VisibilityKind        fVisibility;
  private List<GenerationStepCall>       fGenerationSteps;
  private PackageElementReference       fService;

  // properties
  private String                fPreConditionCode;
  private String                fPreActionCode;
  private String                fPostActionCode;

  /** Subordinate operations to execute to set-up the newly created scenario. */
  private AbstractPackageEditionOperation fSubOperations;

  /** Removal of the scenario that a creation with noErrorOnDuplicate replaced, undone with this creation. */
  private ScenarioLifecycleOperation fReplaced;

private boolean noErrorOnDuplicate;

  /**
   * Creates a new Scenario creation or removal operation. This form of constructor permits to give a {@link MetaObjectFacade}
   * instead of a usual {@link Category}, this is used to permit to create a scenario templace application while reusing the
   * same interface and mechanisms as if a scenario template were in fact imported on the applicable metaObject. If you need to
   * create a common scenario, you should use the {@link #ScenarioLifecycleOperation(Package, Category, String, boolean)}
   * constructor instead, which take a Category to determine the metaObject set.
   * 
   * @param aPackage the containing package to modify
   * @param aMetaObject the applicable meta object, on which the operation applies
   * @param category name of the category to which the scenario belongs
   * @param scenarioName name of the new scenario
   * @param forCreation false on scenario removal
   * @param generationSteps the list of steps to run
   * @param visibility this scenario's visibility (public, or private)
   * @param service service to which this scenario belongs
   * @param noErrorOnDuplicate true to replace an existing scenario of the same name instead of reporting an error
   */
  public ScenarioLifecycleOperation(
    Package aPackage, MetaObjectFacade aMetaObject, String category, String scenarioName, boolean forCreation,
    List<GenerationStepCall> generationSteps, VisibilityKind visibility, PackageElementReference service,
    boolean noErrorOnDuplicate)
  {
    // The label is fixed at construction from forCreation, so a removal operation keeps the
    // removal label even while its undo recreates the scenario.
    super(getLabel(forCreation));

    fPackage = aPackage;
    // The index -1 is passed as given; the reference is looked up by package name, meta object,
    // category and scenario name.
    fReference = new PackageElementReference(fPackage.getName(), 
                                             aMetaObject, category, 
                                             "Scenario",
                                             scenarioName, 
                                             -1);
    fCreate = forCreation;
    fVisibility = visibility;
    fGenerationSteps = generationSteps;
    fService = service;
    this.noErrorOnDuplicate = noErrorOnDuplicate;
  }

  /**
   * Creates a new Scenario creation or removal operation. This form of constructor permits to give a {@link MetaObjectFacade}
   * instead of a usual {@link Category}, this is used to permit to create a scenario templace application while reusing the
   * same interface and mechanisms as if a scenario template were in fact imported on the applicable metaObject. If you need to
   * create a common scenario, you should use the {@link #ScenarioLifecycleOperation(Package, Category, String, boolean)}
   * constructor instead, which take a Category to determine the metaObject set.
   * 
   * @param aPackage the containing package to modify
   * @param aMetaObject the applicable meta object, on which the operation applies
   * @param category name of the category to which the scenario belongs
   * @param scenarioName name of the new scenario
   * @param forCreation false on scenario removal
   */
  public ScenarioLifecycleOperation(Package aPackage, MetaObjectFacade aMetaObject, String category, String scenarioName,
                                    boolean forCreation)
  {
    // Defaults: no step list, PUBLIC visibility, no service, and a duplicate name is reported as
    // an error rather than replaced.
    this(aPackage, 
         aMetaObject,
         category,
         scenarioName,
         forCreation,
         null,
         VisibilityKind.PUBLIC,
         null,
         false);
  }

  /**
   * Creates a new Scenario creation or removal operation.
   * 
   * @param aPackage the containing package to modify
   * @param aCategory a category
   * @param scenarioName name of the new scenario
   * @param forCreation false on scenario removal
   * @param generationSteps the list of steps to run
   */
  public ScenarioLifecycleOperation(Package aPackage, Category aCategory, String scenarioName, boolean forCreation,
                                    List<GenerationStepCall> generationSteps)
  {
    this(aPackage, 
         aCategory.getMetaObject(),
         aCategory.getName(),
         scenarioName,
         forCreation,
         generationSteps,
         VisibilityKind.PUBLIC,
         null,
         false);
  }

  /**
   * Creates a new Scenario creation or removal operation.
   * 
   * @param aPackage the containing package to modify
   * @param aCategory a category
   * @param scenarioName name of the new scenario
   * @param forCreation false on scenario removal
   */
  public ScenarioLifecycleOperation(Package aPackage, Category aCategory, String scenarioName, boolean forCreation) {
    // Uses the meta object and name of the given category; it must be non-null since both are read
    // before delegation.
    this(aPackage, 
         aCategory.getMetaObject(),
         aCategory.getName(),
         scenarioName,
         forCreation);
  }

  /**
   * Sets the new scenario's documentation.
   * 
   * @param documentation the new scenario's documentation
   */
  public void setDocumentation(String documentation) {
    fDocumentation = documentation;
  }

  /**
   * Sets the new scenario visibility.
   * 
   * @param visibility the new scenario visibility
   */
  public void setVisibility(VisibilityKind visibility) {
    // A null visibility is ignored and the current value, PUBLIC unless set otherwise, is kept.
    if (visibility != null) {
      fVisibility = visibility;
    }
  }

  /**
   * Sets the new scenario's precondition code at creation time.
   * 
   * @param preConditionCode the precondition code
   */
  public void setPreConditionCode(String preConditionCode) {
    fPreConditionCode = preConditionCode;
  }

  /**
   * Sets the new scenario's pre-action code at creation time.
   * 
   * @param preActionCode the pre-action code
   */
  public void setPreActionCode(String preActionCode) {
    fPreActionCode = preActionCode;
  }

  /**
   * Sets the new scenario's post-action code at creation time.
   * 
   * @param postActionCode the post-action code
   */
  public void setPostActionCode(String postActionCode) {
    fPostActionCode = postActionCode;
  }

  /** {@inheritDoc} */
  @Override
  public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
    // Executing and redoing are the same thing
    return redo(monitor, info);
  }

  /** {@inheritDoc} */
  @Override
  public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
    IStatus result;

    if (fCreate) {
      result = doCreate(monitor, info);
    } else {
      result = doRemove();
    }

    return result;
  }

  /** {@inheritDoc} */
  @Override
  public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
    IStatus result;

    // Undo of a creation reverses in the opposite order of doCreate: property sub-operations
    // first, then the scenario itself.
    if (fCreate) {
      // First remove subordinates (properties)
      if (fSubOperations != null) {
        fSubOperations.undo(monitor, info);
        // Cleared so a later undo does not undo the same sub-operations twice; a following redo
        // rebuilds them in createProperties.
        fSubOperations = null; // One-shot
      }

      // Then remove myself
      result = doRemove();
      // and restore the scenario this creation replaced, if any
      if (fReplaced != null) {
        fReplaced.doCreate(monitor, info);
        fReplaced = null; // One-shot
      }

    } else {
      // Undo of a removal recreates the scenario from the values backed up by doRemove, including
      // its properties through createProperties.
      result = doCreate(monitor, info);
    }

    return result;
  }

  /**
   * Creates the new Scenario, different from {@link #execute(IProgressMonitor, IAdaptable)} because it is also used to
   * restore a deleted element.
   * 
   * @param monitor the progress monitor
   * @param info parameter holders
   * @return the execution status
   */
  private IStatus doCreate(IProgressMonitor monitor, IAdaptable info) {
    IStatus status = Status.OK_STATUS;
    // Both branches must run: a missing category leaves the CANCEL status set and the second check
    // skips all creation, so the method returns that status without touching the package.
    Category category = this.fReference.getCategoryRef().getCategory();
    if (category==null) {
      NoSuchElementException exn = new NoSuchElementException(MessageFormat.format("{0} {1}", "Category" , this.fReference.getCategoryRef().getCategoryName()));
      status = new Status(IStatus.CANCEL, "com.mia.studio.generation.ui.jface", exn.getMessage(), exn);
    }
    if (category!=null) {
      try {
        // Check a scenario with this name not already exists
        fPackage.checkScenarioDeclaration(category.getMetaObject(), fReference.getElementName());
      } catch (DuplicateNameException ex) {
        if (noErrorOnDuplicate) {
          // With noErrorOnDuplicate the existing scenario of the same name is looked up in the
          // whole project by name and meta object and removed by a backed-up removal that undo
          // reverts, so creation below proceeds as a replacement and the status stays OK.
          Scenario oldSc = fPackage.getProject().getScenario(this.fReference.getElementName(), category.getMetaObject().getMetaObjectUnambiguousName());
          fReplaced = new ScenarioLifecycleOperation(oldSc.getPackage(), oldSc.getCategory(), oldSc.getName(), false);
          fReplaced.doRemove();
        } 
        else {
          status = new Status(IStatus.CANCEL, "com.mia.studio.generation.ui.jface", ex.getMessage(), ex);
        }
      }
      if (status.isOK()) {
        // The scenario is added as PRIVATE and only then given fVisibility, which defaults to
        // PUBLIC unless a constructor or setVisibility supplied another value.
        Scenario scenario = fPackage.addScenario(fReference.getElementName(), category, VisibilityKind.PRIVATE);
        scenario.setApplicableType(category.getMetaObject());
        scenario.setDocumentation(fDocumentation);
        scenario.setVisibility(fVisibility);
        // Steps and service are copied only when a step list was given; the short constructors
        // pass null, so a scenario created through them gets neither steps nor a service even if a
        // service reference exists.
        if (fGenerationSteps != null) {
          doCreateStepsAndService(scenario);
        }
        fPackage.setModified(true);

        // Setting properties
        status = createProperties(scenario, monitor, info);

        // Reveal newly created element
        notifyViewAndRevealElement(scenario);
        
        // Set the virtual resource saved
        IResource virtualResource = scenario.getVirtualResource();
        // Refresh the file status
        refreshVirtualResource(virtualResource);
        AutoRefreshManager.requestAdd(new Node[] {GenerationNodeFactory.INSTANCE.createPackageElement(virtualResource)});
              
        // In the case we are working on saved mode, we have to trigger a save of editor.
        IPackageEditor editor = IEditorUtils.INSTANCE.findPackageEditor(scenario);
        if (editor != null) {
          // Saving is skipped when package save is disabled, leaving the editor as it was; in
          // saved mode the save makes the editor pick up the new virtual resource.
          if (!this.isDisablePackageSave()) {
            // Trigger the save of the editor to pickup the correct resource
            editor.markDirty(true);
            editor.save(false);
          }
        }
      }
    }
    return status;
  }

  private void doCreateStepsAndService(Scenario scenario) {
    // add steps
    for (GenerationStepCall step : fGenerationSteps) {
      // Only file template calls and scenario calls are copied; any other step kind is skipped.
      // Each is re-added by name and unambiguous meta object name, not by reference.
      if (step instanceof FileTemplateCall) {
        FileTemplateCall ftStep = (FileTemplateCall) step;
        scenario.addFileTemplateCall(
          ftStep.getCalledAction().getName(), 
          ftStep.getApplicableType().getMetaObjectUnambiguousName());
      } else if (step instanceof ScenarioCall) {
        ScenarioCall scCall = (ScenarioCall) step;
        scenario.addScenarioCall(
          scCall.getCalledScenario().getName(), 
          scCall.getApplicableType().getMetaObjectUnambiguousName());
      } 
    }
    // set service, if any
    if (fService != null) {
      // The service reference must resolve to a MacroService, otherwise the cast fails.
      MacroService service = (MacroService) fService.getPackageElement();
      scenario.setService( 
        service.getPackage().getName(),  
        service.getMetaObjectFacade().getMetaObjectUnambiguousName(), 
        service.getName());
    }
  }

  /**
   * Removes the named scenario.
   * 
   * @return the execution status
   */
  private IStatus doRemove() {
    IStatus status = Status.OK_STATUS;
    Category category = this.fReference.getCategoryRef().getCategory();
    if (category==null) {
      NoSuchElementException exn = new NoSuchElementException(MessageFormat.format("{0} {1}", "Category" , this.fReference.getCategoryRef().getCategoryName()));
      status = new Status(IStatus.CANCEL, "com.mia.studio.generation.ui.jface", exn.getMessage(), exn);
    }
    if (category!=null) {
      PackageElement element = this.fReference.getPackageElement();
      IPackageEditor editor = IEditorUtils.INSTANCE.findPackageEditor(element);
      try {
        // Backup of properties
        fGenerationSteps = ((Scenario)element).getGenerationSteps();
        copyProperties(element, this);
        // The service reference is wrapped from whatever getService returns, so a later
        // re-creation sets it again whenever this is non-null.
        fService = new PackageElementReference(((Scenario)element).getService());
        // Remove element
        fReference.getPackageElement().remove();
        fPackage.setModified(true);

        // Reveal the previous element of the model
        notifyViewAndRevealElement(null);
        IResource virtualResource = element.getVirtualResource();
        // Refresh the file status
        refreshVirtualResource(virtualResource);
        AutoRefreshManager.requestAdd(new Node[] {GenerationNodeFactory.INSTANCE.createPackageElement(virtualResource)});
  
      } catch (IllegalStateException e) {
        status = new Status(IStatus.CANCEL, "com.mia.studio.generation.ui.jface",
                                MessageFormat.format(Messages.ScenarioLifecycleOperation_NoSuchScenario, fReference.getPackageElement()));
      }
      finally {
        // In the case we are working on saved mode, we have to trigger a save of editor to remove the underlying resource.
        if (editor != null) {
          // Trigger the save of the editor to pickup the correct resource
          editor.markDirty(true);
          editor.save(false);
        }
      }
    }
    return status;
  } /* doRemove */

  /**
   * Creates all the properties edition operations.
   * 
   * @param scenario the newly created Scenario
   * @param monitor the progress monitor
   * @param info parameter holders
   * @return the execution status
   */
  private IStatus createProperties(Scenario scenario, IProgressMonitor monitor, IAdaptable info) {
    IStatus result = Status.OK_STATUS;
    // Reset on every creation so that a stale composite from an earlier run is never executed or
    // undone.
    fSubOperations = null;

    CompositePackageEditionOperation cpo =
      new CompositePackageEditionOperation(java.text.MessageFormat.format("Properties of {0}", scenario.getName()));
    // The composite runs inside this operation's own modification, so it does not open a separate
    // workspace modify operation.
    cpo.setUseWorkspaceModifyOperation(false);

    // No need to separately set the Scenario name, as it was set during
    // the creation, or is not used at removal time
    if (!StringUtils.isEmpty(fPreConditionCode)) { // Pre-condition
      cpo.add(new PreConditionLifecycleOperation(scenario, true, fPreConditionCode));
    }
    if (!StringUtils.isEmpty(fPreActionCode)) { // Pre-action
      cpo.add(new PreActionLifecycleOperation(scenario, true, fPreActionCode));
    }
    if (!StringUtils.isEmpty(fPostActionCode)) { // Post-action
      cpo.add(new PostActionLifecycleOperation(scenario, true, fPostActionCode));
    }

    if (cpo.hasChildren()) {
      fSubOperations = cpo;
    } // else nothing to do
    if (fSubOperations != null) {
      try {
        fSubOperations.execute(monitor, info);
      } catch (ExecutionException ex) {
        result = new Status(IStatus.ERROR, "com.mia.studio.generation.ui.jface", ex.getMessage(), ex);
      }
    } // else nothing to do

    return result;
  }

  /**
   * Returns the Scenario created/or now installed.
   * 
   * @return the Scenario created/or now installed, null if it cannot be found
   */
  public Scenario getResult() {
    Scenario result = null;

    // Resolving the reference throws IllegalStateException when the scenario is absent, for
    // example after removal; that is logged at debug level and null is returned.
    try {
      result = (Scenario) fReference.getPackageElement();
    } catch (IllegalStateException ex) {
      DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex.getMessage());
    }

    return result;
  }

  /**
   * Returns the operation label.
   * 
   * @param forCreation false on scenario removal
   * @return the operation label
   */
  private static String getLabel(boolean forCreation) {
    String result;

    if (forCreation) {
      result = Messages.ScenarioLifecycleOperation_NewScenario;
    } else {
      result = Messages.ScenarioLifecycleOperation_RemoveScenario;
    }

    return result;
  }

@Override
public void setPostWriteActionCode(String source) {
	// This operation has no post-write action, tags, file name or encoding; these setters of the
	// interface always throw.
	throw new UnsupportedOperationException();
}

@Override
public void setTagsCode(String beginTag, String endTag) {
	throw new UnsupportedOperationException();
}

@Override
public void setFilenameCode(String source) {
	throw new UnsupportedOperationException();
}

@Override
public void setFileEncoding(String encoding) {
	throw new UnsupportedOperationException();
}
}
