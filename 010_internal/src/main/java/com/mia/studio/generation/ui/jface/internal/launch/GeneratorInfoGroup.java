package com.mia.studio.generation.ui.jface.internal.launch;

import com.mia.common.util.Strings;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchInfoGroup;
import com.mia.studio.common.ui.jface.internal.launch.LaunchUIHelper;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;
import com.mia.studio.generation.core.internal.launch.GenerationLaunchUtils;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.launch.api.IGeneratorInfoGroup;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.io.PackageReader;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.packages.BasicScenario;

/**
 * This class implements the UI that helps define the elements characterizing a generator launch.
 */
public class GeneratorInfoGroup extends AbstractLaunchInfoGroup implements IGeneratorInfoGroup {

  /**
   * This inner class implements the chore of resolving the elements of the group from a launch
   * configuration.
   */
  private final class Initializer implements IRunnableWithProgress {

    /**
     * The configuration from which to resolve the elements.
     */
    private final ILaunchConfiguration config;

    /**
     * This creates an instance on the specified initialization parameter.
     * @param configuration The configuration from which to grab the elements.
     */
    public Initializer(ILaunchConfiguration configuration) {
      this.config = configuration;
    }

    /**
     * {@inheritDoc}
     */
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
      // Progress is split into five steps of 20 units each, matching the 100 units given to the
      // monitor.
      monitor.beginTask("Initializing ...", 100);
      try {
        // While this flag is set, bundleSymbolicNameChanged and packageSelectionChanged return at
        // once, so the selections made below do not start their own package or scenario lookups
        // and overwrite what is being restored.
        setInitializing(true);

        // The check boxes are restored first so that the rest of the view reflects the saved
        // settings; both default to false when the attribute is absent.
        setWorkspaceOnly(config.getAttribute("workspaceOnly", false));
        setProposePackagesFromDependencies(config.getAttribute("proposeDependencies", false));
        monitor.worked(20);

        // The order matters: the scenario is resolved inside the package returned here, so a null
        // package leaves the scenario unresolved, although a saved scenario name can still appear
        // as a missing item.
        MSPackage artifact = initializePackage();
        monitor.worked(20);

        BasicScenario scenario = initializeScenario(artifact);
        monitor.worked(20);

        // The scenario's own applicable type wins; the stored attribute is only a fallback for
        // when no scenario resolved or the scenario has no type.
        String applicableType = null;
        if (scenario != null) {
          applicableType = scenario.getApplicableType();
        }
        if (applicableType == null) {
          applicableType = config.getAttribute("applicableType", (String)null);
        }
        // When neither source gives a type, the text keeps whatever computeAccessibleScenarios
        // set, which is an empty string if no package was read.
        if (applicableType != null) {
          setApplicableType(applicableType);
        }
        monitor.worked(20);

        setApplyToSubTypes(config.getAttribute("applyToSubtypes", false));
        monitor.worked(20);
      } catch (CoreException ex) {
        throw new InvocationTargetException(ex);
      } finally {
        monitor.done();
        // The flag is cleared in finally so that a failed initialization does not leave the group
        // ignoring later user selections.
        setInitializing(false);
      }
    }

    /**
     * This initializes the scenario on the specified package.
     * @param artifact The artifact.
     * @return The {@link BasicScenario}.
     * @throws CoreException If an error occurred.
     */
    private BasicScenario initializeScenario(MSPackage artifact) throws CoreException {
      // Returns null when the package is null, when either stored name is missing, or when the
      // package has no matching scenario.
      BasicScenario scenario = null;
      String scenarioName = config.getAttribute("scenarioName", (String)null);
      String scenarioMetaObject = config.getAttribute("scenarioMetaObject", (String)null);

      // The package is read for scenarios only, and the accessible list is filled before any
      // selection so that a found scenario is one of the combo's entries.
      BasicPackage basicPackage = null;
      if (artifact != null) {
        basicPackage = IGenerationArtefactUtils.INSTANCE.readPackage(artifact,
          new PackageReader.ElementType[] { PackageReader.ElementType.Scenario });
        computeAccessibleScenarios(basicPackage);
      }

      // A scenario is identified by the pair of name and meta object; a name alone is not enough
      // to look it up.
      if (scenarioName != null && scenarioMetaObject != null && basicPackage != null) {
        scenario = basicPackage.getBasicScenario(scenarioName, scenarioMetaObject);
      }

      if (scenario != null) {
        setScenario(scenario);
      } else if (scenarioName != null) {
        setMissingScenario(scenarioName, scenarioMetaObject);
      }

      return scenario;
    }

    /**
     * This computes the accessible scenarios on the specified package.
     * @param basicPackage The package of which to collect the scenarios.
     */
    private void computeAccessibleScenarios(BasicPackage basicPackage) {
      // Only scenarios with no visibility or public visibility are offered; the same filter is
      // used in packageSelectionChanged.
      if (basicPackage != null) {
        List<BasicScenario> scenarios = new ArrayList<BasicScenario>();
        for (BasicScenario someScenario : basicPackage.getBasicScenarios()) {
          VisibilityKind visibility = someScenario.getVisibility();
          if (visibility == null || visibility.isPublic()) {
            scenarios.add(someScenario);
          }
        }
        setAccessibleScenarios(scenarios);
      } else {
        // With no package there is nothing to choose, so the list is emptied and the applicable
        // type text is cleared.
        setAccessibleScenarios(Collections.<BasicScenario> emptyList());
        setApplicableType("");
      }
    }

