package com.mia.studio.transformation.ui.jface.internal.utils;

import com.mia.common.Resolvable;
import com.mia.common.util.Strings;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.resource.VisibilityKind;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.internal.utils.PluginUtils;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.util.InnerEditorSiteSupport;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.themes.ITheme;
import org.osgi.framework.Bundle;

import scriptor.trans.Scriptor;
import scriptor.trans.env.EnvironmentManager;
import scriptor.trans.rules.ModelDeclaration;
import scriptor.trans.rules.ModelID;
import scriptor.trans.rules.Project;
import scriptor.trans.rules.ProjectLoadingHandler;
import scriptor.trans.rules.ProjectManager;
import scriptor.trans.rules.ProjectUnit;
import scriptor.trans.rules.QARulePart;
import scriptor.trans.rules.Rule;
import scriptor.trans.rules.RuleSet;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.ServiceProvider;
import scriptor.trans.rules.ServiceSet;
import scriptor.trans.rules.ServiceSetImport;
import scriptor.trans.rules.ServiceSetMetaModel;

/**
 * Holds static generic helpers.
 */
public final class TransformationViewHelper {

  private TransformationViewHelper() {
    // nothing
  }

  // color, fonts

  public static ITheme getEditionTheme() {
    return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();
  }

  public static Color getColorTextError() {
    return getEditionTheme().getColorRegistry().get("com.mia.studio.transformation.ui.jface.theme.color.textError");
  }

  public static Color getColorTextWarning() {
    return getEditionTheme().getColorRegistry().get("com.mia.studio.transformation.ui.jface.theme.color.textWarning");
  }

  public static Color getColorTextEmpty() {
    return getEditionTheme().getColorRegistry().get("com.mia.studio.transformation.ui.jface.theme.color.textEmpty");
  }

  public static Font getFontElementKind() {
    return getEditionTheme().getFontRegistry().get("com.mia.studio.transformation.ui.jface.theme.font.elementKind");
  }

  public static Font getFontElement() {
    return getEditionTheme().getFontRegistry().get("com.mia.studio.transformation.ui.jface.theme.font.unitElement");
  }

  // project related

  /**
   * <p>Load project unit associated with artefact. If given artefact has already a project, only a unit is
   * selected. Otherwise, project is created and returned unit will correspond with resource in given artefact.</p>
   *
   * @param scriptor MIA scriptor, usually obtained by {@code IScriptorFactory}.
   * @param artifact Artefact to extract a project and unit from
   * @return found unit
   * @throws CoreException problem is thrown, when problem occurs during access to project
   */
  public static ProjectUnit loadProjectUnit(final Scriptor scriptor, final MSTransformationArtefact artifact)
      throws CoreException, InvocationTargetException,
      InterruptedException {
    // If a project for the artefact's bundle is already loaded, its unit is reused without any
    // dialog; otherwise the project is loaded under a cancellable progress dialog.
    final ProjectManager projectManager = scriptor.getProjectManager();
    // One-element array so the anonymous runnable can hand the loaded unit back to this method.
    final ProjectUnit[] unit = new ProjectUnit[1];
    final Project existingProject = projectManager.getProject(artifact.getBundleSymbolicName());
    if (existingProject != null) {
      unit[0] = existingProject.getUnit(artifact);

    } else {
      ProgressMonitorDialog dialog = new ProgressMonitorDialog(PlatformUI
          .getWorkbench().getDisplay().getActiveShell());

      // Runs in a forked thread (fork=true) and can be cancelled; cancelling surfaces as
      // InterruptedException from dialog.run.
      dialog.run(true, true, new IRunnableWithProgress() {
        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
          try {
            Project rawProject = projectManager.loadProject(artifact,
                new ProjectLoadingHandler.BasicHandler2(monitor));
            unit[0] = rawProject.getUnit(artifact);
          } catch (CoreException ex) {
            // The runnable may only throw InvocationTargetException or InterruptedException, so
            // the CoreException is wrapped and reaches the caller through dialog.run.
            throw new InvocationTargetException(ex);
          }
        }
      });

    }