    /**
     * This initialize the artifact selection.
     * @return The {@link MSPackage}.
     * @throws CoreException If an error occurred.
     */
    private MSPackage initializePackage() throws CoreException {
      // Returns null when either stored name is missing or no package of that name is found; in
      // that case the stored package name is shown as a missing item.
      MSPackage artifact = null;
      String bundleSymbolicName = config.getAttribute("bundleSymbolicName", (String)null);
      String packageName = config.getAttribute("packageName", (String)null);
      boolean proposeDependencies = config.getAttribute("proposeDependencies", false);

      // The bundle is selected even if the package is later not found; an unknown name becomes a
      // missing item in the bundle combo.
      if (bundleSymbolicName != null) {
        setBundleSymbolicName(bundleSymbolicName);
      }

      if (bundleSymbolicName != null && packageName != null) {
        artifact = (MSPackage)IGenerationArtefactUtils.INSTANCE.findArtefact(bundleSymbolicName, packageName);
        // The direct lookup can fail, so the package is searched by name among those accessible
        // from the bundle. The loop does not break, so if several names match, the last one is
        // kept.
        if (artifact == null) {
          // Not found directly: look the package up by name among the accessible ones.
          @SuppressWarnings("unchecked")
          List<MSPackage> candidates = (List<MSPackage>)(List<?>)IArtefactUtils.INSTANCE.computeAccessibleArtefacts(bundleSymbolicName,
            IGenerationArtefactUtils.PACKAGE_FILTER, new NullProgressMonitor());
          for (MSPackage candidate : candidates) {
            if (candidate.getName().equals(packageName)) {
              artifact = candidate;
            }
          }
        }
      }

      // The combo is filled before the package is selected, so the selection refers to an element
      // that is in the list.
      if (artifact != null) {
        List<MSPackage> packages = null;
        try {
          packages = GenerationLaunchUtils.getLaunchableArtefacts(bundleSymbolicName, proposeDependencies);
        } catch (CoreException e) {
          MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
          packages = Collections.emptyList();
        }
        setAccessiblePackages(packages);
        setPackage(artifact);
      } else {
        setMissingPackage(packageName);
      }

      return artifact;
    }
  }

  /**
   * This inner class helps hold an inexistant item of a combo.
   */
  protected static class MissingItem {

    /**
     * The name of the missing item.
     */
    private final String fName;

    /**
     * The meta name.
     */
    private final String fMeta;

    /**
     * This creates an instance on missing item's name.
     * @param itemName The name of the missing item.
     * @param meta The meta name of the missing item (may be <code>null</code>).
     */
    public MissingItem(String itemName, String meta) {
      fName = itemName;
      fMeta = meta;
    }

    /**
     * This returns the item's name.
     * @return The name of the missing item.
     */
    public String getName() {
      return fName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
      // Builds "meta:name" when a meta name is set, for example "Class:gen", and just the name
      // otherwise; the missing item warning uses this text.
      StringBuilder str = new StringBuilder();
      if (fMeta != null) {
        str.append(fMeta);
        str.append(':');
      }

      str.append(getName());

      return str.toString();
    }

    /**
     * This returns the item's meta name (if any).
     * @return The meta name, or <code>null</code>.
     */
    public String getMeta() {
      return fMeta;
    }

    /**
     * Returns true only when the names are equal and the meta names are either both null or equal.
     * A null item name never matches.
     */
    public boolean match(String name, String meta) {
      if (fName != null && fName.equals(name)) {
        if (fMeta == null && meta == null || fMeta != null && fMeta.equals(meta)) {
          return true;
        }
      }

      return false;
    }
  }

  /**
   * This inner class helps when a non existing item is selected in a combo.
   */
  protected static class MissingItemWarningSupport implements ISelectionChangedListener {

    /**
     * The control that warn of a mising item selection.
     */
    private final Control fControl;

    /**
     * This creates a default helper instance.
     * @param aControl The control.
     */
    public MissingItemWarningSupport(Control aControl) {
      fControl = aControl;
    }

    /**
     * {@inheritDoc}
     */
    public void selectionChanged(SelectionChangedEvent event) {
      Object selection = ((IStructuredSelection)event.getSelection()).getFirstElement();
      if (selection instanceof MissingItem) {
        MissingItem item = (MissingItem)selection;
        LaunchUIHelper.showWarning(fControl, MessageFormat.format(Messages.GeneratorInfoGroup_MissingItemWarningLabel, item), IStatus.ERROR);
      } else {
        LaunchUIHelper.showWarning(fControl, null, IStatus.OK);
      }
    }
  }

  /**
   * The viewer of the extension points contributing bundles.
   */
  private ComboViewer fSymbolicNameViewer;

  /**
   * The viewer of the available packages.
   */
  private ComboViewer fPackageViewer;

  /**
   * The viewer of the available scenarios.
   */
  private ComboViewer fScenarioViewer;

  /**
   * This widget shows the element applicable type (generated from the selected scenario).
   */
  private Text fApplicableTypeText;

  /**
   * This boolean control tells whether to show the workspace only or not.
   */
  private Button fWorkspaceOnlyButton;

  /**
   * The element controlling whether to propose dependency packages or not.
   */
  private Button fProposeDependenciesButton;

  /**
   * The switch component that determines whether the scenario applies to the specified element
   * only, or whether it applies to the element as well as its sub-types.
   */
  private Button fApplyToSubTypesButton;

  /**
   * This indicates whether the group is being initialized or not.
   */
  private boolean fInitializing;

  /**
   * This creates an instance parented by the specified control, with the specified style and
   * rendered from the specified configuration.
   * @param parent The control parent of the group.
   * @param style The creation style.
   * @param dialog The launch dialog for which this group is rendered.
   */
  public GeneratorInfoGroup(Composite parent, int style, ILaunchConfigurationDialog dialog) {
    // The widgets are built later in createContent, so until then the viewer fields are null,
    // which is why many accessors check them.
    super(parent, style, dialog);
  }

  /**
   * {@inheritDoc}
   */
  public void createContent() {
    // The grid has five columns per row: icon, label, field, check box and one more cell.
    // createScenarioField fills its last cell with an empty label, and createApplicableTypeField
    // with the warning label.
    setText(MessageFormat.format("  {0}  ", Messages.LaunchGeneratorGroup_GroupTitle)); //$NON-NLS-1$
    GridLayout layout = new GridLayout(5, false);
    layout.marginHeight = 10;
    layout.marginWidth = 10;
    setLayout(layout);

    createSymbolicNameField(this);
    createPackageField(this);
    createScenarioField(this);
    createApplicableTypeField(this);

    // The first fetch preserves no bundle and uses the whole target rather than the workspace
    // only.
    fetchSymbolicNames(null, false);
  }

  /**
   * Reloads the bundle names. The previous bundle stays selected only if it is still in the new
   * list; otherwise the selection is cleared.
   */
  protected final void fetchSymbolicNames(final String preserveSymbolicName, final boolean workspaceOnly) {
    // Runs on the calling thread, so updateUI can touch the widgets directly.
    run(false, false, new IRunnableWithProgress() {

      public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        monitor.beginTask(Messages.GeneratorInfoGroup_ComputingSymbolicNames, 100);
        try {

          monitor.worked(20);
          List<String> names = GenerationLaunchUtils.getLaunchableArtefactsSymbolicNames(workspaceOnly);
          monitor.worked(50);

          updateUI(names);
          monitor.worked(30);
        } finally {
          monitor.done();
        }
      }

      public void updateUI(final List<String> names) {
        setAccessibleBundleSymbolicNames(names);
        if (preserveSymbolicName != null && names.contains(preserveSymbolicName)) {
          setBundleSymbolicName(preserveSymbolicName);
        } else {
          setBundleSymbolicName(null);
        }
      }
    });
  }

  /**
   * This creates the bundle symbolic name field.
   * @param container The parent container.
   */
  protected void createSymbolicNameField(Composite container) {
    Image image = GenerationImageUtils.getImage("icons/full/etool16/open.gif");
    // Adds a logo overlay to the base open icon.
    image = ImageUtils.addLogoOverlay("icons/full/etool16/open.gif", image, IDecoration.TOP_RIGHT);
    LaunchUIHelper.renderIcon(container, image);
    LaunchUIHelper.renderLabel(container, Messages.GeneratorInfoGroup_ContainerLabel);

    GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
    fSymbolicNameViewer = LaunchUIHelper.createComboViewer(container, false, gridData, true);
    fSymbolicNameViewer.setContentProvider(new ArrayContentProvider());
    fSymbolicNameViewer.setLabelProvider(new LabelProvider());
    fSymbolicNameViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {

      public void selectionChanged(SelectionChangedEvent event) {
        // A missing item passes its stored name on, so packages are still searched for a bundle
        // that is not listed.
        String newBundleSymbolicName = null;
        Object selection = ((IStructuredSelection)event.getSelection()).getFirstElement();
        if (selection instanceof MissingItem) {
          newBundleSymbolicName = ((MissingItem)selection).getName();
        } else {
          newBundleSymbolicName = (String)selection;
        }
        // The current package is passed so that it stays selected if the new bundle still offers
        // it.
        bundleSymbolicNameChanged(newBundleSymbolicName, getPackage());
        if (getBundleSymbolicName() != null) {
          // Warns when the bundle has more than the studio's own extensions; the warning is
          // cleared otherwise.
          if (!IProjectUtils.hasOnlyMiaStudioExtension(getBundleSymbolicName())) {
            LaunchUIHelper.showWarning(getSymbolicNameViewer().getControl(), Messages.GeneratorInfoGroup_MiaStudioExtensionPoints, IStatus.WARNING);
          } else {
            LaunchUIHelper.showWarning(getSymbolicNameViewer().getControl(), null, IStatus.OK);
          }
        }
      }
    });
    // Added after the listener above, so for a missing item this error replaces the extension
    // warning on the same control.
    fSymbolicNameViewer.addPostSelectionChangedListener(new MissingItemWarningSupport(fSymbolicNameViewer.getControl()));

    fWorkspaceOnlyButton = new Button(container, SWT.CHECK);
    fWorkspaceOnlyButton.setText(Messages.LaunchGeneratorGroup_WorkspaceOnly);
    gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
    fWorkspaceOnlyButton.setLayoutData(gridData);
    fWorkspaceOnlyButton.addListener(SWT.Selection, new Listener() {

      public void handleEvent(Event event) {
        // The current bundle is passed on so that it stays selected if it is still in the
        // refreshed list.
        fetchSymbolicNames(getBundleSymbolicName(), ((Button)event.widget).getSelection());
      }
    });
  }

  /**
   * This creates the package field.
   * @param container The parent container.
   */
  protected void createPackageField(Composite container) {
    LaunchUIHelper.renderIcon(container, GenerationImageUtils.getImage("icons/full/obj16/package_obj.gif")); //$NON-NLS-1$
    LaunchUIHelper.renderLabel(container, Messages.LaunchGeneratorGroup_PackageLabel);

    GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
    fPackageViewer = LaunchUIHelper.createComboViewer(container, false, gridData, true);
    fPackageViewer.setContentProvider(new ArrayContentProvider());
    fPackageViewer.setLabelProvider(new LabelProvider() {

      /**
       * {@inheritDoc}
       */
      @Override
      public String getText(Object element) {
        String text = null;
        // Packages show their name; missing items show their toString, so a package has no meta
        // prefix. A null element gives null text.
        if (element instanceof MSPackage) {
          text = ((MSPackage)element).getName();
        } else if (element != null) {
          text = String.valueOf(element);
        }
        return text;
      }
    });
    fPackageViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {

      public void selectionChanged(SelectionChangedEvent event) {
        Object selection = ((IStructuredSelection)event.getSelection()).getFirstElement();
        // Selecting a missing item does not reload scenarios, so the previous scenario list is
        // left as it was.
        if (selection instanceof MSPackage) {
          packageSelectionChanged((MSPackage)selection);
        }
      }
    });
    fPackageViewer.addPostSelectionChangedListener(new MissingItemWarningSupport(fPackageViewer.getControl()));

    fProposeDependenciesButton = new Button(container, SWT.CHECK);
    fProposeDependenciesButton.setText(Messages.GeneratorInfoGroup_ProposeDependencies);
    gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
    fProposeDependenciesButton.setLayoutData(gridData);
    fProposeDependenciesButton.addListener(SWT.Selection, new Listener() {

      public void handleEvent(Event event) {
        // Toggling dependencies recomputes the package list for the same bundle while keeping the
        // current package if it is still offered.
        fetchPackages();
      }
    });
  }

  /**
   * This recomputes the packages of the selected bundle symbolic name.
   */
  protected void fetchPackages() {
    bundleSymbolicNameChanged(getBundleSymbolicName(), getPackage());
  }

  /**
   * This creates the element scenario selection.
   * @param container The parent container.
   */
  protected void createScenarioField(Composite container) {
    LaunchUIHelper.renderIcon(container, GenerationImageUtils.getImage("icons/full/obj16/scenario.gif"));
    LaunchUIHelper.renderLabel(container, Messages.LaunchGeneratorGroup_ScenarioLabel);

    GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
    fScenarioViewer = LaunchUIHelper.createComboViewer(container, false, gridData, true);
    fScenarioViewer.setContentProvider(new ArrayContentProvider());
    fScenarioViewer.setLabelProvider(new LabelProvider() {

      /**
       * {@inheritDoc}
       */
      @Override
      public String getText(Object element) {
        String text;
        if (element instanceof BasicScenario) {
          // Shows "name (on meta)", for example "gen (on Class)"; String.valueOf turns a null name
          // into "null".
          text = new StringBuilder(String.valueOf(((BasicScenario)element).getName())).append(" (on ").append(((BasicScenario)element).getMetaObject()).append(')').toString();
        } else {
          text = super.getText(element);
        }
        return text;
      }
    });
    fScenarioViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {

      public void selectionChanged(SelectionChangedEvent event) {
        Object selection = ((IStructuredSelection)event.getSelection()).getFirstElement();
        // Missing scenarios are not passed on, so the applicable type text is not updated for
        // them.
        if (selection instanceof BasicScenario) {
          scenarioSelectionChanged((BasicScenario)selection);
        }
      }
    });

    // Fills the fifth column so that the next field starts on a new row.
    new Label(container, SWT.NONE);
  }

  /**
   * This creates the scenario applicable type field.
   * @param container The parent container.
   */
  protected void createApplicableTypeField(Composite container) {
    LaunchUIHelper.renderIcon(container, ImageUtils.getMetaObjectImage());
    LaunchUIHelper.renderLabel(container, Messages.LaunchGeneratorGroup_ApplicableTypeLabel);
    LaunchUIHelper.renderWarningLabel(container);

    // The text is read-only; it changes only through setApplicableType.
    fApplicableTypeText = new Text(container, SWT.BORDER | SWT.READ_ONLY);
    GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
    fApplicableTypeText.setLayoutData(gridData);

    fApplyToSubTypesButton = new Button(container, SWT.CHECK);
    fApplyToSubTypesButton.setText(Messages.LaunchGeneratorGroup_ApplyToSubtypes);
    gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
    fApplyToSubTypesButton.setLayoutData(gridData);
  }

  /**
   * This implementation is called when the extension point contributing plug-in has changed.
   * @param bundleSymbolicName The new bundle symbolic name.
   * @param preservingArtifact The package to keep selected if still available.
   */
  protected void bundleSymbolicNameChanged(final String bundleSymbolicName, MSPackage preservingArtifact) {
    // The Initializer restores the package itself, so this handler must not also run while it
    // works.
    if (isInitializing()) {
      return;
    }
    // The check box may not exist yet; then dependencies are not proposed.
    final boolean proposeDependencies = fProposeDependenciesButton != null ? fProposeDependenciesButton.getSelection() : false;

    // A null bundle, meaning a cleared selection, leaves the package list untouched.
    if (bundleSymbolicName != null) {
      // This one-element array carries the result out of the anonymous runnable; it can be read
      // right after run because the runnable is not forked.
      final Object[] result = new Object[1];
      run(false, false, new IRunnableWithProgress() {

        public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
          IProgressMonitor monitor = SubMonitor.convert(aMonitor);
          monitor.beginTask(MessageFormat.format(Messages.GeneratorInfoGroup_ComputingPackages, bundleSymbolicName), 100);
          try {
            monitor.worked(10);
            result[0] = GenerationLaunchUtils.getLaunchableArtefacts(bundleSymbolicName, proposeDependencies);
            monitor.worked(90);
          } catch (CoreException e) {
            MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
            result[0] = Collections.<MSPackage> emptyList();
          } finally {
            if (aMonitor != null) {
              aMonitor.done();
            }
          }
        }
      });

      @SuppressWarnings("unchecked")
      List<MSPackage> packages = (List<MSPackage>)result[0];
      setAccessiblePackages(packages);

      if (!isInitializing()) {
        // The preserved package wins if it is still offered, otherwise the first one is chosen.
        // Selecting a package fires packageSelectionChanged, which reloads the scenarios.
        if (preservingArtifact != null && packages.contains(preservingArtifact)) {
          setPackage(preservingArtifact);
        } else if (!packages.isEmpty()) {
          setPackage(packages.get(0));
        } else if (packages.isEmpty()) {
          setAccessibleScenarios(Collections.<BasicScenario> emptyList());
          setApplicableType("");
        }
      }
    }
  }

  /**
   * This recomputes the scenarios of the selected package.
   * @param msPackage The selected package.
   */
  protected void packageSelectionChanged(final MSPackage msPackage) {
    if (isInitializing()) {
      return;
    }

    // A null package does nothing, so the previous scenario list stays.
    if (msPackage != null) {
      run(false, false, new IRunnableWithProgress() {

        public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
          IProgressMonitor monitor = SubMonitor.convert(aMonitor);
          monitor.beginTask(Messages.GeneratorInfoGroup_ComputingScenarios, 100);
          try {
            BasicPackage pkg = null;
            try {
              monitor.worked(10);
              pkg = IGenerationArtefactUtils.INSTANCE.readPackage(msPackage,
                new PackageReader.ElementType[] { PackageReader.ElementType.Scenario });
              monitor.worked(50);
            } catch (CoreException e) {
              MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
            }
            if (pkg != null) {
              List<BasicScenario> scenarios = new ArrayList<BasicScenario>();
              for (BasicScenario scenario : pkg.getBasicScenarios()) {
                VisibilityKind visibility = scenario.getVisibility();
                if (visibility == null || visibility.isPublic()) {
                  scenarios.add(scenario);
                }
              }
              setAccessibleScenarios(scenarios);
              // The first scenario is selected by default; the applicable type comes from the
              // scenario's selection listener. An empty list only clears the type, so the combo's
              // old selection is not cleared here.
              if (!isInitializing() && !scenarios.isEmpty()) {
                setScenario(scenarios.get(0));
              } else {
                setApplicableType("");
              }
            } else {
              setAccessibleScenarios(Collections.<BasicScenario> emptyList());
              setApplicableType("");
            }
            monitor.worked(40);
          } finally {
            if (aMonitor != null) {
              aMonitor.done();
            }
          }
        }
      });
    }
  }

  /**
   * This sets the list of available packages, keeping the missing items.
   * @param msPackages The list of accessible packages.
   */
  public void setAccessiblePackages(List<MSPackage> msPackages) {
    // Missing items are kept after the real packages, and a selected missing item is selected
    // again, because setInput clears the selection.
    Object selection = ((IStructuredSelection)fPackageViewer.getSelection()).getFirstElement();
    List<?> input = (List<?>)fPackageViewer.getInput();
    List<Object> newInput = new ArrayList<Object>();
    if (msPackages != null) {
      newInput.addAll(msPackages);
    }
    if (input != null) {
      for (Object object : input) {
        if (object instanceof MissingItem) {
          newInput.add(object);
        }
      }
    }

    fPackageViewer.setInput(newInput);
    if (selection instanceof MissingItem) {
      fPackageViewer.setSelection(new StructuredSelection(selection));
    }

    // The error is about the real packages only; missing items kept in the list do not count.
    if (msPackages == null || msPackages.isEmpty()) {
      LaunchUIHelper.showWarning(fPackageViewer.getControl(), Messages.GeneratorInfoGroup_NoLaunchablePakages, IStatus.ERROR);
    } else {
      LaunchUIHelper.showWarning(fPackageViewer.getControl(), null, IStatus.OK);
    }
  }

  /**
   * This handles the selection of a scenario in the list of available scenarios.
   * @param scenario The selected scenario.
   */
  protected void scenarioSelectionChanged(BasicScenario scenario) {
    if (scenario != null && scenario.getApplicableType() != null) {
      setApplicableType(scenario.getApplicableType());
    } else {
      setApplicableType("");
    }
  }

  /**
   * {@inheritDoc}
   */
  public String getBundleSymbolicName() {
    // A missing item's name is returned as the bundle name. An empty selection gives null, and
    // getFirstElement then returns null, which the cast lets through.
    Object object = ((IStructuredSelection)fSymbolicNameViewer.getSelection()).getFirstElement();
    String bundleSymbolicName;
    if (object instanceof MissingItem) {
      bundleSymbolicName = ((MissingItem)object).getName();
    } else {
      bundleSymbolicName = (String)object;
    }
    return bundleSymbolicName;
  }

  /**
   * {@inheritDoc}
   */
  public String getPackageName() {
    // Unlike getPackage, this also gives the name of a missing item, so performApply can store it.
    String name = null;
    if (fPackageViewer != null) {
      Object selection = ((IStructuredSelection)fPackageViewer.getSelection()).getFirstElement();
      if (selection instanceof MSPackage) {
        name = ((MSPackage)selection).getName();
      } else if (selection instanceof MissingItem) {
        name = ((MissingItem)selection).getName();
      }
    }
    return name;
  }

  /**
   * {@inheritDoc}
   */
  public MSPackage getPackage() {
    MSPackage pkg = null;
    if (fPackageViewer != null) {
      Object selection = ((IStructuredSelection)fPackageViewer.getSelection()).getFirstElement();
      if (selection instanceof MSPackage) {
        pkg = (MSPackage)selection;
      }
    }
    return pkg;
  }

  /**
   * {@inheritDoc}
   */
  public BasicScenario getScenario() {
    BasicScenario scenario = null;
    if (fScenarioViewer != null) {
      Object selection = ((IStructuredSelection)fScenarioViewer.getSelection()).getFirstElement();
      if (selection instanceof BasicScenario) {
        scenario = (BasicScenario)selection;
      }
    }
    return scenario;
  }

  /**
   * {@inheritDoc}
   */
  public String getScenarioName() {
    String scenario = null;
    if (fScenarioViewer != null) {
      Object selection = ((IStructuredSelection)fScenarioViewer.getSelection()).getFirstElement();
      if (selection instanceof BasicScenario) {
        scenario = ((BasicScenario)selection).getName();
      } else if (selection instanceof MissingItem) {
        scenario = ((MissingItem)selection).getName();
      }
    }
    return scenario;
  }

  /**
   * {@inheritDoc}
   */
  public String getScenarioMetaObject() {
    String meta = null;
    if (fScenarioViewer != null) {
      Object selection = ((IStructuredSelection)fScenarioViewer.getSelection()).getFirstElement();
      if (selection instanceof BasicScenario) {
        meta = ((BasicScenario)selection).getMetaObject();
      } else if (selection instanceof MissingItem) {
        meta = ((MissingItem)selection).getMeta();
      }
    }
    return meta;
  }

  /**
   * {@inheritDoc}
   */
  public void setPackage(MSPackage msPackage) {
    // Null is rejected here; use setMissingPackage for names that do not resolve.
    checkArgument(msPackage);
    fPackageViewer.setSelection(new StructuredSelection(msPackage));
  }

  /**
   * {@inheritDoc}
   */
  public void setMissingPackage(String packageName) {
    // An empty name or an uncreated viewer does nothing. An existing missing item with the same
    // name is reused instead of adding a duplicate.
    if (!Strings.isEmpty(packageName) && fPackageViewer != null) {
      @SuppressWarnings("unchecked")
      List<Object> input = (List<Object>)fPackageViewer.getInput();

      List<Object> newInput = new ArrayList<Object>();
      MissingItem item = null;
      if (input != null) {
        for (Object entry : input) {
          // Missing package items have no meta name, so only the name is compared.
          if (entry instanceof MissingItem && ((MissingItem)entry).getName().equals(packageName)) {
            item = (MissingItem)entry;
          }
        }
        newInput.addAll(input);
      }
      if (item == null) {
        item = new MissingItem(packageName, null);
        newInput.add(item);
      }

      fPackageViewer.setInput(newInput);
      fPackageViewer.setSelection(new StructuredSelection(item));
    }
  }

  /**
   * {@inheritDoc}
   */
  public void setMissingScenario(String scenarioName, String scenarioMeta) {
    // Unlike setMissingPackage, this does not check the viewer and needs createContent to have run
    // first.
    if (!Strings.isEmpty(scenarioName)) {
      @SuppressWarnings("unchecked")
      List<Object> input = (List<Object>)fScenarioViewer.getInput();

      List<Object> newInput = new ArrayList<Object>();
      MissingItem item = null;
      if (input != null) {
        for (Object entry : input) {
          // Missing scenarios are compared by name and meta name, because two scenarios can share
          // a name on different meta objects.
          if (entry instanceof MissingItem && ((MissingItem)entry).match(scenarioName, scenarioMeta)) {
            item = (MissingItem)entry;
          }
        }
        newInput.addAll(input);
      }
      if (item == null) {
        item = new MissingItem(scenarioName, scenarioMeta);
        newInput.add(item);
      }

      fScenarioViewer.setInput(newInput);
      fScenarioViewer.setSelection(new StructuredSelection(item));
    }
  }

  /**
   * {@inheritDoc}
   */
  public void setBundleSymbolicName(String bundleSymbolicName) {
    // Revealing the empty selection fires the post-selection listeners with no selection, which
    // clear nothing since the bundle name is null.
    if (bundleSymbolicName == null) {
      fSymbolicNameViewer.setSelection(StructuredSelection.EMPTY, true);
    } else {
      Object selection = bundleSymbolicName;
      List<String> list = getAccessibleBundleSymbolicNames();
      // An unknown name is added as a missing item after the listed names so that it can be
      // selected; getAccessibleBundleSymbolicNames skips it since it is not a String.
      if (!list.contains(bundleSymbolicName)) {
        List<Object> newInput = new ArrayList<Object>(list);
        selection = new MissingItem(bundleSymbolicName, null);
        newInput.add(selection);
        fSymbolicNameViewer.setInput(newInput);
      }
      fSymbolicNameViewer.setSelection(new StructuredSelection(selection));
    }
  }

  /**
   * {@inheritDoc}
   */
  public void setScenario(BasicScenario scenario) {
    // Null is rejected; use setMissingScenario for names that do not resolve.
    checkArgument(scenario);
    fScenarioViewer.setSelection(new StructuredSelection(scenario));
  }

  /**
   * This sets the list of available scenarios.
   * @param scenarios The list of scenarios.
   */
  public void setAccessibleScenarios(List<BasicScenario> scenarios) {
    if (fScenarioViewer != null) {
      // The new input replaces the whole list, so missing scenario items are dropped, unlike in
      // setAccessiblePackages.
      fScenarioViewer.setInput(scenarios);
    }
  }

  /**
   * This returns the list of element scenarios.
   * @return The list of scenarios of the selected package.
   * @see #getScenario()
   */
  public List<BasicScenario> getAccessibleScenarios() {
    // Only real scenarios are returned, as a read-only copy; with no viewer or no list input the
    // result is an empty list, never null.
    List<BasicScenario> result = null;
    if (fScenarioViewer != null) {
      Object input = fScenarioViewer.getInput();
      if (input instanceof List<?>) {
        result = new ArrayList<BasicScenario>();
        for (Object object : (List<?>)input) {
          if (object instanceof BasicScenario) {
            result.add((BasicScenario)object);
          }
        }
        result = Collections.unmodifiableList(result);
      }
    }
    if (result == null) {
      result = Collections.emptyList();
    }
    return result;
  }

  /**
   * This returns the scenario with specified name, or <code>null</code> if unknown.
   * @param scenarioName The name of the scenario.
   * @return The specified scenario.
   */
  public BasicScenario getAccessibleScenario(String scenarioName) {
    BasicScenario scenario = null;
    if (scenarioName != null) {
      // Only the name is compared, so the first scenario with that name wins whatever its meta
      // object.
      for (BasicScenario scn : getAccessibleScenarios()) {
        if (scenarioName.equals(scn.getName())) {
          scenario = scn;
          break;
        }
      }
    }
    return scenario;
  }

  /**
   * This indicates whether to propose packages of the workspace only or the target platform.
   * @return <code>true</code> if the packages are proposed from the workspace only.
   */
  public boolean isWorkspaceOnly() {
    return fWorkspaceOnlyButton.getSelection();
  }

  /**
   * This controls whether to propose packages from the workspace only or the target platform.
   * @param value The user's setting, <code>true</code> to propose workspace ones only.
   */
  public void setWorkspaceOnly(boolean value) {
    fWorkspaceOnlyButton.setSelection(value);
  }

  /**
   * This returns the state of the applyToSubTypes setting.
   * @return <code>true</code> if the scenario applies to all child of the element.
   */
  public boolean isApplyToSubTypes() {
    if (fApplyToSubTypesButton != null && fApplyToSubTypesButton.getSelection()) {
      return true;
    }
    return false;
  }

  /**
   * This updates the state of the applyToSubTypes flag.
   * @param value <code>true</code> if the scenario should apply to the element as well as all its
   *          children.
   */
  public void setApplyToSubTypes(boolean value) {
    if (fApplyToSubTypesButton != null) {
      fApplyToSubTypesButton.setSelection(value);
    }
  }

  /**
   * This indicates the flag governing packages of the [actually executing] elements proposal.
   * @return <code>true</code> if packages of elements are sought for in the plug-in dependency
   *         graph.
   */
  public boolean proposePackagesFromDependencies() {
    if (fProposeDependenciesButton != null && fProposeDependenciesButton.getSelection()) {
      return true;
    }
    return false;
  }

  /**
   * This updates the `propose dependencies' flag value.
   * @param value <code>true</code> if the element packages should be sought for in the plug-in
   *          dependency graph.
   */
  public void setProposePackagesFromDependencies(boolean value) {
    if (fProposeDependenciesButton != null) {
      fProposeDependenciesButton.setSelection(value);
    }
  }

  /**
   * This returns the applicable type.
   * @return The applicable type of this scenario.
   */
  public String getApplicableType() {
    // A blank text is returned as is. Otherwise the selected scenario's type takes over the shown
    // text, which is used only when no scenario is selected.
    String result = fApplicableTypeText.getText();
    if (!result.matches("\\s*")) {
      BasicScenario scenario = getScenario();
      if (scenario != null) {
        result = scenario.getApplicableType();
      }
    }
    return result;
  }

  /**
   * This sets the displayed applicable type.
   * @param applicableType The dispatching type.
   */
  public void setApplicableType(String applicableType) {
    fApplicableTypeText.setText(applicableType);
  }

  /**
   * This checks that an argument is not <code>null</code>
   * @param argument The argument to check.
   */
  private static void checkArgument(Object argument) {
    if (argument == null) {
      throw new IllegalArgumentException("Argument must not be null");
    }
  }

  /**
   * A chunk of code specific to a fragment configuration initialization.
   * @param config The launch configuration to use for initilize the group's content (displayed
   *          edited values).
   */
  public void internalInitializeFrom(ILaunchConfiguration config) throws CoreException {
    // Runs on the calling thread; errors from the Initializer arrive wrapped in
    // InvocationTargetException.
    run(false, false, new Initializer(config));
  }

  /**
   * This method is called when the change should be persisted in the launch configuration working
   * copy.
   * @param config The configuration to which the changes should be applied.
   */
  public void performApply(ILaunchConfigurationWorkingCopy config) {

    // Bundle symbolic name and artifact name.
    MSPackage artifact = getPackage();
    String bundle = getBundleSymbolicName();
    // With a resolved package both names are written, even when the bundle is null. Otherwise only
    // non-empty names, including those of missing items, are written, and absent ones leave
    // earlier stored values in place.
    if (artifact != null) {
      config.setAttribute("bundleSymbolicName", bundle);
      config.setAttribute("packageName", artifact.getName());
    } else {
      String value = getBundleSymbolicName();
      if (!Strings.isEmpty(value)) {
        config.setAttribute("bundleSymbolicName", value);
      }
      value = getPackageName();
      if (!Strings.isEmpty(value)) {
        config.setAttribute("packageName", value);
      }
    }

    // Scenario name.
    BasicScenario scenario = getScenario();
    // An unresolved scenario keeps the name and meta name of its missing item, so a missing
    // scenario survives a save.
    if (scenario == null) {
      String name = getScenarioName();
      if (!Strings.isEmpty(name)) {
        config.setAttribute("scenarioName", name);
      }
      String metaObject = getScenarioMetaObject();
      if (!Strings.isEmpty(metaObject)) {
        config.setAttribute("scenarioMetaObject", metaObject);
      }
    } else {
      config.setAttribute("scenarioName", scenario.getName());
      config.setAttribute("scenarioMetaObject", scenario.getMetaObject());
    }

    // Applicable type and apply to sub-types.
    config.setAttribute("applicableType", getApplicableType());
    config.setAttribute("applyToSubtypes", isApplyToSubTypes());
    config.setAttribute("workspaceOnly", isWorkspaceOnly());
    config.setAttribute("proposeDependencies", proposePackagesFromDependencies());
  }

  /**
   * This installs the listener, to the specified listener.
   * @param listener The listener to use.
   */
  public void internalInstallChangeListener(final Listener listener) {
    if (fApplicableTypeText != null) {
      fApplicableTypeText.addListener(SWT.Modify, listener);
    }
    if (fWorkspaceOnlyButton != null) {
      fWorkspaceOnlyButton.addListener(SWT.Selection, listener);
    }
    if (fProposeDependenciesButton != null) {
      fProposeDependenciesButton.addListener(SWT.Selection, listener);
    }
    if (fApplyToSubTypesButton != null) {
      fApplyToSubTypesButton.addListener(SWT.Selection, listener);
    }
    // Selection changes are forwarded as a new empty event, so the listener cannot tell which
    // viewer changed. The bundle viewer is not hooked up here.
    ISelectionChangedListener changeListener = new ISelectionChangedListener() {

      public void selectionChanged(SelectionChangedEvent event) {
        listener.handleEvent(new Event());
      }
    };
    if (fPackageViewer != null) {
      fPackageViewer.addPostSelectionChangedListener(changeListener);
    }
    if (fScenarioViewer != null) {
      fScenarioViewer.addPostSelectionChangedListener(changeListener);
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean validate() {
    boolean valid = true;
    // Only the scenario is checked; a missing item counts as no scenario, so a configuration with
    // an unresolved scenario is invalid.
    if (getScenario() == null) {
      LaunchUIHelper.showWarning(fScenarioViewer.getControl(), Messages.GeneratorInfoGroup_ScenarioRequired, IStatus.ERROR);
      valid = false;
    } else {
      LaunchUIHelper.showWarning(fScenarioViewer.getControl(), null, IStatus.OK);
    }
    return valid;
  }

  /**
   * This sets the list of available bundles.
   * @param bundleSymbolicNames The list of bundle symbolic names.
   */
  public void setAccessibleBundleSymbolicNames(List<String> bundleSymbolicNames) {
    // Replacing the input drops any missing bundle item, so callers select the bundle again
    // afterwards, as fetchSymbolicNames does.
    fSymbolicNameViewer.setInput(bundleSymbolicNames);
  }

  /**
   * This returns the set of available symbolic names.
   * @return The list of accessible bundle symbolic names.
   */
  public List<String> getAccessibleBundleSymbolicNames() {
    // Only String entries are names, so a missing bundle item is left out. This lets
    // setBundleSymbolicName detect an unknown name.
    List<String> result = null;
    if (fSymbolicNameViewer != null) {
      Object input = fSymbolicNameViewer.getInput();
      if (input instanceof List<?>) {
        List<String> accessibleNames = new ArrayList<String>();
        for (Object object : (List<?>)input) {
          if (object instanceof String) {
            accessibleNames.add((String)object);
          }
        }
        result = Collections.unmodifiableList(accessibleNames);
      }
    }
    if (result == null) {
      result = Collections.emptyList();
    }
    return result;
  }

  /**
   * This returns the set of available packages.
   * @return The list of accessible MSPackage.
   */
  public List<MSPackage> getAccessiblePackages() {
    List<MSPackage> result = null;
    if (fPackageViewer != null) {
      Object input = fPackageViewer.getInput();
      if (input instanceof List<?>) {
        result = new ArrayList<MSPackage>();
        for (Object object : (List<?>)input) {
          if (object instanceof MSPackage) {
            result.add((MSPackage)object);
          }
        }
        result = Collections.unmodifiableList(result);
      }
    }
    if (result == null) {
      result = Collections.emptyList();
    }
    return result;
  }

  /**
   * This tells whether the group is being initialized or not (the group shouldn't act upon UI when
   * initializing).
   * @return <code>true</code> if the group is initializing.
   */
  protected boolean isInitializing() {
    return fInitializing;
  }

  /**
   * This turns on or off the initialization flag.
   * @param fInitializing Whether the group is initializing or not.
   */
  protected void setInitializing(boolean fInitializing) {
    // The parameter has the same name as the field, so the field must be qualified with this.
    this.fInitializing = fInitializing;
  }

  /**
   * This returns the symbolic name viewer.
   * @return The symbolic name viewer widget reference.
   */
  public ComboViewer getSymbolicNameViewer() {
    return fSymbolicNameViewer;
  }
}