    // May be null if the project has no unit for this artefact.
    return unit[0];
  }

  // general metamodel related
  /**
   * Return list of all declared metamodels. This is useful for preparing navigation dialogs.
   *
   * @param unit Project unit to extract information from
   * @return list of metamodels
   */
  public static List<MetamodelDefinition> getAllowedMetamodels(ServiceProvider unit) {

    final List<MetamodelDefinition> metamodels = new ArrayList<MetamodelDefinition>();

    // Only ServiceSet, QARulePart and RuleSet carry metamodels; any other provider yields an empty
    // list.
    if (unit instanceof ServiceSet) {
      for (ServiceSetMetaModel metamodelImport : ((ServiceSet) unit).getMetaModels()) {

        MetamodelDefinition metamodel = metamodelImport.getMetaModel();
        // Imports whose metamodel is null are skipped here, while the rule-set branches below add
        // declaration metamodels without a null check.
        if (metamodel != null) {
          metamodels.add(metamodel);
        }
      }
    } else if ((Object) unit instanceof QARulePart) {
      RuleSet ruleSet = ((QARulePart) (Object) unit).getRule().getRuleSet();
      for (ModelDeclaration declaration : ruleSet.getAllModelDeclarations()) {
        metamodels.add(declaration.getMetaModel());
      }
    } else if (unit instanceof RuleSet) {
      for (ModelDeclaration declaration : ((RuleSet) unit).getAllModelDeclarations()) {
        metamodels.add(declaration.getMetaModel());
      }
    } else {
      // nothing
    }

    // Read-only view; callers must copy it before changing it.
    return Collections.unmodifiableList(metamodels);
  }

  /**
   * Return list of all known metamodels. This is useful for preparing navigation dialogs.
   *
   * @param aService Service definition to extract information from
   * @return list of metamodels
   */
  public static List<MetamodelDefinition> getAllowedMetamodels(Service aService) {

    List<MetamodelDefinition> metamodels;

    // A null service gives an empty immutable list rather than null.
    if (aService == null) {
      metamodels = Collections.emptyList();
    } else {
      metamodels = getAllowedMetamodels(aService.getProvider());
    }

    return metamodels;
  }

  // proxies

  public static <T> T createProxy(Class<?> targetClass, InvocationHandler handler) {

    // prepare interfaces
    final List<Class<?>> interfaces = new UniqueEList<Class<?>>();
    // Depth-first walk over the class, its superclasses and all their interfaces, so the proxy
    // implements every interface the target type exposes.
    final Stack<Class<?>> stack = new Stack<Class<?>>();
    stack.add(targetClass);

    while (!stack.isEmpty()) {

      Class<?> aClass = stack.pop();

      // add interface
      if (aClass.isInterface()) {
        // Only interfaces are collected, since a JDK dynamic proxy can implement interfaces but
        // cannot extend classes.
        interfaces.add(aClass);
      }

      // add all interfaces inherited by given class
      for (Class<?> extendedInterface : aClass.getInterfaces()) {
        stack.push(extendedInterface);
      }

      // next class to explore
      Class<?> superClass = aClass.getSuperclass();
      // Walking stops at Object, which adds no interfaces.
      if (superClass != null && !Object.class.equals(superClass)) {
        stack.push(superClass);
      }
    }

    // The proxy is built with this plugin's class loader, so every collected interface must be
    // visible from it, or newProxyInstance throws IllegalArgumentException.
    return (T) Proxy.newProxyInstance(InnerEditorSiteSupport.class.getClassLoader(),
        interfaces.toArray(new Class[interfaces.size()]), handler);
  }

  // model ID related

  /**
   * Open UI and a select a model ID from given list.
   *
   * @param availableModelIDs List to select model ID from
   * @param canceled Flag set by used for indicating whether UI was closed by closing
   * @return choosen MIA resource ID (when is canceled {@code true}, {@code null} is returned)
   */
  public static ModelID selectModelID(Shell shell, ModelID initialSelection, List<ModelID> availableModelIDs,
      String kind, final boolean[] canceled) {

    ModelID modelID = null;

    final ElementListSelectionDialog dialog = new ElementListSelectionDialog(shell, new LabelProvider() {
      @Override
      public Image getImage(Object element) {
        return ImageUtils.getMetaObjectImage();
      }
    });

    dialog.setBlockOnOpen(true);
    dialog.setAllowDuplicates(false);
    dialog.setMultipleSelection(false);
    dialog.setElements(availableModelIDs.toArray());
    dialog.setTitle(Messages.TransformationViewHelper_ModelID);
    dialog.setMessage(Messages.TransformationViewHelper_SelectTheModelID);
    dialog.setImage(TransformationImageUtils.getKindImage(kind));

    if (initialSelection != null) {
      dialog.setInitialElementSelections(Collections.singletonList(initialSelection));
    }
    // canceled is an out-parameter; the caller must pass an array of at least one element.
    canceled[0] = Window.OK != dialog.open();
    Object[] result = dialog.getResult();
    // After a cancel the dialog has no result, so null is returned.
    if (result != null && result.length > 0) {
      modelID = (ModelID) result[0];
    }
    return modelID;
  }

  public static String getQualifiedPath(Resolvable element) {
    return element.getQualifiedName();
  }

  public static List<String> splitQualifiedPath(String path) {
    // Paths are split on single backslashes; for example "A\\B\\C" becomes [A, B, C].
    return Arrays.asList(path.split(Strings.escapeRegex("\\")));
  }

  public static Resolvable findElement(ProjectUnit unit, String kind, String[] pathElements) {
    Resolvable element = null;
    // For an import the path must be exactly two elements, and the second one names the import.
    if (ServiceSetImport.kind().equals(kind) && pathElements.length == 2) {
      element = unit.getImport(pathElements[1]);
    } else if (kind.contains("Service") && pathElements.length > 0) { //$NON-NLS-1$
      // The last path element must look like name(params); for example "foo(a, b)" gives name foo
      // and 2 parameters, while "foo()" gives 0.
      Pattern pattern = Pattern.compile("([^\\(]+)\\(([^\\)]*)\\).*"); //$NON-NLS-1$
      Matcher matcher = pattern.matcher(pathElements[pathElements.length - 1]);
      String serviceName = null;
      int parameterCount = 0;
      Service.FindResult finding = null;
      if (matcher.matches()) {
        serviceName = matcher.group(1);
        String paramStr = matcher.group(2).trim();
        if (paramStr.length() > 0) {
          parameterCount = paramStr.split("\\s*,\\s*").length; //$NON-NLS-1$
        }
      }
      if (serviceName != null) {
        // The lookup matches on name and arity only and uses PRIVATE visibility, so private
        // services are also found.
        finding = unit.findService(serviceName, parameterCount, VisibilityKind.PRIVATE);
      }
      if (finding != null) {
        element = finding.getService();
      }
    } else if (pathElements.length > 1 && unit instanceof RuleSet) {
      // pathElements[0] is skipped; the walk starts at the root rule and stops with null as soon
      // as a sub-rule is missing.
      Rule rule = ((RuleSet) unit).getRootRule().getSubRule(pathElements[1]);
      for (int i = 2; i < pathElements.length && rule != null; i++) {
        rule = rule.getSubRule(pathElements[i]);
      }
      element = rule;
    } else {
      // get unit
      element = unit;
    }

    return element;
  }

  // Misc

  public static void importMetamodelBundles(Project miaProject, List<String> metamodelsToImports) {
    IProject project = miaProject.getResource();
    if (project != null) {
      EnvironmentManager envMan = miaProject.getManager().getScriptor().getEnvironmentManager();
      List<String> workspaceRequired = PluginUtils.getWorkspaceRequired(
          miaProject.getBundleSymbolicName(), new NullProgressMonitor());
      List<String> bundleToImports = new ArrayList<>();
      for (String mmName : metamodelsToImports) {
        // Every listed metamodel name must be known to the environment manager; an unknown name
        // leads to a NullPointerException on the next line.
        MetamodelDefinition metamodel = envMan.getMetamodel(mmName);
        Bundle mmBundle = metamodel.getDeclaringBundle();
        // Only bundles not already required by the workspace project are added, so no dependency
        // is added twice.
        if (!workspaceRequired.contains(mmBundle.getSymbolicName())) {
          bundleToImports.add(mmBundle.getSymbolicName());
        }
      }
      if (!bundleToImports.isEmpty()) {
        try {
          PluginUtils.addRequiredBundles(project, bundleToImports);
        } catch (Exception ex) {
          // A failure to update the bundle requirements is logged as a warning and does not stop
          // the caller.
          MiaStudioLogger.logWarning(ex, TransformationUiJfacePlugin.getDefault());
        }
      }
    }
  }

  /**
   * Create a new text field specialized for MIA (ensure that copy/past works according usual MIA behavior).
   *
   * @param parent parent composite, where text field will be added
   * @param style bit mask of widget style
   * @return new created text fields
   */
  public static Text createText(Composite parent, int style) {

    Text text = new Text(parent, style);

    // ensure that Ctrl + 'c' works corrrectly
    ViewUtils.overrideCopyPasteShortcut(text, true, DebugUtils.isJunoOrGreater() && DebugUtils.isPriorMars());

    return text;
  }

}
